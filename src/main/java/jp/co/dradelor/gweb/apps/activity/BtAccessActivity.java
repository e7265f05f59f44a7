/*
 * Drives a command exchange with the stored Bluetooth device for one of five modes, which the
 * caller supplies as an Integer under BT_MODE. initialize_end does one of three things: it resumes
 * after BtSelectActivity, it sends the user there when no device is stored, or it calls
 * createImportDataList to open the connection. Once the handler receives STATE_CONNECTED it starts
 * sendCommand, which sends the command for the current mStep. Each reply passes through the
 * handler into ReceiveDataAnalyze, which classifies it, answers with @NEXT or @ONEMORE, and on
 * completion raises mStep and calls sendCommand again. mSendCnt decides the result returned to
 * MainListActivity when the screen closes.
 */
package jp.co.dradelor.gweb.apps.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import jp.co.dradelor.gweb.apps.ctrl.AnalysisData;
import jp.co.dradelor.gweb.common.base.GWebBaseActivity;
import jp.co.dradelor.gweb.common.bluetooth.BtCommService;
import jp.co.dradelor.gweb.common.data.DataCalledCondition;
import jp.co.dradelor.gweb.common.util.MessageDialog;
import jp.co.dradelor.gweb.data.access.DataSystemAccess;
import jp.co.dradelor.gweb.data.common.DataBtMachineManage;
import jp.co.dradelor.gweb.data.common.DataSystem;
import jp.co.dradelor.gweb.reinforcement.ybm.R;

/**  
 * [画面概要]<br>
 * - Bluetooth機器コマンド送受信画面<br>
 * [処理概要説明]<br>
 * - 管理デバイスとの接続を行い、モードに応じたコマンドを送受信する。<br>
 */
public class BtAccessActivity
	extends
		GWebBaseActivity
{

	/**
	 * デリバリキー(リクエスト：モード).
	 */
	public static final String DELI_KEY_BT_MODE = "BT_MODE";

	/**
	 * @@@@@@@@@@@@@@@@@@@@@ 定数定義 @@@@@@@@@@@@@@@@@@@@@@@@@@@@@@
	 * 
	 */

	/**
	 * モード：工番計測開始.
	 */
	public static final int BT_MODE_KOJISTART = 1;

	/**
	 * モード：工番計測完了.
	 */
	public static final int BT_MODE_KOJIEND = 2;

	/**
	 * モード：機番登録.
	 */
	public static final int BT_MODE_DTSTART = 3;

	/**
	 * モード：機番削除.
	 */
	public static final int BT_MODE_DTEND = 4;

	/**
	 * モード：データクリア.
	 */
	public static final int BT_MODE_MEMCL = 5;

	/**
	 * クラス名.
	 */
	private static final String NAME = "BtAccessActivity";

	/**
	 * @@@@@@@@@@@@@@@@@@@@@ インスタンス変数定義 @@@@@@@@@@@@@@@@@@@@@@@@@
	 * 
	 */

	/**
	 * 自身が保持しているContext.
	 */
	private Context mMyContext = null;

	/**
	 * APPタイトル.
	 */
	private String APP_TITLE = null;

	/**
	 * bluetoothサービス.
	 */
	private BtCommService mCommService = null;

	/**
	 * bluetoothデバイス管理エンティティ.
	 */
	private DataBtMachineManage mEquipment = null;

	/**
	 * システム管理情報.
	 */
	private DataSystem mDataSystem = null;

	/**
	 * モード.
	 */
	private int mBT_MODE;

	/**
	 * 送信コマンド.
	 */
	private String mSendCommand;

	/**
	 * 受信ステップ.
	 */
	private int mStep;

	/**
	 * 受信リトライ回数.
	 */
	private int mReceiveRetryCount = 0;

	/**
	 * 受信明細数.
	 */
	private int mLinecnt = 0;

	/**
	 * 送信データ処理数.
	 */
	private int mSendCnt = 0;

	/**
	 * 取込データリスト.
	 */
	private ArrayList<String> mImportDatalist = null;

	/**
	 * 完了チェックフラグ.
	 */
	private boolean mCompFlg = false;

	/**
	 * 使用率%.
	 */
	private String mUseRitu;

	/**
	 * Bluetooth通信用ハンドラ.
	 */
	private final Handler mHandlerLIST = new Handler() {
		/*
		 * (非 Javadoc)
		 *
		 * @see
		 * android.os.Handler#handleMessage(android.os.Message)
		 */
		@Override
		public void handleMessage(Message msg)
		{
			// 機能
			switch (msg.what)
			{
			// MSG_STATE_CHANGE carries the new state in arg1. Only STATE_CONNECTED,
			// STATE_CONNECT_FAILED and STATE_CONNECT_LOST (connect timeout) are handled.
			case BtCommService.MSG_STATE_CHANGE:
				// ステータス変更処理

				switch (msg.arg1)
				{
				// A successful connection restarts the sequence at step 0 with a zero retry count,
				// so every connect, including a reconnect, begins with the mode's first command.
				case BtCommService.STATE_CONNECTED:
					// 接続成功

					// 制御情報初期化
					mReceiveRetryCount = 0;
					mStep = 0;

					// コマンド送信
					sendCommand();

					break;

				case BtCommService.STATE_CONNECT_FAILED:
					// 失敗

					if (mCommService != null)
					{
						mCommService.stop();
						mCommService = null;
					}

					// 機器選択画面以外から呼び出された場合
					DataCalledCondition cond = getCalledCondition();
					// If BtSelectActivity was not the caller, a failed connect sends the user to
					// pick a device, and initialize_end handles that screen's result in its
					// Previous branch. If the failure follows such a selection, an alert is shown
					// instead and its button closes the screen.
					if (!cond.isCallerClass(BtSelectActivity.class))
					{
						// 機器選択画面へ遷移
						Intent intent = new Intent(BtAccessActivity.this, BtSelectActivity.class);
						nextActivity(intent, -1);
					}
					else
					{
						// 接続失敗メッセージ
						MessageDialog.showAlertDialog(
							mMyContext,
							APP_TITLE,
							getString(R.string.bt_access_message_receive_failed),
							new DialogInterface.OnClickListener() {
								/*
								 * (非 Javadoc)
								 *
								 * @see
								 * android.content.DialogInterface.OnClickListener#onClick(android.content
								 * .DialogInterface, int)
								 */
								@Override
								public void onClick(DialogInterface dialog, int which)
								{
									onPreviosKeyPush();
								}
							});
					}

					break;

				// The position of default before STATE_CONNECT_LOST does not affect matching,
				// because a Java switch selects by value; any other state is ignored.
				default:
					// 通信中処理なし
					break;

				case BtCommService.STATE_CONNECT_LOST:
					// 接続失敗

					if (mCommService != null)
					{
						// The reference is cleared after stop so that onDestroy and activityClose,
						// which both check for null, do not stop the service a second time.
						mCommService.stop();
						mCommService = null;
					}

					// 接続失敗メッセージ
					MessageDialog.showAlertDialog(
						mMyContext,
						APP_TITLE,
						getString(R.string.bt_access_message_receive_timeout),
						new DialogInterface.OnClickListener() {
							/*
							 * (非 Javadoc)
							 *
							 * @see
							 * android.content.DialogInterface.OnClickListener#onClick(android.content
							 * .DialogInterface, int)
							 */
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								onPreviosKeyPush();
							}
						});

					break;
				}
				break;

			case BtCommService.MSG_READ:
				// 受信処理
				byte[] readBuf = (byte[]) msg.obj;

				// Each received packet is analysed with pCommErr false, and the reply is
				// interpreted against mSendCommand, the command sent last.
				ReceiveDataAnalyze(readBuf, false);
				break;

			// Both go down the same path as a receive timeout (ANALYZE_CONDITION_TIMEOUT).
			case BtCommService.MSG_RECEIVE_TIMEOUT:
			case BtCommService.MSG_DEVICE_COMMUNICATION_ERROR:
				// タイムアウト・エラー
				ReceiveDataAnalyze(null, true);
				break;

			default:
				// 処理なし
				break;
			}
		}
	};

	/**
	 * [メソッド概要]<br>
	 * onCreate(画面生成時イベント)<br>
	 * [メソッド概要]<br>
	 * 画面をセットします。<br>
	 */
	@Override
	protected void onCreate(Bundle pSavedInstanceState)
	{

		// 画面をセットする
		setContentView(R.layout.bt_access);

		// 画面遷移条件設定処理
		super.onCreate(pSavedInstanceState);

	}

    /**
     * Stops a connection that is still open when the screen is destroyed without first going
     * through a branch that stops it and sets mCommService to null.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(mCommService != null){
            mCommService.stop();
        }
    }

	/*
	 * (非 Javadoc)
	 *
	 * @see
	 * jp.co.dradelor.gweb.common.base.GWebBaseActivity#initialize_begin()
	 */
	@Override
	protected void initialize_begin()
	{
		// クラスメンバ変数の初期化
		mMyContext	= this;
		// mSendCnt starts at zero, so activityClose reports no update unless a sequence reaches
		// its final step during this screen's life.
		mSendCnt	= 0;
		// mUseRitu stays empty until a @LIST end record with four fields is analysed; the
		// data-clear confirmation message embeds it.
		mUseRitu	= "";

		APP_TITLE = super.getString(R.string.bt_access_app_title);

		//モード保持
		mBT_MODE = (Integer) getDeliveryData(DELI_KEY_BT_MODE);

		//DataSystem保持
		mDataSystem = getDataSystem();

	}

	/**
	 * [メソッド概要]<br>
	 * initialize_end<br>
	 * [メソッド概要]<br>
	 * 初期処理の後に行う初期化処理を実装します。<br>
	 */
	@Override
	protected void initialize_end()
	{
		//管理デバイスを取得
		mEquipment = getLastConnectedInfo();

		DataCalledCondition cond;
		cond = getCalledCondition();

		// On a return from another screen, only a return from BtSelectActivity is acted on; a
		// return from any other screen does nothing here.
		if (cond.getDirection() == DataCalledCondition.TransitionDirection.Previous)
		{
			// 方向が直前の場合
			if (cond.isCallerClass(BtSelectActivity.class) &&
					cond.getResultStatus() == RESULT_DATA_UPDATE)
			{
				//呼び出し結果がBtSelect画面で、かつ、Selectedとして戻ってきた場合

				//選択デバイス：変数保持
				DataBtMachineManage bt = getDeliveryData("SelectedDeive");

				// Dropping the old service makes createImportDataList build a new one and connect
				// to the newly chosen address. Sending then starts from the handler once
				// STATE_CONNECTED arrives.
				mCommService =null;

				// A null delivery means no device object came back despite the updated status, and
				// the screen then takes no further action.
				if (null != bt)
				{
					//選択されたデバイスをシステムデータに更新
					//メッセージ
					String msg = MessageFormat.format(
							getString(R.string.bt_select_message_device_selected),
							bt.getMACHINEID(),
							bt.getBTADDRESS());

					Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();

					//---------------------
					//使用済み情報更新
					mDataSystem.setBluetoothDeviceAddress(bt.getBTADDRESS());
					// The chosen address is saved through DataSystemAccess and set back as the
					// current system data, so the getLastConnectedInfo call below resolves this
					// device.
					DataSystemAccess.UpdateSystemData(mDataSystem);
					setDataSystem(mDataSystem);
					// 選択されたデバイスに接続する
					mEquipment = getLastConnectedInfo();
					createImportDataList();

				}

			}else if (cond.isCallerClass(BtSelectActivity.class) &&
					cond.getResultStatus() == RESULT_DATA_NO_UPDATE)
			{
				//呼び出し結果がBtSelect画面で、かつ、UnSelectedとして戻ってきた場合

				//メッセージ
				Toast.makeText
					(this, getString(R.string.bt_select_message_no_device_selected), Toast.LENGTH_LONG)
					.show();

				// Without a selected device nothing can be sent, so the screen goes back to
				// MainListActivity with RESULT_DATA_NO_UPDATE.
				Intent intent = new Intent(this, MainListActivity.class);
				previousActivity(intent, RESULT_DATA_NO_UPDATE);
			}

		//---------------------
		}else if (null == mEquipment)
		{
			// 管理デバイスが未設定の場合

			if (cond.getDirection() == DataCalledCondition.TransitionDirection.Forward)
			{
				// 方向が次の場合

				if (cond.isCallerClass(MainListActivity.class))
				{
					// メイン一覧から呼び出された場合

					Intent intent = new Intent(this, BtSelectActivity.class);
					// No device is stored, so a call from the main list goes to device selection
					// first. The Previous branch above continues once that screen returns.
					nextActivity(intent, -1);

				}else {
					// A forward call from any other screen leaves this screen open without
					// connecting.
					return;
				}

			}else
			{
				// 方向が次以外の場合
				finish();
			}

		// 通常呼び出し
		} else
		{
			// コマンド送信準備
			createImportDataList();

		}

	}

	/*
	 * (非 Javadoc)
	 *
	 * @see
	 * jp.co.dradelor.gweb.common.base.GWebBaseActivity#onPreviosKeyPush()
	 */
	@Override
	protected void onPreviosKeyPush()
	{
		// Back navigation goes through activityClose, so the connection is stopped and a result is
		// reported to MainListActivity.
		activityClose();
	}

	/**
	 * [メソッド概要]<br>
	 * activityClose<br>
	 * [メソッド概要]<br>
	 * 画面終了<br>
	 */
	private void activityClose()
	{

		// 接続停止
		if (mCommService != null)
		{
			mCommService.stop();
			mCommService = null;
		}

		Intent intent = new Intent(BtAccessActivity.this, MainListActivity.class);

		// mSendCnt is increased in the final steps of DTSTART, DTEND and MEMCL, which makes the
		// result RESULT_DATA_UPDATE. Closing earlier, for example after a timeout or a declined
		// clear, returns RESULT_DATA_NO_UPDATE.
		if (mSendCnt != 0)
		{
			//1件以上送信を行っている場合は正常
			previousActivity(intent, RESULT_DATA_UPDATE);

		} else
		{
			// 処理途中終了
			previousActivity(intent, RESULT_DATA_NO_UPDATE);
		}

	}

	/**
	 * [メソッド概要]<br>
	 * createImportDataList<br>
	 * [メソッド概要]<br>
	 * 接続を行い、コマンド送信を開始します<br>
	 */
	private void createImportDataList()
	{

		// Bluetoothコネクタエンティティ作成
		if (null == mCommService)
		{
			// mHandlerLIST is handed to the service, and the handler above is where its
			// MSG_STATE_CHANGE, MSG_READ and timeout messages are processed.
			mCommService = new BtCommService(this, mHandlerLIST);
		}

		//明細行数初期化
		mLinecnt = 0;

		// 取込データ一時リスト初期化
		mImportDatalist = new ArrayList<String>();
		mImportDatalist.clear();

		if(mCommService != null){

			// STATE_CONNECTED is the same value that the handler reacts to. Otherwise the
			// connection is reset and reopened, and sending begins from the handler's connected
			// branch.
			if (BtCommService.STATE_CONNECTED != mCommService.getState()) {
				// 接続されていない場合接続実行
				mCommService.stop();
				// The connection uses the address, PIN code and BTKBN of mEquipment, which
				// initialize_end sets from getLastConnectedInfo before calling this method.
				mCommService.connect(mEquipment.getBTADDRESS(), mEquipment.getPINCODE(),
						mEquipment.getBTKBN());

			} else {
				// 接続されている場合はコマンド実行

				// 制御情報初期化
				mReceiveRetryCount = 0;
				mStep = 0;

				// コマンド送信
				sendCommand();
			}
		}

	}

	/**
	 * [メソッド概要]<br>
	 * sendCommand<br>
	 * [メソッド概要]<br>
	 * コマンド送信<br>
	 */
	private void sendCommand()
	{

		// ------------------------------------------------------
		// 送信コマンド分岐処理
		// ------------------------------------------------------
		if (mStep == 0)
		{
			// 取込データ一時リスト初期化
			mImportDatalist = new ArrayList<String>();
			// Step 0 begins every sequence with an empty reply list, so index 0 in later steps is
			// the first non-@LIST reply of this sequence.
			mImportDatalist.clear();
		}

		// ------------------------------------------------------

		switch (mBT_MODE)
		{
		case BT_MODE_KOJISTART:

			// @@@@@@@@@@@@@
			// 工番計測開始・共通
			// @@@@@@@@@@@@@

			// 機番一覧コマンド送信
			switch (mStep)
			{
			case 0: // コマンド1回目---------------

				mSendCommand = "@DTSTART";
				sendData(mSendCommand);
				break;

			case 1: // コマンド2回目---------------

				mSendCommand = "@TIME";
				sendData(mSendCommand);
				break;

			case 2: // コマンド3回目---------------

				// A @LIST step advances only when its end record arrives, so the next step runs
				// after the whole list has been read.
				mSendCommand = "@LIST";
				sendData(mSendCommand);
				break;

			case 3: // コマンド4回目---------------

				// 工番・作業名取得
				// 書式 yyyyMMdd-HHmmss
				SimpleDateFormat dtFmt = new SimpleDateFormat("yyyyMMdd-HHmmss");
				String wkKouban = dtFmt.format(new Date());

				// 開始コマンド送信
				mSendCommand = "@START";
				// mSendCommand keeps the bare @START so that ReceiveDataAnalyze can match the
				// reply by command name. The data actually sent has the yyyyMMdd-HHmmss timestamp
				// appended with no separator.
				sendData(mSendCommand + wkKouban);
				break;

			}

			// 続けて工番計測完了側のコマンド送信処理を行う

		case BT_MODE_KOJIEND:

			// @@@@@@@@@@@@@
			// 共通 工番計測完了
			// @@@@@@@@@@@@@

			// 工番計測完了コマンド送信
			switch (mStep)
			{
			case 0: // コマンド1回目---------------

				mSendCommand = "@STOPCHK";
				sendData("@STOPCHK");
				break;

			case 1: // コマンド2回目---------------

				mSendCommand = "@LIST";
				sendData("@LIST");
				break;

			case 2: // コマンド3回目---------------

				mSendCommand = "@DTEND";
				sendData("@DTEND");
				break;
			}

			break;

		case BT_MODE_DTSTART:

			// @@@@@@@@@@@@@
			// 共通 機番登録
			// @@@@@@@@@@@@@

			// 機番一覧コマンド送信
			switch (mStep)
			{
			case 0: // コマンド1回目---------------

				mSendCommand = "@DTSTART";
				sendData("@DTSTART");
				break;

			case 1: // コマンド2回目---------------

				// @@@@@@@@@@@@@
				// 登録状態チェック
				// @@@@@@@@@@@@@
				String RetCmd;

				//リストの1件目に結果が含まれている
				if (mImportDatalist.size() >= 1)

					RetCmd = mImportDatalist.get(0);
				else
					RetCmd = "";

				// This step runs after the @DTSTART reply has been stored. Registration counts as
				// complete only when that first reply is exactly DTON, and an empty list counts as
				// failure.
				mCompFlg = false;
				if (RetCmd.equals("DTON"))
					mCompFlg = true;
				else
					mCompFlg = false;

				//再度Listコマンド後に結果メッセージを表示
				mSendCommand = "@LIST";
				// The result dialog waits until after this @LIST. Its end record raises mStep to
				// 2, and that step stops the link and shows the dialog.
				sendData(mSendCommand);
				break;

			case 2: // コマンド3回目---------------
					//通信停止後、結果メッセージを表示
				if (null != mCommService)
				{
					// The connection is closed before the dialog, so when the dialog's button
					// calls onPreviosKeyPush there is nothing left to stop.
					mCommService.stop();
					mCommService = null;
				}
				// 送信完了
				mSendCnt++;

				if (mCompFlg)
				{
					MessageDialog.showInformationDialog(
						mMyContext,
						APP_TITLE,
						getString(R.string.bt_access_message_dtstart_comp1),
						new DialogInterface.OnClickListener() {
							/*
							 * (非 Javadoc)
							 *
							 * @see
							 * android.content.DialogInterface.OnClickListener
							 * #onClick(android.content.DialogInterface, int)
							 */
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								onPreviosKeyPush();
							}
						});

				} else
				{
					MessageDialog.showAlertDialog(
						mMyContext,
						APP_TITLE,
						getString(R.string.bt_access_message_dtstart_comp2),
						new DialogInterface.OnClickListener() {
							/*
							 * (非 Javadoc)
							 *
							 * @see
							 * android.content.DialogInterface.OnClickListener
							 * #onClick(android.content.DialogInterface, int)
							 */
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								onPreviosKeyPush();
							}
						});
				}

				break;
			}

			break;

		case BT_MODE_DTEND:

			// @@@@@@@@@@@@@
			// 共通 機番削除
			// @@@@@@@@@@@@@

			// 機番削除用コマンド送信
			switch (mStep)
			{
			case 0: // コマンド1回目---------------

				mSendCommand = "@DTEND";
				sendData(mSendCommand);
				break;

			case 1: // コマンド2回目---------------

				String RetCmd1 = "";

				if (mImportDatalist.size() >= 1)
					RetCmd1 = mImportDatalist.get(0);
				else
					RetCmd1 = "";

				if (null != mCommService)
				{
					mCommService.stop();
					mCommService = null;
				}
				// 送信完了
				mSendCnt++;

				// DTEND finishes at step 1 without a follow-up @LIST. The removal counts as done
				// only when the first stored reply is exactly DTOFF.
				if (RetCmd1.equals("DTOFF"))
				{
					MessageDialog.showInformationDialog(
						mMyContext,
						APP_TITLE,
						getString(R.string.bt_access_message_dtend_comp1),
						new DialogInterface.OnClickListener() {
							/*
							 * (非 Javadoc)
							 *
							 * @see
							 * android.content.DialogInterface.OnClickListener
							 * #onClick(android.content.DialogInterface, int)
							 */
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								onPreviosKeyPush();
							}
						});

				} else
				{
					MessageDialog.showAlertDialog(
						mMyContext,
						APP_TITLE,
						getString(R.string.bt_access_message_dtend_comp2),
						new DialogInterface.OnClickListener() {
							/*
							 * (非 Javadoc)
							 *
							 * @see
							 * android.content.DialogInterface.OnClickListener
							 * #onClick(android.content.DialogInterface, int)
							 */
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								onPreviosKeyPush();
							}
						});
				}
				break;
			}
			break;

		case BT_MODE_MEMCL:

			// @@@@@@@@@@@@@
			// 共通 データクリア
			// @@@@@@@@@@@@@

			// クリアコマンド送信
			switch (mStep)
			{
			case 0: // コマンド1回目---------------

				// The clear sequence first lists the stored lines. Each valid line raises
				// mLinecnt, and the end record supplies mUseRitu, so both are ready for the
				// confirmation at step 1.
				mSendCommand = "@LIST";
				sendData(mSendCommand);
				break;

			case 1: // クリア確認メッセージ---------------

				String strMsg;

				// 件数がある場合
				if (mLinecnt > 0)
				{
					// A line count above zero selects the confirm1 text, and otherwise confirm2 is
					// used. Both texts receive mUseRitu, which is empty when no percentage was
					// computed.
					strMsg = MessageFormat.format(
						getString(R.string.bt_access_message_memcl_confirm1),
						mUseRitu);

				} else
				{
					strMsg = MessageFormat.format(
						getString(R.string.bt_access_message_memcl_confirm2),
						mUseRitu);
				}

				// 自動継続フラグＯＮ
				mCommService.setContinueFlg(true);

				// The exchange pauses here until the user answers, and both buttons switch the
				// continue flag off again. Yes resets mLinecnt, because the @MEMCL branch of
				// ReceiveDataAnalyze counts its replies from zero, and then sends @MEMCL. No
				// closes the screen without clearing.
				MessageDialog.showConfirmYesDialog(
					this,
					getText(R.string.common_alert_title_question),
					strMsg,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int whichButton)
						{
							// クリアコマンド実行
							mLinecnt = 0;
							mSendCommand = "@MEMCL";
							sendData(mSendCommand);

							// 自動継続フラグＯＦＦ
							mCommService.setContinueFlg(false);

						}
					},
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int whichButton)
						{
							// 自動継続フラグＯＦＦ
							mCommService.setContinueFlg(false);

							// 画面終了
							activityClose();
						}
					});

				break;

			case 2: // クリア後コマンド送信---------------

				// Only @MEMCL replies are in the list here, because @LIST lines are never stored.
				// With two replies the second one is the result, so a list of [first, MEMOK] sets
				// mCompFlg true.
				String RetCmd;

				// ２件以上ある場合は２件目が結果
				if (mImportDatalist.size() >= 2)
					RetCmd = mImportDatalist.get(1);
				else
					RetCmd = mImportDatalist.get(0);

				// クリア結果を判定
				mCompFlg = false;
				if (RetCmd.equals("MEMOK"))
					mCompFlg = true;
				else
					mCompFlg = false;

				// 再度Listコマンドを送信
				mSendCommand = "@LIST";
				// A final @LIST refreshes the line count and usage percentage before step 3
				// reports the clear result.
				sendData(mSendCommand);
				break;

			case 3: // コマンド3回目---------------

				if (null != mCommService)
				{
					mCommService.stop();
					mCommService = null;
				}
				// 送信完了
				mSendCnt++;

				if (mCompFlg)
				{
					MessageDialog.showInformationDialog(
						mMyContext,
						APP_TITLE,
						getString(R.string.bt_access_message_memcl_comp1),
						new DialogInterface.OnClickListener() {
							/*
							 * (非 Javadoc)
							 *
							 * @see
							 * android.content.DialogInterface.OnClickListener
							 * #onClick(android.content.DialogInterface, int)
							 */
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								onPreviosKeyPush();
							}
						});

				} else
				{
					MessageDialog.showAlertDialog(
						mMyContext,
						APP_TITLE,
						getString(R.string.bt_access_message_memcl_comp2),
						new DialogInterface.OnClickListener() {
							/*
							 * (非 Javadoc)
							 *
							 * @see
							 * android.content.DialogInterface.OnClickListener
							 * #onClick(android.content.DialogInterface, int)
							 */
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								onPreviosKeyPush();
							}
						});
				}

				break;
			}

			break;
		}
	}

	/**
	 * [メソッド概要]<br>
	 * sendData<br>
	 * [メソッド概要]<br>
	 * データ送信<br>
	 */
	private void sendData(String pData)
	{
		// Every command, and every @NEXT or @ONEMORE, goes out through sendWithTerminater, so
		// mCommService must be non-null whenever this is called.
		mCommService.sendWithTerminater(pData);
	}

	/**
	 * [メソッド概要]<br>
	 * ReceiveDataAnalyze<br>
	 * [メソッド概要]<br>
	 * データ解析実施<br>
	 */
	private void ReceiveDataAnalyze(byte[] pData, boolean pCommErr)
	{

		// anaData stays null on a timeout or a rejected packet. The later branches that read it
		// run only with DATA_VALID, which is set only after anaData has been built.
		AnalysisData anaData = null;
		// OTHER_ABORT stays when the packet is empty, starts with 0x00, or fails to parse. It then
		// falls through to the timeout branch below, as does TIMEOUT.
		int condition = BtCommService.ANALYZE_CONDITION_OTHER_ABORT;

		// 通信成功の場合
		if (!pCommErr)
		{
			// 受信データあり
			// nullでなく先頭が0でない場合
			if (pData != null && pData[0] != 0x00)
			{
				try
				{
					// 受信データ解析
					anaData = new AnalysisData(pData);

					// ------------------------------------------------------
					// mSendCommandごとの処理分岐
					// ------------------------------------------------------
					if (mSendCommand.equals("@LIST"))
					{
						// @LIST
						// ----------------------------

						// 受信電文終端か否か
						if (anaData.isEnd())
						{

							//受信総計行数が一致する
							if (Integer.parseInt(anaData.getAnalyzeData()[1]) == mLinecnt)
							{
								// 終端コードを受信した場合
								//計測中・機番切替時のみ処理
								if (mDataSystem.getRunType().equals("NITI")
										|| mDataSystem.getRunType().equals("NITI_RETRY")
										|| mDataSystem.getRunType().equals("YBM")
										|| mDataSystem.getRunType().equals("YBM_RETRY")
										|| mDataSystem.getRunType().equals("BORING")
										|| mDataSystem.getRunType().equals("BORING_RETRY"))
								{


									//使用率初期化
									mUseRitu = "";

									// 領域の空き容量からパーセントを求める
									if (anaData.getAnalyzeData().length == 4)
									{
										// Only for the NITI, YBM and BORING run types and their
										// _RETRY forms, fields 2 and 3 of the end record give free
										// and total blocks. Usage is (total − free) / total,
										// rounded half-up to 5 decimals, then ×100. For example,
										// 250 free of 1000 gives 0.75000, then 75.00000, shown as
										// 75.00%.
										int iFreeBlocks = Integer.parseInt(anaData
											.getAnalyzeData()[2]);
										int iAllBlocks = Integer.parseInt(anaData
											.getAnalyzeData()[3]);
										BigDecimal bdRitu = null;

										// A zero total skips the division. bdRitu stays null and
										// mUseRitu stays empty, so the store after this block also
										// writes null.
										if (0 == iAllBlocks)
										{
											setDeliveryData(
												MainListActivity.class,
												"BT_USE_PERCENT",
												null);
										} else
										{
											// 全容量
											BigDecimal bdAllBlocks = new BigDecimal(iAllBlocks);
											// 空き容量
											BigDecimal bdFreeBlocks = new BigDecimal(iFreeBlocks);
											// (全容量 - 空き容量) / 全容量
											// (小数点以下5位、四捨五入)
											bdRitu = bdAllBlocks
												.subtract(bdFreeBlocks)
												.divide(
													bdAllBlocks,
													5,
													BigDecimal.ROUND_HALF_UP);
											// ％なので×１００する
											bdRitu = bdRitu.multiply(new BigDecimal(100));
											// 少数点以下２位までフォーマット
											DecimalFormat df1 = new DecimalFormat("0.00");
											mUseRitu = df1.format(bdRitu) + "%";

										}

										// パーセントを保持
										setDeliveryData(
											MainListActivity.class,
											"BT_USE_PERCENT",
											bdRitu);

									} else
									{
										//4データが返ってきていない場合
										setDeliveryData(
											MainListActivity.class,
											"BT_USE_PERCENT",
											null);
									}

								}

								// The list is complete only when the end record's second field
								// equals mLinecnt, the count of valid lines received; if 3 valid
								// lines arrived, the end record must carry 3.
								condition = BtCommService.ANALYZE_CONDITION_END;

							// 受信総計行数エラー
							} else  {
								// A different count, such as 2 counted against 3 announced, is a
								// line error. The response branch below then resets mLinecnt,
								// raises the retry count and resends the command for the same
								// step.
								condition = BtCommService.ANALYZE_CONDITION_LINE_ERROR;
							}
						} else
						{
							// 受信データが正常の場合
							if (anaData.isValidCheckSum())
							{
								// @@@@@@@@@@@@@
								// 正常
								// @@@@@@@@@@@@@

								condition = BtCommService.ANALYZE_CONDITION_DATA_VALID;
								// Only valid lines raise mLinecnt, so a line skipped after
								// repeated checksum errors makes the end-record count disagree.
								mLinecnt++;

							// 受信データが異常の場合
							} else
							{
								// @@@@@@@@@@@@@
								// チェックサムエラー
								// @@@@@@@@@@@@@

								condition = BtCommService.ANALYZE_CONDITION_CHECKSUM_NG;

								// リトライ数を確認してチェックサムエラーか
								// 否かを判断する
								if (BtCommService.RECEIVE_RETRY_THRESHOLD <= mReceiveRetryCount)
								{

									// Once mReceiveRetryCount reaches RECEIVE_RETRY_THRESHOLD the
									// packet becomes CHECKSUM_NG_END, and below that threshold it
									// is CHECKSUM_NG_RETRY. The count itself is only raised in the
									// response branch further down.
									condition = BtCommService.ANALYZE_CONDITION_CHECKSUM_NG_END;
								} else
								{
									condition = BtCommService.ANALYZE_CONDITION_CHECKSUM_NG_RETRY;

								}
							}
						}

					}

					else if (mSendCommand.equals("@DTSTART") ||
							mSendCommand.equals("@DTEND") ||
							mSendCommand.equals("@TIME") ||
							mSendCommand.equals("@START") ||
							mSendCommand.equals("@STOPCHK") ||
							mSendCommand.equals("@MEMCL"))
					{
						// 各種コマンド
						// ----------------------------

						// 受信データが正常の場合
						if (anaData.isValidCheckSum())
						{
							condition = BtCommService.ANALYZE_CONDITION_DATA_VALID;
							// For single-reply commands mLinecnt also counts valid replies, and
							// the @MEMCL branch below relies on this to detect its second reply.
							mLinecnt++;

						// 受信データが異常の場合
						} else
						{
							condition = BtCommService.ANALYZE_CONDITION_CHECKSUM_NG;

							// リトライ数を確認してチェックサムエラーか
							// 否かを判断する
							if (BtCommService.RECEIVE_RETRY_THRESHOLD <= mReceiveRetryCount)
							{
								condition = BtCommService.ANALYZE_CONDITION_CHECKSUM_NG_END;

							} else
							{
								condition = BtCommService.ANALYZE_CONDITION_CHECKSUM_NG_RETRY;
							}
						}

					}

				} catch (Exception e)
				{
					// A parse failure is only logged. condition stays OTHER_ABORT and is treated as a
					// timeout.
					Log.w(NAME, "Receive Data Analysis Error.");
					e.printStackTrace();
				}
			}

		} else
		{
			// 受信タイムアウトの場合
			condition = BtCommService.ANALYZE_CONDITION_TIMEOUT;

		}
		// ------------------------------------------------------
		// mSendCommandごとの処理分岐
		// ------------------------------------------------------

		// ----------------------------
		// @LIST
		// ----------------------------
		if (mSendCommand.equals("@LIST"))
		{
			// @LIST
			// ----------------------------

			// 正常に受信できた場合
			if (condition == BtCommService.ANALYZE_CONDITION_DATA_VALID)
			{
				// リトライ回数0にリセット
				mReceiveRetryCount = 0;

				// 次回送信を設定
				sendData("@NEXT");

			// チェックサムエラーが発生した場合
			} else if (condition == BtCommService.ANALYZE_CONDITION_CHECKSUM_NG_RETRY || condition == BtCommService.ANALYZE_CONDITION_CHECKSUM_NG_END)
			{
				// チェックサムエラー発生回数が2回以上か否かを判断
				if (220 == condition)
				{
					//@NEXTを送信する
					sendData("@NEXT");

				}else
				{
					// リトライ回数加算
					mReceiveRetryCount++;

					// @ONEMOREを送信する
					sendData("@ONEMORE");
				}
			}else if (condition == BtCommService.ANALYZE_CONDITION_END)
			{
				// 正常にリストを終了した場合

				//次回送信を設定
				sendData("@NEXT");

				//ステップアップ
				mStep++;

				//次メソッド
				sendCommand();

			}else if (condition == BtCommService.ANALYZE_CONDITION_LINE_ERROR)
			{
				// 総計行数MisMach

				mLinecnt = 0;

				// リトライ回数加算
				mReceiveRetryCount++;

				//次メソッド
				sendCommand();

			}else
			{
				//受信タイムアウトの場合

				//Bluetooth停止
				mCommService.stop();
				// Timeouts, communication errors and OTHER_ABORT all end the exchange here. The
				// alert's button then closes the screen through onPreviosKeyPush, which reports
				// based on mSendCnt.
				mCommService = null;

				// 異常終了時ダイアログ
				MessageDialog.showAlertDialog(
					this,
					APP_TITLE,
					getString(R.string.bt_access_message_receive_timeout),
					new DialogInterface.OnClickListener() {
						/*
						 * (非 Javadoc)
						 *
						 * @see
						 * android.content.DialogInterface.OnClickListener#onClick(android.content
						 * .DialogInterface, int)
						 */
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							onPreviosKeyPush();
						}
					});

			}

		// ----------------------------
		// 各種コマンド
		// ----------------------------
		}else if (mSendCommand.equals("@DTSTART") ||
				mSendCommand.equals("@DTEND") ||
				mSendCommand.equals("@TIME") ||
				mSendCommand.equals("@START") ||
				mSendCommand.equals("@STOPCHK"))
				{
			// 各種コマンド
			// ----------------------------

			// 正常に受信できた場合
			if (condition == BtCommService.ANALYZE_CONDITION_DATA_VALID)
			{
				// リトライ回数0にリセット
				mReceiveRetryCount = 0;
				// A valid reply is stored for the next step to inspect, then @NEXT acknowledges it
				// before mStep advances and sendCommand sends the following command, so the steps
				// advance one reply at a time.
				mImportDatalist.add(anaData.getData());

				// 次回送信を設定
				sendData("@NEXT");

				//ステップアップ
				mStep++;

				//次メソッド
				sendCommand();

			// チェックサムエラーが発生した場合
			} else if (condition == BtCommService.ANALYZE_CONDITION_CHECKSUM_NG_RETRY || condition == BtCommService.ANALYZE_CONDITION_CHECKSUM_NG_END)
			{
				// チェックサムエラー発生回数が2回以上か否かを判断
				if (220 == condition)
				{
					// 連続エラーのため@NEXTを送信する
					sendData("@NEXT");

				}else
				{
					// リトライ回数加算
					mReceiveRetryCount++;

					// @ONEMOREを送信する
					sendData("@ONEMORE");

				}

			}else
			{
				//受信タイムアウトの場合

				//Bluetooth停止
				mCommService.stop();
				mCommService = null;

				// 異常終了時ダイアログ
				MessageDialog.showAlertDialog(
					this,
					APP_TITLE,
					getString(R.string.bt_access_message_receive_timeout),
					new DialogInterface.OnClickListener() {
						/*
						 * (非 Javadoc)
						 *
						 * @see
						 * android.content.DialogInterface.OnClickListener#onClick(android.content
						 * .DialogInterface, int)
						 */
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							onPreviosKeyPush();
						}
					});
			}


		// ----------------------------
		// データクリア
		// ----------------------------
		}else if (mSendCommand.equals("@MEMCL"))
		{
			// 正常に受信できた場合
			if (condition == BtCommService.ANALYZE_CONDITION_DATA_VALID)
			{
				// リトライ回数0にリセット
				mReceiveRetryCount = 0;
				// @MEMCL yields more than one reply. Each valid one is stored and acknowledged
				// with @NEXT, and the sequence moves to step 2 only when mLinecnt reaches 2.
				mImportDatalist.add(anaData.getData());

				// 次回送信を設定
				sendData("@NEXT");

				//２行目に結果が返ってくるため
				if (mLinecnt == 2)
				{
					//ステップアップ
					mStep++;

					//次メソッド
					sendCommand();
				}

			// チェックサムエラーが発生した場合
			} else if (condition == BtCommService.ANALYZE_CONDITION_CHECKSUM_NG_RETRY || condition == BtCommService.ANALYZE_CONDITION_CHECKSUM_NG_END)
			{
				// チェックサムエラー発生回数が2回以上か否かを判断
				if (220 == condition)
				{
					// 連続エラーのため@NEXTを送信する
					sendData("@NEXT");

				}
				else
				{
					// リトライ回数加算
					mReceiveRetryCount++;

					// @ONEMOREを送信する
					sendData("@ONEMORE");
				}

			} else
			{
				//受信タイムアウトの場合

				//Bluetooth停止
				mCommService.stop();
				mCommService = null;

				// 異常終了時ダイアログ
				MessageDialog.showAlertDialog(
					this,
					APP_TITLE,
					getString(R.string.bt_access_message_receive_timeout),
					new DialogInterface.OnClickListener() {
						/*
						 * (非 Javadoc)
						 *
						 * @see
						 * android.content.DialogInterface.OnClickListener#onClick(android.content
						 * .DialogInterface, int)
						 */
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							onPreviosKeyPush();
						}
					});
			}

		}
	}

	/**
	 * [メソッド概要]<br>
	 * getLastConnectedInfo<br>
	 * [メソッド概要]<br>
	 * 最新接続済み情報取得を行う<br>
	 */
	private DataBtMachineManage getLastConnectedInfo()
	{
		//システム管理マスタより最終接続済MACアドレスを取得する
		String devAddress = mDataSystem.getBluetoothDeviceAddress();
		// These stay null when no master entry matches, so the returned entity can still carry the
		// address, with a null name, serial and PIN and a BTKBN of 0.
		String devName = null;
		String devSerial = null;
		String devPinCode = null;
		int devBtKbn = 0;
		DataBtMachineManage entity = null;

		//該当無し
		if (null == devAddress || 0 == devAddress.length())
			return entity;

		//比較用
		String devAddressCheck = devAddress.replace(":", "");

		//BT管理マスタ取得
		for (DataBtMachineManage item: mDataSystem.getListBtMachineManage())
		{
			//アドレス
			if (devAddressCheck.equalsIgnoreCase(item.getBTADDRESS()))
			{
				// Only the first matching master entry is used. The comparison removes colons from
				// the stored address and ignores case, so AB:cd matches a master entry of ABCD.
				devName = item.getMACHINEID();
				devSerial = item.getSERIALNO();
				devPinCode = item.getPINCODE();
				devBtKbn = item.getBTKBN();
				break;
			}
		}

		//デバイス情報を作成
		entity = new DataBtMachineManage(devName,
							devSerial,
							devAddress,
							devPinCode,
							devBtKbn,
							"");

		// The result is null only when no address is stored. Otherwise an entity is returned even
		// for a device not in the master, and it keeps the colon form of the address for
		// connecting.
		return entity;

	}
}
