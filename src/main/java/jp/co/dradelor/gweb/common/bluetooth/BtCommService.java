package jp.co.dradelor.gweb.common.bluetooth;

import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Set;

public class BtCommService {
	/** コマンドの応答がない場合、送信をタイムアウトと判断する閾値 ミリ秒 */
	private static final int TIMEOUT_THRESHOLD = 10 * 1000;
	/** タイムアウトの閾値 */
	private int mTimeoutThreshold = 0;

	/** 受信データ最大バイト */
	private static final int RECEIVE_BUFFER_SIZE = 8192;

	/** 受信リトライの最大回数 */
	public static final int RECEIVE_RETRY_THRESHOLD = 2;
	/** タイムアウトする可能性のある画面におけるタイムアウトの最大回数 */
	private static final int TIMEOUT_COUNT = 2;

	/** メッセージタイプ : 状態変化 */
	public static final int MSG_STATE_CHANGE = 0;
	/** メッセージタイプ : 受信完了 */
	public static final int MSG_READ = 1;
	/** メッセージタイプ : 受信エラー */
	public static final int MSG_RECEIVE_CHECKSUM = 7;
	/** メッセージタイプ : 受信タイムアウト */
	public static final int MSG_RECEIVE_TIMEOUT = 8;
	/** メッセージタイプ : 受信I/Oエラー */
	public static final int MSG_DEVICE_COMMUNICATION_ERROR = 9;

	public static final int STATE_NONE = 0; // 初期化された状態
	public static final int STATE_CONNECTING = 1; // 接続待機状態
	public static final int STATE_CONNECTED = 2; // 接続された状態
	public static final int STATE_PAIRING = 3; // ペアリング中状態
	public static final int STATE_PAIRINGED = 4; // ペアリング完了状態
	public static final int STATE_CONNECT_FAILED = 5; // 接続に失敗した状態
	public static final int STATE_CONNECT_LOST = 6; // 接続が切れた状態

	private BluetoothAdapter mAdapter = null;
	private Handler mHandler = null;
	private ConnectThread mConnectThread;
	private ConnectedThread mConnectedThread = null;
	private BluetoothDevice mDevice;
	private TryConnectThread mTryConnectThread = null;
	private BluetoothSocket mSocket;

	private int mState = STATE_NONE;
	private Context mContext;
	private boolean mConnectedContinue = false;

	/**
	 * Message codes here are the STATE_* values sent by setState. CONNECTING, PAIRING and
	 * PAIRINGED show or update a non-cancelable dialog, and the other states close it.
	 */
	protected Handler mProgressbarHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case STATE_NONE:
				if (mProgressDlg != null && mProgressDlg.isShowing()) {
					mProgressDlg.dismiss();
					mProgressDlg = null;
				}
				break;
			case STATE_CONNECTING:
				if(mProgressDlg == null) {
					mProgressDlg = ProgressDialog.show(mContext, "", "接続処理中です。しばらくお待ち下さい。", true, false);
					mProgressDlg.setCancelable(false);
				} else {
					mProgressDlg.setMessage( "接続処理中です。しばらくお待ち下さい。");
				}
				break;
			case STATE_CONNECTED:
				if (mProgressDlg != null && mProgressDlg.isShowing()) {
					mProgressDlg.dismiss();
					mProgressDlg = null;
				}
				break;
			case STATE_PAIRING:
				if(mProgressDlg == null) {
					mProgressDlg = ProgressDialog.show(mContext, "", "ペアリング処理中です。しばらくお待ち下さい。", true, false);
					mProgressDlg.setCancelable(false);
				} else {
					mProgressDlg.setMessage( "ペアリング処理中です。しばらくお待ち下さい。");
				}
				break;
			case STATE_PAIRINGED:
				if(mProgressDlg == null) {
					mProgressDlg = ProgressDialog.show(mContext, "", "接続処理中です。しばらくお待ち下さい。", true, false);
					mProgressDlg.setCancelable(false);
				} else {
					mProgressDlg.setMessage( "接続処理中です。しばらくお待ち下さい。");
				}
				break;
			case STATE_CONNECT_FAILED:
				if (mProgressDlg != null && mProgressDlg.isShowing()) {
					mProgressDlg.dismiss();
					mProgressDlg = null;
				}
				break;
			case STATE_CONNECT_LOST:
				if (mProgressDlg != null && mProgressDlg.isShowing()) {
					mProgressDlg.dismiss();
					mProgressDlg = null;
				}
				break;
			}
		}
	};

	private volatile boolean mSendMessage = false;

	private ProgressDialog mProgressDlg = null;

	// コマンド
	public final static String COMMAND_START = "@START"; // 接続開始要求

	public final static String COMMAND_STOPCHK = "@STOPCHK"; // 終了チェック

	public final static String COMMAND_DTSTART = "@DTSTART"; // 計測開始要求
	public final static String COMMAND_DTEND = "@DTEND"; // 計測終了要求
	public final static String COMMAND_MEMCL = "@MEMCL"; // 記録データ消去要求
	public final static String COMMAND_TIME = "@TIME"; // 日時送信要求
	public final static String COMMAND_GET_DATA_LIST = "@LIST"; // 一覧データ取得要求
	public final static String COMMAND_GET_DATA_LISTALL = "@LISTALL"; // 一覧全データ取得要求
	public final static String COMMAND_GET_DATA = "@SD,"; // データ取得要求
	public final static String COMMAND_RESULT_OK = "@NEXT"; // 取得成功
	public final static String COMMAND_RESULT_NG = "@ONEMORE"; // 取得失敗
	public final static String COMMAND_RESULT_COMPLETE = "@COMPLETE"; // 処理成功

	// メッセージ(こっちが基本的に使わない)
	public static final String CMEMOK = "MEMOK"; // メモリ容量非充足
	public static final String CMEMNG = "MEMNG"; // メモリ容量充足
	public static final String CDTOFF = "DTOFF"; // データ通信OFF
	public static final String CBUSY = "BUSY"; // データ処理中
	public static final String CDTON = "DTON"; // データ通信ON
	public static final String CSTARTOK = "STARTOK"; // 接続完了
	public static final String CSTARTNG = "STARTNG"; // 接続未完了
	public static final String CSTOPCHKOK = "STOPCHKOK"; // 開始・終了チェック完了
	public static final String CSTRCHKOK = "STRCHKOK"; // アプリケーション接続完了
	public static final String CSTRCHKNG = "STRCHKNG"; // アプリケーション接続未完了
	public static final String CENDCHKOK = "ENDCHKOK"; // アプリケーション接続終了完了
	public static final String CCHKOK = "CHKOK"; // データチェック完了
	public static final String CCHKNG = "CHKNG"; // データチェック未完了
	public static final String CCHKUN = "CHKUN"; // データチェック不明
	public static final String CDTERR = "DTERR"; // その他エラー
	public static final String CTIMERR = "TIMERR"; // 日時設定異常
	public static final String CTIMERR01 = "TIMERR01"; // GPS日時異常
	public static final String CTIMSET = "TIMSET"; // 日時設定可能
	public static final String CTIMGPS = "TIMGPS"; // GPSからの日時利用
	public static final String CCLSTR = "CLSTR"; // 強制切断

	/**
	 * 前処理終了
	 */
	public static final int ANALYZE_CONDITION_DATA_VALID = 100;
	/**
	 * FNGチェックサム不正で再送要求する
	 */
	public static final int ANALYZE_CONDITION_CHECKSUM_NG = 200;
	/**
	 * FNGチェックサム不正でリトライオーバしたらエラー終了
	 */
	public static final int ANALYZE_CONDITION_CHECKSUM_NG_RETRY = 210;
	/**
	 * FNGチェックサム不正
	 */
	public static final int ANALYZE_CONDITION_CHECKSUM_NG_END = 220;
	/**
	 * 処理終了
	 */
	public static final int ANALYZE_CONDITION_END = 800;
	/**
	 * SDNG
	 */
	public static final int ANALYZE_CONDITION_SDNG = 810;
	/**
	 * SDNUM
	 */
	public static final int ANALYZE_CONDITION_SDNUM = 820;
	/**
	 * 行のルール違反
	 */
	public static final int ANALYZE_CONDITION_LINE_ERROR = 900;
	/**
	 * 時間のタイムアウト
	 */
	public static final int ANALYZE_CONDITION_TIMEOUT = 970;
	/**
	 * その他エラーで画面遷移 SDNG SDNUM DTERR以外
	 */
	public static final int ANALYZE_CONDITION_OTHER_ABORT = 999;

	/**
	 * BtCommServiceのコンストラクタ<br>
	 * コンストラクタで指定したHandlerに第一引数にMSG_READ, MSG_STATE_CHANGEなどの定数、第二引数にデータが渡されます。
	 * 
	 * @param pHandler
	 *            通信先からのメッセージを受け取るハンドラー
	 * @param pTimeoutThreshold
	 *            通信先がメッセージを応答しない場合、タイムアウトと判断する閾値（ミリ秒）
	 * @param pTimeoutCount
	 *            タイムアウトの最大回数（使用されない）
	 */
	public BtCommService(Context pContext, Handler pHandler, int pTimeoutThreshold, int pTimeoutCount) {
		mAdapter = BluetoothAdapter.getDefaultAdapter();
		mState = STATE_NONE;
		mHandler = pHandler;
		mTimeoutThreshold = pTimeoutThreshold;
		mContext = pContext;
	}

	/**
	 * BtCommServiceのコンストラクタ<br>
	 * コンストラクタで指定したHandlerに第一引数にMSG_READ, MSG_STATE_CHANGE,
	 * MSG_RECEIVE_TIMEOUTなどの定数、第二引数にデータが渡されます。
	 * 
	 * @param pHandler
	 *            通信先からのメッセージを受け取るハンドラー
	 */
	public BtCommService(Context pContext, Handler pHandler) {
		this(pContext, pHandler, //
				TIMEOUT_THRESHOLD, TIMEOUT_COUNT);
	}

	/**
	 * 指定されたハンドラーを設定
	 * 
	 * @param pHandler
	 */
	public void setHandler(Handler pHandler) {
		mHandler = pHandler;
	}

	/**
	 * このコントローラ自身の状態を設定します。<br>
	 * <br>
	 * また、状態変化をハンドラーに通知します。
	 * 
	 * @param state
	 *            状態
	 */
	private synchronized void setState(int state) {
		mState = state;

		if (mHandler != null) {
			// Listeners get MSG_STATE_CHANGE with the new state in arg1. The same state value also
			// drives the progress dialog handler.
			mHandler.obtainMessage(MSG_STATE_CHANGE, state, -1).sendToTarget();
		}
		mProgressbarHandler.sendEmptyMessage(state);
	}

	/**
	 * 現在の状態を取得します。
	 * 
	 * @return 現在の状態。 STATE_NONE, STATE_CONNECTING, STATE_CONNECTED,
	 *         STATE_PAIRING, STATE_PAIRINGED, STATE_CONNECT_FAILED, STATE_CONNECT_LOST
	 *         のいずれかが返されます。
	 */
	public synchronized int getState() {
		return mState;
	}

	/**
	 * 通信先Deviceとのコネクト THREADを起動し通信開始
	 * 
	 * @param pAddress
	 *            : 相手のMACアドレス
	 * @param pPinCode
	 *            : ペアリング時使用するPINコード
	 * @param pSecure
	 *            : ソケット接続方式
	 * 
	 */
	public synchronized void connect(String pAddress, String pPinCode, int pSecure) {
		mAdapter = BluetoothAdapter.getDefaultAdapter();
		mDevice = mAdapter.getRemoteDevice(pAddress);

		// An earlier connect attempt is cancelled while it is still connecting or pairing.
		if (mState == STATE_CONNECTING || mState == STATE_PAIRING || mState == STATE_PAIRINGED) {
			if (mConnectThread != null) {
				mConnectThread.cancel();
				mConnectThread = null;
			}
		}

		// Cancel any thread currently running a connection
		if (mConnectedThread != null) {
			mConnectedThread.cancel();
			mConnectedThread = null;
		}

		// STATE_NONE is posted before STATE_CONNECTING so listeners and the dialog see a reset
		// first.
		setState(STATE_NONE);

		// The ConnectThread constructor opens the socket on this thread, inside this synchronized
		// method, and stores it in mSocket.
		mConnectThread = new ConnectThread(mDevice, pPinCode, pSecure);
		mConnectThread.start();
		setState(STATE_CONNECTING);
	}

	/**
	 * 通信先Deviceとの接続を試行するTHREADを起動
	 * 
	 * @param pAddress
	 *            : 相手のMACアドレス
	 * @param pPinCode
	 *            : ペアリング時使用するPINコード
	 * @param pSecure
	 *            : ソケット接続方式
	 * 
	 */
	public synchronized void tryConnect(String pAddress, String pPinCode, int pSecure) {
		mAdapter = BluetoothAdapter.getDefaultAdapter();
		mDevice = mAdapter.getRemoteDevice(pAddress);

		if (mState == STATE_CONNECTING || mState == STATE_PAIRING || mState == STATE_PAIRINGED) {
			if (mTryConnectThread != null) {
				mTryConnectThread.cancel();
				mTryConnectThread = null;
			}
		}
		setState(STATE_NONE);

		mTryConnectThread = new TryConnectThread(mDevice, pPinCode, pSecure);
		mTryConnectThread.start();
		setState(STATE_CONNECTING);
	}

	/**
	 * connectされたThreadを停止状態にする。
	 * 
	 */
	public synchronized void stop() {
		stopOfConnectedThread();
		setState(STATE_NONE);
	}

	/**
	 * 受信リトライに使用する、送受信スレッドの停止を行わないフラグを設定します。<br>
	 * このフラグがtrue場合、ConnectedThreadの停止を行いません
	 * 
	 * @param pFlg
	 *            受信リトライ可能
	 */
	public void setContinueFlg(boolean pFlg) {
		mConnectedContinue = pFlg;
	}

	/**
	 * connectされたThreadを停止する。
	 * 
	 */
	private void stopOfConnectedThread() {
		if (mConnectThread != null) {
			mConnectThread.cancel();
			mConnectThread = null;
		}

		if (mTryConnectThread != null) {
			mTryConnectThread.cancel();
			mTryConnectThread = null;
		}

		if (mConnectedThread != null) {
			mConnectedThread.cancel();
			mConnectedThread = null;
		}
		// Setting mSendMessage releases a ConnectedThread that may be stuck in its wait-for-send
		// loop.
		mSendMessage = true;
	}

	/**
	 * 終端文字(CRLF)を付けて送信
	 * 
	 * @param out
	 *            : 送信する文字列
	 */
	public void sendWithTerminater(String out) {
		send(out + "\r\n");
	}
	public void receiveErrorEnd() {
		mSendMessage = true;
	}
	public void send(String out) {
		ConnectedThread r;
		synchronized (this) {
			// Sends are silently dropped unless the state is CONNECTED with a ConnectedThread
			// (tryConnect connects without one). The thread reference is taken under the lock,
			// and the write runs outside it.
			if (mState != STATE_CONNECTED || mConnectedThread == null)
				return;
			r = mConnectedThread;
		}
		r.write(out.getBytes());
		// Setting this flag lets the reader go on to the next incoming line.
		mSendMessage = true;
	}

	/**
	 * ソケット取得
	 *
	 */
	private BluetoothSocket getSocket(BluetoothDevice pDevice, int secure) {
		// RFCOMM channels are tried from 1 upward. Any failure other than "Invalid RFCOMM channel"
		// moves on to the next channel, and that message stops the search.
		int i = 1;
		BluetoothSocket tmp = null;
		Method m;
		// Mode 3 uses createRfcommSocket on API 8 and below and createInsecureRfcommSocket on API
		// 10 and above. On API 9 neither is called, so tmp stays null.
		if (secure == 3) {
			try {
				while (true) {
					try {
						if (Build.VERSION.SDK_INT <= 8) { // API LEVEL 8 以下 (Android
															// 2.2以下 )
							m = pDevice.getClass().getMethod("createRfcommSocket", new Class[] { int.class });
							tmp = (BluetoothSocket) m.invoke(pDevice, i);
						} else if (Build.VERSION.SDK_INT >= 10) { // API LEVEL 10 以上
																	// (Android 2.3.3
																	// 以上)
							m = pDevice.getClass().getMethod("createInsecureRfcommSocket", new Class[] { int.class });
							tmp = (BluetoothSocket) m.invoke(pDevice, i);
						}
						return tmp;
					} catch (Exception e) {
						// An exception without a cause ends the search, as in the other mode.
						if (e.getCause() != null && e.getCause().getLocalizedMessage().startsWith("Invalid RFCOMM channel") == false) {
							i++;
						} else {
							return tmp;
						}
					}
				} // while end
			} catch (Exception e) {
				return null;
			}
		} else {
			while (true) {
				try {
					m = pDevice.getClass().getMethod("createInsecureRfcommSocket", new Class[] { int.class });
					tmp = (BluetoothSocket) m.invoke(pDevice, i);
					return tmp;
				} catch (Exception e) {
					// An exception without a cause (no such method) ends the search.
					if (e.getCause() != null && e.getCause().getLocalizedMessage().startsWith("Invalid RFCOMM channel") == false) {
						i++;
					} else {
						return tmp;
					}
				}
			}
		}
	}

	/**
	 * connectedThreadを起動し通信を開始
	 * 
	 * @param pSocket
	 *            : 繋がったSOCKET
	 * @param pDevice
	 *            : 繋がった相手のDEVICE
	 * @param socketType
	 *            : ソケット接続方式
	 * 
	 */
	public synchronized void connected(BluetoothSocket pSocket, BluetoothDevice pDevice, final String socketType) {
		// Cancel the thread that completed the connection
		if (mConnectThread != null) {
			mConnectThread.cancel();
			mConnectThread = null;
		}

		// Cancel any thread currently running a connection
		if (mConnectedThread != null) {
			mConnectedThread.cancel();
			mConnectedThread = null;
		}

		// Start the thread to manage the connection and perform transmissions
		mConnectedThread = new ConnectedThread(pSocket, socketType);
		mConnectedThread.start();
		setState(STATE_CONNECTED); // 接続された状態
	}

	/**
	 * 通信失敗のときにとりあえず
	 *
	 */
	private void connectionFailed() {
		setState(STATE_CONNECT_FAILED);
	}

	/**
	 * Pairingする
	 * 
	 * @return res : Pairingが成功されるかの戻り値
	 * 
	 */
	private boolean createPairing(BluetoothAdapter pAdapter, BluetoothDevice pDevice, String pPinCode) {
		// Only bonding problems are reported as false. Reflection errors and interrupts are caught
		// and the method still returns true.
		boolean bPairFlg = false;
		try {
			// 設定されたデバイスのリストを取得
			Set<BluetoothDevice> pairedDevices = pAdapter.getBondedDevices();
			// ペアリング済みの端末をチェック
			for (BluetoothDevice device : pairedDevices) {
				String address = device.getAddress();
				if (address.equals(pDevice.getAddress())) {
					bPairFlg = true;
					break;
				}
			}

			// ペアリング処理開始
			if (!bPairFlg) {

				// 画面にペアリング中のメッセージを表示
				setState(STATE_PAIRING);

				// 通信デバイスのボンディング関数取得
				Method method = pDevice.getClass().getMethod("createBond");
				// ボンディング発行
				Boolean returnValue = (Boolean) method.invoke(pDevice);

				// ボンディング発行に失敗した場合
				if (returnValue == false) {
					// エラー
					return false;
				}

				// PINコードが設定されないとデフォルト値に設定
				if (pPinCode.equals("")) {
					// An empty PIN is replaced by "0123" before it is set on the device. The check
					// below is therefore always true.
					pPinCode = "0123";
				}

				// PINコードをペアリング時要求する場合、設定したPINコードを設定
				if (!pPinCode.equals("")) {
					// byte型配列でPINを保存
					Method convertPinToBytes = BluetoothDevice.class.getMethod("convertPinToBytes", String.class);
					byte[] pinCodes = (byte[]) convertPinToBytes.invoke(BluetoothDevice.class, pPinCode);

					// PINを設定
					Method setPin = pDevice.getClass().getMethod("setPin", byte[].class);
					Boolean returnValue1 = (Boolean) setPin.invoke(pDevice, pinCodes);

					// 保存されたらtrue、否はfalse
					returnValue1.booleanValue();
				}

				// The bonded list is polled every 500 ms. After more than 30000 ms (61 polls)
				// pairing counts as failed.
				boolean bPairEnd = false;
				long pairTime = 0;

				// 30秒以内にペアリングが終わるまでループ
				while (true) {

					// 設定されたデバイスのリストを取得
					Set<BluetoothDevice> pairedDevices2 = pAdapter.getBondedDevices();

					// ペアリング済みの端末をチェック
					for (BluetoothDevice device : pairedDevices2) {
						String address = device.getAddress();
						if (address.equals(pDevice.getAddress())) {
							if (pDevice.getBondState() == BluetoothDevice.BOND_BONDED) {
								bPairEnd = true;
								break;
							}
						}
					}

					if (bPairEnd == true) {
						// ソケット接続前に2秒間待つ。
						Thread.sleep(2000);
						setState(STATE_PAIRINGED);
						break;
					} else {
						// 0.5秒待つ
						Thread.sleep(500);
						pairTime += 500;
					}

					if (pairTime > 30000) {
						return false;
					}
				}
			}
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		return true;
	}

	/**
	 * removePairing<br>
	 * BluetoothDeviceのremoveBondメソッドがhiddenのため、リフレクションで実行
	 * 
	 * @param pDevice
	 *            ペアリングを解除したいBlutoothDevice
	 * @return ペアリング解除の実行結果
	 */
	public static boolean removePairing(BluetoothDevice pDevice) {
		Boolean returnValue = null;
		try {
			Method removeBondMethod = pDevice.getClass().getMethod("removeBond");
			returnValue = (Boolean) removeBondMethod.invoke(pDevice);
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
		return returnValue != null && returnValue;
	}

	/**
	 * Bluetoothが有効かどうかを判定します。
	 * 
	 * @return Bluetoothが有効ならtrue 無効ならfalse
	 */
	public static boolean isBluetoothEnabled() {
		return isBluetoothEnabled(null);
	}

	/**
	 * Bluetoothが有効かどうかを判定します。
	 * 
	 * @param pAdapter
	 *            判定に使うBluetoothAdapter。nullの場合はデフォルトのアダプター
	 * @return Bluetoothが有効ならtrue 無効ならfalse
	 */
	public static boolean isBluetoothEnabled(BluetoothAdapter pAdapter) {
		BluetoothAdapter adapter = pAdapter;
		if (pAdapter == null) {
			adapter = BluetoothAdapter.getDefaultAdapter();
		}
		return adapter.isEnabled();
	}

	/**
	 * Bluetoothを有効にし、有効化の成否を判定します。 この関数を呼ぶ時はメインスレッドと異なる場所から呼ぶことを検討してください。
	 * 
	 * @return Bluetoothが有効になるとtrue 無効のままあるいは待機が中断された場合false
	 */
	public static boolean activateBluetooth() {
		return activateBluetooth(null);
	}

	/**
	 * Bluetoothを有効にし、有効化の成否を判定します。 この関数を呼ぶ時はメインスレッドと異なる場所から呼ぶことを検討してください。
	 * 
	 * @param pAdapter
	 *            Bluetoothの応答待ちに使うBluetoothAdapter。nullの場合はデフォルトのアダプター
	 * @return Bluetoothが有効になるとtrue 無効のままあるいは待機が中断された場合false
	 */
	public static boolean activateBluetooth(BluetoothAdapter pAdapter) {
		BluetoothAdapter adapter = pAdapter;
		if (pAdapter == null) {
			adapter = BluetoothAdapter.getDefaultAdapter();
		}

		boolean rc = false;

		// enable() is retried up to 25 times, 200 ms apart, so this waits about 5 s at most. It
		// blocks the calling thread.
		for (int i = 0; i < 25; i++) {
			try {
				if (adapter.isEnabled()) {
					break;
				}

				adapter.enable();
				Thread.sleep(200);

			} catch (InterruptedException e) {
				e.printStackTrace();
				return false;
			}
		}

		rc = adapter.isEnabled();
		return rc;
	}

	/**
	 * Bluetoothを無効にします。
	 */
	public static void inactivateBluetooth() {
		inactivateBluetooth(null);
	}

	/**
	 * Bluetoothを無効にします。
	 * 
	 * @param pAdapter
	 *            Bluetoothを無効化するBluetoothAdapter
	 */
	public static void inactivateBluetooth(BluetoothAdapter pAdapter) {
		BluetoothAdapter adapter = pAdapter;
		if (pAdapter == null) {
			adapter = BluetoothAdapter.getDefaultAdapter();
		}
		adapter.disable();
	}

	/** 通信先のデバイスと接続待機を行うThread */
	private class ConnectThread extends Thread {
		private final BluetoothDevice mmDevice; // 接続DEVICE
		private final BluetoothSocket mmSocket; // 接続待機中のSOCKET
		private String mmSocketType = null; // 接続方式
		private String mmPinCode;
		private int mmSecure;

		public ConnectThread(BluetoothDevice pDevice, String pPinCode, int pSecure) {
			mmDevice = pDevice;
			BluetoothSocket tmp = null;

			// Get a BluetoothSocket for a connection with the
			// given BluetoothDevice

			if (pSecure == 3) {
				mmSocketType = "Insecure";
			} else {
				mmSocketType = "Secure";
			}
			mmPinCode = pPinCode;
			mmSecure = pSecure;
			tmp = getSocket(pDevice, pSecure);
			mSocket = tmp;
			mmSocket = mSocket;
		}

		public void run() {
			setName("ConnectThread" + mmSocketType);

			// Always cancel discovery because it will slow down a connection
			mAdapter.cancelDiscovery();

			try {
				if (mmSecure == 3) {
					if (!createPairing(mAdapter, mmDevice, mmPinCode)) {
						connectionFailed();
						return;
					}
				}
				// 接続試行
				mmSocket.connect();
			} catch (IOException e) {
				try {
					mmSocket.close();
				} catch (IOException e2) {
				}
				// A thread cancelled by stop() or a newer connect() reports nothing.
				synchronized (BtCommService.this) {
					if (mConnectThread != this) {
						return;
					}
				}
				connectionFailed();
				return;
			}

			// The reference is cleared first so that connected() does not cancel this same thread
			// and close the socket that just connected. A thread that was cancelled meanwhile
			// closes its socket and hands nothing on.
			synchronized (BtCommService.this) {
				if (mConnectThread != this) {
					cancel();
					return;
				}
				mConnectThread = null;
			}

			// Start the connected thread
			connected(mmSocket, mmDevice, mmSocketType);
		}

		/**
		 * ソケットを閉じてスレッドを終了させる
		 */
		public void cancel() {
			try {
				mmSocket.close();
			} catch (IOException e) {
			}
		}
	}

	/**
	 * 送受信Thread
	 */
	private class ConnectedThread extends Thread {

		private final BluetoothSocket mmSocket; // 接続完了したSocket

		private final InputStream mmInStream; // 受信用のストリーム
		private final OutputStream mmOutStream; // 送信用のストリーム

		private volatile boolean mStop;

		public ConnectedThread(BluetoothSocket socket, String socketType) {
			mmSocket = socket;
			InputStream tmpIn = null;
			OutputStream tmpOut = null;

			try {
				tmpIn = socket.getInputStream();
				tmpOut = socket.getOutputStream();
			} catch (IOException e) {
			}

			mmInStream = tmpIn;
			mmOutStream = tmpOut;
		}

		@Override
		public void run() {
			final byte[] buf = new byte[RECEIVE_BUFFER_SIZE];
			byte readBuff;

			mStop = false;
			boolean isDataEnd = false;
			boolean bAtReceived = false;
			boolean isSUMGood = false;
			boolean isTimeout = false;
			int buffIdx = 0;
			int nSUM = 0;

			long readTime = System.currentTimeMillis();

			while (true) {
				try {
					if (mStop) {
						return;
					}

					// バッファクリア
					Arrays.fill(buf, (byte) 0);
					isDataEnd = false;
					buffIdx = 0;
					nSUM = 0;
					isTimeout = false;

					while ((isDataEnd == false) && (isTimeout == false) && (!mStop)) {
						while (mmInStream.available() != 0 && (!mStop)) {
							// Each read pulls a single byte; the inner loop runs only while
							// available() reports buffered bytes, so the outer loop spins without
							// blocking until data arrives, a timeout fires or mStop is set.
							readBuff = (byte) mmInStream.read();

							// '@' always restarts the frame and is not stored. Bytes before the
							// first '@' are dropped, and a second '@' in mid-line discards what
							// was collected so far.
							if (readBuff == '@') {
								// @が受信された（@自体はバッファに入れない）
								bAtReceived = true;
								buffIdx = 0;
								continue;
							} else if (bAtReceived == false) {
								continue;
							}

							// A line longer than RECEIVE_BUFFER_SIZE (8192 bytes) is dropped whole
							// and its checksum reset; the reader then skips bytes until the next
							// '@'.
							if (buffIdx >= buf.length) {
								// バッファに収まらない行は破棄し、次の@を待つ
								bAtReceived = false;
								buffIdx = 0;
								nSUM = 0;
								continue;
							}

							// バッファにコピー
							buf[buffIdx] = readBuff;

							// Each sum step adds the byte four places back, so the last four bytes
							// before CR/LF are never summed. CheckCSUM reads exactly those four
							// bytes as the hex checksum.
							if (buf[buffIdx] != '\n' && buf[buffIdx] != '\r') {
								if (buffIdx >= 4) {
									nSUM += buf[buffIdx - 4];
								}
							}

							// インデックスを進める
							buffIdx++;

							// Once every 256 stored bytes (at buffIdx 257, 513, ...), the reader
							// pauses 20 ms and sends "*\r\n" to the peer while the line is still
							// arriving.
							if ((buffIdx != 1) && ((buffIdx % 256) == 1)) {
								try {
									Thread.sleep(20);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
								BtCommService.this.send("*\r\n");
							}

							// 最後まで受信していた場合終了
							if (buf[buffIdx - 1] == '\n') {
								isSUMGood = CheckCSUM(buf, buffIdx - 1, nSUM);
								isDataEnd = true;
								break;
							}

							// Only bytes that do not end the line reset readTime, so the timeout
							// counts from the last byte received. Bytes skipped before '@' never
							// reach this point.
							readTime = System.currentTimeMillis();
						} // while available end

						// タイムアウト検知確認
						if (!isDataEnd) {
							// With the default constructor this limit is TIMEOUT_THRESHOLD, 10000
							// ms.
							if (mTimeoutThreshold < (System.currentTimeMillis() - readTime)) {
								isTimeout = true;
								break;
							}
						}
					}

					// タイムアウト処理
					if (isTimeout) {
						// With the continue flag set, a timeout only restarts the clock and the
						// thread keeps listening. Without it, MSG_RECEIVE_TIMEOUT is posted and
						// the thread exits for good.
						if (mConnectedContinue) {
							// 受信継続なのでタイムアウトを利用しない
							readTime = System.currentTimeMillis();

						} else {
							// 受信タイムアウトなのでループ脱出
							mHandler.obtainMessage(MSG_RECEIVE_TIMEOUT).sendToTarget();
							break;
						}
					} else {
						// マスタからのデータ読み込み完了

						// バッファサイズが0以上あれば、Messageを発行
						// バッファサイズが0の場合は、読み込みに失敗
						// マスタの反応を待つ状態に戻す
						if (buffIdx > 0) {
							// Clearing mSendMessage here blocks the busy-wait below until send(),
							// receiveErrorEnd() or stopOfConnectedThread() sets it again.
							mSendMessage = false;
							if (mStop) {
								break;
							}
							// チェックサム不正
							if (!isSUMGood) {
								try {
									Thread.sleep(200);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
								// buf is passed itself, not copied, and the next frame clears and
								// overwrites it. The handler has to use the bytes before it sends
								// the next command.
								mHandler.obtainMessage(MSG_RECEIVE_CHECKSUM, buffIdx - 1, -1, buf).sendToTarget();
							} else {
								// 送信
								mHandler.obtainMessage(MSG_READ, buffIdx - 1, -1, buf).sendToTarget();
							}
						}

						// This loop spins with no sleep until the next send or a stop, so no
						// further line is read until the app answers the current one.
						while (!mSendMessage) {
							// すでに読み込めたので、マスタへの送信リクエストを待つ
							if (mStop) {
								break;
							}
						}

						// 初期化
						readTime = System.currentTimeMillis();
					}

					if (mConnectedContinue) {
						// 初期化
						readTime = System.currentTimeMillis();
					}
				} catch (IOException e) {
					if (mStop) {
						break;
					}
					mHandler.obtainMessage(MSG_DEVICE_COMMUNICATION_ERROR).sendToTarget();
					break;
				}

			} // while end
		}

		/**
		 * nIndex is the position of the LF, or of CR when the line ends in CR LF. The four bytes
		 * nIndex-5..nIndex-2 are taken as uppercase hex digits, the top digit first.
		 */
		private boolean CheckCSUM(byte[] s, int nIndex, int nSUM) {
			boolean bCheckCSUM;
			int nSUMTail = 0;

			if (nIndex < 5 || nIndex > s.length) {
				return false;
			}

			// Bytes above '9' (57) are treated as 'A'-'F' (65 - 55 = 10). For example "01A3" gives
			// 0x01A3, and only its low byte 0xA3 is compared.
			if (s[nIndex - 5] > 57)
				nSUMTail = (s[nIndex - 5] - 55);
			else
				nSUMTail = (s[nIndex - 5] - 48);

			nSUMTail *= 16;

			if (s[nIndex - 4] > 57)
				nSUMTail += (s[nIndex - 4] - 55);
			else
				nSUMTail += (s[nIndex - 4] - 48);

			nSUMTail *= 16;

			if (s[nIndex - 3] > 57)
				nSUMTail += (s[nIndex - 3] - 55);
			else
				nSUMTail += (s[nIndex - 3] - 48);

			nSUMTail *= 16;

			if (s[nIndex - 2] > 57)
				nSUMTail += (s[nIndex - 2] - 55);
			else
				nSUMTail += (s[nIndex - 2] - 48);

			// Only the low 8 bits of both the running sum and the stated value are compared.
			nSUMTail &= 255;

			if ((nSUM & 255) != nSUMTail)
				bCheckCSUM = false;
			else
				bCheckCSUM = true;

			return bCheckCSUM;
		}

		/**
		 * Write to the connected OutStream.
		 * 
		 * @param pBbuff
		 *            The bytes to write
		 */
		public void write(byte[] pBbuff) {
			try {
				// Write errors are ignored, so the caller never learns a send was lost.
				mmOutStream.write(pBbuff);
			} catch (Exception e) {
			}
		}

		/**
		 * ソケットを閉じてスレッドを終了させる
		 */
		public void cancel() {
			try {
				// mStop is set before close() so that the IOException close() raises in run() is
				// taken as a requested stop and not reported as MSG_DEVICE_COMMUNICATION_ERROR.
				mStop = true;
				if (mmSocket != null) {
					mmSocket.close();
					Thread.sleep(200);
				}
			} catch (IOException | InterruptedException e) {
			}
		}
	}

	private class TryConnectThread extends Thread {
		private final BluetoothDevice mmDevice; // 接続DEVICE
		private final BluetoothSocket mmSocket; // 接続待機中のSOCKET
		private String mSocketType = null; // 接続方式
		private String mPinCode;
		private int mSecure;

		public TryConnectThread(BluetoothDevice pDevice, String pPinCode, int pSecure) {
			mmDevice = pDevice;
			BluetoothSocket tmp = null;

			// Get a BluetoothSocket for a connection with the
			// given BluetoothDevice

			if (pSecure == 3) {
				mSocketType = "Insecure";
			} else {
				mSocketType = "Secure";
			}
			mPinCode = pPinCode;
			mSecure = pSecure;
			tmp = getSocket(pDevice, pSecure);
			mmSocket = tmp;
		}

		public void run() {
			 setName("ConnectThread" + mSocketType);

			// Always cancel discovery because it will slow down a connection
			mAdapter.cancelDiscovery();

			try {
				if (mSecure == 3) {
					if (!createPairing(mAdapter, mmDevice, mPinCode)) {
						connectionFailed();
						return;
					}
				}
				// 接続試行
				mmSocket.connect();
			} catch (IOException e) {
				try {
					mmSocket.close();
				} catch (IOException e2) {
				}
				connectionFailed();
				return;
			}

			// After connecting, only the state is set to CONNECTED; no ConnectedThread is started
			// for this socket. The thread stays in mTryConnectThread, so stop() closes the socket,
			// and a running ConnectThread is left alone.

			// 接続された状態を通知
			setState(STATE_CONNECTED);
		}

		/**
		 * ソケットを閉じてスレッドを終了させる
		 */
		public void cancel() {
			try {
				mmSocket.close();
			} catch (IOException e) {
			}
		}
	}
}
