/*
 * Lists the photo projects handed over by the previous screen and, once the user confirms a row,
 * asks the server on a background thread to link that photo to the selected koban and entry
 * datetime. initialize_begin reads the delivered values, and initialize_end then builds the list
 * adapter on top of the delivered list. A row's select button opens a confirmation dialog, and Yes
 * starts the worker thread, which stores the server's return code in a field. A main-thread
 * Handler then closes the progress dialog and reports success or failure from that code.
 */
package jp.co.dradelor.gweb.apps.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.HashMap;
import java.util.List;

import jp.co.dradelor.gweb.common.base.GWebBaseActivity;
import jp.co.dradelor.gweb.common.net.InternetAccess;
import jp.co.dradelor.gweb.common.util.FileAccess;
import jp.co.dradelor.gweb.common.util.MessageDialog;
import jp.co.dradelor.gweb.data.common.DataPhotoProjectList;
import jp.co.dradelor.gweb.data.common.DataSystem;
import jp.co.dradelor.gweb.reinforcement.ybm.R;

/**
 * ダウンロード写真プロジェクト一覧
 *
 */
public class DataRenkeiPhotoListActivity extends GWebBaseActivity {

	/**
	 *  受け渡し用キー：工番リスト
	 */
	public static final String DELI_KEY_KOBAN_LIST = "KOBANLIST";

	/**
	 *  受け渡し用キー：選択した工番
	 */
	public static final String DELI_KEY_SELECT_KOBAN = "KOBAN";

	/**
	 *  受け渡し用キー：選択した施工写真登録日時
	 */
	public static final String DELI_KEY_SELECT_ENTRYDATETIME = "SELECTENTRYDATETIME";

	/**
	 *  受け渡し用キー：選択した施工写真ユーザーID
	 */
	public static final String DELI_KEY_SELECT_USERID = "SELECTUSERID";

	/**
	 *  受け渡し用キー：写真プロジェクトリスト
	 */
	public static final String DELI_KEY_PHOTO_LIST = "PHOTOPJLIST";

	/**
	 *  受け渡し用キー：データパス
	 */
	public static final String DELI_KEY_DATAPATH = "DATAPATH";

	/** 戻るメニューID */
	private final int MENU_ID_BACK = Menu.FIRST;
	/** ファイル表示メニューID */
	private final int MENU_ID_FILEDISP = Menu.FIRST + 1;

	/** リスト */
    private ListView mList_local;

	/** リストのアダプタ */
 	private BtnListAdapter mList_adapter_local;

	/** システム情報保管クラス */
	private DataSystem mDataSystem = null;

	/** 写真連携データ一覧 */
	private List<DataPhotoProjectList> mRenkeiPhotoList;

	/** 選択した工番 */
	private String mSelectedKoban;

	/** 選択した施工写真登録日時 */
	private String mSelectedSekouEntryDatetime;

	/** 選択した施工写真ユーザーID */
	private String mSelectedSekouUserID;

	/** 選択した写真プロジェクト情報 */
	private DataPhotoProjectList mSelectItem;

	/** 選択したユニークID */
	private String mSelectedPhotoUNIQUE_ID;

	/** 選択したユーザーID */
	private String mSelectedPhotoUSERID;

	/** ダウンロードのリターンコード */
	private int mDownResultCode;

	/** プログレスダイアログ */
    private ProgressDialog mProgressDlg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate, so it is already in place if the base class's
		// onCreate looks up views.
		setContentView(R.layout.data_renkei_photo_list);
		super.onCreate(savedInstanceState);
	}

	/**
	 * 初期処理（イベント初期アタッチ前の初期処理。このフェーズでは画面ＩＮＩＴの場合のみ処理を記述する）
	 */
	@Override
	protected void initialize_begin() {
		// Kept in a field because the worker thread later reads the server URL, credentials and
		// work path from it.
		mDataSystem = this.getDataSystem();

        Button btn_back;
        // 戻るボタン
        btn_back = (Button) this.findViewById(R.id.DataRenkeiPhotoListBtnBack);
        btn_back.setOnClickListener(OnBtnBackClick);

		// データを取得
		mSelectedSekouEntryDatetime = getDeliveryData(DELI_KEY_SELECT_ENTRYDATETIME);
		mSelectedSekouUserID = getDeliveryData(DELI_KEY_SELECT_USERID);
		mSelectedKoban = getDeliveryData(DELI_KEY_SELECT_KOBAN);
		// This list must be read here, before initialize_end builds the adapter, because both the
		// adapter and each row's select button index into it by position.
		mRenkeiPhotoList = getDeliveryData(DELI_KEY_PHOTO_LIST);
	}

	/**
	 * 初期処理（イベント初期アタッチ終了後の初期処理。このフェーズではコンポーネント表示等、画面ＩＮＩＴ以外で実行する初期処理を記述する）
	 */
	@Override
	protected void initialize_end() {
		// プロジェクト情報表示
		this.dispPhotoProjectList();
	}

	/**
	 * 前画面へのボタンを押された場合の処理
	 */
	@Override
	protected void onPreviosKeyPush() {
		// 本画面は戻るボタンの場合、確認なしで前画面へ遷移する
		Button btn_back = (Button) this.findViewById(R.id.DataRenkeiPhotoListBtnBack);
		// Reuses OnBtnBackClick through performClick, so the hardware back key and the on-screen
		// button share one navigation path.
		btn_back.performClick();
		return;
	}

	/**
	 * オプションメニュー作成
	 * @param pMenu　オプションメニュー
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu pMenu) {

		super.onCreateOptionsMenu(pMenu);

		pMenu.add(0, MENU_ID_BACK, 0, R.string.common_btn_back).setIcon(android.R.drawable.ic_menu_close_clear_cancel);
		// This item has no case in onOptionsItemSelected, so selecting it falls to the default
		// branch and the base class handles it.
		pMenu.add(0, MENU_ID_FILEDISP, 1, R.string.data_renkei_koban_list_btn_filedisp).setIcon(android.R.drawable.ic_menu_agenda);

		return true;

	}

	/**
	 *  オプションメニュー準備
	 *  @param pMenu　オプションメニュー
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu pMenu) {

		super.onPrepareOptionsMenu(pMenu);

		return true;

	}

	/**
	 *  オプションメニュー選択時の挙動
	 *  @param pItem　オプションメニューアイテム
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem pItem) {

		boolean result = true;

		switch (pItem.getItemId()) {
			// 戻るボタン
			case MENU_ID_BACK:
				Button btn_back = (Button) findViewById(R.id.DataRenkeiPhotoListBtnBack);
				btn_back.performClick();
				break;

			default:
				result = super.onOptionsItemSelected(pItem);
				break;
		}

		return result;

	}

	/**
	 * ダウンロード確認
	 *
	 * @param pItem	選択したプロジェクト
	 */
	private void downLoadRenkeiSijiConfirm(DataPhotoProjectList pItem) {

		// Stored in a field because the Yes callback runs later, and downLoadRenkeiSiji reads the
		// selection from here rather than from a parameter.
		mSelectItem = pItem;

		// 写真連携確認ダイアログ
		MessageDialog.showConfirmYesDialog(
			this,
		    getText(R.string.common_alert_title_question),
			getText(R.string.data_renkei_photo_list_confirm_renkei),
			new DialogInterface.OnClickListener() {
			    public void onClick(DialogInterface dialog, int whichButton) {
					// はいを押下した場合
			    	DataRenkeiPhotoListActivity.this.downLoadRenkeiSiji();
			    }
			},
			new DialogInterface.OnClickListener() {
			    public void onClick(DialogInterface dialog, int whichButton) {
			    	// いいえを押下した場合、何もしない
			    }
			});
	}

	/**
	 * ダウンロード
	 */
	private void downLoadRenkeiSiji() {

		// プログレスダイアログ表示
		mProgressDlg = ProgressDialog.show(this, "", getText(R.string.data_renkei_photo_list_message_downloading2));
		// The dialog cannot be cancelled, so only progressbarHandler2 closes it once the worker
		// finishes.
		mProgressDlg.setCancelable(false);

		// 選択した施工写真のユニークIDとユーザーIDを保管
		mSelectedPhotoUNIQUE_ID = mSelectItem.getUNIQUE_ID();
		// These are copied into fields before the thread starts, because
		// downLoadRenkeiSijiThreadMain builds its request parameters from fields, not arguments.
		mSelectedPhotoUSERID = mSelectItem.getUSERID();

		// The server call runs off the UI thread, and the UI is touched again only through
		// progressbarHandler2.
		Thread thread = new Thread(new Runnable() {
			public void run()
			{
				// Whether the worker returns or throws, the finally block sends message 0, so the
				// progress dialog is always dismissed on the main thread.
				try {
					downLoadRenkeiSijiThreadMain();
				}
				catch (Exception e) {
					e.printStackTrace();
				}
				finally {
					// プログレスダイアログを非表示にする
					progressbarHandler2.sendEmptyMessage(0);
				}
			}
		});
		thread.start();
	}

	/**
	 * ダウンロード終了時にプログレスダイアログを閉じ、完了メッセージを表示するハンドラ
	 */
    Handler progressbarHandler2 = new Handler() {
        // The Handler is created during construction on the main thread, so this runs there, after
        // the worker has already written mDownResultCode.
        public void handleMessage(Message msg) {
			// mProgressDlg is assigned only in downLoadRenkeiSiji, so a message arriving before
			// any download has started shows nothing.
			if (mProgressDlg != null){
				// プログレスダイアログを非表示にする
				mProgressDlg.dismiss();
				// 完了メッセージを表示
				dispEndMsg();
			}
        }
    };

    /**
     * 完了メッセージ表示
     */
    private void dispEndMsg() {

    	// A request that throws sets the code to -1, so it is reported as a failure.
    	if (mDownResultCode == 0)
    	{
			// 連携完了の場合
			// 完了を表示
			MessageDialog.showAlertDialog(
				this,
			    getText(R.string.common_alert_title_information),
			    getText(R.string.data_renkei_photo_list_message_complite),
				new DialogInterface.OnClickListener() {
					// On success the user goes on to MainListActivity rather than back to the
					// condition screen.
					public void onClick(DialogInterface dialog, int whichButton) {
						// 連携完了後はメイン一覧画面に戻る
						Intent intent = new Intent(DataRenkeiPhotoListActivity.this, MainListActivity.class);
						previousActivity(intent, RESULT_DATA_NO_UPDATE);
					}
				});
    	}
    	else
    	{
			// Any nonzero code takes this branch, which shows a warning and leaves the list on
			// screen so another row can be tried.
			MessageDialog.showAlertDialog(
				this,
			    getText(R.string.common_alert_title_warning),
			    getText(R.string.data_renkei_photo_list_message_error_renkei),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// 何もしない
					}
				});
    	}
    }


	/**
	 * 選択した写真の連携をサーバーに指示し、リターンコードを保管する。
	 * 別スレッドで実行され、終了後に作業フォルダを削除する。
	 */
	private void downLoadRenkeiSijiThreadMain() {

		// It starts as null so the finally block can tell whether an access object exists whose
		// work folder needs deleting.
		InternetAccess downloadAccess = null;

		try {
			// システム情報を設定して、写真連携クラスを生成
			downloadAccess = new InternetAccess(true);
			// The connection settings are copied one by one from DataSystem before the request is
			// sent.
			downloadAccess.setServerURL(mDataSystem.getServerURL());
			downloadAccess.setServerUser(mDataSystem.getServerUser());
			downloadAccess.setServerPassword(mDataSystem.getServerPassword());
			downloadAccess.setModel(mDataSystem.getModel());
			downloadAccess.setPhoneNumber(mDataSystem.getPhoneNumber());
			downloadAccess.setSendWorkPath(mDataSystem.getSendWorkPath());
			downloadAccess.setAssemblyVersion(mDataSystem.getAssemblyVersion());

			// パラメータ生成
			HashMap<String, String> paraMap = new HashMap<String, String>();
			// For example, with koban K1, entry datetime D1, unique ID U1 and user ID S1, the
			// request carries mode=ophotorenkei, kno=K1, edt=D1, unt=U1 and uidt=S1.
			paraMap.put("mode", "ophotorenkei");
			paraMap.put("kno", mSelectedKoban);
			paraMap.put("edt", mSelectedSekouEntryDatetime);
			paraMap.put("unt", mSelectedPhotoUNIQUE_ID);
			paraMap.put("uidt", mSelectedPhotoUSERID);

			// ダウンロード処理実行
			downloadAccess.orderServer(paraMap);
			// リターンコード取得
			mDownResultCode = downloadAccess.getDownResultCode();
			// 連携完了してもここでは、画面遷移しない

		} catch (Exception e) {
			e.printStackTrace();
			mDownResultCode = -1;
		} finally {
			// The work folder is deleted after both success and failure, but only when the access
			// object was created.
			if (downloadAccess != null)
			{
				try {
					String strWorkPath = downloadAccess.getWorkFolder();
					FileAccess.deleteFile(new File(strWorkPath));
				} catch (Exception e) {
					// ここでのエラーは処理を中断するレベルではないので無視する
				}
			}
		}
	}

	/**
	 * プロジェクト情報表示
	 */
	private void dispPhotoProjectList() {

		try {

			// リスト取得
			mList_local = (ListView) this.findViewById(R.id.DataRenkeiPhotoListLstProjectList);
			// The adapter is backed directly by mRenkeiPhotoList, so this must run after
			// initialize_begin has loaded it.
			mList_adapter_local = new BtnListAdapter(this);
			mList_local.setAdapter(mList_adapter_local);

		} catch (Exception e) {

			e.printStackTrace();

		}

	}

	/**
	 * 戻るボタン
	 */
	private View.OnClickListener OnBtnBackClick = new View.OnClickListener() {

		// The user returns to DataRenkeiCondActivity with RESULT_DATA_NO_UPDATE, the same result
		// the success dialog sends.
		@Override
		public void onClick(View arg0) {

			// 用件を設定
			Intent intent = new Intent(DataRenkeiPhotoListActivity.this, DataRenkeiCondActivity.class);

			// 前の画面へ
			previousActivity(intent, RESULT_DATA_NO_UPDATE);

		}

	};

	/**
	 *  写真プロジェクトリスト用のアダプター
	 */
	@SuppressWarnings("unused")
	public class BtnListAdapter extends ArrayAdapter<DataPhotoProjectList> {
		@SuppressWarnings("unused")
		Context mContext;

		public BtnListAdapter(Context context) {
			// ArrayAdapter's base getView inflates data_renkei_photo_list_dtl and writes each
			// item's toString into the project-number view, which getView below then overwrites.
			super(context, R.layout.data_renkei_photo_list_dtl, R.id.DataRenkeiPhotoListTvProjectNo, mRenkeiPhotoList);
			mContext = context;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// 再利用できるviewかどうかを調べる
			if (null == convertView) {
				// A row is inflated only when no recycled view is supplied, and every field below
				// is rewritten each time, so recycled rows show no stale data.
				convertView = super.getView(position, convertView, parent);
			}

			// 自クラスのデータを取得
			DataPhotoProjectList dispItem = mRenkeiPhotoList.get(position);

			String dispProjectNo = dispItem.getPROJECT_NO();
			String dispProjectNm = dispItem.getPROJECT_NM();
			String dispProjectAddress = dispItem.getPROJECT_ADDRESS();

			// タグにユニークIDをセットしておく
			String strTag = dispItem.getUNIQUE_ID();
			// The row's tag carries the item's unique ID, while the button below is tagged
			// separately with the row position.
			convertView.setTag(strTag);

			// プロジェクト番号
			TextView tvProjectNo = (TextView)convertView.findViewById(R.id.DataRenkeiPhotoListTvProjectNo);
			tvProjectNo.setText(dispProjectNo);
			// プロジェクト名
			TextView tvProjectNm = (TextView)convertView.findViewById(R.id.DataRenkeiPhotoListTvProjectNm);
			tvProjectNm.setText(dispProjectNm);
			// プロジェクト住所
			TextView tvAddress = (TextView)convertView.findViewById(R.id.DataRenkeiPhotoListTvProjectAddress);
			tvAddress.setText(dispProjectAddress);
			// 選択ボタン
			Button btSelect = (Button)convertView.findViewById(R.id.DataRenkeiPhotoListBtnSelect);
			// The row position is stored as the tag and parsed back on click; for example, row 2
			// stores 2, and parseInt("2") picks mRenkeiPhotoList.get(2).
			btSelect.setTag(position);
			// A fresh listener replaces the old one on every getView call, so a recycled button
			// always reads its current row's tag.
			btSelect.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// 連携確認ダイアログの表示
					int position = Integer.parseInt(v.getTag().toString());
					DataPhotoProjectList selectItem = mRenkeiPhotoList.get(position);
					downLoadRenkeiSijiConfirm(selectItem);
				}
			});


			return convertView;
		}
	}
}
