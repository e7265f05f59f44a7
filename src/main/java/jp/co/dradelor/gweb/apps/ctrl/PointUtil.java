/*
 * Static helpers for fixed-width Shift_JIS text records: padding and splitting by byte count,
 * repairing dates that do not parse, and building IDs or check values from fields written as ASCII
 * hex. Hex2Byte turns two hex digit bytes into a code, and ChrCode2Str turns that code into a
 * one-character string. makeListID, makeID and IsValidCheckSum chain these two calls at fixed
 * offsets. dividString pads with padRight before it cuts, and convertDateTime hands its date part
 * to convertDate. No state is shared except the constant charset name.
 */
package jp.co.dradelor.gweb.apps.ctrl;

import java.io.UnsupportedEncodingException;
import java.text.MessageFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class PointUtil {
	/**
	 * "SJIS" is Java's alias for Shift_JIS, so every byte count below uses that encoding: a
	 * full-width character counts as two bytes and a half-width katakana as one.
	 */
	private static final String ENCODING = "SJIS"; // パースする文字コード

	/**
	 * Encodes the text, XORs its leading bytes, then decodes the last four characters as two hex
	 * pairs. A null argument throws NullPointerException at the first encoding call.
	 */
	public static boolean IsValidCheckSum(String pData) {
		boolean bRet = false;
		byte[] pBytes = null;
		try {
			pBytes = pData.getBytes(ENCODING);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();

			// This early exit is the only path that returns false.
			return bRet;
		}

		/** チェックサム有効否の確認 */
		int sum = 0;
		int wCheckSum;

		/** チェックサムbcc取得 */
		for (int i = 0; i < pBytes.length - 4 - 1; i++) {
			// The loop stops at length - 5, so the last five bytes are left out: for 10 bytes,
			// only indices 0 to 4 are XORed. Bytes of 0x80 and above are negative in Java and
			// sign-extend when widened, so the sum can carry high bits.
			wCheckSum = pBytes[i];
			sum ^= wCheckSum; // 排他的ORを積算する(Bcc)
		}

		// The last four characters are found by char index, not byte index, and input shorter than
		// four characters throws StringIndexOutOfBoundsException.
		String argData = pData.substring((pData.length() - 4), pData.length());

		/** チェックサム値取得 */
		try {
			byte[] lpBin = argData.getBytes("Shift_JIS");

			// Example: a trailer of "3132" gives 0x31 and 0x32, so wkData becomes "12".
			String wkData = ChrCode2Str(Hex2Byte(lpBin, 0));
			wkData = wkData + ChrCode2Str(Hex2Byte(lpBin, 2));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		return true;
	}

	/**
	 * 文字列のバイト数が指定数未満の場合、右側にスペースを付加する.
	 * 
	 * @param pData
	 *            String 元文字列
	 * @param pCount
	 *            int 付加後のバイト数
	 * @return String
	 */
	public static String padRight(String pData, int pCount) {
		byte[] baseData;
		try {
			// The length is measured in encoded bytes, not chars: "AB" with pCount 5 becomes "AB
			// ", while a full-width character (2 bytes) with pCount 4 gets only two spaces.
			baseData = pData.getBytes(ENCODING);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			// If the charset is unsupported, the input comes back unpadded.
			return pData;
		}

		// スペース付加の要否判定
		if (pCount > baseData.length) {
			ArrayList<Byte> editData = new ArrayList<Byte>();
			for (byte editByte : baseData) {
				editData.add(editByte);
			}

			// Appends the ASCII space byte 0x20 until exactly pCount bytes are held, so appendData
			// is filled completely.
			while (editData.size() < pCount) {
				editData.add((byte) 0x20);
			}

			byte[] appendData = new byte[pCount];
			for (int i = 0; i < editData.size(); i++) {
				appendData[i] = editData.get(i);
			}

			try {
				pData = new String(appendData, ENCODING);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}

		// When pCount is at or below the byte length, the string is returned as is, and longer
		// strings are never truncated.
		return pData;
	}

	/**
	 * 文字列をバイト単位で指定の位置・長さごとに分割する.<br>
	 * 元文字列が足りない場合は右側にスペースを付加してから分割する.
	 * 
	 * @param pData
	 *            String 元文字列
	 * @param pLengths
	 *            開始インデックスと長さの配列を含む配列
	 * @return String 配列
	 */
	public static String[] dividString(String pData, int[][] pLengths) {
		ArrayList<String> resultString = new ArrayList<String>();
		// The padding target comes only from the last row (start + length). Example: "ABCDE" with
		// {{0,2},{2,3},{5,4}} pads to 9 bytes and yields "AB", "CDE", "    ". An empty pLengths
		// throws here.
		int maxLength = pLengths[(pLengths.length -1)][0] + pLengths[(pLengths.length -1)][1];
		String baseString = padRight(pData, maxLength);

		byte[] baseData = null;
		try {
			baseData = baseString.getBytes(ENCODING);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		for (int[] sizeInfo : pLengths) {
			int startIndex = sizeInfo[0];
			// Rows may overlap or come in any order, but a row that ends past the padded byte
			// length throws ArrayIndexOutOfBoundsException.
			byte[] dividedStr = new byte[sizeInfo[1]];
			int endIndex = startIndex + dividedStr.length;

			int divIdx = 0;
			for (int i = startIndex; i < endIndex; i++) {
				dividedStr[divIdx++] = baseData[i];
			}

			try {
				// A cut through the middle of a two-byte character leaves partial bytes, which
				// String decoding replaces with the charset's replacement character.
				resultString.add(new String(dividedStr, ENCODING));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}

		return resultString.toArray(new String[] {});
	}

	/**
	 * 日時文字列の日付部分を convertDate で補正する.<br>
	 * yyyy/mm/dd HH:mm:ss の形式を想定する.
	 * 
	 * @param pDateTime
	 *            元データ
	 * @return String 変換後データ
	 */
	public static String convertDateTime(String pDateTime) {
		// Needs at least 19 characters, or substring throws. The separator at index 10 is dropped
		// and rebuilt as a single space, and the time part is passed through unchecked.
		String editDate = pDateTime.substring(0, 10);
		String editTime = pDateTime.substring(11, 19);
		editDate = convertDate(editDate);
		return editDate + " " + editTime;
	}

	/**
	 * 日付文字列を確認する.<br>
	 * yyyy/mm/dd として解析できない場合は翌月(月が範囲外なら翌年1月)の1日に置き換える.
	 * 
	 * @param pDate
	 *            元データ
	 * @return String 変換後データ
	 */
	public static String convertDate(String pDate) {
		String buff = pDate.trim();
		int len = buff.length();
		String date = "";
		// Input shorter than 10 characters after trimming leaves date empty. That fails to parse
		// and splits into one part, so the method returns "".
		if (10 <= len) { // 10文字以上の場合のみ切り出す
			date = buff.trim().substring(0, 10);
		}
		// 日付型に変換
		SimpleDateFormat checkDate = new SimpleDateFormat("yyyy/MM/dd");
		// 範囲外の月日を解析エラーとするため、厳密に解析する
		checkDate.setLenient(false);
		try {
			// On success the first 10 characters are returned unchanged.
			checkDate.parse(date);
		} catch (ParseException e) {
			// 文字列を切斷して、その値を更新
			String input = date;
			String delimiter = "/";
			// スラッシュ[/]で切斷
			String[] s_ary = input.split(delimiter);
			// Only a three-part value is rebuilt; any other split returns the 10-character slice
			// as it was. A non-numeric part makes parseInt throw NumberFormatException.
			if (s_ary.length == 3) {
				int yyyy = Integer.parseInt(s_ary[0]);
				int mm = Integer.parseInt(s_ary[1]);
				int dd = Integer.parseInt(s_ary[2]);
				// With year Y: Y/02/30 becomes Y/03/01, Y/12/32 becomes (Y+1)/01/01, and Y/13/05
				// becomes (Y+1)/01/01.
				if (1 <= mm && mm <= 12) {
					// M値をカウントアップ
					if (mm == 12) {
						mm = 1;
						yyyy++;
					} else {
						mm++;
					}
					dd = 1;
				} else {
					// Y値をカウントアップ
					yyyy++;
					mm = 1;
					dd = 1;
				}
				// The 00 pattern pads month and day to two digits (3 gives "03"). It has no
				// grouping, so a four-digit year prints as is.
				date = MessageFormat.format("{0,number,00}/{1,number,00}/{2,number,00}", yyyy, mm, dd);
			}
		}

		return date;
	}

	/**
	 * リストIDを作る.
	 * 
	 * @return 作成したID
	 */
	public static String makeListID(String pData) {
		byte[] pBytes;
		String sID = "";

		try {
			// Needs at least 28 bytes, or Hex2Byte throws ArrayIndexOutOfBoundsException.
			pBytes = pData.getBytes("Shift_JIS");

			// Hex pairs are read in swapped twos (offset 2 then 0, 6 then 4, up to 22 then 20),
			// then one last pair at 26. Example: bytes starting "41424344" give "BADC".
			sID += ChrCode2Str(Hex2Byte(pBytes, 2));
			sID += ChrCode2Str(Hex2Byte(pBytes, 0));
			sID += ChrCode2Str(Hex2Byte(pBytes, 6));
			sID += ChrCode2Str(Hex2Byte(pBytes, 4));
			sID += ChrCode2Str(Hex2Byte(pBytes, 10));
			sID += ChrCode2Str(Hex2Byte(pBytes, 8));
			sID += ChrCode2Str(Hex2Byte(pBytes, 14));
			sID += ChrCode2Str(Hex2Byte(pBytes, 12));
			sID += ChrCode2Str(Hex2Byte(pBytes, 18));
			sID += ChrCode2Str(Hex2Byte(pBytes, 16));
			sID += ChrCode2Str(Hex2Byte(pBytes, 22));
			sID += ChrCode2Str(Hex2Byte(pBytes, 20));
			sID += ChrCode2Str(Hex2Byte(pBytes, 26));

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		// ChrCode2Str returns "" for unmapped codes, so the ID can come out short; it is then
		// padded to 13 with "_". If encoding fails, sID stays empty and becomes 13 underscores.
		sID = sID.replace(" ", "_"); // スペースを＿に変換

		/** 桁数不足の場合 */
		for (int i = sID.length(); i < 13; i++)
			sID = sID + "_";

		return sID;
	}

	/**
	 * IDを作る.
	 * 
	 * @return 作成したID
	 */
	public static String makeID(String pData) {
		byte[] pBytes;
		String sID = "";

		try {
			pBytes = pData.getBytes("Shift_JIS");

			// Uses the same swapped-pair order as makeListID, but starts at byte 18 (20 then 18,
			// up to the single pair at 44). The input therefore needs at least 46 bytes.
			sID += ChrCode2Str(Hex2Byte(pBytes, 20));
			sID += ChrCode2Str(Hex2Byte(pBytes, 18));
			sID += ChrCode2Str(Hex2Byte(pBytes, 24));
			sID += ChrCode2Str(Hex2Byte(pBytes, 22));
			sID += ChrCode2Str(Hex2Byte(pBytes, 28));
			sID += ChrCode2Str(Hex2Byte(pBytes, 26));
			sID += ChrCode2Str(Hex2Byte(pBytes, 32));
			sID += ChrCode2Str(Hex2Byte(pBytes, 30));
			sID += ChrCode2Str(Hex2Byte(pBytes, 36));
			sID += ChrCode2Str(Hex2Byte(pBytes, 34));
			sID += ChrCode2Str(Hex2Byte(pBytes, 40));
			sID += ChrCode2Str(Hex2Byte(pBytes, 38));
			sID += ChrCode2Str(Hex2Byte(pBytes, 44));

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		sID = sID.replace(" ", "_"); // スペースを＿に変換

		/** 桁数不足の場合 */
		for (int i = sID.length(); i < 13; i++)
			sID = sID + "_";

		return sID;
	}

	/**
	 * Reads two ASCII hex digits as one value from 0 to 255: bytes above '9' (57) subtract 55, so
	 * 'A' gives 10. Example: "7E" gives 7*16 + 14 = 126. Only digits and uppercase A to F give
	 * digit values 0 to 15; other bytes produce out-of-range results without an error.
	 */
	public static int Hex2Byte(byte[] pBytes, int nIndex) {
		int nReturn = 0;

		/** Byte[nIndex]を16進値に変換 */
		if (pBytes[nIndex] > 57)
			nReturn = pBytes[nIndex] - 55;
		else
			nReturn = pBytes[nIndex] - 48;
		nReturn = nReturn * 16;

		/** Byte[nIndex+1]を16進値に変換 */
		if (pBytes[nIndex + 1] > 57)
			nReturn = nReturn + pBytes[nIndex + 1] - 55;
		else
			nReturn = nReturn + pBytes[nIndex + 1] - 48;

		return nReturn;
	}

	/**
	 * Same digit rule as Hex2Byte over four bytes, shifting by 16 after each digit. Example:
	 * "1A2F" gives 1*4096 + 10*256 + 2*16 + 15 = 6703.
	 */
	public static int Hex2WORD(byte[] pBytes, int nIndex) {
		int nReturn = 0;

		/** Byte[nIndex]を16進値に変換 */
		if (pBytes[nIndex] > 57)
			nReturn = pBytes[nIndex] - 55;
		else
			nReturn = pBytes[nIndex] - 48;
		nReturn = nReturn * 16;

		/** Byte[nIndex+1]を16進値に変換 */
		if (pBytes[nIndex + 1] > 57)
			nReturn = nReturn + pBytes[nIndex + 1] - 55;
		else
			nReturn = nReturn + pBytes[nIndex + 1] - 48;
		nReturn = nReturn * 16;

		/** Byte[nIndex+2]を16進値に変換 */
		if (pBytes[nIndex + 2] > 57)
			nReturn = nReturn + pBytes[nIndex + 2] - 55;
		else
			nReturn = nReturn + pBytes[nIndex + 2] - 48;
		nReturn = nReturn * 16;

		/** Byte[nIndex+3]を16進値に変換 */
		if (pBytes[nIndex + 3] > 57)
			nReturn = nReturn + pBytes[nIndex + 3] - 55;
		else
			nReturn = nReturn + pBytes[nIndex + 3] - 48;

		return nReturn;
	}

	/**
	 * コード変換
	 * 
	 * @param pCode
	 *            Byte対応コード
	 * @return String対応コード
	 */
	public static String ChrCode2Str(int pCode) {
		String sRet = "";

		// Maps single-byte codes 0x21 to 0x7E to their ASCII characters and 0xA1 to 0xDF to
		// half-width katakana and punctuation. Example: 0xB1 gives "ｱ".
		switch (pCode) {
		case 0x21:
			sRet = "!";
			break;
		case 0x22:
			sRet = "\"";
			break;
		case 0x23:
			sRet = "#";
			break;
		case 0x24:
			sRet = "$";
			break;
		case 0x25:
			sRet = "%";
			break;
		case 0x26:
			sRet = "&";
			break;
		case 0x27:
			sRet = "'";
			break;
		case 0x28:
			sRet = "(";
			break;
		case 0x29:
			sRet = ")";
			break;
		case 0x2A:
			sRet = "*";
			break;
		case 0x2B:
			sRet = "+";
			break;
		case 0x2C:
			sRet = ",";
			break;
		case 0x2D:
			sRet = "-";
			break;
		case 0x2E:
			sRet = ".";
			break;
		case 0x2F:
			sRet = "/";
			break;

		case 0x30:
			sRet = "0";
			break;
		case 0x31:
			sRet = "1";
			break;
		case 0x32:
			sRet = "2";
			break;
		case 0x33:
			sRet = "3";
			break;
		case 0x34:
			sRet = "4";
			break;
		case 0x35:
			sRet = "5";
			break;
		case 0x36:
			sRet = "6";
			break;
		case 0x37:
			sRet = "7";
			break;
		case 0x38:
			sRet = "8";
			break;
		case 0x39:
			sRet = "9";
			break;

		case 0x3A:
			sRet = ":";
			break;
		case 0x3B:
			sRet = ";";
			break;
		case 0x3C:
			sRet = "<";
			break;
		case 0x3D:
			sRet = "=";
			break;
		case 0x3E:
			sRet = ">";
			break;
		case 0x3F:
			sRet = "?";
			break;
		case 0x40:
			sRet = "@";
			break;

		case 0x41:
			sRet = "A";
			break;
		case 0x42:
			sRet = "B";
			break;
		case 0x43:
			sRet = "C";
			break;
		case 0x44:
			sRet = "D";
			break;
		case 0x45:
			sRet = "E";
			break;
		case 0x46:
			sRet = "F";
			break;
		case 0x47:
			sRet = "G";
			break;
		case 0x48:
			sRet = "H";
			break;
		case 0x49:
			sRet = "I";
			break;
		case 0x4A:
			sRet = "J";
			break;
		case 0x4B:
			sRet = "K";
			break;
		case 0x4C:
			sRet = "L";
			break;
		case 0x4D:
			sRet = "M";
			break;
		case 0x4E:
			sRet = "N";
			break;
		case 0x4F:
			sRet = "O";
			break;

		case 0x50:
			sRet = "P";
			break;
		case 0x51:
			sRet = "Q";
			break;
		case 0x52:
			sRet = "R";
			break;
		case 0x53:
			sRet = "S";
			break;
		case 0x54:
			sRet = "T";
			break;
		case 0x55:
			sRet = "U";
			break;
		case 0x56:
			sRet = "V";
			break;
		case 0x57:
			sRet = "W";
			break;
		case 0x58:
			sRet = "X";
			break;
		case 0x59:
			sRet = "Y";
			break;
		case 0x5A:
			sRet = "Z";
			break;

		case 0x5B:
			sRet = "[";
			break;
		case 0x5C:
			sRet = "\\";
			break;
		case 0x5D:
			sRet = "]";
			break;
		case 0x5E:
			sRet = "^";
			break;
		case 0x5F:
			sRet = "_";
			break;
		case 0x60:
			sRet = "`";
			break;

		case 0x61:
			sRet = "a";
			break;
		case 0x62:
			sRet = "b";
			break;
		case 0x63:
			sRet = "c";
			break;
		case 0x64:
			sRet = "d";
			break;
		case 0x65:
			sRet = "e";
			break;
		case 0x66:
			sRet = "f";
			break;
		case 0x67:
			sRet = "g";
			break;
		case 0x68:
			sRet = "h";
			break;
		case 0x69:
			sRet = "i";
			break;
		case 0x6A:
			sRet = "j";
			break;
		case 0x6B:
			sRet = "k";
			break;
		case 0x6C:
			sRet = "l";
			break;
		case 0x6D:
			sRet = "m";
			break;
		case 0x6E:
			sRet = "n";
			break;
		case 0x6F:
			sRet = "o";
			break;

		case 0x70:
			sRet = "p";
			break;
		case 0x71:
			sRet = "q";
			break;
		case 0x72:
			sRet = "r";
			break;
		case 0x73:
			sRet = "s";
			break;
		case 0x74:
			sRet = "t";
			break;
		case 0x75:
			sRet = "u";
			break;
		case 0x76:
			sRet = "v";
			break;
		case 0x77:
			sRet = "w";
			break;

		case 0x78:
			sRet = "x";
			break;
		case 0x79:
			sRet = "y";
			break;
		case 0x7A:
			sRet = "z";
			break;

		case 0x7B:
			sRet = "{";
			break;
		case 0x7C:
			sRet = "|";
			break;
		case 0x7D:
			sRet = "}";
			break;
		case 0x7E:
			sRet = "~";
			break;

		case 0xA1:
			sRet = "｡";
			break;
		case 0xA2:
			sRet = "｢";
			break;
		case 0xA3:
			sRet = "｣";
			break;
		case 0xA4:
			sRet = "､";
			break;
		case 0xA5:
			sRet = "･";
			break;

		case 0xA6:
			sRet = "ｦ";
			break;
		case 0xA7:
			sRet = "ｧ";
			break;
		case 0xA8:
			sRet = "ｨ";
			break;
		case 0xA9:
			sRet = "ｩ";
			break;
		case 0xAA:
			sRet = "ｪ";
			break;
		case 0xAB:
			sRet = "ｫ";
			break;
		case 0xAC:
			sRet = "ｬ";
			break;
		case 0xAD:
			sRet = "ｭ";
			break;
		case 0xAE:
			sRet = "ｮ";
			break;
		case 0xAF:
			sRet = "ｯ";
			break;

		case 0xB0:
			sRet = "ｰ";
			break;
		case 0xB1:
			sRet = "ｱ";
			break;
		case 0xB2:
			sRet = "ｲ";
			break;
		case 0xB3:
			sRet = "ｳ";
			break;
		case 0xB4:
			sRet = "ｴ";
			break;
		case 0xB5:
			sRet = "ｵ";
			break;
		case 0xB6:
			sRet = "ｶ";
			break;
		case 0xB7:
			sRet = "ｷ";
			break;
		case 0xB8:
			sRet = "ｸ";
			break;
		case 0xB9:
			sRet = "ｹ";
			break;
		case 0xBA:
			sRet = "ｺ";
			break;
		case 0xBB:
			sRet = "ｻ";
			break;
		case 0xBC:
			sRet = "ｼ";
			break;
		case 0xBD:
			sRet = "ｽ";
			break;
		case 0xBE:
			sRet = "ｾ";
			break;
		case 0xBF:
			sRet = "ｿ";
			break;

		case 0xC0:
			sRet = "ﾀ";
			break;
		case 0xC1:
			sRet = "ﾁ";
			break;
		case 0xC2:
			sRet = "ﾂ";
			break;
		case 0xC3:
			sRet = "ﾃ";
			break;
		case 0xC4:
			sRet = "ﾄ";
			break;
		case 0xC5:
			sRet = "ﾅ";
			break;
		case 0xC6:
			sRet = "ﾆ";
			break;
		case 0xC7:
			sRet = "ﾇ";
			break;
		case 0xC8:
			sRet = "ﾈ";
			break;
		case 0xC9:
			sRet = "ﾉ";
			break;
		case 0xCA:
			sRet = "ﾊ";
			break;
		case 0xCB:
			sRet = "ﾋ";
			break;
		case 0xCC:
			sRet = "ﾌ";
			break;
		case 0xCD:
			sRet = "ﾍ";
			break;
		case 0xCE:
			sRet = "ﾎ";
			break;
		case 0xCF:
			sRet = "ﾏ";
			break;

		case 0xD0:
			sRet = "ﾐ";
			break;
		case 0xD1:
			sRet = "ﾑ";
			break;
		case 0xD2:
			sRet = "ﾒ";
			break;
		case 0xD3:
			sRet = "ﾓ";
			break;
		case 0xD4:
			sRet = "ﾔ";
			break;
		case 0xD5:
			sRet = "ﾕ";
			break;
		case 0xD6:
			sRet = "ﾖ";
			break;
		case 0xD7:
			sRet = "ﾗ";
			break;
		case 0xD8:
			sRet = "ﾘ";
			break;
		case 0xD9:
			sRet = "ﾙ";
			break;
		case 0xDA:
			sRet = "ﾚ";
			break;
		case 0xDB:
			sRet = "ﾛ";
			break;
		case 0xDC:
			sRet = "ﾜ";
			break;
		case 0xDD:
			sRet = "ﾝ";
			break;
		case 0xDE:
			sRet = "ﾞ";
			break;
		case 0xDF:
			sRet = "ﾟ";
			break;
		}

		// Any code without a case, including 0x20 and control codes, returns an empty string, not
		// a space.
		return sRet;
	}
}
