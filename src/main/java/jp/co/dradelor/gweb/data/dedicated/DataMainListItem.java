package jp.co.dradelor.gweb.data.dedicated;

/**
 *
 * リスティの表示データ
 * 
 *
 */

public class DataMainListItem {
	// 工番
	private String mKouban;
	// 日付
	private String mDate;
	// 時刻
	private String mTime;
	// 本数
	private int mHonsu;
	// 送信フラグ
	private String mSendFlg;
	// データパス
	private String mDataPath;
	// 送信ステータス
	private int mStatus;
	/**
	 * コンストラクタ
	 */
	public DataMainListItem() {
		// Every text field starts empty rather than null and both numbers start at zero, so a
		// default item can be shown at once.
		mKouban = "";
		mDate = "";
		mTime = "";
		mHonsu = 0;
		mSendFlg = "";
		mDataPath = "";
		mStatus = 0;		
	}

	/**
	 * コンストラクタ
	 * @param koban
	 * @param date
	 * @param time
	 * @param honsu
	 * @param sendFlg
	 * @param datapath
	 * @param status
	 */
	public DataMainListItem(String koban, String date, String time, int honsu, String sendFlg, String datapath, int status) {
		// Arguments are stored as given with no null or range check; a null string or a negative
		// count passes straight through.
		this.mKouban = koban;
		this.mDate = date;
		this.mTime =  time;
		this.mHonsu =  honsu;
		this.mSendFlg =  sendFlg;
		this.mDataPath =  datapath;
		this.mStatus =  status;
	}

	/**
	 * 工番取得
	 * @return String :: 工番
	 */
	public String getKouban() {
		// Each field has a plain getter and setter pair, and this class, unlike the import data
		// classes, is not Serializable.
		return mKouban;
	}

	/**
	 * 工番セット
	 * @param kouban String
	 */
	public void setKouban(String kouban) {
		mKouban = kouban;
	}

	/**
	 * 日付取得
	 * @return String :: 日付
	 */
	public String getDate() {
		return mDate;
	}

	/**
	 * 日付セット
	 * @param date String :: 日付
	 */
	public void setDate(String date) {
		mDate = date;
	}

	/**
	 * 時刻取得
	 * @return String :: 時刻
	 */
	public String getTime() {
		return mTime;
	}

	/**
	 * 時刻セット
	 * @param time :: 時刻
	 */
	public void setTime(String time) {
		mTime = time;
	}

	/**
	 * 本数取得
	 * @return int :: 本数
	 */
	public int getHonsu() {
		return mHonsu;
	}

	/**
	 * 本数セット
	 * @param honsu :: 本数
	 */
	public void setHonsu(int honsu) {
		// Any int is accepted, including zero and negative values.
		mHonsu = honsu;
	}

	/**
	 * 送信フラグ取得
	 * @return String :: 送信フラグ
	 */
	public String getSendFlg() {
		return mSendFlg;
	}

	/**
	 * 送信フラグセット
	 * @param sendflg :: 送信フラグ
	 */
	public void setSendFlg(String sendflg) {
		mSendFlg = sendflg;
	}

	/**
	 * データパス取得
	 * @return String :: データパス
	 */
	public String getDataPath() {
		return mDataPath;
	}

	/**
	 * データーパスセット
	 * @param  datapath :: データーパス
	 */
	public void setDataPath(String datapath) {
		mDataPath = datapath;
	}

	/**
	 * ステータス取得
	 * @return int :: ステータス
	 */
	public int getStatus() {
		return mStatus;
	}

	/**
	 * 送信ステータスセット
	 * @param status :: 送信ステータス
	 */
	public void setStatus(int status) {
		// Any int is accepted; the class itself gives no meaning to particular status values.
		mStatus = status;
	}
}
