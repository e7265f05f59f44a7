package jp.co.dradelor.gweb.apps.ctrl;

import java.io.UnsupportedEncodingException;

/**
 * Reply record whose first three comma fields are the data number, the status and the koban.
 */
public class AnalysisData extends PointAnalysisReceiveData {
	private static final int REC_DATA_NO				 = 0;
	private static final int REC_STATUS					 = 1;
	private static final int REC_KOBAN					 = 2;

	public AnalysisData(byte[] pData) throws UnsupportedEncodingException {
		super(pData);
	}
	/**
	 * Returns "" when the record has no field 0. Otherwise returns the field trimmed.
	 */
	public String getDataNo(){
		String dataNo = "";
		if (hasItem(REC_DATA_NO)){
			dataNo = getAnalyzeRawData()[REC_DATA_NO].trim();
		}
		return dataNo;
	}
	public String getStatus(){
		String status = "";
		if (hasItem(REC_STATUS)){
			status = getAnalyzeRawData()[REC_STATUS].trim();
		}
		return status;
	}
	/**
	 * The trimmed field is passed through PointUtil.makeListID. An absent field gives "". The
	 * fields are read with the checksum cut off, so a reply that ends after the status gives "".
	 */
	public String getKoban(){
		String koban = "";
		if (REC_KOBAN < getAnalyzeData().length){
			koban = PointUtil.makeListID(getAnalyzeData()[REC_KOBAN].trim());
		}
		return koban;
	}
}
