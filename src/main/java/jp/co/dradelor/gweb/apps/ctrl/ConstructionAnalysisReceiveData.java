package jp.co.dradelor.gweb.apps.ctrl;

import java.io.UnsupportedEncodingException;

/**
 * 受信データクラス
 */
public class ConstructionAnalysisReceiveData {

	/** チェックサムバイト数 */
	private static final int CHECK_SUM_SIZE		 = 4;

	/** 受信データ件数 */
	private static final int REC_COUNT			 = 1;


	/** 受信結果データ */
	private static final int REC_RESULT			 = 0;

	/** 解析データ(受信データ(文字列)) */
	private String[] mAnalyzeRawData 		 	 = null;
	/** 受信データ(文字列) */
	private String mRawData 		 			 = null;
	/** 解析データ(チェックサム削除後の受信データ(文字列)) */
	private String[] mAnalyzeData 			 	 = null;
	/** 受信データ(文字列) ※SJISで変換(チェックサム削除）*/
	private String mData			 			 = null;
	/** 受信データ(バイト配列) */
	private byte[] mByteData;

	/**
	 * コンストラクタ。
	 * <pre>
	 * 　コンストラクタ。
	 * </pre>
	 * @param pData 受信データ
	 * @throws UnsupportedEncodingException 未サポートエラー
	 */
    public ConstructionAnalysisReceiveData(byte[] pData) throws UnsupportedEncodingException{
    	this.setData(pData);
	}

    /**
     * 解析データ(チェックサム含む)(文字列)を取得します。
     * <pre>
     * 　解析データ(チェックサム含む)(文字列)を取得します。
     * </pre>
     * @return 解析データ(チェックサム含む)(文字列)
     */
	public String[] getAnalyzeRawData(){
		return this.mAnalyzeRawData;
	}

    /**
     * 受信データ(チェックサム含む)(文字列)を取得します。
     * <pre>
     * 　受信データ(チェックサム含む)(文字列)を取得します。
     * </pre>
     * @return 受信データ(チェックサム含む)(文字列)
     */
	public String getRawData(){
		return this.mRawData;
	}
	/**
	 * 解析データ(チェックサム除去)(文字列)を取得します。
	 * <pre>
	 * 　解析データ(チェックサム除去)(文字列)を取得します。
	 * </pre>
	 * @return 解析データ(チェックサム除去)(文字列)
	 */
	public String[] getAnalyzeData(){
		return this.mAnalyzeData;
	}
	/**
	 * 受信データ(チェックサム除去)(文字列)を取得します。
	 * <pre>
	 * 　受信データ(チェックサム除去)(文字列)を取得します。
	 * </pre>
	 * @return 受信データ(チェックサム除去)(文字列)
	 */
	public String getData(){
		return this.mData;
	}
	/**
	 * 受信データ(バイト数配列)を取得します。
	 * <pre>
	 * 　受信データ(バイト数配列)を取得します。
	 * </pre>
	 * @return 受信データ(バイト数配列)
	 */
	public byte[] getByteData(){
		return this.mByteData;
	}

	/**
	 * 受信データを設定します。
	 * <pre>
	 * 　受信データを設定します。
	 * </pre>
	 * @param pData 受信データ
	 */
	public void setData(byte[] pData) throws UnsupportedEncodingException{
		// The bytes are decoded as Shift_JIS. Only the text before the first CRLF is kept as the
		// record.
		String rawData = new String(pData, "SJIS");

		this.mByteData = pData;
		String[] buff = rawData.split("\r\n");

		this.mRawData  = buff[REC_RESULT];
		// The raw field array still holds the checksum characters inside its last field.
		// String.split also drops trailing empty fields.
		this.mAnalyzeRawData = this.mRawData.split(",");
		// The last CHECK_SUM_SIZE (4) characters are cut off as the checksum. For example,
		// "END,1A2B" gives "END,". The first line must be at least 4 characters long.
		this.mData     = buff[REC_RESULT].substring(0, buff[REC_RESULT].length() - CHECK_SUM_SIZE);
		this.mAnalyzeData = this.mData.split(",");

	}
	/**
	 * 終了を受信したか判定します。
	 * <pre>
	 * 　END　で終了を受信したか判定します。
	 * </pre>
	 * @return ENDの場合 true 、それ以外 false
	 */
	public boolean isEnd(){
		boolean isEnd = false;

		if (this.hasItem(REC_RESULT)){
			// This needs an exact match after trimming. Because the raw field is used, a reply of
			// just "END" followed by a checksum does not match.
			isEnd = "END".equals(this.mAnalyzeRawData[REC_RESULT].trim());
		}
		return isEnd;
	}
	/**
	 * 結果を受信しているか判定します。
	 * <pre>
	 * 　結果を受信しているか判定します。
	 * </pre>
	 * @return 結果を受信している場合 true 、それ以外 false
	 */
	public boolean isSDNG(){
		boolean isResult = false;

		if (this.hasItem(REC_RESULT)){
			isResult = (this.mAnalyzeRawData[REC_RESULT].trim().startsWith("SDNG"));
		}
		return isResult;
	}
	/**
	 * データを受信しているか判定します。
	 * <pre>
	 * 　データを受信しているか判定します。
	 * </pre>
	 * @return データを受信している場合 true 、それ以外 false
	 */
	public boolean isSDNUM(){
		boolean isData = false;

		if (this.hasItem(REC_RESULT)){
			isData = (this.mAnalyzeRawData[REC_RESULT].trim().startsWith("SDNUM"));
		}
		return isData;
	}

	/**
	 * チェックサムが正しいか判定します。
	 * <pre>
	 * 　チェックサムが正しいか判定します。
	 * </pre>
	 * @return チェックサムが正しい場合 true 、それ以外 false
	 */
	public boolean isValidCheckSum(){
		// Validation runs on the raw line, checksum included.
		return PointUtil.IsValidCheckSum(this.mRawData);
	}
	/**
	 * データ件数を取得します。
	 * <pre>
	 * 　受信データの件数項目からデータ件数を取得します。
	 * </pre>
	 * @return データ件数
	 */
	public int getTotalCount(){
		// Returns -1 when field 1 is missing or is not an integer.
		int dataCount = -1;

		if (this.hasItem(REC_RESULT) && this.hasItem(REC_COUNT)){
			try {
				dataCount = Integer.parseInt(this.mAnalyzeRawData[REC_COUNT].trim());
			} catch (NumberFormatException e) {
				// 数値変換失敗
			}
		}
		return dataCount;
	}
	/**
	 * 指定インデックスに値が存在するか判定します。
	 * <pre>
	 * 　指定インデックスに値が存在するか判定します。
	 * </pre>
	 * @param pIndex インデックス
	 * @return 指定インデックスに値が存在する場合 true 、それ以外 false
	 */
	public boolean hasItem(int pIndex){
		// Reports true for any index up to length - 1 of the split raw fields.
		return (this.mAnalyzeRawData != null && pIndex <= this.mAnalyzeRawData.length - 1);

	}
}
