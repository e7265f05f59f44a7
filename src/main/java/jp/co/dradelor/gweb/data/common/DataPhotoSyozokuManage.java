/*
 * Holds one affiliation entry (ID, name and default-use flag, all strings) and renders it as XML
 * through DataXmlBase. PROPERTY_NAMES and PROPERTY_TYPES line up index for index with the three
 * fields. The element name is "SYOZOKU".
 */
package jp.co.dradelor.gweb.data.common;

import jp.co.dradelor.gweb.common.xml.DataXmlBase;

public class DataPhotoSyozokuManage extends DataXmlBase{

    /**
     * XML要素名
     */
    public static final String XML_ELEMENT = "SYOZOKU";
    public static final String XML_TOP_ELEMENT = "GWEB";
    /**
     * serialVersionUID
     */
    private static final long serialVersionUID = 1L;

    /**
     * プロパティー名称
     */
    public static final String[] PROPERTY_NAMES = { "SYOZOKUID", "SYOZOKUNAME", "DEFAULTFLG" };

    /**
     * プロパティー型
     */
    public static final Object[] PROPERTY_TYPES = { String.class, String.class, String.class };

    /** 所属ID */
    private String mSYOZOKUID;

    /** 所属名 */
    private String mSYOZOKUNAME;

    /** デフォルト所属利用可否 */
    private String mDEFAULTFLG;

    /**
     * All three fields start as "" rather than null.
     */
    public DataPhotoSyozokuManage(){
        this.mSYOZOKUID = "";
        this.mSYOZOKUNAME = "";
        this.mDEFAULTFLG = "";
    }

    /**
     * Values are stored as given; null arguments are kept as null.
     */
    public DataPhotoSyozokuManage(String pSYOZOKUID, String pSYOZOKUNAME, String pDEFAULTFLG){
        this.mSYOZOKUID = pSYOZOKUID;
        this.mSYOZOKUNAME = pSYOZOKUNAME;
        this.mDEFAULTFLG = pDEFAULTFLG;
    }

    /**
     * Delegates to the base class with "SYOZOKU" and PROPERTY_NAMES, so the output follows that
     * name order.
     */
    public String toXmlString() {
        return super.toXmlString(XML_ELEMENT, PROPERTY_NAMES);
    }

    public String getSYOZOKUID() {
        return mSYOZOKUID;
    }
    public void setSYOZOKUID(String pSYOZOKUID) {
        this.mSYOZOKUID = pSYOZOKUID;
    }
    public String getSYOZOKUNAME() {
        return mSYOZOKUNAME;
    }
    public void setSYOZOKUNAME(String pSYOZOKUNAME) {
        this.mSYOZOKUNAME = pSYOZOKUNAME;
    }
    public String getDEFAULTFLG() {
        return mDEFAULTFLG;
    }
    public void setDEFAULTFLG(String pDEFAULTFLG) {
        this.mDEFAULTFLG = pDEFAULTFLG;
    }

}
