/*
 * A Serializable record for one Bluetooth machine entry, holding machine ID, serial number,
 * Bluetooth address, PIN code, user ID and an integer BT kind. It is built in one of three ways:
 * empty with "" and 0 defaults, from explicit values, or from a positional string array. toString
 * returns the machine ID alone.
 */
package jp.co.dradelor.gweb.data.common;

import java.io.Serializable;

public class DataBtConstructionMachineManage implements Serializable {

    private static final long serialVersionUID = 1L;
    private String mMACHINEID;
    private String mSERIALNO;
    private String mBTADDRESS;
    private String mPINCODE;
    private String mUSERID;
    private int mBTKBN;

    public DataBtConstructionMachineManage() {
        mMACHINEID = "";
        mSERIALNO = "";
        mBTADDRESS = "";
        mPINCODE = "";
        mUSERID = "";
        mBTKBN = 0;
    }

    /**
     * The parameter order here (serial before address, BT kind before user ID) differs from the
     * array constructor's order.
     */
    public DataBtConstructionMachineManage(String pMACHINEID, String pSERIALNO, String pBTADDRESS, String pPINCODE, int pBTKBN, String pUSERID) {
        mMACHINEID = pMACHINEID;
        mSERIALNO = pSERIALNO;
        mBTADDRESS = pBTADDRESS;
        mPINCODE = pPINCODE;
        mBTKBN = pBTKBN;
        mUSERID = pUSERID;

    }

    /**
     * Array to DataBtConstructionMachineManage
     *
     * @param zData 機器ID, BTアドレス, シリアルNo, BT区分, PINコードの順の配列
     */
    public DataBtConstructionMachineManage(String[] zData) {
        // Missing trailing elements fall back to defaults and extra elements are ignored. Example:
        // {"M1","AA"} gives ID M1, address AA, serial "", kind 0 and PIN "". The user ID is not
        // read from the array.
        mMACHINEID = ((zData.length > 0) ? zData[0] : "");
        mBTADDRESS = ((zData.length > 1) ? zData[1] : "");
        mSERIALNO = ((zData.length > 2) ? zData[2] : "");
        // A non-numeric fourth element makes Integer.parseInt throw NumberFormatException out of
        // the constructor.
        mBTKBN = ((zData.length > 3) ? Integer.parseInt(zData[3]) : 0);
        mPINCODE = ((zData.length > 4) ? zData[4] : "");

    }

    @Override
    public String toString() {
        return mMACHINEID;
    }

    public String getMACHINEID() {
        return mMACHINEID;
    }

    public void setMACHINEID(String pMACHINEID) {
        mMACHINEID = pMACHINEID;
    }

    public String getSERIALNO() {
        return mSERIALNO;
    }

    public void setSERIALNO(String pSERIALNO) {
        mSERIALNO = pSERIALNO;
    }

    public String getUSERID() {
        return mUSERID;
    }

    public void setUSERID(String pUSERID) {
        mUSERID = pUSERID;
    }

    public String getBTADDRESS() {
        return mBTADDRESS;
    }

    public void setBTADDRESS(String pBTADDRESS) {
        mBTADDRESS = pBTADDRESS;
    }

    public String getPINCODE() {
        return mPINCODE;
    }

    public void setPINCODE(String pPINCODE) {
        mPINCODE = pPINCODE;
    }

    public int getBTKBN() {
        return mBTKBN;
    }

    public void setBTKBN(int pBTKBN) {
        mBTKBN = pBTKBN;
    }
}
