/*
 * Collects error reports as folders under the error path and uploads them. OutputErrorData creates
 * a new folder named by a random UUID under DataSystem.getERRORPATH() and writes ErrorInfo.txt
 * into it with the time, phone number, version, model and the given log lines. It can also move
 * the contents of another folder in with it. SendData walks the subfolders of that same error
 * path, zips each into the send work path under a fresh UUID name, hashes the zip with MD5 and
 * uploads it with mode "uerror". A folder is deleted only after the server answers "0";
 * mDataSystem is reassigned on each SendData call.
 */
package jp.co.dradelor.gweb.data.access;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.UUID;

import jp.co.dradelor.gweb.common.crypt.ComputeHash;
import jp.co.dradelor.gweb.common.net.InternetAccess;
import jp.co.dradelor.gweb.common.util.FileAccess;
import jp.co.dradelor.gweb.common.zip.ZipUtil;
import jp.co.dradelor.gweb.data.common.DataSystem;

public class ErrorData
{
	/**
	 * ※※ データシステム
	 */
	private DataSystem mDataSystem;

/* ##**********************************************************************************

	エラーデータ送信

   ## 機能        エラーデータを送信する
   ##
   ## 引数        pDataSystem - データシステム
   ##
   ## 戻り値      int - 正常にエラーログを送信できた場合は0を返す。
   ##                   送信できなかったものがある場合は1、例外発生時は-1を返す。

   *###********************************************************************************/
    public int SendData(DataSystem pDataSystem)
   {
        // Starts as null so the finally block can tell whether the access object was ever built
        // before deleting its work folder.
        InternetAccess  iAccess = null;

        try
        {
			mDataSystem = pDataSystem;

            iAccess = new InternetAccess(true);

            // Each setter copies one DataSystem setting into the access object; all of them must
            // run before the upload overload uses it.
            iAccess.setModel(mDataSystem.getModel());                           // 機種

            iAccess.setPhoneNumber(mDataSystem.getPhoneNumber());               // 電話番号

            iAccess.setAssemblyVersion(mDataSystem.getAssemblyVersion());       // バージョン

            iAccess.setSendWorkPath(mDataSystem.getSendWorkPath());             // 送信ワークフォルダ

            iAccess.setServerURL(mDataSystem.getServerURL());                   // 接続先URL

            iAccess.setServerUser(mDataSystem.getServerUser());                 // ユーザ名

            iAccess.setServerPassword(mDataSystem.getServerPassword());         // パスワード

            // Passes the overload's 0, 1 or -1 straight through. That overload catches its own
            // exceptions, so the -1 below is reached only when building or configuring the access
            // object throws.
            return SendData(iAccess, pDataSystem);
        }
        catch (Exception e)
        {
            //デバッグ結果を表示
            e.printStackTrace();

        }
        finally
        {
            // The finally block runs after the return above as well, so the work folder of the
            // access object is removed on success, partial failure and exception alike.
            if (iAccess != null) {
                //不要ファイルの削除
                FileAccess.deleteFile(new File(iAccess.getWorkFolder()));
            }
        }

        return  -1;
    }

	/* ##**********************************************************************************

	エラーデータ送信

  ## 機能        エラーデータを送信する
  ##
  ## 引数        pInternetAccess - 送信に使うインターネットアクセス
  ## 引数        pDataSystem - データシステム
  ##
  ## 戻り値      int - 正常にエラーログを送信できた場合は0を返す。
  ##                   送信できなかったものがある場合は1、例外発生時は-1を返す。

  *###********************************************************************************/
	public int SendData(InternetAccess pInternetAccess, DataSystem pDataSystem)
	{
		try
		{
			int nRet = 0;

			mDataSystem = pDataSystem;

			// The work path is used as a plain string prefix for zip names below, so it must
			// already end with a separator.
			File errorWorkFolder = new File(mDataSystem.getSendWorkPath());
			if (!errorWorkFolder.exists())
			{
				// mkdir creates only the last path element and its result is not checked.
				errorWorkFolder.mkdir();
			}


			// エラーフォルダのフォルダ一覧を取得
			File[] lstDir = FileAccess.GetDirList(mDataSystem.getERRORPATH(), FileAccess.SORT_DESC);

			// フォルダの数だけチェックしてZIP送信
			for (int nCnt = 0; nCnt < lstDir.length; nCnt++)
			{
				// ディレクトリかチェック
				File wFile = lstDir[nCnt];
				// Plain files sitting in the error path are skipped, so they are neither sent nor
				// deleted.
				if (wFile.isDirectory())
				{
					// The folder path is handed to ZipFolder with a trailing separator.
					String strSendFilePath = wFile.getPath() + File.separatorChar;

					// ユニークIDを生成
					UUID uniqueID = UUID.randomUUID();

					// ファイル名 (ワーク用のPath + ユニークID + ".zip")
					String strZipFilePath = mDataSystem.getSendWorkPath()
							+ uniqueID + ".zip";

					// A random UUID name keeps zips from different folders and from earlier runs
					// from colliding in the shared work path.
					ZipUtil.ZipFolder(strSendFilePath, strZipFilePath);

					// ハッシュ値取得
					String hashValue = ComputeHash.ComputeFileHashMD5(strZipFilePath);

					// 送信
					HashMap<String, String> paramsMap = new HashMap<String, String>();
					// The server receives the mode and the MD5 of the zip alongside the file.
					paramsMap.put("mode", "uerror");
					paramsMap.put("hash", hashValue);

					// Any reply other than the exact string "0", including null, counts as a
					// failed upload.
					String ret = pInternetAccess.uploadFile(strZipFilePath,
							paramsMap);

                    // 送信に失敗した場合は結果を1にして次のフォルダへ
					if (!"0".equals(ret))
					{
						// Once set, the flag stays 1 while the loop goes on with the remaining
						// folders. Example: with three folders where only the second upload fails,
						// folders one and three are deleted, the second stays for a later call,
						// and 1 is returned.
						nRet = 1;
					}
					else
					{
						// 送信成功
						// 送信済みのエラーフォルダを削除
						FileAccess.deleteFile(lstDir[nCnt]);
					}

				}
			}	// for

			// An error path with no subfolders leaves nRet at 0.
			return nRet;

		} catch (Exception e)
		{
			// デバッグ結果を表示
			e.printStackTrace();

		}

		// An exception partway through the loop lands here, but folders already sent before it
		// have already been deleted.
		return -1;
	}
    
	/* ##**********************************************************************************

	エラーデータ作成

  ## 機能        エラーデータ作成

  ## 引数        pdataSystem          - データシステム
  ## 引数        zLogData             - ログデーターのArrayList
  ## 引数        zDataPath            - エラーデータに添付するフォルダ  nullの場合は添付しない
  ## 戻り値      int - 0を返す

  *###********************************************************************************/
	public int OutputErrorData(DataSystem pdataSystem, ArrayList<String> zLogData)
	{
		// Passing null for the data path means no folder is attached.
		return OutputErrorData(pdataSystem,zLogData,null);
	}
	
	 /**
	  * Always returns 0, even when writing fails, because I/O exceptions are only printed. The
	  * error path is joined to the UUID with no separator, so it must end with one.
	  */
	 public int OutputErrorData(DataSystem pdataSystem, ArrayList<String> zLogData,String zDataPath)
	    {
	        UUID uniqueID;
	        File tempDirectory;

	        uniqueID = UUID.randomUUID();

	        // ユニークIDのフォルダ作成
	        tempDirectory = new File(pdataSystem.getERRORPATH() + uniqueID.toString());

	        if (!tempDirectory.exists())
	        {

	            tempDirectory.mkdir();
	        }
	        // The same folder path as tempDirectory, with a trailing separator so file names can
	        // be appended.
	        String strSendFilePath = pdataSystem.getERRORPATH() + uniqueID + File.separator;

	        // 出力パス
	        String strFilePath = strSendFilePath + "ErrorInfo.txt";

	        BufferedWriter buf = null;
	        // ★ファイル上書きで出力
	        try
	        {
	            // false truncates any existing file; the text is encoded as Shift_JIS and each
	            // line ends with CRLF.
	            buf = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(
	                    strFilePath, false), "shift-jis"));

	            // Formatted in the JVM's default time zone.
	            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");

	            // 発生日付
	            buf.append("発生日付:" + dateFormat.format(new Date()) + "\r\n");

	            // 電話番号
	            buf.append("電話番号:" + pdataSystem.getPhoneNumber() + "\r\n");

	            // バージョン
	            buf.append("バージョン:" + pdataSystem.getAssemblyVersion() + "\r\n");

	            // モデル
	            buf.append("モデル:" + pdataSystem.getModel() + "\r\n");

	            buf.append("----------------------------------------\r\n");

	            // エラーメッセージ
	            for (String strValue : zLogData)
	            {
	                // A null zLogData throws a NullPointerException that is not caught here; it
	                // leaves the method once the finally block has closed the writer.
	                buf.append(strValue + "\r\n");
	            }

	            buf.flush();
                
	            //指定フォルダの内容をエラーデータにコピーし、元のフォルダは空にする
	            if(zDataPath != null)
	            {
	            	// The attached folder is copied into the report folder, then deleted and
	            	// recreated empty, so the source path still exists afterwards as an empty
	            	// folder.
	            	FileAccess.copyDirectory(zDataPath, strSendFilePath);
	            	FileAccess.deleteFile(new File(zDataPath)) ;
	            	tempDirectory = new File(zDataPath) ;
	                if (!tempDirectory.exists())
	                {
	                	tempDirectory.mkdir() ;
	                }
	            	
	            }

	        }
	        catch (UnsupportedEncodingException e)
	        {
	            e.printStackTrace();
	        }
	        catch (FileNotFoundException e)
	        {
	            e.printStackTrace();
	        }
	        catch (IOException e)
	        {
	            e.printStackTrace();
	        }
	        finally
	        {
	            // buf stays null when opening the stream failed, for example on a missing folder
	            // or an unsupported encoding.
	            if (buf != null)
	            {
	                try
	                {
	                    buf.close();
	                }
	                catch (IOException e)
	                {
	                    e.printStackTrace();
	                }
	            }
	        }

	        return 0;
	    }
}
