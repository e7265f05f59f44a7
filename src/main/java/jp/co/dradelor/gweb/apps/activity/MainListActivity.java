/*
 * Lists the recorded work folders found under the configured data path and sends the user from
 * that list to the load, send, trash, data-linking and Bluetooth logger screens. initialize_begin
 * uses the transition direction and the calling screen to decide between two paths: reload the
 * system settings and rescan storage with loadData, or reuse the list and selected row that the
 * previous screen handed back. initialize_end then builds the ListView and shows the header and
 * buttons for the run type. On a forward start it also launches the update service and restarts
 * Bluetooth. Every action publishes mDataSystem with setDataSystem, stores the list, selected
 * index and run type as delivery data, and calls nextActivity, so those values come back on
 * return. The version check and the package download run off the UI thread and report back through
 * handlers that offer the download and start installation.
 */
package jp.co.dradelor.gweb.apps.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileFilter;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import jp.co.dradelor.gweb.apps.service.UpdateAppService;
import jp.co.dradelor.gweb.apps.service.UpdateCommon;
import jp.co.dradelor.gweb.apps.service.UpdateService;
import jp.co.dradelor.gweb.common.base.GWebBaseActivity;
import jp.co.dradelor.gweb.common.bluetooth.BtCommService;
import jp.co.dradelor.gweb.common.data.DataCalledCondition;
import jp.co.dradelor.gweb.common.data.DataCalledCondition.TransitionDirection;
import jp.co.dradelor.gweb.common.util.FileAccess;
import jp.co.dradelor.gweb.common.util.MessageDialog;
import jp.co.dradelor.gweb.data.access.DataSystemAccess;
import jp.co.dradelor.gweb.data.common.DataBtMachineManage;
import jp.co.dradelor.gweb.data.common.DataSystem;
import jp.co.dradelor.gweb.data.dedicated.DataMainListItem;
import jp.co.dradelor.gweb.reinforcement.ybm.R;

/**
 * Activity whose working state is mDataSystem, mDataMainListItem and mSelectedIdx. Each screen it
 * opens receives these three, and initialize_begin reads them back when that screen returns.
 */
public class MainListActivity extends GWebBaseActivity {
	/**
	 * Delivery key for the run type. The run type picks the header rows, the buttons and the
	 * option menu layout, with the values AGM, NITI, YBM, BORING and their _RETRY forms.
	 */
	public static final String DELI_KEY_RUNTYPE = "RUNTYPE";
	
	/**
	 * Keys under which the scanned list and the selected row go to the next screen, and come back
	 * unchanged when no reload is needed.
	 */
	public static final String DELI_KEY_LIST_DATA = "DATA_LIST";
	public static final String DELI_KEY_SELECTED_IDX = "SELECTED_IDX";
	/**
	 * Key for mHasUpdated, which is passed on to ConstructionSelectActivity by the load and
	 * device-selection actions.
	 */
	public static final String DELI_KEY_HAS_UPDATE = "POINT_UPDATED";
	/**
	 * Key under which logger memory usage arrives as a BigDecimal percentage. initialize_end reads
	 * it only on a backward transition and only for the NITI, YBM and BORING run types.
	 */
	public static final String DELI_KEY_BT_USE_PERCENT = "BT_USE_PERCENT";
	
	/**
	 * Photo keys. When the work path arrives null, all eight photo fields become empty strings. A
	 * non-empty photo data path switches the screen into a reduced photo mode with fewer buttons
	 * and menu items.
	 */
	public static final String DELI_KEY_PHOTO_WORK_PATH = "PHOT_WORK_PATH";
	public static final String DELI_KEY_PHOTO_DATA_PATH = "PHOT_DATA_PATH";
	public static final String DELI_KEY_PHOTO_UNIQUEID = "PHOT_PHOTO_UNIQUEID";
	public static final String DELI_KEY_PHOTO_USERID = "PHOT_PHOTO_USERID";
	public static final String DELI_KEY_PHOTO_PROJECTNO = "PHOT_PHOTO_PROJECTNO";
	public static final String DELI_KEY_PHOTO_PROJECTNAME = "PHOT_PHOTO_PROJECTNAME";
	public static final String DELI_KEY_PHOTO_PROJECTADDRESS = "PHOT_PHOTO_PROJECTADDRESS";
	public static final String DELI_KEY_PHOTO_TANTONAME = "PHOT_PHOTO_TANTONAME";

	
	/**
	 * Status codes that loadData derives from marker files in each folder and that
	 * ListAdapter.getView turns into a label and colour. Any other value shows the no-work label.
	 */
	public static final int STATUS_WORKING = 0;
	public static final int STATUS_COMPLETE = 1;
	public static final int STATUS_ERROR = 2;
	public static final int STATUS_PILEERROR = 3;

	/**
	 * The only request codes onActivityResult handles. With the import code, a successful device
	 * choice continues straight to ConstructionSelectActivity.
	 */
	private static final int RQ_DEVICE_SELECTED_WITH_IMPORT = 0;
	private static final int RQ_DEVICE_SELECTED = 1;
	
	// メニュー
	private final int MENU_LOAD = 1; // 読込
	private final int MENU_SEND = 2; // 送信
	private final int MENU_TRASH = 3; // ゴミ箱
	private final int MENU_VERSION_CHECK = 4; // 最新の版の確認
	private final int MENU_EXIT = 5; // 終了
	private final int MENU_DEV_SELECT = 6; // デバイス選択
	private final int MENU_RETRY_MODE = 7; // リトライモード変更
	private final int MENU_BT_DTSTART = 8; // 計測開始設定
	private final int MENU_BT_DTEND = 9; // 計測終了設定
	private final int MENU_BT_MEM_CLEAR1 = 10; // メモリークリア
	private final int MENU_BT_MEM_CLEAR2 = 11; // メモリークリア（データロガー）
	private final int MENU_ITEM_KOJI_START = 12; // 工事開始
	private final int MENU_ITEM_KOJI_END = 13; // 工事終了
	private final int MENU_ITEM_RENKEI = 14; // データ連携
	
	//送信
	private final int SUB_MENU_SEND = 14; // 送信
	//削除
	private final int SUB_MENU_DEL = 15; // 削除
	//ゴミ箱
	private final int SUB_MENU_TRASH = 16; // ゴミ箱

	// データロガーメニュー
	private final int MENU_SUB_LOGGER = 17;

	// スレッドランタイムハンドラー
	protected final int HANDLER_MESSAGE_TYPE_CHECK_FINISH = 0;
	/**
	 * UPDATE_FINISH is posted to mUpdateProgressbarHandler by the download thread. THREAD_FINISH
	 * is posted by newThreadMainProcess to the inherited mSuperProgressbarHandler.
	 */
	protected final int HANDLER_MESSAGE_TYPE_UPDATE_FINISH = 1;
	protected final int HANDLER_MESSAGE_TYPE_THREAD_FINISH = 2;

	// Updateフォルダ名
	public final String UPDATE_WORK_FOLDER = "Update";

	// パスワードダイアログ
	private final int PASSWORD_DIALOG = 1;

	/** データシステム */
	private DataSystem mDataSystem = null;
	/**
	 * Rows shown in the list. loadData replaces this field with a new list on every scan, and
	 * ListAdapter.getView reads rows from it by position.
	 */
	private ArrayList<DataMainListItem> mDataMainListItem = null;
	/**
	 * Row index used by send, linking and every screen transition. It goes out as delivery data
	 * and is restored on return, so the same row stays checked.
	 */
	private int mSelectedIdx; // 選択されたインデックス
	/**
	 * Bottom padding in pixels added to the main layout while the mode hint bar is visible. It
	 * starts at 60 in initialize_begin, and onWindowFocusChanged replaces it with the hint's
	 * measured height.
	 */
	private int mHintHeight = 0;
	private ListView mList_main;
	private ListAdapter mList_adapter;
	/**
	 * Kouban and data path of the row being acted on. SendData, DeleteData, btnRenkeiClick and the
	 * context trash action set them before showing dialogs, because the dialog listeners run later
	 * and read these fields rather than the row.
	 */
	private String mSelectedKoban;
	private String mSelectedDatapath;
	private String mPhoto_WorkPath;
	private String mPhoto_DataPath;
	private String mPhoto_unique_id;
	private String mPhoto_userid;
	private String mPhoto_projectNo;
	private String mPhoto_projectName;
	private String mPhoto_projectAddress;
	private String mPhoto_tantoName;
	/**
	 * Set when returning from DataSendActivity after a data update. initialize_end then calls
	 * SendDataEnd, which shows the completion toast and clears the flag.
	 */
	private boolean mSendComp;
	private boolean mHasUpdated = false;
	
	/** On the new version */
	private boolean mHasNewVersion;
	
    /**
     * Path of the downloaded installer after it has been moved into the Update folder. An empty
     * string means there is nothing to install, which updateProgramEnd checks.
     */
    private String mUpdateApkFileApp;
    /**
     * Progress dialog shown while the update downloads. The handlers below dismiss it once the
     * worker thread reports.
     */
    private ProgressDialog mProgressDlg;
	
    /** Handler for update progress bar */
    protected Handler mUpdateProgressbarHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The handler is created on the UI thread, so the worker thread can post here while
            // the callbacks safely touch dialogs and views.
            switch (msg.what) {
                // The dialog is closed before the callback so that any confirmation dialog appears
                // on a clear screen.
                case HANDLER_MESSAGE_TYPE_CHECK_FINISH:
                    if (mProgressDlg!= null && mProgressDlg.isShowing()) {
                        mProgressDlg.dismiss();
                    }
                    // call the callback
                    updateCheckEnd();
                    break;
                // Reached through the finally block of startUpdateThread, so installation is
                // attempted only after the download thread has ended.
                case HANDLER_MESSAGE_TYPE_UPDATE_FINISH:
                    if (mProgressDlg!= null && mProgressDlg.isShowing()) {
                        mProgressDlg.dismiss();
                    }
                    // call the callback
                    updateProgramEnd();
                    break;
                default: break;
            }
        }
    };
	
	/**
	 * Second handler that closes the progress dialog and redraws the list. It does nothing while
	 * no dialog has ever been shown.
	 */
	Handler progressbarHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (mProgressDlg != null) {
                mProgressDlg.dismiss();
                mList_adapter.notifyDataSetChanged();
            }
        }
    };
	
	// ///////////////////////////////////////////////////////////////////////////
	// Activity
	// ///////////////////////////////////////////////////////////////////////////

	/**
	 * 初期化開始・メソッド
	 */
	@Override
	protected void initialize_begin() {
		// 起動状態（初回起動or戻り）
		DataCalledCondition cond = this.getCalledCondition();
		// 運用区分
		String runType = this.getDeliveryData(DELI_KEY_RUNTYPE);
		// Photo values arrive as delivery data from the screen that launched this one. All of them
		// are null on a normal start.
		mPhoto_WorkPath = this.getDeliveryData(DELI_KEY_PHOTO_WORK_PATH);
		mPhoto_DataPath = this.getDeliveryData(DELI_KEY_PHOTO_DATA_PATH);
		mPhoto_unique_id = this.getDeliveryData(DELI_KEY_PHOTO_UNIQUEID);
		mPhoto_userid = this.getDeliveryData(DELI_KEY_PHOTO_USERID);
		mPhoto_projectNo = this.getDeliveryData(DELI_KEY_PHOTO_PROJECTNO);
		mPhoto_projectName = this.getDeliveryData(DELI_KEY_PHOTO_PROJECTNAME);
		mPhoto_projectAddress = this.getDeliveryData(DELI_KEY_PHOTO_PROJECTADDRESS);
		mPhoto_tantoName = this.getDeliveryData(DELI_KEY_PHOTO_TANTONAME);
		
		// Only the work path is tested. When it is absent, all photo fields become empty strings,
		// so the later equals("") checks treat the session as a normal, non-photo one.
		if(mPhoto_WorkPath  == null)
		{
			mPhoto_WorkPath  = "";
			mPhoto_DataPath  = "";
			mPhoto_unique_id  = "";
			mPhoto_userid  = "";
			mPhoto_projectNo  = "";
			mPhoto_projectName  = "";
			mPhoto_projectAddress  = "";
			mPhoto_tantoName  = "";
		}
		
		mSendComp = false;
		mHasNewVersion = false;
		
		// 60 is the fallback padding until onWindowFocusChanged measures the real hint height. The
		// check keeps a measured value across re-initialisation.
		if(mHintHeight == 0)
		{
			mHintHeight = 60;
		}

		// Forward means this screen is starting fresh, so settings are loaded from storage and the
		// folders rescanned. Otherwise the settings object left in the base class by the returning
		// screen is reused.
		if (cond.getDirection() == TransitionDirection.Forward) {
			// データ取得
			if(runType == null)
			{
				// The run type may also come as a plain intent extra when the delivery data does
				// not contain it.
				runType = getIntent().getStringExtra(DELI_KEY_RUNTYPE);
			}
			// Settings are loaded for the run type and photo path. When a photo data path is
			// present, it and the other photo values override what was loaded, so loadData scans
			// the photo folder.
			mDataSystem = DataSystemAccess.loadSystemSettings(this,runType,mPhoto_DataPath);
			if(!(mPhoto_DataPath.equals("")))
			{
				mDataSystem.setDATAPATH(mPhoto_DataPath);
				mDataSystem.setPhoto_WorkPath(mPhoto_WorkPath);
				mDataSystem.setPhoto_DataPath(mPhoto_DataPath);
				mDataSystem.setPhoto_unique_id(mPhoto_unique_id);
				mDataSystem.setPhoto_userid(mPhoto_userid);
				mDataSystem.setPhoto_projectNo(mPhoto_projectNo);
				mDataSystem.setPhoto_projectName(mPhoto_projectName);
				mDataSystem.setPhoto_projectAddress(mPhoto_projectAddress);
				mDataSystem.setPhoto_tantoName(mPhoto_tantoName);
			}
			((NotificationManager) getSystemService(NOTIFICATION_SERVICE))
					.cancelAll();
			// The list must be filled before initialize_end creates ListAdapter, because the
			// adapter binds to the list object that exists at that moment.
			loadData();
			// A fresh scan always starts with the first row selected.
			mSelectedIdx = 0;

		} else {
			// A returning screen published its settings through setDataSystem, so any change it
			// made to mDataSystem is kept.
			mDataSystem = this.getDataSystem();

			// Back from the send screen, the selected index is restored in both branches so the
			// row just sent stays checked.
			if (cond.getCallerClass() == DataSendActivity.class) {
				mSelectedIdx = this
						.getDeliveryData(DELI_KEY_SELECTED_IDX);
				// After a data update the settings are reloaded, but the retry flag from the
				// current object is copied across first. The folders are rescanned, and mSendComp
				// makes initialize_end show the completion toast.
				if (cond.getResultStatus() == RESULT_DATA_UPDATE) // システムデータ再設定
				{
					boolean lRetryModeFlg = mDataSystem.getRetryModeFlg();
					mDataSystem = DataSystemAccess
							.loadSystemSettings(this,runType,mPhoto_DataPath);
					mDataSystem.setRetryModeFlg(lRetryModeFlg);
					if(!(mPhoto_DataPath.equals("")))
					{
						mDataSystem.setDATAPATH(mPhoto_DataPath);
						mDataSystem.setPhoto_WorkPath(mPhoto_WorkPath);
						mDataSystem.setPhoto_DataPath(mPhoto_DataPath);
						mDataSystem.setPhoto_unique_id(mPhoto_unique_id);
						mDataSystem.setPhoto_userid(mPhoto_userid);
						mDataSystem.setPhoto_projectNo(mPhoto_projectNo);
						mDataSystem.setPhoto_projectName(mPhoto_projectName);
						mDataSystem.setPhoto_projectAddress(mPhoto_projectAddress);
						mDataSystem.setPhoto_tantoName(mPhoto_tantoName);
					}
					loadData();
					mSendComp = true;
				} else {
					// Without an update, the list handed out earlier is taken back as is and no
					// rescan happens.
					mDataMainListItem = this
							.getDeliveryData(DELI_KEY_LIST_DATA);
				}
			} else {
				// For other returning screens a data update reloads settings the same way, but
				// resets the selection to row 0 because the rescanned list may be ordered
				// differently.
				if (cond.getResultStatus() == RESULT_DATA_UPDATE) // システムデータ再設定
				{
					boolean lRetryModeFlg = mDataSystem.getRetryModeFlg();
					mDataSystem = DataSystemAccess
							.loadSystemSettings(this,runType,mPhoto_DataPath);
					mDataSystem.setRetryModeFlg(lRetryModeFlg);
					if(!(mPhoto_DataPath.equals("")))
					{
						mDataSystem.setDATAPATH(mPhoto_DataPath);
						mDataSystem.setPhoto_WorkPath(mPhoto_WorkPath);
						mDataSystem.setPhoto_DataPath(mPhoto_DataPath);
						mDataSystem.setPhoto_unique_id(mPhoto_unique_id);
						mDataSystem.setPhoto_userid(mPhoto_userid);
						mDataSystem.setPhoto_projectNo(mPhoto_projectNo);
						mDataSystem.setPhoto_projectName(mPhoto_projectName);
						mDataSystem.setPhoto_projectAddress(mPhoto_projectAddress);
						mDataSystem.setPhoto_tantoName(mPhoto_tantoName);
					}
					loadData();
					mSelectedIdx = 0; 
				} else {
					// No update, so both the list and the index come back exactly as they were
					// passed out.
					mDataMainListItem = this
							.getDeliveryData(DELI_KEY_LIST_DATA);
					mSelectedIdx = this
							.getDeliveryData(DELI_KEY_SELECTED_IDX);
				}
			}
		}

	}

	/**
	 * 初期化終了・メソッド
	 */
	@Override
	protected void initialize_end() {
		// Without a storage card nothing else is set up. The alert's button closes the screen.
		if (!FileAccess.checkStorageCard()) {
			MessageDialog.showAlertDialog(MainListActivity.this,
					this.getText(R.string.common_alert_title_warning),
					this.getString(R.string.common_storage_card_error),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// メイン画面を終了する。
							MainListActivity.this.finish();
						}
					});
		} else {
			mList_main = (ListView) this.findViewById(R.id.MainListBukkenList);
			// The adapter is constructed from mDataMainListItem as filled by initialize_begin.
			mList_adapter = new ListAdapter(this);
			mList_main.setAdapter(mList_adapter);
			mList_main.setItemsCanFocus(true);
			mList_main.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
			
			// Tapping a different row stores its index and redraws the list. Tapping the row that
			// is already selected does nothing.
			mList_main.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// ******************************************************
					// 選択された要素を取得する
					// ******************************************************
					if(mSelectedIdx!=position){
						mSelectedIdx = position;
						mList_adapter.notifyDataSetChanged();
					}
				}
			});
			// A long press opens the menu from onCreateContextMenu, with send, delete and trash
			// for the pressed row.
			registerForContextMenu(mList_main);


			// アダプタの表示を更新する
			mList_adapter.notifyDataSetChanged();

			// Puts the check mark back on the index restored in initialize_begin. This is skipped
			// for an empty list.
			if (mList_main.getCount() > 0) {
				mList_main.setItemChecked(mSelectedIdx, true);
			}
			// 更新サービス開始
			if (this.getCalledCondition().getDirection() == TransitionDirection.Forward) {
				// Started only on a forward start and stopped in onDestroy. It receives the run
				// type and photo data path.
				final Intent updateAppService = new Intent(this,UpdateAppService.class);
				updateAppService.putExtra(DELI_KEY_RUNTYPE, mDataSystem.getRunType());
				updateAppService.putExtra(DELI_KEY_PHOTO_DATA_PATH, mDataSystem.getPhoto_DataPath());
				startService(updateAppService);
			}
			// Sets the window title and the retry and demo hint bar from the current flags.
			changeHintMsgDisp();
			// ボタンイベント設定
			if (mDataSystem.getRunType().equals("AGM")|| mDataSystem.getRunType().equals("AGM_RETRY")) {
				if(mPhoto_DataPath.equals("")){
					((LinearLayout) this.findViewById(R.id.MainList_hedAGM01)).setVisibility(View.VISIBLE);
					((LinearLayout) this.findViewById(R.id.MainList_hedAGM02)).setVisibility(View.VISIBLE);
				}else{
					((LinearLayout) this.findViewById(R.id.MainList_hedAGM01)).setVisibility(View.VISIBLE);
					((LinearLayout) this.findViewById(R.id.MainList_hedAGM02)).setVisibility(View.GONE);
				}
				((LinearLayout) this.findViewById(R.id.MainList_hedNITI01)).setVisibility(View.GONE);
				((LinearLayout) this.findViewById(R.id.MainList_hedNITI02)).setVisibility(View.GONE);
				((LinearLayout) this.findViewById(R.id.MainList_hedYBM01)).setVisibility(View.GONE);
				((LinearLayout) this.findViewById(R.id.MainList_hedYBM02)).setVisibility(View.GONE);
				((LinearLayout) this.findViewById(R.id.MainList_hedMEMDisp)).setVisibility(View.GONE);
				Button btn = (Button)this.findViewById(R.id.MainListBtnAGMExit);
				btn.setOnClickListener(this.OnBtnExitClick);
				btn = (Button)this.findViewById(R.id.MainListBtnAGMSend);
				btn.setOnClickListener(this.OnBtnSendClick);
				btn = (Button)this.findViewById(R.id.MainListBtnAGMLoad);
				btn.setOnClickListener(this.OnBtnLoadClick);
				if(mPhoto_DataPath.equals("")){
					btn = (Button)this.findViewById(R.id.MainListBtnAGMDelete);
					btn.setOnClickListener(this.OnBtnDeleteClick);
				
					btn = (Button)this.findViewById(R.id.MainListBtnAGMRenkei);
					btn.setOnClickListener(this.OnBtnRenkeiClick);
			}
				
			} else if (mDataSystem.getRunType().equals("NITI") || mDataSystem.getRunType().equals("NITI_RETRY")) {
				((LinearLayout) this.findViewById(R.id.MainList_hedAGM01)).setVisibility(View.GONE);
				((LinearLayout) this.findViewById(R.id.MainList_hedAGM02)).setVisibility(View.GONE);
			    ((LinearLayout) this.findViewById(R.id.MainList_hedNITI01)).setVisibility(View.VISIBLE);
				((LinearLayout) this.findViewById(R.id.MainList_hedNITI02)).setVisibility(View.VISIBLE);
				((LinearLayout) this.findViewById(R.id.MainList_hedYBM01)).setVisibility(View.GONE);
				((LinearLayout) this.findViewById(R.id.MainList_hedYBM02)).setVisibility(View.GONE);
				((LinearLayout) this.findViewById(R.id.MainList_hedMEMDisp)).setVisibility(View.VISIBLE);
				Button btn = (Button)this.findViewById(R.id.MainListBtnNITIExit);
				btn.setOnClickListener(this.OnBtnExitClick);
				btn = (Button)this.findViewById(R.id.MainListBtnNITISend);
				btn.setOnClickListener(this.OnBtnSendClick);
				btn = (Button)this.findViewById(R.id.MainListBtnNITILoad);
				btn.setOnClickListener(this.OnBtnLoadClick);
				btn = (Button)this.findViewById(R.id.MainListBtnNITIDelete);
				btn.setOnClickListener(this.OnBtnDeleteClick);
				btn = (Button)this.findViewById(R.id.MainListBtnNITIKojiStart);
				btn.setOnClickListener(this.OnBtnKojiStartClick);
				btn = (Button)this.findViewById(R.id.MainListBtnNITIKojiEnd);
				btn.setOnClickListener(this.OnBtnKojiEndClick);
				btn = (Button)this.findViewById(R.id.MainListBtnNITIMemCls);
				btn.setOnClickListener(this.OnBtnMemClsClick);
				btn = (Button)this.findViewById(R.id.MainListBtnNITIRenkei);
				btn.setOnClickListener(this.OnBtnRenkeiClick);
				
			} else if (mDataSystem.getRunType().equals("YBM") || mDataSystem.getRunType().equals("YBM_RETRY") || mDataSystem.getRunType().equals("BORING") || mDataSystem.getRunType().equals("BORING_RETRY")) {
				// YBM and BORING share one header and button set. In photo mode the delete and
				// linking buttons are hidden, but memory clear stays active.
				if(mPhoto_DataPath.equals("")){
					((LinearLayout) this.findViewById(R.id.MainList_hedYBM01)).setVisibility(View.VISIBLE);
					((LinearLayout) this.findViewById(R.id.MainList_hedYBM02)).setVisibility(View.VISIBLE);
				}else{
					((LinearLayout) this.findViewById(R.id.MainList_hedYBM01)).setVisibility(View.VISIBLE);
					((LinearLayout) this.findViewById(R.id.MainList_hedYBM02)).setVisibility(View.GONE);
				}
				((LinearLayout) this.findViewById(R.id.MainList_hedAGM01)).setVisibility(View.GONE);
				((LinearLayout) this.findViewById(R.id.MainList_hedAGM02)).setVisibility(View.GONE);
				((LinearLayout) this.findViewById(R.id.MainList_hedNITI01)).setVisibility(View.GONE);
				((LinearLayout) this.findViewById(R.id.MainList_hedNITI02)).setVisibility(View.GONE);
				((LinearLayout) this.findViewById(R.id.MainList_hedMEMDisp)).setVisibility(View.VISIBLE);
				
				Button btn = (Button)this.findViewById(R.id.MainListBtnYBMExit);
				btn.setOnClickListener(this.OnBtnExitClick);
				btn = (Button)this.findViewById(R.id.MainListBtnYBMSend);
				btn.setOnClickListener(this.OnBtnSendClick);
				btn = (Button)this.findViewById(R.id.MainListBtnYBMLoad);
				btn.setOnClickListener(this.OnBtnLoadClick);
				if(mPhoto_DataPath.equals("")){
				btn = (Button)this.findViewById(R.id.MainListBtnYBMDelete);
				btn.setOnClickListener(this.OnBtnDeleteClick);
				btn = (Button)this.findViewById(R.id.MainListBtnYBMMemCls);
				btn.setOnClickListener(this.OnBtnMemClsClick);
				btn = (Button)this.findViewById(R.id.MainListBtnYBMRenkei);
				btn.setOnClickListener(this.OnBtnRenkeiClick);
				}else{
					btn = (Button)this.findViewById(R.id.MainListBtnYBMDelete);
					btn.setVisibility(Button.GONE);
					btn = (Button)this.findViewById(R.id.MainListBtnYBMMemCls);
					btn.setOnClickListener(this.OnBtnMemClsClick);
					btn = (Button)this.findViewById(R.id.MainListBtnYBMRenkei);
					btn.setVisibility(Button.GONE);
				}
			}
	
			// The flag was set in initialize_begin only after a send-screen return that carried a
			// data update.
			if (mSendComp) {
				SendDataEnd();
			}
	
			// Memory usage is shown only when coming back from another screen, and only for run
			// types that use a data logger.
			if (this.getCalledCondition().getDirection() == TransitionDirection.Previous) {
				if (mDataSystem.getRunType().equals("NITI")
						|| mDataSystem.getRunType().equals("NITI_RETRY")
						|| mDataSystem.getRunType().equals("YBM") 
						|| mDataSystem.getRunType().equals("YBM_RETRY")
						|| mDataSystem.getRunType().equals("BORING")
						|| mDataSystem.getRunType().equals("BORING_RETRY")) {
					// The value is read under this class's own key, as published by the returning
					// screen.
					BigDecimal bdRitu = this.getDeliveryData(
							MainListActivity.class, DELI_KEY_BT_USE_PERCENT);
					if (bdRitu != null) {
						TextView dataUse = (TextView) this
								.findViewById(R.id.MainListTextDataUse);
						DecimalFormat decimalFormat = new DecimalFormat("0.00");
						dataUse.setText(decimalFormat.format(bdRitu) + "%");
						// The threshold of 90 is inclusive. For example, 95.5 shows "95.50%" in
						// red with a warning dialog, and 89.99 shows "89.99%" in white.
						if (bdRitu.compareTo(new BigDecimal(90)) >= 0) {
							dataUse.setTextColor(Color.RED);
							String msg = MessageFormat.format(
									this.getString(R.string.mainlist_message_memory_use_warning),
									decimalFormat.format(bdRitu));
							MessageDialog.showAlertDialog(this,
									this.getText(R.string.common_alert_title_warning), msg);
						} else {
							dataUse.setTextColor(Color.WHITE);
						}
					}
				}
			}
			// These checks run once per fresh start, not on every return.
			if (this.getCalledCondition().getDirection() == TransitionDirection.Forward) {
				if (mDataSystem.getTRASH_FLG().equals("1")) {
					// Counts the entries in the trash folder and warns when the count exceeds
					// TRASH_MAX. An equal count passes silently.
					final File[] fileTrashData = FileAccess.GetDirList(mDataSystem.getTRASHPATH(),1);
					if(fileTrashData.length > mDataSystem.getTRASH_MAX())
					{
						MessageDialog.showAlertDialog(this, this.getText(R.string.common_alert_title_warning),
								this.getText(R.string.trashbox_disp_message));
						
					}
				}
				
				// Stores whether Bluetooth was on before the restart. applicattionFinish turns it
				// off on exit only if it was off here.
				mDataSystem.setBluetoothEnabled(BtCommService.isBluetoothEnabled());
				// Bluetooth 再起動
				BtCommService.inactivateBluetooth();

				// Bluetooth is restarted by switching it off and then on again.
				BtCommService.activateBluetooth();
				// In photo mode the user is offered the load screen immediately. Yes runs
				// btnLoadClick.
				if(!(mPhoto_DataPath.equals("")))
				{
					DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							btnLoadClick();
						}
					};
					MessageDialog.showConfirmYesDialog(this,this.getText(R.string.common_alert_title_question),
							this.getText(R.string.mainlist_message_confirm_file_load), listener);

				}

			}

		}
	}
	
	/**
	 * Asks before downloading. Yes starts startUpdateThread, and No leaves everything unchanged.
	 */
	private void confirmUpdateProgram() {
        DialogInterface.OnClickListener l;
        l = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                startUpdateThread();
            }
        };

        MessageDialog.showConfirmYesDialog(this,
                    getText(R.string.common_alert_title_question),
                    getText(R.string.update_dialog_message_confirm_download),
                    l);
    }
	/**
	 * The dialog is indeterminate and not cancellable, so the user cannot trigger other actions
	 * while the download runs.
	 */
	protected void startUpdateThread() {
        mProgressDlg = ProgressDialog.show(
                    this, "",
                    getText(R.string.update_notification_content_text_downloading), 
                    true, false);

        mProgressDlg.setCancelable(false);
        Thread th = new Thread(new Runnable() {
            @Override
            public void run() {
                  // The finally block posts UPDATE_FINISH even if updateProgramMain throws, so the
                  // dialog is always dismissed and updateProgramEnd always runs.
                  try {
                	  updateProgramMain();
                  } finally {
                      mUpdateProgressbarHandler.sendEmptyMessage(HANDLER_MESSAGE_TYPE_UPDATE_FINISH);
                  }
            }
        });
        th.start();
    }
	
	/**
	 * 更新確認終了処理
	 */
	protected void updateCheckEnd() {
		// Called from the CHECK_FINISH message. It offers the download when a newer version was
		// found, and otherwise shows a short toast.
		if (mHasNewVersion) {
			confirmUpdateProgram();
		} else {
			Toast.makeText(MainListActivity.this,
					R.string.update_dialog_message_no_update,
					Toast.LENGTH_SHORT).show();
		}
	}
    /**
     * Runs on the worker thread and leaves its result in mUpdateApkFileApp for updateProgramEnd on
     * the UI thread.
     */
    protected void updateProgramMain( ) {
    	mUpdateApkFileApp = "";
    	 try {
    		// A result of "0" or an empty string means no newer package, and the path is cleared.
    		mUpdateApkFileApp = UpdateCommon.getLastestApk(this, mDataSystem);
    		if (!mUpdateApkFileApp.equals("0") && !mUpdateApkFileApp.equals("")) {
    			String strUpdateFolder = new File(mDataSystem.getBASEPATH()).getParent() + File.separator + UPDATE_WORK_FOLDER + File.separator;
    			File tmpFile = new File(mUpdateApkFileApp);
    			try {
    				FileAccess.moveFile(mUpdateApkFileApp, strUpdateFolder + tmpFile.getName());
    				mUpdateApkFileApp = strUpdateFolder + tmpFile.getName();
    			} catch (Exception e) {
    				e.printStackTrace();
    				mUpdateApkFileApp = "";
    			}
    		} else {
    			mUpdateApkFileApp = "";
    		}
		} catch (Exception e) {
			// A failed lookup returns early, leaving the path empty, although the finally block
			// still posts its message.
			e.printStackTrace();
			return;
			
		}finally{
			//プログレスバーハンドラー発行
		    mSuperProgressbarHandler.sendEmptyMessage(HANDLER_MESSAGE_TYPE_UPDATE_FINISH);
		}

      
    }
    
    /** Update program end */
    protected void updateProgramEnd() {
        try {
            // Installation starts only for a non-empty path. Exceptions are printed and otherwise
            // ignored.
            if (mUpdateApkFileApp != null && !mUpdateApkFileApp.equals("")) {
                UpdateCommon.startInstallation(this,
                            mUpdateApkFileApp);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        
    }

    /**
     * Worker-thread half of the version check requested through startNewThread from the menu. The
     * result is left in mHasNewVersion, which is false unless the check succeeds.
     */
    @Override
    protected void newThreadMainProcess() {
        mHasNewVersion = false;
        try {
            mHasNewVersion = UpdateService.checkIfExistUpdate(mDataSystem, this.getPackageName());
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }finally{
        	//プログレスバーハンドラー発行
		    mSuperProgressbarHandler.sendEmptyMessage(HANDLER_MESSAGE_TYPE_THREAD_FINISH);
		}
    }

    @Override
    protected void newThreadFinishProcess() {
        // UI-side half of the version check. It takes the same branch as updateCheckEnd: offer the
        // download, or toast that there is no update.
        if (mHasNewVersion) {
            confirmUpdateProgram();
        } else {
            Toast.makeText(MainListActivity.this, 
                       R.string.update_dialog_message_no_update, 
                       Toast.LENGTH_SHORT).show();
        }
    }
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.mainlist);
		super.onCreate(savedInstanceState);
	}
	@Override
	protected void onResume() {
		super.onResume();
		// The hint is rebuilt on every resume from the retry and demo flags. Both texts are joined
		// when both flags are set, and the padding uses mHintHeight.
		String hintText = "";
		if (mDataSystem != null && mDataSystem.getRetryModeFlg()) {
			hintText = this.getString(R.string.mainlist_retry_mode_hint);
		}
		if (mDataSystem != null && mDataSystem.getDemoModeFlg()) {
			hintText += this.getString(R.string.mainlist_demo_mode_hint);
		}
		if (!hintText.equals("")) {
			TextView tvModeHint = (TextView) this.findViewById(R.id.MainListModeHint);
			tvModeHint.setText(hintText);
			((LinearLayout) this.findViewById(R.id.MainListLLModeHint)).setVisibility(View.VISIBLE);
			((LinearLayout) this.findViewById(R.id.MainList_main)).setPadding(0, 0, 0, mHintHeight);

		} else {
			((LinearLayout) this.findViewById(R.id.MainListLLModeHint)).setVisibility(View.GONE);
			((LinearLayout) this.findViewById(R.id.MainList_main)).setPadding(0, 0, 0, 0);
		}

	}
	
	@Override
	protected void onDestroy() {
        super.onDestroy();
        // Stops the update service that a forward start began in initialize_end.
        Intent updateAppService = new Intent(this, UpdateAppService.class);
        stopService(updateAppService);
    }
	
	

	// Back Key処理
	@Override
	protected void onPreviosKeyPush() {
		// アプリ終了処理
		applicattionFinish();
	}

	// アプリ終了処理
	private void applicattionFinish() {
		// Bluetooth 停止
		if (!mDataSystem.getBluetoothEnabled()) {
			// Turns Bluetooth off only if it was off before initialize_end restarted it, so a
			// device the user had on stays on.
			BtCommService.inactivateBluetooth();
		}
		this.finish();
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		AlertDialog dialog = null;
		// The framework calls this once for PASSWORD_DIALOG and reuses the instance afterwards.
		// onPrepareDialog clears the input before each show.
		switch (id) {
		case PASSWORD_DIALOG:
			LayoutInflater factory = LayoutInflater.from(this);
			final View inputView = factory.inflate(R.layout.password_dialog, null);
			dialog = new AlertDialog.Builder(MainListActivity.this)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setTitle(R.string.password_dialog_title)
				.setView(inputView)
				.setPositiveButton(R.string.common_alert_btn_ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						// 入力された文字列取得、表示
				    	EditText edtbx = (EditText)inputView.findViewById(R.id.password_dialog_input_text);
				        // The entered text is compared with a fixed string. A match calls
				        // changeMode(1), which toggles retry mode, and anything else calls
				        // changeMode(0), which shows a warning.
				        if(edtbx.getText().toString().equals("4031")){
				        	MainListActivity.this.changeMode(1);
				        }else{
				        	MainListActivity.this.changeMode(0);
				        }
					}
				}).setNegativeButton(R.string.common_alert_btn_cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						// キャンセル押下時
					}
				}).create();
			break;
		default:
			break;
		}
		return dialog;
	}
	
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		switch (id) {
		case PASSWORD_DIALOG:
			// Clears text left from the previous use, since the same dialog instance is shown
			// again.
			EditText edtbx = (EditText)dialog.findViewById(R.id.password_dialog_input_text);
			edtbx.setText("");
			break;
		default:
			break;
		}
	}
	
	/**
	 * リトライモード切替（パスワード確認結果）
	 * @param pMode 1:パスワード一致 それ以外:不一致
	 */
	private void changeMode(int pMode) {
		String msg = "";
		// A matching password flips the retry flag either way and refreshes the title and hint at
		// once. A mismatch changes nothing and only shows the warning.
		if (pMode == 1) {
			if (mDataSystem.getRetryModeFlg()) {
				mDataSystem.setRetryModeFlg(false);
				msg = this.getString(R.string.password_dialog_massage_password_ok1);
			} else {
				mDataSystem.setRetryModeFlg(true);
				msg = this.getString(R.string.password_dialog_massage_password_ok2);
			}
			changeHintMsgDisp();
			MessageDialog.showInformationDialog(this, this.getText(R.string.common_alert_title_information), msg,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}

					});
		}else {
			msg = this.getString(R.string.password_dialog_massage_password_ng);
			MessageDialog.showAlertDialog(this, this.getText(R.string.common_alert_title_warning), msg,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					});
		}
	}
	
	/**
	 * ｱﾌﾟﾘｹｰｼｮﾝ終了ボタンクリックイベント。
	 */
	private OnClickListener OnBtnExitClick = new OnClickListener() {
		public void onClick(View v) {
			applicattionFinish();
		}
	};

	/**
	 * 送信ボタンクリックイベント。
	 */
	private OnClickListener OnBtnSendClick = new OnClickListener() {
		public void onClick(View v) {
			btnSendClick();
		}
	};

	/**
	 * 選択された項目の送信処理（メインの処理）
	 */
	 private void btnSendClick() {
	       
	        // Nothing happens for an empty list, or when no item exists at mSelectedIdx.
	        ListView lsv = (ListView)findViewById(R.id.MainListBukkenList);
	        if (lsv.getCount() > 0) {
	            DataMainListItem selectedItem = (DataMainListItem)lsv.getItemAtPosition(mSelectedIdx);
	            if (selectedItem != null) {
	            	// SendData shows either the already-sent toast or the confirmation dialog for
	            	// that row.
	            	SendData(mSelectedIdx);
	            }
	        }
	}

	 /**
	 * 読込ボタンクリックイベント。
	 */
	 private OnClickListener OnBtnLoadClick = new OnClickListener() {
	 	public void onClick(View v) {
	 		btnLoadClick();
	 	}
	 };
	 /**
	  * 読込ボタンクリック（メインの処理）
	  */
	 private void btnLoadClick() {
	        // コンテキスト（ここでは this）を呼び出し元アクティビティに設定。
	        // 必ず次の画面で最初に呼び出すこと！
	        MainListActivity.this.setDataSystem(mDataSystem);
	        // 最終接続デバイス情報を取得
	        DataBtMachineManage info = getLastConnectedInfo();
	        
	        // 呼び出すアクティビティを ConstructionSelectActivity に設定
	        Intent intent = new Intent(this, ConstructionSelectActivity.class);
	        
	        // 次に渡すデータを登録
	        setDeliveryData(ConstructionSelectActivity.class, 
	                "SelectedDeive", info);
	        // The list, index and run type go out so they can be restored when this screen is
	        // returned to.
	        setDeliveryData(DELI_KEY_HAS_UPDATE, mHasUpdated);
	        setDeliveryData(DELI_KEY_LIST_DATA, mDataMainListItem);
	        setDeliveryData(DELI_KEY_SELECTED_IDX, mSelectedIdx);
	        setDeliveryData(DELI_KEY_RUNTYPE, mDataSystem.getRunType());
	        
	        // 画面遷移を開始
	        nextActivity(intent, -1);
	 }

	 /**
	 * 連携ボタンクリックイベント。
	 */
	 private OnClickListener OnBtnRenkeiClick = new OnClickListener() {
	 	public void onClick(View v) {
	 		btnRenkeiClick();
	 	}
	 };
	 /**
	  * 連携ボタンクリック（メインの処理）
	  */
	 private void btnRenkeiClick() {
         // For an empty list the checks are skipped, and whatever kouban and path earlier actions
         // left in the fields are passed on.
         ListView lsv = (ListView)findViewById(R.id.MainListBukkenList);
         if (lsv.getCount() > 0) {
             DataMainListItem selectedItem = (DataMainListItem)lsv.getItemAtPosition(mSelectedIdx);
             if (selectedItem == null) {
                 MessageDialog.showAlertDialog(MainListActivity.this,
                         this.getText(R.string.common_alert_title_warning),
                         this.getText(R.string.mainlist_message_error_renkei1));
                 
             } else {
                 DataMainListItem listItem = mList_adapter.getItem(mSelectedIdx);
                 mSelectedKoban = listItem.getKouban();
                 mSelectedDatapath = listItem.getDataPath();
                 
                 // Linking requires the sent marker file in the row's folder. The data path
                 // already ends with a separator, so the file name is appended directly.
                 File file = new File(mSelectedDatapath + mDataSystem.getSendedFile());
                 if (!file.exists()) {
                     MessageDialog.showAlertDialog(MainListActivity.this,
                             this.getText(R.string.common_alert_title_warning),
                             this.getText(R.string.mainlist_message_error_renkei2));
                     return;
                 }
             }
         }
	        // コンテキスト（ここでは this）を呼び出し元アクティビティに設定。
	        // 必ず次の画面で最初に呼び出すこと！
	        MainListActivity.this.setDataSystem(mDataSystem);
	        MainListActivity.this.setDataSystem(mDataSystem);
	        // 呼び出すアクティビティを DataRenkeiKobanListActivity に設定
	        Intent intent = new Intent(this, DataRenkeiKobanListActivity.class);
	        
	        // 次に渡すデータを登録
	        setDeliveryData(DataRenkeiKobanListActivity.class, "KOBAN", mSelectedKoban);
	        setDeliveryData(DataRenkeiKobanListActivity.class, "DATAPATH", mSelectedDatapath);
	        setDeliveryData(DELI_KEY_LIST_DATA, mDataMainListItem);
	        setDeliveryData(DELI_KEY_SELECTED_IDX, mSelectedIdx);
	        setDeliveryData(DELI_KEY_RUNTYPE, mDataSystem.getRunType());
	        // 画面遷移を開始
	        nextActivity(intent, -1);
	 }
	 
	 	/**
		 * 削除ボタンクリックイベント。
		 */
		 private OnClickListener OnBtnDeleteClick = new OnClickListener() {
		 	public void onClick(View v) {
		 		btnDeleteClick();
		 	}
		 };
		 /**
		  * 削除ボタンクリック（メインの処理）
		  */
		 private void btnDeleteClick() {
				// コンテキスト（ここでは this）を呼び出し元アクティビティに設定。
				// 必ず次の画面で最初に呼び出すこと！
			    MainListActivity.this.setDataSystem(mDataSystem);
			    // 呼び出すアクティビティを TrashBoxActivity に設定
			    Intent intent = new Intent(this, 
			            TrashBoxActivity.class);
			    
			    // 次に渡すデータを登録
			    setDeliveryData(DELI_KEY_LIST_DATA, mDataMainListItem);
			    // The trash screen receives the same list, index and run type as every other
			    // transition.
			    setDeliveryData(DELI_KEY_SELECTED_IDX, mSelectedIdx);
			    setDeliveryData(DELI_KEY_RUNTYPE, mDataSystem.getRunType());
			    
			    // 画面遷移を開始
			    nextActivity(intent, -1);
		 }

	/**
	 * 工事開始ボタンクリックイベント。
	 */
	private OnClickListener OnBtnKojiStartClick = new OnClickListener() {
		public void onClick(View v) {
			sendKOJISTART();
		}
	};

	/**
	 * 工事終了ボタンクリックイベント。
	 */
	private OnClickListener OnBtnKojiEndClick = new OnClickListener() {
		public void onClick(View v) {
			sendKOJIEND();
		}
	};

	/**
	 * メモリクリアボタンクリックイベント。
	 */
	private OnClickListener OnBtnMemClsClick = new OnClickListener() {
		public void onClick(View v) {
			sendDataMEMCL();
		}
	};

	// ////////////////////////////////////////////////////////////////////////////////
	// Menu
	// ////////////////////////////////////////////////////////////////////////////////
	/*
	 * オプションメニューのイベント処理
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handled items return true. Unknown ids fall through to the base class, whose result is
		// returned.
		boolean result = true;
		switch (item.getItemId()) {
		case MENU_LOAD:
			this.btnLoadClick();
			break;
		case MENU_SEND:
			this.btnSendClick();
			break;
		case MENU_TRASH:
			this.btnDeleteClick();
			break;
		case MENU_EXIT:
			this.applicattionFinish();
			break;
		case MENU_VERSION_CHECK:
			// Hands the version check to the base class worker. This class's overrides
			// newThreadMainProcess and newThreadFinishProcess do the check and report the result.
			this.startNewThread(R.string.message_verchecking);
			break;
		case MENU_DEV_SELECT:
			changeSelectedDevice();
			break;
		case MENU_RETRY_MODE:
			changeRetryMode();
			break;
		// Both memory-clear ids, the direct item and the one in the logger submenu, open the same
		// BT_MODE 5 transition.
		case MENU_BT_MEM_CLEAR1:
		case MENU_BT_MEM_CLEAR2:
			sendDataMEMCL();
			break;
		case MENU_BT_DTSTART:
			sendDataDTSTART();
			break;
		case MENU_BT_DTEND:
			sendDataDTEND();
			break;			
		
		case MENU_ITEM_KOJI_START:
			sendKOJISTART();
			break;
		case MENU_ITEM_KOJI_END:
			sendKOJIEND();
			break;
		case MENU_ITEM_RENKEI:
			btnRenkeiClick();
			break;	
		default:
			result = super.onOptionsItemSelected(item); // 継承元のメソッド呼び出し。
			break;
		}
		return result;
	}
	
	/**
	 * ﾒﾆｭｰ生成処理
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The items depend on the run type. AGM gets no logger submenu, and an unknown run type
		// gets no items at all.
		super.onCreateOptionsMenu(menu);

		// 項目の設定
		if (mDataSystem.getRunType().equals("AGM")
		        || mDataSystem.getRunType().equals("AGM_RETRY")) {
		   menu.add(0, MENU_LOAD, 0,
		           this.getString(R.string.mainlist_btn_load)).
		           setIcon(android.R.drawable.ic_menu_set_as);
		   menu.add(0, MENU_SEND, 1,
		           this.getString(R.string.mainlist_btn_send)).
		           setIcon(android.R.drawable.ic_menu_upload);
		   menu.add(0, MENU_TRASH, 2,
		           this.getString(R.string.mainlist_btn_trash)).
		           setIcon(android.R.drawable.ic_menu_delete);
           
    	   menu.add(0, MENU_EXIT, 3,
       	           this.getString(R.string.common_btn_exit))
       	           .setIcon(android.R.drawable.ic_menu_close_clear_cancel);
           
		   menu.add(0, MENU_DEV_SELECT, 4,
		           this.getString(R.string.mainlist_menu_device_select)).
		           setIcon(android.R.drawable.ic_menu_manage);
		   menu.add(0, MENU_VERSION_CHECK, 5,
		           this.getString(R.string.mainlist_menu_ver_check)).
		           setIcon(android.R.drawable.ic_menu_recent_history);
		   menu.add(0, MENU_RETRY_MODE, 6,
		           this.getString(R.string.mainlist_menu_retry_mode)).
		           setIcon(android.R.drawable.ic_menu_preferences);
           
           menu.add(0, MENU_ITEM_RENKEI, 7,
   	               this.getString(R.string.mainlist_menu_renkei)).
   	               setIcon(android.R.drawable.ic_menu_rotate);
           
		} else if (mDataSystem.getRunType().equals("NITI")
		        || mDataSystem.getRunType().equals("NITI_RETRY")) {
		    menu.add(0, MENU_LOAD, 0,
		           this.getString(R.string.mainlist_btn_load)).
		           setIcon(android.R.drawable.ic_menu_set_as);
		    menu.add(0, MENU_SEND, 0,
		           this.getString(R.string.mainlist_btn_send)).
		           setIcon(android.R.drawable.ic_menu_upload);
		    // Group ids and order values decide where items are placed. NITI and YBM share the
		    // same pattern apart from the submenu.
		    menu.add(6, MENU_TRASH, 6,
		           this.getString(R.string.mainlist_btn_trash)).
		           setIcon(android.R.drawable.ic_menu_delete);  
    		menu.add(7, MENU_EXIT, 7,
    		        this.getString(R.string.common_btn_exit))
    		        .setIcon(android.R.drawable.ic_menu_close_clear_cancel);
    		
    		menu.add(8, MENU_DEV_SELECT, 8,
    		        this.getString(R.string.mainlist_menu_device_select)).
    		        setIcon(android.R.drawable.ic_menu_manage);
    		menu.add(9, MENU_VERSION_CHECK, 9,
    		        this.getString(R.string.mainlist_menu_ver_check)).
    		        setIcon(android.R.drawable.ic_menu_recent_history);
    		
            menu.add(10, MENU_RETRY_MODE, 10,
                    this.getString(R.string.mainlist_menu_retry_mode)).
                    setIcon(android.R.drawable.ic_menu_preferences);

            menu.add(11, MENU_ITEM_RENKEI, 11,
                    this.getString(R.string.mainlist_menu_renkei)).
                    setIcon(android.R.drawable.ic_menu_rotate);
    		
    		// The NITI submenu is added without an id, so onPrepareOptionsMenu cannot find it and
    		// it is always visible.
    		SubMenu subMenuDataLogger = menu.addSubMenu(
    		        this.getString(R.string.mainlist_menu_data_logger));
    		subMenuDataLogger.setIcon(android.R.drawable.ic_menu_manage);

    		subMenuDataLogger.add(1, MENU_BT_MEM_CLEAR2, 3,
    		        this.getString(R.string.mainlist_btn_mem_clear)).
    		        setIcon(android.R.drawable.ic_menu_delete);
    		subMenuDataLogger.add(1, MENU_ITEM_KOJI_START, 4,
    		        this.getString(R.string.mainlist_btn_koji_start)).
    		        setIcon(android.R.drawable.ic_menu_add);
    		subMenuDataLogger.add(1, MENU_ITEM_KOJI_END, 5,
    		        this.getString(R.string.mainlist_btn_koji_end)).
    		        setIcon(android.R.drawable.ic_menu_close_clear_cancel);
		} else if (mDataSystem.getRunType().equals("YBM")
		        || mDataSystem.getRunType().equals("YBM_RETRY")) {

	           menu.add(0, MENU_LOAD, 0,
	                   this.getString(R.string.mainlist_btn_load)).
	                   setIcon(android.R.drawable.ic_menu_set_as);
	           menu.add(0, MENU_SEND, 0,
	                   this.getString(R.string.mainlist_btn_send)).
	                   setIcon(android.R.drawable.ic_menu_upload);
	           // YBM in photo mode omits trash, linking and the logger submenu, matching the
	           // buttons hidden in initialize_end.
	           if (mPhoto_DataPath.equals("")) {
	           menu.add(6, MENU_TRASH, 6,
	                   this.getString(R.string.mainlist_btn_trash)).
	                   setIcon(android.R.drawable.ic_menu_delete);
	           }
	           menu.add(7, MENU_EXIT, 7,
	                   this.getString(R.string.common_btn_exit))
	                   .setIcon(android.R.drawable.ic_menu_close_clear_cancel);
	           
	           menu.add(9, MENU_DEV_SELECT, 9,
	                   this.getString(R.string.mainlist_menu_device_select)).
	                   setIcon(android.R.drawable.ic_menu_manage);
	           menu.add(10, MENU_VERSION_CHECK, 10,
	                   this.getString(R.string.mainlist_menu_ver_check)).
	                   setIcon(android.R.drawable.ic_menu_recent_history);
	           
	           menu.add(11, MENU_RETRY_MODE, 11,
	                   this.getString(R.string.mainlist_menu_retry_mode)).
	                   setIcon(android.R.drawable.ic_menu_rotate);

	           if (mPhoto_DataPath.equals("")) {
	           menu.add(12, MENU_ITEM_RENKEI, 12,
		               this.getString(R.string.mainlist_menu_renkei)).
		               setIcon(android.R.drawable.ic_menu_rotate);
	           }
	           
		       if (mPhoto_DataPath.equals("")) {
		       // The submenu is given MENU_SUB_LOGGER as its id so that findItem can locate it.
		       SubMenu subMenuDataLogger = menu.addSubMenu(2, MENU_SUB_LOGGER, 1,
		               this.getString(R.string.mainlist_menu_data_logger));
		       subMenuDataLogger.setIcon(android.R.drawable.ic_menu_manage);
		       subMenuDataLogger.add(1, MENU_BT_MEM_CLEAR2, 3,
		               this.getString(R.string.mainlist_btn_mem_clear)).
		               setIcon(android.R.drawable.ic_menu_delete);
		       subMenuDataLogger.add(1, MENU_BT_DTSTART, 4,
		               this.getString(R.string.mainlist_menu_dtstart)).
		               setIcon(android.R.drawable.ic_menu_add);
		       } 
		} else if (mDataSystem.getRunType().equals("BORING")
				|| mDataSystem.getRunType().equals("BORING_RETRY")) {

				menu.add(0, MENU_LOAD, 0,
						this.getString(R.string.mainlist_btn_load)).
						setIcon(android.R.drawable.ic_menu_set_as);
				menu.add(0, MENU_SEND, 0,
						this.getString(R.string.mainlist_btn_send)).
						setIcon(android.R.drawable.ic_menu_upload);
				
				menu.add(6, MENU_TRASH, 6,
						this.getString(R.string.mainlist_btn_trash)).
						setIcon(android.R.drawable.ic_menu_delete);
				
				menu.add(7, MENU_EXIT, 7,
						this.getString(R.string.common_btn_exit))
						.setIcon(android.R.drawable.ic_menu_close_clear_cancel);
				
				// メモリークリア（リトライモード時は非表示）
				menu.add(8, MENU_BT_MEM_CLEAR1, 8,
						this.getString(R.string.mainlist_btn_mem_clear)).
						setIcon(android.R.drawable.ic_menu_delete);

				// BORING has both a direct memory-clear item and a logger submenu.
				// onPrepareOptionsMenu shows exactly one of them.
				menu.add(9, MENU_DEV_SELECT, 9,
						this.getString(R.string.mainlist_menu_device_select)).
						setIcon(android.R.drawable.ic_menu_manage);
				menu.add(10, MENU_VERSION_CHECK, 10,
						this.getString(R.string.mainlist_menu_ver_check)).
						setIcon(android.R.drawable.ic_menu_recent_history);
				
				menu.add(11, MENU_RETRY_MODE, 11,
						this.getString(R.string.mainlist_menu_retry_mode)).
						setIcon(android.R.drawable.ic_menu_rotate);
				
				menu.add(12, MENU_ITEM_RENKEI, 12,
	 					this.getString(R.string.mainlist_menu_renkei)).
		 					setIcon(android.R.drawable.ic_menu_rotate);
				    		
					// Submenu holding memory clear and measurement start for the data logger.
					SubMenu subMenuDataLogger = menu.addSubMenu(2, MENU_SUB_LOGGER, 1,
							this.getString(R.string.mainlist_menu_data_logger));
					subMenuDataLogger.setIcon(android.R.drawable.ic_menu_manage);
					subMenuDataLogger.add(1, MENU_BT_MEM_CLEAR2, 3,
							this.getString(R.string.mainlist_btn_mem_clear)).
							setIcon(android.R.drawable.ic_menu_delete);
					subMenuDataLogger.add(1, MENU_BT_DTSTART, 4,
							this.getString(R.string.mainlist_menu_dtstart)).
							setIcon(android.R.drawable.ic_menu_add);
				
			}
		return true;

	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// For BORING, retry mode shows the logger submenu and hides the direct memory clear, and
		// normal mode does the opposite. Other run types keep the menu as created.
		if (mDataSystem.getRunType().equals("BORING")
				|| mDataSystem.getRunType().equals("BORING_RETRY")) {
			if (mDataSystem.getRetryModeFlg()) {
				menu.findItem(MENU_BT_MEM_CLEAR1).setVisible(false);
				menu.findItem(MENU_SUB_LOGGER).setVisible(true);
			}else{
					//機能を表示する。
					menu.findItem(MENU_BT_MEM_CLEAR1).setVisible(true);
					menu.findItem(MENU_SUB_LOGGER).setVisible(false);
			}
		}
		super.onPrepareOptionsMenu(menu);
		return true;
	}
	
	
	
	/**
	 * コンテキストメニュー生成処理
	 **/
	@Override
	public void onCreateContextMenu(android.view.ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		// Every row gets the same three items. onContextItemSelected reads the pressed row from
		// the menu info.
		menu.setHeaderTitle(this.getString(R.string.mainlist_context_menu_title));
		menu.add(0, SUB_MENU_SEND, 0, this.getString(R.string.mainlist_btn_send));
		menu.add(0, SUB_MENU_DEL, 0, 	this.getString(R.string.mainlist_context_menu_delete));
		menu.add(0, SUB_MENU_TRASH, 0, this.getString(R.string.mainlist_context_menu_trash));

	}

	/**
	 * Bluetoothデバイスに工事開始命令を送信する。
	 **/
	private void sendKOJISTART() {
		// Opens BtAccessActivity with BT_MODE 1 and no confirmation, along with the usual list,
		// index and run type.
		MainListActivity.this.setDataSystem(mDataSystem);
		Intent intent = new Intent(this, BtAccessActivity.class);

		setDeliveryData(BtAccessActivity.class, "BT_MODE", 1);
		setDeliveryData(DELI_KEY_LIST_DATA, mDataMainListItem);
		setDeliveryData(DELI_KEY_SELECTED_IDX, mSelectedIdx);
		setDeliveryData(DELI_KEY_RUNTYPE, mDataSystem.getRunType());

		// 画面遷移を開始
		nextActivity(intent, -1);
	}
	/**
	 * Bluetoothデバイスに工事終了命令を送信する。（確認表示あり）
	 **/
	private void sendKOJIEND() {
		     // Yes runs sendKOJIENDRun with BT_MODE 2. The cancel listener does nothing.
		     DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
		         @Override
		         public void onClick(DialogInterface dialog, int which) {
		             sendKOJIENDRun();
		         }
		     };
		     DialogInterface.OnClickListener listenerCanncel = new DialogInterface.OnClickListener() {
		         public void onClick(DialogInterface dialog, int whichButton) {
		             //何もしない
		         }
		     };
	     MessageDialog.showConfirmYesDialog(this,
	                 getText(R.string.common_alert_title_question),
	                 getString(R.string.mainlist_message_kojiend_confirm),
	                 listener,listenerCanncel);
	}

	/**
	 * Bluetoothデバイスに工事終了命令を送信する。(論理実行)
	 **/
	private void sendKOJIENDRun() {
		MainListActivity.this.setDataSystem(mDataSystem);
		Intent intent = new Intent(this, BtAccessActivity.class);

		// BT_MODE 2 is handed to BtAccessActivity, and the list, index and run type go along for
		// the return.
		setDeliveryData(BtAccessActivity.class, "BT_MODE", 2);
		setDeliveryData(DELI_KEY_LIST_DATA, mDataMainListItem);
		setDeliveryData(DELI_KEY_SELECTED_IDX, mSelectedIdx);
		setDeliveryData(DELI_KEY_RUNTYPE, mDataSystem.getRunType());

		// 画面遷移を開始
		nextActivity(intent, -1);
	}
	
	/**
	 * Bluetoothデバイスに計測開始設定命令を送信する。（確認表示あり）
	 **/
	private void sendDataDTSTART() {
		     // Yes runs sendDataDTSTARTRun with BT_MODE 3. Cancel leaves everything as is.
		     DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
		         @Override
		         public void onClick(DialogInterface dialog, int which) {
		             sendDataDTSTARTRun();
		         }
		     };
		     DialogInterface.OnClickListener listenerCanncel = new DialogInterface.OnClickListener() {
		         @Override
				public void onClick(DialogInterface dialog, int whichButton) {
		             //何もしない
		         }
		     };
		     MessageDialog.showConfirmYesDialog(this,
	                 getText(R.string.common_alert_title_question),
	                 getString(R.string.mainlist_message_dtstart_confirm),
	                 listener,listenerCanncel);
	}

	/**
	 * Bluetoothデバイスに計測開始設定命令を送信する。（論理実行）
	 **/
	private void sendDataDTSTARTRun()
	{
		MainListActivity.this.setDataSystem(mDataSystem);
		Intent intent = new Intent(this, BtAccessActivity.class);

		// BT_MODE 3, otherwise identical to the other BtAccessActivity transitions.
		setDeliveryData(BtAccessActivity.class, "BT_MODE", 3);
		setDeliveryData(DELI_KEY_LIST_DATA, mDataMainListItem);
		setDeliveryData(DELI_KEY_SELECTED_IDX, mSelectedIdx);
		setDeliveryData(DELI_KEY_RUNTYPE, mDataSystem.getRunType());

		// 画面遷移を開始
		nextActivity(intent, -1);
	}
	
	/**
	 * Bluetoothデバイスに計測終了設定命令を送信する。（確認表示あり）
	 **/
	private void sendDataDTEND() {
		     // Yes runs sendDataDTENDRun with BT_MODE 4. Cancel leaves everything as is.
		     DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
		         @Override
		         public void onClick(DialogInterface dialog, int which) {
		             sendDataDTENDRun();
		         }
		     };
		     DialogInterface.OnClickListener listenerCanncel = new DialogInterface.OnClickListener() {
		         @Override
				public void onClick(DialogInterface dialog, int whichButton) {
		             //何もしない
		         }
		     };
		     MessageDialog.showConfirmYesDialog(this,
	                 getText(R.string.common_alert_title_question),
	                 getString(R.string.mainlist_message_dtend_confirm),
	                 listener,listenerCanncel);
	}

	/**
	 * Bluetoothデバイスに計測終了設定命令を送信する。（論理実行）
	 **/
	private void sendDataDTENDRun()
	{
		MainListActivity.this.setDataSystem(mDataSystem);
		Intent intent = new Intent(this, BtAccessActivity.class);

		// BT_MODE 4, otherwise identical to the other BtAccessActivity transitions.
		setDeliveryData(BtAccessActivity.class, "BT_MODE", 4);
		setDeliveryData(DELI_KEY_LIST_DATA, mDataMainListItem);
		setDeliveryData(DELI_KEY_SELECTED_IDX, mSelectedIdx);
		setDeliveryData(DELI_KEY_RUNTYPE, mDataSystem.getRunType());

		// 画面遷移を開始
		nextActivity(intent, -1);
	}
	
	/**
	 * Bluetoothデバイスにメモリクリア命令を送信する。
	 **/
	private void sendDataMEMCL()
	{
		MainListActivity.this.setDataSystem(mDataSystem);
		Intent intent = new Intent(this, BtAccessActivity.class);
	
		// Memory clear opens BtAccessActivity with BT_MODE 5 without asking first.
		setDeliveryData(BtAccessActivity.class, "BT_MODE", 5);
		setDeliveryData(DELI_KEY_LIST_DATA, mDataMainListItem);
		setDeliveryData(DELI_KEY_SELECTED_IDX, mSelectedIdx);
		setDeliveryData(DELI_KEY_RUNTYPE, mDataSystem.getRunType());
		
		// 画面遷移を開始
		nextActivity(intent, -1);
	}
	/**
	 * コンテキストメニューのイベント処理(Send)
	 */
	@Override
	public boolean onContextItemSelected(
			android.view.MenuItem item) {
		
		boolean result = true;
		
		AdapterView.AdapterContextMenuInfo info;
        // The position here is the long-pressed row, which may differ from the checked row.
        info = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
        
		switch (item.getItemId()) {
			case SUB_MENU_SEND: {
	   	         // SendData also moves mSelectedIdx to the long-pressed row.
	   	         SendData(info.position);
				break;
			}
			case SUB_MENU_DEL: {
	    		this.DeleteData(info.position);
		   		break;
			}
			case SUB_MENU_TRASH: {
				 // Trash asks for no confirmation. The row is removed from the list and the
				 // selection updated before the folder is moved.
				 DataMainListItem listItem = mList_adapter.getItem(info.position);
		         mSelectedKoban = listItem.getKouban();
		         mSelectedDatapath = listItem.getDataPath();
		         mSelectedIdx = info.position;
		         mDataMainListItem.remove(mSelectedIdx);
				 mList_adapter.notifyDataSetChanged();
				 // Moves the check mark one row up, clamped at 0.
				 selectPreviousRow();
			
		    	 // The stored path ends with a separator, which File drops, so dataFile names the
		    	 // kouban folder and parentDir the dated folder above it. The target is TRASHPATH
		    	 // + dated name + separator + kouban name.
		    	 File dataFile = new File(mSelectedDatapath);
		    	 File parentDir = new File(dataFile.getParent());
			     String targetPath = mDataSystem.getTRASHPATH() + parentDir.getName() + File.separator + dataFile.getName();
		    	 FileAccess.moveDirectory(mSelectedDatapath ,targetPath);
				 // The dated folder is removed afterwards. File.delete removes a directory only
				 // when it is empty.
				 parentDir.delete();
				 break;
			}
			default:
				result =super.onContextItemSelected(item); // 継承元のメソッド呼び出し。
				break;
			}
			return result;
}

	// ////////////////////////////////////////////////////////////////////////////////
	// アダプタクラス
	// ////////////////////////////////////////////////////////////////////////////////
	/**
	 * 現場リスト表示用のクラス
	 */
	public class ListAdapter extends ArrayAdapter<DataMainListItem> {
		/**
		 * コンストラクタ
		 * 
		 * @param context
		 */
		public ListAdapter(Context context) {
			// ArrayAdapter keeps the list passed here, so mDataMainListItem must be filled before
			// construction. The kouban TextView id is the view the base class fills.
			super(context, R.layout.mainlist_dtl, R.id.mainlist_dtl_kouban,
					mDataMainListItem);
		}

		/**
		 * リストの表示処理
		 * 
		 * @param position
		 * @param convertView
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			// /////////////////////////////////////////////////////////////////////////////////////
			// ビューの再利用とタグの利用
			// /////////////////////////////////////////////////////////////////////////////////////
			if (convertView == null) {
				// 再利用するビューがない場合は ArrayAdapter で定義された getView() でビューを生成する
				convertView = super.getView(position, convertView, parent);
			}

			// /////////////////////////////////////////////////////////////////////////////////////
			// シートリスト要素の設定
			// /////////////////////////////////////////////////////////////////////////////////////
			DataMainListItem listdata = mDataMainListItem
					.get(position);

			// /////////////////////////////////////////////////////////////////////////////////////
			// タグの作成
			// /////////////////////////////////////////////////////////////////////////////////////
			String kouban = listdata.getKouban();
			// Row fields read from mDataMainListItem by the same position the adapter reports.
			String sekoudate = listdata.getDate();
			String sekoutime = listdata.getTime();
			int honsu = listdata.getHonsu();
			int status = listdata.getStatus();
			// The tag concatenates kouban, date, time, count and status. For example, kouban K1
			// with count 3 and status 1 ends in "...31".
			String tag = kouban + sekoudate + sekoutime + honsu + status;

			// A recycled view is updated in place. Only a missing view is inflated through the
			// base getView.
			convertView.setTag(tag);

			// /////////////////////////////////////////////////////////////////////////////////////
			// コントロールの設定
			// /////////////////////////////////////////////////////////////////////////////////////
			TextView tvKouban = (TextView) convertView.findViewById(R.id.mainlist_dtl_kouban);
			TextView tvDate = (TextView) convertView.findViewById(R.id.mainlist_dtl_date);
			TextView tvTime = (TextView) convertView.findViewById(R.id.mainlist_dtl_time);
			TextView tvHonsu = (TextView) convertView.findViewById(R.id.mainlist_dtl_honsu);
			TextView tvStatus = (TextView) convertView.findViewById(R.id.mainlist_dtl_status);
			tvKouban.setText(kouban);
			tvDate.setText(sekoudate);
			tvTime.setText(sekoutime);
			tvHonsu.setText(String.valueOf(honsu));

			// Not sent, error and pile error are red, and complete and any other status are white.
			// The status text comes from string resources.
			if (status == STATUS_WORKING) {
				tvStatus.setText(MainListActivity.this.getString(R.string.mainlist_status_notsend));
				tvStatus.setTextColor(Color.RED);
			} else if (status == STATUS_COMPLETE) {
				tvStatus.setText(MainListActivity.this.getString(R.string.mainlist_status_complete));
				tvStatus.setTextColor(Color.WHITE);
			} else if (status == STATUS_ERROR) {
				tvStatus.setText(MainListActivity.this.getString(R.string.mainlist_status_error));
				tvStatus.setTextColor(Color.RED);
			}else if (status == STATUS_PILEERROR) {
				tvStatus.setText(MainListActivity.this.getString(R.string.mainlist_status_pileerror));
				tvStatus.setTextColor(Color.RED);
			}else {
				tvStatus.setText(MainListActivity.this.getString(R.string.mainlist_status_nowork));
				tvStatus.setTextColor(Color.WHITE);
			}

			return convertView;
		}
	}

	// ////////////////////////////////////////////////////////////////////////////////
	// ユーザメソッド
	// ////////////////////////////////////////////////////////////////////////////////
	/**
	 * 設定リスト項目取得
	 **/
	private int loadData() {
		// The whole scan sits in one try. Any exception ends it, keeps the rows added so far, and
		// the method still returns 0.
		try {
			// A new list object on each call, so an adapter created earlier keeps the old one.
			mDataMainListItem = new ArrayList<DataMainListItem>();
			String wSendFlg = null;

			// 現場フォルダ検索
			File[] subFile = FileAccess.GetDirList(mDataSystem.getDATAPATH(),FileAccess.SORT_DESC);
			// Counts data files only. Result, GPS, MTD, UPD, AGM, ZIP and CRP files and the sent,
			// error and pile-error marker files are excluded, all compared without regard to case.
			FileFilter sekouFileFilter = new FileFilter() {
				public boolean accept(File file) {
					if (file.isFile()) {
						if((file.getName().toUpperCase().endsWith(".RES")) ||	//結果ファイルを除く
								(file.getName().toUpperCase().endsWith(".GPS")) || //GPSファイルを除く
								(file.getName().toUpperCase().endsWith(".MTD")) || //MTDファイルを除く
								(file.getName().toUpperCase().endsWith(".UPD")) || //カウンターファイルを除く
								(file.getName().toUpperCase().endsWith(".AGM")) || //AGMファイルを除く
								(file.getName().toUpperCase().endsWith(".ZIP")) || //zipファイル除く
								(file.getName().toUpperCase().endsWith(".CRP")) || //crpファイル除く
								(file.getName().toUpperCase().equals(mDataSystem.getSendedFile().toUpperCase())) || //送信済ファイルを除く
								(file.getName().toUpperCase().equals(mDataSystem.getErrorFile().toUpperCase())) || //ERRORファイルを除く
								(file.getName().toUpperCase().equals(mDataSystem.getErrorPileFile().toUpperCase())) )//ERRパイルファイルを除く
						{
							return false;
						}else
						{
							return true;
						}
					}
					return false;
				}
			};
			
			// Accepts only files ending in .UPD. Their names, minus the extension, are compared as
			// yyyyMMddHHmmss timestamps.
			FileFilter updFileFilter = new FileFilter() {
				public boolean accept(File file) {
					if (file.isFile()) {
						if(file.getName().toUpperCase().endsWith(".UPD")){
							return true;
						}
					}
					return false;
				}
			};
			
			String wKouban ;
			String wSekouDt ;
			int wHonsu ;
			int wStatus;
			String wDataPath;

			// Each dated folder is expected to hold its kouban folder as the first listed entry.
			// Plain files at this level are ignored.
			for (int n = 0; n < subFile.length; n++) {
				if(subFile[n].isDirectory())
				{
					File[] sekouDirFiles = subFile[n].listFiles(); 
					if(sekouDirFiles!=null&&sekouDirFiles.length>0){
						// The first entry's name becomes the kouban, and the dated folder's name
						// becomes the date source.
						wKouban = sekouDirFiles[0].getName();
						wSekouDt = subFile[n].getName();
						// Prefixing "20" turns the folder's two-digit year into a four-digit one
						// for comparison with the cutoff.
						String wDateTime = "20" + wSekouDt;
						
						
						boolean addflg;
						//保存期限を過ぎたフォルダはゴミ箱に移動する。
						if(mDataSystem.getTRASH_FLG().equals("1"))
						{
							//最終更新日(.UPDファイル名)で判定する
							//sekouDirFiles[0]のフォルダ(もしくはファイル)が存在することが前提
							Calendar calendar = Calendar.getInstance();
							// The cutoff is now minus TRASH_DATE days. With TRASH_DATE 30,
							// anything last updated more than 30 days ago is old.
							calendar.add(Calendar.DAY_OF_MONTH, mDataSystem.getTRASH_DATE() * -1);
							SimpleDateFormat dtFmt = new SimpleDateFormat(
									"yyyyMMddHHmmss");
							String strDate = null;
							
							File[] updFiles;
							try {
								// The descending sort makes the newest UPD file the one that
								// decides the folder's age.
								updFiles = FileAccess.GetFileList(sekouDirFiles[0].getPath(), updFileFilter, FileAccess.SORT_DESC);
								if(updFiles.length > 0)
								{
									strDate = updFiles[0].getName().toUpperCase().replace(".UPD", "");
								}else{
									//.updファイルがない時、現場フォルダ名(現場登録日)を使用
									strDate = null;
								}
								
								if(strDate==null)
								{
									// Without any UPD file, the folder's own name prefixed with
									// "20" is used instead.
									strDate = wDateTime;
								}

			                	// The comparison is by string. A 12-character folder-name date
			                	// equal to the cutoff's first 12 characters counts as older,
			                	// because the shorter string sorts first.
			                	if(strDate.compareTo(dtFmt.format(calendar.getTime()))<0)
			                	{
			                		//ゴミ箱に移動
									FileAccess.moveDirectory(subFile[n].getPath() ,mDataSystem.getTRASHPATH()+subFile[n].getName());
									addflg = false;
			                	}else{
			                		addflg = true;
			                	}
								
							} catch (Exception e) {
								e.printStackTrace();
								
								// If the age check or the move fails, the folder is left where it
								// is but not listed.
								addflg = false;
							}
						}
						else{
							addflg = true;
						}
						
						if(addflg)
						{						
						
							// The number of data files in the kouban folder, as filtered above,
							// becomes the count shown in the row.
							wHonsu = FileAccess.GetFileList(sekouDirFiles[0].getPath(),
									sekouFileFilter, FileAccess.SORT_ASC).length;
							//ERROR　処理対応
							if(
									(new File(sekouDirFiles[0].getPath() + File.separator
											+ mDataSystem.getErrorFile()))
													.exists()
							)
							{
											// The error marker takes precedence, then the
											// pile-error marker, then the sent marker. A folder
											// with none of them is still working.
											wStatus = STATUS_ERROR;
							}else if(
									(new File(sekouDirFiles[0].getPath() + File.separator
											+ mDataSystem.getErrorPileFile()))
													.exists()
							)
							{
											wStatus = STATUS_PILEERROR;
							}else if (
									(new File(sekouDirFiles[0].getPath() + File.separator
											+ mDataSystem.getSendedFile()))
													.exists()) {
											wStatus = STATUS_COMPLETE;
							}else{
								wStatus = STATUS_WORKING;
							}
	
							// The path ends with a separator so that callers can append marker
							// file names directly.
							wDataPath = sekouDirFiles[0].getPath() + File.separator;
	
							DataMainListItem dataMainItem = new DataMainListItem();
							dataMainItem.setKouban(wKouban);
							String work = wSekouDt;
							// An empty name gives a blank date and time. Otherwise a ten-character
							// name ABCDEFGHIJ becomes 20AB/CD/EF and GH:IJ, and a shorter name
							// throws, which ends the scan.
							if (work.equals("")) {
								dataMainItem.setDate("");
								dataMainItem.setTime("");
							} else {
								String wDate = "20" + work.substring(0, 2);
								wDate += "/" + work.substring(2, 4);
								wDate += "/" + work.substring(4, 6);
								String wTime = work.substring(6, 8);
								wTime += ":" + work.substring(8, 10);
								dataMainItem.setDate(wDate);
								dataMainItem.setTime(wTime);
							}
	
							dataMainItem.setHonsu(wHonsu);
							// wSendFlg is never assigned, so every row stores null.
							dataMainItem.setSendFlg(wSendFlg);
							dataMainItem.setDataPath(wDataPath);
							dataMainItem.setStatus(wStatus);
							
							mDataMainListItem.add(dataMainItem);
						}
					}
					else
					{
						// Dated folders that are empty, or whose listing fails, are deleted
						// instead of listed.
						subFile[n].delete();
					}
			}
			}
		} catch (Exception e) {
		}
		return 0;
	}

	// デバイス選択画面からの結果処理
	@Override
	protected void onActivityResult(int pRequestCode, int pResultCode,
			Intent pData) {
		super.onActivityResult(pRequestCode, pResultCode, pData);
		
		// Results for other request codes are left to the base class only.
		if(pRequestCode != RQ_DEVICE_SELECTED_WITH_IMPORT
					&& pRequestCode != RQ_DEVICE_SELECTED) {
			return;
		}
		
		if (pResultCode == Activity.RESULT_OK) {
			Bundle bundle = pData.getExtras();
			if (bundle == null)
				return;
			// The returned extras carry the chosen device and a settings object. The device lists
			// are copied back even when no device was chosen.
			DataBtMachineManage bt = (DataBtMachineManage) bundle.get("SelectedDeive");
			DataSystem dataSystem = ((DataSystem) bundle.get("DATA_SYSTEM"));
			mDataSystem.setListBtMachineManageHistory(dataSystem.getListBtMachineManageHistory());
			mDataSystem.setListBtMachineManage(dataSystem.getListBtMachineManage());
			if (bt != null) {
				String msg = MessageFormat.format(
						this.getString(R.string.mainlist_message_device_selected),
						bt.getMACHINEID(), bt.getSERIALNO());
				Toast.makeText(MainListActivity.this, msg, Toast.LENGTH_SHORT).show();
				// Stores the chosen device as the last connection, writes the settings to storage
				// and republishes them for the next screens.
				mDataSystem.setLastConnectBTDeviceAddress(bt.getSERIALNO());
				mDataSystem.setLastConnectBTDeviceName(bt.getMACHINEID());
				mDataSystem.setLastConnectBTDevicePin(bt.getPINCODE());
				DataSystemAccess.UpdateSystemData(mDataSystem);
				MainListActivity.this.setDataSystem(mDataSystem);
				Toast.makeText(MainListActivity.this, msg, Toast.LENGTH_SHORT).cancel();
				// With the import request code, the chosen device goes straight on to
				// ConstructionSelectActivity with the usual list, index and run type.
				if(pRequestCode == RQ_DEVICE_SELECTED_WITH_IMPORT) {
					Intent intent = new Intent(this, 
							ConstructionSelectActivity.class);
					setDeliveryData(ConstructionSelectActivity.class, 
							"SelectedDeive", bt);
					setDeliveryData(DELI_KEY_LIST_DATA, mDataMainListItem);
					setDeliveryData(DELI_KEY_SELECTED_IDX, mSelectedIdx);
					setDeliveryData(DELI_KEY_RUNTYPE, mDataSystem.getRunType());
					nextActivity(intent, -1);
				}
			}
		} else {
			// 選択されていない
			Toast.makeText(MainListActivity.this,
					this.getString(R.string.mainlist_message_no_device_selected),
					Toast.LENGTH_LONG).show();
			// On cancel, only the machine list is copied back from the returned settings.
			Bundle bundle = pData.getExtras();
			if(bundle != null) {
				DataSystem dataSystem = ((DataSystem) bundle.get("DATA_SYSTEM"));
				mDataSystem.setListBtMachineManage(dataSystem.getListBtMachineManage());
			}
		}
	}

	/**
	 * ｱｸﾃｨﾋﾞﾃｨ呼び出し処理
	 **/
	@SuppressLint("NewApi")
	private boolean SendData(int pPosition) {
		
        // Makes the given row the current one, so its kouban, path and index are what the dialog
        // listener later passes on.
        DataMainListItem listItem = mList_adapter.getItem(pPosition);
        mSelectedKoban = listItem.getKouban();
        mSelectedDatapath = listItem.getDataPath();
        mSelectedIdx = pPosition;
        int status = listItem.getStatus();
		
        File file = new File(mSelectedDatapath
                + mDataSystem.getSendedFile());
        // An already-sent folder only gets a toast and never reaches the send screen.
        if (file.exists()) {
            StringBuilder msg = new StringBuilder();
            msg.setLength(0);
            msg.append(this.getText(R.string.mainlist_toast_send_sended));
            msg.append(mSelectedKoban);
            msg.append(this.getText(R.string.mainlist_toast_send_sended_end));
            Toast.makeText(this, msg.toString(), Toast.LENGTH_SHORT).show();
        } else {
		    StringBuilder msg = new StringBuilder();
		    msg.setLength(0);
			msg.append(mSelectedKoban);
			// The confirmation suffix depends on the status. Complete or unknown statuses get the
			// kouban alone.
			if(status == STATUS_WORKING) {
				msg.append(this.getText(R.string.mainlist_message_send_confirm));
			}else if(status == STATUS_ERROR) {
				msg.append(this.getText(R.string.mainlist_message_send_confirm_error));
			}else if(status == STATUS_PILEERROR) {
				msg.append(this.getText(R.string.mainlist_message_send_confirm_pileerror));
			}
		     // On Yes, kouban and path go out under plain keys. SendDataEnd reads KOBAN back after
		     // a successful send.
		     DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
		         @Override
		         public void onClick(DialogInterface dialog, int which) {
		        	 // コンテキスト（ここでは this）を呼び出し元アクティビティに設定。
		        	 // 必ず次の画面で最初に呼び出すこと！
		        	 MainListActivity.this.setDataSystem(mDataSystem);
		        	 // 呼び出すアクティビティを DataSendActivity に設定
		        	 Intent intent = new Intent(MainListActivity.this, 
		        			 	DataSendActivity.class);
		        	 // 次に渡すデータを登録
		        	 setDeliveryData("KOBAN", mSelectedKoban);
		        	 setDeliveryData("DATAPATH", mSelectedDatapath);
		        	 setDeliveryData(DELI_KEY_LIST_DATA,mDataMainListItem);
		        	 setDeliveryData(DELI_KEY_SELECTED_IDX,mSelectedIdx);
					setDeliveryData(DELI_KEY_RUNTYPE, mDataSystem.getRunType());
		        	 // 画面遷移を開始
		        	 nextActivity(intent, -1);
		         }
		     };
		     MessageDialog.showConfirmYesDialog(this,
		                 getText(R.string.common_alert_title_question),
		                 msg.toString(),
		                 listener);
        }
        
        return true;
	}

	/**
	 * 送信完了 処理
	 **/
	@SuppressLint("NewApi")
	private void SendDataEnd() {
		// Reads the kouban that SendData stored before opening the send screen.
		mSelectedKoban =  this.getDeliveryData("KOBAN");
        StringBuilder msg = new StringBuilder();
        msg.setLength(0);
        msg.append(this.getText(R.string.mainlist_toast_send_comp));
        msg.append(mSelectedKoban);
        msg.append(this.getText(R.string.mainlist_toast_send_comp_end));
        // Cleared so the toast is not shown again on a later initialisation without a new send.
        mSendComp = false;
        Toast.makeText(this, msg.toString(), Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * 削除 処理
	 **/
	@SuppressLint("NewApi")
	private boolean DeleteData(int pPosition) {
		
        // Captures the row before confirmation. On Yes the whole dated folder above the kouban
        // folder is deleted with everything in it, and then the row is removed.
        DataMainListItem listItem = mList_adapter.getItem(pPosition);
        mSelectedKoban = listItem.getKouban();
        mSelectedDatapath = listItem.getDataPath();
        mSelectedIdx = pPosition;
		StringBuilder msg = new StringBuilder();
		msg.setLength(0);
		msg.append(mSelectedKoban);
		msg.append(this.getText(R.string.mainlist_message_delete_confirm));
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				//ファイル削除
				File file = new File(mSelectedDatapath);
				// The stored path ends with a separator, so its parent is the dated folder, not
				// the kouban folder.
				File fileParent = new File(file.getParent()); 
				FileAccess.deleteFile(fileParent);
				
				// 現場リストの削除
				mDataMainListItem.remove(mSelectedIdx);
				// The list is refreshed before DeleteDataEnd moves the selection, so the new count
				// is used.
				mList_adapter.notifyDataSetChanged();
				
				// 削除完了通知
				DeleteDataEnd();
			}
		};
		MessageDialog.showConfirmYesDialog(this,
				this.getText(R.string.common_alert_title_question),
				msg.toString(),
				listener);
		return true;
	}
	
	/**
	 * 削除完了 処理
	 **/
	@SuppressLint("NewApi")
	private void DeleteDataEnd() {
        // Toasts the deleted kouban and moves the check mark up one row.
        StringBuilder msg = new StringBuilder();
        msg.setLength(0);
        msg.append(this.getText(R.string.mainlist_toast_delete_comp));
        msg.append(mSelectedKoban);
        msg.append(this.getText(R.string.mainlist_toast_delete_comp_end));
        Toast.makeText(this, msg.toString(), Toast.LENGTH_SHORT).show();
        selectPreviousRow();
	}

	/**
	 * 選択位置を一つ前に戻す（削除・ゴミ箱へ移動の後）
	 **/
	private void selectPreviousRow() {
        // Runs after the row has been removed and the adapter notified, so getCount is the new
        // size. An empty list leaves mSelectedIdx unchanged.
        if (mList_main.getCount() > 0) {
            // After a delete or trash, the selection moves one row up and is clamped to 0. This keeps it
            // within range when the last row was removed.
            mSelectedIdx--;
            // For example, removing row 3 leaves row 2 checked, and removing row 0 gives -1, which
            // becomes 0.
            if (mSelectedIdx < 0){
                mSelectedIdx = 0;
            }
            mList_main.setItemChecked(mSelectedIdx, true);
            
        }
	}
	
	/**
	 * Returns null when no address is stored. Otherwise it builds a record from the matching
	 * machine entry; with no match, name, serial and PIN are null and the kind is 0, but the
	 * stored address is kept.
	 */
	private DataBtMachineManage getLastConnectedInfo() {
		String devAddress = mDataSystem.getBluetoothDeviceAddress();
		if(devAddress == null || devAddress.length() == 0){
			return null;
		}
		//コロンを削除した文字列を生成
		String devAddressCheck = devAddress.replace(":", "");
		String devName = null;
		String devSerial = null;
		String devPinCode = null;
		int devBtKbn = 0;
		// BTアドレスに一致するデバイスを検索
		for (DataBtMachineManage item : mDataSystem
				.getListBtMachineManage()) {
			// The first matching entry wins.
			if (devAddressCheck.equalsIgnoreCase(item.getBTADDRESS())) {
				devName = item.getMACHINEID();
				devSerial = item.getSERIALNO();
				devPinCode = item.getPINCODE();
				devBtKbn = item.getBTKBN();
				break;
			}
		}
		return new DataBtMachineManage(devName, devSerial, devAddress, devPinCode, devBtKbn, "");
	}

	/**
	 * デバイス選択画面へ遷移する。
	 **/
	private void changeSelectedDevice() {
		// Opens the same selection screen as loading, but with a null device, so a device is
		// chosen from scratch.
		MainListActivity.this.setDataSystem(mDataSystem);
		Intent intent = new Intent(this, ConstructionSelectActivity.class);
		setDeliveryData(ConstructionSelectActivity.class,
				"SelectedDeive", null);
		setDeliveryData(DELI_KEY_HAS_UPDATE, mHasUpdated);
		setDeliveryData(DELI_KEY_LIST_DATA, mDataMainListItem);
		setDeliveryData(DELI_KEY_SELECTED_IDX, mSelectedIdx);
		setDeliveryData(DELI_KEY_RUNTYPE, mDataSystem.getRunType());
		nextActivity(intent, -1);
	}

	/**
	 * リトライモードに変更する（変更確認あり）
	 **/
	private void changeRetryMode() {
		// showDialog calls onCreateDialog the first time and onPrepareDialog on every show.
		showDialog(PASSWORD_DIALOG);
	}
	
	/**
	 * リトライモード、デモモードのヒント設定
	 **/
	private void changeHintMsgDisp(){
		// リトライモード
		// デモモード
		String hintText = "";
		// The title uses app_name2 in retry mode and app_name1 otherwise, followed by the assembly
		// version. The hint text is the retry hint followed by the demo hint.
		if (mDataSystem != null && mDataSystem.getRetryModeFlg()) {
			hintText = this.getString(R.string.mainlist_retry_mode_hint);
			setTitle(this.getString(R.string.app_name2) + "[Ver."+ mDataSystem.getAssemblyVersion() +"]"); 
		}else{
			setTitle(this.getString(R.string.app_name1) + "[Ver."+ mDataSystem.getAssemblyVersion() +"]"); 
		}
		if (mDataSystem != null && mDataSystem.getDemoModeFlg()) {
			hintText += this.getString(R.string.mainlist_demo_mode_hint);
		}
		// A non-empty hint shows the bar and reserves mHintHeight pixels at the bottom of the main
		// layout. Otherwise both are removed.
		if (!hintText.equals("")) {
			TextView tvModeHint = (TextView) this.findViewById(R.id.MainListModeHint);
			tvModeHint.setText(hintText);
			((LinearLayout) this.findViewById(R.id.MainListLLModeHint)).setVisibility(View.VISIBLE);
			((LinearLayout) this.findViewById(R.id.MainList_main)).setPadding(0, 0, 0, mHintHeight);

		} else {
			((LinearLayout) this.findViewById(R.id.MainListLLModeHint)).setVisibility(View.GONE);
			((LinearLayout) this.findViewById(R.id.MainList_main)).setPadding(0, 0, 0, 0);
		}
		
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus) {
			TextView tvModeHint = (TextView) this.findViewById(R.id.MainListModeHint);
			// The height is taken once the window has focus and layout is done. A height of 0, as
			// for the hidden bar, keeps the previous value.
			if (tvModeHint.getHeight()!=0) {
				mHintHeight = tvModeHint.getHeight();
			}
		}
	}

}
