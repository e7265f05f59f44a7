/*
 * Encrypts and decrypts strings and files with AES in CBC mode with PKCS5 padding, using a key
 * built from a 1 to 16 character string. Setting the key builds two Cipher fields, one per
 * direction, and every string and file call reuses them. Both are initialised with the same key
 * bytes and an IV copied from those bytes. Strings pass through UTF-8 and Base64, while files
 * stream through a CipherInputStream or CipherOutputStream into a shared copy loop. Calling
 * setShareKey again rebuilds both ciphers.
 */
package jp.co.dradelor.gweb.common.crypt;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.Key;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Base64;

/**
 * jp.co.dradelor.gweb.common.crypt
 * ComCrypt.java 
 * 文字列／ファイルの暗号化/復号化処理
 */
public class ComCrypt {

	/** 暗号化／復号化アルゴリズム(AES)を指定 */
	private static final String CRYPT_ALGORITHM = "AES";
	/** 暗号化／復号化アルゴリズム(AES)のパラメータを指定 */
	private static final String CRYPT_ALGORITHM_PARAM = "AES/CBC/PKCS5Padding";
	/** AESで使用可能な鍵長(バイト)を指定 */
	private static final int KEY_SIZE = 16;
	/** 暗号化／復号化用のテンポラリーバッファサイズ(バイト)を指定 */
	private static final int RECORD_BUFF_SIZE = 4096;

	/** 暗号化／復号化時に使用する共有鍵(秘密鍵)を保持する */
	private String mShareKey = null;

	/** Cipher用のプライベート変数 */
	private Cipher _cipher = null;
	/**
	 * Decrypt-mode counterpart of _cipher; both stay null until InitializeCipher has run.
	 */
	private Cipher _deCipher = null;
	
	/**
	 * コンストラクタ
	 * 
	 * @param	String	pShareKey		: 暗号化キー
	 */
	public ComCrypt(String pShareKey) throws Exception {
		// An invalid key throws here, so a constructed instance always has both ciphers set up.
		setShareKey(pShareKey);
	}

	/**
	 * 保持している共有鍵を返す
	 * 
	 * @return	共有鍵
	 */
	public String getShareKey() {
		return mShareKey;
	}

	/**
	 * keyの長さを調整して返す
	 * 
	 * @return	生成後のkey(16byte固定長)
	 */
	private byte[] getCryptKeyByte() {

		// keyの長さを調整して返す
		byte[] originalKey = getShareKey().getBytes();
		byte[] key = new byte[KEY_SIZE];

		// getBytes uses the platform default charset, so 16 non-ASCII characters can give more
		// than 16 bytes, which are truncated; "abc" becomes its 3 bytes followed by 13 zero bytes.
		if ( originalKey.length == KEY_SIZE ) {
			key = originalKey;
		} else {
			// キー調整(先頭からコピーし、残りは0埋め。16バイトを超える分は切り捨て)
			System.arraycopy(originalKey, 0, key, 0, Math.min(originalKey.length, KEY_SIZE));
		}
		return key;
	}

	/**
	 * 暗号化／復号化時の鍵をセットする(ここでのキーはパスワードではない)
	 * 
	 * @param	String	pShareKey		: 暗号化キー(1文字から16文字)
	 * @exception	IllegalArgumentException
	 */
	public void setShareKey(String pShareKey) throws Exception, IllegalArgumentException {

		// 入力値は1文字以上16文字以内
		if ( pShareKey == null || pShareKey.length() == 0 || KEY_SIZE < pShareKey.length() ){
			// The limit counts characters, not bytes, which is why getCryptKeyByte must still cut
			// or pad to 16 bytes.
			throw new IllegalArgumentException("暗号化キーが正しくありません。");
		}
		// Must be stored before InitializeCipher, which reads the key back through getShareKey.
		mShareKey = pShareKey;
		
		try {
			InitializeCipher();
		} catch (Exception e) {
			throw e;
		}
	}
	
	/**
	 * 暗号/復号インスタンスの生成
	 * 
	 * @exception: Exception
	 */
	private void InitializeCipher() throws Exception {
		
		// Always 16 bytes here, so both resizeByteArray calls below take the plain-copy branch.
		byte[] key = getCryptKeyByte();
		try {
			// AES仕様では、ブロック数は16, 鍵長は16(128bit)か24(192bit)か32(256bit)
			// keyの長さを16バイト（128bit)に変換
			key = resizeByteArray(key, KEY_SIZE);

			// Initialization Vector(暗号の初期値、blockサイズ=16バイトに変換
			byte[] iv = resizeByteArray(key, KEY_SIZE);
			AlgorithmParameterSpec ivSpec = new IvParameterSpec(iv);
			
			// 鍵+アルゴリズム
			Key secretKey = new SecretKeySpec(key, CRYPT_ALGORITHM);
			
			// Cipher生成。CBCモード、PKCS5Paddingアルゴリズム
			_cipher = Cipher.getInstance(CRYPT_ALGORITHM_PARAM);
			// Java resets a Cipher to its post-init state after doFinal, so each call starts from
			// the same IV and the same plaintext always gives the same ciphertext.
			_cipher.init(Cipher.ENCRYPT_MODE, secretKey, ivSpec);
			_deCipher = Cipher.getInstance(CRYPT_ALGORITHM_PARAM);
			_deCipher.init(Cipher.DECRYPT_MODE, secretKey, ivSpec);

		} catch (Exception e) {
			throw e;
		}
	}

	/**
	 * 指定サイズで出力バイト配列を加工
	 * 
	 * @param	byte[] pBase	: 基データ
	 * @param	int pSize		: サイズ
	 * @return	byte[] 加工後の出力データ
	 */
	private byte[] resizeByteArray(byte[] pBase, int pSize) {
		
		byte[] resultData = new byte[pSize];
		int pos = 0;
		
		// Shorter or equal input is copied and the tail stays zero-filled.
		if ( pBase.length <= pSize) {
			System.arraycopy(pBase, 0, resultData, 0, pBase.length);
		} else {
			// Only bytes beyond pSize are used in this branch; each is XORed into the current
			// slot, and the slot's new value picks the next slot if it lies in 0..pSize-1,
			// otherwise slot 0. With pSize 16, an extra byte 0x05 gives result[0]=5 and moves pos
			// to 5, and a following 0x20 gives result[5]=32, which sends pos back to 0.
			for(int i = pSize; i < pBase.length; i++) {
				resultData[pos] ^= pBase[i];
				if (resultData[pos] >= 0 && resultData[pos] < resultData.length ) {
					pos = resultData[pos];
				} else {
					pos = 0;
				}
			}
		}
		return resultData;
	}

	/**
	 * 文字列暗号化
	 *
	 * @param	pTargetString	:	暗号化対象文字列
	 * @return	String : 暗号化された文字列をbase64に変換したもの
	 */
	public String EncryptString(String pTargetString) {
		
		String s = "";
		// Null or empty input returns "" without touching the cipher.
		if (pTargetString == null || pTargetString.length() == 0){
			return s;
		}
		
		try {
			// pTargetStringを暗号化
			byte[] encrypted = _cipher.doFinal(pTargetString.getBytes("UTF8"));
			
			// Base64文字列に変換して返却
			s = new String(Base64.encodeBase64(encrypted));
			
		} catch (IllegalBlockSizeException e) {
		} catch (BadPaddingException e) {
		} catch (UnsupportedEncodingException e) {
		}
		// A caught padding, block-size or encoding error also leaves "", so callers get the same
		// value as for empty input.
		return s;
	}
	
	/**
	 * ファイル暗号化
	 *
	 * @param	pTargetFileName		: 暗号化対象ファイル名
	 * @param	pEncryptFileName	: 暗号化後のバイナリファイル名
	 * @return	boolean
	 * @exception IllegalArgumentException
	 * @exception IOException
	 */
	public boolean EncryptFile(String pTargetFileName, String pEncryptFileName) throws IllegalArgumentException, java.io.IOException {
		return (CryptFile(CryptoType.ENCRYPT, pTargetFileName, pEncryptFileName));
	}
	
	/**
	 * 文字列復号化
	 *
	 * @param	pTargetString	:	復号化対象文字列
	 * @return	String
	 */
	public String DecryptString(String pTargetString) {
		
		String s = "";
		if (pTargetString == null || pTargetString.length() == 0){
			return s;
		}
		
		try {
			// 暗号化された文字列をbase64デコードしてbyte[]に変換する
			byte[] encrypted = Base64.decodeBase64(pTargetString.getBytes("UTF8"));
			
			// その byte[]文字列の暗号を解除して原文の文字列(byte[]形式)を取得する
			byte[] decrypted = _deCipher.doFinal(encrypted);

			// byte[]形式の原文文字列をString型に変換して返す
			s = new String(decrypted, "UTF8");

		} catch (IllegalBlockSizeException e) {
		} catch (BadPaddingException e) {
		} catch (UnsupportedEncodingException e) {
		}
		return s;
	}

	/**
	 * ファイル復号化
	 *
	 * @param	pTargetFileName		: 復号化対象ファイル名
	 * @param	pDecryptFileName	: 復号化後のバイナリファイル名
	 * @return 	boolean
	 * @exception IllegalArgumentException
	 * @exception IOException
	 */
	public boolean DecryptFile(String pTargetFileName, String pDecryptFileName) throws IllegalArgumentException, java.io.IOException {
		return (CryptFile(CryptoType.DECRYPT, pTargetFileName, pDecryptFileName));
	}

	/**
	 * 暗号化／複合化の種別
	 */
	private static enum CryptoType { ENCRYPT, DECRYPT }

	/**
	 * ファイル暗号化／復号化処理
	 *
	 * @param	pCryptoType		: 暗号化／復号化の種別
	 * @param	inFileName		: 暗号化／復号化対象ファイル名
	 * @param	outFileName		: 暗号化／復号化後のバイナリファイル名
	 * @return 	boolean
	 * @exception IllegalArgumentException
	 * @exception IOException
	 */
	private boolean CryptFile(CryptoType pCryptoType, String inFileName, String outFileName) throws IllegalArgumentException, java.io.IOException {
		java.io.InputStream  inStream  = null;
		java.io.OutputStream outStream = null;

		try {
			if (inFileName == null || inFileName.length() == 0) {
				throw new IllegalArgumentException("入力ファイルを指定してください。");
			}
			if (outFileName == null || outFileName.length() == 0) {
				throw new IllegalArgumentException("出力ファイルを指定してください。");
			}

			// 入力ファイルは既存で存在すること
			java.io.File f = new File(inFileName);
			// The input must be an existing regular file; a directory is rejected too.
			if (!f.exists() || !f.isFile()) {
				throw new IOException("入力ファイルが存在しないまたは、読み込めません");
			}

			// 出力ファイルは存在しないこと
			f = new File(outFileName);
			// An existing output file is never overwritten; the call fails before any stream is
			// opened.
			if (f.exists()) {
				throw new IOException("出力ファイルが存在します。");
			}

			try {
				// Encryption wraps the output side with _cipher and decryption wraps the input
				// side with _deCipher, so StreamCopy only moves bytes.
				if (CryptoType.ENCRYPT == pCryptoType) {
					inStream =  new java.io.BufferedInputStream(new java.io.FileInputStream(inFileName));
				} else {
					inStream =  new javax.crypto.CipherInputStream(new java.io.BufferedInputStream(new java.io.FileInputStream(inFileName)), _deCipher);
				}
				try {
					if (CryptoType.ENCRYPT == pCryptoType) {
						outStream = new javax.crypto.CipherOutputStream(new java.io.BufferedOutputStream(new java.io.FileOutputStream(outFileName)), _cipher);
					} else {
						outStream = new java.io.BufferedOutputStream(new java.io.FileOutputStream(outFileName));
					}
					StreamCopy(inStream, outStream);
					outStream.flush();
					// 最終ブロックはcloseで書き出されるため、ここでの失敗もエラーとする
					outStream.close();
				} catch ( java.io.IOException e ) {
					// The caught exception is replaced by one carrying only this message, and the
					// outer catch does the same again.
					throw new java.io.IOException("ファイルアクセス障害が発生しました。");
				}
			} catch ( java.io.IOException e ) {
				throw new java.io.IOException("ファイルアクセス障害が発生しました。");
			}
		} finally {
			// Streams are closed again here on every path; a second close or a close failure is
			// ignored.
			if (inStream != null) {
				try {
					inStream.close();
				} catch ( Exception ignored) {}
			}
			if (outStream != null) {
				try {
					outStream.close();
				} catch ( Exception ignored) {}
			}
		}
		// Success is the only way to return; every failure leaves as an exception.
		return true;
	}

	/**
	 * ストリームコピー処理
	 *
	 * @param	pInStream:	入力ストリームオブジェクト
	 * @param	pOutStream:	出力ストリームオブジェクト
	 * @throws IOException 
	 */
	private void StreamCopy(java.io.InputStream pInStream, java.io.OutputStream pOutStream) throws java.io.IOException {
		byte buff[] = new byte[RECORD_BUFF_SIZE];
		int len;
		
		// read returns -1 at end of stream, and a zero-length read writes nothing, so up to 4096
		// bytes move per pass.
		for (len = pInStream.read(buff); len >= 0; len = pInStream.read(buff)) {
			pOutStream.write(buff, 0, len);
		}
		return;
	}
}
