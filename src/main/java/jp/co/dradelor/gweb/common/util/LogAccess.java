/*
 * Appends tagged, timestamped text lines to gwebpoint.log at the external storage root. The String
 * writer prefixes the time and encodes the text as Shift_JIS. The byte writer decodes it, adds the
 * direction tag and writes it. The shared stream is opened before and closed after every write, so
 * nothing stays open between calls.
 */
package jp.co.dradelor.gweb.common.util;

import android.os.Environment;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.Calendar;

public class LogAccess {

	public static final int	LOG_TYPE_SEND	= 0;
	public static final int	LOG_TYPE_RECV	= 1;
	public static final int	LOG_TYPE_CONV	= 2;
	public static final int	LOG_TYPE_NONE	= 3;

	/**
	 * Shared by openLog and closeLog, and non-null only during a write.
	 */
	private static OutputStream logger = null;

	/**
	 * ログの出力を開始
	 */
	private static void openLog()
	{
		try {
			if( LogAccess.logger == null )
			{
				File file = Environment.getExternalStorageDirectory();
	 		    File logfile = new File( file, "gwebpoint.log" );
	 		    // Opens in append mode, so earlier entries are kept across calls.
	 		    LogAccess.logger = new BufferedOutputStream( new FileOutputStream( logfile, true ) );
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * ログの出力を終了
	 */
	private static void closeLog()
	{
		try {
			if( LogAccess.logger != null )
			{
				LogAccess.logger.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		finally{
			LogAccess.logger = null;
		}
	}

	/**
	 * String型のdataと時刻情報をログに出力
	 * @param pData ログに出力したい文字列
	 */
	public static void writeLog(int mode, String pData) {
        Calendar cal = Calendar.getInstance();

        // The time fields are not zero-padded: 09:05:03 with "abc" gives "9:5:3 abc" followed by
        // CRLF.
        String edit =
        		String.valueOf( cal.get( Calendar.HOUR_OF_DAY ) ) +
	    		":" +
				String.valueOf( cal.get( Calendar.MINUTE ) ) +
				":" +
				String.valueOf( cal.get( Calendar.SECOND ) ) +
				" " +
				pData +
				"\r\n";

		writeLog( mode, edit.getBytes(Charset.forName("SJIS")) );
	}

	/**
	 * バイナリデータをログに出力
	 * @param pData ログに出力したい文字列
	 */
	public static void writeLog(int mode, byte[] pData) {

		String rawData;
		try {
			rawData = new String(pData, "SJIS");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
			return;
		}

		try {
			String outData;
			// Unknown mode values, including LOG_TYPE_NONE, get the "none=>" tag. For example,
			// LOG_TYPE_RECV with "9:5:3 abc" writes "recv=>9:5:3 abc".
			switch (mode) {
				case LOG_TYPE_SEND:
					outData = "send=>" + rawData;
					break;
				case LOG_TYPE_RECV:
					outData = "recv=>" + rawData;
					break;
				case LOG_TYPE_CONV:
					outData = "conv=>" + rawData;
					break;
				default:
					outData = "none=>" + rawData;
					break;
			}

			byte[] buff = outData.getBytes();

			// Output is cut at the first zero byte, so data after an embedded NUL is not logged.
			int length = buff.length;
			for (int i = 0; i < buff.length; ++i) {
				if (buff[i] == 0x00) {
					length = i;
					break;
				}
			}

			// If opening fails, logger stays null and nothing is written.
			LogAccess.openLog();
			if (LogAccess.logger == null) {
				return;
			}
			LogAccess.logger.write(outData.getBytes(), 0, length);
			LogAccess.logger.flush();

		} catch (IOException e) {
			e.printStackTrace();
		}
		finally {
			// Closing in finally releases the file even if the write throws.
			LogAccess.closeLog();
		}
	}
}
