/*
 * Edits three trash-box settings held in a DataSystem: an on/off flag stored as "1" or "0", a date
 * count and a maximum count. initialize_begin looks up the views and attaches listeners, and
 * initialize_end copies the current DataSystem values into them. The arrow buttons step the two
 * number fields within fixed bounds. Saving checks both fields against NUMBER_PATTERN and may ask
 * for confirmation first; DataSave then writes the values and returns to TrashBoxActivity. The
 * back key and both menu items press the on-screen buttons, so each path runs the same listener
 * logic.
 */
package jp.co.dradelor.gweb.apps.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputType;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import jp.co.dradelor.gweb.common.base.GWebBaseActivity;
import jp.co.dradelor.gweb.common.util.MessageDialog;
import jp.co.dradelor.gweb.data.access.DataSystemAccess;
import jp.co.dradelor.gweb.data.common.DataSystem;
import jp.co.dradelor.gweb.reinforcement.ybm.R;

public class TrashBoxSettingActivity extends GWebBaseActivity {

	/**
	 * Item ids for the options menu; onOptionsItemSelected maps each one to an on-screen button.
	 */
	private final int MENU_ID_BACK = 1;
	private final int MENU_ID_SETTING = 2;
	/** 数値として読める入力(int に収まる9桁まで) */
	private static final String NUMBER_PATTERN = "-?[0-9]{1,9}";

	/**
	 * Read from the base class in initialize_begin, shown in initialize_end, and changed and
	 * written back only in DataSave.
	 */
	private DataSystem mDataSystem = null;
	private Button mBtnSetting = null;
	private CheckBox mChkTrashFlg = null;
	private ImageButton mBtnUpDate = null;
	private ImageButton mBtnDownDate = null;
	private EditText mEditDate = null;
	private ImageButton mBtnUpMax = null;
	private ImageButton mBtnDownMax = null;
	private EditText mEditMax = null;

	protected void onCreate(Bundle savedInstanceState){
		// The layout is set before super.onCreate, so any view lookup made during the base
		// onCreate finds these views.
		setContentView(R.layout.trashbox_setting);
		super.onCreate(savedInstanceState);
	}
	protected void initialize_begin(){
		mDataSystem = this.getDataSystem();
		Button btnBack = (Button)findViewById(R.id.btnTrashboxSettingBack);
		btnBack.setOnClickListener(OnBtnBackClick);
		mBtnSetting = (Button)findViewById(R.id.btnTrashboxSettinSetingsave);
		mBtnSetting.setOnClickListener(OnBtnSettingClick);
		mBtnUpDate = (ImageButton)findViewById(R.id.imgBtnUpDate);
		mBtnUpDate.setOnClickListener(OnBtnUpDateClick);
		mBtnDownDate = (ImageButton)findViewById(R.id.imgBtnDownDate);
		mBtnDownDate.setOnClickListener(OnBtnDownDateClick);
		mBtnUpMax = (ImageButton)findViewById(R.id.imgBtnUpMax);
		mBtnUpMax.setOnClickListener(OnBtnUpMaxClick);
		mBtnDownMax = (ImageButton)findViewById(R.id.imgBtnDownMax);
		mBtnDownMax.setOnClickListener(OnBtnDownMaxClick);

		mChkTrashFlg = (CheckBox)findViewById(R.id.chkTrashboxTrashflg);
		mEditDate = (EditText)findViewById(R.id.editDate);
		mEditDate.setBackgroundColor(Color.WHITE);
		mBtnUpDate.setBackgroundColor(Color.WHITE);
		mBtnDownDate.setBackgroundColor(Color.WHITE);
		mEditMax = (EditText)findViewById(R.id.editMax);
		mBtnUpMax.setBackgroundColor(Color.WHITE);
		mBtnDownMax.setBackgroundColor(Color.WHITE);
		mEditMax.setBackgroundColor(Color.WHITE);

	}
	protected void initialize_end(){
		// Only the exact string "1" checks the box; "0", null or any other value leaves it
		// unchecked.
		mChkTrashFlg.setChecked("1".equals(mDataSystem.getTRASH_FLG()));
		mEditDate.setText(String.valueOf(mDataSystem.getTRASH_DATE()));
		mEditMax.setText(String.valueOf(mDataSystem.getTRASH_MAX()));
		mBtnUpDate.setImageDrawable(getResources().getDrawable(R.drawable.up));
		mBtnDownDate.setImageDrawable(getResources().getDrawable(R.drawable.down));
		mBtnUpMax.setImageDrawable(getResources().getDrawable(R.drawable.up));
		mBtnDownMax.setImageDrawable(getResources().getDrawable(R.drawable.down));
		// These calls change the keyboard type the field reports; the click handlers still test
		// NUMBER_PATTERN before parsing any text.
		mEditDate.setRawInputType(InputType.TYPE_CLASS_NUMBER);
		mEditMax.setRawInputType(InputType.TYPE_CLASS_NUMBER);
	}
	/**
	 * システムキーでバックキーが押下された時に呼び出されます。
	 *
	 */
	protected void onPreviosKeyPush(){
		// The system back key goes through the same listener as the Back button, so it returns
		// without saving.
		Button btnBack = (Button)findViewById(R.id.btnTrashboxSettingBack);
		btnBack.performClick();
	}
	private OnClickListener OnBtnBackClick = new OnClickListener() {
		/* (非 Javadoc)
		 * @see android.view.View.OnClickListener#onClick(android.view.View)
		 */
		@Override
		public void onClick(View v) {
			// Nothing is written here, and RESULT_DATA_NO_UPDATE is passed back to
			// TrashBoxActivity.
			Intent i = new Intent(TrashBoxSettingActivity.this, TrashBoxActivity.class);
			TrashBoxSettingActivity.this.previousActivity(i, RESULT_DATA_NO_UPDATE);
		}
	};
	/**
	 * Increments the date field, capped at 999. An empty or unreadable field becomes 1. For
	 * example, 998 becomes 999, and 999 or 1200 becomes 999.
	 */
	private OnClickListener OnBtnUpDateClick = new OnClickListener() {

		/* (非 Javadoc)
		 * @see android.view.View.OnClickListener#onClick(android.view.View)
		 */
		@Override
		public void onClick(View v) {

			int iniDate =999;
			// Each step button first moves focus to the field it changes.
			if(mEditDate.hasFocus() == false){
				mEditDate.requestFocus();
			}
			String date =  String.valueOf(mEditDate.getText());
			if(!date.matches(NUMBER_PATTERN)){
				mEditDate.setText(String.valueOf(1));
			}else{
				// The pattern allows at most nine digits, so parseInt cannot overflow here. A
				// negative value is still stepped: -5 becomes -4.
				int upDate = Integer.parseInt(mEditDate.getText().toString());
				if(upDate >= iniDate){
					upDate = iniDate;
					mEditDate.setText(String.valueOf(upDate));
				}else{
					upDate += 1;
					mEditDate.setText(String.valueOf(upDate));
				}
			}
		}
	};

	/**
	 * Decrements the date field, with 0 as the floor. An empty or unreadable field becomes 0. For
	 * example, 1 becomes 0, and 0 or -3 becomes 0.
	 */
	private OnClickListener OnBtnDownDateClick = new OnClickListener() {

		/* (非 Javadoc)
		 * @see android.view.View.OnClickListener#onClick(android.view.View)
		 */
		@Override
		public void onClick(View v) {

			int iniDate =0;
			if(mEditDate.hasFocus() == false){
				mEditDate.requestFocus();
			}
			String date =  String.valueOf(mEditDate.getText());
			if(!date.matches(NUMBER_PATTERN)){
				mEditDate.setText(String.valueOf(0));
			}else{
				// This button has no upper bound, so 1200 becomes 1199.
				int downDate = Integer.parseInt(mEditDate.getText().toString());
				if(downDate <= iniDate){
					downDate = iniDate;
					mEditDate.setText(String.valueOf(downDate));
				}else{
					downDate--;
					mEditDate.setText(String.valueOf(downDate));
				}
			}
		}
	};

	/**
	 * Increments the max field, capped at 9999. An empty or unreadable field becomes 1.
	 */
	private OnClickListener OnBtnUpMaxClick = new OnClickListener() {

		/* (非 Javadoc)
		 * @see android.view.View.OnClickListener#onClick(android.view.View)
		 */
		@Override
		public void onClick(View v) {

			// Values at or above the cap are set back to it rather than stepped: 9998 becomes
			// 9999, and 12000 becomes 9999.
			int iniMax =9999;
			if(mEditMax.hasFocus() == false){
				mEditMax.requestFocus();
			}
			String max =  String.valueOf(mEditMax.getText());
			if(!max.matches(NUMBER_PATTERN)){
				mEditMax.setText(String.valueOf(1));
			}else{
				int upMax = Integer.parseInt(mEditMax.getText().toString());
				if(upMax >= iniMax){
					upMax = iniMax;
					mEditMax.setText(String.valueOf(upMax));
				}else{
					upMax++;
					mEditMax.setText(String.valueOf(upMax));
				}
			}
		}
	};

	/**
	 * Decrements the max field, with 0 as the floor. An empty or unreadable field becomes 0.
	 */
	private OnClickListener OnBtnDownMaxClick = new OnClickListener() {

		/* (非 Javadoc)
		 * @see android.view.View.OnClickListener#onClick(android.view.View)
		 */
		@Override
		public void onClick(View v) {

			int iniMax =0;
			if(mEditMax.hasFocus() == false){
				mEditMax.requestFocus();
			}
			String max =  String.valueOf(mEditMax.getText());
			if(!max.matches(NUMBER_PATTERN)){
				mEditMax.setText(String.valueOf(iniMax));
			}else{
				// As with the date field, large values simply step down: 12000 becomes 11999.
				int downMax = Integer.parseInt(mEditMax.getText().toString());
				if(downMax <= iniMax){
					downMax = iniMax;
					mEditMax.setText(String.valueOf(downMax));
				}else{
					downMax--;
					mEditMax.setText(String.valueOf(downMax));
				}
			}
		}
	};

	/**
	 * Saving requires both fields to hold a number. If one is empty or unreadable, a toast names
	 * the first such field and nothing is saved.
	 */
	private OnClickListener OnBtnSettingClick = new OnClickListener() {

		/* (非 Javadoc)
		 * @see android.view.View.OnClickListener#onClick(android.view.View)
		 */
		@Override
		public void onClick(View v) {
			// The two fields are checked in order, so a bad date field hides any problem in the
			// max field until the date is fixed.
			String settingDate =  String.valueOf(mEditDate.getText());
			if(!settingDate.matches(NUMBER_PATTERN)){
				Toast.makeText(TrashBoxSettingActivity.this, TrashBoxSettingActivity.this.getText(R.string.trashbox_setting_input_massage_date), Toast.LENGTH_SHORT).show();
			}else{
				settingDate =  String.valueOf(mEditMax.getText());
				if(!settingDate.matches(NUMBER_PATTERN)){
					Toast.makeText(TrashBoxSettingActivity.this, TrashBoxSettingActivity.this.getText(R.string.trashbox_setting_input_massage_max), Toast.LENGTH_SHORT).show();
				}else{
					// Confirmation is asked only when the box is checked and the stored flag is
					// exactly "0". Turning the flag off, keeping it on, or a stored flag that is
					// neither value saves at once.
					if(mChkTrashFlg.isChecked()&& "0".equals(mDataSystem.getTRASH_FLG())){
						MessageDialog.showInformationDialog(TrashBoxSettingActivity.this, TrashBoxSettingActivity.this.getText(R.string.common_alert_title_information), TrashBoxSettingActivity.this.getText(R.string.trashbox_setting_trash_message),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {
										// Saving waits for this dialog button; the values are read
										// from the views at that moment, not when Save was
										// pressed.
										DataSave();
									}
								});
					}else{
							DataSave();
					}

				}
			}
		}
	};
	/**
	 * Parsing relies on the pattern check in OnBtnSettingClick. Ranges are not applied here, so a
	 * typed 1200 or -3 is stored as it is.
	 */
	private void DataSave(){
		mDataSystem.setTRASH_FLG(mChkTrashFlg.isChecked()?"1":"0");
		mDataSystem.setTRASH_DATE(Integer.parseInt(mEditDate.getText().toString()));
		mDataSystem.setTRASH_MAX(Integer.parseInt(mEditMax.getText().toString()));
		// The stored data is updated first; the base activity's copy is then replaced, and the
		// screen returns with RESULT_DATA_UPDATE.
		DataSystemAccess.UpdateSystemData(mDataSystem);
		Intent i = new Intent(TrashBoxSettingActivity.this, TrashBoxActivity.class);
		this.setDataSystem(this.mDataSystem);
		TrashBoxSettingActivity.this.previousActivity(i, RESULT_DATA_UPDATE);
	}
	/* (非 Javadoc)
	 * @see android.app.Activity#onCreateOptionsMenu(android.view.Menu)
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu pMenu) {

		super.onCreateOptionsMenu(pMenu);

		// Back uses order Menu.NONE (0) and Setting uses order 1, so Back is listed first.
		pMenu.add(Menu.NONE, MENU_ID_BACK, Menu.NONE, R.string.common_btn_back)
			.setIcon(android.R.drawable.ic_menu_close_clear_cancel);
		pMenu.add(Menu.NONE, MENU_ID_SETTING, 1, R.string.trashbox_btn_setting)
		.setIcon(android.R.drawable.ic_menu_manage);
		return true;
	}

	/* (非 Javadoc)
	 * @see android.app.Activity#onPrepareOptionsMenu(android.view.Menu)
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu pMenu) {

		// Nothing is added or hidden here. Returning true keeps the menu shown.
		super.onPrepareOptionsMenu(pMenu);

		return true;
	}

	/**
	 *	Activity の onOptionsItemSelectedオーバーライド
	 *  オプションメニューの選択時の処理を行う
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem pItem) {
		boolean result = true;

		// Each menu item clicks the matching on-screen button, so Save from the menu still goes
		// through validation and the confirmation dialog.
		switch (pItem.getItemId()) {

		case MENU_ID_BACK:
			Button btnBack = (Button) findViewById(R.id.btnTrashboxSettingBack);
			btnBack.performClick();
			break;

			// 設定
		case MENU_ID_SETTING:
			Button btnSetting = (Button) findViewById(R.id.btnTrashboxSettinSetingsave);
			btnSetting.performClick();
			break;

		default:
			// Ids not defined here are passed to the superclass, and its result is returned.
			result = super.onOptionsItemSelected(pItem);
			break;
		}
		return result;
	}
}
