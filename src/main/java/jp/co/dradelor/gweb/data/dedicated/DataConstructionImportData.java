package jp.co.dradelor.gweb.data.dedicated;

import java.io.Serializable;

/**
 * 工事の取込カスタムデータクラス
 *
 */
public class DataConstructionImportData implements Serializable {

	// ===========================================================
	// 定数
	// ===========================================================
	private static final long serialVersionUID = -3118964039224607517L;

	// ===========================================================
	// フィールド
	// ===========================================================
	/** ID */
	private String mId;
	/** 名称 */
	private String mName;
	/** 選択状態 */
	private boolean mSelected;
	/** エラー状態 */
	private boolean mError;

	// ===========================================================
	// コンストラクタ
	// ===========================================================
	/**
	 * コンストラクタ　初期状態
	 */
	public DataConstructionImportData() {
		// Only id and name are set here; the selected and error flags keep the Java default of
		// false, unlike the three-argument constructor, which selects the item.
		mId = "";
		mName = "";
	}

	/**
	 * コンストラクタ(投入)
	 * @param int :: 利用不可
	 * @param String :: ファイルのID
	 * @param String :: ファイル名
	 */
	public DataConstructionImportData(
			int type,
			String id,
			String name) {
		// The type argument is passed on but never stored, so two items differing only in type are
		// indistinguishable. New items start selected and without error.
		this(
				type,
				id,
				name,
				true,
				false
				);
	}

	/**
	 * コンストラクタ
	 * @param int :: 利用不可
	 * @param String :: ファイルのID
	 * @param String :: ファイル名
	 * @param boolean :: 選択状態
	 * @param boolean :: エラーフラグ
	 */
	public DataConstructionImportData(
			int type,
			String id,
			String name,
			boolean selected,
			boolean isError) {

		// Strings are stored as given with no null check, so getId and getName can return null
		// when the caller passes null.
		mId = id;
		mName = name;
		mSelected = selected;
		mError = isError;
	}

	// ===========================================================
	// メソッド
	// ===========================================================

	/**
	 * ディバッグ等
	 */
	@Override
	public String toString() {
		// Always returns an empty string, so logging an item shows no id, name or flags.
		return "";
	}
	
	/**
	 * ID取得
	 * @return String :: ID
	 */
	public String getId() {
		return mId;
	}

	/**
	 * 名称取得
	 * @return String :: 名称
	 */
	public String getName() {
		return mName;
	}

	/**
	 * 状態セット 
	 * @param boolean :: 選択状態
	 */
	public void setSelected(boolean flag) {
		// Only the selection can change after construction; id, name and the error flag stay fixed
		// for the object's life.
		mSelected = flag;
	}

	/**
	 * 選択状態取得
	 * @return boolean :: 選択状態
	 */
	public boolean getSelected() {
		return mSelected;
	}

	/**
	 * エラーステータス 
	 * @return boolean :: エラーステータス
	 */
	public boolean isError() {
		return mError;
	}

}
