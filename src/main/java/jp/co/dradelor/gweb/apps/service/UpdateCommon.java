/*
 * Shared static helpers for the update flow, usable from an Activity or an IntentService.
 * checkIfExistUpdate asks the server whether a newer program exists. The getLastestApk overloads
 * work in layers: the DataSystem versions build an InternetAccess from the settings and pass it to
 * the InternetAccess versions. Those read the installed version name and call getDownloadApk,
 * which makes the actual download request. startInstallation hands an APK path to the system
 * package installer.
 */
package jp.co.dradelor.gweb.apps.service;

import android.app.Activity;
import android.app.IntentService;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import java.io.File;
import java.util.HashMap;

import jp.co.dradelor.gweb.common.net.InternetAccess;
import jp.co.dradelor.gweb.data.common.DataSystem;

/**
 * [機　能] アップデータ共通クラス
 * [説　明] アップデート機能に必要共通機能を提供する。
 */
public class UpdateCommon {

    /**
     * Only this exact server reply means an update exists; any other reply, including null, means
     * none.
     */
    private static final String CHECK_RESULT_HAVE_UPDATE = "1";

    /**
     * アップデータを起動する。
     * 
     * @param pActivity
     * 
     * @param pApkPath
     *            ＡＰＫファイル場所
     * @throws Exception
     */
    public static void startInstallation(Activity pActivity, String pApkPath) throws Exception {

        // The intent is built before the null check, but it is started only when a path is given;
        // the new-task flag lets it start outside the caller's task.
        Intent intentInstall = new Intent();

        intentInstall.setAction(android.content.Intent.ACTION_VIEW);
        intentInstall.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        if (pApkPath != null) {

            // インストール
            intentInstall.setDataAndType(Uri.fromFile(new File(pApkPath)),
                    "application/vnd.android.package-archive");
            pActivity.startActivity(intentInstall);
            
        }
    }

    /**
     * アップデータを起動する。
     * 
     * @param pService
     * 
     * @param pApkPath
     *            ＡＰＫファイル場所
     * @throws Exception
     */
    public static void startInstallation(IntentService pService, String pApkPath) throws Exception {

        // Service variant of the same steps; the new-task flag is required when starting an
        // activity from a service context.
        Intent intentInstall = new Intent();

        intentInstall.setAction(android.content.Intent.ACTION_VIEW);
        intentInstall.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        if (pApkPath != null) {

            // インストール
            intentInstall.setDataAndType(Uri.fromFile(new File(pApkPath)),
                    "application/vnd.android.package-archive");
            pService.startActivity(intentInstall);
            
        }
    }

    
    /**
     * アップデートのチェック
     * 
     * @param pDataSystem
     * @param pPkgName
     * @param pMapFlg
     * @param pMapVer
     * @return true：あり false：なし
     * @throws Exception
     */
    public static boolean checkIfExistUpdate(DataSystem pDataSystem, String pPkgName,
            boolean pMapFlg, String pMapVer) throws Exception {

        // Starts true and is cleared unless the reply equals "1"; an exception is rethrown rather
        // than turned into false.
        boolean hasUpdate = true;

        InternetAccess internetAccess = null;

        try {

            internetAccess = new InternetAccess(true);

            internetAccess.setModel(pDataSystem.getModel());
            internetAccess.setPhoneNumber(pDataSystem.getPhoneNumber());
            internetAccess.setAssemblyVersion(pDataSystem.getAssemblyVersion());
            internetAccess.setSendWorkPath(pDataSystem.getSendWorkPath());
            internetAccess.setServerURL(pDataSystem.getServerURL());
            internetAccess.setServerUser(pDataSystem.getServerUser());
            internetAccess.setServerPassword(pDataSystem.getServerPassword());

            HashMap<String, String> paraMap = new HashMap<String, String>();
            // The "dpgvercheck" mode sends the package name and the version from DataSystem; a
            // null file name is passed, and the returned string is compared as the result.
            paraMap.put("mode", "dpgvercheck");
            paraMap.put("pkg", pPkgName);
            paraMap.put("pver", pDataSystem.getAssemblyVersion());

            String downloadFileName = null;
            String resultCount = internetAccess.downloadData(downloadFileName, paraMap);

            if (!CHECK_RESULT_HAVE_UPDATE.equals(resultCount)) {
                hasUpdate = false;
            }

        } catch (Exception e) {
            throw e;
        }

        return hasUpdate;
    }

    /**
     * 最新のＡＰＫダウンロード
     * 
     * @param pActivity
     * @param pDataSystem
     * @return
     */
    public static String getLastestApk(Activity pActivity, DataSystem pDataSystem) {

        // Stays null when building the connection or downloading throws, so callers see null for
        // any failure.
        String apkFilepath = null;
        InternetAccess internetAccess = null;

        try {

            internetAccess = new InternetAccess(true);

            internetAccess.setModel(pDataSystem.getModel());
            internetAccess.setPhoneNumber(pDataSystem.getPhoneNumber());
            internetAccess.setAssemblyVersion(pDataSystem.getAssemblyVersion());
            internetAccess.setSendWorkPath(pDataSystem.getSendWorkPath());
            internetAccess.setServerURL(pDataSystem.getServerURL());
            internetAccess.setServerUser(pDataSystem.getServerUser());
            internetAccess.setServerPassword(pDataSystem.getServerPassword());

            // The version sent comes from the installed package, not from pDataSystem's assembly
            // version.
            apkFilepath = getLastestApk(pActivity, internetAccess);

        } catch (Exception e) {
            e.printStackTrace();

        }

        return apkFilepath;
    }

    /**
     * 最新のＡＰＫダウンロード
     * 
     * @param pService
     * @param pDataSystem
     * @return
     */
    public static String getLastestApk(IntentService pService, DataSystem pDataSystem) {

        String apkFilepath = null;
        InternetAccess internetAccess = null;

        try {

            internetAccess = new InternetAccess(true);

            internetAccess.setModel(pDataSystem.getModel());
            internetAccess.setPhoneNumber(pDataSystem.getPhoneNumber());
            internetAccess.setAssemblyVersion(pDataSystem.getAssemblyVersion());
            internetAccess.setSendWorkPath(pDataSystem.getSendWorkPath());
            internetAccess.setServerURL(pDataSystem.getServerURL());
            internetAccess.setServerUser(pDataSystem.getServerUser());
            internetAccess.setServerPassword(pDataSystem.getServerPassword());

            apkFilepath = getLastestApk(pService, internetAccess);

        } catch (Exception e) {
            e.printStackTrace();

        }

        return apkFilepath;
    }

    
    /**
     * 最新のＡＰＫダウンロード
     * 
     * @param pActivity
     * @param pInternetAccess
     * @return
     */
    public static String getLastestApk(Activity pActivity, InternetAccess pInternetAccess) {

        // Reads the installed versionName from the package manager and sends it as the current
        // version; failures are printed and give null.
        String apkFilepath = null;

        try {

            // パッケージ名取得
            String packageName = pActivity.getPackageName();

            // バージョン情報取得
            PackageManager pm = pActivity.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(packageName, PackageManager.GET_META_DATA);

            // 最新のＡＰＫをダウンロードする
            apkFilepath = getDownloadApk(packageName, pi.versionName, pInternetAccess);

        } catch (Exception e) {
            e.printStackTrace();

        }

        return apkFilepath;
    }

    /**
     * 最新のＡＰＫダウンロード
     * 
     * @param pService
     * @param pInternetAccess
     * @return
     */
    public static String getLastestApk(IntentService pService, InternetAccess pInternetAccess) {

        String apkFilepath = null;

        try {

            // パッケージ名取得
            String packageName = pService.getPackageName();

            // バージョン情報取得
            PackageManager pm = pService.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(packageName, PackageManager.GET_META_DATA);

            // 最新のＡＰＫをダウンロードする
            apkFilepath = getDownloadApk(packageName, pi.versionName, pInternetAccess);

        } catch (Exception e) {
            e.printStackTrace();

        }

        return apkFilepath;
    }

    /**
     * Sends a "dprogram" request with package name, version and an empty file name, and returns
     * downloadData's string unchanged. Unlike the service, it neither moves the file nor treats
     * "0" as special; exceptions give null.
     */
    public static String getDownloadApk(String pPackageName, String pVersionName,
            InternetAccess pInternetAccess) {

        String downloadedApkFilePath = null;

        try {

            HashMap<String, String> paraMap = new HashMap<String, String>();
            paraMap.put("mode", "dprogram");
            paraMap.put("pkg", pPackageName);
            paraMap.put("pver", pVersionName);
            String downloadFileName = "";

            downloadedApkFilePath = pInternetAccess.downloadData(downloadFileName, paraMap);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return downloadedApkFilePath;

    }

}
