/*
 * Shows a koban list fetched from the server and lets the user open a linked-conditions screen for
 * an entry or download and open its report file. On a forward transition, initialize_end deletes
 * three cached list files and starts downloadKobanList. Its worker thread saves the XML into the
 * renkei directory, then messages progressbarHandler1, which parses the XML into mRenkeiKobanList
 * and binds BtnListAdapter. On a backward transition the list handed back under
 * DELI_KEY_KOBAN_LIST is reused instead. A row's download button runs the same pattern through
 * downLoadReprotThreadMain and progressbarHandler2, passing the saved file's path in
 * mLastDownLoadFileName.
 */
package jp.co.dradelor.gweb.apps.activity;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.HashMap;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import jp.co.dradelor.gweb.common.base.GWebBaseActivity;
import jp.co.dradelor.gweb.common.data.DataCalledCondition;
import jp.co.dradelor.gweb.common.net.InternetAccess;
import jp.co.dradelor.gweb.common.util.FileAccess;
import jp.co.dradelor.gweb.common.util.MessageDialog;
import jp.co.dradelor.gweb.data.access.DataRenkeiKobanListHandler;
import jp.co.dradelor.gweb.data.common.DataRenkeiKobanList;
import jp.co.dradelor.gweb.data.common.DataSystem;
import jp.co.dradelor.gweb.reinforcement.ybm.R;

/**
 * 受注データ連携－工番一覧画面
 * 
 */
public class DataRenkeiKobanListActivity extends GWebBaseActivity {
	/**
	 * Both menu IDs are offsets from Menu.FIRST and are matched again in the switch of
	 * onOptionsItemSelected, so they must stay distinct.
	 */
	private final int MENU_ID_BACK = Menu.FIRST;
	private final int MENU_ID_FILEDISP = Menu.FIRST + 1;

	//------------------------------------------------------------------------------------------------
	// フィールド定義開始
	//------------------------------------------------------------------------------------------------
	/** 親アクティビティから 工番呼び出しに使用するキー */
	public static final String DELI_KEY_KOBAN = "KOBAN";
	/** 親アクティビティから 添付ファイル呼び出しに使用するKey */
	public static final String DELI_KEY_DATAPATH = "DATAPATH";
	/** 親アクティビティから 子アクティビティに渡す工番情報を保持するキー */
	public static final String DELI_KEY_KOBAN_LIST = "KOBANLIST";

	/** Acitivity間のデータ共有 */
	private DataSystem mDataSystem = null;

	/** ダウンロード結果 */
	private int mDownloadResult;
	/** 最後にダウンロードしたファイル名 */
	private String mLastDownLoadFileName;
	/** プログレスダイアログ */
	private ProgressDialog mProgressDlg;

	/** 呼び出し元からの工番 */
	private String mSelectedKoban;

	/** 呼び出し元からの工番データパス */
	private String mSelectedDatapath;

	/** 取得した工番データ(連携) */
	private List<DataRenkeiKobanList> mRenkeiKobanList;

	/** ダウンロード対象のエントリ日時 */
	private String mSelectedEntryDatetime;

	/** リスト */
	private ListView mList_local;

	/** リストのアダプタ */
	private BtnListAdapter mList_adapter_local;

	//------------------------------------------------------------------------------------------------
	// フィールド定義終了
	//------------------------------------------------------------------------------------------------

	/*
	 * 　画面が作成された際の処理
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// レイアウト設定後に親クラスの onCreate() を呼び出す
		setContentView(R.layout.data_renkei_koban_list);
		super.onCreate(savedInstanceState);
	}

	/*
	 * 　初期化処理
	 */
	@Override
	protected void initialize_begin() {
		// アプリ情報取得
		mDataSystem = getDataSystem();

		// The options menu and the back key both act through performClick on these two buttons, so
		// these listeners are the only place where back and file-display behaviour is defined.
		Button btnBack = (Button) findViewById(R.id.DataRenkeiKobanListBtnBack);
		btnBack.setOnClickListener(OnBtnBackClick);

		Button btnFileDisp = (Button) findViewById(R.id.DataRenkeiKobanListBtnFileDisp);
		btnFileDisp.setOnClickListener(OnBtnFileDispClick);

		// 工番取得
		mSelectedKoban = getDeliveryData(DELI_KEY_KOBAN);

		// 工番データパス取得
		mSelectedDatapath = getDeliveryData(DELI_KEY_DATAPATH);

		// 最終ダウンロードファイル名を初期化
		mLastDownLoadFileName = "";
	}

	/*
	 * 　初期化処理
	 */
	@Override
	protected void initialize_end() {
		// アクティビティの遷移方向(Forward(順方向)or Backward(逆順))
		DataCalledCondition cond = this.getCalledCondition();
		// A forward arrival deletes cached koban, project and affiliation list files first. If the
		// new download then fails, dispKobanList finds no file and warns, instead of showing a
		// stale list.
		if (cond.getDirection() == DataCalledCondition.TransitionDirection.Forward) {
			// 工番一覧ダウンロードファイルが存在した場合は削除
			String renkeipath = this.mDataSystem.getRenkeiPath();
			// The directory and file name are joined by plain concatenation, so the renkei path
			// has to end with a separator.
			String renkeifile = renkeipath + this.mDataSystem.getRENKEI_KOBANLIST();
			File file_check = new File(renkeifile);
			if (file_check.exists()) {
				file_check.delete();
			}

			// プロジェクト一覧ダウンロードファイルが存在した場合は削除
			renkeifile = renkeipath + this.mDataSystem.getRENKEI_PROJECTLIST();
			file_check = new File(renkeifile);
			if (file_check.exists()) {
				file_check.delete();
			}

			// 所属一覧ダウンロードファイルが存在した場合は削除
			renkeifile = renkeipath + this.mDataSystem.getRENKEI_SYOZOKULIST();
			file_check = new File(renkeifile);
			if (file_check.exists()) {
				file_check.delete();
			}

			// 工番一覧ダウンロード
			downloadKobanList();
		}
		else {
			// 工番リストをメンバ変数に保持
			mRenkeiKobanList = getDeliveryData(DELI_KEY_KOBAN_LIST);

			// リスト画面設定
			mList_local = (ListView) findViewById(R.id.DataRenkeiKobanListLstKobanList);
			// BtnListAdapter takes mRenkeiKobanList as its backing list when it is constructed, so
			// the field must be assigned before this line.
			mList_adapter_local = new BtnListAdapter(this);
			mList_local.setAdapter(mList_adapter_local);
		}
	}

	/**
	 * 戻るボタンがクリックされた際の処理
	 */
	View.OnClickListener OnBtnBackClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Returns to MainListActivity with RESULT_DATA_NO_UPDATE. The no-data dialogs in
			// dispKobanList also lead here through performClick.
			Intent intent = new Intent(DataRenkeiKobanListActivity.this, MainListActivity.class);

			// 前のActivityを呼び出す
			previousActivity(intent, RESULT_DATA_NO_UPDATE);
		}
	};

	/**
	 * ファイル表示ボタンがクリックされた際の処理
	 */
	View.OnClickListener OnBtnFileDispClick = new View.OnClickListener() {
		// Stores the current list under DELI_KEY_KOBAN_LIST so that coming back from
		// ReportFileListActivity takes the backward branch of initialize_end. The caller's data
		// path is passed on under the key "FILEPATH".
		@Override
		public void onClick(View v) {
			// 図面リスト画面に遷移
			Intent intent = new Intent(DataRenkeiKobanListActivity.this, ReportFileListActivity.class);

			// 工番リストをメンバ変数に保持
			setDeliveryData(DELI_KEY_KOBAN_LIST, mRenkeiKobanList);
			// 工番リストの工番データパスをメンバ変数に保持
			setDeliveryData(ReportFileListActivity.class, "FILEPATH", mSelectedDatapath);

			// 子アクティビティに遷移
			nextActivity(intent, -1);
		}
	};

	/**
	 * 工番一覧ダウンロード判断用ハンドラー
	 */
	Handler progressbarHandler1 = new Handler() {
		// The handler is created while the activity is constructed, so it runs this on the UI
		// thread, where dismissing the dialog and touching the list view are allowed. The worker
		// thread only posts an empty message to it.
		public void handleMessage(Message msg) {
			if (mProgressDlg != null) {
				mProgressDlg.dismiss();
				// リストへの表示処理
				dispKobanList();
			}
		}
	};

	/**
	 * 図面ファイルダウンロード判断用ハンドラー
	 */
	Handler progressbarHandler2 = new Handler() {
		// Works the same way as progressbarHandler1, but opens the report file recorded by
		// downLoadReprotThreadMain instead of parsing the list.
		public void handleMessage(Message msg) {
			if (mProgressDlg != null) {
				mProgressDlg.dismiss();
				// ファイルの表示処理
				dispReportFile();
			}
		}
	};

	/**
	 * 戻るボタンが押下されたときの処理
	 */
	@Override
	protected void onPreviosKeyPush() {
		((Button) DataRenkeiKobanListActivity.this.findViewById(R.id.DataRenkeiKobanListBtnBack)).performClick();
	}

	/**
	 * オプションメニュー作成時の処理
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu pMenu) {

		super.onCreateOptionsMenu(pMenu);
		// Menu order values 0 and 1 put Back before File display.
		pMenu.add(Menu.NONE, MENU_ID_BACK, 0, R.string.common_btn_back).setIcon(android.R.drawable.ic_menu_close_clear_cancel);

		pMenu.add(Menu.NONE, MENU_ID_FILEDISP, 1, R.string.data_renkei_koban_list_btn_filedisp).setIcon(android.R.drawable.ic_menu_agenda);

		return true;
	}

	/**
	 * オプションメニュー表示前に呼ばれる処理
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu pMenu) {
		super.onPrepareOptionsMenu(pMenu);
		return true;
	}

	/**
	 * オプションメニュー選択時のイベントを行う
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem pItem) {
		boolean ret = true;
		// Unknown item IDs fall through to the base class, and its result is returned.
		switch (pItem.getItemId()) {
		// 戻る
		case MENU_ID_BACK:
			((Button) DataRenkeiKobanListActivity.this.findViewById(R.id.DataRenkeiKobanListBtnBack)).performClick();
			break;
		case MENU_ID_FILEDISP:
			((Button) DataRenkeiKobanListActivity.this.findViewById(R.id.DataRenkeiKobanListBtnFileDisp)).performClick();
			break;
		default:
			ret = super.onOptionsItemSelected(pItem);
		}

		return ret;
	}

	/**
	 * 工番一覧ダウンロード
	 */
	private void downloadKobanList() {
		// ダウンロード通信実行中のメッセージを出す。
		mProgressDlg = ProgressDialog.show(DataRenkeiKobanListActivity.this, "", getText(R.string.data_renkei_koban_list_message_downloading1));
		// ダウンロード実行中にユーザの操作を受け付けないようにする。
		mProgressDlg.setCancelable(false);

		// スレッド起動(処理自体を別スレッドへ移す)
		new Thread(new Runnable() {
			// The finally block posts the message even when downloadKobanThreadMain throws.
			// Without it the non-cancelable dialog would never be dismissed and the screen would
			// stay blocked.
			@Override
			public void run() {
				try {
					// ダウンロード処理
					downloadKobanThreadMain();
				} catch (Exception ex) {
					ex.printStackTrace();
				} finally {
					// ダイアログを消すために、ハンドラへメッセージを送信
					DataRenkeiKobanListActivity.this.progressbarHandler1.sendEmptyMessage(0);
				}
			}
		}).start();
	}

	/**
	 * 図面ファイルダウンロード
	 */
	private void downLoadReprotFile(DataRenkeiKobanList pItem) {
		// ダウンロード通信実行中のメッセージを出す。
		mProgressDlg = ProgressDialog.show(this, "", getText(R.string.data_renkei_koban_list_message_downloading2));
		// ダウンロード実行中にユーザの操作を受け付けないようにする。
		mProgressDlg.setCancelable(false);

		// These fields are written on the UI thread before the thread starts, and the worker reads
		// them as request parameters. Because mSelectedKoban is overwritten here, later selections
		// pass this row's koban.
		mSelectedKoban = pItem.getKOBAN();
		mSelectedEntryDatetime = pItem.getENTRYDATETIME();
		// Clearing the name means that a failed or skipped download cannot reopen a file saved by
		// an earlier tap.
		mLastDownLoadFileName = "";

		// スレッド起動(処理自体を別スレッドへ移す)
		new Thread(new Runnable() {
			// As in downloadKobanList, the finally block always posts to progressbarHandler2 so
			// that the dialog is dismissed.
			@Override
			public void run() {
				try {
					// ダウンロード処理
					downLoadReprotThreadMain();
				} catch (Exception ex) {
					ex.printStackTrace();
				} finally {
					// ダイアログを消すために、ハンドラへメッセージを送信
					DataRenkeiKobanListActivity.this.progressbarHandler2.sendEmptyMessage(0);
				}
			}
		}).start();
	}

	/**
	 * レポートファイルを表示する。
	 */
	private void dispReportFile() {
		// 各ファイルを開くためのIntent
		final Intent intent = new Intent();

		// mLastDownLoadFileName is the full path copied into the Report folder, as set inside the
		// copy loop of downLoadReprotThreadMain.
		File file = new File(mLastDownLoadFileName);
		// ファイルが存在する場合のみ処理
		if (file.exists()) {
			// ファイル名から拡張子の取得
			Uri path = Uri.fromFile(file);
			// For example, a path ending in "plan.pdf" gives the extension "pdf", and MimeTypeMap
			// maps that to "application/pdf". An unmapped extension yields null and goes to the
			// toast branch.
			String extension = MimeTypeMap.getFileExtensionFromUrl(path.toString());

			String mimetype = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);

			// 拡張子がない場合、又は標準で対応しているMimeタイプ以外はトーストを出力する。
			if ((extension.equalsIgnoreCase("")) || (mimetype == null)) {
				Toast.makeText(this, R.string.report_file_list_toast_message_app_not_installed, Toast.LENGTH_SHORT).show();
			}
			else {
				// 標準アプリで表示
				intent.setAction(android.content.Intent.ACTION_VIEW);
				intent.setDataAndType(path, mimetype);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				try {
					// Even with a known MIME type, the device may have no app that can view it.
					// The resulting exception is turned into the same toast as an unknown type.
					startActivity(intent);
				} catch (ActivityNotFoundException notFound) {
					Toast.makeText(this, R.string.report_file_list_toast_message_app_not_installed, Toast.LENGTH_SHORT).show();
				}
			}
		}
		else {
			// ファイルが見つからない場合のエラー処理
			// 警告を出す
			MessageDialog.showAlertDialog(DataRenkeiKobanListActivity.this, getText(R.string.common_alert_title_warning),
					getText(R.string.report_file_list_message_error_file_not_found), new DialogInterface.OnClickListener() {
						// The button only closes the warning; the user stays on the list.
						public void onClick(DialogInterface dialog, int which) {
							return;
						}
					});
		}
	}

	/**
	 * 受注データ連携－工番一覧(工番一覧)download処理(スレッド)
	 */
	private void downloadKobanThreadMain() {
		// インターネットアクセス変数
		InternetAccess ia = null;

		// Sends mode "dkobanlist" with the selected koban, downloads the result under the name
		// from getRENKEI_KOBANLIST, and moves it into the renkei directory. That is exactly where
		// dispKobanList looks for it.
		try {
			// 関数定義変数
			@SuppressWarnings("unused")
			int downResultCode;
			String downloadFileName;
			String downloadFilePath;
			String renkeipath;
			File file_check;

			// インターネットアクセス変数生成
			ia = new InternetAccess(true);

			// インターネットアクセスへ各種設定
			{
				// サーバーURL
				ia.setServerURL(mDataSystem.getServerURL());
				// サーバーユーザID
				ia.setServerUser(mDataSystem.getServerUser());
				// サーバパスワード
				ia.setServerPassword(mDataSystem.getServerPassword());
				// モデル
				ia.setModel(mDataSystem.getModel());
				// 電話番号
				ia.setPhoneNumber(mDataSystem.getPhoneNumber());
				// 送信ファイル置き場
				ia.setSendWorkPath(mDataSystem.getSendWorkPath());
				// アセンブリバージョン設定
				ia.setAssemblyVersion(mDataSystem.getAssemblyVersion());
			}
			// UR送信パラメータ作成
			HashMap<String, String> paraMap = new HashMap<String, String>();
			{
				// 受信ファイルタイプ
				paraMap.put("mode", "dkobanlist");
				// 工番
				paraMap.put("kno", mSelectedKoban);
			}
			// ダウンロードファイル名称
			downloadFileName = mDataSystem.getRENKEI_KOBANLIST();

			// ダウンロード実行
			downloadFilePath = ia.downloadData(downloadFileName, paraMap);

			// 連携ディレクトリ取得
			renkeipath = this.mDataSystem.getRenkeiPath();
			// 連携ディレクトリがない場合は新規生成
			file_check = new File(renkeipath);
			// The renkei directory is created before the move, so a first run on a fresh device
			// has a target folder.
			if (!file_check.exists()) {
				file_check.mkdirs();
			}

			// ダウンロード結果取得
			downResultCode = ia.getDownResultCode();

			// ダウンロードしたファイルを移動する
			FileAccess.moveFile(downloadFilePath, renkeipath, true);

		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			// 削除処理
			if (ia != null) {
				try {
					// Cleanup runs whether the download succeeded or threw. Its own exceptions are
					// swallowed so that they cannot stop the handler message posted by the
					// caller's finally block.
					String strWorkPath = ia.getWorkFolder();
					File fileWk = new File(strWorkPath);
					FileAccess.deleteFile(fileWk);
				} catch (Exception edel) {
				}
			}
		}
	}

	/**
	 * 受注データ連携－工番一覧(図面ファイル)download処理(スレッド)
	 */
	private void downLoadReprotThreadMain() {
		// インターネットアクセス変数
		InternetAccess ia = null;

		// Requests mode "dskreport" with koban and entry datetime, passing an empty download file
		// name. It then copies the received file into a Report folder under the caller's data
		// path, without overwriting existing files.
		try {
			// 関数定義変数
			int downResultCode;
			String downloadFileName;
			String downloadFilePath;
			String reportPath;
			File file_check1;
			String checkFileName;

			// インターネットアクセス変数生成
			ia = new InternetAccess(true);

			// インターネットアクセスへ各種設定
			{
				// サーバーURL
				ia.setServerURL(mDataSystem.getServerURL());
				// サーバーユーザID
				ia.setServerUser(mDataSystem.getServerUser());
				// サーバパスワード
				ia.setServerPassword(mDataSystem.getServerPassword());
				// モデル
				ia.setModel(mDataSystem.getModel());
				// 電話番号
				ia.setPhoneNumber(mDataSystem.getPhoneNumber());
				// 送信ファイル置き場
				ia.setSendWorkPath(mDataSystem.getSendWorkPath());
				// アセンブリバージョン設定
				ia.setAssemblyVersion(mDataSystem.getAssemblyVersion());
			}
			// UR送信パラメータ作成
			HashMap<String, String> paraMap = new HashMap<String, String>();
			{
				// 受信ファイルタイプ
				paraMap.put("mode", "dskreport");
				// 工番
				paraMap.put("kno", mSelectedKoban);
				// エントリ日時
				paraMap.put("edt", mSelectedEntryDatetime);
			}
			// ダウンロードファイル名称
			downloadFileName = "";

			// ダウンロード実行
			downloadFilePath = ia.downloadData(downloadFileName, paraMap);

			// ダウンロードファイルが"0"ではない、設定されている場合は、Reportフォルダにコピーを行う。
			if (!downloadFilePath.equals("0") && !downloadFilePath.equals("")) {
				// レポートディレクトリ
				reportPath = this.mSelectedDatapath + "Report" + File.separator;
				// レポートがない場合
				file_check1 = new File(reportPath);
				// mkdirs creates the Report folder and any missing parents. The plain
				// concatenation above requires mSelectedDatapath to end with a separator.
				if (!file_check1.exists()) {
					file_check1.mkdirs();
				}

				File fileDown = new File(downloadFilePath);
				String strDownFileName = fileDown.getName();
				// ファイル名を設定
				checkFileName = strDownFileName;

				//------------------------------------------------------------------------------------
				// コピー先に同名ファイルが存在する場合は連番を付けた名前でコピーする
				//------------------------------------------------------------------------------------
				// ループ回す数を指定
				final int ii = 50;

				// 指定の数まで繰り返し
				for (int i = 0; i < ii; i++) {
					// The else branch leaves only a bare file name in checkFileName, so the folder
					// is prepended again on each pass. If all 50 names already exist, nothing is
					// copied.
					checkFileName = reportPath + checkFileName;
					file_check1 = new File(checkFileName);
					// 存在していない場合はフォルダにコピー
					if (!file_check1.exists()) {
						FileAccess.copyFile(fileDown, file_check1);
						// This is the only place that records the file later opened by
						// dispReportFile. It is set only when a copy succeeds, so a failed or
						// skipped download leaves the "" set where the download starts.
						mLastDownLoadFileName = checkFileName;
						// 処理を抜ける
						break;
					}
					else {
						// ファイル名と拡張子
						String strFileNameWithoutSuffix = FileAccess.getFileNameWithoutSuffix(strDownFileName);
						String strSuffix = FileAccess.getSuffix(strDownFileName);
						// ファイル名+(2)+"."+拡張子"
						checkFileName = strFileNameWithoutSuffix + "(" + String.valueOf(i + 2) + ")" + "." + strSuffix;
						continue;
					}
				}
			}

			// ダウンロード結果取得
			downResultCode = ia.getDownResultCode();

		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			// 削除処理
			if (ia != null) {
				try {
					String strWorkPath = ia.getWorkFolder();
					File fileWk = new File(strWorkPath);
					FileAccess.deleteFile(fileWk);
				} catch (Exception edel) {
				}
			}
		}
	}

	/**
	 * 工番一覧を取得して表示する。
	 */
	private void dispKobanList() {
		// Parses the saved XML with DataRenkeiKobanListHandler, replacing mRenkeiKobanList. A
		// missing file or an empty result shows a warning whose OK button presses Back. A parse
		// exception is only printed, which leaves the list unbound and shows no dialog.
		try {
			// 連携ディレクトリ取得
			String renkeipath = this.mDataSystem.getRenkeiPath();
			String kobanList = renkeipath + this.mDataSystem.getRENKEI_KOBANLIST();
			// ファイルの存在確認
			File xmlFile = new File(kobanList);
			// ファイルが存在する場合のみ処理
			if (xmlFile.exists()) {
				// XMLパーサを生成
				SAXParserFactory spf = SAXParserFactory.newInstance();
				SAXParser saxParser = spf.newSAXParser();
				DataRenkeiKobanListHandler xmlHandler = new DataRenkeiKobanListHandler();
				// ファイルを解析
				saxParser.parse(xmlFile, xmlHandler);
				// handlerから受注データDTOリストを受け取る
				mRenkeiKobanList = xmlHandler.getMessages();

				// 工番一覧が存在しない場合にはエラーのメッセージをダイアログにて表示
				if (mRenkeiKobanList.size() == 0) {
					// An empty list is not bound to the adapter. Confirming the warning leaves the
					// screen through the back button's handler.
					MessageDialog.showAlertDialog(this, getText(R.string.common_alert_title_warning),
							getText(R.string.data_renkei_koban_list_message_error_nodata), new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									((Button) DataRenkeiKobanListActivity.this.findViewById(R.id.DataRenkeiKobanListBtnBack)).performClick();
									return;
								}
							});
				}
				else {
					// リスト画面設定
					mList_local = (ListView) findViewById(R.id.DataRenkeiKobanListLstKobanList);
					// A new adapter is bound to the freshly parsed list. Any adapter from an
					// earlier pass is replaced, not refreshed.
					mList_adapter_local = new BtnListAdapter(this);
					mList_local.setAdapter(mList_adapter_local);
				}
			}
			// ファイルが存在しない場合のエラー処理
			else {
				// 警告を出す
				MessageDialog.showAlertDialog(this, getText(R.string.common_alert_title_warning),
						getText(R.string.data_renkei_koban_list_message_error_nodata), new DialogInterface.OnClickListener() {
							// Same exit as the empty-list case: confirming the warning returns to
							// MainListActivity.
							public void onClick(DialogInterface dialog, int which) {
								((Button) DataRenkeiKobanListActivity.this.findViewById(R.id.DataRenkeiKobanListBtnBack)).performClick();
								return;
							}
						});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * リストアダプタ
	 * 
	 */
	public class BtnListAdapter extends ArrayAdapter<DataRenkeiKobanList> {
		// コンテキスト
		Context mContext;

		/**
		 * Rows use the data_renkei_koban_list_dtl layout. The base adapter shares mRenkeiKobanList
		 * as its data, so its count follows that list.
		 */
		public BtnListAdapter(Context cont) {
			// コンストラクタ
			super(cont, R.layout.data_renkei_koban_list_dtl, R.id.DataRenkeiKobanListTvKoban, mRenkeiKobanList);

			mContext = cont;
		}

		/**
		 * 描画用
		 * 
		 * @param position インデックス
		 * @param convertView 画面表示単位
		 * @param parent ViewGroupクラス
		 * @return View VIEWデータ
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// super.getView inflates a row only when no recycled view is given. A recycled row
			// keeps its old views, so every field, tag and listener below is set again on each
			// call.
			if (convertView == null)
				convertView = super.getView(position, convertView, parent);

			// 表示対象を取得
			DataRenkeiKobanList dispItem = mRenkeiKobanList.get(position);

			// 番号
			String dispKoban = dispItem.getKOBAN();
			// 開始
			String dateStart = dispItem.getSEKOUSDAY();
			// 終了
			String dateEnd = dispItem.getSEKOUEDAY();
			// エントリ日時
			String strTag = dispItem.getENTRYDATETIME();

			// TAGにentrydatetimeを格納
			convertView.setTag(strTag);

			// 工番表示
			TextView tvKoban = (TextView) convertView.findViewById(R.id.DataRenkeiKobanListTvKoban);
			tvKoban.setText(dispKoban);

			// 工番開始日表示
			TextView tvDateStart = (TextView) convertView.findViewById(R.id.DataRenkeiKobanListTvDateStart);
			tvDateStart.setText(dateStart);

			// 工番終了日表示
			TextView tvDateEnd = (TextView) convertView.findViewById(R.id.DataRenkeiKobanListTvDateEnd);
			tvDateEnd.setText(dateEnd);

			// 選択ボタン定義
			Button btSelect = (Button) convertView.findViewById(R.id.DataRenkeiKobanListBtnSelect);
			// The row position is stored on both buttons because rows are recycled. Each click
			// reads the current tag instead of relying on the position a view was first built for.
			btSelect.setTag(position);
			// ダウンロードボタン定義
			Button btDownLoad = (Button) convertView.findViewById(R.id.DataRenkeiKobanListBtnDownLoad);
			btDownLoad.setTag(position);

			// 選択ボタンクリック
			btSelect.setOnClickListener(new Button.OnClickListener() {
				public void onClick(View v) {
					// クリックされたときのindex
					int position = Integer.parseInt(v.getTag().toString());

					// The position comes back by parsing the button's tag. For example, a tag of 3
					// selects the fourth entry of mRenkeiKobanList.
					DataRenkeiKobanList selectItem = mRenkeiKobanList.get(position);

					// 選択されたデータのenttydatetime取得
					String strENTRYDATETIME = selectItem.getENTRYDATETIME();

					// 選択されたデータのUSERID取得
					String strUSERID = selectItem.getUSERID();

					// 連携条件画面に遷移
					Intent intent = new Intent(DataRenkeiKobanListActivity.this, DataRenkeiCondActivity.class);

					// 選択工番を渡す
					setDeliveryData(DataRenkeiCondActivity.class, "SELECTKOBAN", mSelectedKoban);
					// 選択エントリ日時を渡す
					setDeliveryData(DataRenkeiCondActivity.class, "SELECTENTRYDATETIME", strENTRYDATETIME);
					// 工番ユーザIDを渡す
					setDeliveryData(DataRenkeiCondActivity.class, "SELECTUSERID", strUSERID);

					// 工番リストをメンバ変数に保持
					setDeliveryData(DELI_KEY_KOBAN_LIST, mRenkeiKobanList);

					// 子アクティビティに遷移
					nextActivity(intent, -1);

				}
			});

			// ダウンロードボタンクリック
			btDownLoad.setOnClickListener(new Button.OnClickListener() {
				public void onClick(View v) {
					// クリックされたときのindex
					int position = Integer.parseInt(v.getTag().toString());

					// Starts the report download for this row. This also replaces mSelectedKoban
					// and mSelectedEntryDatetime with the row's values.
					DataRenkeiKobanList selectItem = mRenkeiKobanList.get(position);
					// 図面をダウンロードする。
					downLoadReprotFile(selectItem);

				}
			});

			// The returned row is either newly inflated or recycled, and in both cases it is fully
			// rebound above.
			return convertView;
		}

	}
}
