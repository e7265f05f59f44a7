/*
 * Pulls construction-result data sets from a Bluetooth device one at a time, turns each into
 * binary and text files in a fresh timestamped folder, checks those files, zips and encrypts them,
 * and can upload them. initialize_end opens the connection; mHandler then starts each set with
 * "@SD,<id>" and asks for every block with "@NEXT". AGMPutFile writes each block into the .gps,
 * .res, .mtd, .agm and per-pile detail files. At the end message, AGMResClose, AGMResCheck,
 * zipping and encryption run, then AGMPileCheck runs on a worker thread whose result comes back
 * through progressbarHandler, which may start an upload and then moves on with sendNextDataCall.
 * The per-set fields are cleared by sendAGMData, and a receive error is finished only by the
 * handler message that arrives after ReceiveError.
 */
package jp.co.dradelor.gweb.apps.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.UUID;

import jp.co.dradelor.gweb.apps.ctrl.PointAnalysisReceiveData;
import jp.co.dradelor.gweb.apps.ctrl.PointUtil;
import jp.co.dradelor.gweb.common.base.GWebBaseActivity;
import jp.co.dradelor.gweb.common.bluetooth.BtCommService;
import jp.co.dradelor.gweb.common.crypt.ComCrypt;
import jp.co.dradelor.gweb.common.crypt.ComputeHash;
import jp.co.dradelor.gweb.common.net.InternetAccess;
import jp.co.dradelor.gweb.common.util.BinaryFileAccess;
import jp.co.dradelor.gweb.common.util.FileAccess;
import jp.co.dradelor.gweb.common.util.LogAccess;
import jp.co.dradelor.gweb.common.util.MessageDialog;
import jp.co.dradelor.gweb.common.zip.ZipUtil;
import jp.co.dradelor.gweb.data.common.DataBtMachineManage;
import jp.co.dradelor.gweb.data.common.DataSystem;
import jp.co.dradelor.gweb.data.dedicated.DataConstructionImportData;
import jp.co.dradelor.gweb.data.dedicated.DataConstructionImportProcessData;
import jp.co.dradelor.gweb.reinforcement.ybm.R;

/**
 * 施工結果取込画面クラス。
 * 
 */
public class ConstructionResultActivity extends GWebBaseActivity
{
	// { Delivery keys.
	/** 選択されたインポートデータ */
	public static final String DELI_KEY_SELECT_DATA = "SelectedData";
	// } Delivery keys.

	/** ログに出力するアクティビティ名。 */
	private static final String NAME = "PointResultActivity";

	/** 受信データの再取得回数の閾値。 */
	private static final int RECEIVE_RETRY_THRESHOLD = 10;

	/** インポートデータ一覧で最初のデータのインデックス。 */
	private final int DATA_LIST_INDEX_START = 0;

	/** アプリケーションのタイトル。 */
	private String APP_TITLE = null;

	/** 通信サービス */
	private BtCommService mCommService;

	/** インポートするデータのリスト。 */
	private ArrayList<DataConstructionImportData> mImportDataList = null;

	/** 画面に表示しているデータのアダプタ。 */
	private ResultListAdapter mDataListAdapter = null;

	/** 処理中の装置情報 */
	private DataBtMachineManage mEquipment = null;

	/** 現在処理しているデータのインデックス。 */
	private int mProcessingDataIndex;

	/** メイン画面ビュー。 */
	private ListView mMainView = null;

	/** 状況を表示するプログレスバー。 */
	private ProgressBar mProgress = null;

	/** システムデータ */
	private DataSystem mDataSystem = null;

	/**　データが格納されているパス */
	private String stOutputPath = null;

	/** 変換エラー件数と変換件数。 */
	private int mConvertErrorCount = 0;
	/**
	 * Counts data sets that reached a final state through progressbarHandler, or through the
	 * failed-count branch of ReceiveDataAnalyze; previousActivity returns RESULT_DATA_NO_UPDATE
	 * only while it is 0.
	 */
	private int mConvertCount = 0;

	/**
	 * Folder of the current data set, built as stOutputPath + timestamp + separator + strID when
	 * the first header block arrives; empty until then, and reset to empty by sendAGMData.
	 */
	private String strBaseFolder = "";
	/**
	 * Encryption key for ComCrypt, "GWeb" followed by the same yyMMddHHmmss stamp used for the
	 * parent folder name; sendPileMain rebuilds the same value from that folder name.
	 */
	private String strShareKey = "";
	/**
	 * Identifier made by PointUtil.makeID from the first header block; it names the data folder
	 * and the .gps, .res, .mtd, .agm, .zip and .crp files.
	 */
	private String strID = null;
	/**
	 * Becomes true when the first header block of a data set arrives and the folder and files
	 * exist; before that, GPS blocks can only be buffered.
	 */
	private boolean bFilenameAvailable = false;
	/**
	 * The most recent GPS block received before the folder exists; each earlier one is
	 * overwritten, so at most one such record reaches the .gps file.
	 */
	private String strGPSSave = null;
	/**
	 * Path of the detail file for the most recent header block; continuation blocks append to this
	 * file.
	 */
	private String strDDTName = null;
	/**
	 * Number of detail points announced by the current header block (offset 82), which caps how
	 * many records are written for that pile.
	 */
	private int nPointNumber = 0;
	/**
	 * Detail points written so far for the current pile, across its header block and continuation
	 * blocks; reset with each header block.
	 */
	private int nGetPoint = 0;
	/**
	 * Number of header blocks converted in this data set; AGMResClose writes it as the pile count
	 * at the start of the .res file.
	 */
	private int nFileIndex = 0;
	/**
	 * Blocks converted in this data set, used with mSdNumMax to drive the receive progress dialog.
	 */
	private int nGet4KFrame = 0;
	/**
	 * Blocks accepted by AGMPutFile; the end message must report the same count, or the data set
	 * is requested again.
	 */
	private int linecnt = 0;
	/**
	 * The one progress dialog in use, shared by the receive, check and upload phases; each phase
	 * dismisses it and sets it to null before the next one creates its own.
	 */
	private ProgressDialog dlg = null;
	/**
	 * Last error text of the current data set; when it and strBaseFolder are both non-empty,
	 * progressbarHandler writes arrErrorMessage to the error file.
	 */
	private String stMessage = "";
	/**
	 * Error lines collected for the current data set and written one per line by AGMErrorOut.
	 */
	ArrayList<String> arrErrorMessage = new ArrayList<String>();
	/**
	 * Detail text that AGMPutFile leaves on failure; it is appended in brackets to the conversion
	 * error message.
	 */
	private String stResult = "";
	/**
	 * Checksum failures in the current data set; they add up across blocks and are cleared only
	 * when a new set starts or the connection is made.
	 */
	private int mCheckSumRetryCount = 0;
	/**
	 * Line-count mismatches for the current data set; not cleared by a retry, so the limit applies
	 * to the set as a whole.
	 */
	private int mLineCntRetryCount = 0;
	/**
	 * Message and display mode saved by ReceiveError for ReceiveErrorEnd to use.
	 */
	private String mErrorMsg = "";
	private boolean mErrorMsgDisp = false;
	/**
	 * While true, mHandler ignores the content of the next message and finishes the pending error
	 * instead.
	 */
	private boolean mErrorReceive = false;
	/**
	 * Number of blocks announced by the device for the current data set; 0 disables the progress
	 * update.
	 */
	private int mSdNumMax = 0;
	/**
	 * Upload client, created only when the photo data path is set; its work folder is deleted
	 * after an upload and again in onDestroy.
	 */
	private InternetAccess mInternetAccess = null;

	/**
	 * 通信サービスからのメッセージを処理するハンドラ。
	 */
	private final Handler mHandler = new Handler() {
		// Bound to the looper of the thread that builds the activity, so every service event, and
		// every file write it triggers, runs on the UI thread in arrival order.
		@Override
		public void handleMessage(Message msg) {
			// Once ReceiveError has set mErrorReceive, the next message of any kind is used to
			// finish error handling, and its contents are ignored.
			if (mErrorReceive) {
				// 受信エラーの後処理
				ReceiveErrorEnd();
			}
			else {
				switch (msg.what) {
				case BtCommService.MSG_STATE_CHANGE: // 接続状態の変化
					switch (msg.arg1) {
					// Connected: counters are reset and the first data request is
					// sent. receiveData does the same when already connected.
					case BtCommService.STATE_CONNECTED: // 接続済み
						mConvertErrorCount = 0;
						mCheckSumRetryCount = 0;
						mConvertCount = 0;
						sendAGMData(false);
						break;
					// A failed or lost connection ends the whole import: after the user confirms
					// the timeout message, the screen returns to MainListActivity.
					case BtCommService.STATE_CONNECT_FAILED:
					case BtCommService.STATE_CONNECT_LOST:
						MessageDialog.showAlertDialog(ConstructionResultActivity.this, APP_TITLE,
								getString(R.string.construction_select_message_receive_timeout),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										previousActivity();
									}
								});
						break;
					default:
						break;
					}
					break;
				// A received block goes to ReceiveDataAnalyze as a normal reply.
				case BtCommService.MSG_READ: // データ受信
				{
					byte[] readBuf = (byte[]) msg.obj;
					ReceiveDataAnalyze(readBuf, false);
					break;
				}
				// Counts every checksum failure in the current data set. With a limit of 10, the
				// tenth failure ends the set with an error even if earlier failures happened on
				// other blocks; below that, "@ONEMORE" asks the device to send the same block
				// again.
				case BtCommService.MSG_RECEIVE_CHECKSUM: // チェックサムエラー
					mCheckSumRetryCount++;
					if (RECEIVE_RETRY_THRESHOLD <= mCheckSumRetryCount) {
						String resultMsg = getString(R.string.construction_result_message_checsum_error);
						// 受信エラー処理
						ReceiveError(resultMsg, false);
						break;
					}
					// 同じデータの再送を要求する。
					sendData("@ONEMORE");
					break;
				// Timeouts and communication errors take the same path: ReceiveDataAnalyze with
				// pCommErr true, which shows a message and stops the import.
				case BtCommService.MSG_RECEIVE_TIMEOUT:
				case BtCommService.MSG_DEVICE_COMMUNICATION_ERROR: // 通信エラー
					ReceiveDataAnalyze(null, true);
					break;
				default:
					break;
				}
			}
		}
	};

	/*
	 * (非 Javadoc)
	 * 
	 * @see
	 * jp.co.dradelor.gweb.common.base.GWebBaseActivity#onCreate(android.os.Bundle
	 * )
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// レイアウトの設定。
		setContentView(R.layout.construction_result);

		// 基本処理。
		super.onCreate(savedInstanceState);

		// 起動中は画面消灯しない
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	/*
	 * (非 Javadoc)
	 * 
	 * @see android.app.Activity#onStart()
	 */
	@Override
	public void onStart() {
		super.onStart();
	}

	/*
	 * (非 Javadoc)
	 * 
	 * @see android.app.Activity#onResume()
	 */
	@Override
	public void onResume() {
		super.onResume();
	}

	/*
	 * (非 Javadoc)
	 * 
	 * @see android.app.Activity#onPause()
	 */
	@Override
	public void onPause() {
		super.onPause();
	}

	/*
	 * (非 Javadoc)
	 * 
	 * @see android.app.Activity#onStop()
	 */
	@Override
	public void onStop() {
		super.onStop();
	}

	/*
	 * (非 Javadoc)
	 * 
	 * @see android.app.Activity#onRestart()
	 */
	@Override
	public void onRestart() {
		super.onRestart();
	}

	/*
	 * (非 Javadoc)
	 * 
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	public void onDestroy() {
		// 画面消灯を指示解除
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// Deletes the upload work folder if an upload client exists and reports a non-empty
		// folder.
		if (mInternetAccess != null
				&& mInternetAccess.getWorkFolder() != null
				&& !mInternetAccess.getWorkFolder().equals("")) {
			FileAccess.deleteFile(new File(mInternetAccess.getWorkFolder())); // ワークフォルダを削除する
			mInternetAccess = null;
		}

		// 通信を停止する。
		if (null != mCommService) {
			mCommService.stop();
			mCommService = null;
		}

		// 基本処理。
		super.onDestroy();
	}

	/*
	 * (非 Javadoc)
	 * 
	 * @see jp.co.dradelor.gweb.common.base.GWebBaseActivity#onPreviosKeyPush()
	 */
	@Override
	protected void onPreviosKeyPush()
	{
		// 完了ボタンを押下する。
		Button btn = (Button)this.findViewById(R.id.construction_result_previous);
		// The back key acts only while the Done button is visible, which is after processing ends
		// or an error dialog is confirmed; during a transfer it does nothing.
		if (btn.getVisibility() == View.VISIBLE) {
			btn.performClick();
		}
	}

	/*
	 * (非 Javadoc)
	 * 
	 * @see
	 * android.app.Activity#onActivityResult(int, int, android.content.Intent)
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
	}

	/*
	 * (非 Javadoc)
	 * 
	 * @see
	 * jp.co.dradelor.gweb.common.base.GWebBaseActivity#initialize_begin()
	 */
	@Override
	protected void initialize_begin() {
		// アプリケーションの設定。
		APP_TITLE = getString(R.string.construction_result_app_title);
		// This empty list is replaced by the selection passed from the previous screen.
		mImportDataList = new ArrayList<DataConstructionImportData>();

		// システムデータ取得。
		mDataSystem = getDataSystem();
		if (mDataSystem == null) {
			finish();
		}

		// 置場設定。
		stOutputPath =  mDataSystem.getDATAPATH();

		// 画面引数の取得。
		mImportDataList = getDeliveryData(DELI_KEY_SELECT_DATA);
		// The device to read from comes from the caller under the literal key "SelectedDeive",
		// which must match the key the caller uses.
		mEquipment =  getDeliveryData("SelectedDeive");
		// Starts at -1 so that the first getNextProcessingDataIndex(false) returns 0.
		mProcessingDataIndex = -1;

		// フォルダ存在チェック
		File objPath = new File(stOutputPath);
		// Creates the output root when it is missing, because each data set's timestamp folder is
		// made directly under it with mkdir.
		if (false == objPath.exists()) { // フォルダが存在しない場合
			FileAccess.createDirectory(stOutputPath); // フォルダを作成する
		} 

		// An upload client is prepared only when a photo data path is set; checkPileMain and
		// sendPileMain test the same condition before uploading.
		if (!mDataSystem.getPhoto_DataPath().equals("")) {
			// インターネットアクセス初期準備
			mInternetAccess = new InternetAccess();
			mInternetAccess.setModel(mDataSystem.getModel());
			mInternetAccess.setPhoneNumber(mDataSystem.getPhoneNumber());
			mInternetAccess.setAssemblyVersion(mDataSystem.getAssemblyVersion());
			mInternetAccess.setSendWorkPath(mDataSystem.getSendWorkPath());
			mInternetAccess.setServerURL(mDataSystem.getServerURL());
			mInternetAccess.setServerUser(mDataSystem.getServerUser());
			mInternetAccess.setServerPassword(mDataSystem.getServerPassword());
		}
	}

	/*
	 * (非 Javadoc)
	 * 
	 * @see
	 * jp.co.dradelor.gweb.common.base.GWebBaseActivity#initialize_end()
	 */
	@Override
	protected void initialize_end() {
		// Turns Bluetooth on before the first connection attempt made by receiveData at the end of
		// this method.
		BtCommService.activateBluetooth();

		// ステータスの状況を表示するプログレスバーの設定。
		mProgress = (ProgressBar)findViewById(R.id.construction_result_condition);
		// The bar's maximum is the number of selected data sets: the primary progress counts
		// finished sets, and the secondary progress marks the set being read, one ahead.
		mProgress.setMax(mImportDataList.size());
		mProgress.setProgress(0);
		mProgress.setSecondaryProgress(1);

		// 画面の各管理オブジェクトの設定。
		mDataListAdapter = new ResultListAdapter(this);
		// メイン画面ビューの設定。
		mMainView = (ListView)findViewById(R.id.construction_result_import_list);
		// Rows are added to this adapter one at a time by sendAGMData as each data set starts.
		mMainView.setAdapter(mDataListAdapter);
		// 画面のボタンに対するリスナーの設定。
		Button btn = (Button)this.findViewById(R.id.construction_result_previous);
		// Done returns to the previous screen; it stays hidden until processing ends or an error
		// message is confirmed.
		btn.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				construction_result_previous_onclick(v);
			}
		});
		btn.setVisibility(View.GONE);

		// 受信中は一覧を無効にする。
		ListView list = (ListView) findViewById(R.id.construction_result_import_list);
		// The list stays disabled until sendNextDataCall finds no more data sets.
		list.setEnabled(false);

		// データの受信を開始する。
		receiveData();
	}

	/**
	 * 「完了」ボタン押下時のリスナー。 画面遷移元へ戻る
	 * 
	 * @param pView 入力されたViewオブジェクト
	 */
	private void construction_result_previous_onclick(View pView) {
		previousActivity();
	}

	/**
	 * ＡＧＭファイルを受信する。
	 */
	private void receiveData() {
		// 通信サービスが未生成の場合は生成する。
		if (null == mCommService) {
			// A single service instance is reused across data sets and is bound to mHandler, so
			// its events come back to mHandler.
			mCommService = new BtCommService(this, mHandler);
		}

		// 通信サービスで機器に接続する。
		if (null != mCommService) {
			// Without a connection, the first request is sent later from mHandler's
			// STATE_CONNECTED case; with one, counters are cleared and the first request goes out
			// at once.
			if (BtCommService.STATE_CONNECTED != mCommService.getState()) { // 未接続の場合
				mCommService.connect(mEquipment.getBTADDRESS(), mEquipment.getPINCODE(), mEquipment.getBTKBN());
			} else {
				// すでに接続済みの場合は最初のデータ取得を開始する。
				mConvertErrorCount = 0;
				mCheckSumRetryCount = 0;
				mConvertCount = 0;
				sendAGMData(false);
			}
		}
	}

	/**
	 * 前画面に戻る。
	 */
	private void previousActivity() {
		// The result tells the caller whether anything was imported: RESULT_DATA_UPDATE when at
		// least one data set reached a final state, otherwise RESULT_DATA_NO_UPDATE.
		Intent intentNext = new Intent(this, MainListActivity.class);
		if (mConvertCount == 0) {
			previousActivity(intentNext, RESULT_DATA_NO_UPDATE);
		} else {
			previousActivity(intentNext, RESULT_DATA_UPDATE);
		}
		// Communication is stopped after the result is set, so the service cannot deliver further
		// blocks.
		if (null != mCommService) {
			mCommService.stop();
			mCommService = null;
		}
	}

	/**
	 * 受信エラー処理
	 */
	private void ReceiveError(String pMsg, boolean pMsgDisp)
	{
		// Does no error handling itself: it saves the message and mode, raises mErrorReceive and
		// tells the service to end the receive. mHandler then uses whatever message comes next to
		// run ReceiveErrorEnd.
		mErrorMsg = pMsg;
		mErrorMsgDisp = pMsgDisp;
		mErrorReceive = true;
		mCommService.receiveErrorEnd();
	}

	/**
	 * 受信エラー処理
	 */
	private void ReceiveErrorEnd()
	{
		// Cleared first so that messages after this one are handled normally again.
		mErrorReceive = false;

		// プログレスダイアログを閉じる。
		if (dlg != null) {
			dlg.dismiss();
			dlg = null;
		}

		// Only the timeout path asks for display. Then communication stops, the remaining data
		// sets are not requested, and confirming the dialog shows Done. Otherwise the set counts
		// as an error, its row shows the message, and the next set is requested.
		if (mErrorMsgDisp) { // メッセージを表示する場合
			// 通信を停止する。
			mCommService.stop();

			DialogInterface.OnClickListener positiveListener = new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// 完了ボタンを表示する。
					Button btn = (Button)findViewById(R.id.construction_result_previous);
					btn.setVisibility(View.VISIBLE);
				}
			};
			MessageDialog.showAlertDialog(this, APP_TITLE, mErrorMsg, positiveListener);
		}
		else { // メッセージを表示しない場合、次のデータを処理する
			// 取り込めなかったデータはエラー件数に数える
			mConvertErrorCount++;
			// 状態一覧の更新
			refreshItemCondition(mErrorMsg);

			// 次のデータを処理する。
			sendNextDataCall();
		}
	}

	/**
	 * 受信したデータの解析。
	 * @param pData 受信データ。
	 * @param pCommErr 通信エラーの有無
	 */
	private void ReceiveDataAnalyze(byte[] pData, boolean pCommErr)
	{
		// Defaults to OTHER_ABORT, which falls into the final else branch. So a null block, or a
		// block whose first byte is 0, is handled like a timeout: a message is shown and the
		// import stops.
		int condition = BtCommService.ANALYZE_CONDITION_OTHER_ABORT;
		AnalysisData anaData = null;
		boolean bPileCheck = false;

		if (!pCommErr) // 通信正常の場合
		{
			// 取得したデータ長を確認する。データが無い場合はタイムアウト扱い。
			if (null != pData && pData[0] != 0) {
				// Parsing is left to PointAnalysisReceiveData through AnalysisData; on an encoding
				// error the method returns without sending a request or showing an error.
				try {
					// 受信したデータを解析する。
					anaData = new AnalysisData(pData);
				}
				catch (UnsupportedEncodingException e) {
					e.printStackTrace();
					return;
				}

				// The end message carries the block count in field 1. For example, after 40 blocks
				// have been accepted, linecnt is 40: an end message with "40" completes the set,
				// and any other number is a line error.
				if (anaData.isEnd()) {
					String[] idx = anaData.getAnalyzeData();
					// 保存したライン数がファイルのライン数と一致したら
					if (Integer.parseInt(idx[1]) == linecnt) { 
						// ＡＧＭデータの待ち受け終了を受信する。
						condition = BtCommService.ANALYZE_CONDITION_END;
					} else { // 保存したライン数がファイルのライン数に一致していない場合
						// ＡＧＭファイルのライン数異常を受信する。
						condition = BtCommService.ANALYZE_CONDITION_LINE_ERROR;
					}
				}
				else if (anaData.isSDNG()) { // ＳＤエラーを受信した場合
					// ＳＤエラーを表示して終了する。
					condition = BtCommService.ANALYZE_CONDITION_SDNG;
				}
				else if (anaData.isSDNUM()) { // データ件数を受信した場合
					condition = BtCommService.ANALYZE_CONDITION_SDNUM;
				}
				else { // ＡＧＭデータ（約４Ｋ）を受信した場合
					condition = BtCommService.ANALYZE_CONDITION_DATA_VALID;
				}
			}
		}
		else { // 通信エラーを受信した場合
			// The failure is logged before being mapped to the timeout condition.
			LogAccess.writeLog(LogAccess.LOG_TYPE_RECV, "DEVICE_COMMUNICATION_ERROR");
			condition = BtCommService.ANALYZE_CONDITION_TIMEOUT;
		}

		// The count reply opens the receive progress dialog and asks for the first block; this
		// reply is not counted in linecnt.
		if (condition == BtCommService.ANALYZE_CONDITION_SDNUM) // データ件数を受信した場合
		{
			// 受信するデータ数を保持する。
			String[] idx = anaData.getAnalyzeData();
			mSdNumMax = Integer.parseInt(idx[1]);
			// 受信の進捗を表示するためのプログレスダイアログを表示する。
			dlg = new ProgressDialog(this);
			dlg.setTitle(getString(R.string.construction_result_progress_load_title));
			dlg.setMessage(getString(R.string.construction_result_progress_load_message));
			dlg.setMax(100);
			dlg.setCancelable(false);
			dlg.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			dlg.show();
			// 次の４Ｋブロックの受信を指示する。
			sendData("@NEXT");
		}
		else {
			// A block is counted and the next one requested only after it has been written to
			// disk, so linecnt holds just the stored blocks.
			if (condition == BtCommService.ANALYZE_CONDITION_DATA_VALID) { // ＡＧＭデータ（約４Ｋ）を受信した場合
				if (AGMPutFile(anaData)) // ＡＧＭデータの編集に成功した場合
				{
					// 次のラインのデータを要求する。
					linecnt++;
					sendData("@NEXT");
	
					// 状況を表示するプログレスバーを更新する。
					if (mSdNumMax != 0) {
						// Percentage of the announced blocks converted so far. For example, with
						// mSdNumMax 50 and nGet4KFrame 10, 100/50*10 gives 20; the value is capped
						// at 100.
						float iValueNow = ((100 / (float)mSdNumMax) * nGet4KFrame);
						if (iValueNow > 100) {
							iValueNow = 100;
						}
						dlg.setProgress((int) iValueNow);
					}
				}
				else { // ＡＧＭデータの編集に失敗した場合
					// ＡＧＭデータ変換エラーメッセージを作成する。
					stMessage = getString(R.string.construction_result_message_convert_error1) + "(" +  stResult + ")";
					arrErrorMessage.add(stMessage);
					String resultMsg = getString(R.string.construction_result_message_convert_error1);

					// 受信エラー処理
					ReceiveError(resultMsg, false);
				}
			}
			else if (condition == BtCommService.ANALYZE_CONDITION_END) { // ＡＧＭデータの待ち受け終了を受信した場合
				// 杭データ件数をresファイルの先頭に書き込む。
				if (AGMResClose()) {
					// ＡＧＭ変換終了のため、正常性をチェックする。
					String strSubRet = AGMResCheck();
					// A failed check goes to the error list and ends the set through ReceiveError
					// without display, so processing moves on to the next set.
					if (!strSubRet.equals("")) {
						// チェック異常
						stMessage = strSubRet;
						arrErrorMessage.add(stMessage);
						String resultMsg = strSubRet;
						
						// 受信エラー処理
						ReceiveError(resultMsg, false);
					}
					else {
						ComCrypt crypt = null;

						// The archive and its encrypted copy are written inside the data folder;
						// the sekou file filters exclude .ZIP and .CRP, so they never count as
						// pile files.
						String strZipFile = strBaseFolder + File.separator + strID + ".zip";
						String strCrpFile = strBaseFolder + File.separator + strID + ".crp";

						//ファイルのzip圧縮
						ZipUtil.ZipFilesOnly(strBaseFolder + File.separator, strZipFile, strID, "SendSekouFile");

						try {
							// The cipher uses the per-set key "GWeb" + timestamp.
							crypt = new ComCrypt(strShareKey);
						} catch (Exception e1) {
							e1.printStackTrace();
						}

						//ZIPファイルの暗号化
						boolean bEncrypted = false;
						try {
							crypt.EncryptFile(strZipFile, strCrpFile);
							bEncrypted = true;
						} catch (IllegalArgumentException e) {
							e.printStackTrace();
						} catch (Exception e) {
							e.printStackTrace();
						}

						//ZIPファイルの削除
						File file = new File(strZipFile);
						// The plain archive is removed whether or not encryption succeeded, so
						// only the .crp file remains.
						file.delete();

						// A data set that could not be encrypted ends as an error and is not marked
						// complete on the logger.
						if (!bEncrypted) {
							ReceiveError(getString(R.string.construction_result_message_convert_error1), false);
							return;
						}

						// "@COMPLETE" is sent only after the encrypted file exists, then the
						// receive dialog is replaced by the pile-check dialog.
						sendData("@COMPLETE");

						if (dlg != null) {
							dlg.dismiss();
							dlg = null;
						}

						// ファイル確認中の表示
						dlg = new ProgressDialog(this);
						dlg.setTitle(getString(R.string.construction_result_progress_pilecheck_title));
						dlg.setMessage(getString(R.string.construction_result_progress_pilecheck_message));
						dlg.setMax(100);
						dlg.setCancelable(false);
						dlg.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
						dlg.show();

						// The detail-file check runs on a worker thread; its result returns
						// through progressbarHandler messages 1, 2 or 3.
						new Thread(checkPileMain).start();
					}
				}
				else { // 件数の書き込みに失敗した場合
					// ＡＧＭデータ最後の処理エラーメッセージを作成する。
					stMessage = getString(R.string.construction_result_message_convert_error2);
					arrErrorMessage.add(stMessage);

					String resultMsg = getString(R.string.construction_result_message_convert_error2);
					// 受信エラー処理
					ReceiveError(resultMsg, false);

					// プログレスダイアログを閉じる。
					if (dlg != null) {
						dlg.dismiss();
						dlg = null;
					}

					if (bPileCheck) {
						// ＡＧＭデータ変換ポイント異常メッセージを作成する。
						AGMErrorOut(arrErrorMessage);
						mConvertErrorCount++;
						mConvertCount++;
						resultMsg = getString(R.string.construction_result_message_convert_pile_error);
						// 状態一覧の更新
						refreshItemCondition(resultMsg);
					}
					else {
						if (!stMessage.equals("") && !strBaseFolder.equals("")) {
							// ＡＧＭデータ変換エラーメッセージを出力する。
							AGMErrorOut(arrErrorMessage);
							mConvertErrorCount++;
							mConvertCount++;
						}
						else {
							mConvertCount++;
						}

						// 状態一覧の更新
						resultMsg = getString(R.string.construction_result_message_convert_complete);
						refreshItemCondition(resultMsg);
					}

					// 次のデータを処理する。
					sendNextDataCall();
				}
			}
			else if (condition == BtCommService.ANALYZE_CONDITION_LINE_ERROR) { // AGMファイルのライン数異常を受信した場合
				// Each mismatch starts the same set again from the beginning. The limit is 10, so
				// the ninth mismatch still retries and the tenth ends the set with an error.
				mLineCntRetryCount++;
				if (RECEIVE_RETRY_THRESHOLD <= mLineCntRetryCount) {
					// ライン数不一致エラーメッセージを作成する。
					String resultMsg = getString(R.string.construction_result_message_response_count_disagreement);
					// 受信エラー処理
					ReceiveError(resultMsg, false);
				}
				else {
					// 最初からやり直して受信を再開する。
					sendAGMData(true);
				}
			}
			else if (condition == BtCommService.ANALYZE_CONDITION_SDNG) { // ＳＤエラーを受信した場合（受信エラー）
				// ＳＤカード読取エラーメッセージを作成する。
				String resultMsg = getString(R.string.construction_result_message_sdng_command_receive);
				// 受信エラー処理
				ReceiveError(resultMsg, false);
			}
			else { // タイムアウトが発生した場合（受信エラー）
				// Timeouts, communication errors and unreadable replies are the only errors shown
				// in a dialog, and they stop the whole import.
				String resultMsg = getString(R.string.construction_result_message_receive_timeout);
				ReceiveError(resultMsg, true);
			}
		}
	}

	/**
	 * The continue flag is set on the service while the upload runs; sendPileMain clears it
	 * whether the upload succeeds or fails.
	 */
	private void sendPileCall(){
		// 送信中の表示
		mCommService.setContinueFlg(true);

		dlg = new ProgressDialog(this);
		dlg.setTitle(getString(R.string.construction_result_progress_send_title));
		dlg.setMessage(getString(R.string.construction_result_progress_send_message));
		dlg.setMax(100);
		dlg.setCancelable(false);
		dlg.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		dlg.show();

		// The upload runs on a worker thread and always ends by posting message 2 to
		// progressbarHandler.
		new Thread(sendPileMain).start();
	}

	// 送信済みステータスを書き込み
	private boolean SendStatus() {
		// Marks a set as uploaded by creating the configured sent-status file in the data folder,
		// containing only CRLF and overwriting any earlier file; returns false if it cannot be
		// written.
		boolean bResult = false;
		String fileName = strBaseFolder + File.separator + mDataSystem.getSendedFile();

		try {
			BufferedWriter writer = new BufferedWriter(
					new OutputStreamWriter(
							new FileOutputStream(fileName, false), "shift-jis")
			);
			writer.append("\r\n");
			writer.flush();
			writer.close();
			bResult = true;
		} catch (IOException e) {
			e.printStackTrace();
		}

		return bResult;
	}

	/**
	 * 次のデータの取得を指示する。
	 */
	private void sendNextDataCall()
	{
		// sendAGMData returns false only when no data set is left, so this is where the import
		// ends.
		boolean bAnalysisData = false;

		// 次のデータを処理する。
		bAnalysisData = sendAGMData(false);

		// After the last set, communication stops and the list is enabled again. With errors,
		// confirming the dialog only shows Done. With none, confirming clicks Done, which returns
		// to the caller.
		if (bAnalysisData == false) {
			// 通信を停止する。
			mCommService.stop();

			DialogInterface.OnClickListener positiveListener;
			String msg;
			String title = APP_TITLE;
			if (mConvertErrorCount > 0) {
				positiveListener = new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// 完了ボタンを表示する。
						Button btn = (Button)findViewById(R.id.construction_result_previous);
						btn.setVisibility(View.VISIBLE);
					}
				};
				msg = getString(R.string.construction_result_message_convert_finish_error);
				ListView list = (ListView) findViewById(R.id.construction_result_import_list);
				list.setEnabled(true);
				MessageDialog.showAlertDialog(this, title, msg, positiveListener);
			}
			else {
				positiveListener = new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// 取込完了後、完了ボタンのクリック
						Button btn = (Button)findViewById(R.id.construction_result_previous);
						btn.performClick();
					}
				};
				msg = getString(R.string.construction_result_message_convert_finish_normal);
				ListView list = (ListView) findViewById(R.id.construction_result_import_list);
				list.setEnabled(true);
				MessageDialog.showInformationDialog(this, title, msg, positiveListener);
			}
		}
	}

	/**
	 * 処理中のデータの状態を更新する。
	 * @param pMsg 状態メッセージ
	 */
	private void refreshItemCondition(String pMsg)
	{
		// 処理中のデータのインデックス。
		int currentDataIndex = getNextProcessingDataIndex(true);

		// 状況一覧を更新する。
		editReceiveDataCondition(currentDataIndex, pMsg);
	}

	/**
	 * 施工結果取込を指示する。
	 * @return true/false 次のデータがあるか
	 */
	private boolean sendAGMData(boolean pRetry)
	{
		// Returns true when a request was sent. A retry repeats the current set; otherwise the
		// next set is chosen.
		boolean bAnalysisData = false;

		// 処理データのインデックス。
		int currentDataIndex = getNextProcessingDataIndex(pRetry);

		// -1 means the list is exhausted; nothing is sent and the method returns false.
		if (currentDataIndex != -1) {
			// A new set gets a new row, and the list scrolls to it; a retry keeps the same row.
			if (!pRetry) { // 次のデータの取込
				// リストUIに項目を追加する。
				mDataListAdapter.add(new DataConstructionImportProcessData("", ""));
				mMainView.setSelection(mMainView.getCount());
			} else { // 現在のデータの再送
				// Before a retry, the whole timestamp folder (the parent of the data folder) is
				// deleted, so files from the failed attempt do not count in the checks.
				if (!strBaseFolder.equals("")) {
					File file1 = new File(strBaseFolder);
					File file2 = new File(file1.getParent());
					FileAccess.deleteFile(file2);
				}
			}

			// Clears all per-set conversion state so the next reply starts a fresh folder and
			// fresh counters.
			stMessage = "";
			arrErrorMessage.clear();
			arrErrorMessage = new ArrayList<String>();

			strBaseFolder = "";
			linecnt = 0;
			bFilenameAvailable = false;
			strGPSSave = "";
			nFileIndex = 0;
			nGet4KFrame = 0;
			// リトライ回数は新しいデータの開始時のみ戻す
			if (!pRetry) {
				mLineCntRetryCount = 0;
				mCheckSumRetryCount = 0;
			}

			// Any error still pending is dropped before the new request goes out.
			mErrorReceive = false;

			// 施工結果取込処理指示。
			String stDataNo = mImportDataList.get(currentDataIndex).getId();
			// The device is asked for the set by its import id; the expected reply is the block
			// count, handled as SDNUM.
			sendData("@SD," + stDataNo);

			bAnalysisData = true;
		}

		return bAnalysisData;
	}

	/**
	 * 次に処理するデータのインデックス。
	 * 
	 * @return 処理するデータのインデックス。無い場合は-1
	 */
	private int getNextProcessingDataIndex(boolean pCurrent) {
		// With pCurrent true, returns the current index without moving it, which is -1 before the
		// first set. Otherwise advances it only while in range. For example, with 3 sets and index
		// 2, 3 < 3 fails, so -1 is returned and the index stays 2.
		int index = -1;

		if (pCurrent) {
			index = mProcessingDataIndex;
		}
		else if (mProcessingDataIndex + 1 < mImportDataList.size()) {
			// 現在のデータのインデックスを更新する。
			index = mProcessingDataIndex + 1;
			mProcessingDataIndex = index;
		}

		return index;
	}

	/**
	 * データの送信指示。
	 * 
	 * @param pData 送信データ。
	 */
	private void sendData(String pData) {
		// Every command to the device passes through here, with the service's terminator added.
		mCommService.sendWithTerminater(pData);
	}

	/**
	 * 受信したデータの状態を表す文字列をセットする。
	 * 
	 * @param pCurrentDataIndex 届いたデータのインデックス。
	 * @param pMessage 状態を表す文字列。
	 */
	private void editReceiveDataCondition(int pCurrentDataIndex, String pMessage) {
		// 状況一覧の状態を更新する。
		DataConstructionImportProcessData item = mDataListAdapter
				.getItem(pCurrentDataIndex);
		// The row's condition TextView is found by id: getView sets that id to the row position,
		// and ArrayAdapter's getItemId returns the position. For example, the third set, index 2,
		// updates the view with id 2, and then the bar shows 3 done and marks the fourth as
		// current.
		item.setCondition(pMessage);
		// メインリストの更新。
		int id = (int) mDataListAdapter.getItemId(pCurrentDataIndex);
		TextView txv = (TextView) findViewById(id);
		txv.setText(item.getCondition());
		txv.invalidate();
		mProgress.setProgress(pCurrentDataIndex + 1);
		mProgress.setSecondaryProgress(pCurrentDataIndex + 1 + 1);
	}

	///////////////////////////////////////////////////////////////////////////
	// 解析処理
	///////////////////////////////////////////////////////////////////////////

	/**
	 * 受信した４Ｋブロックの編集
	 */
	private boolean AGMPutFile(AnalysisData pAna)
	{
		// Returns true when the block was stored. It converts one block of text into binary
		// records: GPS blocks, pile header blocks whose characters 4 to 7 read "0000", and
		// continuation blocks of detail points.
		boolean bAGMPutFile = false;
		ControlRecordType CRT = new ControlRecordType();
		GPSDataType GPS = new GPSDataType();
		ControlDataType CDT = new ControlDataType();
		DetailsDataType DDT = new DetailsDataType();
		// These flags tell the finally block which streams are still open after an exception.
		boolean gpsOpen = false, resOpen = false, ddtOpen = false, optOpen = false, agmOpen = false;
		BufferedWriter writer = null;
		DataOutputStream gpswrite = null;
		DataOutputStream reswrite = null;
		DataOutputStream ddtwrite = null;
		DataOutputStream optwrite = null;

		// 受信データをファイルに書き込む
		String strRecv = pAna.getData();

		try {
			// With these widths, and two bytes per short as in the reads in AGMResCheck and
			// AGMPileCheck, every GPS, control, pile and detail record is 60 bytes long; the check
			// code steps through the files in 60-byte units.
			GPS.gpDateTime = new byte[12];
			GPS.gpLatitude = new byte[12];
			GPS.gpLongitude = new byte[12];
			GPS.Filler = new byte[24];
			CRT.Filler = new byte[58];
			CDT.cdID = new byte[13];
			CDT.cdStrNow = new byte[12];
			CDT.Filler = new byte[15];
			DDT.ddHNS = new byte[6];
			DDT.ddDay = new byte[2];
			DDT.Filler = new byte[40];

			byte[] pData = pAna.getByteData();

			// GPS blocks begin with "GPS".
			if (strRecv.substring(0, 3).equals("GPS")) {
				// GPSデータ
				if (bFilenameAvailable == false) {
					// まだ0000が送られてきてないときは保存しておく
					strGPSSave = strRecv;

					bAGMPutFile = true;
				} else {
					// 0000が送られてきたあとのGPSデータ

					// GPSファイルオープン
					String fileName = strBaseFolder + File.separator + strID + ".gps";
					// After the header, each GPS block adds one 60-byte record: bytes 4 to 15 are
					// the date and time, 16 to 27 the latitude, 28 to 39 the longitude.
					gpswrite = new DataOutputStream(
						new BufferedOutputStream(
							new FileOutputStream(fileName, true)));
					gpsOpen = true;

					// Calculationデータ
					for (int i = 0; i < 12; i++) {
						GPS.gpDateTime[i] = pData[i + 4];
						GPS.gpLatitude[i] = pData[i + 16];
						GPS.gpLongitude[i] = pData[i + 28];
					}

					BinaryFileAccess.writeChar(gpswrite, GPS.gpDateTime);
					BinaryFileAccess.writeChar(gpswrite, GPS.gpLatitude);
					BinaryFileAccess.writeChar(gpswrite, GPS.gpLongitude);
					BinaryFileAccess.writeChar(gpswrite, GPS.Filler);

					// GPSファイルクローズ
					gpswrite.close();
					gpsOpen = false;

					gpswrite = null;

					bAGMPutFile = true;
				}
			} else {
				// A block whose characters 4 to 7 read "0000" starts a new pile; any other block
				// continues the detail points of the last pile.
				if (strRecv.substring(4, 8).equals("0000")) {
					// Only the first header block of a set creates the folders and the four shared
					// files; later header blocks append to them.
					if (bFilenameAvailable == false) {
						bFilenameAvailable = true;

						// フォルダ作成
						strID = PointUtil.makeID(strRecv);

						// YYMMDDhhmmss
						SimpleDateFormat sdf1 = new SimpleDateFormat("yyMMddHHmmss");
						String strNow = sdf1.format(new Date());
						strBaseFolder = stOutputPath;
						strBaseFolder = strBaseFolder + strNow;
						strShareKey = "GWeb" + strNow;
						(new File(strBaseFolder)).mkdir();
						strBaseFolder = strBaseFolder + File.separator + strID;
						(new File(strBaseFolder)).mkdir();

						// GPSファイルオープン
						String fileName = strBaseFolder + File.separator + strID + ".gps";
						gpswrite = new DataOutputStream(
							new BufferedOutputStream(
								new FileOutputStream(fileName, false)));
						gpsOpen = true;

						// 0000受信前に保存したGPSデータを書き込む
						if(strGPSSave != "") {
							// The kept GPS block is written at the same offsets that are used for
							// GPS blocks received later.
							byte[] bGPS = strGPSSave.getBytes("Shift_JIS");

							// Calculationデータ
							for (int i = 0; i < 12; i++) {
								GPS.gpDateTime[i] = bGPS[i + 4];
								GPS.gpLatitude[i] = bGPS[i + 16];
								GPS.gpLongitude[i] = bGPS[i + 28];
							}

							BinaryFileAccess.writeChar(gpswrite, GPS.gpDateTime);
							BinaryFileAccess.writeChar(gpswrite, GPS.gpLatitude);
							BinaryFileAccess.writeChar(gpswrite, GPS.gpLongitude);
							BinaryFileAccess.writeChar(gpswrite, GPS.Filler);
						}

						// GPSファイルクローズ
						gpswrite.close();
						gpsOpen = false;

						gpswrite = null;
						// GPSファイルクローズ end

						// COntrolRecordファイルオープン
						fileName = strBaseFolder + File.separator + strID + ".res";
						reswrite = new DataOutputStream(
							new BufferedOutputStream(
								new FileOutputStream(fileName, false)));
						resOpen = true;

						CRT.crRecNo = 0;
						for (int i = 0; i < 58; i++) {
							CRT.Filler[i] = 0;
						}
						BinaryFileAccess.writeShort(reswrite, CRT.crRecNo);
						BinaryFileAccess.writeChar(reswrite, CRT.Filler);

						// COntrolRecordファイルクローズ
						reswrite.close();
						resOpen = false;

						reswrite = null;
						// COntrolRecordファイルクローズ end

						// MTD(オペレータファイル)作成
						fileName = strBaseFolder + File.separator + strID + ".mtd";
						optwrite = new DataOutputStream(
							new BufferedOutputStream(
									new FileOutputStream(fileName, false)));
						optOpen = true;

						optwrite.close();
						optOpen = false;

						// 施工履歴
						fileName = strBaseFolder + File.separator + strID + ".agm";

						writer = new BufferedWriter(
							new OutputStreamWriter(
								new FileOutputStream(fileName, false), "shift-jis")
						);
						agmOpen = true;
	
						// 施工日付
						writer.append(strNow);
						writer.append("\t");

						// 機械番号
						writer.append(mEquipment.getMACHINEID());
						writer.append("\t");

						// 機械アドレス
						writer.append(mEquipment.getBTADDRESS().replace(":", ""));

						writer.flush();

						writer.close();
						agmOpen = false;

						writer = null;
					}

					// ＤＤＴ
					int iDasetuNo;
					int iPileNo;

					// 受け取った杭番号を10進数に変換してみる。
					iDasetuNo = PointUtil.Hex2WORD(pData, 12);
					iPileNo = PointUtil.Hex2WORD(pData, 50);

					// 重複しない杭番号があるかチェック
					boolean bFreeFileFound = false;
					// If that name already exists, both numbers go up by one and the name is tried
					// again, up to 30 times; for example, after 007.012 comes 008.013. The pile
					// number finally used is also the one stored in the .res record.
					for (int iPileCheck = 0; iPileCheck < 30; iPileCheck++) {
						strDDTName = strBaseFolder + File.separator + strID + MessageFormat.format("{0,number,000}.{1,number,000}", iDasetuNo, iPileNo);

						File objFile = new File(strDDTName);
						if (objFile.exists() == false) {
							bFreeFileFound = true;
							break;
						}

						++iDasetuNo;
						++iPileNo;
					}

					// With no free name after 30 tries, the block fails with stResult set, and the
					// caller ends the set as a conversion error.
					if (bFreeFileFound == false) {
						stResult = "データ変換エラー";
					}
					else {
						// ＣＲＴファイル取り込み
						String fileName = strBaseFolder + File.separator + strID + ".res";
						reswrite = new DataOutputStream(
							new BufferedOutputStream(
									new FileOutputStream(fileName, true)));
						resOpen = true;

						// Takes the first 13 bytes of the id in Shift_JIS; a shorter id throws,
						// and the block fails through the catch below.
						byte[] bID = strID.getBytes("Shift_JIS");
						for (int i = 0; i < 13; i++) {
							CDT.cdID[i] = bID[i];
						}
						CDT.cdPileNo = iPileNo;

						// Calculationデータ
						for (int i = 0; i < 12; i++) {
							// The start time is bytes 54 to 65 of the block; checkDate later reads
							// it as yyMMdd....
							CDT.cdStrNow[i] = pData[i + 54];
						}

						// The maxima, point count, data type and torque are read every 4
						// characters from offset 66 to 90. Visibility is always written as 1 and
						// the GPS flag as 0.
						CDT.cdMaxDepth = PointUtil.Hex2WORD(pData, 66);
						CDT.cdMaxPress = PointUtil.Hex2WORD(pData, 70);
						CDT.cdMaxRev = PointUtil.Hex2WORD(pData, 74);
						CDT.cdMaxFlow = PointUtil.Hex2WORD(pData, 78);
						CDT.cdDataCnt = PointUtil.Hex2WORD(pData, 82);
						CDT.cdVisible = 1;
						CDT.cdDataType = PointUtil.Hex2WORD(pData, 86);
						CDT.cdMaxTorque = PointUtil.Hex2WORD(pData, 90);
						CDT.cdNatFlag = 0;

						BinaryFileAccess.writeChar(reswrite, CDT.cdID);
						BinaryFileAccess.writeShort(reswrite, CDT.cdPileNo);
						BinaryFileAccess.writeChar(reswrite, CDT.cdStrNow);
						BinaryFileAccess.writeShort(reswrite, CDT.cdMaxDepth);
						BinaryFileAccess.writeShort(reswrite, CDT.cdMaxPress);
						BinaryFileAccess.writeShort(reswrite, CDT.cdMaxRev);
						BinaryFileAccess.writeShort(reswrite, CDT.cdMaxFlow);
						BinaryFileAccess.writeShort(reswrite, CDT.cdDataCnt);
						BinaryFileAccess.writeShort(reswrite, CDT.cdVisible);
						BinaryFileAccess.writeShort(reswrite, CDT.cdDataType);
						BinaryFileAccess.writeShort(reswrite, CDT.cdMaxTorque);
						BinaryFileAccess.writeShort(reswrite, CDT.cdNatFlag);
						BinaryFileAccess.writeChar(reswrite, CDT.Filler);

						// ＣＲＴファイルクローズ
						reswrite.close();
						resOpen = false;

						reswrite = null;
						// ＣＲＴファイルクローズ end

						// オペレータファイル
						fileName = strBaseFolder + File.separator + strID + ".mtd";
						optwrite = new DataOutputStream(
							new BufferedOutputStream(
								new FileOutputStream(fileName, true)));
						optOpen = true;

						// 作業者
						byte[] optID = new byte[4];
						optID[0] = pData[16];
						optID[1] = pData[17];
						optID[2] = 13; // \r
						optID[3] = 10; // \n
						BinaryFileAccess.writeChar(optwrite, optID);

						// オペレータファイルクローズ
						optwrite.close();
						optOpen = false;

						optwrite = null;
						// オペレータファイルクローズ end

						nPointNumber = PointUtil.Hex2WORD(pData, 82);
						nGetPoint = 0;

						// ＤＤＴ ファイルオープン
						strDDTName = strBaseFolder + File.separator + strID + MessageFormat.format("{0,number,000}.{1,number,000}", iDasetuNo, iPileNo);
						ddtwrite = new DataOutputStream(
							new BufferedOutputStream(
								new FileOutputStream(strDDTName, false)));
						ddtOpen = true;

						// DDT書き込み
						for (int i = 0; i < 122; i++) {
							if (nGetPoint >= nPointNumber) {
								break;
							}

							for (int k = 0; k < 6; k++) {
								DDT.ddHNS[k] = pData[i * 32 + 114 + 2 + k];
							}

							DDT.ddDepth = PointUtil.Hex2WORD(pData, i * 32 + 114 + 8);
							DDT.ddPress = PointUtil.Hex2WORD(pData, i * 32 + 114 + 12);
							DDT.ddRev = PointUtil.Hex2WORD(pData, i * 32 + 114 + 16);
							DDT.ddFlow = PointUtil.Hex2WORD(pData, i * 32 + 114 + 20);
							DDT.ddTorque = PointUtil.Hex2WORD(pData, i * 32 + 114 + 24);
							for (int k = 0; k < 2; k++) {
								DDT.ddDay[k] = pData[i * 32 + 114 + k];
							}
							DDT.ddFlag = PointUtil.Hex2WORD(pData, i * 32 + 114 + 28);

							BinaryFileAccess.writeChar(ddtwrite, DDT.ddHNS);
							BinaryFileAccess.writeShort(ddtwrite, DDT.ddDepth);
							BinaryFileAccess.writeShort(ddtwrite, DDT.ddPress);
							BinaryFileAccess.writeShort(ddtwrite, DDT.ddRev);
							BinaryFileAccess.writeShort(ddtwrite, DDT.ddFlow);
							BinaryFileAccess.writeShort(ddtwrite, DDT.ddTorque);
							BinaryFileAccess.writeChar(ddtwrite, DDT.ddDay);
							BinaryFileAccess.writeShort(ddtwrite, DDT.ddFlag);
							BinaryFileAccess.writeChar(ddtwrite, DDT.Filler);

							nGetPoint++;
						}

						// DDTファイルクローズ
						ddtwrite.close();
						ddtOpen = false;

						ddtwrite = null;
						// DDTファイルクローズ End

						nFileIndex++;
						nGet4KFrame++;

						bAGMPutFile = true;
					}
				} else { // ＤＤＴ
					// ＤＤＴ 追加
					ddtwrite = new DataOutputStream(
						new BufferedOutputStream(
							new FileOutputStream(strDDTName, true)));
					ddtOpen = true;

					// ＤＤＴ 書き込み
					for (int i = 0; i < 125; i++) {
						if (nGetPoint >= nPointNumber) {
							break;
						}

						for (int k = 0; k < 6; k++) {
							DDT.ddHNS[k] = pData[i * 32 + 18 + 2 + k];
						}

						DDT.ddDepth = PointUtil.Hex2WORD(pData, i * 32 + 18 + 8);
						DDT.ddPress = PointUtil.Hex2WORD(pData, i * 32 + 18 + 12);
						DDT.ddRev = PointUtil.Hex2WORD(pData, i * 32 + 18 + 16);
						DDT.ddFlow = PointUtil.Hex2WORD(pData, i * 32 + 18 + 20);
						DDT.ddTorque = PointUtil.Hex2WORD(pData, i * 32 + 18 + 24);
						for (int k = 0; k < 2; k++) {
							DDT.ddDay[k] = pData[i * 32 + 18 + k];
						}
						DDT.ddFlag = PointUtil.Hex2WORD(pData, i * 32 + 18 + 28);

						BinaryFileAccess.writeChar(ddtwrite, DDT.ddHNS);
						BinaryFileAccess.writeShort(ddtwrite, DDT.ddDepth);
						BinaryFileAccess.writeShort(ddtwrite, DDT.ddPress);
						BinaryFileAccess.writeShort(ddtwrite, DDT.ddRev);
						BinaryFileAccess.writeShort(ddtwrite, DDT.ddFlow);
						BinaryFileAccess.writeShort(ddtwrite, DDT.ddTorque);
						BinaryFileAccess.writeChar(ddtwrite, DDT.ddDay);
						BinaryFileAccess.writeShort(ddtwrite, DDT.ddFlag);
						BinaryFileAccess.writeChar(ddtwrite, DDT.Filler);

						nGetPoint++;
					}

					// DDTファイルクローズ
					ddtwrite.close();
					ddtOpen = false;

					ddtwrite = null;
					// DDTファイルクローズ End

					nGet4KFrame++;
					bAGMPutFile = true;
				}
			}
		} catch (Exception e) {
			Log.e("BT DATA", e.getMessage());
			bAGMPutFile = false;
			stResult = "データ変換エラー";
		} finally {
			// Closes whatever the exception left open; errors during close are ignored.
			try {
				if (gpsOpen) {
					gpswrite.close();
				}
				if (resOpen) {
					reswrite.close();
				}
				if (ddtOpen) {
					ddtwrite.close();
				}
				if (optOpen) {
					optwrite.close();
				}
				if (agmOpen) {
					writer.close();
				}
			} catch (IOException e) {

			}
		}

		return bAGMPutFile;
	}

	/**
	 * ＡＧＭファイルの閉処理。(resファイルの先頭に杭データ件数を書き込む)
	 */
	private boolean AGMResClose()
	{
		// Overwrites the first short of the .res file with nFileIndex, so a set with three header
		// blocks starts with 3; returns false on any failure.
		boolean bAGMResClose = true;
		String fileName;
		RandomAccessFile randFile = null;

		try {
			fileName = strBaseFolder + File.separator + strID + ".res";
			randFile = new RandomAccessFile(fileName, "rw");

			randFile.seek(0);
			BinaryFileAccess.writeShort(randFile, nFileIndex);
			randFile.close();
			randFile = null;
		} catch (Exception e) {
			bAGMResClose = false;
		} finally {
			try {
				if (randFile != null)
					randFile.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return bAGMResClose;
	}

	/**
	 * ＡＧＭファイルの正常性チェック
	 */
	private String AGMResCheck()
	{
		// Returns "" when the set is consistent; otherwise returns a message with the counts, or
		// with the exception text.
		String strSubRet = "";
		int PileCount = 0;
		int iFileCnt = 0;
		String strError = "";
		DataInputStream dis = null;
		boolean bRet = false;

		String strPath = strBaseFolder + File.separator + strID + ".res";

		// 施工ファイル以外のファイルを除外するフィルタ
		FileFilter sekouFileFilter = new FileFilter() {
	        @Override
	        public boolean accept(File file) {
        		// Accepts only the per-pile detail files: every known extension and the configured
        		// sent, error and pile-error file names are excluded.
        		if (file.isFile()
        				&& !file.getName().toUpperCase().endsWith(".RES")
        				&& !file.getName().toUpperCase().endsWith(".GPS")
        				&& !file.getName().toUpperCase().endsWith(".MTD")
        				&& !file.getName().toUpperCase().endsWith(".UPD")
        				&& !file.getName().toUpperCase().endsWith(".AGM")
        				&& !file.getName().toUpperCase().endsWith(".ZIP")
        				&& !file.getName().toUpperCase().endsWith(".CRP")
        				&& !file.getName().toUpperCase().equals(mDataSystem.getSendedFile().toUpperCase())
        				&& !file.getName().toUpperCase().equals(mDataSystem.getErrorFile().toUpperCase())
        				&& !file.getName().toUpperCase().equals(mDataSystem.getErrorPileFile().toUpperCase())
        				) {
        	        return true;
        	    } else {
        	        return false;
        	    }
            }
		};

		File objFile = new File(strPath);
		if (objFile.exists()) // resファイルがある場合
		{
			try {
				dis = new DataInputStream(new BufferedInputStream(new FileInputStream(strPath)));

				long fileSize = (new File(strPath)).length();
				int iResLineCnt = 0;
				long ctlSize = 0;
				long readSize = 0;
	
				// コントロールレコード
				if (readSize != fileSize) {
					// 杭総数
					PileCount = BinaryFileAccess.readShort(dis);
					// $xx, #xx, xx
					BinaryFileAccess.readChar(dis, 58);
	
					// The control record is 2 + 58 bytes; each later record is 60 bytes, so the
					// loop counts records by size. For example, a 240-byte file holds a control
					// record and 3 pile records.
					ctlSize = 2 + 58;
		
					readSize += ctlSize;
				}
				// A file holding only the control record leaves bRet false, so the result reports
				// the stored count and File:0.
				if (readSize < fileSize) {
					do {
						// 施工名
						BinaryFileAccess.readChar(dis, 13);
						// 杭番号
						BinaryFileAccess.readShort(dis);
						// 施工時刻
						BinaryFileAccess.readChar(dis, 12);
						// 出力パターン
						BinaryFileAccess.readShort(dis);
						// スタート深度
						BinaryFileAccess.readShort(dis);
						// 所定深度
						BinaryFileAccess.readShort(dis);
						// １次回数
						BinaryFileAccess.readShort(dis);
						// 施工データ数
						BinaryFileAccess.readShort(dis);
						// 施工データ No.
						dis.readByte();
						// 施工回数
						dis.readByte();
						// インターバル
						BinaryFileAccess.readShort(dis);
						// 特殊印可
						BinaryFileAccess.readShort(dis);
						// ＧＰＳデータNo
						dis.readByte();
						// ＧＰＳ方位
						dis.readByte();
						// Filler
						BinaryFileAccess.readChar(dis, 15);
	
						++iResLineCnt;
						ctlSize = 60;
	
						readSize += ctlSize;
					} while(readSize < fileSize);
					// Consistent means all three agree: the stored pile count, the number of
					// records, and the number of detail files in the folder.
					if (PileCount == iResLineCnt) {
						File[] subFile1 = FileAccess.GetFileList(strBaseFolder, sekouFileFilter, FileAccess.SORT_ASC);
						iFileCnt = subFile1.length;
						if (PileCount == iFileCnt) {
							bRet = true;
						}
					}
				}
				dis.close();
				dis = null;
			}
			catch (Exception e1) {
				strError = e1.getMessage();
			}
			finally {
				try {
					if (dis != null) {
						dis.close();
					}
				} catch (IOException ex2) {
					ex2.printStackTrace();
				}
			}

			// Without an exception, the message shows both counts; otherwise it shows the
			// exception text.
			if (!bRet) {
				if (strError.equals("")) {
					strSubRet = getString(R.string.construction_result_message_convert_error3) + "(Res:" + String.valueOf(PileCount) + " File:" + String.valueOf(iFileCnt) + ")";
				}
				else {
					strSubRet = getString(R.string.construction_result_message_convert_error3) + "(" + strError + ")";
				}
			}
		}
		else { // resファイルが無い場合
			// A missing .res file is reported under a separate message that names the file.
			strSubRet = getString(R.string.construction_result_message_convert_error4) + "(File:" + strID + ".res" + ")";
		}

		return strSubRet;
	}

	/**
	 * ＡＧＭの中の杭データのチェック
	 */
	private String AGMPileCheck()
	{
		// Runs on the worker thread from checkPileMain. It pairs the i-th detail file, in
		// ascending name order, with the i-th .res record, then checks each point's day and the
		// point count. All problems go into arrErrorMessage, and the last message is returned (""
		// when nothing was found).
		int PointCnt;
		String StartDt;
		float iValueNow;
		float iCheckCnt = 0;
		float iAllCnt = 0;
		String strSubRet = "";
		int PileNo;
		int PileCount = 0;
		String strError = "";
		DataInputStream dis = null;
		ArrayList<Integer> arrPileNo = new ArrayList<Integer>();
		ArrayList<String> arrStartDt = new ArrayList<String>();
		ArrayList<Integer> arrPointCnt = new ArrayList<Integer>();
		File[] subFilePile;
		boolean bPileError = false;
		boolean bPileErrorAll = false;

		try {
			String strPath = strBaseFolder + File.separator + strID + ".res";

			// 施工ファイル以外のファイルを除外するフィルタ
			FileFilter sekouFileFilter = new FileFilter() {
		        @Override
		        public boolean accept(File file) {
	        		if (file.isFile()
	        				&& !file.getName().toUpperCase().endsWith(".RES")
	        				&& !file.getName().toUpperCase().endsWith(".GPS")
	        				&& !file.getName().toUpperCase().endsWith(".MTD")
	        				&& !file.getName().toUpperCase().endsWith(".UPD")
	        				&& !file.getName().toUpperCase().endsWith(".AGM")
	        				&& !file.getName().toUpperCase().endsWith(".ZIP")
	        				&& !file.getName().toUpperCase().endsWith(".CRP")
	        				&& !file.getName().toUpperCase().equals(mDataSystem.getSendedFile().toUpperCase())
	        				&& !file.getName().toUpperCase().equals(mDataSystem.getErrorFile().toUpperCase())
	        				&& !file.getName().toUpperCase().equals(mDataSystem.getErrorPileFile().toUpperCase())
	        				) {
	        	        return true;
	        	    } else {
	        	        return false;
	        	    }
	            }
			};
			subFilePile = FileAccess.GetFileList(strBaseFolder, sekouFileFilter, FileAccess.SORT_ASC);

			int iFileCnt = subFilePile.length;
			// One progress step for the .res file plus one for each detail file. For example, with
			// 4 files each step adds 20%.
			iAllCnt = iFileCnt + 1;

			File objFile = new File(strPath);
			if (objFile.exists()) // resファイルがある場合
			{
				try {
					dis = new DataInputStream(new BufferedInputStream(new FileInputStream(strPath)));

					long fileSize = (new File(strPath)).length();
					int iResLineCnt = 0;
					long ctlSize = 0;
					long readSize = 0;

					// コントロールレコード
					if (readSize != fileSize) {
						// 杭総数
						PileCount = BinaryFileAccess.readShort(dis);
						// $xx, #xx, xx
						BinaryFileAccess.readChar(dis, 58);
		
						ctlSize = 2 + 58;
			
						readSize += ctlSize;
					}
					if (readSize < fileSize) {
						do {
							// 施工名
							BinaryFileAccess.readChar(dis, 13);
							// 杭番号
							PileNo = BinaryFileAccess.readShort(dis);
							// 施工時刻
							StartDt = BinaryFileAccess.readChar(dis, 12);
							// 出力パターン
							BinaryFileAccess.readShort(dis);
							// スタート深度
							BinaryFileAccess.readShort(dis);
							// 所定深度
							BinaryFileAccess.readShort(dis);
							// １次回数
							BinaryFileAccess.readShort(dis);
							// 施工データ数
							PointCnt = BinaryFileAccess.readShort(dis);
							// 施工データ No.
							dis.readByte();
							// 施工回数
							dis.readByte();
							// インターバル
							BinaryFileAccess.readShort(dis);
							// 特殊印可
							BinaryFileAccess.readShort(dis);
							// ＧＰＳデータNo
							dis.readByte();
							// ＧＰＳ方位
							dis.readByte();
							// Filler
							BinaryFileAccess.readChar(dis, 15);
		
							++iResLineCnt;
							ctlSize = 60;

							// Parallel lists keep each record's pile number, start time and point
							// count for the per-file pass below.
							arrPileNo.add(PileNo);
							arrStartDt.add(StartDt);
							arrPointCnt.add(PointCnt);

							readSize += ctlSize;
						} while(readSize < fileSize);

						// A mismatch between the stored count and the number of records, or the
						// number of files, is recorded, but the per-file checks still run.
						if (PileCount != iResLineCnt) { // 行数不正の場合
							strSubRet = getString(R.string.construction_result_message_convert_error3) + "(Res:" + String.valueOf(PileCount) + " Line:" + String.valueOf(iResLineCnt) + ")";
							arrErrorMessage.add(strSubRet);
						}
						else if (PileCount != iFileCnt) { // ファイル数不正の場合
							strSubRet = getString(R.string.construction_result_message_convert_error3) + "(Res:" + String.valueOf(PileCount) + " File:" + String.valueOf(iFileCnt) + ")";
							arrErrorMessage.add(strSubRet);
						}
					}
					dis.close();
					dis = null;
				}
				catch (Exception e1) {
					strError = e1.getMessage();
				}
				finally {
					try {
						if (dis != null) {
							dis.close();
							dis = null;
						}
					} catch (IOException ex2) {
						ex2.printStackTrace();
					}
				}

				iCheckCnt += 1;
				iValueNow = ((float)iCheckCnt / (float)iAllCnt) * 100;
				if (iValueNow > 100) {
					iValueNow = 100;
				}
				dlg.setProgress((int)iValueNow);

				String ResStartDt;
				int ResPointCnt;

				for (int iPileCnt = 0; iPileCnt < subFilePile.length; iPileCnt++) {
					bPileError = false;
					int iPointLineCnt = 0;

					try {
						strPath = subFilePile[iPileCnt].toString();
						// If there are more files than records, this get throws, and the catch
						// stops the per-file checks with the exception text.
						PileNo = arrPileNo.get(iPileCnt);
						ResStartDt = arrStartDt.get(iPileCnt);
						ResPointCnt = arrPointCnt.get(iPileCnt);

						dis = new DataInputStream(new BufferedInputStream(new FileInputStream(strPath)));

						long fileSize = (new File(strPath)).length();
						long readSize = 0;

						if (readSize < fileSize) {
							do {
								// Every 60-byte detail record counts as one point; only its
								// 2-character day is checked.
								iPointLineCnt++;

								// 高さ、北方、東方
								BinaryFileAccess.readChar(dis, 6);
								// 深度
								BinaryFileAccess.readShort(dis);
								// 圧力
								BinaryFileAccess.readShort(dis);
								// 回転数
								BinaryFileAccess.readShort(dis);
								// 流量
								BinaryFileAccess.readShort(dis);
								// トルク
								BinaryFileAccess.readShort(dis);
								// 日
								String PDay = BinaryFileAccess.readChar(dis, 2);
								// フラグ
								BinaryFileAccess.readShort(dis);
								// Filler
								BinaryFileAccess.readChar(dis, 40);

								// The day must be a number from 1 to 31, and it must also fit the
								// pile's start date according to checkDate; each failure adds its
								// own message.
								if (!checkInteger(PDay, 1, 31)) {
									// 日付チェック
									bPileError = true;
									strSubRet = getString(R.string.construction_result_message_convert_error6) + "(File:" + subFilePile[iPileCnt].getName() + ":Line:" + String.valueOf(iPointLineCnt) + ")";
									arrErrorMessage.add(strSubRet);
								}
								if (!checkDate(ResStartDt, PDay)) {
									// 日付チェック
									bPileError = true;
									strSubRet = getString(R.string.construction_result_message_convert_error6) + "(File:" + subFilePile[iPileCnt].getName() + ":Line:" + String.valueOf(iPointLineCnt) + ")";
									arrErrorMessage.add(strSubRet);
								}

								readSize += 60;
							} while(readSize < fileSize);
						}
						dis.close();
						dis = null;

						// Day errors outrank a point-count mismatch. A file whose dates are fine
						// but whose record count differs from the .res count gets error7.
						if (bPileError) {
							bPileErrorAll = true;
						}
						else if (iPointLineCnt != ResPointCnt) {
							strSubRet = getString(R.string.construction_result_message_convert_error7) + "(Res:" + String.valueOf(ResPointCnt) + " Point:" + String.valueOf(iPointLineCnt) + ")";
							bPileErrorAll = true;
							arrErrorMessage.add(strSubRet);
						}

						iCheckCnt += 1;
						iValueNow = ((float)iCheckCnt / (float)iAllCnt) * 100;
						if (iValueNow > 100) {
							iValueNow = 100;
						}
						dlg.setProgress((int)iValueNow);
					} catch (Exception e1) {
						// 読み込みに失敗した場合はチェックを打ち切る
						strError = e1.getMessage();
						strSubRet = strError;
						arrErrorMessage.add(strSubRet);
						break;
					} finally {
						try {
							if (dis != null) {
								dis.close();
								dis = null;
							}
						} catch (IOException ex2) {
							ex2.printStackTrace();
						}
					}
				}
			}

			// An exception while reading .res with no pile errors is reported as error8 with its
			// text.
			if (!bPileErrorAll && !strError.equals("")) {
				strSubRet = getString(R.string.construction_result_message_convert_error8) + "(" + strError + ")";
				arrErrorMessage.add(strSubRet);
			}
		} catch (Exception e1) {
			strError = e1.getMessage();
			strSubRet = getString(R.string.construction_result_message_convert_error8) + "(" + strError + ")";
			arrErrorMessage.add(strSubRet);
		} finally {
			try {
				if (dis != null) {
					dis.close();
				}
			} catch (IOException ex2) {
				ex2.printStackTrace();
			}
		}

		return strSubRet;
	}
	/**
	 * Parses the value as a double; a bound of 0 means no limit on that side. For example, with 1
	 * to 31, "07" passes, "00" fails, and "AB" fails because parsing throws.
	 */
	private boolean checkInteger(String pCheckValue, double pMinValue, double pMaxValue)
	{
		boolean bRet = false;
		try {
			double dblWork = Double.parseDouble(pCheckValue);
			if ((pMinValue == 0 || !(dblWork < pMinValue))
					&& 
				(pMaxValue == 0 || !(dblWork > pMaxValue))) {
				bRet = true;
			}
		} catch (Exception e) {
		}
		return bRet;
	}

	/**
	 * True only when the value has exactly six characters and parses as HHmmss.
	 */
	private boolean checkTime(String pCheckValue)
	{
		boolean bRet = false;
		bRet = isDateValid(pCheckValue, "HHmmss");
		return bRet;
	}

	/**
	 * The first 6 characters of the start are read as yyMMdd with "20" in front. If the point's
	 * day is the same day, the full start date is validated; a later day is checked in the same
	 * month, and an earlier day in the next month. So a start on day 30 with point day 02 is
	 * checked as day 02 of the following month, and day 31 in a 30-day month fails.
	 */
	private boolean checkDate(String pCheckStartDt, String pCheckDay)
	{
		boolean bRet = false;
		try {
			String ResYYYYMMDD = "20" + pCheckStartDt.substring(0, 6);
			String ResYYYYMM = "20" + pCheckStartDt.substring(0, 4);
			String ResDay = pCheckStartDt.substring(4, 6);
			if (ResDay.equals(pCheckDay)) {
				bRet = isDateValid(ResYYYYMMDD, "yyyyMMdd");
			}
			else if (Integer.parseInt(pCheckDay) >= Integer.parseInt(ResDay)) {
				bRet = isDateValid(ResYYYYMM + pCheckDay, "yyyyMMdd");
			}
			else {
				// 月をまたいだ場合は翌月の日付としてチェックする
				SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
				Date dateCheck = sdf.parse(ResYYYYMM + "01");
				Calendar cal = Calendar.getInstance();
				cal.setTime(dateCheck);
				cal.add(Calendar.MONTH, 1);
				ResYYYYMM = sdf.format(cal.getTime());
				ResYYYYMM = ResYYYYMM.substring(0, 6);
				bRet = isDateValid(ResYYYYMM + pCheckDay, "yyyyMMdd");
			}
		} catch (Exception e) {
		}
		return bRet;
	}

	/**
	 * The length must equal the pattern length before the strict, non-lenient parse; for example,
	 * "yyyyMMdd" needs exactly 8 characters.
	 */
	private boolean isDateValid(String date, String format) {
		boolean valid = false;

		// まず桁数のチェック
		if ( date.length() == format.length() ) {
			try {
				// 日付の妥当性のチェック
				SimpleDateFormat dateFormat = new SimpleDateFormat( format );
				dateFormat.setLenient(false);
				dateFormat.parse( date );

				valid = true;

			} catch ( Exception e ) {
				// 例外が発生した場合は不正な日付
			}
		}
		return valid;
	}
	/**
	 * エラーをファイル出力する。
	 */
	private boolean AGMErrorOut(ArrayList<String> arrError)
	{
		// Overwrites the configured error file in the data folder, in Shift_JIS with one message
		// per CRLF line; returns false if it cannot be written.
		boolean bError = false;

		String fileName = strBaseFolder + File.separator + mDataSystem.getErrorFile();

		try {
			BufferedWriter writer = new BufferedWriter(
					new OutputStreamWriter(
							new FileOutputStream(fileName, false), "shift-jis"));

			for (int iLineCnt = 0; iLineCnt < arrError.size(); iLineCnt++) {
				String strError = arrError.get(iLineCnt);
				writer.append(strError + "\r\n");
			}

			writer.flush();
			writer.close();
			bError = true;

		} catch (IOException e) {
			e.printStackTrace();
		}
		return bError;
	}

	/**
	 * 送信用
	 */
	private Runnable sendPileMain = new Runnable() {
		// Runs on a worker thread. It copies the .crp file to the send work path under a random
		// UUID name ending in ".zips", sends it with its MD5 hash and project fields, and writes
		// the sent status only when the result is "0".
		@Override
		public void run() {
			if (!mDataSystem.getPhoto_DataPath().equals("")) {
				try {
					//ランダムでUUIDを取得
					UUID uniqueid = UUID.randomUUID();

					String strSendFileName = mDataSystem.getSendWorkPath() + uniqueid + ".zips";

					FileAccess.copyFile(strBaseFolder + File.separator + strID + ".crp", strSendFileName);

					File file_check1 = new File(strBaseFolder + File.separator);
					File file_check2 = new File(file_check1.getParent());
					// The parent folder's name is the yyMMddHHmmss stamp, so this rebuilds the key
					// that was used for encryption.
					String strSHAREKEY = "GWeb" + file_check2.getName();

					String hashValue = ComputeHash.ComputeFileHashMD5(strSendFileName);

					HashMap<String, String> paraMap = new HashMap<String, String>();
					paraMap.put("mode", "udatac");
					paraMap.put("hash", hashValue);
					paraMap.put("dkey", strSHAREKEY);
					paraMap.put("kno", strID);
					paraMap.put("punique", mDataSystem.getPhoto_unique_id());
					paraMap.put("puser", mDataSystem.getPhoto_userid());
					paraMap.put("pprojno", mDataSystem.getPhoto_projectNo());
					paraMap.put("pprojname", mDataSystem.getPhoto_projectName());
					paraMap.put("pprojaddress", mDataSystem.getPhoto_projectAddress());
					paraMap.put("ptantoname", mDataSystem.getPhoto_tantoName());

					String lInternetResult = mInternetAccess.uploadFile(strSendFileName, paraMap);

					if ("0".equals(lInternetResult)) { // アップロードに成功した場合
						//送信済みのステータスを書き込み
						SendStatus();
					}

					// The continue flag is cleared on success and on failure, and the work folder
					// is removed in finally.
					mCommService.setContinueFlg(false);
				} catch (Exception e) {
					// 送信に失敗しても受信継続を解除する
					mCommService.setContinueFlg(false);
				} finally {
					if (mInternetAccess != null
							&& mInternetAccess.getWorkFolder() != null
							&& !mInternetAccess.getWorkFolder().equals("")
							) {
						FileAccess.deleteFile(new File(mInternetAccess.getWorkFolder())); // ワークフォルダを削除する
					}
				}
			}

			// Message 2 is posted whatever the upload result, so the set is shown as complete and
			// the next set starts.
			progressbarHandler.sendEmptyMessage(2);
		}
	};

	/**
	 * Messages to progressbarHandler: 1 for a pile check failure, 3 to upload first when a photo
	 * data path is set, 2 to finish directly.
	 */
	private Runnable checkPileMain = new Runnable() {
		@Override
		public void run() {
			String strSubRet = AGMPileCheck();
			if (!strSubRet.equals("")) {
				// チェック異常
				stMessage = strSubRet;
				// stMessage is set before posting, so case 1 writes the collected errors to the
				// error file.
				progressbarHandler.sendEmptyMessage(1);
			}
			else {
				// チェック正常
				if (!mDataSystem.getPhoto_DataPath().equals("")) {
					progressbarHandler.sendEmptyMessage(3);
				}
				else {
					progressbarHandler.sendEmptyMessage(2);
				}
			}
		}
	};

	/**
	 * Built during construction, so it runs on the UI thread; it receives the worker threads'
	 * results and carries on the set's flow there.
	 */
	Handler progressbarHandler = new Handler() {
		String resultMsg;

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// A failed pile check still counts as processed: the error file is written, the error
			// count goes up, the row shows the pile error, and the next set is requested.
			case 1:
				if (!stMessage.equals("") && !strBaseFolder.equals("")) {
					// ＡＧＭデータ変換エラーメッセージを出力する。
					AGMErrorOut(arrErrorMessage);
					mConvertErrorCount++;
					mConvertCount++;
				}
				else {
					mConvertCount++;
				}

				// 状態一覧の更新
				resultMsg = getString(R.string.construction_result_message_convert_pile_error);
				refreshItemCondition(resultMsg);

				if (dlg != null) {
					dlg.dismiss();
					dlg = null;
				}

				// 次のデータを処理する。
				sendNextDataCall();
				break;
			// The set finished: it counts as processed, the row shows complete, the dialog is
			// closed, and the next set is requested. The error file is written only if an error
			// text is still set.
			case 2:
				if (!stMessage.equals("") && !strBaseFolder.equals("")) {
					// ＡＧＭデータ変換エラーメッセージを出力する。
					AGMErrorOut(arrErrorMessage);
					mConvertErrorCount++;
					mConvertCount++;
				}
				else {
					mConvertCount++;
				}

				// 状態一覧の更新
				resultMsg = getString(R.string.construction_result_message_convert_complete);
				refreshItemCondition(resultMsg);

				if (dlg != null) {
					dlg.dismiss();
					dlg = null;
				}

				// 次のデータを処理する。
				sendNextDataCall();
				break;
			// Opens the upload dialog and thread; they end by posting message 2 here.
			case 3:
				sendPileCall();
				break;
			}
		}
	};

	// 受信データ解析クラス。
	private class AnalysisData extends PointAnalysisReceiveData {
		/**
		 * コンストラクタ。
		 * 
		 * @param pData データ文字列。
		 * @throws UnsupportedEncodingException
		 */
		public AnalysisData(byte[] pData) throws UnsupportedEncodingException {
			// All parsing of the reply is inherited from PointAnalysisReceiveData.
			super(pData);
		}
	}

	/*
	 * Performance Record Factor
	 */
	/** コントロールレコード */
	class ControlRecordType {
		// データ数
		public int crRecNo;
		// 独自
		public byte[] Filler;
	}

	/** 性能確認レコード */
	class ControlDataType {
		// $xx, #xx, xx
		public byte[] cdID;
		// 杭番号
		public int cdPileNo;
		// 計測日時
		public byte[] cdStrNow;
		// 最大深度
		public int cdMaxDepth;
		// 最大圧力
		public int cdMaxPress;
		// 最大回転数
		public int cdMaxRev;
		// 最大流量
		public int cdMaxFlow;
		// 詳細データ数
		public int cdDataCnt;
		// 可視化
		public int cdVisible;
		// 管理情報0 : 計測中, 1 : 計測完了, 2 : ＧＰＳ周回中
		public int cdDataType;
		// 最大トルク
		public int cdMaxTorque;
		// ＧＰＳ情報有無 0 : 無し 1 : 有り
		public int cdNatFlag;
		// 独自
		public byte[] Filler;
	}

	/** 詳細データ */
	class DetailsDataType {
		// 高さ、北方、東方
		public byte[] ddHNS;
		// 深度
		public int ddDepth;
		// 圧力
		public int ddPress;
		// 回転数
		public int ddRev;
		// 流量
		public int ddFlow;
		// トルク
		public int ddTorque;
		// 日
		public byte[] ddDay;
		// フラグ
		public int ddFlag;
		// 独自
		public byte[] Filler;
	}

	/** GPSデータ */
	class GPSDataType {
		// YYYYMMDDHHmm
		public byte[] gpDateTime;
		// 緯度
		public byte[] gpLatitude;
		// 経度
		public byte[] gpLongitude;
		// 独自
		public byte[] Filler;
	}


	///////////////////////////////////////////////////////////////////////////
	// 内部クラス
	///////////////////////////////////////////////////////////////////////////

	/**
	 * 取り込みデータのリストアダプタクラス。 施工履歴の取込状況を表示するためのクラス。
	 */
	private class ResultListAdapter extends
			ArrayAdapter<DataConstructionImportProcessData> {

		/** レイアウト表示のためのインフレーター。 */
		private LayoutInflater mInflater;

		/**
		 * コンストラクタ。
		 * 
		 * @param context コンテキスト。
		 */
		public ResultListAdapter(Context context) {

			// 親クラス設定。
			super(context, R.layout.construction_result,
					R.id.construction_result_dtl_title);

			// インフレーターのセット。
			mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		/*
		 * (非 Javadoc)
		 * 
		 * @see android.widget.ArrayAdapter#getView(int, android.view.View,
		 * android.view.ViewGroup)
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// レイアウトファイルからViewを生成する。
			View view = mInflater.inflate(
					R.layout.construction_result_dtl, null);

			// データの取得。
			DataConstructionImportProcessData item = getItem(position);

			// null以外のとき。
			if (null != item) {
				// No.
				TextView txv = (TextView) view
						.findViewById(R.id.construction_result_dtl_no);
				// The row label is its 1-based number followed by the running text; a new row view
				// is inflated on every call.
				String msg = String.valueOf(position + 1)
						+ getString(R.string.construction_result_message_import_running);
				txv.setText(msg);

				// 状態
				txv = (TextView) view
						.findViewById(R.id.construction_result_dtl_condition);
				txv.setText(item.getCondition());
				// Sets the condition TextView's id to its row position, which is how
				// editReceiveDataCondition finds it with findViewById.
				txv.setId(position + DATA_LIST_INDEX_START);

				// Title
				txv = (TextView) view
						.findViewById(R.id.construction_result_dtl_title);
				// The title field is left empty.
				txv.setText("");
			}

			return view;
		}
	}
}
