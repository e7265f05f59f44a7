/*
 * Holds one project-list entry and renders it as XML through DataXmlBase. The entry has user ID,
 * unique ID, project number, name, address and scheduled date as strings, plus picture and file
 * counts as ints. PROPERTY_NAMES and PROPERTY_TYPES line up index for index with these eight
 * fields: positions 6 and 7 are the two counts and use int.class, the rest use String.class.
 * Adding a property means extending both arrays in the same position along with a field and its
 * accessors. Strings default to "" and counts to 0.
 */
package jp.co.dradelor.gweb.data.common;

import jp.co.dradelor.gweb.common.xml.DataXmlBase;

/**
 * 電柱調査　プロジェクト一覧データXML用Manageベースクラス
 */
public class DataPhotoProjectList extends DataXmlBase {
    /**
     * XML要素名
     */
    public static final String XML_ELEMENT = "PROJECT";
    public static final String XML_TOP_ELEMENT = "GWEB";
    /**
     * serialVersionUID
     */
    private static final long serialVersionUID = 1L;
    /**
     * プロパティー名称
     */
    public static final String[] PROPERTY_NAMES = { "USERID", "UNIQUE_ID",
            "PROJECT_NO", "PROJECT_NM", "PROJECT_ADDRESS", "DATE_SCHEDULE",
            "PICTURE_CNT", "FILE_CNT" };
    /**
     * プロパティー型
     */
    public static final Object[] PROPERTY_TYPES = { String.class, String.class,
            String.class, String.class, String.class, String.class, int.class,
            int.class};

    /** 測量技術者ID */
    private String mUSERID = "";

    /** ユニークID */
    private String mUNIQUE_ID = "";

    /** PROJECT_NO */
    private String mPROJECT_NO = "";

    /** PROJECT_NM */
    private String mPROJECT_NM = "";

    /** PROJECT_ADDRESS */
    private String mPROJECT_ADDRESS = "";

    /** DATE_SCHEDULE */
    private String mDATE_SCHEDULE = "";

    /** PICTURE_CNT */
    private int mPICTURE_CNT = 0;

    /** FILE_CNT */
    private int mFILE_CNT = 0;

    /**
     * Delegates to the base class with this class's element name "PROJECT" and its property name
     * list, so the output follows the order of PROPERTY_NAMES.
     */
    public String toXmlString() {
        return super.toXmlString(XML_ELEMENT, PROPERTY_NAMES);
    }

    /**
     * 測量技術者IDを取得
     * 
     * @return 測量技術者ID
     */
    public String getUSERID() {
        return mUSERID;
    }

    /**
     * ユニークIDを取得
     * 
     * @return ユニークID
     */
    public String getUNIQUE_ID() {
        return mUNIQUE_ID;
    }

    /**
     * PROJECT_NOを取得
     * 
     * @return PROJECT_NO
     */
    public String getPROJECT_NO() {
        return mPROJECT_NO;
    }

    /**
     * PROJECT_NMを取得
     * 
     * @return PROJECT_NM
     */
    public String getPROJECT_NM() {
        return mPROJECT_NM;
    }

    /**
     * PROJECT_ADDRESSを取得
     * 
     * @return PROJECT_ADDRESS
     */
    public String getPROJECT_ADDRESS() {
        return mPROJECT_ADDRESS;
    }

    /**
     * DATE_SCHEDULEを取得
     * 
     * @return DATE_SCHEDULE
     */
    public String getDATE_SCHEDULE() {
        return mDATE_SCHEDULE;
    }

    /**
     * PICTURE_CNTを取得
     * 
     * @return PICTURE_CNT
     */
    public int getPICTURE_CNT() {
        // Defaults to 0 until set.
        return mPICTURE_CNT;
    }

    /**
     * FILE_CNTを取得
     * 
     * @return FILE_CNT
     */
    public int getFILE_CNT() {
        return mFILE_CNT;
    }

    /**
     * 測量技術者IDを設定
     * 
     * @param pUSERID
     *        測量技術者ID
     */
    public void setUSERID(String pUSERID) {
        mUSERID = pUSERID;
    }

    /**
     * ユニークIDを設定
     * 
     * @param pUNIQUE_ID
     *        ユニークID
     */
    public void setUNIQUE_ID(String pUNIQUE_ID) {
        mUNIQUE_ID = pUNIQUE_ID;
    }

    /**
     * PROJECT_NOを設定
     * 
     * @param pPROJECT_NO
     *        PROJECT_NO
     */
    public void setPROJECT_NO(String pPROJECT_NO) {
        mPROJECT_NO = pPROJECT_NO;
    }

    /**
     * PROJECT_NMを設定
     * 
     * @param pPROJECT_NM
     *        PROJECT_NM
     */
    public void setPROJECT_NM(String pPROJECT_NM) {
        mPROJECT_NM = pPROJECT_NM;
    }

    /**
     * PROJECT_ADDRESSを設定
     * 
     * @param pPROJECT_ADDRESS
     *        PROJECT_ADDRESS
     */
    public void setPROJECT_ADDRESS(String pPROJECT_ADDRESS) {
        mPROJECT_ADDRESS = pPROJECT_ADDRESS;
    }

    /**
     * DATE_SCHEDULEを設定
     * 
     * @param pDATE_SCHEDULE
     *        DATE_SCHEDULE
     */
    public void setDATE_SCHEDULE(String pDATE_SCHEDULE) {
        mDATE_SCHEDULE = pDATE_SCHEDULE;
    }

    /**
     * PICTURE_CNTを設定
     * 
     * @param pPICTURE_CNT
     *        PICTURE_CNT
     */
    public void setPICTURE_CNT(int pPICTURE_CNT) {
        mPICTURE_CNT = pPICTURE_CNT;
    }

    /**
     * FILE_CNTを設定
     * 
     * @param pFILE_CNT
     *        FILE_CNT
     */
    public void setFILE_CNT(int pFILE_CNT) {
        mFILE_CNT = pFILE_CNT;
    }
}
