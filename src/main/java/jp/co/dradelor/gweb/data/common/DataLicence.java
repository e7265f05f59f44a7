/*
 * A Serializable record for one licensed staff member: user ID, staff code, staff name and
 * affiliation code, all defaulting to "". It can be filled from explicit values or from a
 * positional string array. toString returns the staff name.
 */
package jp.co.dradelor.gweb.data.common;

import java.io.Serializable;

/***************************************************************
* ライセンス担当者SQLite用Manageベースクラス
*
***************************************************************/
public class DataLicence implements Serializable {

/**
* ※※ {@link #serialVersionUID} クラス変数を定義します。
*/
private static final long serialVersionUID = 1L;

/**
 * ※※ mUSERID
 */
private String mUSERID = "";
/**
 * ※※ mTANTO_CD
 */
private String mTANTO_CD = "";
/**
 * ※※ mTANTO_NM
 */
private String mTANTO_NM = "";
/**
 * ※※ mSYOZOKU_CD
 */
private String mSYOZOKU_CD = "";

public DataLicence() {
    mUSERID = "";
    mTANTO_CD = "";
    mTANTO_NM = "";
    mSYOZOKU_CD = "";
}

public DataLicence(String pUSERID, String pTANTO_CD, String pTANTO_NM, String pSYOZOKU_CD) {
    mUSERID = pUSERID;
    mTANTO_CD = pTANTO_CD;
    mTANTO_NM = pTANTO_NM;
    mSYOZOKU_CD = pSYOZOKU_CD;
}

/**
 * Array to DataLicence
 *
 * @param zData ユーザID, 担当者CD, 担当者名, 所属CDの順の配列
 */
public DataLicence(String[] zData) {
    // Any element the array lacks stays "", and extra elements are ignored. Example: {"U1","T5"}
    // gives user U1, code T5 and an empty name and affiliation.
    mUSERID = ((zData.length > 0) ? zData[0] : "");
    mTANTO_CD = ((zData.length > 1) ? zData[1] : "");
    mTANTO_NM = ((zData.length > 2) ? zData[2] : "");
    mSYOZOKU_CD = ((zData.length > 3) ? zData[3] : "");
}

@Override
public String toString() {
    // Returns the name, not an ID, so two staff with the same name print identically.
    return mTANTO_NM;
}


public String getUSERID() {
    return mUSERID;
}

public void setUSERID(String pUSERID) {
    mUSERID = pUSERID;
}


public String getTANTO_CD() {
    return mTANTO_CD;
}

public void setTANTO_CD(String pTANTO_CD) {
    mTANTO_CD = pTANTO_CD;
}

public String getTANTO_NM() {
    return mTANTO_NM;
}

public void setTANTO_NM(String pTANTO_NM) {
    mTANTO_NM = pTANTO_NM;
}

public String getSYOZOKU_CD() {
    return mSYOZOKU_CD;
}

public void setSYOZOKU_CD(String pSYOZOKU_CD) {
    mSYOZOKU_CD = pSYOZOKU_CD;
}

}
