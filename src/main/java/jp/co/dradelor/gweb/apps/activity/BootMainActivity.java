/*
 * Receives the work path, data path, photo ID, user, project and staff details from the launching
 * intent and passes them on to MainListActivity. initialize_begin copies the intent extras into
 * fields. initialize_end then publishes each field as delivery data for MainListActivity, starts
 * it with RUNTYPE set to YBM and finishes itself. initialize_end reads the fields, so it depends
 * on initialize_begin having run first.
 */
package jp.co.dradelor.gweb.apps.activity;

import android.content.Intent;
import android.os.Bundle;

import jp.co.dradelor.gweb.common.base.GWebBaseActivity;

public class BootMainActivity
	extends
		GWebBaseActivity
{

	String		mWorkPath			= "";						// 作業用パス
	String		mDataPath			= "";						// データ用パス
	String		mPhoto_unique_id	= "";						// 写真機種ID
	String		mPhoto_userid		= "";						// ユーザ名
	String		mPhoto_projectNo	= "";						// 物件ID
	String		mPhoto_projectName	= "";						// 物件名
	String		mPhoto_projectAddress =	"";						// 物件住所
	String		mPhoto_tantoName	= "";						// 担当者名

	/**
	 * [画面概要]<br>
	 * -onCreate(画面生成時イベント)<br>
	 */
	@Override
	public void onCreate(Bundle pSavedInstanceState)
	{

		// 画面遷移条件設定処理
		super.onCreate(pSavedInstanceState);
		return;
	}

	/**
	 * [メソッド概要]<br>
	 * initialize_begin<br>
	 * [メソッド概要]<br>
	 * 呼び出し元から受け取ったデータを保持します。<br>
	 */

	@Override
	protected void initialize_begin()
	{
		// getStringExtra returns null for an absent key, so a field whose extra is missing holds
		// null rather than its empty-string initial value, and that null is what gets delivered.
		mWorkPath			= getIntent().getStringExtra("WorkPath");			// 作業用パス
		mDataPath			= getIntent().getStringExtra("DataPath");			// データ用パス
		mPhoto_unique_id	= getIntent().getStringExtra("UniqueId");			// 写真機種ID
		mPhoto_userid		= getIntent().getStringExtra("UserId");				// ユーザ名
		mPhoto_projectNo	= getIntent().getStringExtra("ProjectNo");			// 物件ID
		mPhoto_projectName	= getIntent().getStringExtra("ProjectNm");			// 物件名
		mPhoto_projectAddress = getIntent().getStringExtra("ProjectAddress");	// 物件住所
		mPhoto_tantoName	= getIntent().getStringExtra("TantoName");			// 担当者名

		return;

	}

	/* (非 Javadoc)
	 * @see jp.co.dradelor.gweb.common.base.GWebBaseActivity#initialize_end()
	 */
	@Override
	protected void initialize_end()
	{
		//受け取ったデータを公開領域に登録
		setDeliveryData(MainListActivity.class, "PHOT_WORK_PATH", 				mWorkPath);				// 作業用パス
		setDeliveryData(MainListActivity.class, "PHOT_DATA_PATH", 				mDataPath);				// データ用パス
		setDeliveryData(MainListActivity.class, "PHOT_PHOTO_UNIQUEID", 			mPhoto_unique_id);		// 写真機種ID
		setDeliveryData(MainListActivity.class, "PHOT_PHOTO_USERID", 			mPhoto_userid);			// ユーザ名
		setDeliveryData(MainListActivity.class, "PHOT_PHOTO_PROJECTNO", 		mPhoto_projectNo);		// 物件ID
		setDeliveryData(MainListActivity.class, "PHOT_PHOTO_PROJECTNAME", 		mPhoto_projectName);	// 物件名
		setDeliveryData(MainListActivity.class, "PHOT_PHOTO_PROJECTADDRESS", 	mPhoto_projectAddress);	// 物件住所
		setDeliveryData(MainListActivity.class, "PHOT_PHOTO_TANTONAME", 		mPhoto_tantoName);		// 担当者名


		//メイン画面への遷移
		Intent intent = new Intent(this, MainListActivity.class);
		// The run type travels as an intent extra rather than as delivery data, so
		// MainListActivity reads it from its own intent.
		intent.putExtra("RUNTYPE", "YBM");
		startActivity(intent);

		// finish removes this screen, so going back from the main list does not return to it.
		finish();


	}

}
