package jp.co.dradelor.gweb.data.dedicated;

import java.io.Serializable;

/**
 * 工事の取込状況データ
 *
 */
public class DataConstructionImportProcessData implements Serializable {

	// ===========================================================
	// 定数
	// ===========================================================
	private static final long serialVersionUID = 6216370071986740511L;

	// ===========================================================
	// フィールド
	// ===========================================================
	/** 通知ID */
	private String mNo;
	/** 状態 */
	private String mCondition;

	// ===========================================================
	// コンストラクタ
	// ===========================================================
	/**
	 * コンストラクタ
	 */
	public DataConstructionImportProcessData() {
		// Empty strings rather than null, so callers of the no-argument form can compare or
		// concatenate the results without a null check.
		mNo = "";
		mCondition = "";
	}

	/**
	 * コンストラクタ
	 * @param String :: 通知ID
	 * @param String :: 状態
	 */
	public DataConstructionImportProcessData(String no, String condition) {
		// Values are stored without checks, so a null passed here comes back from getNo and
		// getCondition.
		mNo = no;
		mCondition = condition;
	}

	// ===========================================================
	// メソッド
	// ===========================================================
	/**
	 * デバッグ
	 */
	@Override
	public String toString() {
		// Always returns an empty string, so logging shows neither the id nor the condition.
		return "";
	}
	
	/**
	 * 通知ID取得
	 * @return String :: 通知ID
	 */
	public String getNo() {
		return mNo;
	}

	/**
	 * 状態取得
	 * @return String :: 状態
	 */
	public String getCondition() {
		return mCondition;
	}

	/**
	 * 状態セット
	 * @param String :: 状態
	 */
	public void setCondition(String condition) {
		// The condition is the only field that can change; the id stays fixed once set.
		mCondition = condition;
	}
}
