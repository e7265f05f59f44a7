/*
 * Runs the app-update flow as a queued background service that downloads the newest APK, shows
 * progress, error and done notifications, and launches the package installer. onHandleIntent reads
 * a stage number from the intent; on the first intent it also loads system settings and builds one
 * shared InternetAccess from them. The download stage calls getLastestApk, which fills
 * mDownloadedFilePath, and then showNotification reads that field. Tapping the done notification
 * restarts the service with the install stage and the file path as extras, so installing can
 * happen in a later call.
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
import android.net.Uri;
import android.telephony.TelephonyManager;

import java.io.File;
import java.util.HashMap;

import jp.co.dradelor.gweb.common.net.InternetAccess;
import jp.co.dradelor.gweb.common.util.FileAccess;
import jp.co.dradelor.gweb.data.access.DataSystemAccess;
import jp.co.dradelor.gweb.data.common.DataSystem;
import jp.co.dradelor.gweb.reinforcement.ybm.R;

/**
 * [機　能] 本システム用アップデータ サービス
 * [説　明] NotificationManagerを使い、アップデート通知、ダウウンロードステータス、ダウウンロード完了状況等の通知
 *           機能を実現する。
 *          ユーザが通知をクリックしてから、本サービスがインストーラーを通知して、インストールを実行する。
 */
public class UpdateAppService extends IntentService {

    /**
     * Settings loaded once by loadSystemSettings; the shared InternetAccess takes its model, phone
     * number, version and server values from it.
     */
    private DataSystem mDataSystem;

    /**
     * Result of the last download: null on failure, "0" when nothing was saved, otherwise the APK
     * path inside the Update folder; showNotification(Downloaded) puts it in the tap intent.
     */
    private String mDownloadedFilePath;

    private NotificationManager mNotificationManager;

    /**
     * Only these three IDs are used for notifications, so every notice posted here replaces the
     * one before it; the error notice reuses the done ID.
     */
    private final int NOTIFICATION_ID_HAVE_UPDATE = 1;
    private final int NOTIFICATION_ID_DOWNLOADING = 2;
    private final int NOTIFICATION_ID_DOWNLOADED = 3;

    /**
     * The extra key holds one of the SERVICE_START_KBN_* stage numbers and selects the switch
     * branch in onHandleIntent.
     */
    private final String INTENT_EXTRA_KEY_IDENTIFIER = "Intent_Start_Stage";
    private final String INTENT_EXTRA_KEY_FILE_NAME = "Intent_FileName";

    private final int SERVICE_START_KBN_VERCHECKER = 0;

    private final int SERVICE_START_KBN_DOWNLOADING = 1;

    private final int SERVICE_START_KBN_DOWNLOADED = 2;

    private InternetAccess mInternetAccess = null;

    /**
     * The run type and photo path are kept so that notification intents can carry them into a
     * later start of this service.
     */
    private String mRunType = null;
    private String mPhotoDataPath = null;

    public final String UPDATE_WORK_FOLDER = "Update";

    private enum NotifyType {
        // アップデートあり
        Have_update,
        // ダウンロード中
        Downloading,
        // ダウンロードした
        Downloaded,
        // ダウンロードエラー
        DownloadError
    }

    private static final String CLASS_TAG = "UpdateAppService";

    public UpdateAppService() {
        super("UpdateAppService");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent pIntent) {

        // A missing stage extra defaults to the download stage, so a bare start intent downloads
        // straight away.
        int startStage = pIntent.getIntExtra(INTENT_EXTRA_KEY_IDENTIFIER,
                SERVICE_START_KBN_DOWNLOADING);

        // Settings and the connection object are built only for the first intent this instance
        // handles; later queued intents reuse them even if they carry different RUNTYPE or path
        // extras.
        if (mInternetAccess == null) {

            String runtype = pIntent.getStringExtra("RUNTYPE");
            
            String photoDataPath = pIntent.getStringExtra("PHOT_DATA_PATH");
            
            mRunType = runtype;
            mPhotoDataPath = photoDataPath;

            // システム設定をロードする
            loadSystemSettings(runtype, photoDataPath);

            mInternetAccess = new InternetAccess(true);

            mInternetAccess.setModel(mDataSystem.getModel());
            mInternetAccess.setPhoneNumber(mDataSystem.getPhoneNumber());
            mInternetAccess.setAssemblyVersion(mDataSystem.getAssemblyVersion());
            mInternetAccess.setSendWorkPath(mDataSystem.getSendWorkPath());
            mInternetAccess.setServerURL(mDataSystem.getServerURL());
            mInternetAccess.setServerUser(mDataSystem.getServerUser());
            mInternetAccess.setServerPassword(mDataSystem.getServerPassword());

        }

        switch (startStage) {

            // The version-check stage does nothing here and does not call stopSelf.
            case SERVICE_START_KBN_VERCHECKER:

                break;
            case SERVICE_START_KBN_DOWNLOADING:

                // ダウンロードステータスの通知を表示する
                showNotification(NotifyType.Downloading);

                // 最新のＡＰＫをダウンロードする
                getLastestApk();

                // Both null (download threw) and "0" count as no file, so the progress notice is
                // just removed; after an exception the error notice under the done ID stays
                // visible.
                if (mDownloadedFilePath == null) {
                    // ダウンロードステータスの通知をキャンセルする
                    mNotificationManager.cancel(NOTIFICATION_ID_DOWNLOADING);
                } else if (mDownloadedFilePath.equals("0")) {
                    mNotificationManager.cancel(NOTIFICATION_ID_DOWNLOADING);
                } else {

                    // ダウンロード完了通知を表示する
                    showNotification(NotifyType.Downloaded);

                }

                // Asks the service to stop once this stage is done.
                stopSelf();

                break;

            case SERVICE_START_KBN_DOWNLOADED:

                // The path comes from the extra that showNotification(Downloaded) put into the tap
                // intent.
                String apkFileName = pIntent.getStringExtra(INTENT_EXTRA_KEY_FILE_NAME);

                startInstallation(apkFileName);

                // Removes the done notice once the installer has been asked to start, so the same
                // APK cannot be started twice from it.
                mNotificationManager.cancel(NOTIFICATION_ID_DOWNLOADED);

                stopSelf();

                break;

            default:

                stopSelf();

                break;
        }

    }

    /**
     * Starts the system package installer for the APK at the path by viewing the file with the APK
     * MIME type; a null path does nothing.
     */
    private void startInstallation(String pApkPath) {

        if (pApkPath != null) {

            // インストール
            Intent intentInstall = new Intent();
            intentInstall.setAction(android.content.Intent.ACTION_VIEW);
            // The new-task flag is needed because an activity is started from a service context
            // rather than from an activity.
            intentInstall.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intentInstall.setDataAndType(Uri.fromFile(new File(pApkPath)),
                    "application/vnd.android.package-archive");
            startActivity(intentInstall);

        }

    }

    /**
     * Posts one notice for the given type after clearing all three IDs. The download-available and
     * done notices get tap intents that start this service at the download or install stage.
     * FLAG_CANCEL_CURRENT with request code 0 replaces any earlier pending intent for the same
     * target.
     */
    private void showNotification(NotifyType pNotifyType) {

        mNotificationManager.cancel(NOTIFICATION_ID_HAVE_UPDATE);
        mNotificationManager.cancel(NOTIFICATION_ID_DOWNLOADING);
        mNotificationManager.cancel(NOTIFICATION_ID_DOWNLOADED);

        if (pNotifyType == NotifyType.Have_update) {

            Notification notification = new Notification(android.R.drawable.ic_dialog_info,
                    getText(R.string.update_notification_ticker_text_have_update),
                    System.currentTimeMillis());

            Intent nextIntent = new Intent();
            nextIntent.setComponent(new ComponentName(getPackageName(), getClass().getName()));
            nextIntent.putExtra(INTENT_EXTRA_KEY_IDENTIFIER, SERVICE_START_KBN_DOWNLOADING);
            nextIntent.putExtra("RUNTYPE", mRunType);

            PendingIntent contentIntent = PendingIntent.getService(getApplicationContext(), 0,
                    nextIntent, PendingIntent.FLAG_CANCEL_CURRENT);

            notification.setLatestEventInfo(getApplicationContext(),
                    getText(R.string.update_notification_content_title_have_update),
                    getText(R.string.update_notification_content_text_have_update), contentIntent);

            mNotificationManager.notify(NOTIFICATION_ID_HAVE_UPDATE, notification);

        } else if (pNotifyType == NotifyType.Downloading) {

            Notification notification = new Notification(android.R.drawable.stat_sys_download,
                    getText(R.string.update_notification_ticker_text_downloading_app),
                    System.currentTimeMillis());
            Intent nextIntent = new Intent();
            PendingIntent contentIntent = PendingIntent.getService(getApplicationContext(), 0,
                    nextIntent, PendingIntent.FLAG_CANCEL_CURRENT);
            
            nextIntent.putExtra("RUNTYPE", mRunType);

            notification.setLatestEventInfo(getApplicationContext(),
                    getText(R.string.update_notification_content_title_downloading_app),
                    getText(R.string.update_notification_content_text_downloading_app),
                    contentIntent);

            mNotificationManager.notify(NOTIFICATION_ID_DOWNLOADING, notification);

        } else if (pNotifyType == NotifyType.Downloaded) {

            Notification notification = new Notification(android.R.drawable.ic_dialog_info,
                    getText(R.string.update_notification_ticker_text_downloaded_app),
                    System.currentTimeMillis());
            Intent nextIntent = new Intent();
            nextIntent.setComponent(new ComponentName(getPackageName(), getClass().getName()));
            // The install stage reads these extras; the path, run type and photo path let a new
            // service instance reload its settings and find the file.
            nextIntent.putExtra(INTENT_EXTRA_KEY_IDENTIFIER, SERVICE_START_KBN_DOWNLOADED);
            nextIntent.putExtra(INTENT_EXTRA_KEY_FILE_NAME, mDownloadedFilePath);
            nextIntent.putExtra("RUNTYPE", mRunType);
            nextIntent.putExtra("PHOT_DATA_PATH", mPhotoDataPath);

            PendingIntent contentIntent = PendingIntent.getService(getApplicationContext(), 0,
                    nextIntent, PendingIntent.FLAG_CANCEL_CURRENT);

            notification.setLatestEventInfo(getApplicationContext(),
                    getText(R.string.update_notification_content_title_downloaded_app),
                    getText(R.string.update_notification_content_text_downloaded_app),
                    contentIntent);

            mNotificationManager.notify(NOTIFICATION_ID_DOWNLOADED, notification);

        } else if (pNotifyType == NotifyType.DownloadError) {

            Notification notification = new Notification(android.R.drawable.stat_sys_warning,
                    getText(R.string.update_notification_ticker_text_download_failed),
                    System.currentTimeMillis());
            Intent nextIntent = new Intent();
            PendingIntent contentIntent = PendingIntent.getService(getApplicationContext(), 0,
                    nextIntent, PendingIntent.FLAG_CANCEL_CURRENT);

            nextIntent.putExtra("RUNTYPE", mRunType);
            
            notification.setLatestEventInfo(getApplicationContext(),
                    getText(R.string.update_notification_content_title_download_failed),
                    getText(R.string.update_notification_content_text_download_failed),
                    contentIntent);

            // The error notice uses the done ID, so a later cancel of the progress ID leaves it
            // visible.
            mNotificationManager.notify(NOTIFICATION_ID_DOWNLOADED, notification);

        }

    }

    /**
     * Asks the server for the program in "dprogram" mode, sending this package name and the loaded
     * version. A real file is copied into an Update folder beside the base folder and the temp
     * copy is deleted. Example: BASEPATH "/sdcard/app/data" and download "/tmp/a.apk" give
     * "/sdcard/app/Update/a.apk".
     */
    private void getLastestApk() {
        try {

            HashMap<String, String> paraMap = new HashMap<String, String>();
            paraMap.put("mode", "dprogram");
            paraMap.put("pkg", getPackageName());
            paraMap.put("pver", mDataSystem.getAssemblyVersion());
            String downloadFileName = "";

            mDownloadedFilePath = mInternetAccess.downloadData(downloadFileName, paraMap);

            // "0" and null are left as they are so that onHandleIntent can tell there is no file.
            if (mDownloadedFilePath != null && !mDownloadedFilePath.equals("0")) {
                String strUpdateFolder = new File(mDataSystem.getBASEPATH()).getParent()
                        + File.separator + UPDATE_WORK_FOLDER + File.separator;

                // インストールファイルをUpdateフォルダーに移動する
                File tmpFile = new File(mDownloadedFilePath);
                
                FileAccess.copyFile(mDownloadedFilePath, strUpdateFolder + tmpFile.getName());

                FileAccess.deleteFile(tmpFile);

                // The field now points at the moved copy, which the done notice later passes to
                // the installer.
                mDownloadedFilePath = strUpdateFolder + tmpFile.getName();

            }

        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, including in the copy step, clears the path and shows the error notice.
            mDownloadedFilePath = null;
            showNotification(NotifyType.DownloadError);
        }

    }

    /**
     * Loads DataSystem for the run type and photo path, then sets the line-1 phone number and the
     * installed version name on it. Any exception is caught and ignored, so fields may be left
     * unset.
     */
    private void loadSystemSettings(String pRunType, String pPhotoPath) {

        try {

            mDataSystem = DataSystemAccess.GetDataSystem(pRunType, pPhotoPath);

            TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
            String phoneNumber = telephonyManager.getLine1Number();
            mDataSystem.setPhoneNumber(phoneNumber);

            String packageName = getPackageName();

            PackageInfo packageInfo = getPackageManager().getPackageInfo(packageName,
                    PackageManager.GET_META_DATA);

            mDataSystem.setAssemblyVersion(packageInfo.versionName);

        } catch (Exception e) {

        }
    }

}
