package jp.co.dradelor.gweb.common.crypt;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * jp.co.dradelor.gweb.common.crypt
 * ComputeHash.java 
 * ファイル/文字列のHash値作成
 */
public class ComputeHash {

	/** Hash値計算用のテンポラリーバッファサイズ(バイト)を指定 */
	private static final int RECORD_BUFF_SIZE = 4096;

	/**
	 * The constant name is passed as the algorithm name to MessageDigest.getInstance, so renaming
	 * a constant changes which digest is looked up.
	 */
	public enum HashType { MD5, SHA1 }
	
	/**
	 * ファイルからのhash値を生成
	 * 
	 * @param	pHashType	:	hashType(MD5 or SHA1)
	 * @param	pTargetFile	:	hash値計算対象ファイル
	 * @return	String
	 * @throws NoSuchAlgorithmException
	 * @throws IOException
	 */
	public static String ComputeFileHash(HashType pHashType, String pTargetFile) throws NoSuchAlgorithmException, IOException {

		if (pTargetFile == null || pTargetFile.length() == 0) {
			throw new IllegalArgumentException("ファイル名が指定されていません。");
		}
		
		File file = new File(pTargetFile);
		if (!file.exists() || !file.isFile()) {
			// An empty name, a missing file and an empty file all throw IllegalArgumentException,
			// not IOException, so CompareFileHash does not turn them into false.
			throw new IllegalArgumentException("ハッシュ値計算対象のファイルが存在しません。");
		}

		FileInputStream fs=null;
		try {
			fs = new FileInputStream(pTargetFile);
			// An empty file is rejected rather than hashed as no data.
			if(fs == null || fs.available() == 0) {
				throw new IllegalArgumentException("計算対象ファイルのサイズが0バイトです。");
			}
			
			MessageDigest digest = MessageDigest.getInstance(pHashType.toString());
			byte buff[] = new byte[RECORD_BUFF_SIZE];
			int len;
			
			// read returns -1 at end of file; each chunk of up to 4096 bytes is fed to the digest.
			for (len = fs.read(buff, 0, buff.length); len >= 0; len = fs.read(buff, 0, buff.length)) {
				digest.update(buff, 0, len);
			}

			byte[] hash = digest.digest();
			return convertByte2Hex(hash);
		} finally {
			if (fs != null) {
				try {
					fs.close();
				} catch (IOException e) {}
			}
		}
	}
	
	/**
	 * 文字列のhash値を生成
	 * 
	 * @param	pHashType		:	hashType(MD5 or SHA1)
	 * @param	pTargetString	:	hash値計算対象文字列
	 * @return	String
	 * @throws NoSuchAlgorithmException
	 */
	public static String ComputeStringHash(HashType pHashType, String pTargetString) throws NoSuchAlgorithmException {

		if (pTargetString == null || pTargetString.length() == 0) {
			throw new IllegalArgumentException("計算対象文字列がnullまたは、0バイトです。");
		}
		
		MessageDigest md = MessageDigest.getInstance(pHashType.toString());
		// getBytes() uses the platform default charset, so the hash of non-ASCII text can differ
		// between machines.
		md.update(pTargetString.getBytes());
		byte[] hash = md.digest();
		return convertByte2Hex(hash);
	}

	/**
	 * ファイルのMD5Hash値を生成
	 * 
	 * @param	pTargetFile	:	hash値計算対象ファイル
	 * @return	String			:	hash値
	 * @throws NoSuchAlgorithmException
	 * @throws IOException
	 */
	public static String ComputeFileHashMD5(String pTargetFile) throws NoSuchAlgorithmException, IOException {
		return ComputeFileHash(HashType.MD5, pTargetFile);
	}
	
	/**
	 * ファイルのSHA-1Hash値を生成
	 * 
	 * @param	pTargetFile	:	hash値計算対象ファイル
	 * @return	String			:	hash値
	 * @throws NoSuchAlgorithmException
	 * @throws IOException
	 */
	public static String ComputeFileHashSHA1(String pTargetFile) throws NoSuchAlgorithmException, IOException {
		return ComputeFileHash(HashType.SHA1, pTargetFile);
	}

	/**
	 * 文字列のMD5Hash値を生成
	 * 
	 * @param	pTargetString	:	hash値計算対象文字列
	 * @return	String			:	hash値
	 * @throws NoSuchAlgorithmException 
	 */
	public static String ComputeStringHashMD5(String pTargetString) throws NoSuchAlgorithmException {
		return ComputeStringHash(HashType.MD5, pTargetString);
	}

	/**
	 * 文字列のSHA1Hash値を生成
	 * 
	 * @param	pTargetString	:	hash値計算対象文字列
	 * @return	String			:	hash値
	 * @throws NoSuchAlgorithmException 
	 */
	public static String ComputeStringHashSHA1(String pTargetString) throws NoSuchAlgorithmException {
		return ComputeStringHash(HashType.SHA1, pTargetString);
	}

	/**
	 * ファイルのHashコードの比較
	 * 
	 * @param	pHashType	:	hashType(MD5 or SHA1)
	 * @param	pTargetFile	:	hash値計算対象ファイル
	 * @param	pHashValue	:	期待値のhash値
	 * @return	boolean 計算値が期待値と一致すれば、trueを返す
	 */
	public static boolean CompareFileHash(HashType pHashType, String pTargetFile, String pHashValue) {
		String resultHash;
		try {
			resultHash = ComputeFileHash(pHashType, pTargetFile);
			// The comparison is exact and case-sensitive against the lowercase hex from
			// convertByte2Hex. A null pHashValue throws NullPointerException.
			return pHashValue.equals(resultHash);
		} catch (NoSuchAlgorithmException | IOException e) {
			return false;
		}
	}
	/**
	 * ファイルのMD5Hashコードの比較
	 * @param pTargetFile	:	hash値計算対象ファイル
	 * @param pHashValue	:	期待値のhash値
	 * @return	boolean 計算値が期待値と一致すれば、trueを返す
	 */
	public static boolean CompareFileHashMD5(String pTargetFile, String pHashValue) {
		return CompareFileHash(HashType.MD5, pTargetFile, pHashValue);
	}

	/**
	 * ファイルのSHA-1Hashコードの比較
	 * @param pTargetFile	:	hash値計算対象ファイル
	 * @param pHashValue	:	期待値のhash値
	 * @return	boolean 計算値が期待値と一致すれば、trueを返す
	 */
	public static boolean CompareFileHashSHA1(String pTargetFile, String pHashValue) {
		return CompareFileHash(HashType.SHA1, pTargetFile, pHashValue);
	}

	/**
	 * 文字列のHashコードの比較
	 * 
	 * @param	pHashType		:	hashType(MD5 or SHA1)
	 * @param	pTargetString	:	hash値計算対象文字列
	 * @param	pHashValue	:	期待値のhash値
	 * @return	boolean 計算値が期待値と一致すれば、trueを返す
	 */
	public static boolean CompareStringHash(HashType pHashType, String pTargetString, String pHashValue) {
		String resultHash;
		try {
			resultHash = ComputeStringHash(pHashType, pTargetString);
			// Null or empty text throws IllegalArgumentException out of this method instead of
			// giving false.
			return pHashValue.equals(resultHash);
		} catch (NoSuchAlgorithmException e) {
			return false;
		}
	}

	/**
	 * 文字列のMD5Hashコードの比較
	 * @param pTargetString	:	hash値計算対象文字列
	 * @param pHashValue	:	期待値のhash値
	 * @return	boolean 計算値が期待値と一致すれば、trueを返す
	 */
	public static boolean CompareStringHashMD5(String pTargetString, String pHashValue) {
		return CompareStringHash(HashType.MD5, pTargetString, pHashValue);
	}

	/**
	 * 文字列のSHA-1Hashコードの比較
	 * @param pTargetString	:	hash値計算対象文字列
	 * @param pHashValue	:	期待値のhash値
	 * @return	boolean 計算値が期待値と一致すれば、trueを返す
	 */
	public static boolean CompareStringHashSHA1(String pTargetString, String pHashValue) {
		return CompareStringHash(HashType.SHA1, pTargetString, pHashValue);
	}

	/**
	 * byte配列(hashのバイト配列)の16進数文字列表現
	 * 
	 * @param	pHash	:	Hash値のbyte配列
	 * @return	String	: 16進数文字列のHash値
	 */
	private static String convertByte2Hex(byte[] pHash) {
		StringBuilder sb = new StringBuilder();
		for (byte b : pHash) {
			// Each byte gives two lowercase digits, with negative bytes shown as unsigned: 10
			// gives "0a" and -1 gives "ff". MD5 yields 32 characters and SHA1 yields 40.
			sb.append(String.format("%02x", b));
		}
		return sb.toString();
	}
}
