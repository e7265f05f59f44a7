/*
 * Collects search conditions for re-linking photo projects: a start and end date, an optional
 * SYOZOKU picked from a spinner, and project number, name and address text. On a forward arrival
 * it deletes both cached list files, sets the dates to today and downloads the SYOZOKU list on a
 * worker thread. The worker then posts to progressbarHandler1, which parses the list and draws the
 * screen. On any other arrival, it restores the conditions and the list from delivery data instead
 * of downloading. Search deletes the old project list, downloads a new one with the conditions on
 * a worker thread and posts to progressbarHandler2. That handler parses the file and opens
 * DataRenkeiPhotoListActivity, saving the conditions so this screen can be redrawn with them
 * later.
 */
package jp.co.dradelor.gweb.apps.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TableRow;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import jp.co.dradelor.gweb.common.base.GWebBaseActivity;
import jp.co.dradelor.gweb.common.data.DataCalledCondition;
import jp.co.dradelor.gweb.common.net.InternetAccess;
import jp.co.dradelor.gweb.common.util.FileAccess;
import jp.co.dradelor.gweb.common.util.MessageDialog;
import jp.co.dradelor.gweb.data.access.DataPhotoProjectListHandler;
import jp.co.dradelor.gweb.data.access.DataPhotoSyozokuManageHandler;
import jp.co.dradelor.gweb.data.common.DataPhotoProjectList;
import jp.co.dradelor.gweb.data.common.DataPhotoSyozokuManage;
import jp.co.dradelor.gweb.data.common.DataSystem;
import jp.co.dradelor.gweb.reinforcement.ybm.R;

/**
 * 再連携検索条件アクティビティ
 */
public class DataRenkeiCondActivity extends GWebBaseActivity {

	/** オプションメニューID：戻る */
	private final int MENU_ID_RETURN = Menu.FIRST;
	/** オプションメニューID：検索 */
	private final int MENU_ID_SEARCH = Menu.FIRST + 1;


	/**
	 * Both pickers are looked up again in initWindows, and the search thread reads their current
	 * values.
	 */
	private DatePicker mDatePickerEnd;
	private DatePicker mDatePickerStart;
	private Spinner mSpinnerSyozoku;
	private EditText mEtBukkenNo;
	private EditText mEtBukkenNm;
	private EditText mEtAddress;
	/**
	 * The last drawn or searched dates, with the month zero-based as Calendar.MONTH and DatePicker
	 * use it; initWindows draws from these and disoPhotoProjectList saves them for the return
	 * trip.
	 */
	private int mDatePickerEndYear;
	private int mDatePickerEndMonth;
	private int mDatePickerEndDay;
	private int mDatePickerStartYear;
	private int mDatePickerStartMonth;
	private int mDatePickerStartDay;

	/**
	 * Read from the previous screen in initialize_begin; disoPhotoProjectList passes
	 * ENTRYDATETIME, koban and USERID on to the photo list screen without changing them.
	 */
	private String mENTRYDATETIME;
	private String mSelectedKoban;
	private String mUSERID;
	/**
	 * Label for spinner position 0, which means no SYOZOKU filter, so spinner position p maps to
	 * mPhotoSyozokuList index p-1.
	 */
	private String mSpinnerItemAllLiteral;
	/**
	 * An empty string means no SYOZOKU chosen yet; initWindows then preselects the entry whose
	 * DEFAULTFLG is "1".
	 */
	private String mSyozokuID;
	private String mProjectNo;
	private String mProjectNm;
	private String mProjectAddress;


	/**
	 * Source of the server settings, the download folder and the two list file names used
	 * throughout.
	 */
	private DataSystem mDataSystem;

	/**
	 * Set by the method that starts a download and dismissed by the matching handler; each handler
	 * does nothing while this is null.
	 */
	private ProgressDialog mProgressDlg;
    /**
     * Filled by readSyozokuList from the downloaded XML or restored from delivery data; stays null
     * if no file was ever parsed.
     */
    private List<DataPhotoSyozokuManage> mPhotoSyozokuList;
    /**
     * Spinner labels rebuilt by SetListData on every draw.
     */
    private List<String> mListSyozoku;
    /**
     * Parsed project list handed to the photo list screen.
     */
    private List<DataPhotoProjectList> mRenkeiPhotoList;


	// 再連携でのデリゲータキー
	/** 再連携所属リスト */
	public static final String DELI_KEY_SYOZOKU_LIST = "SYOZOKULIST";
	/** 再連携所属ID */
	public static final String DELI_KEY_COND_SYOZOKUID = "COND_SYOZOKUID";
	/** 再連携案件No */
	public static final String DELI_KEY_COND_PROJECTNO = "COND_PROJECTNO";
	/** 再連携案件名 */
	public static final String DELI_KEY_COND_PROJECTNM = "COND_PROJECTNM";
	/** 再連携案件住所 */
	public static final String DELI_KEY_COND_PROJECTADDRESS = "COND_PROJECTADDRESS";
	/** 再連携開始年 */
	public static final String DELI_KEY_COND_DATE_START_YEAR = "COND_DATE_START_YEAR";
	/** 再連携開始月 */
	public static final String DELI_KEY_COND_DATE_START_MONTH = "COND_DATE_START_MONTH ";
	/** 再連携開始日 */
	public static final String DELI_KEY_COND_DATE_START_DAY = "COND_DATE_START_DAY";
	/** 再連携終了年 */
	public static final String DELI_KEY_COND_DATE_END_YEAR = "COND_DATE_END_YEAR";
	/** 再連携終了月 */
	public static final String DELI_KEY_COND_DATE_END_MONTH = "COND_DATE_END_MONTH";
	/** 再連携終了日 */
	public static final String DELI_KEY_COND_DATE_END_DAY = "COND_DATE_END_DAY";
	/** 再連携選択入場日時 */
	public static final String DELI_KEY_SELECT_ENTRYDATETIME = "SELECTENTRYDATETIME";
	/** 再連携選択個番サイン */
	public static final String DELI_KEY_SELECT_KOBAN = "SELECTKOBAN";
	/** 再連携選択USERID */
	public static final String DELI_KEY_SELECT_USERID = "SELECTUSERID";



	@Override
	public void onCreate(Bundle savedInstanceState) {
		// このアクティビティをレイアウトリソースで初期化します。
		this.setContentView(R.layout.data_renkei_cond);

		super.onCreate(savedInstanceState);
	}

	@Override
    protected void onResume() {
    	super.onResume();

    }

	/**
	 * 画面初期化処理（前半）
	 */
	@Override
	protected void initialize_begin() {

		// Menu items and the back key reach these handlers through performClick on the same
		// buttons.
		Button btnBack = (Button)findViewById(R.id.DataRenkeiCondBtnBack);
		btnBack.setOnClickListener(OnBtnBackClick);

		Button btnSearch = (Button)findViewById(R.id.DataRenkeiCondBtnSearch);
		btnSearch.setOnClickListener(OnBtnSearchClick);


		mDatePickerStart = (DatePicker)this.findViewById(R.id.DataRenkeiCondDateStart);
		mDatePickerEnd = (DatePicker)this.findViewById(R.id.DataRenkeiCondDateEnd);

		// データシステムデータ取得
		mDataSystem = this.getDataSystem();

		// Read once here so SetListData can put it at the head of each rebuilt spinner list.
		mSpinnerItemAllLiteral = this.getText(R.string.data_renkei_cond_const_all_literal).toString();

		// 再連携選択入場日時取得
		mENTRYDATETIME = getDeliveryData(DELI_KEY_SELECT_ENTRYDATETIME);
		// Kept only to forward to the next screen in disoPhotoProjectList.
		mSelectedKoban = getDeliveryData(DELI_KEY_SELECT_KOBAN);
		mUSERID = getDeliveryData(DELI_KEY_SELECT_USERID);

	}

	/**
	 * 画面初期化処理（後半）
	 */
	@Override
	protected void initialize_end() {

		// 遷移元画面の情報を取得
		DataCalledCondition condition = this.getCalledCondition();

		// 前画面から遷移して来た場合は処理
		if(condition.getDirection() == DataCalledCondition.TransitionDirection.Forward)
		{


			// readSyozokuList and disoPhotoProjectList decide by whether these files exist, so
			// leftovers from an earlier visit would be shown if the new download failed.
			String DownLoadpath = mDataSystem.getRenkeiPath();
			String FileName = DownLoadpath + mDataSystem.getRENKEI_PROJECTLIST();
			File file_check = new File(FileName);
			//存在する場合はそのファイルを削除する
			if(file_check.exists()) {
				file_check.delete();
			}
			FileName = DownLoadpath + mDataSystem.getRENKEI_SYOZOKULIST();
			file_check = new File(FileName);
			//存在する場合はそのファイルを削除する
			if(file_check.exists()) {
				file_check.delete();
			}

			//デフォルト日付を現在にする
	        final Calendar c = Calendar.getInstance();
	        // Both dates default to today's date; the month stays zero-based for DatePicker.init.
	        mDatePickerStartYear = c.get(Calendar.YEAR);
	        mDatePickerStartMonth = c.get(Calendar.MONTH);
	        mDatePickerStartDay = c.get(Calendar.DAY_OF_MONTH);

	        mDatePickerEndYear = c.get(Calendar.YEAR);
	        mDatePickerEndMonth = c.get(Calendar.MONTH);
	        mDatePickerEndDay = c.get(Calendar.DAY_OF_MONTH);

			// Empty strings give blank text fields, and the empty mSyozokuID makes initWindows
			// choose the default-flag entry.
			mProjectNo = "";
			mProjectNm = "";
			mProjectAddress = "";
			mSyozokuID = "";

			// 所属リスト取得
			downLoadSyozokuList();


		}
		else
		{


			// Returning to this screen restores what disoPhotoProjectList saved under the same
			// keys, and nothing is downloaded.
			mDatePickerStartYear = getDeliveryData(DELI_KEY_COND_DATE_START_YEAR);
			mDatePickerStartMonth = getDeliveryData(DELI_KEY_COND_DATE_START_MONTH);
			mDatePickerStartDay = getDeliveryData(DELI_KEY_COND_DATE_START_DAY);
			mDatePickerEndYear = getDeliveryData(DELI_KEY_COND_DATE_END_YEAR);
			mDatePickerEndMonth = getDeliveryData(DELI_KEY_COND_DATE_END_MONTH);
			mDatePickerEndDay = getDeliveryData(DELI_KEY_COND_DATE_END_DAY);
			mProjectNo = getDeliveryData(DELI_KEY_COND_PROJECTNO);
			mProjectNm = getDeliveryData(DELI_KEY_COND_PROJECTNM);
			mProjectAddress = getDeliveryData(DELI_KEY_COND_PROJECTADDRESS);
			mSyozokuID = getDeliveryData(DELI_KEY_COND_SYOZOKUID);
	        // The saved list is reused, so the spinner can be rebuilt without contacting the
	        // server again.
	        mPhotoSyozokuList = getDeliveryData(DELI_KEY_SYOZOKU_LIST);

			// 画面描画
			initWindows();

		}

	}


	// プログレスダイアログハンドラ（所属リスト時）
	Handler progressbarHandler1 = new Handler() {
		// Created on the main thread with the activity, so this runs on the UI thread after the
		// worker's finally block posts, whether or not the download succeeded.
		@Override
		public void handleMessage(android.os.Message msg) {
			if(mProgressDlg != null) {
				mProgressDlg.dismiss();

				// 所属リスト読み込み
				readSyozokuList();

				// 画面描画
				initWindows();
			}
		}
	};


	// プログレスダイアログハンドラ（プロジェクトリスト時）
	Handler progressbarHandler2 = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			// Same pattern as progressbarHandler1, but it reads the project list and may leave the
			// screen.
			if(mProgressDlg != null) {
				mProgressDlg.dismiss();

				// 再連携案件リストデータ画面へ遷移する
				disoPhotoProjectList();

			}
		}
	};

    /**
     * 所属リストダウンロード処理
     */
    private void downLoadSyozokuList() {

    	// プログレスダイアログ表示＆サーバーからダウンロードスレッド開始
		mProgressDlg = ProgressDialog.show(DataRenkeiCondActivity.this, "", getText(R.string.data_renkei_cond_message_downloading1));
		// Not cancelable, so the only way the dialog closes is the handler posting after the
		// worker ends.
		mProgressDlg.setCancelable(false);
		new Thread(new Runnable(){
			public void run() {
				// ダウンロード実行
				try {
					downloadSyozokuThreadMain();
				} catch (Exception e) {
					e.printStackTrace();
				}
				finally {
					// Sent from finally so the dialog is dismissed and the screen drawn even when
					// the download throws.
					progressbarHandler1.sendEmptyMessage(0);
				}
			}
		}).start();
    }

    /**
     * 再連携案件検索ボタン処理
     */
    private void downLoadPhotoProjectList() {

    	// Deleting first means a failed download leaves no file, so disoPhotoProjectList shows the
    	// no-data alert instead of stale results.
    	String DownLoadpath = mDataSystem.getRenkeiPath();
		String FileName = DownLoadpath + mDataSystem.getRENKEI_PROJECTLIST();
		File file_check = new File(FileName);
		//存在する場合はそのファイルを削除する
		if(file_check.exists()) {
			file_check.delete();
		}
		
    	// プログレスダイアログ表示＆サーバーからダウンロードスレッド開始
		mProgressDlg = ProgressDialog.show(DataRenkeiCondActivity.this, "", getText(R.string.data_renkei_cond_message_downloading2));
		mProgressDlg.setCancelable(false);
		new Thread(new Runnable(){
			public void run() {
				// ダウンロード実行
				try {
					downLoadPhotoProjectListThreadMain();
				} catch (Exception e) {
					e.printStackTrace();
				}
				finally {
					// Posted in finally for the same reason as the SYOZOKU download.
					progressbarHandler2.sendEmptyMessage(0);
				}
			}
		}).start();
    }

    /**
     * 所属リスト作成
     */
    private void  SetListData() {

		// Position 0 is the all label, then the names follow in list order. For example, two
		// entries A and B give [all, A, B], where position 2 is index 1. With a null list only the
		// all label remains.
		mListSyozoku = new ArrayList<String>();
		mListSyozoku.clear();
		mListSyozoku.add(mSpinnerItemAllLiteral);
		if( mPhotoSyozokuList != null ) {
			for( int iCnt=0; iCnt < mPhotoSyozokuList.size(); iCnt++ ) {

				mListSyozoku.add(mPhotoSyozokuList.get(iCnt).getSYOZOKUNAME());
			}
		}


    }

	/**
	 * 画面描画
	 */
	private void initWindows() {

		// リストの作成&データの設定
		SetListData();

		// 所属
		if(mListSyozoku.size() <= 2) {
			((TableRow)findViewById(R.id.DataRenkeiCondTableRowSyozoku)).setVisibility(View.GONE);
		}
		else
		{
	        ((TableRow)findViewById(R.id.DataRenkeiCondTableRowSyozoku)).setVisibility(View.VISIBLE);
	        // Reached only with three or more labels, that is at least two entries; with one or
	        // none the row is hidden. If this branch never ran, the spinner field stays null,
	        // which the search treats as no filter.
	        mSpinnerSyozoku = (Spinner)findViewById(R.id.DataRenkeiCondSpnSyozoku);
			
		    ArrayAdapter<String> adapterSyozoku = new ArrayAdapter<String>(
				    	this, android.R.layout.simple_spinner_item, mListSyozoku);
		    adapterSyozoku.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		    mSpinnerSyozoku.setAdapter(adapterSyozoku);
		    // Starts on the all label; the loop below may move it, and it stays here if nothing
		    // matches.
		    mSpinnerSyozoku.setSelection(0);

		    // Entry i sits at spinner position i+1. Example: with no saved ID and the second entry
		    // flagged "1", position 2 is selected. With a saved ID, only an ID match moves the
		    // selection.
		    for( int iCnt=0; iCnt < mPhotoSyozokuList.size(); iCnt++ ) {
			    if( mSyozokuID.equals("") ) {
			    	if( mPhotoSyozokuList.get(iCnt).getDEFAULTFLG().equals("1")){
			    		mSpinnerSyozoku.setSelection(iCnt+1);
			    		break;
			    	}
			    } else {
			    	if( mSyozokuID.equals(mPhotoSyozokuList.get(iCnt).getSYOZOKUID())) {
			    		mSpinnerSyozoku.setSelection(iCnt+1);
			    		break;
			    	}
			    }
		    }
		}


		// 日付ピッカー					
		mDatePickerStart = (DatePicker)this.findViewById(R.id.DataRenkeiCondDateStart);
		// Drawn from the stored fields with no change listener; edits are read back directly when
		// searching.
		mDatePickerStart.init(mDatePickerStartYear,mDatePickerStartMonth,mDatePickerStartDay,null);
		mDatePickerEnd = (DatePicker)this.findViewById(R.id.DataRenkeiCondDateEnd);
		mDatePickerEnd.init(mDatePickerEndYear,mDatePickerEndMonth,mDatePickerEndDay,null);
		
		mEtBukkenNo = (EditText)findViewById(R.id.DataRenkeiCondBukkenNo);
		// Restores the text fields from the stored or cleared condition strings.
		mEtBukkenNo.setText(mProjectNo);
		mEtBukkenNm = (EditText)findViewById(R.id.DataRenkeiCondBukkenNm);
		mEtBukkenNm.setText(mProjectNm);
		mEtAddress = (EditText)findViewById(R.id.DataRenkeiCondBukkenAddress);
		mEtAddress.setText(mProjectAddress);
		
	}

	/**
	 * Runs on the worker thread started by downLoadSyozokuList. It requests mode dphotosyozoku and
	 * moves the result into the re-link folder that readSyozokuList reads. Exceptions are caught
	 * here, so the caller's catch sees none from the download itself.
	 */
	private void downloadSyozokuThreadMain() {

		// インターネットアクセスオブジェクト
		InternetAccess ia = null;

		try {
			// インターネットアクセスオブジェクトの作成
			ia = new InternetAccess(true);

			// パラメータの一括設定
			ia.setServerURL(mDataSystem.getServerURL());
			ia.setServerUser(mDataSystem.getServerUser());
			ia.setServerPassword(mDataSystem.getServerPassword());
			ia.setModel(mDataSystem.getModel());
			ia.setPhoneNumber(mDataSystem.getPhoneNumber());
			ia.setSendWorkPath(mDataSystem.getSendWorkPath());
			ia.setAssemblyVersion(mDataSystem.getAssemblyVersion());

			// 接続先画面のパラメータを設定
			HashMap<String, String> hmPara = new HashMap<String, String>();
			// The only parameter sent; the server returns the SYOZOKU list with no filtering
			// conditions.
			hmPara.put("mode", "dphotosyozoku");

			String DownLoadFileName = mDataSystem.getRENKEI_SYOZOKULIST();

			// データダウンロードを実行
			String DownLoadFilePath = ia.downloadData(DownLoadFileName, hmPara);

			// The target folder is created before the move in case it does not exist yet.
			String DownLoadpath = mDataSystem.getRenkeiPath();
			File file_check = new File(DownLoadpath);
			//存在しない場合はフォルダを作成する
			if(! file_check.exists()) {
				file_check.mkdirs();
			}

			// 戻り値取得
			ia.getDownResultCode();

			// データのダウンロード処理が正常に終了した場合は、ダウンロードされたファイルの移動
			if( ! DownLoadFilePath.equals("0") && ! DownLoadFilePath.equals("")) {
				// A returned path of "0" or an empty string is treated as no file; any other path
				// is moved into the re-link folder.
				FileAccess.moveFile(DownLoadFilePath,DownLoadpath,true);

			}
		} catch (Exception e) {
			// データのダウンロードに失敗
			e.printStackTrace();
		}
		finally {
			// 作業フォルダの削除
			if(ia != null) {
				try	{
					// The temporary work folder is removed after success or failure; errors during
					// cleanup are swallowed so they cannot replace the earlier outcome.
					String strWorkPath = ia.getWorkFolder();
					FileAccess.deleteFile(new File(strWorkPath));
				}
				catch(Exception e) {

				}
			}
		}

	}
	
    /**
     * Runs on the worker thread started by downLoadPhotoProjectList. It reads the pickers, text
     * fields and spinner, copies them into the condition fields for the next screen, then
     * downloads the list with mode dphotopjlist.
     */
    private void downLoadPhotoProjectListThreadMain(){

		// インターネットアクセスオブジェクト
		InternetAccess ia = null;

		try {

			// 日付ピッカー
			final Calendar dtstart = Calendar.getInstance();
			// Calendar.set with year, month and day leaves the time of day at now; only the date
			// part is sent.
			dtstart.set(mDatePickerStart.getYear(),
					mDatePickerStart.getMonth(),
					mDatePickerStart.getDayOfMonth());
			Date DateStart = dtstart.getTime();
			
			final Calendar dtend = Calendar.getInstance();
			dtend.set(mDatePickerEnd.getYear(),
					mDatePickerEnd.getMonth(),
					mDatePickerEnd.getDayOfMonth());
			Date DateEnd = dtend.getTime();
			// Stored so disoPhotoProjectList can save them and initWindows can redraw them on
			// return.
			mDatePickerStartYear = mDatePickerStart.getYear();
			mDatePickerStartMonth = mDatePickerStart.getMonth();
			mDatePickerStartDay = mDatePickerStart.getDayOfMonth();					
			mDatePickerEndYear = mDatePickerEnd.getYear();
			mDatePickerEndMonth = mDatePickerEnd.getMonth();
			mDatePickerEndDay = mDatePickerEnd.getDayOfMonth();					
			
			String strSYOZOKUID ="";
			String strPROJECT_NO = mEtBukkenNo.getText().toString();;
			String strPROJECT_NM = mEtBukkenNm.getText().toString();;
			String strPROJECT_ADDRESS = mEtAddress.getText().toString();;
					
			// スピナー選択を取得
			DataPhotoSyozokuManage task;
			// Example: position 0 (all) gives -1 and an empty szk, while position 3 gives index 2
			// and that entry's SYOZOKUID. A null or not-visible spinner also gives -1.
			int SelectNo = -1;
			if(mSpinnerSyozoku == null || mSpinnerSyozoku.getVisibility() != View.VISIBLE) {
				SelectNo = -1;
			} else 	{
				SelectNo = mSpinnerSyozoku.getSelectedItemPosition();
				SelectNo -= 1;	// [0]は全件
			}

			if(SelectNo >= 0) {
				task = mPhotoSyozokuList.get(SelectNo);
				strSYOZOKUID = task.getSYOZOKUID();
			}  

			// These become the conditions saved for redrawing this screen after returning.
			mProjectNo = strPROJECT_NO;
			mProjectNm = strPROJECT_NM;
			mProjectAddress = strPROJECT_ADDRESS;
			mSyozokuID = strSYOZOKUID;
			
			// インターネットアクセスオブジェクトの作成
			ia = new InternetAccess(true);

			// パラメータの一括設定
			ia.setServerURL(mDataSystem.getServerURL());
			ia.setServerUser(mDataSystem.getServerUser());
			ia.setServerPassword(mDataSystem.getServerPassword());
			ia.setModel(mDataSystem.getModel());
			ia.setPhoneNumber(mDataSystem.getPhoneNumber());
			ia.setSendWorkPath(mDataSystem.getSendWorkPath());
			ia.setAssemblyVersion(mDataSystem.getAssemblyVersion());

			// 接続先画面のパラメータを設定
			HashMap<String, String> hmPara = new HashMap<String, String>();
			// The text conditions are sent as typed, including empty strings.
			hmPara.put("mode", "dphotopjlist");
			hmPara.put("pno", strPROJECT_NO);
			hmPara.put("pnm", strPROJECT_NM);
			hmPara.put("pad", strPROJECT_ADDRESS);
			// The zero-based Calendar month is printed one-based by the yyyy/MM/dd pattern.
			hmPara.put("dtst", 
					new SimpleDateFormat("yyyy/MM/dd").format(DateStart));
			hmPara.put("dted", 
					new SimpleDateFormat("yyyy/MM/dd").format(DateEnd));				
			hmPara.put("szk", strSYOZOKUID);

			// The same name disoPhotoProjectList later looks for in the re-link folder.
			String DownLoadFileName = mDataSystem.getRENKEI_PROJECTLIST();


			// データダウンロードを実行
			String DownLoadFilePath = ia.downloadData(DownLoadFileName, hmPara);

			String DownLoadpath = mDataSystem.getRenkeiPath();
			File file_check = new File(DownLoadpath);
			//存在しない場合はフォルダを作成する
			if(! file_check.exists()) {
				file_check.mkdirs();
			}

			// 戻り値取得
			ia.getDownResultCode();

			// データのダウンロード処理が正常に終了した場合は、ダウンロードされたファイルの移動
			if( ! DownLoadFilePath.equals("0") && ! DownLoadFilePath.equals("")) {
				// As with the SYOZOKU list, "0" or an empty path means nothing is moved, so no
				// project list file exists.
				FileAccess.moveFile(DownLoadFilePath,DownLoadpath,true);

			}
		} catch (Exception e) {
			// データのダウンロードに失敗
			e.printStackTrace();
		}
		finally {
			// 作業フォルダの削除
			if(ia != null) {
				try	{
					String strWorkPath = ia.getWorkFolder();
					FileAccess.deleteFile(new File(strWorkPath));
				}
				catch(Exception e) {

				}
			}
		}
        
        
	}
	

	/**
	 * オプションメニュー作成イベントの追加
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// 基底クラスのメソッドをコール（※必須）
		super.onCreateOptionsMenu(menu);

		// メニューの追加と、idの設定
		menu.add(0, MENU_ID_RETURN, 0, getString(R.string.common_btn_back)).setIcon(android.R.drawable.ic_menu_close_clear_cancel);
		// The second argument matches onOptionsItemSelected, and the order value puts Back before
		// Search.
		menu.add(0, MENU_ID_SEARCH, 1, getString(R.string.data_renkei_cond_btn_search)).setIcon(android.R.drawable.ic_menu_set_as);

		return true;
	}

	/**
	 * オプションメニュー表示イベントの追加
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {

		// 基底クラスのメソッドをコール（※必須）
		super.onPrepareOptionsMenu(menu);

		return true;
	}


	/**
	 * オプションメニュー選択イベントの追加
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// 選択されたメニューのIDに従う
		switch(item.getItemId()) {

		// Both menu items click the on-screen buttons so each action has a single code path.
		case MENU_ID_RETURN:
			((Button)findViewById(R.id.DataRenkeiCondBtnBack)).performClick();
			return true;


		case MENU_ID_SEARCH:
			((Button)findViewById(R.id.DataRenkeiCondBtnSearch)).performClick();
			return true;
			
		}

		// 基底クラスのメソッドをコール（※必須）
		return super.onOptionsItemSelected(item);
	}


	/**
	 * [戻る]ボタン押下イベント処理
	 */
	private View.OnClickListener OnBtnBackClick = new View.OnClickListener() {
		public void onClick(View v) {

            // Goes back to DataRenkeiKobanListActivity with RESULT_DATA_NO_UPDATE, meaning no data
            // changed here.
            Intent intent = new Intent(DataRenkeiCondActivity.this, DataRenkeiKobanListActivity.class);

			// アクティビティを遷移します。
			DataRenkeiCondActivity.this.previousActivity(intent, RESULT_DATA_NO_UPDATE);
		}
	};

	/**
	 * [検索]ボタン押下イベント処理
	 */
	private View.OnClickListener OnBtnSearchClick = new View.OnClickListener() {
		public void onClick(View v) {

			
			// The same path runs whether the button or the Search menu item was used.
			downLoadPhotoProjectList();
			

		}
	};

	/**
	 * 戻るキーを押したときの処理
	 */
	@Override
	protected void onPreviosKeyPush() {

		((Button)findViewById(R.id.DataRenkeiCondBtnBack)).performClick();
	}

    /**
     * 所属リスト読み込み
     */
    private void readSyozokuList() {

		// Parses the file only if it exists; otherwise, or on a parse error, mPhotoSyozokuList
		// keeps its earlier value, which is null on a first visit.
		try	{

			String DownLoadpath = mDataSystem.getRenkeiPath();
			String FileName = DownLoadpath + mDataSystem.getRENKEI_SYOZOKULIST();

			File file_check = new File(FileName);
			//存在する場合はそのファイルを読み込む
			if(file_check.exists()) {
				// ＸＭＬファイル
		        File xmlFile = new File(FileName);
		        // ＸＭＬパーサーファクトリ
		        SAXParserFactory mySaxParserFactory = SAXParserFactory.newInstance();
		        // ＳＡＸパーサ
		        SAXParser mySaxParser = mySaxParserFactory.newSAXParser();
		        // ＸＭＬハンドラ
		        DataPhotoSyozokuManageHandler xmlHandler = new DataPhotoSyozokuManageHandler();
		        // ＸＭＬファイルを解析して、ＸＭＬハンドラのメソッドを呼びだす。
		        mySaxParser.parse(xmlFile, xmlHandler);
		        // メッセージデータ取得
		        mPhotoSyozokuList = xmlHandler.getMessages();
			}
		}
		catch (Exception e) {
            // initWindows still runs after this, with whatever list is present.
            e.printStackTrace();
        }
    }

    /**
     * 再連携案件データリストデータ画面へ遷移する
     */
    private void disoPhotoProjectList() {

		// Shows a no-data alert when the file is missing or parses to zero entries. Otherwise it
		// hands the list and selection data to the photo list screen and saves the conditions for
		// this screen.
		try	{
			// ファイルの作成
			String dataListFile = mDataSystem.getRenkeiPath() + mDataSystem.getRENKEI_PROJECTLIST();
	        File xmlFile = new File(dataListFile);

	        // データが無かったら
	        if( xmlFile.exists() == false ) {
	    		// ダイアログ
	        	MessageDialog.showAlertDialog(
					DataRenkeiCondActivity.this, 
					getText(R.string.common_alert_title_warning), 
					getText(R.string.data_renkei_cond_message_error_nodata),
					new DialogInterface.OnClickListener() {						
						// Closing the alert leaves the user on this screen to change the
						// conditions.
						public void onClick(DialogInterface dialog, int which) {
						}
		        });
	        }
	        else {

		        // ＸＭＬパーサーファクトリ
		        SAXParserFactory mySaxParserFactory = SAXParserFactory.newInstance();
		        // ＳＡＸパーサ
		        SAXParser mySaxParser = mySaxParserFactory.newSAXParser();
		        // ＸＭＬハンドラ
		        DataPhotoProjectListHandler xmlHandler = new DataPhotoProjectListHandler();
		        // ＸＭＬファイルを解析して、ＸＭＬハンドラのメソッドを呼びだす。
		        mySaxParser.parse(xmlFile, xmlHandler);
		        // メッセージデータ取得
		        mRenkeiPhotoList = xmlHandler.getMessages();

		        // 再連携案件データが無かったら
		        if( mRenkeiPhotoList.size() == 0 ) {

		    		// ダイアログ
		        	MessageDialog.showAlertDialog(
						DataRenkeiCondActivity.this, 
						getText(R.string.common_alert_title_warning), 
						getText(R.string.data_renkei_cond_message_error_nodata),
						new DialogInterface.OnClickListener() {						
							// Same alert as the missing-file case; the parsed but empty list is
							// not passed on.
							public void onClick(DialogInterface dialog, int which) {
							}
			        });
		        }
		        else {

		            //次画面へ
		            Intent intent = new Intent(DataRenkeiCondActivity.this, DataRenkeiPhotoListActivity.class);
		            // アクティビティ間での共有データ追加
		            // 再連携案件データの連携リストの情報をアクティビティ間共有データに格納
		            setDeliveryData(DataRenkeiPhotoListActivity.class, "PHOTOPJLIST", mRenkeiPhotoList);
		            // 再連携選択入場日時/個番サイン/ユーザIDをアクティビティ間共有データに格納
		            setDeliveryData(DataRenkeiPhotoListActivity.class, "SELECTENTRYDATETIME", mENTRYDATETIME);
		            // These three are stored for DataRenkeiPhotoListActivity, the koban under the
		            // key KOBAN.
		            setDeliveryData(DataRenkeiPhotoListActivity.class, "SELECTUSERID", mUSERID);		        
		            setDeliveryData(DataRenkeiPhotoListActivity.class, "KOBAN", mSelectedKoban);
		            // Saved under the keys that initialize_end reads when this screen is returned
		            // to, so the conditions and SYOZOKU list are restored rather than downloaded
		            // again.
		            setDeliveryData(DELI_KEY_SELECT_ENTRYDATETIME, mENTRYDATETIME);
		            setDeliveryData(DELI_KEY_SELECT_USERID, mUSERID);		        
			        setDeliveryData(DELI_KEY_SYOZOKU_LIST, mPhotoSyozokuList);
			        setDeliveryData(DELI_KEY_COND_SYOZOKUID, mSyozokuID);
			        setDeliveryData(DELI_KEY_COND_PROJECTNO, mProjectNo);
			        setDeliveryData(DELI_KEY_COND_PROJECTNM, mProjectNm);
			        setDeliveryData(DELI_KEY_COND_PROJECTADDRESS, mProjectAddress);
			        // Months are saved zero-based, ready for DatePicker.init on return.
			        setDeliveryData(DELI_KEY_COND_DATE_START_YEAR, mDatePickerStartYear);
			        setDeliveryData(DELI_KEY_COND_DATE_START_MONTH, mDatePickerStartMonth);
			        setDeliveryData(DELI_KEY_COND_DATE_START_DAY, mDatePickerStartDay);	        
			        setDeliveryData(DELI_KEY_COND_DATE_END_YEAR, mDatePickerEndYear);
			        setDeliveryData(DELI_KEY_COND_DATE_END_MONTH, mDatePickerEndMonth);
			        setDeliveryData(DELI_KEY_COND_DATE_END_DAY, mDatePickerEndDay);
			        
		            nextActivity(intent,-1);
		        }
	        }
		}
		catch (Exception e) {
            // A parse failure is only printed; the user stays on this screen with no alert.
            e.printStackTrace();
        }
    }

}
