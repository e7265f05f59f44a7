/*
 * Runs as a foreground Android service that polls a Bluetooth measuring device every 40 seconds
 * and downloads its recorded data sets into binary files. A timer tick calls createImportDataList,
 * which connects using mHandler; that handler feeds each list line to ReceiveDataAnalyze until an
 * end command arrives. The service then reconnects with mReceiveHandler, and sendAGMData requests
 * each listed set in turn. DownloadReceiveDataAnalyze writes each frame through AGMPutFile, then
 * closes, checks, zips and encrypts the set, and runs checkPileMain. Results go back through
 * progressbarHandler, which may upload the set and then moves on through sendNextDataCall. Per-set
 * state lives in fields that sendAGMData resets.
 */
package jp.co.dradelor.gweb.apps.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.util.Log;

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
import java.math.BigDecimal;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import jp.co.dradelor.gweb.apps.ctrl.AnalysisData;
import jp.co.dradelor.gweb.apps.ctrl.PointUtil;
import jp.co.dradelor.gweb.common.bluetooth.BtCommService;
import jp.co.dradelor.gweb.common.crypt.ComCrypt;
import jp.co.dradelor.gweb.common.crypt.ComputeHash;
import jp.co.dradelor.gweb.common.net.InternetAccess;
import jp.co.dradelor.gweb.common.util.BinaryFileAccess;
import jp.co.dradelor.gweb.common.util.FileAccess;
import jp.co.dradelor.gweb.common.util.LogAccess;
import jp.co.dradelor.gweb.common.zip.ZipUtil;
import jp.co.dradelor.gweb.data.access.ErrorData;
import jp.co.dradelor.gweb.data.common.DataBtMachineManage;
import jp.co.dradelor.gweb.data.common.DataSystem;
import jp.co.dradelor.gweb.data.dedicated.DataConstructionImportData;
import jp.co.dradelor.gweb.reinforcement.ybm.R;

/**
 * 施工データ自動取込サービス
 */
public class BackService extends Service {

	/** システムデータ */
	private DataSystem mDataSystem = null;
	/** 通信ハンドラ */
    private BtCommService mCommService = null;

    /** 行数*/
    private int linecnt = 0;
    
	/** 機器情報 */
    private DataBtMachineManage mEquipment = null;
    /** 受信リトライ回数 */
	private int mReceiveRetryCount = 0;
	
	/** 施工データリスト */
    private List<DataConstructionImportData> mImportDatalist = null;
    /** 施工データリスト（画面表示用） */
    private List<DataConstructionImportData> mDataListAdapter = null;
	/** AGM変換エラーカウント */
    private int mConvertErrorCount = 0;
	/** AGM変換処理件数 */
    private int mConvertCount = 0;

    /** 出力先ベースフォルダ */
    private String strBaseFolder = "";
    /** データ保存先 */
    private String stOutputPath = null;
    /** データ暗号キー */
    private String strShareKey = "";
    
    /** 計測ID  */
    private String strID = null;
    /** 出力ファイル名が確定しているか true:確定 false:未確定 */
    private boolean bFilenameAvailable = false;
    /** ファイル名確定前に受信したGPSデータ */
    private String strGPSSave = null;
    /** DDTファイル名（フルパス） */
    private String strDDTName = null;
    /** データポイント数 */
    private int nPointNumber = 0;
    /** ポイント取得数 */
    private int nGetPoint = 0;
    /** ファイルインデックス */
    private int nFileIndex = 0;
    /** 4Kフレーム番号 */
    private int nGet4KFrame = 0;

    /** チェックサムリトライ回数 */
	private int mCheckSumRetryCount = 0;
	/** 行数リトライ回数 */
	private int mLineCntRetryCount = 0;
	/** リトライ回数の上限 */
	private int RECEIVE_RETRY_THRESHOLD = 10;
	/** 処理対象のデータリスト位置 */
	private int mProcessingDataIndex = 0;
	/** SD値最大数 */
	private int mSdNumMax = 0;

	/** インターネットアクセス */
	private InternetAccess mInternetAccess = null;
	
	/**
	 * Last error text for the current data set. sendAGMData clears it. progressbarHandler counts
	 * the set as failed when this text is non-empty and a base folder exists.
	 */
	private String stMessage = "";
	/**
	 * Gathers every error message raised while converting and checking the current data set.
	 * sendAGMData clears and replaces the list at the start of each set, and AGMPileCheck adds to
	 * it from its worker thread.
	 */
	private List<String> arrErrorMessage = new ArrayList<String>();
	/**
	 * Set by AGMPutFile to a failure text when a frame cannot be converted.
	 * DownloadReceiveDataAnalyze puts it in parentheses after the conversion error message.
	 */
	private String stResult = "";
	
	/** エラーメッセージ発行フラグ */
	private boolean mErrorMsgDisp = false;
	
	/**
	 * Set by ReceiveError and cleared by sendAGMData or ReceiveErrorEnd. While it is true,
	 * mReceiveHandler ignores what the next message contains and calls ReceiveErrorEnd instead.
	 */
	private boolean mErrorReceive = false;

	
	/** 初回処理との間隔（ミリ秒） */
    private final long DELAY = 0L;
    /** 繰り返し処理の間隔（ミリ秒） */
    private final long INTERVAL = 40000L;
    
    /** パワーマネージャー */
    private PowerManager.WakeLock mPmWl = null;

    /** 取込タイマー */
    private Timer mTimer = null;
	
	/**
     * [タイトル] BackService.onCreate(ローカル) 
     * [処理内容] 始動処理
     */
	@Override
	public void onCreate() {
        super.onCreate();
        // Each lifecycle step is reported as a LOG_ACTION broadcast, so the main screen can show
        // it in its log.
        sendMsg("onCreate");
	    // 通知の具体的な処理はNotificationManagerを使う
	    mNotificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
	}
	
	/**
	 * 
	 * [タイトル] BackService.onDestroy(ローカル) 
     * [処理内容] 終了処理
     */
	@Override
	public void onDestroy() {
		sendMsg("onDestroy");

		// The wake lock exists only once onStartCommand has run, so mPmWl can still be null if the
		// service is destroyed before that.
		if (mPmWl != null) {
			mPmWl.release();
		}
		// サービスを停止。サービスを停止したからといって、メインアプリケーション側のイベントハンドラは削除されない。
		stopForeground(true);
		stopSelf();

		// タイマーと通信を停止する
		if (mTimer != null) {
			// The timer is cancelled before the connection is stopped, so no further tick can
			// start a new import while the connection is being torn down.
			mTimer.cancel();
			mTimer = null;
		}
		if (mCommService != null) {
			mCommService.stop();
			mCommService = null;
		}
		
		// The upload work folder is deleted only when an InternetAccess was created.
		// onStartCommand creates one only when a photo data path is configured.
		if (mInternetAccess != null && mInternetAccess.getWorkFolder() != null && !mInternetAccess.getWorkFolder().equals("")) {
			FileAccess.deleteFile(new File(mInternetAccess.getWorkFolder()));
			mInternetAccess = null;
		}
		
		super.onDestroy();
	}

	/**
     * [タイトル] BackService.onStart(ローカル) 
     * [処理内容] StartServiceで開始した時限定の処理
     * 	          40秒おきに取込処理を発動する
     */
	@Override 
    public int onStartCommand(Intent pIntent, int flags, int startId) {
		sendMsg("onStartCommand");
    	//CPU自動スリープOFF
    	PowerManager pm = (PowerManager)getSystemService(POWER_SERVICE);
        // A partial wake lock keeps the CPU running with the screen off, so the 40-second timer
        // and the Bluetooth exchange continue. onDestroy releases it.
        mPmWl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "BackServiceTag");
        mPmWl.acquire();
    	//ステータスバーにアイコン設置
    	Notification n = new Notification(android.R.drawable.ic_dialog_info,"", System.currentTimeMillis());
    	n.setLatestEventInfo(getApplicationContext(), "施工データ自動取込処理中", "施工データの自動取込を行っています。", null);
    	// Showing the notification through startForeground marks the service as foreground, which
    	// makes the system less likely to stop it during a long download. onDestroy removes the
    	// notification.
    	startForeground(9999, n);

    	// The intent must carry a DataSystem under "system" and the device record under "bt". If
    	// either is missing, the field stays null and the next lines or the timer task throw.
    	// START_REDELIVER_INTENT hands the same intent back after a restart, so the extras are
    	// still there.
    	mDataSystem = (DataSystem)pIntent.getSerializableExtra("system");
        mEquipment = (DataBtMachineManage)pIntent.getSerializableExtra("bt");

        // Upload is set up only when a photo data path is configured. checkPileMain and
        // sendPileMain test the same condition before they use mInternetAccess.
        if (!mDataSystem.getPhoto_DataPath().equals("")) {
            mInternetAccess = new InternetAccess();
            mInternetAccess.setModel(mDataSystem.getModel());
            mInternetAccess.setPhoneNumber(mDataSystem.getPhoneNumber());
            mInternetAccess.setAssemblyVersion(mDataSystem.getAssemblyVersion());
        	mInternetAccess.setSendWorkPath(mDataSystem.getSendWorkPath());
            mInternetAccess.setServerURL(mDataSystem.getServerURL());
            mInternetAccess.setServerUser(mDataSystem.getServerUser());
            mInternetAccess.setServerPassword(mDataSystem.getServerPassword());
        }
        
        //ここからタイマーです
        setSchedule();
        // サービスが強制終了されたときは再起動
        return START_REDELIVER_INTENT;
    }

    /**
     * [タイトル] BackService.setSchedule(ローカル) 
     * [処理内容] タイマーの設定
     */
    private void setSchedule() {
        // タイマーの設定
        // The first run starts immediately (DELAY 0) and repeats every INTERVAL (40 s). A new
        // start replaces the running timer, and onDestroy cancels it.
        if (mTimer != null) {
            // Cancelling any earlier timer means a repeated start command never leaves two timers
            // polling the device at once.
            mTimer.cancel();
        }
        Timer timer = new Timer();
        mTimer = timer;
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                // 受信中(接続済み)の場合は今回の取込を行わない
                if (mCommService != null && mCommService.getState() == 2) {
                    return;
                }
                sendMsg("定期実行 開始");
                try {
        	        // The import runs on the Timer thread. Exceptions are caught and broadcast
        	        // because an uncaught exception in a TimerTask ends the Timer thread and stops
        	        // all later runs.
        	        createImportDataList();
                } catch (Exception e) {
                	sendMsg(e.getMessage());
                }
            }
        }, DELAY, INTERVAL);
    }

    /**
     * [タイトル] BackService.onBind(ローカル) 
     * [処理内容] バインド時（未使用）
     */
	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means clients can only start this service, not bind to it.
		return null;
	}

	/**
	 * 
	 * [タイトル] BackService.sendMsg
     * [処理内容] メイン画面にメッセージ送信する
     */
    private void sendMsg(String pStr) {
        // Log text goes out as a broadcast with action LOG_ACTION and the text under the extra
        // "msg". It is called from the timer thread, worker threads and handlers alike.
        Intent intent = new Intent();
        intent.setAction("LOG_ACTION");
        intent.putExtra("msg", pStr);
        sendBroadcast(intent);
    }
    
    /**
	 * [タイトル] BackService.sendRefresh
	 * [処理内容] メイン画面に画面更新を通知する
	 */
    private void sendRefresh() {
        // Sent only from sendNextDataCall, once no data set is left to request.
        Intent intent = new Intent();
        intent.setAction("REFRESH_ACTION");
        sendBroadcast(intent);
    }

    /**
     * 
     * [タイトル] BackService.createImportDataList
     * [処理内容] インポートリスト作成
     *           インポート状態の施工データ名称を取得します。
     *
     */
    private void createImportDataList() {
    	// activateBluetooth is tried only when Bluetooth is off, because of the short-circuit. If
    	// turning it on also fails, this tick only logs and does nothing else.
    	if ((!BtCommService.isBluetoothEnabled()) && (!BtCommService.activateBluetooth())) {
			//ブルートゥースが有効でない場合
    		sendMsg("Bluetoothを有効にできません。");
		} else {
    		// The output path is read again on every tick. AGMPutFile appends the timestamp
    		// straight to this string without adding a separator.
    		stOutputPath = mDataSystem.getDATAPATH();

    		//処理対象のデータリスト位置
    		mProcessingDataIndex = -1;
    		
    		// フォルダがない場合、作成する
            if (!new File(stOutputPath).exists()) {
	   			// The output folder is created on first use so that AGMPutFile can make timestamp
	   			// folders under it.
	   			FileAccess.createDirectory(stOutputPath);
            }

            // mCommService is set to null after a finish, a failure or a lost connection. A fresh
            // instance is then built here on mHandler, the handler for the list phase.
            if (mCommService == null) {
		        // Timer threads start without a Looper. One is prepared on first use before
		        // BtCommService is created on this thread.
		        if(Looper.myLooper() == null) {
			 	    Looper.prepare() ;
			    }
		    	mCommService = new BtCommService(this, mHandler);
		    }

		    // Both lists are replaced on each tick, so a list from an earlier run is thrown away
		    // before the new request.
		    mDataListAdapter = new ArrayList<DataConstructionImportData>();
		    mImportDatalist = new ArrayList<DataConstructionImportData>();
			// linecnt counts the list lines that passed their checksum. ReceiveDataAnalyze
			// compares it with the count in the device's end command.
			linecnt = 0;
            if(mCommService != null){
            	// 2:接続済み
	            if(BtCommService.STATE_CONNECTED != mCommService.getState()){
            		// Stopping first resets any half-open state. The list request itself is sent
            		// by mHandler once the connection reports STATE_CONNECTED.
            		mCommService.stop();
            		mCommService.connect(mEquipment.getBTADDRESS(), mEquipment.getPINCODE(), mEquipment.getBTKBN());
            		//メッセージコールを待つ（mHandler）
	            } else {
	            	// When already connected, the list is requested at once. Retry mode asks for
	            	// @LISTALL and normal mode for @LIST, the same choice mHandler makes.
	            	mReceiveRetryCount = 0;
					if (mDataSystem.getRetryModeFlg()) {
						sendData("@LISTALL");
					} else {
						sendData("@LIST");
					}
	            }
            }
		}
    }
    
    /**
     * 
     * [タイトル] BackService.ReceiveDataAnalyze
     * [処理内容] 受信データ解析
     * @param  pData 受信データ
     * @param  pCommErr 通信エラー有無
     *
     */
    private void ReceiveDataAnalyze(byte[] pData, boolean pCommErr){
        AnalysisData	anaData = null;
        // condition starts as OTHER_ABORT. Null data, a first byte of zero, or an exception while
        // parsing therefore ends in the default branch, which stops the connection and reports a
        // timeout.
        int				condition = BtCommService.ANALYZE_CONDITION_OTHER_ABORT;
        
		if (pCommErr == false){
			if (pData != null && pData[0] != 0) {
				try {
					anaData = new AnalysisData(pData);

					// In an end command the second field is the number of lines the device sent.
					// Example: the device sends three lines that all pass, so linecnt is 3. An end
					// command whose second field is 3 gives END, and 2 gives LINE_ERROR.
					if(anaData.isEnd()){
						//終了コマンド
						if(Integer.parseInt(anaData.getAnalyzeData()[1]) == linecnt ) {
				        	
							//対象の実行種別のみ
	                        if((mDataSystem.getRunType().equals("NITI") ||
								mDataSystem.getRunType().equals("NITI_RETRY")  ||
	                        	mDataSystem.getRunType().equals("YBM") ||
	                        	mDataSystem.getRunType().equals("YBM_RETRY") ||
	                        	mDataSystem.getRunType().equals("BORING") ||
	                        	mDataSystem.getRunType().equals("BORING_RETRY")) &&
	                        	anaData.getAnalyzeData().length == 4){
		                        //残容量処理
	                        	int iFreeBlocks = Integer.parseInt(anaData.getAnalyzeData()[2]);
	                        	// For the listed run types with a four-field end command, fields 2
	                        	// and 3 are read as free and total blocks. The zero check avoids
	                        	// dividing by zero. Example: total 1000 and free 250 give
	                        	// (1000-250)/1000 = 0.75000, rounded half-up to five decimals.
	                        	int iAllBlocks = Integer.parseInt(anaData.getAnalyzeData()[3]);
	                        	if (iAllBlocks != 0){
	                        		BigDecimal bdAllBlocks = new BigDecimal(iAllBlocks);
	                        		BigDecimal bdFreeBlocks = new BigDecimal(iFreeBlocks);
	                        		BigDecimal bdRitu = bdAllBlocks.subtract(bdFreeBlocks).divide(bdAllBlocks, 5, BigDecimal.ROUND_HALF_UP);
		                            bdRitu.multiply(new BigDecimal(100));
	                        	}
	                        }
							condition = BtCommService.ANALYZE_CONDITION_END;
						}else{
							//データ不一致
							condition = BtCommService.ANALYZE_CONDITION_LINE_ERROR;
						}
					}else{
						//チェックサム
						if(anaData.isValidCheckSum()){
							//受信データ(スペースコード以下を除外してDB登録)
							condition = BtCommService.ANALYZE_CONDITION_DATA_VALID;
							// Only lines that pass the checksum are counted. A line sent again
							// after @ONEMORE is counted once, when it finally passes.
							linecnt++;
						}else{
							//データ不正
							condition = BtCommService.ANALYZE_CONDITION_CHECKSUM_NG;
							// This limit is BtCommService.RECEIVE_RETRY_THRESHOLD, not this
							// class's own field. Once mReceiveRetryCount reaches it, the bad line
							// is stored as an error entry and the list moves on instead of asking
							// for the line again.
							if(BtCommService.RECEIVE_RETRY_THRESHOLD <= mReceiveRetryCount){
								condition = BtCommService.ANALYZE_CONDITION_CHECKSUM_NG_END;
							}else{
								condition = BtCommService.ANALYZE_CONDITION_CHECKSUM_NG_RETRY;
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				} 
	    	}
		}
		else{
	        condition = BtCommService.ANALYZE_CONDITION_TIMEOUT;
		}

        String	resultMsg = "";
        boolean	receiveError = false;
        boolean	receiveEnd   = false;
        boolean checkSumError = false;
        
        switch(condition)
        {
        	case BtCommService.ANALYZE_CONDITION_DATA_VALID:
        		//受信データ(スペースコード以下を除外してDB登録)
        		String saveData = anaData.getKoban();
        		// A valid line is stored with the arguments 0, true and false. The give-up case
        		// below stores the raw line with 1, false and true. Both kinds of entry go into
        		// mImportDatalist, from which sendAGMData later takes its ids.
        		mImportDatalist.add(new DataConstructionImportData(0, anaData.getDataNo(), saveData, true, false));
        		
        		//次の送信者へ
        		mReceiveRetryCount = 0;
        		// @NEXT asks the device for the following line. The reply comes back through
        		// mHandler's MSG_READ into this method.
        		sendData("@NEXT");
        		break;
			
        	case BtCommService.ANALYZE_CONDITION_CHECKSUM_NG_RETRY:
        	    //データ取得エラー
        	    //もう一度
        		resultMsg = getString(R.string.construction_select_message_checsum_error);
        		// checkSumError makes the method send @ONEMORE at the end, so the device repeats
        		// the same line. mReceiveRetryCount counts these repeats against the limit.
        		checkSumError = true;
        		mReceiveRetryCount++;
        		break;
        		
        	case BtCommService.ANALYZE_CONDITION_CHECKSUM_NG_END:
        		// saveData was declared in the DATA_VALID case and is in scope for the whole
        		// switch, so here it is assigned, not declared again.
        		saveData = anaData.getRawData();
        		mImportDatalist.add(new DataConstructionImportData(1, anaData.getDataNo(), saveData, false, true));

        		mReceiveRetryCount = 0;
        		sendData("@NEXT");
        		
        		break;
        		
        	case BtCommService.ANALYZE_CONDITION_END:
        	    //終了コマンド
        	    //通信終了
        		int recCount = anaData.getTotalCount();
        		// The total in the end command is compared with every stored entry, including
        		// entries that failed their checksum. A mismatch only fills resultMsg.
        		// receiveError stays false, so the download phase still starts.
        		if( recCount != mImportDatalist.size()){
        			resultMsg = MessageFormat.format(
							getString(R.string.construction_select_message_import_error),
							getString(R.string.construction_select_message_response_count_disagreement));
        		}
        		//受信完了通知
        		sendData("@NEXT");
        		receiveError = false;
        		receiveEnd   = true;
        		break;
        		
        	case BtCommService.ANALYZE_CONDITION_LINE_ERROR:
        		// On a line-count mismatch, both lists and linecnt are reset and the whole list is
        		// requested again from the start. mReceiveRetryCount goes up each time.
        		mDataListAdapter.clear();
        		mImportDatalist.clear();
        		linecnt = 0;
        		//受信回数一致しない場合もとのデータからやり直し
        		mReceiveRetryCount++;
        		//リトライ処理
				if (mDataSystem.getRetryModeFlg()) {
					sendData("@LISTALL");
				} else {
					sendData("@LIST");
				}
        		break;
        		
        	case BtCommService.ANALYZE_CONDITION_TIMEOUT:
        	default:
        	    // Timeouts and unexpected conditions stop the connection here. The receiveEnd
        	    // block below then stops it again and drops it, so this run ends until the next
        	    // timer tick.
        	    mCommService.stop();
        		resultMsg = getString(R.string.construction_select_message_receive_timeout);
        		receiveEnd   = true;
        		receiveError = true;
        		break;
        }

        //終了
        if (receiveEnd) {
        	// The list-phase connection is dropped completely. Downloads use a new BtCommService
        	// bound to mReceiveHandler, so from now on replies reach DownloadReceiveDataAnalyze.
        	mCommService.stop();
        	mCommService = null;
            if (receiveError) {
            	//データ一覧受信失敗
            	sendMsg("データ一覧受信失敗:" + resultMsg);
            } else {
            	//データ一覧受信成功
            	//施工データリスト編集を実行
            	editViewData();

                sendMsg("データ一覧受信 成功");

    	        // mCommService was set to null just above, so a new instance is created here every
    	        // time this success path runs.
    	        if(mCommService == null){
    		    	mCommService = new BtCommService(this, mReceiveHandler);
    		    }
                if(mCommService != null){
                	// 2:接続済み
            		if(BtCommService.STATE_CONNECTED != mCommService.getState()){
			            mCommService.connect(mEquipment.getBTADDRESS(), mEquipment.getPINCODE(), mEquipment.getBTKBN());
            		}else{
                        //初期化(存在するAGMファイルなど)
                        mConvertErrorCount = 0;
            	    	//チェックサムリトライカウントをクリア
                        mCheckSumRetryCount = 0;
                        
            	    	// createImportDataList left mProcessingDataIndex at -1, so
            	    	// sendAGMData(false) moves it to 0 and requests the first listed set.
            	    	sendAGMData(false);
            		}
                }
            }
        } else if (checkSumError) {
       		// Asks the device to send the same line again after a checksum failure that is still
       		// under the limit.
       		sendData("@ONEMORE");
        }
    }
    
    /**
     * [タイトル] BackService.sendData(ローカル)
     * [処理内容] 通信データ送信
     */
    private void sendData(String pData){
        // Every command goes through the current mCommService, so callers may only use this while
        // a connection object exists. With null it throws NullPointerException.
        mCommService.sendWithTerminater(pData);
    }

    /**
     * 
     * [タイトル] BackService.editViewData
     * [処理内容] 施工データリスト編集
     * 
     *
     */
    private void editViewData(){
    	// Builds mDataListAdapter from mImportDatalist and skips entries whose id and name both
    	// match an entry already kept. Example: entries (A,x), (B,y), (A,x) keep the first two and
    	// set jyuufukuAll.
    	boolean jyuufukuAll = false;

    	if (mImportDatalist.size() != 0) {
        	for (DataConstructionImportData item : mImportDatalist) {
        		boolean jyuufuku = false;
    			if (mDataListAdapter.size() > 0) {
    				for (int i = 0; i < mDataListAdapter.size(); i++) {
    					DataConstructionImportData item2 = mDataListAdapter.get(i);
    					// An entry is a duplicate only when both id and name match. The same id
    					// with a different name is kept as its own entry.
    					if (item.getId().equals(item2.getId())) {
    						if (item.getName().equals(item2.getName())) {
    							jyuufuku = true;
    							jyuufukuAll = true;
    						}
    					}
	        		}
    			}
    			if (!jyuufuku) {
                	mDataListAdapter.add(item);
        		}
    		}

    		// The error log lists the device address and every received entry, not only the
    		// duplicates, so the whole response can be compared.
    		if (jyuufukuAll) {
      			//エラーログ出力
    			//重複ファイル名を格納
    			ErrorData errorOut = new ErrorData();
                
                ArrayList<String> logData = new ArrayList<String>();
        		logData.add("機器アドレス:" + mDataSystem.getLastConnectBTDeviceAddress());
        		logData.add("----------------------------------------");
        		logData.add("施工データLIST要求に対する応答で重複があります。");
        		logData.add("----------------------------------------");
        		for (DataConstructionImportData item : mImportDatalist) {
        			logData.add(item.getId() + "," + item.getName());
        		}
                
    			errorOut.OutputErrorData(mDataSystem, logData);
    		}
    		
    		if(mDataListAdapter.size() == 0) {
            	sendMsg("ジオカルデータが存在しません。調査実施後、再度実行して下さい。");
            }
        } else {
        	// An empty list response gets the same "no data" message as a list that kept nothing.
        	sendMsg("ジオカルデータが存在しません。調査実施後、再度実行して下さい。");
        }
    }
    
    /**
     * 
     * [タイトル] BackService.sendAGMData
     * [処理内容] AGMデータ送信
     * @param pRetry 再送信フラグ
     * 
     * @return false 全件送信完了
     * 
     */
    private boolean sendAGMData(boolean pRetry) {
    	// Returns true only when a request for another data set was sent. sendNextDataCall treats
    	// false as "all sets done".
    	boolean sendRet = false;

    	//施工リストから対象の番号を取得し、1件づつ送信する
    	int dataIdx = getNextProcessingDataIndex(pRetry);
    	
    	sendMsg("sendAGMData:" + dataIdx);

    	if (dataIdx != -1) {
    		sendRet = true;

    		//再送の場合、施工用ファイルを削除する
        	if (pRetry && !strBaseFolder.equals("")) {
    			//詳細データ
            	File file1 = new File(strBaseFolder);
            	File file2 = new File(file1.getParent());
            	FileAccess.deleteFile(file2);
            }
    		
    		// Per-set state is reset before the request. An empty base folder and
    		// bFilenameAvailable set to false make AGMPutFile create new folders and files when
    		// the first "0000" frame arrives.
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
            // Clearing the error flag lets mReceiveHandler process the replies to this new request
            // normally.
            mErrorReceive = false;

            // The request has the form "@SD," followed by the listed id, for example "@SD,12" for
            // id 12.
            String dataNo = mImportDatalist.get(dataIdx).getId();
            //選択された施工データを要求する
			sendData("@SD," + dataNo);
    	}

        return sendRet; 
    }
    
    /**
     * 
     * [タイトル] BackService.getNextProcessingDataIndex
     * [処理内容] 処理対象のデータリスト位置取得
     * 
     * @param pCurrent true:現在の位置 false:次の位置
     * 
     * @return 処理対象の位置（対象なしの場合 -1）
     * 
     */
    private int getNextProcessingDataIndex(boolean pCurrent) {
    	// Example with three listed sets: starting from -1, calls with false return 0, 1 and 2,
    	// and then -1. A call with true returns the current index without checking it against the
    	// list size.
    	int retDataIndex = -1;

    	if (pCurrent) {
    		retDataIndex = mProcessingDataIndex;
    	} else {
        	if (mProcessingDataIndex + 1 < mImportDatalist.size()) {
        		retDataIndex = mProcessingDataIndex + 1;
        		mProcessingDataIndex = retDataIndex;
        	}
        }
    	
    	return retDataIndex;
    }

    /**
     * [タイトル] BackService.tryBtReconnect(ローカル)
     * [処理内容] データ再送信リトライ時の再接続処理を行う
     */
    private void tryBtReconnect(){
        // Reuses the current connection object, or builds one on mReceiveHandler, and connects
        // again to the same device.
        if(mCommService == null){
	    	mCommService = new BtCommService(this, mReceiveHandler);
	    }
        mCommService.connect(mEquipment.getBTADDRESS(), mEquipment.getPINCODE(), mEquipment.getBTKBN());
    }
    
    /**
     * 
     * [タイトル] BackService.DownloadReceiveDataAnalyze
     * [処理内容] 受信データ解析
     * @param  pData 受信データ
     * @param  pCommErr 通信エラー有無
     *
     */
    private void DownloadReceiveDataAnalyze(byte[] pData, boolean pCommErr){
        AnalysisData	anaData = null;
        // As in the list phase, null data or a first byte of zero leaves OTHER_ABORT, which ends
        // in the final timeout branch.
        int				condition = BtCommService.ANALYZE_CONDITION_OTHER_ABORT;
        boolean bPileCheck = false;
        
        if (pCommErr == false) {
			//通信正常に行われた場合（"@ERROR"の判定も含む）
			if (pData != null && pData[0] != 0) {
				try {
					// If the bytes cannot be decoded, the method returns without answering the
					// device and without marking an error.
					anaData = new AnalysisData(pData);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
					return;
				}

				if (anaData.isEnd()) {
					//送信終了コマンド
					if (Integer.parseInt(anaData.getAnalyzeData()[1]) == linecnt ) {
						condition = BtCommService.ANALYZE_CONDITION_END;
					}else{
						//データ不一致
						condition = BtCommService.ANALYZE_CONDITION_LINE_ERROR;
					}
				}
				else if (anaData.isSDNG()) {
					//送信エラーコマンド
					condition = BtCommService.ANALYZE_CONDITION_SDNG;
				} else if (anaData.isSDNUM()) {
					// An SDNUM reply carries the maximum SD count in its second field. It is
					// stored and answered with @NEXT without being counted in linecnt.
					condition = BtCommService.ANALYZE_CONDITION_SDNUM;
				} else {
					condition = BtCommService.ANALYZE_CONDITION_DATA_VALID;
				}
	    	}
		} else {
			//データ取得エラー
	        
			//エラーログ出力
            LogAccess.writeLog(LogAccess.LOG_TYPE_RECV, "DEVICE_COMMUNICATION_ERROR");
	        
	        condition = BtCommService.ANALYZE_CONDITION_TIMEOUT;
		}

		String resultMsg = "";
		if (condition == BtCommService.ANALYZE_CONDITION_SDNUM) {
			//SD値最大数を取得する。
			mSdNumMax = Integer.parseInt(anaData.getAnalyzeData()[1]);
			
			//次の送信者へ
    		sendData("@NEXT");
		} else if (condition == BtCommService.ANALYZE_CONDITION_DATA_VALID) {
			//通常処理
			if (AGMPutFile(anaData)) {
				linecnt++;
				
				//次の送信者へ
	            sendData("@NEXT");
	            
	            //進捗率の判定（結果は未使用）
	            if (mSdNumMax != 0 && ((float)100 / mSdNumMax * nGet4KFrame) > 100) {
	            }
			} else {
				String stTemp = getString(R.string.construction_result_message_convert_error1);
				stMessage = stTemp + "(" + stResult + ")";
				arrErrorMessage.add(stMessage);

				resultMsg = getString(R.string.construction_result_message_convert_error1);
				//受信エラー終了
        		ReceiveError(resultMsg, false);
        		sendMsg(resultMsg);
			}
		} else if (condition == BtCommService.ANALYZE_CONDITION_END) {
			//送信終了コマンド
			
			//Resファイルを閉じる
			if (!AGMResClose()) {
				stMessage = getString(R.string.construction_result_message_convert_error2);
				arrErrorMessage.add(stMessage);

				resultMsg = getString(R.string.construction_result_message_convert_error2);
				//受信エラー終了
        		ReceiveError(resultMsg, false);
        		sendMsg(resultMsg);
    			
    	        if (bPileCheck) {
    	        	//エラー
    	        	mConvertErrorCount++;
    	        	resultMsg = getString(R.string.construction_result_message_convert_pile_error);
    	        	sendMsg(resultMsg);
    	        } else {
	        		// When stMessage and the base folder are both non-empty, the set is counted as
	        		// a conversion error even though the completion message follows.
	        		if (!stMessage.equals("") && !strBaseFolder.equals("")) {
	    	            //エラー
	    	        	mConvertErrorCount++;
	        		}
    	        	resultMsg = getString(R.string.construction_result_message_convert_complete);
    	        	sendMsg(resultMsg);
	        	}
				
				//次の施工データ送信処理をコールする
				sendNextDataCall();
    		} else {
    			//整合性チェック
    			String strSubRet = AGMResCheck();
    			if (!strSubRet.equals("")) {
    				stMessage = strSubRet;
    				arrErrorMessage.add(stMessage);

    				resultMsg = strSubRet;
    				//受信エラー終了
            		ReceiveError(resultMsg, false);
            		sendMsg(resultMsg);
    			} else {

    				//暗号化
    				ComCrypt crypt = null;
    				//最終的に作成したいファイル名
    				String strZipFile = strBaseFolder + File.separator + strID + ".zip";
    				String strCrpFile = strBaseFolder + File.separator + strID + ".crp";
    		        // 孤別フォルダ直下の施工ファイルを対象
    				ZipUtil.ZipFilesOnly(strBaseFolder + File.separator, strZipFile, strID, "SendSekouFile");

    				try {
    					// The key is "GWeb" plus the timestamp folder name, set in AGMPutFile.
    					// sendPileMain builds the same value from the folder name for its dkey
    					// parameter.
    					crypt = new ComCrypt(strShareKey);
    				} catch (Exception e) {
    					e.printStackTrace();
    				}
    				// If the ComCrypt constructor threw, crypt is still null here; that is caught
    				// below and the data set ends as an error.
    				boolean bEncrypted = false;
    				try {
    					crypt.EncryptFile(strZipFile, strCrpFile);
    					bEncrypted = true;
    				} catch (IllegalArgumentException e) {
    					e.printStackTrace();
    					sendMsg("暗号化エラー:" + e.getMessage());
    				} catch (Exception e) {
    					e.printStackTrace();
    					sendMsg("暗号化エラー:" + e.getMessage());
    				}
    				//ZIPファイル削除
    				File file = new File(strZipFile);
    				// The zip is deleted whether encryption worked or not, so at most the .crp
    				// file stays in the folder.
    				file.delete();

    				if (!bEncrypted) {
    					//受信エラー終了
    					ReceiveError(getString(R.string.construction_result_message_convert_error1), false);
    				} else {
    					// @COMPLETE goes to the device only after encryption succeeded. The pile
    					// check then runs on its own thread and reports back through
    					// progressbarHandler.
    					sendData("@COMPLETE");

    					//施工データチェック
    					new Thread(checkPileMain).start();
    				}
    			}
			}
		} else if (condition == BtCommService.ANALYZE_CONDITION_LINE_ERROR) {
			//データ不一致
			
			//リトライ処理
			mLineCntRetryCount = mLineCntRetryCount + 1;
			if(RECEIVE_RETRY_THRESHOLD <= mLineCntRetryCount) {
				resultMsg = getString(R.string.construction_result_message_response_count_disagreement);
				ReceiveError(resultMsg, false);
        		sendMsg(resultMsg);
			} else {
				sendAGMData(true);
			}
		} else if (condition == BtCommService.ANALYZE_CONDITION_SDNG) {
			//送信エラーコマンド
			resultMsg = getString(R.string.construction_result_message_sdng_command_receive);
            ReceiveError(resultMsg, false);
    		sendMsg(resultMsg);
        } else {
			//タイムアウト
			resultMsg = getString(R.string.construction_result_message_receive_timeout);
			// A timeout passes true, so ReceiveErrorEnd stops and drops the connection instead of
			// moving on. The sets not yet processed wait for a later timer run.
			ReceiveError(resultMsg, true);
    		sendMsg(resultMsg);
		}
    }

    /**
	 * 
	 * [タイトル] BackService.sendPileCall
	 * [処理内容] 杭データ有りの場合製品サーバーに送信実行処理の呼び出し
	 * 
	 */
	private void sendPileCall(){
		// The continue flag is set before the upload starts. sendPileMain clears it once
		// uploadFile returns.
		mCommService.setContinueFlg(true);
        new Thread(sendPileMain).start();
	}
	
	/**
	 * 
	 * [タイトル] BackService.SendStatus 
	 * [処理内容] データ送信完了後に送信済みステイタスファイルを出力する
	 */
	private boolean SendStatus(){
    	boolean bResult = false;
    	
    	// Writes a file named by getSendedFile into the base folder. It holds only CRLF in
    	// Shift_JIS and marks the set as sent. The file filters in AGMResCheck and AGMPileCheck
    	// exclude this name.
    	String fileName = strBaseFolder + File.separator + mDataSystem.getSendedFile();

		// テキストファイルに書き込む
		try {
			// false opens the file for overwrite, so a second run replaces the marker instead of
			// adding to it.
			BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(fileName, false), "shift-jis"));
			
			writer.append("\r\n");
            
			//ファイル閉じ
			writer.flush();
			writer.close();
            bResult = true;
            sendMsg("送信済ファイル出力 成功");
		} catch (IOException e) {
			sendMsg("送信済ファイル出力エラー:" + e.getMessage());
			e.printStackTrace();
		}
		return bResult;
	}
	
	/**
	 * 
	 * [タイトル] BackService.ReceiveError
     * [処理内容] 受信エラー時に受信を終了させる
     *            
     * @param pMsg
     */
    private void ReceiveError(String pMsg, boolean pMsgDisp) {
    	// pMsgDisp chooses what ReceiveErrorEnd does later: true stops the whole run, and false
    	// counts the error and moves to the next set.
    	mErrorMsgDisp = pMsgDisp;

    	//受信エラー
        mErrorReceive = true;
        
        // From here on, mReceiveHandler sends the next message from the connection to
        // ReceiveErrorEnd, because mErrorReceive is now true.
        mCommService.receiveErrorEnd();
    }

	/**
	 * 
	 * ReceiveErrorEnd
     * [処理内容] 受信エラー時に次の送信先へ
     *            受信スレッド終了
     */
    private void ReceiveErrorEnd() {
    	// The flag is cleared first, so messages from the next set are processed normally.
    	mErrorReceive = false;
		if (mErrorMsgDisp) {
	        // スレッド終了
	        mCommService.stop();
	        mCommService = null;
		} else {
			// 取り込めなかったデータはエラー件数に数える
			mConvertErrorCount++;
			sendNextDataCall();
		}
    }

	/**
	 * 
	 * [タイトル] BackService.sendNextDataCall(ローカル)
     * [処理内容] 次の送信旬へ
     */
	private void sendNextDataCall() {
        //選択したファイル分送信完了していればおしまい
        if (!sendAGMData(false)) {
		    //送信完了・ファイルクローズ
		    sendMsg("全対象データの受信を完了");
		    
            mCommService.stop();
            mCommService = null;

            String msg;

            // The error count covers every set since mReceiveHandler's last STATE_CONNECTED reset.
            // A single failed set selects the finish-with-error message.
            if (mConvertErrorCount > 0) {
            	msg = getString(R.string.construction_result_message_convert_finish_error);
            	sendMsg(msg);
            } else {
            	msg = getString(R.string.construction_result_message_convert_finish_normal);
            	sendMsg(msg);
            }
            sendRefresh();
		    return;
	    }
	}

	/**
	 * 
	 * [タイトル] BackService.AGMPutFile(ローカル) 
     * [処理内容] 1I/Fデータ毎AGM変換
     * 
     * @return true：成功、false：失敗
     */
    private boolean AGMPutFile(AnalysisData pAna){
    	// Converts one received frame. GPS frames go to .gps, a frame with "0000" at characters
    	// 4–7 starts a new pile record, and other frames add points to the current detail file. It
    	// returns false when conversion fails.
    	boolean   bAGMPutFile = false;
    	
    	//制御データ構造体
	    ControlRecordType  CRT = new ControlRecordType();
	    //GPSデータ構造体
	    GPSDataType GPS = new GPSDataType();
	    //制御データ構造体
	    ControlDataType CDT = new ControlDataType();
	    //詳細データ構造体
	    DetailsDataType DDT = new DetailsDataType();
	    
	    // Each open flag shows which stream is still open, so that catch and finally close only
	    // those.
	    boolean bGPSOpen = false;
	    DataOutputStream gpswriter = null;
	    boolean bResOpen = false;
	    DataOutputStream reswriter = null;
	    boolean bDdtOpen = false;
	    DataOutputStream ddtwriter = null;
	    boolean bOptOpen = false;
	    DataOutputStream optwriter = null;
	    boolean bAgmOpen = false;
	    BufferedWriter agmwriter = null;
	    
    	//受信データ
    	String strRecv = pAna.getData();
    	try {
    		//データサイズ設定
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
    		
    		//バイナリ型の受信データ
    		byte[] bS = pAna.getByteData();
	    	
	    	// A GPS frame that arrives before the first "0000" frame has no output file yet. Its
	    	// whole text is kept in strGPSSave and written when the .gps file is created.
	    	if (strRecv.substring(0,3).equals("GPS")) {
	    		//GPSデータ
	    		if (bFilenameAvailable == false) {
	    			//まだファイルが開かれてないので先に保存データを取っておく
	    			strGPSSave = strRecv;
	    		} else {
	    			gpswriter = new DataOutputStream( new BufferedOutputStream( new FileOutputStream(strBaseFolder + File.separator + strID + ".gps", true)));
	    			bGPSOpen = true;

	    			// Three 12-byte fields are copied from bytes 4–15, 16–27 and 28–39. With the
	    			// 24-byte filler, each GPS record in the file is 60 bytes.
	    			for (int cnt = 0; cnt < 12; cnt++) {
	    				GPS.gpDateTime[cnt] = bS[cnt + 4];
	    				GPS.gpLatitude[cnt] = bS[cnt + 16];
	    				GPS.gpLongitude[cnt] = bS[cnt + 28];
	    			}

	    			//GPS書き込み
	    			BinaryFileAccess.writeChar(gpswriter, GPS.gpDateTime);
	    			BinaryFileAccess.writeChar(gpswriter, GPS.gpLatitude);
	    			BinaryFileAccess.writeChar(gpswriter, GPS.gpLongitude);
	    			BinaryFileAccess.writeChar(gpswriter, GPS.Filler);
	    			gpswriter.close();
	    			bGPSOpen = false;
	    			gpswriter = null;
	    		}
	    	} else {
	    		// Characters 4–7 equal to "0000" mark the first frame of a pile record. Any other
	    		// value is a continuation frame that adds to strDDTName.
	    		if (strRecv.substring(4,8).equals("0000")) {
					if (bFilenameAvailable == false) {

						// The file setup below runs once per data set. sendAGMData resets
						// bFilenameAvailable before each set.
						bFilenameAvailable = true;

						//施工データID
			    		strID = PointUtil.makeID(strRecv);

			    		//$システム日
			    		SimpleDateFormat sdf1 = new SimpleDateFormat("yyMMddHHmmss");
			    		// The timestamp is the 12-digit yyMMddHHmmss form of the current time. It
			    		// names the folder and forms the encryption key.
			    		String stYYMMDDHHMMSS = sdf1.format(new Date());

			    		//計測ID日付フォルダとしたベースフォルダの変数
						strBaseFolder = stOutputPath + stYYMMDDHHMMSS;
						strShareKey = "GWeb" + stYYMMDDHHMMSS;
						
						//ベースフォルダ作成
						new File(strBaseFolder).mkdir();
						strBaseFolder = strBaseFolder + File.separator + strID;
			    		//データ出力フォルダ作成
			    		new File(strBaseFolder).mkdir();
			    		
				    	//GPSファイルオープン
			    		gpswriter = new DataOutputStream( new BufferedOutputStream( new FileOutputStream(strBaseFolder + File.separator + strID + ".gps", false)));
    					// The .gps file is created empty (false means truncate). Any GPS line
    					// saved earlier is then written as its first 60-byte record.
    					bGPSOpen = true;

						byte[] bGPS;
						int cnt;
    					if (strGPSSave != "") {
							//記録されているGPSセンテンスが存在する場合書き込む
							bGPS = strGPSSave.getBytes("Shift_JIS");
							
		                    for (cnt = 0; cnt < 12; cnt++) {
			                    //0～3にはGPSが記録
			                    GPS.gpDateTime[cnt] = bGPS[cnt + 4];
			                    GPS.gpLatitude[cnt] = bGPS[cnt + 16];
			                    GPS.gpLongitude[cnt] = bGPS[cnt + 28];
		                    }
		                    
		                    //GPS書き込み
		                    BinaryFileAccess.writeChar(gpswriter, GPS.gpDateTime);
		                    BinaryFileAccess.writeChar(gpswriter, GPS.gpLatitude);
		                    BinaryFileAccess.writeChar(gpswriter, GPS.gpLongitude);
		                    BinaryFileAccess.writeChar(gpswriter, GPS.Filler);
						}
		                gpswriter.close();
		                bGPSOpen = false;
                		gpswriter = null;

    					//詳細データファイルオープン
    					reswriter = new DataOutputStream( new BufferedOutputStream( new FileOutputStream(strBaseFolder + File.separator + strID + ".res", false)));
    					bResOpen = true;
                    	
    					// The .res header is a 2-byte count of 0 and 58 zero bytes, 60 bytes in
    					// all. AGMResClose later writes the real pile count over the first two
    					// bytes.
    					CRT.crRecNo = 0;
                        int idx;
                        for(idx = 0; idx < 58; idx++){
                        	CRT.Filler[idx] = 0;
                        }
                        
                        //データ行数0(後でAGMResCloseで値を設定する)
                        BinaryFileAccess.writeShort(reswriter, CRT.crRecNo);
                        BinaryFileAccess.writeChar(reswriter, CRT.Filler);
        				
                        reswriter.close();
        				bResOpen = false;
                        reswriter = null;
                        
        				//情報ファイルオープン
                        optwriter = new DataOutputStream( new BufferedOutputStream( new FileOutputStream(strBaseFolder + File.separator + strID + ".mtd", false)));
        				bOptOpen = true;
        				optwriter.close();
        				bOptOpen = false;
                        optwriter = null;
                        
        				//施工時系列
        	    		agmwriter = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(strBaseFolder + File.separator + strID + ".agm", false), "shift-jis"));
        	    		bAgmOpen = true;
        				
        	    		agmwriter.append(stYYMMDDHHMMSS);
        	    		agmwriter.append("\t");
        	    		agmwriter.append(mEquipment.getMACHINEID());
        	    		agmwriter.append("\t");
        	    		agmwriter.append(mEquipment.getBTADDRESS().replace(":", ""));
        	    		agmwriter.flush();
        	    		//ファイル閉じ
        	    		agmwriter.close();
        	    		bAgmOpen = false;
        	    		agmwriter = null;
					}
					
	    			boolean bFreeFileFound = false;
	    			
		    		// The two numbers at offsets 12 and 50 form the detail file name, and the
		    		// second is also stored as the pile number.
		    		int iDasetuNo = PointUtil.Hex2WORD(bS, 12);
					int iPileNo = PointUtil.Hex2WORD(bS, 50);
					//新規ファイルのチェック
					for(int iPileCheck = 0; iPileCheck < 30; iPileCheck++){
						strDDTName = strBaseFolder + File.separator + strID
								+ MessageFormat.format("{0,number,000}.{1,number,000}",
										iDasetuNo, iPileNo);
				    	//該当施工ファイル存在チェック
				    	File checkFile = new File(strDDTName);
				    	//ファイルが存在しない
				    	if(!checkFile.exists()){
				    		bFreeFileFound = true;
				    		break;
				    	}
				    	iDasetuNo++;
				    	iPileNo++;
				    }
				    
					if(bFreeFileFound == false){
						stResult = "データ変換エラー";
						// All 30 names are taken, so the frame fails. No stream is open yet, so
						// nothing needs closing.
						return false;
					}
					
					//詳細データファイルオープン
					reswriter = new DataOutputStream( new BufferedOutputStream( new FileOutputStream(strBaseFolder + File.separator + strID + ".res", true)));
					bResOpen = true;
					//制御データ
					byte[] bID = strID.getBytes("Shift_JIS");
					
                    int idx;
                    for(idx = 0; idx < 13; idx++){
                    	CDT.cdID[idx] = bID[idx];
                    }
                    // The pile number stored is the one that may have been raised by the name
                    // search, so the .res row matches the detail file name.
                    CDT.cdPileNo = iPileNo;
                    for(idx = 0; idx < 12; idx++){
                        CDT.cdStrNow[idx] = bS[idx + 54];
                    }
                    CDT.cdMaxDepth = PointUtil.Hex2WORD(bS, 66);	//			Max.深度（mm）
                    CDT.cdMaxPress = PointUtil.Hex2WORD(bS, 70);	//			Max.負荷圧（kPa）
                    CDT.cdMaxRev = PointUtil.Hex2WORD(bS, 74);	//			Max.回転数（Rpm）
                    CDT.cdMaxFlow = PointUtil.Hex2WORD(bS, 78);	//			Max.流量（L/min）
                    CDT.cdDataCnt = PointUtil.Hex2WORD(bS, 82);	//			データ数
                    CDT.cdVisible = 1;	//			表示フラグ（１＝表示、０＝非表示）
                    CDT.cdDataType = PointUtil.Hex2WORD(bS, 86);	//			データ種別
                    CDT.cdMaxTorque = PointUtil.Hex2WORD(bS, 90);	//		Max.トルク kN・M
                    CDT.cdNatFlag = 0;	//			未使用
                    
                    // A .res row is 13 + 2 + 12 + 9×2 + 15 = 60 bytes. That is the record size by
                    // which AGMResCheck and AGMPileCheck step through the file.
                    BinaryFileAccess.writeChar(reswriter, CDT.cdID);
                    BinaryFileAccess.writeShort(reswriter, CDT.cdPileNo);
                    BinaryFileAccess.writeChar(reswriter, CDT.cdStrNow);
                    BinaryFileAccess.writeShort(reswriter, CDT.cdMaxDepth);
                    BinaryFileAccess.writeShort(reswriter, CDT.cdMaxPress);
                    BinaryFileAccess.writeShort(reswriter, CDT.cdMaxRev);
                    BinaryFileAccess.writeShort(reswriter, CDT.cdMaxFlow);
                    BinaryFileAccess.writeShort(reswriter, CDT.cdDataCnt);
                    BinaryFileAccess.writeShort(reswriter, CDT.cdVisible);
                    BinaryFileAccess.writeShort(reswriter, CDT.cdDataType);
                    BinaryFileAccess.writeShort(reswriter, CDT.cdMaxTorque);
                    BinaryFileAccess.writeShort(reswriter, CDT.cdNatFlag);
                    BinaryFileAccess.writeChar(reswriter, CDT.Filler);
                    reswriter.close();
    				bResOpen = false;
                    reswriter = null;
                    //機器情報
                    optwriter = new DataOutputStream( new BufferedOutputStream( new FileOutputStream(strBaseFolder + File.separator + strID + ".mtd", true)));
                    bOptOpen = true;

                    // Each pile adds four bytes to the .mtd file: bytes 16 and 17 of the frame,
                    // then CR and LF.
                    byte[] optID = new byte[4];
                    
                    optID[0] = bS[16];
                    optID[1] = bS[17];
                    optID[2] = 13;
                    optID[3] = 10;

                    BinaryFileAccess.writeChar(optwriter, optID);
                    
                    optwriter.close();
    				bOptOpen = false;
                    optwriter = null;
                    
                    // The point count at offset 82, the same value as cdDataCnt, limits how many
                    // points are read from this and later continuation frames.
                    nPointNumber = PointUtil.Hex2WORD(bS, 82);
                    nGetPoint = 0;
                    
                    //DDTファイルOPEN
                    strDDTName = strBaseFolder + File.separator + strID
							+ MessageFormat.format("{0,number,000}.{1,number,000}",
								iDasetuNo, iPileNo);

                    ddtwriter = new DataOutputStream( new BufferedOutputStream( new FileOutputStream(strDDTName, false)));
    				bDdtOpen = true;
    				
    				// 先頭フレームの詳細データは114バイト目から
    				for(idx = 0; idx < 122 && nGetPoint < nPointNumber; idx++){
						//詳細データ
    					int k;
						for(k = 0; k < 6; k++){
							// Inside a point, bytes 0–1 hold the day and bytes 2–7 the time.
							// Numbers are read at offsets 8, 12, 16, 20, 24 and 28. Each point is
							// written as a 60-byte record: 6 + 5×2 + 2 + 2 + 40.
							DDT.ddHNS[k] = bS[idx * 32 + 114 + 2 + k];
						}
						DDT.ddDepth = PointUtil.Hex2WORD(bS, idx * 32 + 114 + 8);
						DDT.ddPress = PointUtil.Hex2WORD(bS, idx * 32 + 114 + 12);
						DDT.ddRev = PointUtil.Hex2WORD(bS, idx * 32 + 114 + 16);
						DDT.ddFlow = PointUtil.Hex2WORD(bS, idx * 32 + 114 + 20);
						DDT.ddTorque = PointUtil.Hex2WORD(bS, idx * 32 + 114 + 24);
						for(k = 0; k < 2; k++){
							DDT.ddDay[k] = bS[idx * 32 + 114 + k];
						}
						DDT.ddFlag = PointUtil.Hex2WORD(bS, idx * 32 + 114 + 28);
						
						BinaryFileAccess.writeChar(ddtwriter, DDT.ddHNS);
						BinaryFileAccess.writeShort(ddtwriter, DDT.ddDepth);
						BinaryFileAccess.writeShort(ddtwriter, DDT.ddPress);
						BinaryFileAccess.writeShort(ddtwriter, DDT.ddRev);
						BinaryFileAccess.writeShort(ddtwriter, DDT.ddFlow);
						BinaryFileAccess.writeShort(ddtwriter, DDT.ddTorque);
                        BinaryFileAccess.writeChar(ddtwriter, DDT.ddDay);
                        BinaryFileAccess.writeShort(ddtwriter, DDT.ddFlag);
                        BinaryFileAccess.writeChar(ddtwriter, DDT.Filler);
                        
                        nGetPoint++;
						
	                    // The loop stops at the declared point count, even partway through a
	                    // frame, so padding points at the end of the last frame are not written.
	                    if (nGetPoint == nPointNumber) {
							//最後のポイント
	                    	break;
						}
					}
    				
    				ddtwriter.close();
    				bDdtOpen = false;
                    ddtwriter = null;

                    // nFileIndex counts the pile records in this set. AGMResClose writes it into
                    // the .res header.
                    nFileIndex++;
	    		} else {
		    		//詳細データ（継続フレーム、18バイト目から）
		    		ddtwriter = new DataOutputStream( new BufferedOutputStream( new FileOutputStream(strDDTName, true)));
    				bDdtOpen = true;
                    
                    for(int idx = 0; idx < 125 && nGetPoint < nPointNumber; idx++){
    					//詳細データ
    					int k;
    					for(k = 0; k < 6; k++){
    						DDT.ddHNS[k] = bS[idx * 32 + 18 + 2 + k];
    					}
    					DDT.ddDepth = PointUtil.Hex2WORD(bS, idx * 32 + 18 + 8);
    					DDT.ddPress = PointUtil.Hex2WORD(bS, idx * 32 + 18 + 12);
    					DDT.ddRev = PointUtil.Hex2WORD(bS, idx * 32 + 18 + 16);
    					DDT.ddFlow = PointUtil.Hex2WORD(bS, idx * 32 + 18 + 20);
    					DDT.ddTorque = PointUtil.Hex2WORD(bS, idx * 32 + 18 + 24);
    					for(k = 0; k < 2; k++){
    						DDT.ddDay[k] = bS[idx * 32 + 18 + k];
    					}
    					DDT.ddFlag = PointUtil.Hex2WORD(bS, idx * 32 + 18 + 28);
    					BinaryFileAccess.writeChar(ddtwriter, DDT.ddHNS);
    					BinaryFileAccess.writeShort(ddtwriter, DDT.ddDepth);
    					BinaryFileAccess.writeShort(ddtwriter, DDT.ddPress);
    					BinaryFileAccess.writeShort(ddtwriter, DDT.ddRev);
    					BinaryFileAccess.writeShort(ddtwriter, DDT.ddFlow);
    					BinaryFileAccess.writeShort(ddtwriter, DDT.ddTorque);
                        BinaryFileAccess.writeChar(ddtwriter, DDT.ddDay);
                        BinaryFileAccess.writeShort(ddtwriter, DDT.ddFlag);
                        BinaryFileAccess.writeChar(ddtwriter, DDT.Filler);
                        nGetPoint++;
    					
                        if (nGetPoint == nPointNumber) {
    						//最後のポイント
                        	break;
    					}
    				}

                    ddtwriter.close();
    				bDdtOpen = false;
	                ddtwriter = null;
	    		}
	    		
    			// Counts the non-GPS frames of the current set. sendAGMData resets the count.
    			nGet4KFrame++;
	    	}
	    	
    		bAGMPutFile = true;
    	} catch (Exception e) {
    		// On any exception, the streams that are still open are closed, the reason is logged,
    		// and stResult is set for the caller's error message.
    		if (bGPSOpen) {
				try {
					gpswriter.close();
				} catch (IOException e2) {
				}
			}
    		if (bResOpen) {
				try {
					reswriter.close();
				} catch (IOException e2) {
				}
			}
    		if (bDdtOpen) {
				try {
					ddtwriter.close();
				} catch (IOException e2) {
				}
			}
    		if (bOptOpen) {
				try {
					optwriter.close();
				} catch (IOException e2) {
				}
			}
    		if (bAgmOpen) {
				try {
					agmwriter.close();
				} catch (IOException e2) {
				}
			}
    		
        	Log.e("BT DATA", e.getMessage());
    		stResult = "データ変換エラー";
            return false;
	    } finally {
	    	try {
				if (bGPSOpen) {
					gpswriter.close();
				}
				if (bResOpen) {
					reswriter.close();
				}
				if (bDdtOpen) {
					ddtwriter.close();
				}
				if (bOptOpen) {
					optwriter.close();
				}
				if (bAgmOpen) {
					agmwriter.close();
				}
			} catch (IOException e) {
			}
	    }
	    
	    return bAGMPutFile;
    }
    
    /**
	 * 
	 * [タイトル] BackService.AGMResClose  
     * [処理内容] Resファイルの不明だったインデックス数を更新してClose
     * 
     */
    private boolean AGMResClose() {
    	// Writes nFileIndex over the first two bytes of the .res file and leaves the rows as they
    	// are. Example: three pile records give a header count of 3.
    	boolean   bAGMResClose = false;
    	
    	RandomAccessFile randomfile = null;
    	try {
    		//AGMのResファイルーOPEN
            randomfile = new RandomAccessFile(strBaseFolder + File.separator + strID + ".res", "rw");
            //ResファイルのSeek
            randomfile.seek(0);
            //インデックス数セット
            BinaryFileAccess.writeShort(randomfile, nFileIndex);
            //ResファイルClose
            randomfile.close();
            
            randomfile = null;

    		bAGMResClose = true;
    	} catch (Exception e) {
    		bAGMResClose = false;
    	} finally {
    		// If an exception happened before close, the file is closed here. On success
    		// randomfile is null and this is skipped.
    		if(randomfile != null){
    			try {
    				randomfile.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
    		}
	    }
	    
	    return bAGMResClose;

    }
    
    /**
	 * 
	 * [タイトル] BackService.AGMResCheck  
     * [処理内容] Resファイルとファイルとの整合性チェック
     * 
     */
    private String AGMResCheck() {
        // Returns an empty string only when the header count equals both the number of 60-byte
        // rows and the number of detail files. Example: header 3, rows 3 and files 2 give "(Res:3
        // File:2)".
        String  strSubRet = "";
		int PileCount = 0;
		int iFileCnt = 0;
		String strError = "";
		
    	DataInputStream dis = null;
    	boolean bRet = false;
    	
    	String strPath = strBaseFolder + File.separator + strID + ".res";

		//ファイルを一覧更新する
		//抽出条件
		//除外ファイル
		// .res , .gps , .mtd , .upd , .agm , .zip , .crp
		// 送信済ファイル , エラーファイル , 杭エラーファイル
		// リンクファイル , 判定リンクファイル
		FileFilter sekouFileFilter = new FileFilter() {
            public boolean accept(File file) {
            	return (file.isFile() && !(file.getName().toUpperCase().endsWith(".RES") || file.getName().toUpperCase().endsWith(".GPS") || file.getName().toUpperCase().endsWith(".MTD") || file.getName().toUpperCase().endsWith(".UPD")|| file.getName().toUpperCase().endsWith(".AGM")|| file.getName().toUpperCase().endsWith(".ZIP")|| file.getName().toUpperCase().endsWith(".CRP")) && !(file.getName().toUpperCase().equals(mDataSystem.getSendedFile().toUpperCase()) || file.getName().toUpperCase().equals(mDataSystem.getErrorFile().toUpperCase()) || file.getName().toUpperCase().equals(mDataSystem.getErrorPileFile().toUpperCase()) || file.getName().toUpperCase().equals(mDataSystem.getLinkedFile().toUpperCase()) || file.getName().toUpperCase().equals(mDataSystem.getHanteiLinkedFile().toUpperCase())));
            }
		};
		
        if (new File(strPath).exists()) {
	    	try {
	        	dis = new DataInputStream( new BufferedInputStream( new FileInputStream(strPath)));
				long fileSize =new File(strPath).length();
    			int iResLineCnt = 0;
    			
				long readSize = 0;
	    		// An empty .res file skips the header, and a file holding only the header has no
	    		// rows. In both cases bRet stays false. Example: a 60-byte file reports "(Res:0
	    		// File:0)" when the folder has no detail files.
	    		if (fileSize != 0) {
	    			//ヘッダ値
	    			PileCount = BinaryFileAccess.readShort(dis);
	    			BinaryFileAccess.readChar(dis, 58);
	    			readSize += 60;
				}
            	
	    		if (readSize < fileSize) {
	    			// The row's fields are read and thrown away only to move forward by 60 bytes.
	    			// The two pairs of single-byte reads stand for two 2-byte fields.
	    			do {
	    				//1行読込（１データID）
	    				BinaryFileAccess.readChar(dis, 13);
    					BinaryFileAccess.readShort(dis);
    					BinaryFileAccess.readChar(dis, 12);
    					BinaryFileAccess.readShort(dis);
    					BinaryFileAccess.readShort(dis);
    					BinaryFileAccess.readShort(dis);
    					BinaryFileAccess.readShort(dis);
    					BinaryFileAccess.readShort(dis);
    					dis.readByte();
    					dis.readByte();
    					BinaryFileAccess.readShort(dis);
    					BinaryFileAccess.readShort(dis);
    					dis.readByte();
    					dis.readByte();
    					BinaryFileAccess.readChar(dis, 15);
    					
	    				iResLineCnt++;
	    				
	                    readSize += 60;
					} while (readSize < fileSize);
	    			
	    			if(PileCount != iResLineCnt){
	    				bRet = false;
	    			} else {
	    				File[] subFile3 = FileAccess.GetFileList(strBaseFolder, sekouFileFilter, FileAccess.SORT_ASC);
		    			iFileCnt = subFile3.length;
	    				if(PileCount != iFileCnt){
		    				bRet = false;
	    				} else {
		    				bRet = true;
	    				}
	    			}
				}
	    		
	        	dis.close();
	    		dis = null;
    		} catch(Exception e) {
    			bRet = false;
    			strError = e.getMessage();
            } finally {
            	if(dis != null){
        			try {
        				dis.close();
    				} catch (IOException e) {
    					e.printStackTrace();
    				}
        		}
            }

            if(bRet == false){
            	// 変換したファイルの不整合で中断（行数、ファイル数をエラーに追加）
            	if(strError.equals("")){
    				strSubRet = getString(R.string.construction_result_message_convert_error3) + "(Res:" + String.valueOf(PileCount) + " File:" + String.valueOf(iFileCnt) + ")";
            	}else{
    				strSubRet = getString(R.string.construction_result_message_convert_error3) + "(" + strError + ")";
            	}
            }
		} else {
			// A missing .res file gives a separate message that names the file.
			strSubRet = getString(R.string.construction_result_message_convert_error4) + "(File:" + strID + ".res" + ")";
		}
        
    	return strSubRet;
    }
    
    /**
	 * 
	 * [タイトル] BackService.AGMPileCheck  
     * [処理内容] データチェック
     * 
     */
    private String AGMPileCheck() {
		// Reads the pile number, start time and point count of every .res row, then checks each
		// detail file against the row at the same position. It returns the last message it set,
		// and each error is also added to arrErrorMessage.
		int PileCount = 0;
    	
		String  strSubRet = "";
		int PileNo, PointCnt;
		String StartDt;
    	String strError = "";
    	DataInputStream dis = null;
    	ArrayList<Integer> arrPileNo = new ArrayList<Integer>();
    	ArrayList<String> arrStartDt = new ArrayList<String>();
    	ArrayList<Integer> arrPointCnt = new ArrayList<Integer>();
    	
		float fllCnt = 0;
		float iCheckCnt = 0;
		boolean bPileError = false;
		boolean bPileErrorAll = false;
    	
		try {
        	String strPath = strBaseFolder + File.separator + strID + ".res";
        	
        	//ファイルを一覧化する
    		//抽出条件
    		//除外ファイル
    		// .res , .gps , .mtd , .upd , .agm , .zip , .crp
    		// 送信済ファイル , エラーファイル , 杭エラーファイル
    		// リンクファイル , 判定リンクファイル
    		FileFilter sekouFileFilter = new FileFilter() {
                public boolean accept(File file) {
                	return (file.isFile() && !(file.getName().toUpperCase().endsWith(".RES") || file.getName().toUpperCase().endsWith(".GPS") || file.getName().toUpperCase().endsWith(".MTD") || file.getName().toUpperCase().endsWith(".UPD")|| file.getName().toUpperCase().endsWith(".AGM")|| file.getName().toUpperCase().endsWith(".ZIP")|| file.getName().toUpperCase().endsWith(".CRP")) && !(file.getName().toUpperCase().equals(mDataSystem.getSendedFile().toUpperCase()) || file.getName().toUpperCase().equals(mDataSystem.getErrorFile().toUpperCase()) || file.getName().toUpperCase().equals(mDataSystem.getErrorPileFile().toUpperCase()) || file.getName().toUpperCase().equals(mDataSystem.getLinkedFile().toUpperCase()) || file.getName().toUpperCase().equals(mDataSystem.getHanteiLinkedFile().toUpperCase())));
                }
			};
    		
    		// The files are sorted ascending, so the i-th file is checked against the i-th .res
    		// row. The order of the names must therefore match the order in which the rows were
    		// written.
    		File[] subFilePile = FileAccess.GetFileList(strBaseFolder, sekouFileFilter, FileAccess.SORT_ASC);
    		
    		int iFileCnt = subFilePile.length;
    		
    		fllCnt = iFileCnt + 1;
    		
        	if (new File(strPath).exists()) {
		    	try {
		        	dis = new DataInputStream( new BufferedInputStream( new FileInputStream(strPath)));
					long fileSize =new File(strPath).length();
	    			int iResLineCnt = 0;
	    			
					long readSize = 0;
		    		if (fileSize != 0) {
		    			//ヘッダ値
		    			PileCount = BinaryFileAccess.readShort(dis);
		    			BinaryFileAccess.readChar(dis, 58);
		    			readSize += 60;
					}
	            	
		    		if (readSize < fileSize) {
		    			do {
		    				//1行読込（１データID）
		    				BinaryFileAccess.readChar(dis, 13);
	    					//杭No
	    					PileNo = BinaryFileAccess.readShort(dis);
	    					//掘削開始時刻
	    					StartDt = BinaryFileAccess.readChar(dis, 12);
	    					BinaryFileAccess.readShort(dis);
	    					BinaryFileAccess.readShort(dis);
	    					BinaryFileAccess.readShort(dis);
	    					BinaryFileAccess.readShort(dis);
	    					//データ数
	    					PointCnt = BinaryFileAccess.readShort(dis);
	    					dis.readByte();
	    					dis.readByte();
	    					BinaryFileAccess.readShort(dis);
	    					BinaryFileAccess.readShort(dis);
	    					dis.readByte();
	    					dis.readByte();
	    					BinaryFileAccess.readChar(dis, 15);
	    					
		    				iResLineCnt++;
		    				//Res書き込みデータ
		    				arrPileNo.add(PileNo);
		    				arrStartDt.add(StartDt);
		    				arrPointCnt.add(PointCnt);
		    				
		                    readSize += 60;
						} while (readSize < fileSize);
		    			
		    			if(PileCount != iResLineCnt){
		    				strSubRet = getString(R.string.construction_result_message_convert_error3) + "(Res:" + String.valueOf(PileCount) + " Line:" + String.valueOf(iResLineCnt) + ")";
		    				arrErrorMessage.add(strSubRet);
		    			} else {
		    				// The file count is checked only when the header agrees with the
		    				// number of rows read.
		    				if(PileCount != iFileCnt){
			    				strSubRet = getString(R.string.construction_result_message_convert_error3) + "(Res:" + String.valueOf(PileCount) + " File:" + String.valueOf(iFileCnt) + ")";
			    				arrErrorMessage.add(strSubRet);
		    				}
		    			}
					}
		    		
		        	dis.close();
		    		dis = null;
	    		} catch(Exception e) {
	    			strError = e.getMessage();
	            } finally {
	            	if(dis != null){
	        			try {
	        				dis.close();
	        				dis = null;
	    				} catch (IOException e) {
	    					e.printStackTrace();
	    				}
	        		}
	            }
		    	iCheckCnt = iCheckCnt + 1;
    		
	        	//ファイル名称一覧と、Res内容表の相違点比較
	        	for(int iPileCnt = 0; iPileCnt < subFilePile.length; iPileCnt++){
	        		bPileError = false;
			    	try {
		        		strPath = subFilePile[iPileCnt].toString();
		        		
						// If there are more files than rows, get throws. The catch records the
						// message and stops checking the remaining files.
						PileNo = arrPileNo.get(iPileCnt);
						StartDt = arrStartDt.get(iPileCnt);
						PointCnt = arrPointCnt.get(iPileCnt);
						
						//データポイント件数チェック(Res側と相違が無いか)
			        	dis = new DataInputStream( new BufferedInputStream( new FileInputStream(strPath)));
						long fileSize =new File(strPath).length();
		    			int iPointLineCnt = 0;
		    			
						long readSize = 0;
	                    
			    		if (readSize < fileSize) {
			    			do {
	                            iPointLineCnt = iPointLineCnt + 1;
	                            
	                            BinaryFileAccess.readChar(dis, 6);
	                            BinaryFileAccess.readShort(dis);
	                            BinaryFileAccess.readShort(dis);
	                            BinaryFileAccess.readShort(dis);
	                            BinaryFileAccess.readShort(dis);
	                            BinaryFileAccess.readShort(dis);
	                            // The two bytes after the time and the five numbers are the
	                            // point's day, the same field AGMPutFile copied from bytes 0–1 of
	                            // each point.
	                            String PDay = BinaryFileAccess.readChar(dis, 2);
	                            BinaryFileAccess.readShort(dis);
	                            BinaryFileAccess.readChar(dis, 40);
	                            
								// The day must parse as a number from 1 to 31. "00", "32" and
								// non-numeric text all flag the file.
								if(checkInteger(PDay, 1, 31) == false){
				    				bPileError = true;
				    				strSubRet = getString(R.string.construction_result_message_convert_error6) + "(File:" + subFilePile[iPileCnt].getName() + ":Line:" + String.valueOf(iPointLineCnt) + ")";
				    				arrErrorMessage.add(strSubRet);
	                            }
								
	                            //取得データの日が測定日（掘削開始時刻）から見て妥当かのチェック
                                if (checkDate(StartDt, PDay) == false) {
                                    //データが不正
                    				bPileError = true;
                    				strSubRet = getString(R.string.construction_result_message_convert_error6) + "(File:" + subFilePile[iPileCnt].getName() + ":Line:" + String.valueOf(iPointLineCnt) + ")";
                    				arrErrorMessage.add(strSubRet);
                                }
	                            
	                            readSize = readSize + 60;
							} while (readSize < fileSize);
						}
			    		
						dis.close();
		    			dis = null;
		    			// A point-count mismatch is reported only for a file that had no day
		    			// errors. Either kind of error sets bPileErrorAll.
		    			if (bPileError){
		    				bPileErrorAll = true; 
		    			} else if(iPointLineCnt != PointCnt){
		    				strSubRet = getString(R.string.construction_result_message_convert_error7) + "(Res:" + String.valueOf(PointCnt) + " Point:" + String.valueOf(iPointLineCnt) + ")";
		    				bPileErrorAll = true;
		    				arrErrorMessage.add(strSubRet);
		    			}
		    			iCheckCnt = iCheckCnt + 1;
		    		} catch(Exception e) {
		    			strError = e.getMessage();
						strSubRet = strError;
						arrErrorMessage.add(strSubRet);
						break;
	            	} finally {
		            	if(dis != null){
	        				try {
								dis.close();
			    				dis = null;
							} catch (IOException e) {
								e.printStackTrace();
							}
		        		}
		            }
	        	}
    		}
        	
        	// A read exception is reported as its own message only when no pile error was found.
        	if(bPileErrorAll == false){
            	if (strError.equals("") == false) {
    	    		strSubRet = getString(R.string.construction_result_message_convert_error8) + "(" + strError + ")";
					arrErrorMessage.add(strSubRet);
				}
        	}
    	} finally {
            
            if(dis != null){
                try {
                    dis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    	return strSubRet;
    }

	/**
	 * A bound of 0 turns that check off. Example: ("15", 1, 31) gives true, and "x" gives false
	 * because parsing fails.
	 */
	private boolean checkInteger(String pCheckValue, double pMinValue,
			double pMaxValue) {
		boolean check = true;
		try {
			double dblWork = Double.parseDouble(pCheckValue);
			if (pMinValue != 0) {
				if (dblWork < pMinValue) {
					check = false;
				}
			}
			if (pMaxValue != 0) {
				if (dblWork > pMaxValue) {
					check = false;
				}
			}
		} catch (Exception e) {
			check = false;
		}
		return check;
	}

	private boolean checkTime(String pCheckValue) {
		boolean check = false;
		
		// Strict HHmmss parsing through isDateValid. A value that is not exactly six characters is
		// rejected by its length check.
		check = this.isDateValid(pCheckValue, "HHmmss");
		
		return check;
	}
    
	/**
	 * The start time begins with YYMMDD and is extended with "20". A day equal to the start day
	 * checks the start date itself. A later day checks the same month, and an earlier day checks
	 * the next month.
	 */
	private boolean checkDate(String pCheckStartDt, String pCheckDay) {
		boolean check = true;
		String ResYYYYMMDD;
		String ResYYYYMM;
		String ResDay;
		
		try {
			ResYYYYMMDD = "20" + pCheckStartDt.substring(0, 6);
			ResYYYYMM = "20" + pCheckStartDt.substring(0, 4);
			ResDay = pCheckStartDt.substring(4, 6);

			//予想月、予想日チェック
			if (ResDay.equals(pCheckDay)) {
				//開始日と同じ日
				check = isDateValid(ResYYYYMMDD, "yyyyMMdd");
			}else{
				// Example with start day 28: day "30" is checked in the start month, so it fails
				// in a 29-day month. Day "02" is smaller and is checked as day 2 of the following
				// month.
				if (Integer.parseInt(pCheckDay) >= Integer.parseInt(ResDay)) {
					//開始日と同じ年月で、開始日以降の日
					check = isDateValid(ResYYYYMM + pCheckDay, "yyyyMMdd");
				}else{
					//開始日より小さい日は翌月の日付として判定
					SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
					// Moving from the first of the month means adding one month cannot overflow
					// into a later month. Calendar moves the year on after December.
					java.util.Date dateCheck = sdf.parse(ResYYYYMM + "01");
					Calendar cal = Calendar.getInstance();
					cal.setTime(dateCheck);
					cal.add(Calendar.MONTH, 1);
					ResYYYYMM = sdf.format(cal.getTime()).substring(0, 6);
					check = isDateValid(ResYYYYMM + pCheckDay, "yyyyMMdd");
				}
			}
		} catch (Exception e) {
			check = false;
		}
		return check;
	}

	private boolean isDateValid(String date, String format) {
		boolean check = false;

		// The length must match the pattern, for example 8 characters for "yyyyMMdd". Strict
		// parsing then rejects impossible days such as the 31st of a 30-day month.
		if (date.length() == format.length()) {
			try {
				SimpleDateFormat dateFormat = new SimpleDateFormat(format);
				dateFormat.setLenient(false);
				dateFormat.parse(date);
				check = true;
			} catch (Exception e){
				check = false;
			}
		}

		return check;
	}

	/**
	 * 
	 * [タイトル] BackService.sendPileMain(ローカル) 
     * [処理内容] パイル送信用のThred
     * 
     */
	private Runnable sendPileMain = new Runnable() {
		// Runs on its own thread after a clean pile check. Whatever the upload result, it ends by
		// posting message 2, so the main thread moves on to the next set.
		public void run() {
			//暗号化済みの施工ファイルをサーバーに送信する
		    if(!mDataSystem.getPhoto_DataPath().equals("")){
		        try {
					UUID uniqueid =  UUID.randomUUID();
			    	// The encrypted file is copied to a name made from a random UUID in the send
			    	// work folder. The upload sends this copy.
			    	String strSendFileName = mDataSystem.getSendWorkPath() + uniqueid + ".zips";

					//施工ファイルのコピー
					FileAccess.copyFile(strBaseFolder + File.separator + strID + ".crp", strSendFileName);
			    	
			    	//Key = ファイルのハッシュ値
			    	//DKEY = 「GWeb」＋ベースフォルダの名称
			    	File file_check1 = new File(strBaseFolder + File.separator);
			    	File file_check2 = new File(file_check1.getParent());
		    		String strSHAREKEY = "GWeb" + file_check2.getName();
			    	
			    	// The MD5 hash of the copied file is sent as the "hash" parameter.
			    	String hashValue = ComputeHash.ComputeFileHashMD5(strSendFileName);
			    	
		            HashMap<String,String> paraMap = new HashMap<String,String>();
		        	paraMap.put("mode", "udatac");
		        	paraMap.put("hash", hashValue);
		        	paraMap.put("dkey", strSHAREKEY);
		        	paraMap.put("kno", strID);
		        	paraMap.put("punique", mDataSystem.getPhoto_unique_id());
		        	paraMap.put("puser", mDataSystem.getPhoto_userid());
		    		paraMap.put("pprojno", mDataSystem.getPhoto_projectNo()); //工事番号
		    		paraMap.put("pprojname", mDataSystem.getPhoto_projectName()); //工事名
		    		paraMap.put("pprojaddress", mDataSystem.getPhoto_projectAddress()); //工事住所
		            paraMap.put("ptantoname", mDataSystem.getPhoto_tantoName()); //担当名
		            if (mDataSystem.getJudgeUseFlg()) {
		            	//工事判定あり
		            	paraMap.put("ptantoname", "1");
		            } else {
		            	//工事判定なし
		            	paraMap.put("ptantoname", "0");
		            }
		            
		            // A result of "0" means success. Only then are the sent marker and the link
		            // status files written into the base folder.
		            String lInternetResult = mInternetAccess.uploadFile(strSendFileName, paraMap);
		            
		            //0:アップロード成功
		            if ("0".equals(lInternetResult)) {
		            	sendMsg("送信成功");
		            	
				    	//送信済ファイルを出力する
						SendStatus();

						//リンク状態を出力する
						FileAccess.putLinkStatus(strBaseFolder + File.separator + mDataSystem.getLinkedFile(), mDataSystem);
						if (mDataSystem.getJudgeUseFlg()) {
							FileAccess.putHanteiLinkStatus(strBaseFolder + File.separator + mDataSystem.getHanteiLinkedFile());
						}
		    		} else {
		    			sendMsg("送信失敗:" + lInternetResult);
		    		}
			        mCommService.setContinueFlg(false);
		        } catch(Exception e){
			    	sendMsg("送信処理エラー:" + e.getMessage());
                } finally {
	                //ワークファイルを削除
        			if (mInternetAccess != null && mInternetAccess.getWorkFolder() != null && !mInternetAccess.getWorkFolder().equals("")) {
        				FileAccess.deleteFile(new File(mInternetAccess.getWorkFolder()));
        			}
	            }
		    }
	        // Sent even when no photo data path is set, so the chain to the next data set never
	        // depends on an upload.
	        progressbarHandler.sendEmptyMessage(2);
	    }
	};
	
    /**
	 * 
	 * [タイトル] BackService.checkPileMain(ローカル) 
     * [処理内容] 施工データチェック用のThred
     * 
     */
	private Runnable checkPileMain = new Runnable() {
	    public void run() {
	        // An empty result means the piles passed. Message 3 uploads when a photo data path is
	        // set, and message 2 skips the upload. A failed check sends message 1.
	        String strSubRet = AGMPileCheck();
            if (!strSubRet.equals("")) {
            	stMessage = strSubRet;
                progressbarHandler.sendEmptyMessage(1);
            } else {
			    if(!mDataSystem.getPhoto_DataPath().equals("")){
	            	progressbarHandler.sendEmptyMessage(3);
			    } else {
            		progressbarHandler.sendEmptyMessage(2);
			    }
            }
            
	    }
	};
	

	/** プログレスバー処理（終了フラグON、メイン終了）*/
	Handler progressbarHandler = new Handler() {
    	@Override
		public void handleMessage(Message msg) {
	    	// Messages 1 and 2 do the same thing. Message 1 comes after a failed pile check, which
	    	// has already set stMessage, so that set adds to the error count.
	    	switch(msg.what){
	    	case 1:
        		if (!stMessage.equals("") && !strBaseFolder.equals("")) {
    	        	mConvertErrorCount++;
        		}
	            sendNextDataCall();
	            break;
        	case 2:
        		if (!stMessage.equals("") && !strBaseFolder.equals("")) {
    	        	mConvertErrorCount++;
        		}
	            sendNextDataCall();
	            break;
        	case 3:
        	    sendPileCall();
        	    break;
	    	}
    	}
    };

    /**
     * 通知のUIを取得
     */
    private NotificationManager mNotificationManager;

    /**
   	 * [タイトル] BackService.InnerHandler
	 * [処理内容] データ一覧受信用ハンドラ
   	 */
	private final Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
        	byte[]  readBuf;

	        // Handles only the list phase. Once the list has arrived, ReceiveDataAnalyze moves the
	        // connection to mReceiveHandler.
	        switch (msg.what) {
	        case BtCommService.MSG_STATE_CHANGE:
	        	// 接続状態の通知
	            switch (msg.arg1) {
	            // Connected: the list is requested, with @LISTALL in retry mode and
	            // @LIST otherwise.
	            case BtCommService.STATE_CONNECTED:
	            	//接続完了：データ一覧要求
	            	mReceiveRetryCount = 0;
					if (mDataSystem.getRetryModeFlg()) {
						sendData("@LISTALL");
					} else {
						sendData("@LIST");
					}
	            	break;
	            // A failed or lost connection drops the service, so the next timer tick creates a new one and
	            // connects again.
	            case BtCommService.STATE_CONNECT_FAILED:
        			if (mCommService != null) {
        				mCommService.stop();
        				mCommService = null;
        			}
	            	break;
	            case BtCommService.STATE_CONNECT_LOST:
        			if (mCommService != null) {
        				mCommService.stop();
        				mCommService = null;
        			}
	            	break;
	            }
	            break;
	        // Each received list line goes to ReceiveDataAnalyze, which answers the device with
	        // @NEXT, @ONEMORE or a new list request.
	        case BtCommService.MSG_READ:
	        	readBuf = (byte[]) msg.obj;
	        	// データリストの取得
        		ReceiveDataAnalyze(readBuf, false);
	            break;
	        // Both errors go down the timeout path, which stops and drops the connection for this
	        // run.
	        case BtCommService.MSG_RECEIVE_TIMEOUT:
	        case BtCommService.MSG_DEVICE_COMMUNICATION_ERROR:
	        	// 通信エラー
	            ReceiveDataAnalyze(null, true);
	        	break;
	        }
        }
    };

	/**
   	 * [タイトル] BackService.PileInnerHandler
     * [処理内容] 施工データ受信用ハンドラ
   	 */
	private final Handler mReceiveHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
        	byte[]  readBuf;

		    // After ReceiveError, the next message of any kind is used only to finish the error
		    // handling. Its contents are not looked at.
		    if(mErrorReceive){
		    	ReceiveErrorEnd();
		    } else {
		        switch (msg.what) {
		        // Only STATE_CONNECTED is handled here. A failed or lost connection in the
		        // download phase gets no action from this handler.
		        case BtCommService.MSG_STATE_CHANGE:
		        	// 接続状態の通知
		            switch (msg.arg1) {
		            // Connected: counters are reset and the first data set is
		            // requested.
		            case BtCommService.STATE_CONNECTED:
	                    //初期化(存在するAGMファイルなど)
	                    mConvertErrorCount = 0;
	        	    	//チェックサムリトライカウントをクリア
	                    mCheckSumRetryCount = 0;
	                    
	        	    	sendAGMData(false);
		            	break;
		            }
		        	break;
		        // Each data frame goes to DownloadReceiveDataAnalyze, which writes it and asks for
		        // the next frame.
		        case BtCommService.MSG_READ:
		        	readBuf = (byte[]) msg.obj;
		        	// 処理実行
	        		DownloadReceiveDataAnalyze(readBuf, false);
		            break;
		        // A checksum error: the device is asked to resend up to
		        // RECEIVE_RETRY_THRESHOLD (10) times, and after that the data set is abandoned.
		        case BtCommService.MSG_RECEIVE_CHECKSUM:
		        	// チェックサムエラー：上限まで再送要求
		        	mCheckSumRetryCount = mCheckSumRetryCount + 1;
		        	if (RECEIVE_RETRY_THRESHOLD <= mCheckSumRetryCount) {
		        		String resultMsg = getString(R.string.construction_result_message_checsum_error);
		        		ReceiveError(resultMsg, false);
		        	} else {
		        		sendData("@ONEMORE");
		        	}
		        	break;
		        case BtCommService.MSG_RECEIVE_TIMEOUT:
		        	// 再接続後、通信エラーとして処理
		        	tryBtReconnect();
	                DownloadReceiveDataAnalyze(null, true);
		        	break;
		        case BtCommService.MSG_DEVICE_COMMUNICATION_ERROR:
	                DownloadReceiveDataAnalyze(null, true);
		        	break;
		        }
		    }
        }
    };
    
    
    /**
     * Layout of the 60-byte .res header: a 2-byte record count followed by 58 bytes of zero
     * padding.
     */
    class ControlRecordType{
        public int    crRecNo;  //         ' 2    レコード数
        public byte[]  Filler;  //          '58    0パディング
    };

    /**
     * Layout of one 60-byte .gps record: three 12-byte text fields and 24 bytes of padding.
     */
    class GPSDataType{
        public byte[] gpDateTime;  //        '12    GPS日時(YYMMDDHHNNSS)
        public byte[] gpLatitude;  //        '12    GPS緯度
        public byte[] gpLongitude;  //       '12    GPS経度
        public byte[] Filler;  //     '24    0パディング
    };

    /**
     * Layout of one 60-byte .res row written for each pile record. AGMResCheck and AGMPileCheck
     * read it in the same order.
     */
    class ControlDataType{
    	public byte[] cdID;  //               '13    工番+器種+建物名称
        public int    cdPileNo;  //           ' 2    系列番号／杭Ｎｏ
        public byte[] cdStrNow;  //           '12    掘削開始時刻(YYMMDDHHNNSS)
        public int    cdMaxDepth;  //         ' 2    Max.深度（mm）
        public int    cdMaxPress;  //         ' 2    Max.負荷圧（kPa）
        public int    cdMaxRev;  //           ' 2    Max.回転数（Rpm）
        public int    cdMaxFlow;  //          ' 2    Max.流量（L/min）
        public int    cdDataCnt;  //          ' 2    データ数
        public int    cdVisible;  //          ' 2    表示フラグ（１＝表示、０＝非表示）
        public int    cdDataType;  //         ' 2    データ種別
        public int    cdMaxTorque;  //        ' 2    Max.トルク kN・M
        public int    cdNatFlag;  //          ' 2
        public byte[]  Filler;  //          '15    0パディング
    };

    /**
     * Layout of one 60-byte point record in a detail file. AGMPileCheck reads it in the same
     * order.
     */
    class DetailsDataType{
        public byte[]  ddHNS;  //           ' 6    時刻
        public int ddDepth;  //            ' 2    深度（mm）
        public int ddPress;  //            ' 2    圧力（kPa）
        public int ddRev;  //           ' 2    回転数（Rpm）
        public int ddFlow;  //            ' 2    流量（L/min）
        public int ddTorque;  //            ' 2	 トルク
        public byte[]  ddDay;  //             ' 2    日
        public int ddFlag;  //             ' 2    フラグ
        public byte[]  Filler;  //          ' 40    0パディング
    };

}
