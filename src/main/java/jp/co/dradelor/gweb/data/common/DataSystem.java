package jp.co.dradelor.gweb.data.common;

import java.util.List;

import jp.co.dradelor.gweb.common.xml.DataXmlBase;

/**
 * パス保持クラス
 * 
 */
public class DataSystem extends DataXmlBase {

	/** serialVersionUID */
	private static final long serialVersionUID = 1L;

	// バックアップのXMLファイル名
	public static final String BACKUP_FILENAME = ".BACK";
	// ハッシュ化文字列
	public static final String SYSTEM_SHAREKEY = "YOUR_SHARED_KEY";
	/** XML上のトップエレメント名 **/
	public static final String XML_TOP_ELEMENT = "GWEB";
	/** XML上のエレメント名 **/
	public static final String XML_ELEMENT = "SETTING";
	/** モード変更(パスワード) **/
	public static final String MODE_CHANGE_PASS = "YOUR_MODE_CHANGE_PASS";

	/**
	 * Property names used for XML output. The array is index-paired with PROPERTY_TYPES, so entry
	 * i of one array describes the same property as entry i of the other.
	 */
	public static final String[] PROPERTY_NAMES;
	/**
	 * Types for PROPERTY_NAMES, index by index. Both arrays hold 38 entries. Adding, removing or
	 * reordering a name without the matching change here shifts every later pairing.
	 */
	public static final Object[] PROPERTY_TYPES;

	/**
	 * Stays null until setListBtMachineManage is called. The getter hands back this same
	 * reference, so callers should expect null and share the list with this object.
	 */
	private List<DataBtMachineManage> mListBtMachineManage = null;
	/**
	 * Stays null until setListBtMachineManageHistory is called. It is returned and stored by
	 * reference, just like mListBtMachineManage.
	 */
	private List<DataBtMachineManage> mListBtMachineManageHistory = null;

	/**
	 * ハッシュ使用可否 
	 * 0:未使用 1:使用
	 */
	private int mHashType;
	/** ベースパス **/
	private String mBASEPATH;
	/** データパス **/
	private String mDATAPATH;
	/** 工事データ保存パス **/
	private String mCONSTRUCTIONPATH;
	/** Info.dat ファイル名 **/
	private String mINFODATFILE;
	/** Schedule.dat ファイル名 **/
	private String mSCHEDULEDATFILE;
	/** Construction.dat ファイル名 **/
	private String mCONSTRUCTIONDATFILE;
	/** Tanto.dat ファイル名 **/
	private String mTANTOFILE;
	/** bluetoothdevice.dat ファイル名 **/
	private String mBLUETOOTHDEVICEFILE;
	/** 外部アプリ連携木場リストファイル名 **/
	private String mRENKEI_KOBANLIST;
	/** 外部アプリ連携所属リストファイル名 **/
	private String mRENKEI_SYOZOKULIST;
	/** 外部アプリ連携案件リストファイル名 **/
	private String mRENKEI_PROJECTLIST;
	/** bluetoothdevicehist.dat ファイル名 **/
	private String mBLUETOOTHDEVICEHISTFILE;
	/** sekougroup.dat ファイル名 **/
	private String mSEKOUGROUPFILE;
	/** 工事データ読込フォルダ **/
	private String mConstructionLoadPath;
	/** Bluetooth デバイス名 **/
	private String mBluetoothDeviceName;
	/** Bluetooth MACアドレス **/
	private String mBluetoothDeviceAddress;
	/** Bluetooth PIN **/
	private String mBluetoothDevicePin;
	/** サーバーユーザ **/
	private String mServerUser;
	/** サーバーパスワード **/
	private String mServerPassword;
	/** サーバーURL **/
	private String mServerURL;
	/** 設定フォルダ **/
	private String mSettingsPath;
	/** 連携フォルダ **/
	private String mRenkeiPath;

	/** 端末ID **/
	private String mPhoneNumber;
	/** 直接設定担当データ **/
	private String mTantoDefault;
	/** 直接設定担当コード **/
	private String mTantoDefault_Cd;
	/** 直接ログイン担当データ **/
	private String mUserId_Default;
	/** 直接設定施工班コード **/
	private String mSekouGroupCd_Default;

	/** 最終データダウンロード日時 **/
	private String mLAST_DATADOWNLOAD;
	/** アセンブリバージョン **/
	private String mAssemblyVersion;
	/** バージョンタイプ **/
	private String mVERSION_Type;

	/** ゴミ箱パス **/
	private String mTRASHPATH;
	/** ゴミ箱フラグ **/
	private String mTRASH_FLG;
	/** ゴミ箱日数 **/
	private int mTRASH_DATE;
	/** ゴミ箱最大容量 **/
	private int mTRASH_MAX;

	/** 地図パッケージ名 **/
	private String mMAP_PACKGE;
	/** 地図アクティビティ名 **/
	private String mMAP_ACTIVITY;
	/** 送信ワークパス **/
	private String mSendWorkPath;

	/** 条件施工班コード **/
	private String mCondSekouGroupCd;
	/** 条件担当コード **/
	private String mCondTantoCd;

	/** 機種 **/
	private String mModel;

	/** ライセンスファイル **/
	private String mLicenseFile;

	/** デモモードフラグ **/
	private boolean mDemoModeFlg;

	/** エラーログパス **/
	private String mERRORPATH;

	/** クラッシュログパス **/
	private String mCRASHPATH;

	/** BT機器検索フラグ **/
	private boolean mBtDiscoveryFlg;

	/** BT機器リスト選択画面フラグ **/
	private boolean mBtSelectDeviceListFlg;

	/** 再接続モードフラグ **/
	private boolean mRetryModeFlg;

	/**
	 * Fields from here on have no Javadoc. SendedFile, ErrorFile and the three LastConnectBTDevice
	 * values appear in PROPERTY_NAMES; ErrorPileFile and RunType do not.
	 */
	private String mSendedFile;
	private String mErrorFile;
	private String mErrorPileFile;
	private String mLastConnectBTDeviceName;
	private String mLastConnectBTDeviceAddress;
	private String mLastConnectBTDevicePin;
	private String mRunType;
	/** Bluetooth接続可否 **/
	private boolean mBluetoothEnabled;

	/**
	 * None of the Photo_ values are listed in PROPERTY_NAMES, so toXmlString never includes them.
	 */
	private String mPhoto_WorkPath;
	private String mPhoto_DataPath;
	private String mPhoto_unique_id;
	private String mPhoto_userid;
	private String mPhoto_projectNo;
	private String mPhoto_projectName;
	private String mPhoto_projectAddress;
	private String mPhoto_tantoName;

	static {

		// Only the names in this list are passed to toXmlString. Fields left out of it, such as
		// DATAPATH, the RENKEI lists, PhoneNumber, DemoModeFlg, RetryModeFlg, BluetoothEnabled and
		// the Photo_ values, are held only in memory by this class. The order here is the order
		// passed to the base class.
		PROPERTY_NAMES = new String[] { "HashType","BASEPATH", "CONSTRUCTIONPATH",
				"INFODATFILE", "SCHEDULEDATFILE", "CONSTRUCTIONDATFILE",
				"TANTOFILE", "BLUETOOTHDEVICEFILE","BLUETOOTHDEVICEHISTFILE",
				"SEKOUGROUPFILE","ConstructionLoadPath", "BluetoothDeviceName","BluetoothDeviceAddress",
				"BluetoothDevicePin", "ServerUser", "ServerPassword", "ServerURL",
				"SettingsPath","LAST_DATADOWNLOAD","TRASHPATH","TRASH_FLG","TRASH_DATE","TRASH_MAX","MAP_PACKGE",
				"MAP_ACTIVITY","SendWorkPath","LicenseFile","CondSekouGroupCd","CondTantoCd","ERRORPATH","CRASHPATH",
				"BtDiscoveryFlg","BtSelectDeviceListFlg", "SendedFile", "ErrorFile","LastConnectBTDeviceName",
				"LastConnectBTDeviceAddress","LastConnectBTDevicePin"};

		// HashType, TRASH_DATE and TRASH_MAX are int; the rest are String. Keep the count at 38
		// so it stays in step with PROPERTY_NAMES.
		PROPERTY_TYPES = new Object[] { int.class, String.class, String.class,String.class,
				String.class, String.class, String.class, String.class,String.class,String.class,
				String.class, String.class, String.class, String.class,String.class,String.class,
				String.class, String.class, String.class, String.class,String.class,int.class,
				int.class, String.class, String.class, String.class,String.class,
				String.class, String.class, String.class, String.class,String.class, String.class,
				String.class, String.class, String.class, String.class,String.class };
	}

	/**
	 * Creates an instance with every setting unset. Object fields start as null, ints as 0 and
	 * booleans as false.
	 */
	public DataSystem() {
		super();
		// This repeats the default value of false, so Bluetooth connection is off until
		// setBluetoothEnabled(true) is called.
		mBluetoothEnabled = false;
	}

	/* (非 Javadoc)
	 * @see jp.co.dradelor.gweb.common.xml.DataXmlBase#toXmlString()
	 */
	@Override
	public String toXmlString() {
		// Writes the properties under the SETTING element, using the names in PROPERTY_NAMES in
		// the order they appear there.
		return super.toXmlString(XML_ELEMENT, PROPERTY_NAMES);
	}

	/**
	 * @return listBtMachineManage
	 */
	public List<DataBtMachineManage> getListBtMachineManage() {
		// Returns the stored list itself rather than a copy. It is null if the setter has not been
		// called.
		return mListBtMachineManage;
	}

	/**
	 * @return listBtMachineManageHistory
	 */
	public List<DataBtMachineManage> getListBtMachineManageHistory() {
		// Returns the stored history list itself. It is null if the setter has not been called.
		return mListBtMachineManageHistory;
	}

	/**
	 * @return phoneNumber
	 */
	public String getPhoneNumber() {
		return mPhoneNumber;
	}

	/**
	 * @return hashType
	 */
	public int getHashType() {
		// 0 means hashing is not used and 1 means it is, per the field comment. The getter returns
		// whatever value was set, with no range check.
		return mHashType;
	}

	/**
	 * @return bASEPATH
	 */
	public String getBASEPATH() {
		return mBASEPATH;
	}

	/**
	 * @return dATAPATH
	 */
	public String getDATAPATH() {
		return mDATAPATH;
	}

	/**
	 * @return cONSTRUCTIONPATH
	 */
	public String getCONSTRUCTIONPATH() {
		return mCONSTRUCTIONPATH;
	}

	/**
	 * @return iNFODATFILE
	 */
	public String getINFODATFILE() {
		return mINFODATFILE;
	}

	/**
	 * @return sCHEDULEDATFILE
	 */
	public String getSCHEDULEDATFILE() {
		return mSCHEDULEDATFILE;
	}

	/**
	 * @return cONSTRUCTIONDATFILE
	 */
	public String getCONSTRUCTIONDATFILE() {
		return mCONSTRUCTIONDATFILE;
	}

	/**
	 * @return tANTOFILE
	 */
	public String getTANTOFILE() {
		return mTANTOFILE;
	}

	/**
	 * @return bLUETOOTHDEVICEFILE
	 */
	public String getBLUETOOTHDEVICEFILE() {
		return mBLUETOOTHDEVICEFILE;
	}

	/**
	 * @return mRENKEI_KOBANLIST
	 */
	public String getRENKEI_KOBANLIST() {
		return mRENKEI_KOBANLIST;
	}

	/**
	 * @return mRENKEI_SYOZOKULIST
	 */
	public String getRENKEI_SYOZOKULIST() {
		return mRENKEI_SYOZOKULIST;
	}

	/**
	 * @return mRENKEI_PROJECTLIST
	 */
	public String getRENKEI_PROJECTLIST() {
		return mRENKEI_PROJECTLIST;
	}

	/**
	 * @return bLUETOOTHDEVICEHISTFILE
	 */
	public String getBLUETOOTHDEVICEHISTFILE() {
		return mBLUETOOTHDEVICEHISTFILE;
	}

	/**
	 * @return sEKOUGROUPFILE
	 */
	public String getSEKOUGROUPFILE() {
		return mSEKOUGROUPFILE;
	}

	/**
	 * @return constructionLoadPath
	 */
	public String getConstructionLoadPath() {
		return mConstructionLoadPath;
	}

	/**
	 * @return bluetoothDeviceName
	 */
	public String getBluetoothDeviceName() {
		return mBluetoothDeviceName;
	}

	/**
	 * @return BluetoothDeviceAddress
	 */
	public String getBluetoothDeviceAddress() {
		return mBluetoothDeviceAddress;
	}

	/**
	 * @return bluetoothDevicePin
	 */
	public String getBluetoothDevicePin() {
		return mBluetoothDevicePin;
	}

	/**
	 * @return serverUser
	 */
	public String getServerUser() {
		return mServerUser;
	}

	/**
	 * @return serverPassword
	 */
	public String getServerPassword() {
		return mServerPassword;
	}

	/**
	 * @return serverURL
	 */
	public String getServerURL() {
		return mServerURL;
	}

	/**
	 * @return mTantoDefault
	 */
	public String getTantoDefault() {
		return mTantoDefault;
	}

	/**
	 * @return mTantoDefault_Cd
	 */
	public String getTantoDefault_Cd() {
		return mTantoDefault_Cd;
	}
	/**
	 * @return mUserId_Default
	 */
	public String getUserId_Default() {
		return mUserId_Default;
	}
	/**
	 * @return mSekouGroupCd_Default
	 */
	public String getSekouGroupCd_Default() {
		return mSekouGroupCd_Default;
	}

	/**
	 * @return settingsPath
	 */
	public String getSettingsPath() {
		return mSettingsPath;
	}

	/**
	 * @return renkeiPath
	 */
	public String getRenkeiPath() {
		return mRenkeiPath;
	}

	/**
	 * @return lAST_DATADOWNLOAD
	 */
	public String getLAST_DATADOWNLOAD() {
		return mLAST_DATADOWNLOAD;
	}

	/**
	 * @return assemblyVersion
	 */
	public String getAssemblyVersion() {
		return mAssemblyVersion;
	}

	/**
	 * @return vERSION_Type
	 */
	public String getVERSION_Type() {
		return mVERSION_Type;
	}

	/**
	 * @return tRASHPATH
	 */
	public String getTRASHPATH() {
		return mTRASHPATH;
	}

	/**
	 * @return tRASH_FLG
	 */
	public String getTRASH_FLG() {
		return mTRASH_FLG;
	}

	/**
	 * @return tRASH_DATE
	 */
	public int getTRASH_DATE() {
		// Returned exactly as set. The default is 0 when the setter has not been called.
		return mTRASH_DATE;
	}

	/**
	 * @return tRASH_MAX
	 */
	public int getTRASH_MAX() {
		// Returned exactly as set. The default is 0 when the setter has not been called.
		return mTRASH_MAX;
	}

	/**
	 * @return mAP_PACKGE
	 */
	public String getMAP_PACKGE() {
		return mMAP_PACKGE;
	}

	/**
	 * @return mAP_ACTIVITY
	 */
	public String getMAP_ACTIVITY() {
		return mMAP_ACTIVITY;
	}
	/**
	 * @return sendWorkPath
	 */
	public String getSendWorkPath() {
		return mSendWorkPath;
	}
	/**
	 * @return condSekouGroupCd
	 */
	public String getCondSekouGroupCd() {
		return mCondSekouGroupCd;
	}

	/**
	 * @return condTantoCd
	 */
	public String getCondTantoCd() {
		return mCondTantoCd;
	}
	
	/**
	 * @return model
	 */
	public String getModel() {
		return mModel;
	}
	
	/**
	 * @return licenseFile
	 */
	public String getLicenseFile() {
		return mLicenseFile;
	}
	
	/**
	 * @return demoModeFlg
	 */
	public boolean getDemoModeFlg() {
		return mDemoModeFlg;
	}
	
	/**
	 * @return mERRORPATH
	 */
	public String getERRORPATH() {
		return mERRORPATH;
	}
	
	/**
	 * @return mCRASHPATH
	 */
	public String getCRASHPATH() {
		return mCRASHPATH;
	}
	
	/**
	 * @return mBtDiscoveryFlg
	 */
	public boolean getBtDiscoveryFlg() {
		return mBtDiscoveryFlg;
	}
	
	/**
	 * @return mBtSelectDeviceListFlg
	 */
	public boolean getBtSelectDeviceListFlg() {
		return mBtSelectDeviceListFlg;
	}
	
	/**
	 * @return mRetryModeFlg
	 */
	public boolean getRetryModeFlg() {
		return mRetryModeFlg;
	}
	
	/**
	 * @return mRunType
	 */
	public String getRunType()	{
		return mRunType;
	}
	
	/**
	 * @param mListBtMachineManage セットする mListBtMachineManage
	 */
	public void setListBtMachineManage(List<DataBtMachineManage> pListBtMachineManage) {
		// Stores the caller's list by reference, and null is accepted. Later changes the caller
		// makes to that list are seen through getListBtMachineManage.
		this.mListBtMachineManage = pListBtMachineManage;
	}

	/**
	 * @param mListBtMachineManageHistory セットする mListBtMachineManageHistory
	 */
	public void setListBtMachineManageHistory(
			List<DataBtMachineManage> pListBtMachineManageHistory) {
		// Stores the caller's history list by reference, and null is accepted.
		this.mListBtMachineManageHistory = pListBtMachineManageHistory;
	}

	/**
	 * @param mPhoneNumber セットする mPhoneNumber
	 */
	public void setPhoneNumber(String pPhoneNumber) {
		this.mPhoneNumber = pPhoneNumber;
	}

	/**
	 * @param mHashType セットする mHashType
	 */
	public void setHashType(int pHashType) {
		// No check is made that the value is 0 or 1.
		this.mHashType = pHashType;
	}

	/**
	 * @param mBASEPATH セットする mBASEPATH
	 */
	public void setBASEPATH(String pBASEPATH) {
		this.mBASEPATH = pBASEPATH;
	}

	/**
	 * @param mDATAPATH セットする mDATAPATH
	 */
	public void setDATAPATH(String pDATAPATH) {
		this.mDATAPATH = pDATAPATH;
	}

	/**
	 * @param mCONSTRUCTIONPATH セットする mCONSTRUCTIONPATH
	 */
	public void setCONSTRUCTIONPATH(String pCONSTRUCTIONPATH) {
		this.mCONSTRUCTIONPATH = pCONSTRUCTIONPATH;
	}

	/**
	 * @param mINFODATFILE セットする mINFODATFILE
	 */
	public void setINFODATFILE(String pINFODATFILE) {
		this.mINFODATFILE = pINFODATFILE;
	}

	/**
	 * @param mSCHEDULEDATFILE セットする mSCHEDULEDATFILE
	 */
	public void setSCHEDULEDATFILE(String pSCHEDULEDATFILE) {
		this.mSCHEDULEDATFILE = pSCHEDULEDATFILE;
	}

	/**
	 * @param mCONSTRUCTIONDATFILE セットする mCONSTRUCTIONDATFILE
	 */
	public void setCONSTRUCTIONDATFILE(String pCONSTRUCTIONDATFILE) {
		this.mCONSTRUCTIONDATFILE = pCONSTRUCTIONDATFILE;
	}

	/**
	 * @param mTANTOFILE セットする mTANTOFILE
	 */
	public void setTANTOFILE(String pTANTOFILE) {
		this.mTANTOFILE = pTANTOFILE;
	}

	/**
	 * @param mBLUETOOTHDEVICEFILE セットする mBLUETOOTHDEVICEFILE
	 */
	public void setBLUETOOTHDEVICEFILE(String pBLUETOOTHDEVICEFILE) {
		this.mBLUETOOTHDEVICEFILE = pBLUETOOTHDEVICEFILE;
	}

	/**
	 * @param mRENKEI_KOBANLIST セットする mRENKEI_KOBANLIST
	 */
	public void setRENKEI_KOBANLIST(String pRENKEI_KOBANLIST) {
		this.mRENKEI_KOBANLIST = pRENKEI_KOBANLIST;
	}

	/**
	 * @param mRENKEI_SYOZOKULIST セットする mRENKEI_SYOZOKULIST
	 */
	public void setRENKEI_SYOZOKULIST(String pRENKEI_SYOZOKULIST) {
		this.mRENKEI_SYOZOKULIST = pRENKEI_SYOZOKULIST;
	}

	/**
	 * @param mRENKEI_PROJECTLIST セットする mRENKEI_PROJECTLIST
	 */
	public void setRENKEI_PROJECTLIST(String pRENKEI_PROJECTLIST) {
		this.mRENKEI_PROJECTLIST = pRENKEI_PROJECTLIST;
	}

	/**
	 * @param mBLUETOOTHDEVICEHISTFILE セットする mBLUETOOTHDEVICEHISTFILE
	 */
	public void setBLUETOOTHDEVICEHISTFILE(String pBLUETOOTHDEVICEHISTFILE) {
		this.mBLUETOOTHDEVICEHISTFILE = pBLUETOOTHDEVICEHISTFILE;
	}

	/**
	 * @param mSEKOUGROUPFILE セットする mSEKOUGROUPFILE
	 */
	public void setSEKOUGROUPFILE(String pSEKOUGROUPFILE) {
		this.mSEKOUGROUPFILE = pSEKOUGROUPFILE;
	}

	/**
	 * @param pConstructionLoadPath セットする constructionLoadPath
	 */
	public void setConstructionLoadPath(String pConstructionLoadPath) {
		this.mConstructionLoadPath = pConstructionLoadPath;
	}

	/**
	 * @param pBluetoothDeviceName セットする bluetoothDeviceName
	 */
	public void setBluetoothDeviceName(String pBluetoothDeviceName) {
		this.mBluetoothDeviceName = pBluetoothDeviceName;
	}

	/**
	 * @param pBluetoothDeviceAddress セットする BluetoothDeviceAddress
	 */
	public void setBluetoothDeviceAddress(String pBluetoothDeviceAddress) {
		this.mBluetoothDeviceAddress = pBluetoothDeviceAddress;
	}

	/**
	 * @param pBluetoothDevicePin セットする bluetoothDevicePin
	 */
	public void setBluetoothDevicePin(String pBluetoothDevicePin) {
		this.mBluetoothDevicePin = pBluetoothDevicePin;
	}

	/**
	 * @param pServerUser セットする serverUser
	 */
	public void setServerUser(String pServerUser) {
		this.mServerUser = pServerUser;
	}

	/**
	 * @param pServerPassword セットする serverPassword
	 */
	public void setServerPassword(String pServerPassword) {
		this.mServerPassword = pServerPassword;
	}

	/**
	 * @param pServerURL セットする serverURL
	 */
	public void setServerURL(String pServerURL) {
		this.mServerURL = pServerURL;
	}

	/**
	 * @param pTantoDefault セットする mTantoDefault
	 */
	public void setTantoDefault(String pTantoDefault) {
		this.mTantoDefault = pTantoDefault;
	}

	/**
	 * @param pTantoDefault_Cd セットする mTantoDefault_Cd
	 */
	public void setTantoDefault_Cd(String pTantoDefault_Cd) {
		this.mTantoDefault_Cd = pTantoDefault_Cd;
	}

	/**
	 * @param pUserId_Default セットする mUserId_Default
	 */
	public void setUserId_Default(String pUserId_Default) {
		this.mUserId_Default = pUserId_Default;
	}

	/**
	 * @param pSekouGroupCd_Default セットする mSekouGroupCd_Default
	 */
	public void setSekouGroupCd_Default(String pSekouGroupCd_Default) {
		this.mSekouGroupCd_Default = pSekouGroupCd_Default;
	}
	
	/**
	 * @param pSettingsPath セットする settingsPath
	 */
	public void setSettingsPath(String pSettingsPath) {
		this.mSettingsPath = pSettingsPath;
	}

	/**
	 * @param pRenkeiPath セットする renkeiPath
	 */
	public void setRenkeiPath(String pRenkeiPath) {
		this.mRenkeiPath = pRenkeiPath;
	}

	/**
	 * @param pLAST_DATADOWNLOAD セットする lAST_DATADOWNLOAD
	 */
	public void setLAST_DATADOWNLOAD(String pLAST_DATADOWNLOAD) {
		this.mLAST_DATADOWNLOAD = pLAST_DATADOWNLOAD;
	}

	/**
	 * @param pAssemblyVersion セットする assemblyVersion
	 */
	public void setAssemblyVersion(String pAssemblyVersion) {
		this.mAssemblyVersion = pAssemblyVersion;
	}

	/**
	 * @param pVERSION_Type セットする vERSION_Type
	 */
	public void setVERSION_Type(String pVERSION_Type) {
		this.mVERSION_Type = pVERSION_Type;
	}

	/**
	 * @param pTRASHPATH セットする tRASHPATH
	 */
	public void setTRASHPATH(String pTRASHPATH) {
		this.mTRASHPATH = pTRASHPATH;
	}

	/**
	 * @param pTRASH_FLG セットする tRASH_FLG
	 */
	public void setTRASH_FLG(String pTRASH_FLG) {
		this.mTRASH_FLG = pTRASH_FLG;
	}

	/**
	 * @param pTRASH_DATE セットする tRASH_DATE
	 */
	public void setTRASH_DATE(int pTRASH_DATE) {
		// Any int is accepted, including zero and negative values.
		this.mTRASH_DATE = pTRASH_DATE;
	}

	/**
	 * @param pTRASH_MAX セットする tRASH_MAX
	 */
	public void setTRASH_MAX(int pTRASH_MAX) {
		// Any int is accepted, including zero and negative values.
		this.mTRASH_MAX = pTRASH_MAX;
	}

	/**
	 * @param pMAP_PACKGE セットする mAP_PACKGE
	 */
	public void setMAP_PACKGE(String pMAP_PACKGE) {
		this.mMAP_PACKGE = pMAP_PACKGE;
	}

	/**
	 * @param pMAP_ACTIVITY セットする mAP_ACTIVITY
	 */
	public void setMAP_ACTIVITY(String pMAP_ACTIVITY) {
		this.mMAP_ACTIVITY = pMAP_ACTIVITY;
	}
	/**
	 * @param pSendWorkPath セットする sendWorkPath
	 */
	public void setSendWorkPath(String pSendWorkPath) {
		this.mSendWorkPath = pSendWorkPath;
	}

	/**
	 * @param pCondSekouGroupCd セットする condSekouGroupCd
	 */

	public void setCondSekouGroupCd(String pCondSekouGroupCd) {
		this.mCondSekouGroupCd = pCondSekouGroupCd;
	}

	/**
	 * @param pCondTantoCd セットする condTantoCd
	 */
	public void setCondTantoCd(String pCondTantoCd) {
		this.mCondTantoCd = pCondTantoCd;
	}

	/**
	 * @param pModel 
	 */
	public void setModel(String pModel) {
		this.mModel = pModel;
	}

	/**
	 * @param pLicenseFile
	 */
	public void setLicenseFile(String pLicenseFile) {
		this.mLicenseFile = pLicenseFile;
	}
	
	/**
	 * @param pDemoModeFlg 
	 */
	public void setDemoModeFlg(boolean pDemoModeFlg) {
		this.mDemoModeFlg = pDemoModeFlg;
	}
	
	/**
	 * @param pERRORPATH 
	 */
	public void setERRORPATH(String pERRORPATH) {
		this.mERRORPATH = pERRORPATH;
	}
	
	/**
	 * @param pCRASHPATH 
	 */
	public void setCRASHPATH(String pCRASHPATH) {
		this.mCRASHPATH = pCRASHPATH;
	}
	
	/**
	 * @param pBtDiscoveryFlg 
	 */
	public void setBtDiscoveryFlg(boolean pBtDiscoveryFlg) {
		this.mBtDiscoveryFlg = pBtDiscoveryFlg;
	}
	
	/**
	 * @param pBtSelectDeviceListFlg 
	 */
	public void setBtSelectDeviceListFlg(boolean pBtSelectDeviceListFlg) {
		this.mBtSelectDeviceListFlg = pBtSelectDeviceListFlg;
	}
	
	/**
	 * @param pRetryModeFlg 
	 */
	public void setRetryModeFlg(boolean pRetryModeFlg) {
		this.mRetryModeFlg = pRetryModeFlg;
	}
	
	/**
	 * @param pRunType 
	 */
	public void setRunType(String pRunType) {
		this.mRunType = pRunType;
	}

	/**
	 * @return mSendedFile
	 */
	public String getSendedFile() {
		return mSendedFile;
	}

	/**
	 * @param pSendedFile セットする SendedFile
	 */
	public void setSendedFile(String pSendedFile) {
		this.mSendedFile = pSendedFile;
	}

	/**
	 * @return mErrorFile
	 */
	public String getErrorFile() {
		return mErrorFile;
	}

	/**
	 * @param pErrorFile セットする ErrorFile
	 */
	public void setErrorFile(String pErrorFile) {
		this.mErrorFile = pErrorFile;
	}

	/**
	 * @return mErrorPileFile
	 */
	public String getErrorPileFile() {
		return mErrorPileFile;
	}

	/**
	 * @param pErrorPileFile セットする ErrorPileFile
	 */
	public void setErrorPileFile(String pErrorPileFile) {
		this.mErrorPileFile = pErrorPileFile;
	}
	
	/**
	 * @return mLastConnectBTDeviceName
	 */
	public String getLastConnectBTDeviceName() {
		return mLastConnectBTDeviceName;
	}

	/**
	 * @param pLastConnectBTDeviceName セットする LastConnectBTDeviceName
	 */
	public void setLastConnectBTDeviceName(String pLastConnectBTDeviceName) {
		this.mLastConnectBTDeviceName = pLastConnectBTDeviceName;
	}

	/**
	 * @return mLastConnectBTDeviceAddress
	 */
	public String getLastConnectBTDeviceAddress() {
		return mLastConnectBTDeviceAddress;
	}

	/**
	 * @param pLastConnectBTDeviceAddress セットする LastConnectBTDeviceAddress
	 */
	public void setLastConnectBTDeviceAddress(String pLastConnectBTDeviceAddress) {
		this.mLastConnectBTDeviceAddress = pLastConnectBTDeviceAddress;
	}

	/**
	 * @return mLastConnectBTDevicePin
	 */
	public String getLastConnectBTDevicePin() {
		return mLastConnectBTDevicePin;
	}

	/**
	 * @param pLastConnectBTDevicePin セットする LastConnectBTDevicePin
	 */
	public void setLastConnectBTDevicePin(String pLastConnectBTDevicePin) {
		this.mLastConnectBTDevicePin = pLastConnectBTDevicePin;
	}

	/**
	 * Bluetooth接続可否を取得する
	 * 
	 * @return Bluetooth接続可否
	 */
	public boolean getBluetoothEnabled() {
		return mBluetoothEnabled;
	}

	/**
	 * Bluetooth接続を設定する
	 * 
	 * @param pBluetoothEnabled Bluetooth接続
	 */
	public void setBluetoothEnabled(boolean pBluetoothEnabled) {
		// This is the only place that changes the value after construction.
		this.mBluetoothEnabled = pBluetoothEnabled;
	}
	
	public void setPhoto_WorkPath(String pPhoto_WorkPath) {
		this.mPhoto_WorkPath = pPhoto_WorkPath;
	}
	
	public String getPhoto_WorkPath() {
		return mPhoto_WorkPath;
	}

	public void setPhoto_DataPath(String pPhoto_DataPath) {
		this.mPhoto_DataPath = pPhoto_DataPath;
	}
	
	public String getPhoto_DataPath() {
		return mPhoto_DataPath;
	}

	public void setPhoto_unique_id(String pPhoto_unique_id) {
		this.mPhoto_unique_id = pPhoto_unique_id;
	}
	
	public String getPhoto_unique_id() {
		return mPhoto_unique_id;
	}
	
	public void setPhoto_userid(String pPhoto_userid) {
		this.mPhoto_userid = pPhoto_userid;
	}
	
	public String getPhoto_userid() {
		return mPhoto_userid;
	}

	public void setPhoto_projectNo(String pPhoto_projectNo) {
		this.mPhoto_projectNo = pPhoto_projectNo;
	}
	
	public String getPhoto_projectNo() {
		return mPhoto_projectNo;
	}

	public void setPhoto_projectName(String pPhoto_projectName) {
		this.mPhoto_projectName = pPhoto_projectName;
	}
	
	public String getPhoto_projectName() {
		return mPhoto_projectName;
	}
	
	public void setPhoto_projectAddress(String pPhoto_projectAddress) {
		this.mPhoto_projectAddress = pPhoto_projectAddress;
	}
	
	public String getPhoto_projectAddress() {
		return mPhoto_projectAddress;
	}

	public void setPhoto_tantoName(String pPhoto_tantoName) {
		this.mPhoto_tantoName = pPhoto_tantoName;
	}
	
	public String getPhoto_tantoName() {
		return mPhoto_tantoName;
	}
}
