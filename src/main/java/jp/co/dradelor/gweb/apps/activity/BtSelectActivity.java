/*
 * Lets the user pick a Bluetooth device from a list, check that it can be connected, and return it
 * to the calling screen. initialize_begin and Initialize load the shared system data, record which
 * screen called this one, and register the discovery receiver. initialize_end then downloads the
 * device settings file if it is missing. Otherwise it either starts a Bluetooth search or builds
 * candidates from the stored device list and the connection history. Candidates pass through
 * editDeviceList, which keeps only addresses found in the downloaded device list. It may start one
 * download from there, and it shows the kept devices as radio buttons whose IDs are indexes into
 * mDeviceListDisp. The select button opens a BtCommService, and mDeviceHandler receives its state.
 * On success the handler updates the history (at most ten entries), saves the system data and goes
 * back to the caller with the chosen device.
 */
package jp.co.dradelor.gweb.apps.activity;

import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import jp.co.dradelor.gweb.common.base.GWebBaseActivity;
import jp.co.dradelor.gweb.common.bluetooth.BtCommService;
import jp.co.dradelor.gweb.common.data.DataCalledCondition;
import jp.co.dradelor.gweb.common.net.InternetAccess;
import jp.co.dradelor.gweb.common.util.FileAccess;
import jp.co.dradelor.gweb.common.util.MessageDialog;
import jp.co.dradelor.gweb.data.access.DataSystemAccess;
import jp.co.dradelor.gweb.data.common.DataBtMachineManage;
import jp.co.dradelor.gweb.data.common.DataSystem;
import jp.co.dradelor.gweb.reinforcement.ybm.R;

/**
 * Bluetooth通信接続設定のアクティビティクラスです。<br />
 *
 */
public class BtSelectActivity extends GWebBaseActivity {

	/**
	 * Activityの引き渡しパラメータを表すキー文字列(選択端末)を表します。
	 */
	public final static String DELI_KEY_SELECT_DEVICE = "SelectedDeive";

	/**
	 * Intentの引き渡しパラメータを表すキー文字列を表します。
	 */
	public final static String INTENT_KEY_LAST_SELECT_DEVICE = "LastSelectedDeive";

	/**
	 * Intentの引き渡しパラメータを表すキー文字列を表します。
	 */
	public final static String INTENT_KEY_SELECT_DEVICE = "SelectedDeive";

	/**
	 * Intentの引き渡しパラメータを表すキー文字列を表します。
	 */
	public final static String INTENT_KEY_BT_SERVICE = "BluetoothService";

	/**
	 * Intentの引き渡しパラメータを表すキー文字列を表します。
	 */
	public final static String INTENT_KEY_DATA_SYSTEM = "DATA_SYSTEM";

	/**
	 * デバイスリストのインデックスの開始位置を表します。
	 */
	private final static int DEVICE_LIST_INDEX_START = 0;
	
    /**
     * 呼び出し元のクラス(BtAccessActivity)を表す識別文字列です。
     */
    private static final String CALL_ACTIVITY_BTAC = "BtAccessActivity";

    /**
     * 呼び出し元のクラス(ConstructionSelectActivity)を表す識別文字列です。
     */
    private static final String CALL_ACTIVITY_SELECT = "ConstructionSelectActivity";
    
	/**
	 * メニュー項目(戻る)を表します。
	 */
	private static final int MENU_ITEM_PREVIOUS = Menu.FIRST;

	/**
	 * メニュー項目(接続)を表します。
	 */
	private static final int MENU_ITEM_SELECT = Menu.FIRST + 1;

	/**
	 * Set true only in the Initialize branch that registers the receiver, so onDestroy unregisters
	 * only a receiver that was actually registered.
	 */
	private boolean isReceiverRegist = false;

	/**
	 * Obtained in Initialize through BluetoothAdapter.getDefaultAdapter; used for the search, for
	 * cancelling it and for reading bonded devices.
	 */
	private BluetoothAdapter mBtAdapter = null;

	/**
	 * Keyed by Bluetooth address; discoveryDevice and discoveryDeviceOfList create it anew so each
	 * address is added to mDeviceList at most once while a list is built.
	 */
	private HashMap<String, DataBtMachineManage> mEquipmentList = null;

	/**
	 * Shared system data from the base class; this screen reads settings from it, writes the
	 * history, device list and chosen address into it, and hands it back with setDataSystem.
	 */
	private DataSystem mDataSystem = null;

	/**
	 * Candidate devices in the order they were found or listed; this is the input to
	 * editDeviceList, which filters it against mUsedDeviceList.
	 */
	private ArrayList<DataBtMachineManage> mDeviceList = null;

	/**
	 * Device list read from the downloaded settings file; editDeviceList shows only candidates
	 * whose address matches an entry here, and a successful download replaces it.
	 */
	private ArrayList<DataBtMachineManage> mUsedDeviceList = null;

	/**
	 * Devices now on screen; entry i belongs to the radio button with ID i, which is how both the
	 * select button and the connect handler find the chosen device.
	 */
	private ArrayList<DataBtMachineManage> mDeviceListDisp = null;
	
	/**
	 * Address keys of the displayed entries, so each address gets only one radio button.
	 */
	private HashMap<String, DataBtMachineManage> mEquipmentListDisp = null;

	/**
	 * Becomes true once a download has finished, whether it succeeded or failed; while true,
	 * editDeviceList skips unknown addresses instead of downloading again.
	 */
	private boolean mUpdateBluetoothList = false;

	/**
	 * Prefix compared with upper-cased device names; the comparison is case-sensitive, so only an
	 * upper-case prefix can match, and a null value makes no device match.
	 */
	private String mTargetDeviceName = null;

	/**
	 * True while a download started from editDeviceList is running, so further unknown addresses
	 * do not start a second one.
	 */
	private boolean mUpdatingBluetoothList = false;
	
	/**
	 * The connection service of the current attempt; every outcome and every way of leaving the
	 * screen stops it and sets it back to null.
	 */
	private BtCommService mCommService = null;

	/**
	 * Set just before startDiscovery; the receiver acts on a finished search only while this is
	 * true and then clears it, so a finish broadcast for a search this screen did not start is
	 * ignored.
	 */
	private boolean mStartDiscovery = false;

	/**
	 * The activity itself, set in onCreate and used as the dialog context inside the anonymous
	 * handler.
	 */
	private Context mMyContext = null;
	
	/**
	 * メニュー項目(最新リスト)を表します。
	 */
	private static final int MENU_ITEM_LIST = Menu.FIRST + 2;

	/**
	 * Title of the connection error dialogs, loaded in initialize_begin.
	 */
	private String APP_TITLE = null;

    /**
     * 呼び出し元のクラスを表す識別文字列です。
     */
    private String mCALL_ACTIVITY = null;

	/**
	 * 通信サービスからのメッセージを処理します。
	 */
	private final Handler mDeviceHandler = new Handler() {

		// The handler is built without a looper argument while the activity is constructed, so
		// these messages run on the main thread, where the view lookups below are allowed.
		@Override
		public void handleMessage(Message msg) {

			// Only MSG_STATE_CHANGE is handled. Within it, the connected, failed and lost states
			// are the complete, failed and unable results named below; any other value is ignored.
			switch (msg.what) {

			/* Activityへのメッセージ */
			case BtCommService.MSG_STATE_CHANGE:

				// arg1 carries the new connection state reported by BtCommService.
				switch (msg.arg1) {

				/* 接続完了メッセージ */
				case BtCommService.STATE_CONNECTED:

					// 通信サービスの解放
					if (mCommService != null) {

						// Only the success of the connection is used: the link is closed here, and
						// the caller receives device data, not an open connection.
						mCommService.stop();

						mCommService = null;
					}

					// 待機用
					try {
						// This pause runs on the main thread, so the screen does not respond for
						// one second before the history is written.
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					
					// 選択端末情報を制御します。
					RadioGroup radioGroup = (RadioGroup) findViewById(R.id.bt_select_device_group);

					// ラジオボタンの数を取得
					int radioButtonNum = 0 + DEVICE_LIST_INDEX_START;

					// 選択ラジオボタンのIDを取得
					int radioGroupId = radioGroup.getCheckedRadioButtonId();

					// 選択インデックスを取得
					radioButtonNum = radioGroupId + DEVICE_LIST_INDEX_START;

					/* デバイスの履歴を作成します。 */
					// 接続デバイスの履歴を保存
					ArrayList<DataBtMachineManage> deviceHist = (ArrayList<DataBtMachineManage>) mDataSystem
							.getListBtMachineManageHistory();

					// 選択デバイスの取得
					DataBtMachineManage selectedItem = mDeviceListDisp
							.get(radioButtonNum);

					// 現在の履歴中に現在選択しているデバイスがあれば一旦削除して、先頭に持ってくる
					for (DataBtMachineManage item : deviceHist) {

						// Addresses are compared exactly, so "00:11:22:33:44:55" and
						// "001122334455" count as different history entries.
						if (item.getBTADDRESS().equals(
								selectedItem.getBTADDRESS())) {

							// Removing while iterating is followed at once by break, so the
							// for-each iterator never advances after the change and no
							// ConcurrentModificationException is thrown.
							deviceHist.remove(item);

							break;
						}
					}

					// The chosen device goes to index 0, so the history is ordered newest first.
					deviceHist.add(DEVICE_LIST_INDEX_START, selectedItem);

					// 履歴は10件まで
					for (int i = deviceHist.size() - 1; 10 <= i; i--) {

						// Removes from the end down to index 10, keeping at most ten entries; with
						// 12 entries, indexes 11 and then 10 are removed.
						deviceHist.remove(i);
					}

					// 履歴ファイルの更新
					mDataSystem.setListBtMachineManageHistory(deviceHist);

					// 履歴ファイルの保存
					DataSystemAccess
							.createDeviceHistoryFile(mDataSystem);

					// 選択デバイスの保存(履歴の項目はアドレスの形式を変えずに残すため、複製する)
					DataBtMachineManage selectDevice = new DataBtMachineManage(
							selectedItem.getMACHINEID(), selectedItem.getSERIALNO(),
							selectedItem.getBTADDRESS(), selectedItem.getPINCODE(),
							selectedItem.getBTKBN(), selectedItem.getUSERID());
					
					// BLUETOOTHのMACアドレスを編集します。
					selectDevice.setBTADDRESS(editBtAddress(selectDevice.getBTADDRESS()));

					// システムデータの更新
					mDataSystem.setBluetoothDeviceAddress(selectDevice
							.getBTADDRESS());

					// システムファイルの保存
					DataSystemAccess.UpdateSystemData(mDataSystem);

					// システムデータの更新
					setDataSystem(mDataSystem);

					// 選択して前画面に戻ります。
					selectToPreviousActivity(selectDevice);

					break;

				/* 接続失敗メッセージ */
				case BtCommService.STATE_CONNECT_FAILED:

					// 通信サービスの解放
					if (mCommService != null) {

						mCommService.stop();

						mCommService = null;
					}

					// After the error dialog the list stays as it is, so the user can choose
					// again; the empty listener only closes the dialog.
					MessageDialog.showAlertDialog(mMyContext, APP_TITLE, getString(R.string.bt_select_message_device_connect_error),
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {

								}
							});
					
					break;

				/* 接続不能メッセージ */
				case BtCommService.STATE_CONNECT_LOST:

					// 通信サービスの解放
					if (mCommService != null) {

						mCommService.stop();

						mCommService = null;
					}

					// A lost connection is treated exactly like a failed one: the service is
					// released and the same error message is shown.
					MessageDialog.showAlertDialog(mMyContext, APP_TITLE, getString(R.string.bt_select_message_device_connect_error),
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {

								}
							});					
					
					break;
				}

				break;
			}

		}
	};

	/**
	 * ダウンロード終了後に進捗ダイアログを閉じて機器一覧を表示します。
	 */
	Handler progressbarHandler = new Handler() {

		// Runs on the main thread after the download worker ends, whether the download succeeded
		// or threw, because the worker posts this message from a finally block.
		public void handleMessage(Message msg) {

			if (mProgressDlg != null) {

				// After the dialog closes, the same choice as in initialize_end is made: a new
				// search, or the stored list with the empty-list prompt enabled.
				mProgressDlg.dismiss();

				// ダウンロード終了時にはBluetooth端末の検索を開始します。
				if (mDataSystem.getBtDiscoveryFlg() == true) {

					// Bluetooth機器の検索を開始します。
					discoveryDevice();

				} else {

					// Bluetooth機器の一覧表示を行います。
					discoveryDeviceOfList(true);
				}
			}
		};
	};

	private ProgressDialog mProgressDlg;

	/**
	 * Bluetooth機器の検出結果を受け取ります。
	 */
	private final BroadcastReceiver receiver = new BroadcastReceiver() {

		// Receives both ACTION_FOUND and ACTION_DISCOVERY_FINISHED, because Initialize registers
		// this one receiver with two filters.
		public void onReceive(Context context, Intent intent) {

			String action = intent.getAction();

			boolean isDiscoveryFinished = false;

			// 見つかったデバイスを一覧に保存する処理。
			if (BluetoothDevice.ACTION_FOUND.equals(action)) {

				// 見つかった端末を取得します。
				BluetoothDevice device = intent
						.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

				// ペア設定されていない端末のみを設ける
				if (device.getBondState() != BluetoothDevice.BOND_BONDED) {

					// デバイス名を取得
					if (device.getName() == null) {

						// Returning early is harmless here, because a found event never triggers
						// the list display below.
						return;
					}

					// The name is upper-cased before the prefix test, so "geo-1" and "GEO-1" both
					// match a target of "GEO".
					String deviceName = device.getName().toUpperCase();

					// デバイスアドレスを取得
					String deviceAddress = device.getAddress();

					// 接続端末名が指定検知発見端末名で始まる端末のみとします。
					if ((mTargetDeviceName != null)
							&& (deviceName.startsWith(mTargetDeviceName))) {

						// 該当端末の一覧に追加します。
						mEquipmentList.put(deviceAddress,
								new DataBtMachineManage("", "",
										deviceAddress, "", 0, ""));

						// 端末の一覧に追加します。
						mDeviceList
								.add(new DataBtMachineManage("", "",
										deviceAddress, "", 0, ""));
					}
				}

				// Found events only collect candidates; the list is built only when the search
				// finishes.
				isDiscoveryFinished = false;

			} else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED
					.equals(action)) {

				isDiscoveryFinished = true;
			}

			// Builds the list once per search this screen started, with pFlg true so that an empty
			// result may offer the stored list.
			if ((isDiscoveryFinished)
					&& (mStartDiscovery == true)) {

				// 発見を行った事のフラグを処理済みとします。
				mStartDiscovery = false;

				// 検出したデバイスの一覧を設定します。
				editDeviceList(mDeviceList, true);
			}
		}
	};

	/**
	 * バックグラウンドでBluetooth機器一覧を更新します。
	 *
	 * @see #setupGeoKarteList()
	 */
	private void listUpdateThreadMain() {

		// Runs on the download worker thread and catches every exception, so the caller's finally
		// block always notifies progressbarHandler.
		try {
			setupGeoKarteList();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return;
	}

	/**
	 * Bluetooth設定ファイルをダウンロードして、Bluetooth機器一覧を更新します。
	 *
	 * @see jp.co.dradelor.gweb.common.net.InternetAccess#getWorkFolder()
	 * @see jp.co.dradelor.gweb.common.util.FileAccess#deleteFile(java.io.File)
	 */
	private void setupGeoKarteList() {

		// Declared outside the try so that the finally block can delete the work folder; if
		// construction fails, the null value makes that cleanup throw, and the empty catch ignores
		// it.
		InternetAccess internetAccess = null;

		try {

			// 通信用のInternetAccessを作成
			internetAccess = new InternetAccess(
					true);

			// サーバーの設定
			internetAccess.setServerURL(mDataSystem
					.getServerURL());
			internetAccess.setServerUser(mDataSystem
					.getServerUser());
			internetAccess.setServerPassword(mDataSystem
					.getServerPassword());

			// 機種の設定
			internetAccess.setModel(mDataSystem
					.getModel());

			// 電話番号
			internetAccess.setPhoneNumber(mDataSystem
					.getPhoneNumber());

			// 作業ディレクトリ
			internetAccess.setSendWorkPath(mDataSystem
					.getSendWorkPath());

			// クライアントのバージョンを設定します
			internetAccess.setAssemblyVersion(mDataSystem
					.getAssemblyVersion());

			// 動作モードの設定
			HashMap<String, String> paraMap = new HashMap<String, String>();
			paraMap.put("mode", "dagmta");

			// 「Bluetooth接続設定」ファイルをダウンロードします。
			String downloadFileName = mDataSystem.getBLUETOOTHDEVICEFILE();
			// downloadData returns the local path of the downloaded file inside the InternetAccess
			// work folder; the mode entry in paraMap is sent as a request parameter.
			String targetPath = internetAccess.downloadData(
					downloadFileName, paraMap);

			// ファイルパスを変更します
			String movePath = mDataSystem.getSettingsPath();
			// The file is moved into the settings path, the same path that initialize_end checks
			// for existence and readSettingFile reads below.
			FileAccess.moveFile(targetPath, movePath, true);

			// ダウンロードされたファイルから、Bluetooth機器一覧情報を取得します。
			ArrayList<DataBtMachineManage> btMachineManageList = new ArrayList<DataBtMachineManage>();
			// readSettingFile returns one string array per row of the settings file.
			List<String[]> listGEOKARTDevice = DataSystemAccess
					.readSettingFile(mDataSystem.getSettingsPath()
							+ mDataSystem.getBLUETOOTHDEVICEFILE());

			for (int i = 0; i < listGEOKARTDevice.size(); i++) {

				// Each row becomes one device entry; an empty file gives an empty list, and
				// editDeviceList then finds no matches and shows the no-device message.
				btMachineManageList.add(new DataBtMachineManage(
						listGEOKARTDevice.get(i)));
			}

			// 更新された情報を登録します。
			mDataSystem.setListBtMachineManage(btMachineManageList);

			// Bluetoothデバイスリスト
			mUsedDeviceList = (ArrayList<DataBtMachineManage>) mDataSystem
					.getListBtMachineManage();

			// ダウンロード中フラグのOFF
			mUpdatingBluetoothList = false;

			// Bluetooth端末リストダウンロード成功フラグ
			mUpdateBluetoothList = true;

		} catch (Exception e) {

			// A failed download is not tried again on this screen: the handler then leaves an
			// unknown address out instead of starting another download.
			mUpdatingBluetoothList = false;
			// On failure mUsedDeviceList and the stored list keep their previous contents, and
			// only the flags change.
			mUpdateBluetoothList = true;

			e.printStackTrace();

		} finally {

			// ワークパスの削除
			try {

				// The work folder is deleted after both success and failure, and any error during
				// deletion is ignored.
				String strWorkPath = internetAccess.getWorkFolder();

				File fTempWorkDir = new File(strWorkPath);

				FileAccess.deleteFile(fTempWorkDir);

			} catch (Exception exThis) { // 何もしない

			}
		}
	}

	/**
	 * Bluetooth機器一覧と接続履歴から表示対象の機器一覧を作成します。
	 */
	private void discoveryDeviceOfList(boolean pFlg) {

		// Bluetooth機器一覧から対象機器を検出してリストに表示させます。

		// Bluetooth機器一覧情報の取得
		ArrayList<DataBtMachineManage> deviceList = (ArrayList<DataBtMachineManage>) mDataSystem
				.getListBtMachineManage();

		// 履歴の取得
		ArrayList<DataBtMachineManage> deviceListHist = (ArrayList<DataBtMachineManage>) mDataSystem
				.getListBtMachineManageHistory();

		// 該当端末の一覧を初期化します。
		mEquipmentList = new HashMap<String, DataBtMachineManage>();

		// 端末の一覧を初期処理で作成する
		mDeviceList = new ArrayList<DataBtMachineManage>();

		// 履歴の一致するデータの有無を調査します。
		String serialNo = "";
		// serialNo and devPinCode are never reassigned, so every entry built here has an empty
		// serial number and PIN; editDeviceList later takes the PIN from mUsedDeviceList and keeps
		// the empty serial number.
		String devName = "";
		String devAddress = "";
		String devPinCode = "";
		int devBtKbn = 0;

		// History comes first, so recent devices are listed first in history order; with history
		// [B, X] and list [A, B, C] the result is [B, A, C], and X is dropped because it is not in
		// the list.
		for (DataBtMachineManage itemHist : deviceListHist) {

			for (DataBtMachineManage item : deviceList) {

				// GEOKAT機器一覧のアドレスと、履歴のアドレスを比較し、一致
				// したらデータをセットして、次の履歴へ行く。
				// アドレスの一致するものが無かったら、次にGEOKAT機器一覧へ行き履歴と比較する。
				if (itemHist.getBTADDRESS().equals(item.getBTADDRESS()) == false) {
					continue;
				}

				devName = item.getMACHINEID();
				devAddress = item.getBTADDRESS();
				devBtKbn = item.getBTKBN();

				// 対象端末情報をリストに保存
				if (mEquipmentList.containsKey(devAddress) == false) {

					// 作成端末の一覧に追加します。
					mEquipmentList.put(devAddress, new DataBtMachineManage(
							devName, serialNo, devAddress, devPinCode, devBtKbn, ""));

					// 作成端末の一覧に追加します。
					mDeviceList.add(new DataBtMachineManage(devName,
							serialNo, devAddress, devPinCode, devBtKbn, ""));

				}

				// Stops after the first address match, so each history entry adds at most one
				// device.
				break;
			}

		}

		// Bluetooth機器一覧を表示

		// Bluetooth機器
		for (DataBtMachineManage dataBtMachineManage : deviceList) {

			// Second pass: devices that are not in the history follow in list order, and the
			// address map skips those already added from the history.
			devName = dataBtMachineManage.getMACHINEID();
			devAddress = dataBtMachineManage.getBTADDRESS();
			devBtKbn = dataBtMachineManage.getBTKBN();

			// 対象端末情報をリストに保存
			if (mEquipmentList.containsKey(devAddress) == false) {

				// 作成端末の一覧に追加します。
				mEquipmentList.put(devAddress, new DataBtMachineManage(devName,
						serialNo, devAddress, devPinCode, devBtKbn, ""));

				// 作成端末の一覧に追加します。
				mDeviceList.add(new DataBtMachineManage(devName, serialNo,
						devAddress, devPinCode, devBtKbn, ""));

			}
		}

		// Bluetooth機器一覧表示
		editDeviceList(mDeviceList, pFlg);
	}

	/**
	 * BluetoothのMACアドレスを":"区切りの大文字表記に編集します。
	 *
	 * @param pAdd 編集前のアドレス
	 * @return 編集後のアドレス
	 */
	private String editBtAddress(String pAdd) {

		String editAdd = pAdd;

		// A value of -1 (no colon) or 0 (colon only at the start) is treated as an address without
		// separators; for example "0011aabbccdd" becomes "00:11:AA:BB:CC:DD".
		if (editAdd.lastIndexOf(":") <= 0) {

			// ":"で区切られていない場合区切り文字を追加します。
			byte[] bytAdd = editAdd.toUpperCase().getBytes();

			StringBuilder strBuild = new StringBuilder();

			// This branch needs at least two characters and an even count, otherwise new String
			// with offset i and length 2 throws IndexOutOfBoundsException.
			strBuild.append(new String(bytAdd, 0, 2));

			for (int i = 2; i < bytAdd.length; i = i + 2) {

				strBuild.append(":" + new String(bytAdd, i, 2));
			}

			editAdd = strBuild.toString();

		} else {

			// An address that already has separators is only upper-cased, so "aa:bb" becomes
			// "AA:BB".
			editAdd = editAdd.toUpperCase();
		}

		return editAdd;
	}

	/**
	 * 対象端末のペアリングを解除してBluetooth機器の検索を開始します。
	 *
	 * @see android.bluetooth.BluetoothAdapter#cancelDiscovery()
	 * @see android.bluetooth.BluetoothAdapter#startDiscovery()
	 */
	private void discoveryDevice() {

		// **
		// * Bluetooth機器の検索を開始します。
		// **

		((LinearLayout) findViewById(R.id.bt_select_head1)).setVisibility(View.VISIBLE);
		((LinearLayout) findViewById(R.id.bt_select_head2)).setVisibility(View.GONE);

		RadioGroup radioGroup = (RadioGroup) findViewById(R.id.bt_select_device_group);
		// The old radio buttons are cleared, and head2 is hidden, which makes onPrepareOptionsMenu
		// disable the menu while the search runs.
		radioGroup.removeAllViews();

		// ***
		// * すでに検索を実行中か確認
		// ***
		if (mBtAdapter.isDiscovering() == true) {

			// 実行中の場合は中止
			mBtAdapter.cancelDiscovery();
		}

		// 該当端末の一覧を初期化します。
		mEquipmentList = new HashMap<String, DataBtMachineManage>();

		// 端末の一覧を初期処理で作成する
		mDeviceList = new ArrayList<DataBtMachineManage>();

		// ***
		// * すでにペアリングされている仕様機器は認証をリセットしておきます。
		// ***

		Set<BluetoothDevice> pairedDevices = mBtAdapter.getBondedDevices();

		// Matching devices are unpaired because ACTION_FOUND keeps only devices that are not
		// bonded; a device left paired would never show up in the search.
		for (BluetoothDevice device : pairedDevices) {

			// デバイス名を取得
			if (device.getName() == null) {

				continue;
			}

			String deviceName = device.getName().toUpperCase();

			// 接続端末名が指定検知発見端末名で始まる端末のみとします。
			if ((mTargetDeviceName != null)
					&& (deviceName.startsWith(mTargetDeviceName))) {

				// GEOKART用端末と判断しペアリング設定を解除します。
				BtCommService.removePairing(device);
			}
		}

		// 待機用
		try {
			// This one-second pause between unpairing and searching also blocks the main thread.
			Thread.sleep(1000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		// Bluetooth機器の検索を開始します。
		mStartDiscovery = true;
		// The flag is set before startDiscovery, so the finish broadcast of this search is
		// accepted by the receiver.
		mBtAdapter.startDiscovery();
	}

	/**
	 * 使用機器一覧に存在する端末を画面のラジオボタンに表示します。
	 *
	 * @param pDeviceList 検出した端末の一覧
	 * @param pFlg 該当端末が無い場合に一覧からの再表示を確認するかどうか
	 */
	private void editDeviceList(ArrayList<DataBtMachineManage> pDeviceList, boolean pFlg) {

		// ローカルに持っている布表示します。
		findViewById(R.id.bt_select_head1).setVisibility(View.GONE);
		findViewById(R.id.bt_select_head2).setVisibility(View.VISIBLE);

		RadioGroup radioGroup = (RadioGroup) findViewById(R.id.bt_select_device_group);
		radioGroup.removeAllViews();
		// The group is emptied and unchecked, so radio IDs start again at 0 and line up with the
		// new mDeviceListDisp.
		radioGroup.clearCheck();

		// 該当端末の一覧を初期化します。
		mEquipmentListDisp = new HashMap<String, DataBtMachineManage>();

		// 端末の一覧を初期処理で作成する
		mDeviceListDisp = new ArrayList<DataBtMachineManage>();

		for (DataBtMachineManage deviceListEntry : pDeviceList) {

			// 現場機器の機器名を取得します。
			DataBtMachineManage targetDevice = getUsedDeviceName("",
					deviceListEntry.getBTADDRESS());

			// The candidate's address is not in mUsedDeviceList, the downloaded device list.
			if (targetDevice == null) {

				// The first unknown address starts one download and returns with an empty screen;
				// when it ends, progressbarHandler builds the list again, and because
				// mUpdateBluetoothList is now true, unknown addresses are skipped.
				if ((mUpdateBluetoothList == false)
						&& (mUpdatingBluetoothList == false)) {

					// Bluetooth設定ファイルを取得します。
					mUpdatingBluetoothList = true;

					downloadGeoKarteList();
					
					return;
				}

				// After a download has happened, or while one is running, unknown devices are
				// simply left out.
				continue;
			}

			// 使用機器一覧に存在する端末であれば一覧に含めます。
			if (mEquipmentListDisp.containsKey(deviceListEntry.getBTADDRESS()) == false) {

				// 作成端末の一覧に追加します。
				mEquipmentListDisp.put(deviceListEntry.getBTADDRESS(),
						new DataBtMachineManage(targetDevice.getMACHINEID(),
								deviceListEntry.getSERIALNO(), deviceListEntry
										.getBTADDRESS(), targetDevice
										.getPINCODE(), targetDevice.getBTKBN(), ""));

				// Name, PIN and device type come from the matching mUsedDeviceList entry, and the
				// address and serial number come from the candidate.
				mDeviceListDisp.add(new DataBtMachineManage(targetDevice
						.getMACHINEID(), deviceListEntry.getSERIALNO(),
						deviceListEntry.getBTADDRESS(),
						targetDevice.getPINCODE(), targetDevice.getBTKBN(), ""));
			}
		}

		// 表示する端末が無い場合は、メッセージを表示します。
		if ((mDeviceListDisp == null) || (mDeviceListDisp.size() == 0)) {
			
			// When the list-prompt setting is on and pFlg is true, OK rebuilds from the stored
			// list with pFlg false, so a second empty result shows the other message instead of
			// asking again.
			if (mDataSystem.getBtSelectDeviceListFlg() && pFlg) {

				MessageDialog.showAlertDialog(BtSelectActivity.this,
					getText(R.string.common_alert_title_warning),
					getText(R.string.bt_select_dialog_message_bt_none2),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Bluetooth接続履歴を検索します。
							discoveryDeviceOfList(false);
						}
					});
				
				return;
				
			} else if ((mDeviceListDisp == null) || (mDeviceListDisp.size() == 0)) {

				// Shown when the prompt does not apply; the screen stays empty and the user can go
				// back or refresh.
				MessageDialog.showAlertDialog(BtSelectActivity.this,
					getText(R.string.common_alert_title_warning),
					getText(R.string.bt_select_dialog_message_bt_none1));
			
				return;
			}
			
		}
			
			// 画面に表示します。
			int deviceItemId = 0;
			
			// IDs run 0, 1, 2… in list order, so a checked ID is also the index into
			// mDeviceListDisp.
			for (DataBtMachineManage deviceListEntry : mDeviceListDisp) {
	
				RadioButton radio = new RadioButton(this);
	
				radio.setText(deviceListEntry.getMACHINEID());
	
				// 未選択に設定します。
				radio.setChecked(false);
	
				// ラジオボタンIDを設定します。
				radio.setId(deviceItemId);
	
				// Viewに設定します。
				radioGroup.addView(radio);
	
				deviceItemId++;
			}
			
	}

	/**
	 * 使用機器一覧からアドレスの一致する機器を取得します。
	 *
	 * @param pName 機器名
	 * @param pDevAddress 機器のアドレス
	 * @return 一致した機器、無い場合はnull
	 */
	private DataBtMachineManage getUsedDeviceName(String pName, String pDevAddress) {

		DataBtMachineManage targetDevice = null;

		for (DataBtMachineManage item : mUsedDeviceList) {

			// Colons are removed from the candidate address and case is ignored, so
			// "00:11:aa:bb:cc:dd" matches a stored "0011AABBCCDD"; mUsedDeviceList must already be
			// set by Initialize or a download.
			String dataAddress = pDevAddress.replace(":", "");

			if (item.getBTADDRESS().equalsIgnoreCase(dataAddress) == true) {

				targetDevice = item;

				break;
			}
		}

		return targetDevice;
	}
	
	/**
	 * 初期化の開始時に発生します。
	 */
	@Override
	protected void initialize_begin() {

		// - アプリケーションタイトルの設定
		APP_TITLE = super.getString(R.string.bt_select_app_title);

		// システムデータの取得
		mDataSystem = this.getDataSystem();
		
        // 呼び出し元Activityの判断
        DataCalledCondition calledCondition = this.getCalledCondition();
        // Any caller other than BtAccessActivity is treated as the site selection screen, both
        // when going back and when delivering the result.
        if (calledCondition.isCallerClass(BtAccessActivity.class)) {

        	mCALL_ACTIVITY = CALL_ACTIVITY_BTAC;

        } else {

        	mCALL_ACTIVITY = CALL_ACTIVITY_SELECT;

        }

		// 初期化処理
		this.Initialize();
	}

	/**
	 * 初期化の終了時に発生します。
	 */
	@Override
	protected void initialize_end() {

		// 入力ウィンドウのデザインを行います。
		windowDesign();

		// Bluetooth機器一覧
		String strBluetoothDeviceFile = mDataSystem.getSettingsPath() + mDataSystem.getBLUETOOTHDEVICEFILE();
		
		File fUserList = new File(strBluetoothDeviceFile);

		// Without the settings file, the screen shows the search header and downloads first;
		// progressbarHandler then continues with the search or the list.
		if (fUserList.exists() == false) {
			
			((LinearLayout) findViewById(R.id.bt_select_head1)).setVisibility(View.VISIBLE);
			((LinearLayout) findViewById(R.id.bt_select_head2)).setVisibility(View.GONE);

			RadioGroup radioGroup = (RadioGroup) findViewById(R.id.bt_select_device_group);
			radioGroup.removeAllViews();
			
			// 画面表示直後ダウンロードします。
			downloadGeoKarteList();
						
		} else {

			// Bluetooth機器の検索を開始します。
			if (mDataSystem.getBtDiscoveryFlg() == true) {

				// The stored setting decides between a live search and building from the stored
				// list and history.
				discoveryDevice();
			}
			else {
				// Bluetooth機器一覧表示(一回目は検索する)
				discoveryDeviceOfList(true);
			}
		}
	}
	
	/**
	 * 
	 * @param savedInstanceState
	 * @see android.app.Activity#setContentView(int)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// レイアウトの表示
		this.setContentView(R.layout.bt_select);

		// Kept for the dialogs shown from mDeviceHandler.
		mMyContext = this;
	}

	// Android標準のイベント

	/**
	 * @see android.app.Activity#onStart()
	 */
	@Override
	public void onStart() {

		// These lifecycle overrides only call the base class; all setup and cleanup is done in
		// initialize_begin, initialize_end and onDestroy.
		super.onStart();

	}

	/**
	 * @see android.app.Activity#onResume()
	 */
	@Override
	public void onResume() {

		super.onResume();

	}

	/**
	 * @see android.app.Activity#onPause()
	 */
	@Override
	public void onPause() {

		super.onPause();

	}

	/**
	 * @see android.app.Activity#onStop()
	 */
	@Override
	public void onStop() {

		super.onStop();

	}

	/**
	 * @see android.app.Activity#onRestart()
	 */
	@Override
	public void onRestart() {

		super.onRestart();

	}

	/**
	 * 
	 * @see android.bluetooth.BluetoothAdapter#cancelDiscovery()
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	public void onDestroy() {

		super.onDestroy();

		// Bluetooth機器の検索を停止
		if (mBtAdapter != null) {

			// Stops a search that may still be running, because it would otherwise go on after the
			// screen is gone.
			mBtAdapter.cancelDiscovery();
		}

		// One unregisterReceiver call removes the receiver for both filters that Initialize
		// registered.
		if (isReceiverRegist == true) {
			// ※忘れずに解除する
			unregisterReceiver(receiver);
		}

		// 通信サービスの解放
		if (mCommService != null) {
			// Stops any connection attempt still running, so its state messages no longer reach
			// this screen.
			mCommService.stop();
			mCommService = null;
		}
	}

	/**
	 * @param keyEvent キーイベントが格納されたインスタンスが設定されます。
	 * @return 処理の実行可否を設定して戻します。falseの場合は実行失敗の設定です。
	 * @see android.view.KeyEvent#getKeyCode()
	 * @see android.widget.Button#performClick()
	 * @see android.view.KeyEvent#getAction()
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent keyEvent) {

		// ***
		// * 本仕様は、バックキーを「戻る」ボタンに置き換えて動作します。
		// ***

		if ((keyEvent.getKeyCode() == KeyEvent.KEYCODE_BACK)
				&& (keyEvent.getAction() == KeyEvent.ACTION_UP)) {

			// 「戻る」ボタンのクリックイベントに置き換えます。(終了)
			Button button = (Button) findViewById(R.id.bt_select_previous);
			// Only the key release is replaced by the back button; the key press still goes to
			// super.dispatchKeyEvent.
			button.performClick();

			return false;
		}

		return super.dispatchKeyEvent(keyEvent);
	}
	
	/**
	 * 呼び出したActivityの結果を受け取ります。何も処理しません。<br />
	 */
	@Override
	public void onActivityResult(int pRequestCode, int pResultCode,
			Intent pData) {

	}

	// OptionsMenuを生成するタイミングでコールされる
	@Override
	public boolean onCreateOptionsMenu(final Menu pMenu) {

		// The three menu items match the back, select and list buttons, and onOptionsItemSelected
		// clicks those buttons for them.
		pMenu.add(0, MENU_ITEM_PREVIOUS, 0, getString(R.string.bt_select_previous))
				.setIcon(android.R.drawable.ic_menu_close_clear_cancel);
		pMenu.add(0, MENU_ITEM_SELECT, 0, getString(R.string.bt_select_select))
				.setIcon(android.R.drawable.ic_menu_add);
		pMenu.add(0, MENU_ITEM_LIST, 0, getString(R.string.bt_select_list))
				.setIcon(android.R.drawable.ic_menu_rotate);

		return super.onCreateOptionsMenu(pMenu);
	}

	/**
	 * 
	 * @param pMenu
	 * @return
	 * @see android.view.Menu#findItem(int)
	 * @see android.app.Activity#onPrepareOptionsMenu(android.view.Menu)
	 */
	@Override
	public boolean onPrepareOptionsMenu(final Menu pMenu) {

		// head2 is shown by editDeviceList and hidden by discoveryDevice and by initialize_end
		// before the first download, so the menu works only once a list screen is up.
		boolean flg = (findViewById(R.id.bt_select_head2).getVisibility() == View.VISIBLE);

		pMenu.findItem(MENU_ITEM_PREVIOUS).setEnabled(flg);
		pMenu.findItem(MENU_ITEM_SELECT).setEnabled(flg);
		pMenu.findItem(MENU_ITEM_LIST).setEnabled(flg);

		return super.onPrepareOptionsMenu(pMenu);
	}

	/**
	 * オプションメニューが選択されたときに発生します。
	 *
	 * @param pItem イベントを発生させた項目情報が設定されます。
	 *
	 * @see #MENU_ITEM_PREVIOUS
	 * @see #MENU_ITEM_SELECT
	 * @see #MENU_ITEM_LIST
	 * @see android.widget.Button#performClick()
	 * @see android.view.MenuItem#getItemId()
	 * @see android.app.Activity#onContextItemSelected(android.view.MenuItem)
	 */
	@Override
	public boolean onOptionsItemSelected(final MenuItem pItem) {

		// 押下されたボタンを処理(メニュー項目の処理)
		int id = -1;
		
		// 遷移のクリックチェック
		switch (pItem.getItemId()) {

		case MENU_ITEM_PREVIOUS:

			id = R.id.bt_select_previous;
			break;

		case MENU_ITEM_SELECT:

			id = R.id.bt_select_select;
			break;
			
		case MENU_ITEM_LIST:

			id = R.id.bt_select_list;
			break;
		}
		
		// A menu choice is turned into a click on the matching button, so the menu and the buttons
		// share one code path.
		if (id != -1) {
			
			final Button button = (Button) findViewById(id);
			
			button.performClick();
		}
			
		// The return value comes from the base onContextItemSelected, not from whether a button
		// was clicked.
		return super.onContextItemSelected(pItem);
	}

	/**
	 * この画面の初期化処理を行います。
	 * 
	 * @see android.bluetooth.BluetoothAdapter#getDefaultAdapter()
	 * @see android.app.Activity#registerReceiver(android.content.BroadcastReceiver, android.content.IntentFilter)
	 * @see jp.co.dradelor.gweb.data.common.DataSystem#getListBtMachineManage()
	 * @see jp.co.dradelor.gweb.common.base.GWebBaseActivity#getDataSystem()
	 */
	@SuppressWarnings("unchecked")
	private void Initialize() {

		// システムデータの取得
		mDataSystem = this.getDataSystem();

		// If no system data is available, mUsedDeviceList and mTargetDeviceName stay null.
		if (mDataSystem != null) {

			// Bluetoothデバイスリストの取得
			mUsedDeviceList = (ArrayList<DataBtMachineManage>) mDataSystem
					.getListBtMachineManage();

			// 対象ターゲットの指定
			mTargetDeviceName = mDataSystem.getBluetoothDeviceName();
		}

		// AndroidのBluetoothAdapter取得
		mBtAdapter = BluetoothAdapter.getDefaultAdapter();

		// Bluetoothが搭載してある場合に起動確認をします。
		if ((BtCommService
				.isBluetoothEnabled(mBtAdapter) == false)
				&& (BtCommService
						.activateBluetooth(mBtAdapter) == false)) {

			// Bluetoothの処理ができない状態の場合エラーとする
			MessageDialog.showAlertDialog(this,
					getText(R.string.common_alert_title_warning),
					getText(R.string.bt_select_dialog_message_bt_notusable),
					new DialogInterface.OnClickListener() {

						// When Bluetooth cannot be used, closing the dialog leaves the screen
						// through the back button's handler.
						public void onClick(DialogInterface dialog, int which) {

							// 「戻る」ボタンのクリックイベントに置き換えます。(終了)
							Button button = (Button) findViewById(R.id.bt_select_previous);
							button.performClick();
						}
					});
		} else {
			// *** Broadcast Receiverをセットします。 ***
			// ※デバイスを発見したときに発火するため。
			// ボンデッドしたコールバックがわからない為

			// Broadcast Receiverを登録
			IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
			// ここでインテントフィルターを保存
			registerReceiver(receiver, filter);

			// The same receiver is registered a second time with the search-finished filter, so it
			// gets both actions.
			IntentFilter filterDiscoveryFinished = new IntentFilter(
					BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
			// ここでインテントフィルターを保存
			registerReceiver(receiver, filterDiscoveryFinished);

			isReceiverRegist = true;

			// No search is in progress yet, so a finish broadcast arriving now is ignored.
			mStartDiscovery = false;
		}
	}

	/**
	 * この画面のボタン動作に関する設定を行います。
	 *
	 * @see #bt_select_onclick(android.view.View)
	 * @see #bt_previous_onclick(android.view.View)
	 * @see #bt_list_onclick(android.view.View)
	 * @see android.widget.Button#setOnClickListener(android.view.View.OnClickListener)
	 */
	private void windowDesign() {

		// 選択ボタンのイベントを設定します。
		Button button1 = (Button) findViewById(R.id.bt_select_select);
		// Each button only forwards to its handler method; onOptionsItemSelected reaches the same
		// methods through performClick.
		button1.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				bt_select_onclick(v);
			}
		});
		
		// 戻るボタンのイベントを設定します。
		Button button2 = (Button) findViewById(R.id.bt_select_previous);
		button2.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				bt_previous_onclick(v);
			}
		});

		// 最新使用リストボタンのイベントを設定します。
		Button button3 = (Button) findViewById(R.id.bt_select_list);
		button3.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				bt_list_onclick(v);
			}
		});
	}

	/**
	 * 選択ボタンのクリックイベント処理です。
	 *
	 * @param pView ソースとなったViewが設定されます。
	 * @see #mDeviceHandler
	 * @see jp.co.dradelor.gweb.common.bluetooth.BtCommService#BtCommService(android.content.Context, android.os.Handler)
	 * @see jp.co.dradelor.gweb.common.bluetooth.BtCommService#stop()
	 * @see jp.co.dradelor.gweb.common.bluetooth.BtCommService#tryConnect(java.lang.String, java.lang.String, int)
	 */
	private void bt_select_onclick(View pView) {

		// Bluetooth機器の検索を停止します。
		mBtAdapter.cancelDiscovery();

		// * ボタンクリックでBluetooth通信移行処理を行います。
		// * 選択端末情報を制御します。
		RadioGroup radioGroup = (RadioGroup) findViewById(R.id.bt_select_device_group);

		// ラジオボタンの数を取得
		int radioButtonNum = 0;

		// 選択ラジオボタンのIDを取得
		int radioGroupId = radioGroup.getCheckedRadioButtonId();

		// 選択インデックスを取得
		radioButtonNum = radioGroupId + DEVICE_LIST_INDEX_START;

		// getCheckedRadioButtonId returns -1 when nothing is checked, and adding
		// DEVICE_LIST_INDEX_START (0) keeps that value; any other value is an index into
		// mDeviceListDisp. tryConnect receives the colon-formatted address, and its result arrives
		// in mDeviceHandler.
		if (radioButtonNum != -1) {

			// 選択された場合
			// 通信サービスを開始します。
			if (mCommService == null) {

				// インスタンス生成
				mCommService = new BtCommService(this, mDeviceHandler);

			} else {

				// 通信サービスの解放
				mCommService.stop();
				// A service left from an earlier attempt is stopped and replaced, so each click
				// starts with a new service.
				mCommService = null;

				// インスタンス生成
				mCommService = new BtCommService(this, mDeviceHandler);
			}

			// 通信サービス生成成功
			// 接続開始
			mCommService.tryConnect(editBtAddress(mDeviceListDisp.get(radioButtonNum).getBTADDRESS()), mDeviceListDisp
					.get(radioButtonNum).getPINCODE(), mDeviceListDisp.get(
					radioButtonNum).getBTKBN());

		} else {

			// いずれも選択されていない場合
			MessageDialog.showAlertDialog(this,
					getText(R.string.common_alert_title_warning),
					getText(R.string.bt_select_dialog_message_bt_select_device));
		}
	}

	/**
	 * 戻るボタンのクリックイベント処理です。
	 *
	 * @param pView ソースとなったViewが設定されます。
	 * @see android.bluetooth.BluetoothAdapter#cancelDiscovery()
	 * @see android.content.Intent#Intent(android.content.Context, java.lang.Class)
	 * @see jp.co.dradelor.gweb.common.base.GWebBaseActivity#previousActivity(android.content.Intent, int)
	 */
	private void bt_previous_onclick(View pView) {

		// ***
		// * ボタンクリックで呼び出し画面に移行します。
		// ***
		// Bluetooth機器の検索を停止します。
		if (mBtAdapter != null) {
			// A search is stopped before leaving, because the receiver would otherwise keep
			// rebuilding the list.
			mBtAdapter.cancelDiscovery();
		}

		// 通信サービスの解放
		if (mCommService != null) {

			mCommService.stop();

			mCommService = null;
		}

		// 呼び出し元血面に戻ります。
		if (mCALL_ACTIVITY.equals(CALL_ACTIVITY_BTAC) == true) {

			// 呼び出し元画面が管理Activityの場合実行します。
			Intent intent = new Intent(this, BtAccessActivity.class);

			// Goes back without delivering any data, so the caller receives the no-update result
			// code.
			previousActivity(intent, RESULT_DATA_NO_UPDATE);

		} else {

			// 呼び出し元が現場選択画面の場合に実行します。
			Intent intent = new Intent(this, ConstructionSelectActivity.class);

			previousActivity(intent, RESULT_DATA_NO_UPDATE);
		}
	}

	/**
	 * 項目一覧ボタンのクリックイベント処理です。
	 *
	 * @param pView ソースとなったViewが設定されます。
	 * @see #downloadGeoKarteList()
	 */
	private void bt_list_onclick(View pView) {

		// ***
		// * 最新リストを取得する為に、Bluetooth設定ファイルをダウンロードします。
		// ***

			// 画面表示直後ダウンロードします。
			downloadGeoKarteList();
			
	}

	/**
	 * Bluetooth設定ファイルをダウンロードします。
	 *
	 * @see android.app.ProgressDialog#show(android.content.Context, java.lang.CharSequence, java.lang.CharSequence)
	 * @see java.lang.Thread#Thread(java.lang.Runnable)
	 */
	private void downloadGeoKarteList() {

		// The dialog is shown on the main thread before the worker starts, so progressbarHandler
		// always finds it and can close it.
		mProgressDlg = ProgressDialog.show(this, "", this
				.getText(R.string.bt_select_message_downloading));
		
		// Bluetooth設定ファイルダウンロードは、キャンセル不可
		mProgressDlg.setCancelable(false);

		// 《スレッド》
		// 以下でダウンロードをキックする。
		Thread upDownloadThread = new Thread(new Runnable() {

			// The download runs off the main thread; the finally block posts to progressbarHandler
			// even when the download fails.
			public void run() {

				try {

					// バックグラウンドで一覧を更新します。
					listUpdateThreadMain();

				} catch (Exception ex) {
					ex.printStackTrace();

				} finally {
					// 画面更新
					progressbarHandler.sendEmptyMessage(0);
				}
			}
		});
		// Nothing here checks for a running download, so the list button or menu can start another
		// worker.
		upDownloadThread.start();
	}

	
	/**
	 * 選択で前画面に戻る場合の処理を行います。
	 * 
	 * @param pSelectDevice
	 * @see jp.co.dradelor.gweb.common.base.GWebBaseActivity#setDeliveryData(java.lang.Class, java.lang.String, java.io.Serializable)
	 * @see android.content.Intent#Intent(android.content.Context, java.lang.Class)
	 * @see jp.co.dradelor.gweb.common.base.GWebBaseActivity#previousActivity(android.content.Intent, int)
	 */
	private void selectToPreviousActivity(DataBtMachineManage pSelectDevice) {

		// 通信サービスの解放
		if (mCommService != null) {

			mCommService.stop();

			mCommService = null;
		}

		// 呼び出し元血面に戻ります。
		if (mCALL_ACTIVITY.equals(CALL_ACTIVITY_BTAC) == true) {

			// 呼び出し元画面が管理Activityの場合実行します。
			Intent intent = new Intent(this, BtAccessActivity.class);

			// 引き渡しデータを設定します。
			setDeliveryData(BtAccessActivity.class,
					DELI_KEY_SELECT_DEVICE, pSelectDevice);

			// The device is stored for BtAccessActivity under DELI_KEY_SELECT_DEVICE and the
			// update result code tells that screen to read it.
			previousActivity(intent, RESULT_DATA_UPDATE);

		} else {

			// 呼び出し元が現場選択画面の場合に実行します。
			Intent intent = new Intent(this, ConstructionSelectActivity.class);

			// 引き渡しデータを設定します。
			setDeliveryData(ConstructionSelectActivity.class,
					DELI_KEY_SELECT_DEVICE, pSelectDevice);

			// Same delivery for the site selection screen, which is also the target for any caller
			// other than BtAccessActivity.
			previousActivity(intent, RESULT_DATA_UPDATE);
		}
	}

}
