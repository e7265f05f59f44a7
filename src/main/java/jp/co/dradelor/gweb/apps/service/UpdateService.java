/*
 * Runs an app self-update as a three-stage IntentService, with the stage taken from an int extra.
 * Stage 0 posts an "update available" notification, stage 1 downloads the newest package from the
 * configured server, and stage 2 opens the system installer for a downloaded file. Each
 * notification that leads on carries a PendingIntent that restarts this same service at the next
 * stage and passes back the run type and photo data path, so loadSystemSettings rebuilds the same
 * settings. The static checkIfExistUpdate asks the server on its own whether an update exists.
 */
package jp.co.dradelor.gweb.apps.service;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.telephony.TelephonyManager;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;

import jp.co.dradelor.gweb.common.net.InternetAccess;
import jp.co.dradelor.gweb.data.access.DataSystemAccess;
import jp.co.dradelor.gweb.data.common.DataSystem;
import jp.co.dradelor.gweb.reinforcement.ybm.R;

public class UpdateService extends IntentService{
	/**
	 * The version check reports an update only when the server reply equals this string exactly;
	 * any other reply, including null, means no update.
	 */
	private static final String CHECK_RESULT_HAVE_UPDATE = "1";
	private static final String CLASS_TAG = "UpdateService";
	
	/**
	 * The download error notification reuses the downloaded id, so whichever of the two is posted
	 * later replaces the other.
	 */
	private final int NOTIFICATION_ID_HAVE_UPDATE = 1;
	private final int NOTIFICATION_ID_DOWNLOADING = 2;
	private final int NOTIFICATION_ID_DOWNLOADED = 3;
	
	private NotificationManager mNotificationManager;
	private DataSystem mDataSystem;
	private InternetAccess mInternetAccess;
	private String mDownloadedFilePath;
	/**
	 * Run type and photo data path from the starting intent, kept so the notification intents can
	 * hand them to the next stage.
	 */
	private String mRunType;
	private String mPhotoDataPath;
	
	/**
	 * Extra keys for the stage number and the downloaded file path; the stage values 0, 1 and 2
	 * below choose the branch in onHandleIntent.
	 */
	private final String INTENT_EXTRA_KEY_IDENTIFIER = "Intent_Start_Stage";
	private final String INTENT_EXTRA_KEY_FILE_NAME = "Intent_FileName";
	private final int SERVICE_START_KBN_VERCHECKER = 0;
	private final int SERVICE_START_KBN_DOWNLOADING = 1;
	private final int SERVICE_START_KBN_DOWNLOADED = 2;
	/**
	 * コンストラクタ
	 */
	public UpdateService() {
		super(CLASS_TAG);
	}

	@Override
	public void onCreate(){
		super.onCreate();
		// InternetAccess is built once per service instance, and its server settings are filled in
		// again each time an intent is handled.
		mNotificationManager = (NotificationManager)this.getSystemService(NOTIFICATION_SERVICE);
		mInternetAccess = new InternetAccess(true);
	}
	
	@Override
	public void onDestroy(){
		super.onDestroy();
	}
	
	/* (非 Javadoc)
	 * @see android.app.IntentService#onHandleIntent(android.content.Intent)
	 */
	protected void onHandleIntent(Intent pIntent) {
		// A missing stage extra defaults to the download stage, so a bare start intent
		// downloads rather than only notifying.
		int startStage = pIntent.getIntExtra(INTENT_EXTRA_KEY_IDENTIFIER, SERVICE_START_KBN_DOWNLOADING);
		
		String runType = pIntent.getStringExtra("RUNTYPE");
		String photoDatapath = pIntent.getStringExtra("PHOT_DATA_PATH");
		mRunType = runType;
		mPhotoDataPath = photoDatapath;
		
		// If loading settings fails, mDataSystem is null and the service stops here.
		loadSystemSettings(runType, photoDatapath);
		if (mDataSystem == null) {
			stopSelf();
			return;
		}
		
		// Device and server settings must be copied into the shared InternetAccess before
		// getLastestApk, which sends its request through it.
		mInternetAccess.setModel(mDataSystem.getModel());
		mInternetAccess.setPhoneNumber(mDataSystem.getPhoneNumber());
		mInternetAccess.setAssemblyVersion(mDataSystem.getAssemblyVersion());
		mInternetAccess.setSendWorkPath(mDataSystem.getSendWorkPath());
		mInternetAccess.setServerURL(mDataSystem.getServerURL());
		mInternetAccess.setServerUser(mDataSystem.getServerUser());
		mInternetAccess.setServerPassword(mDataSystem.getServerPassword());
		
		// Example: stage 0 only posts the notification. Tapping it starts stage 1, which
		// downloads, posts Downloaded and opens the installer. Tapping Downloaded later starts
		// stage 2 with the saved path.
		switch (startStage) {
		case SERVICE_START_KBN_VERCHECKER:
			showNotification(NotifyType.Have_update);
			stopSelf();
			break;
		case SERVICE_START_KBN_DOWNLOADING:
			showNotification(NotifyType.Downloading);
			// On failure the error notification is posted inside this call and the path is
			// cleared, so the Downloaded notification is not posted over it.
			getLastestApk();
			if (mDownloadedFilePath != null) {
				showNotification(NotifyType.Downloaded);
			}
			stopSelf();
			break;
		case SERVICE_START_KBN_DOWNLOADED:
			// The path comes from the extra set by the Downloaded notification; a null path makes
			// startInstallation do nothing.
			startInstallation(pIntent.getStringExtra(INTENT_EXTRA_KEY_FILE_NAME));
			stopSelf();
			break;
		default:
			stopSelf();
			break;
		}
	}
	
	private void startInstallation(String pApkPath){
		// The installer opens only for a non-null path whose archive passes the package and
		// signature check; otherwise nothing happens and no message is shown.
		if (pApkPath != null && isSignedAsThisPackage(pApkPath)){
			Intent intentInstall = new Intent();
			//インテントに「起動」アクションをセットします
			intentInstall.setAction(Intent.ACTION_VIEW);
			// NEW_TASK is required because the activity is started from a service context, which
			// has no task of its own.
			intentInstall.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			//データと型を指定しインテントに加えます
			intentInstall.setDataAndType(Uri.fromFile(new File(pApkPath)), "application/vnd.android.package-archive");
			
			//アクティビティを起動します
			startActivity(intentInstall);
		}	
	}
	
	/**
	 * Returns true only when the archive declares this app's package name and carries a non-empty
	 * signature array that equals the installed app's signatures element by element, in order. An
	 * unreadable archive or any exception gives false.
	 */
	private boolean isSignedAsThisPackage(String pApkPath){
		try {
			PackageManager packageManager = this.getPackageManager();
			PackageInfo archiveInfo = packageManager.getPackageArchiveInfo(
					pApkPath, PackageManager.GET_SIGNATURES);
			if (archiveInfo == null || !this.getPackageName().equals(archiveInfo.packageName)){
				return false;
			}
			PackageInfo ownInfo = packageManager.getPackageInfo(
					this.getPackageName(), PackageManager.GET_SIGNATURES);
			Signature[] archiveSignatures = archiveInfo.signatures;
			Signature[] ownSignatures = ownInfo.signatures;
			return archiveSignatures != null && archiveSignatures.length > 0
					&& Arrays.equals(archiveSignatures, ownSignatures);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
	
	private enum NotifyType{
		Have_update,
		Downloading,
		Downloaded,
		DownloadError
	}
	
	/**
	 * Every current notification of this app is cleared first, so posting Downloaded removes the
	 * Downloading notification and only the latest stage stays visible.
	 */
	private void showNotification(NotifyType pNotifyType) {
		//すべての現在のNotificationsを消す
		mNotificationManager.cancelAll();
		
		if (pNotifyType == NotifyType.Have_update){
			Notification notification = new Notification(
				android.R.drawable.ic_dialog_info,
				this.getText(R.string.update_notification_ticker_text_have_update),
				System.currentTimeMillis());
			
			
			Intent nextIntent = new Intent();
			nextIntent.setComponent(new ComponentName(this.getPackageName(), this.getClass().getName()));
			nextIntent.putExtra(INTENT_EXTRA_KEY_IDENTIFIER, SERVICE_START_KBN_DOWNLOADING);
			nextIntent.putExtra("RUNTYPE", mRunType);
			nextIntent.putExtra("PHOT_DATA_PATH", mPhotoDataPath);
			// PendingIntent matching ignores extras. With request code 0 and FLAG_CANCEL_CURRENT,
			// an earlier pending intent for this service is cancelled and replaced, so a tap
			// delivers the extras set here.
			PendingIntent contentIntent = PendingIntent.getService(getApplicationContext(),
					0, nextIntent, PendingIntent.FLAG_CANCEL_CURRENT);
					
			notification.setLatestEventInfo(getApplicationContext(),
					this.getText(R.string.update_notification_content_title_have_update),
					this.getText(R.string.update_notification_content_text_have_update),
					contentIntent);
	
			//Notificationを送信する
			mNotificationManager.notify(NOTIFICATION_ID_HAVE_UPDATE, notification);
		}else if (pNotifyType == NotifyType.Downloading){
			Notification notification = new Notification(
				android.R.drawable.stat_sys_download,
				this.getText(R.string.update_notification_ticker_text_downloading),
				System.currentTimeMillis());
			
			
			Intent nextIntent = new Intent();
			PendingIntent contentIntent = PendingIntent.getService(getApplicationContext(),
					0, nextIntent, PendingIntent.FLAG_CANCEL_CURRENT);
					
			notification.setLatestEventInfo(getApplicationContext(),
					this.getText(R.string.update_notification_content_title_downloading),
					this.getText(R.string.update_notification_content_text_downloading),
					contentIntent);
	
			//Notificationを送信する
			mNotificationManager.notify(NOTIFICATION_ID_DOWNLOADING, notification);
		}else if (pNotifyType == NotifyType.Downloaded){
			Notification notification = new Notification(
				android.R.drawable.ic_dialog_info,
				this.getText(R.string.update_notification_ticker_text_downloaded),
				System.currentTimeMillis());
			
			
			Intent nextIntent = new Intent();
			nextIntent.setComponent(new ComponentName(this.getPackageName(), this.getClass().getName()));
			nextIntent.putExtra(INTENT_EXTRA_KEY_IDENTIFIER, SERVICE_START_KBN_DOWNLOADED);
			nextIntent.putExtra(INTENT_EXTRA_KEY_FILE_NAME, mDownloadedFilePath);
			nextIntent.putExtra("RUNTYPE", mRunType);
			nextIntent.putExtra("PHOT_DATA_PATH", mPhotoDataPath);
			PendingIntent contentIntent = PendingIntent.getService(getApplicationContext(),
					0, nextIntent, PendingIntent.FLAG_CANCEL_CURRENT);
					
			notification.setLatestEventInfo(getApplicationContext(),
					this.getText(R.string.update_notification_content_title_downloaded),
					this.getText(R.string.update_notification_content_text_downloaded),
					contentIntent);
	
			//Notificationを送信する
			mNotificationManager.notify(NOTIFICATION_ID_DOWNLOADED, notification);
			
			try {
				Thread.sleep(1000);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			// The installer is opened at once, without waiting for a tap. The notification's stage
			// 2 intent lets the user reopen it later with the same path.
			startInstallation(mDownloadedFilePath);
		}else if (pNotifyType == NotifyType.DownloadError){
			Notification notification = new Notification(
				android.R.drawable.stat_sys_warning,
				this.getText(R.string.update_notification_ticker_text_download_failed),
				System.currentTimeMillis());
			
			
			Intent nextIntent = new Intent();
			PendingIntent contentIntent = PendingIntent.getService(getApplicationContext(),
					0, nextIntent, PendingIntent.FLAG_CANCEL_CURRENT);
					
			notification.setLatestEventInfo(getApplicationContext(),
					this.getText(R.string.update_notification_content_title_download_failed),
					this.getText(R.string.update_notification_content_text_download_failed),
					contentIntent);
	
			//Notificationを送信する
			mNotificationManager.notify(NOTIFICATION_ID_DOWNLOADED, notification);
		}
	}

	/**
	 * パッケージのバージョンチエック
	 * @param pDataSystem システム定義データ
	 * @param pPkgName パッケージ名
	 * @return boolean true:更新あり false:更新なし
	 * @throws Exception
	 */
	public static boolean checkIfExistUpdate(DataSystem pDataSystem, String pPkgName) throws Exception{
		// Builds its own InternetAccess from the given settings, so it does not need a running
		// service; any exception from the request reaches the caller.
		InternetAccess internetAccess = new InternetAccess();
		
		internetAccess.setModel(pDataSystem.getModel());
		internetAccess.setPhoneNumber(pDataSystem.getPhoneNumber());
		internetAccess.setAssemblyVersion(pDataSystem.getAssemblyVersion());
		internetAccess.setSendWorkPath(pDataSystem.getSendWorkPath());
		internetAccess.setServerURL(pDataSystem.getServerURL());
		internetAccess.setServerUser(pDataSystem.getServerUser());
		internetAccess.setServerPassword(pDataSystem.getServerPassword());
		
		HashMap<String, String> paraMap = new HashMap<String, String>();
		paraMap.put("mode", "dpgvercheck");
		paraMap.put("pkg", pPkgName);
		paraMap.put("pver", pDataSystem.getAssemblyVersion());
		
		String resultCount = internetAccess.downloadData(null, paraMap);
		
		// Example: a reply of "1" gives true, while "0", "" or null gives false, because equals is
		// called on the constant.
		return CHECK_RESULT_HAVE_UPDATE.equals(resultCount);
	}
	
	/**
	 * Sends mode dprogram with this app's package name and current version name. The string that
	 * downloadData returns is kept as the local file path used by the Downloaded notification and
	 * the installer.
	 */
	private void getLastestApk(){
		try{	
			HashMap<String, String> paraMap = new HashMap<String, String>();
			paraMap.put("mode", "dprogram");
			paraMap.put("pkg", this.getPackageName());
			paraMap.put("pver", mDataSystem.getAssemblyVersion());
			
			mDownloadedFilePath = mInternetAccess.downloadData("", paraMap);
		}catch (Exception e) {
			e.printStackTrace();
			mDownloadedFilePath = null;
			showNotification(NotifyType.DownloadError);
		}
	}

	/**
	 * A failed settings, phone or version lookup leaves mDataSystem null.
	 */
	private void loadSystemSettings(String pRunType, String pPhotoDatapath) {
		try {
			// Settings come from DataSystemAccess for the given run type and photo path; the phone
			// number and version name are then set from the device and the installed package.
			this.mDataSystem = DataSystemAccess.GetDataSystem(pRunType, pPhotoDatapath);
			
			//*****電話番号取得*****
			//電話番号を取得する
			TelephonyManager telephonyManager = 
			   (TelephonyManager)this.getSystemService(TELEPHONY_SERVICE);
			// Without the phone state permission this call throws a SecurityException, which also
			// ends in null settings and stops the service.
			String line1Number = telephonyManager.getLine1Number();
			this.mDataSystem.setPhoneNumber(line1Number);
			
			String packageName = this.getPackageName();
			//バージョン情報の取得
			PackageInfo packageInfo = this.getPackageManager().getPackageInfo(
					packageName, PackageManager.GET_META_DATA);
			// This versionName is the value sent as pver in the download request.
			this.mDataSystem.setAssemblyVersion(packageInfo.versionName);
		} catch (Exception e) {
			e.printStackTrace();
			this.mDataSystem = null;
		}
	}
}
