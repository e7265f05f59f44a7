/*
 * Uploads one koban's point data from the device to the server and then hands control back to the
 * list screen. initialize_end copies the connection settings from DataSystem into an
 * InternetAccess, shows a cancelable ProgressDialog and starts the sendMain worker thread. The
 * worker uploads the point data, then any pending error data, and shares its results with the UI
 * through fields such as mErrorCnt, mSendCnt, mStrResultErrorMsg and mInternetResult. Progress
 * text and the final result reach the UI thread as progressbarHandler messages. The cancel
 * listener and the worker coordinate through mCancel and mCancelAlert, and activityClose returns a
 * result code that depends on whether anything was sent.
 */
package jp.co.dradelor.gweb.apps.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.UUID;

import jp.co.dradelor.gweb.common.base.GWebBaseActivity;
import jp.co.dradelor.gweb.common.crypt.ComCrypt;
import jp.co.dradelor.gweb.common.crypt.ComputeHash;
import jp.co.dradelor.gweb.common.net.InternetAccess;
import jp.co.dradelor.gweb.common.util.FileAccess;
import jp.co.dradelor.gweb.common.util.MessageDialog;
import jp.co.dradelor.gweb.common.zip.ZipUtil;
import jp.co.dradelor.gweb.data.access.ErrorData;
import jp.co.dradelor.gweb.data.common.DataSystem;
import jp.co.dradelor.gweb.reinforcement.ybm.R;

/**
 * ポイントデータ送信画面です。
 */
public class DataSendActivity extends GWebBaseActivity {

	/** ＭＳＧデータKEY 受渡データ：Key.KOBAN */
	public final static String DELI_KEY_KOBAN = "KOBAN";

	/** ＭＳＧデータKEY 受渡データ：Key.DATAPATH */
	public final static String DELI_KEY_DATAPATH = "DATAPATH";

	private String mKOBAN;						// 工番
	private String mDATAPATH;					// データパス
	/**
	 * Holds the value returned by sendPointData. Because the error file is only uploaded after the
	 * point upload succeeds, at most one failure is counted per run, so this is 0 or 1.
	 */
	private int mErrorCnt = 0;					// 送信エラー件数
	/**
	 * Incremented only after the upload completes as a whole. activityClose uses it to pick the
	 * result code returned to the list screen.
	 */
	private int mSendCnt = 0;					// 送信成功件数
	/**
	 * Written on the UI thread by the cancel dialog and read by the worker thread.
	 */
	private boolean mCancel = false;			// 中断
	/**
	 * While this is true the worker waits at the start of sendPointData. This lets the user answer
	 * the stop prompt before any upload begins.
	 */
	private boolean mCancelAlert = false;		// 中断アラート
	/**
	 * Set to "" in initialize_end. A non-empty value sends case 2 of the handler to the failure
	 * dialog instead of the error-count check.
	 */
	private String mStrResultErrorMsg;			// 送信処理の例外メッセージ
	/**
	 * Kept so that the message can be shown again when the dialog is re-created after the user
	 * declines to stop.
	 */
	private String mStrMsg;						// ProgressDialogの表示メッセージ
	public static final String SEND_FILE_NAME = "SendSekouFile";

	private ProgressDialog mProgressDlg;		// ProgressDialog
	private DialogInterface.OnCancelListener mCancelListener;

	private DataSystem mDataSystem = null;
	private InternetAccess mInternetAccess;	// InternetAccessクラス
	/**
	 * Raw reply from the last uploadFile call. "0" means success, and case 2 of the handler parses
	 * any other reply into the error text.
	 */
	private String mInternetResult = null;		// アップロード結果

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// レイアウトをセット
		setContentView(R.layout.datasend);
		// 親クラス処理
		super.onCreate(savedInstanceState);
	}

	/**
	 * オーバーライド:初期化処理開始
	 */
	@Override
	protected void initialize_begin() {

		// DataSystemを取得する
		this.mDataSystem = getDataSystem();
		
		this.mErrorCnt = 0;
		this.mSendCnt = 0;
		this.mCancel = false;
	}

	/**
	 * オーバーライド:初期化処理終了
	 */
	@Override
	protected void initialize_end() {

		// 送信対象工番の取得
		this.mKOBAN = this.getDeliveryData(MainListActivity.class, DELI_KEY_KOBAN);
		this.mDATAPATH = this.getDeliveryData(MainListActivity.class, DELI_KEY_DATAPATH);
		this.mStrResultErrorMsg = "";

		// ProgressDialogの使用
		final String title = this.getString(R.string.datasend_message_send_message1);
		final String message = this.getString(R.string.datasend_message_send_message2);

		// ProgressDialogキャンセル時のリスナー
		mCancelListener = new DialogInterface.OnCancelListener() {

			// Cancelling the ProgressDialog closes it. This listener asks for confirmation and
			// then shows a fresh dialog, using the same listener, so progress stays visible.
			public void onCancel(DialogInterface dialog) {
				// 送信停止中のメッセージを表示する
				if (mCancel == false) {
					// 送信停止を確認する
					MessageDialog.showConfirmYesDialog(DataSendActivity.this, getText(R.string.common_alert_title_question), getText(R.string.datasend_message_send_stop_confirm), new DialogInterface.OnClickListener() {

						// "Yes" branch: marks the send as stopped and shows the stop message. The
						// worker checks mCancel before each phase, and sendMain's finally block
						// closes the screen directly when it is set.
						public void onClick(DialogInterface dialog, int which) {

							// 送信中断のフラグをセット
							mCancel = true;
							mCancelAlert = false;
							mProgressDlg.dismiss();

							// Progressbarの表示
							mProgressDlg = ProgressDialog.show(DataSendActivity.this, title, getString(R.string.datasend_message_send_stop_message), false, true, mCancelListener);
						}
					}, new DialogInterface.OnClickListener() {
						// "No" branch: restores the last progress text held in mStrMsg.
						public void onClick(DialogInterface dialog, int whichButton) {

							// 中断しないのでフラグを戻す
							mCancel = false;
							mCancelAlert = false;
							mProgressDlg.dismiss();
						
							// Progressbarの表示
							mProgressDlg = ProgressDialog.show(DataSendActivity.this, title, mStrMsg, false, true, mCancelListener);
						}
					});
					// Set after the non-blocking confirm dialog is shown, so the worker pauses
					// until one of the two buttons clears it. Once mCancel is true, later cancels
					// only dismiss the dialog without asking again.
					mCancelAlert = true;
				}
			}
		};

		// InternetAccessを生成して初期化
		mInternetAccess = new InternetAccess();
		
		// パラメーター設定
		// 端末機種名
		mInternetAccess.setModel(mDataSystem.getModel());
		// 端末電話番号
		mInternetAccess.setPhoneNumber(mDataSystem.getPhoneNumber());
		// アセンブリバージョン
		mInternetAccess.setAssemblyVersion(mDataSystem.getAssemblyVersion());

		// ワークパス
		mInternetAccess.setSendWorkPath(mDataSystem.getSendWorkPath());
		
		// サーバーURL
		mInternetAccess.setServerURL(mDataSystem.getServerURL());
		// BASIC認証ユーザー
		mInternetAccess.setServerUser(mDataSystem.getServerUser());
		// BASIC認証パスワード
		mInternetAccess.setServerPassword(mDataSystem.getServerPassword());

		// Progressbarの表示
		mProgressDlg = ProgressDialog.show(this, title, message, false, true, mCancelListener);

		// メイン処理
		new Thread(sendMain).start();
	}

	/**
	 * オーバーライド:前画面ボタン押下
	 */
	@Override
	protected void onPreviosKeyPush() {
		// 画面クローズ処理
		activityClose();
	}

	/**
	 * 
	 * 前画面遷移処理
	 * 
	 * 
	 */
	private void activityClose() {
		// 遷移先画面作成
		Intent intent = new Intent(this, MainListActivity.class);
		// RESULT_DATA_UPDATE tells the list screen that at least one send succeeded;
		// RESULT_DATA_NO_UPDATE means nothing was sent.
		if (this.mSendCnt != 0) {
			// 前画面へ遷移（送信あり）
			previousActivity(intent, RESULT_DATA_UPDATE);
		} else {
			// 前画面へ遷移（送信なし）
			previousActivity(intent, RESULT_DATA_NO_UPDATE);
		}
	}

	/**
	 * アラートメッセージの表示を変更します。
	 * 
	 * @param pMsg	メッセージ
	 */
	protected void changeAlertMessage(String pMsg) {

		// Runs on the worker thread, so it only stores the text and posts message 1. Case 1 of the
		// handler then applies the text on the handler's thread. Updates are skipped while no
		// dialog is showing.
		if (this.mProgressDlg != null && this.mProgressDlg.isShowing()) {
			mStrMsg = pMsg;
			progressbarHandler.sendEmptyMessage(1);
		}
	}

	/**
	 * メイン処理
	 */
	private Runnable sendMain = new Runnable() {
		public void run() {
			// Each phase is skipped if the user has already stopped. An exception from either
			// phase is caught here and its message is stored for the handler.
			try {
	
				// ポイントデータを送信します。
				if (mCancel == false) {
					mErrorCnt = sendPointData();
				}
	
				// エラーデータを送信します。
				if (mCancel == false) {
					// The int returned here is not stored. Only an exception from this phase
					// reaches mStrResultErrorMsg.
					sendErrorData(mInternetAccess);
				}
				
			} catch (Exception e) {
				e.printStackTrace();
				mStrResultErrorMsg= e.getMessage();
	    	} finally {
				mProgressDlg.dismiss();
				
				// If the send was not stopped, message 2 lets the handler choose between closing
				// the screen and showing an error. If it was stopped, the screen closes with no
				// result dialog.
				if (mCancel == false) {
			    	progressbarHandler.sendEmptyMessage(2);
				} else {
					// ProgressDialogを削除
					mProgressDlg.dismiss();
					// 画面クローズ処理
					activityClose();
				}
	    	}
		}
	};

	/**
	 * エラーデータ送信処理
	 * 
	 * @param InternetAccess pInternetAccess		InternetAccessインスタンス
	 * @return 送信処理結果	0:正常、-1:異常
	 */
	private int sendErrorData(InternetAccess pInternetAccess) throws Exception {

		// Returns -1 if ErrorData.SendData returns a negative value, otherwise 0.
		int result = 0;
		int subResult = 0;

		// メッセージ表示を変更
		changeAlertMessage(R.string.datasend_message_send_error);

		// エラーデータの送信
		ErrorData senderror = new ErrorData();
		subResult = senderror.SendData(pInternetAccess ,mDataSystem);
		if (subResult < 0) {
			result = -1;
		}
		return result;
	}

	/**
	 * ポイントデータを送信します。
	 * 
	 * @return エラー件数（0:正常、1以上:異常発生）
	 */
	private int sendPointData() {
		// Incremented once for each upload whose reply is not "0". Exceptions do not add to it;
		// they set mStrResultErrorMsg instead.
		int errorCnt = 0;

		try {
			// 送信ファイル名
			String strSendFileName = "";
			// ZIPファイル名
			String strZipFileName = "";

			// 共通鍵
			String strSHAREKEY;

			ComCrypt crypt = null;

			String hashValue = "";
			
			// アラートメッセージが表示されたあと中断を開始する
			while (this.mCancelAlert) {
				// Polls every 100 ms while the stop prompt is open. Only this single check
				// happens, before the first upload.
				Thread.sleep(100);
			}
			if (this.mCancel) {
				return errorCnt;
			}

			// メッセージ表示を変更
			changeAlertMessage(MessageFormat.format(this.getString(R.string.datasend_message_send_message3), mKOBAN));
	
			// 暗号化済みファイルの有無を確認
			File file_check = new File(mDATAPATH + mKOBAN + ".crp");
			// If an already-encrypted .crp file exists for the koban, it is sent as-is in "udatac"
			// mode and the method returns early, skipping the zip path below. mDATAPATH must end
			// with a separator, because paths are built by plain concatenation.
			if (file_check.exists()) {
	
				// 作業フォルダの作成
				File file = new File(this.mDataSystem.getSendWorkPath());
				if (!file.exists()) {
					file.mkdir();
				}
	
				// A random UUID name keeps each send's temporary file distinct within the shared
				// work folder.
				UUID uniqueid = UUID.randomUUID();
				strSendFileName = this.mDataSystem.getSendWorkPath() + uniqueid + ".zips";
	
				// 送信ファイルを作成（ZIPを省略する）
				FileAccess.copyFile(mDATAPATH + mKOBAN + ".crp", strSendFileName);
	
				// 共通鍵の作成（データパスの親フォルダ名から）
				File file_check1 = new File(mDATAPATH);
				File file_check2 = new File(file_check1.getParent());
				// The key is a fixed prefix plus the parent folder name of the data path. For
				// example, for "/data/proj/K1/" the parent is "/data/proj", so the prefix is
				// followed by "proj".
				strSHAREKEY = "GWeb" + file_check2.getName();
				
				//ダイジェストの作成
				hashValue = ComputeHash.ComputeFileHashMD5(strSendFileName);
				
				// パラメーター作成
				HashMap<String, String> paraMap = new HashMap<String, String>();
				// Unlike the "udata" request below, this request sends the derived folder key as
				// "dkey" and three extra photo fields: project name, address and person in charge.
				paraMap.put("mode", "udatac");
				paraMap.put("hash", hashValue);
				paraMap.put("dkey", strSHAREKEY);
				paraMap.put("kno", mKOBAN);
				paraMap.put("punique", mDataSystem.getPhoto_unique_id());
				paraMap.put("puser", mDataSystem.getPhoto_userid());
				paraMap.put("pprojno", mDataSystem.getPhoto_projectNo());
				paraMap.put("pprojname", mDataSystem.getPhoto_projectName());
				paraMap.put("pprojaddress", mDataSystem.getPhoto_projectAddress());
				paraMap.put("ptantoname", mDataSystem.getPhoto_tantoName());
	
				// ポイントデータアップロード
				mInternetResult = mInternetAccess.uploadFile(strSendFileName, paraMap);
				
				// Any reply other than exactly "0" counts as a failure, including null.
				if (!"0".equals(mInternetResult)) {
					errorCnt++;
				} else {
					// The error file is only uploaded once the point data has been accepted.
					// Success is recorded only when that second upload also returns "0", or at
					// once when there is no error file.
					File file_check_error = new File(mDATAPATH + mDataSystem.getErrorFile());
					if(file_check_error.exists()) {
						uniqueid = UUID.randomUUID();
						String strErrorSendFile = this.mDataSystem.getSendWorkPath() + uniqueid + ".zip";
						String strErrorSendFileC = this.mDataSystem.getSendWorkPath() + uniqueid + ".zips";
						ZipUtil.ZipFile(mDATAPATH + mDataSystem.getErrorFile(), strErrorSendFile);

						try {
							// The cipher is created only when an error file needs encrypting,
							// because the .crp data is already encrypted.
							crypt = new ComCrypt(DataSystem.SYSTEM_SHAREKEY);
						} catch (Exception e) {
							e.printStackTrace();
						}
						
						crypt.EncryptFile(strErrorSendFile, strErrorSendFileC);
						//ダイジェストの作成
						hashValue = ComputeHash.ComputeFileHashMD5(strErrorSendFileC);

						// パラメーター作成
						HashMap<String, String> paraMap1 = new HashMap<String, String>();
						paraMap1.put("mode", "upileerror");
						paraMap1.put("hash", hashValue);
						paraMap1.put("dkey", DataSystem.SYSTEM_SHAREKEY);
						paraMap1.put("kno", mKOBAN);
	
						//エラーファイルのアップロード
						mInternetResult = mInternetAccess.uploadFile(strErrorSendFileC, paraMap1);
						if (!"0".equals(mInternetResult)) {
							errorCnt++;
						} else {
							// 送信ステータスを保存する。
							SendStatus();
							// The status file is written before the counter is raised, so mSendCnt
							// counts sends that have also been marked locally.
							mSendCnt++;
						}
	
						// Both temporary files share one UUID and are removed whatever the upload
						// result.
						if (new File(strErrorSendFile).exists()) {
							FileAccess.deleteFile(new File(strErrorSendFile));
						}
						if (new File(strErrorSendFileC).exists()) {
							FileAccess.deleteFile(new File(strErrorSendFileC));
						}
	
					} else {
						// 送信ステータスを保存する。
						SendStatus();
						mSendCnt++;
					}
				}
				// Removes the copied .zips once the uploads on this path are finished, on success
				// or failure.
				if (new File(strSendFileName).exists()) {
					FileAccess.deleteFile(new File(strSendFileName));
				}
				return errorCnt;
			}

	
			// 作業フォルダの作成
			File file = new File(this.mDataSystem.getSendWorkPath());
			if (!file.exists()) {
				file.mkdir();
			}

			// The .zip and the .zips share one UUID, so each plaintext archive and its encrypted
			// form can be matched and removed together.
			UUID uniqueid = UUID.randomUUID();
			strZipFileName = this.mDataSystem.getSendWorkPath() + uniqueid + ".zip";
			strSendFileName = this.mDataSystem.getSendWorkPath() + uniqueid + ".zips";

			// 送信ファイルを作成（ZIP暗号化）
			// 写真ポイントデータと付属ファイルをＺＩＰ化
			ZipUtil.ZipFilesOnly(mDATAPATH, strZipFileName, this.mKOBAN, SEND_FILE_NAME);

			try {
				crypt = new ComCrypt(DataSystem.SYSTEM_SHAREKEY);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			// If ComCrypt construction failed above, crypt is still null here. The
			// NullPointerException is caught by the outer catch, which puts its message into
			// mStrResultErrorMsg.
			crypt.EncryptFile(strZipFileName, strSendFileName);
			//ダイジェストの作成
			hashValue = ComputeHash.ComputeFileHashMD5(strSendFileName);

			// パラメーター作成
			HashMap<String, String> paraMap = new HashMap<String, String>();
			// The system share key is sent as "dkey" because the file was encrypted with it just
			// above.
			paraMap.put("mode", "udata");
			paraMap.put("hash", hashValue);
			paraMap.put("dkey", DataSystem.SYSTEM_SHAREKEY);
			paraMap.put("kno", mKOBAN);
			paraMap.put("punique", mDataSystem.getPhoto_unique_id());
			paraMap.put("puser", mDataSystem.getPhoto_userid());
			paraMap.put("pprojno", mDataSystem.getPhoto_projectNo());

			// ポイントデータアップロード
			mInternetResult = mInternetAccess.uploadFile(strSendFileName, paraMap);
			// Same rule as the .crp path: only "0" counts as accepted, and the error file is sent
			// only after that.
			if (!"0".equals(mInternetResult)) {
				errorCnt++;
			} else {
				File file_check_error = new File(mDATAPATH + mDataSystem.getErrorFile());
				if(file_check_error.exists()) {
					uniqueid = UUID.randomUUID();
					String strErrorSendFile = this.mDataSystem.getSendWorkPath() + uniqueid + ".zip";
					String strErrorSendFileC = this.mDataSystem.getSendWorkPath() + uniqueid + ".zips";
					ZipUtil.ZipFile(mDATAPATH + mDataSystem.getErrorFile(), strErrorSendFile);
					// Reuses the cipher created for the point data.
					crypt.EncryptFile(strErrorSendFile, strErrorSendFileC);
					//ダイジェストの作成
					hashValue = ComputeHash.ComputeFileHashMD5(strErrorSendFileC);

					// パラメーター作成
					HashMap<String, String> paraMap1 = new HashMap<String, String>();
					paraMap1.put("mode", "upileerror");
					paraMap1.put("hash", hashValue);
					paraMap1.put("dkey", DataSystem.SYSTEM_SHAREKEY);
					paraMap1.put("kno", mKOBAN);

					//エラーファイルのアップロード
					mInternetResult = mInternetAccess.uploadFile(strErrorSendFileC, paraMap1);
					if (!"0".equals(mInternetResult)) {
						errorCnt++;
					} else {
						// 送信ステータスを保存する。
						SendStatus();
						mSendCnt++;
					}

					if (new File(strErrorSendFile).exists()) {
						FileAccess.deleteFile(new File(strErrorSendFile));
					}
					if (new File(strErrorSendFileC).exists()) {
						FileAccess.deleteFile(new File(strErrorSendFileC));
					}

				} else {
					// 送信ステータスを保存する。
					SendStatus();
					mSendCnt++;
				}
			}

			// 送信ファイルZIP/ZIP暗号を削除
			if (new File(strZipFileName).exists()) {
				FileAccess.deleteFile(new File(strZipFileName));
			}
			if (new File(strSendFileName).exists()) {
				FileAccess.deleteFile(new File(strSendFileName));
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			mStrResultErrorMsg= e.getMessage();
		}
		

		return errorCnt;
	}

	/**
	 * 送信ステータスを保存します
	 * @return 処理結果　true..成功
	 */
	private boolean SendStatus() {

		final String fileName;
		boolean bResult = false;
		// The status file lives in the koban's data folder under the name from getSendedFile. It
		// is opened with append false, so each call replaces its contents.
		fileName = mDATAPATH + mDataSystem.getSendedFile();
		BufferedWriter writer = null;
	
		try {
			// Only a CRLF is written, encoded as Shift_JIS. The file's presence marks the data as
			// sent.
			writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(fileName, false), "shift-jis"));
	
			writer.append("\r\n");
			writer.flush();
			// Closing here and again in finally is harmless, because closing a BufferedWriter that
			// is already closed does nothing.
			writer.close();
			bResult = true;
	
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (writer != null) {
					writer.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return bResult;
	}

	/**
	* Handler制御用ハンドラ<br>
	* handleMessageメソッド：<br>
	* 0→ProgressDialogの終了処理実行<br>
	* 1→ProgressDialogのメッセージ変更処理実行<br>
	* 2→送信完了処理<br>
	*/
	Handler progressbarHandler = new Handler() {
		// The handler is created with the activity instance, so these cases run on the thread that
		// built the activity and may touch dialogs there.
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 0:
					// ProgressDialogの終了
					if (mProgressDlg != null ) {
						mProgressDlg.dismiss();
					}
					break;
				case 1 :
					// ProgressDialogのメッセージ表示変更
					if (mProgressDlg != null && mProgressDlg.isShowing()) {
						mProgressDlg.setMessage(mStrMsg);
					}
					break;
				case 2 :
					// エラーメッセージがない場合
					if ("".equals(mStrResultErrorMsg)) {
						// Both conditions must hold to close quietly: no exception message and no
						// rejected upload.
						if (mErrorCnt == 0) {
	
							// 完了
							// 画面クローズ処理
							activityClose();
	
						} else {
							// 失敗
							String errorMsg = "";
	
							if (mInternetResult == null) {
								errorMsg = MessageFormat.format(DataSendActivity.this.getString(R.string.datasend_message_result_error), mKOBAN);
							} else {
								// The reply is read as "code;text". For example, "9;Busy" splits
								// into two parts with a first part other than "0", so substring(2)
								// yields "Busy". A reply without ";", or one starting with "0",
								// falls back to the generic message that names the koban.
								String[] str = mInternetResult.split(";");
	
								if (str.length >= 2) {
									if (str[0].equals("0")) {
										errorMsg = MessageFormat.format(DataSendActivity.this.getString(R.string.datasend_message_result_error), mKOBAN);
									} else {
										errorMsg = mInternetResult.substring(2);
									}
								} else {
									errorMsg = MessageFormat.format(DataSendActivity.this.getString(R.string.datasend_message_result_error), mKOBAN);
								}
							}
			
							// アラートダイアログの表示
							MessageDialog.showAlertDialog(DataSendActivity.this, getText(R.string.common_alert_title_error), errorMsg, new DialogInterface.OnClickListener() {
								// 「はい」が押された
								public void onClick(DialogInterface dialog, int which) {
									// 画面クローズ処理
									activityClose();
								}
							});
						}
	
					} else {
						// エラーメッセージがある場合
						String resMsg = MessageFormat.format(DataSendActivity.this.getString(R.string.datasend_message_result_failure), mStrResultErrorMsg);
						// The screen closes only after the user acknowledges the error, so results
						// return to the list screen through activityClose in every outcome.
						MessageDialog.showAlertDialog(DataSendActivity.this, getText(R.string.common_alert_title_error), resMsg, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								activityClose();
							}
						});
					}
		  			break;
			}
		}
	};
}
