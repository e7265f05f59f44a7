package jp.co.dradelor.gweb.data.common;

import jp.co.dradelor.gweb.common.xml.DataXmlBase;

/**
 *   連携用項目　電柱調査　工番データXML用Manageベースクラス
 */
public class DataRenkeiKobanList extends DataXmlBase {
    /**
     * XML要素名
     */
    public static final String XML_ELEMENT = "KOBANDATA";
    /**
     * Root element expected around the KOBANDATA elements in the XML document.
     */
    public static final String XML_TOP_ELEMENT = "GWEB";
    /**
     * serialVersionUID
     */
    private static final long serialVersionUID = 1L;
    /**
     * プロパティー名称
     */
    public static final String[] PROPERTY_NAMES = { "USERID", "KOBAN","ENTRYDATETIME","SEKOUSDAY","SEKOUEDAY","GENBANAME","ADDRESS","TANTO" };
    /**
     * プロパティー型
     */
    public static final Object[] PROPERTY_TYPES = { String.class, String.class,String.class,String.class,String.class,String.class,String.class,String.class};

    /** 測量技術者ID */
    private String mUSERID = "";

    /** 工番 */
    private String mKOBAN = "";

    /** ENTRYDATETIME */
    private String mENTRYDATETIME = "";
    
    /** 施工開始日 */
    private String mSEKOUSDAY = "";

    /** 施工終了日 */
    private String mSEKOUEDAY = "";
    
    /** 現場名 */
    private String mGENBANAME = "";
    
    /** 住所 */
    private String mADDRESS = "";

    /** 担当者 */
    private String mTANTO = "";
    
    /**
     * Writes the eight fields in PROPERTY_NAMES order under the KOBANDATA element; all are
     * strings, so date fields pass through without format checks.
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
     * 工番を取得
     * 
     * @return 工番
     */
    public String getKOBAN() {
        return mKOBAN;
    }

    /**
     * ENTRYDATETIMEを取得
     * 
     * @return ENTRYDATETIME
     */
    public String getENTRYDATETIME() {
        // Held as text; no date format is enforced here.
        return mENTRYDATETIME;
    }

    /**
     * 施工開始日を取得
     * 
     * @return 施工開始日
     */
    public String getSEKOUSDAY() {
        // Start and end days are independent strings; nothing checks that the start is not after
        // the end.
        return mSEKOUSDAY;
    }

    /**
     * 施工終了日を取得
     * 
     * @return 施工終了日
     */
    public String getSEKOUEDAY() {
        return mSEKOUEDAY;
    }

    /**
     * 現場名を取得
     * 
     * @return 現場名
     */
    public String getGENBANAME() {
        return mGENBANAME;
    }

    /**
     * 住所を取得
     * 
     * @return 住所
     */
    public String getADDRESS() {
        return mADDRESS;
    }

    /**
     * 担当者を取得
     * 
     * @return 担当者
     */
    public String getTANTO() {
        return mTANTO;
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
     * 工番を設定
     * 
     * @param pKOBAN
     *        工番
     */
    public void setKOBAN(String pKOBAN) {
        mKOBAN = pKOBAN;
    }

    /**
     * ENTRYDATETIMEを設定
     * 
     * @param pENTRYDATETIME
     *        ENTRYDATETIME
     */
    public void setENTRYDATETIME(String pENTRYDATETIME) {
        mENTRYDATETIME = pENTRYDATETIME;
    }

    /**
     * 施工開始日を設定
     * 
     * @param pSEKOUSDAY
     *        施工開始日
     */
    public void setSEKOUSDAY(String pSEKOUSDAY) {
        mSEKOUSDAY = pSEKOUSDAY;
    }

    /**
     * 施工終了日を設定
     * 
     * @param pSEKOUEDAY
     *        施工終了日
     */
    public void setSEKOUEDAY(String pSEKOUEDAY) {
        mSEKOUEDAY = pSEKOUEDAY;
    }

    /**
     * 現場名を設定
     * 
     * @param pGENBANAME
     *        現場名
     */
    public void setGENBANAME(String pGENBANAME) {
        mGENBANAME = pGENBANAME;
    }

    /**
     * 住所を設定
     * 
     * @param pADDRESS
     *        住所
     */
    public void setADDRESS(String pADDRESS) {
        mADDRESS = pADDRESS;
    }

    /**
     * 担当者を設定
     * 
     * @param pTANTO
     *        担当者
     */
    public void setTANTO(String pTANTO) {
        mTANTO = pTANTO;
    }
}
