/*
 * Keeps data shared by the app's screens for the life of the process in a two-level map from group
 * name to key to object. It also holds two untyped objects that subclasses and the base activity
 * set and read. A null or empty group or key is replaced by the default name, so all such calls
 * share one slot.
 */
package jp.co.dradelor.gweb.common.base;

import android.app.Application;

import java.util.HashMap;

public class GWebApplication extends Application {
	
	/** グループ名(グループ名が空または未入力の場合に使用されるキー値) */
	private static final String DEFAULT_GROUP_NAME = "GWEB";
	/** キー名(キー値が空または未入力の場合に使用されるキー値) */
	private static final String DEFAULT_KEY_NAME = "GWEB";
	
	private HashMap<String, HashMap<String, Object>> mDeliveryDataOfGroup = null;
	private Object mDataSystem = null;
	private Object mDataInfo = null;
	
	@Override
	public void onCreate() {
		
	}
	
	@Override
	public void onTerminate(){
	}
	
	private String getGroupName(String pGroup){
		if ((pGroup == null) || (pGroup.length() == 0)){
			pGroup = DEFAULT_GROUP_NAME;
		}
		return pGroup;
	}
	
	private String getKeyName(String pKey){
		if ((pKey == null) || (pKey.length() == 0)){
			pKey = DEFAULT_KEY_NAME;
		}
		return pKey;
	}
	
	/**
	 * A second put with the same group and key overwrites the earlier value; the outer map is
	 * created on first use.
	 */
	public void setDeliveryData(String pGroup, String pKey, Object pData){
		pGroup = getGroupName(pGroup);
		pKey = getKeyName(pKey);
		
		if (mDeliveryDataOfGroup == null){
			mDeliveryDataOfGroup = new HashMap<String, HashMap<String, Object>>();
		}
		
		HashMap<String, Object> dataMap = mDeliveryDataOfGroup.get(pGroup);
		if (dataMap == null){
			dataMap = new HashMap<String, Object>();
		}
		
		dataMap.put(pKey, pData);
		mDeliveryDataOfGroup.put(pGroup, dataMap);
	}
		
	/**
	 * The cast is unchecked, so a wrong T fails with ClassCastException where the caller assigns
	 * the result; a missing map, group or key gives null.
	 */
	public <T> T getDeliveryData(String pGroup, String pKey){
		pGroup = getGroupName(pGroup);
		pKey = getKeyName(pKey);
		
		T outData = null;
		
		if (mDeliveryDataOfGroup == null){
			mDeliveryDataOfGroup = new HashMap<String, HashMap<String, Object>>();
		}else{
			HashMap<String, Object> dataMap = mDeliveryDataOfGroup.get(pGroup);
			if (dataMap != null){
				outData = (T)dataMap.get(pKey);
			}
		}
		
		return outData;
	}
	
	public void releaseDeliveryData(String pGroup, String pKey){
		pGroup = getGroupName(pGroup);
		
		if (mDeliveryDataOfGroup == null){
			mDeliveryDataOfGroup = new HashMap<String, HashMap<String, Object>>();
		}else{
			// A null key removes the whole group, but an empty key becomes the default key and
			// removes only that entry. Example: release("", "") removes key "GWEB" from group
			// "GWEB".
			if (pKey != null){
				pKey = getKeyName(pKey);
				HashMap<String, Object> dataMap = mDeliveryDataOfGroup.get(pGroup);
				if (dataMap != null){
					dataMap.remove(pKey);
				}
			}else{
				//キー未指定の場合はグループごと解放する
				mDeliveryDataOfGroup.remove(pGroup);
			}
		}
	}
	
	protected <T> T getDataSystem(){
		return (T)mDataSystem;
	}

	protected void setDataSystem(Object pDataSystem) {
		this.mDataSystem = pDataSystem;
	}
	
	protected <T> T getDataInfo() {
		return (T)mDataInfo;
	}
	
	protected void setDataInfo(Object pDataInfo) {
		this.mDataInfo = pDataInfo;
	}
}
