package jp.co.dradelor.gweb.data.access;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import jp.co.dradelor.gweb.common.net.InternetAccess;
import jp.co.dradelor.gweb.common.util.FileAccess;
import jp.co.dradelor.gweb.data.common.DataSystem;

/**
 * サーバーから初期設定データをダウンロードするクラス
 */
public class DownLoadSettings {

	// █ メンバ変数
	private DataSystem mDataSystem;

	/**
	 * ファイルコピー
	 */
	private void FileCopy(String pSrcFile,String pDestFile) throws Exception{
		// An empty source path means nothing was downloaded, so the destination file is kept.
		if("".equals(pSrcFile))return;
		//コピー元が存在すれば処理
		File fromFile = new File(pSrcFile);
		if(!fromFile.exists())return;
		// The destination is deleted before copying, so a failed copy can leave no file at the
		// destination. The failure is thrown on, so the download is not counted as done.
		try{
			//保存先ファイルを削除して再保存
			FileAccess.deleteFile(new File(pDestFile));
			//コピー実行
			FileAccess.copyFile(pSrcFile, pDestFile);
		}catch (Exception e){
			e.printStackTrace();
			throw e;
		}
	}
	/**
	 * 各種設定データをサーバーから取得する。
	 * @param pDataSystem 前回の設定データ
	 * @return -1:エラー　0:更新なし　1:ダウンロード終了
	 */
	public int UpdateSettings(DataSystem pDataSystem){
		// Stays -1 if setup or the download throws.
		int rtn = -1;
		InternetAccess work = null;
		try {
			try {
				mDataSystem = pDataSystem;
				// █ネット通信用の作業データ
				work = new InternetAccess(true);
				// インターネット通信用クラスの初期値設定
				work.setModel(			mDataSystem.getModel());
				work.setPhoneNumber(	mDataSystem.getPhoneNumber());
				work.setSendWorkPath(	mDataSystem.getSendWorkPath());
				work.setServerURL(		mDataSystem.getServerURL());
				work.setServerUser(		mDataSystem.getServerUser());
				work.setServerPassword( mDataSystem.getServerPassword());
				work.setAssemblyVersion(mDataSystem.getAssemblyVersion());
				rtn = this.UpdateSettings(work,pDataSystem);
			}catch (Exception e) {
				e.printStackTrace();
			}
		} finally{
			// 作業フォルダを削除
			if(work != null){
				// Runs even on failure, so the downloaded temporary files are always removed once
				// work has been created.
				FileAccess.deleteFile(new File(work.getWorkFolder()));
			}
		}
		return rtn;
	}
	/**
	 * 各種設定データをサーバーから取得する。
	 * @param pInternetAccess インターネット通信用クラス
	 * @param pDataSystem 前回の設定データ
	 * @return -1:エラー　0:更新なし　1:ダウンロード終了
	 */
	public int UpdateSettings(InternetAccess pInternetAccess,DataSystem pDataSystem){
		// █ 成功失敗のフラグ
		int rtn = -1;
		try {
			// ダウンロード有無を保持
			  boolean isDown = false;
			// █ 更新日のセット
			DateFormat df = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
			String nowDate = df.format(new Date());

			mDataSystem = pDataSystem;
			int ret = 0;

			// █ 標準端末設定マスタ
			ret = downloadSettingsData(pInternetAccess,"dagmta",mDataSystem.getSettingsPath()+mDataSystem.getBLUETOOTHDEVICEFILE());
			// The download date is saved whenever the request did not fail, even if there was no
			// new data, and the result is then 0.
			if(ret>=0){
			if(ret>0)isDown = true;

			mDataSystem.setLAST_DATADOWNLOAD(nowDate);
			//日付更新
			DataSystemAccess.UpdateSystemData(mDataSystem);
			rtn = isDown ? 1:0;

			}
		}catch (Exception e) {
			e.printStackTrace();
		}
		return rtn;
	}

	/**
	 * ダウンロード処理実行
	 * @param pInternetAccess　ネット通信クラス
	 * @param pMode 取得データの種類
	 * @param pSrcFile 取得ファイル名
	 * @return -1:エラー　0:取得データなし　1:取得済み
	 * @throws Exception
	 */
	private int downloadSettingsData(InternetAccess pInternetAccess,String pMode,String pSrcFile)throws Exception{
		HashMap<String,String> paraMap = new HashMap<String,String>();
		int rtn =-1;

		// ファイルサーバーからダウンロード
		paraMap.put("mode", pMode);
		// ファイル名を抜き出し
		String strDownloadFileName = new File(pSrcFile).getName();
		String strDownLoaded = pInternetAccess.downloadData(strDownloadFileName, paraMap);
		int downResultcode = pInternetAccess.getDownResultCode(); //ステータスコードを参照する
		// A negative status means a communication error. Only status 0 is read as a reply; any
		// positive status also returns -1.
		if(downResultcode<0)return rtn;
		else if(downResultcode==0){
		// A null result or the string "0" from the server means there is no new file.
		if(strDownLoaded==null||strDownLoaded.equals("0")){
			rtn = 0;
		}else{
			// サーバーから取得したデータをコピー
			FileCopy(strDownLoaded, pSrcFile);
			rtn = 1;
			}
		}
		return rtn;
	}
}
