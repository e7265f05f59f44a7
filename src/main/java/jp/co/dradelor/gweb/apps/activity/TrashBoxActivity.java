/*
 * Shows the entries held in the trash folder and lets the user select them, restore them to the
 * data folder or delete them for good. Each subfolder of the trash path becomes one list item, and
 * items start out selected. Restore and delete run on a worker thread behind a progress dialog.
 * The worker only records finished items in mDoneItems, and progressbarHandler removes them from
 * the shared list on the handler's thread and refreshes the adapter. mResult records whether
 * anything changed. It is reported back to MainListActivity as a result code and is carried across
 * the round trip to TrashBoxSettingActivity.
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileFilter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import jp.co.dradelor.gweb.common.base.GWebBaseActivity;
import jp.co.dradelor.gweb.common.data.DataCalledCondition;
import jp.co.dradelor.gweb.common.util.FileAccess;
import jp.co.dradelor.gweb.common.util.MessageDialog;
import jp.co.dradelor.gweb.data.common.DataSystem;
import jp.co.dradelor.gweb.data.dedicated.DataMainListItem;
import jp.co.dradelor.gweb.reinforcement.ybm.R;

public class TrashBoxActivity extends GWebBaseActivity {

    /**
     * Delivery-data key for mResult; it is written before the settings screen opens and read back
     * in initialize_begin.
     */
    public static final String DELI_KEY_RESULT = "RESULT";
    /**
     * Delivery-data key for the trash list; initialize_begin reads it with the literal
     * "DATA_LIST", so the two must stay equal.
     */
    public static final String DELI_KEY_LIST_DATA = "DATA_LIST";

	// プログレスダイアログ
	private ProgressDialog mProgressDlg;
	// 終了保存
	private boolean mResult = false;
	// リストビュー
	private ListView mlvTrashList;
	// リストアダプタ
	private ListAdapter mList_adapter;

    // メニュー関連
    private final int MENU_BACK = Menu.FIRST;							// 元に戻る
    /**
     * The menu ids are consecutive from Menu.FIRST; onOptionsItemSelected maps each id to one
     * screen button.
     */
    private final int MENU_ALLSELECTED = Menu.FIRST + 1;		// 全選択
    private final int MENU_ALLONSELECTED = Menu.FIRST + 2;		// 全非選択
    private final int MENU_RELEASE = Menu.FIRST + 3;		// 復元
    private final int MENU_DELETE = Menu.FIRST + 4;	    	// 削除
    private final int MENU_SETTING = Menu.FIRST + 5;	    // 設定

    // ソフト管理
    private DataSystem mDataSystem = null;
    // ゴミ箱リスト
    private List<DataMainListItemTrash> mDataMainListItemTrash = null;
    // 処理スレッドが削除・復旧した項目(リストからは画面のスレッドで外す)
    private List<DataMainListItemTrash> mDoneItems = new ArrayList<DataMainListItemTrash>();

	/**
	 * TrashListItem
	 */
    public class DataMainListItemTrash extends DataMainListItem {
        /**
         * Defaults to false, but loadData sets every loaded item to true, so all entries start out
         * selected.
         */
        private boolean mSelected;

        public void setSelected(boolean pSelected) {
            mSelected = pSelected;
        }

        public boolean getSelected() {
            return mSelected;
        }
    }

	/**
	 * ArrayAdapter
	 */
	public class ListAdapter extends ArrayAdapter<DataMainListItemTrash> {
		public ListAdapter(Context context) {
			// The adapter is built over the list object mDataMainListItemTrash refers to at this
			// moment. Removals and selection changes made later on that same object show up after
			// notifyDataSetChanged. Assigning a new list to the field would not reach the adapter.
			super(context, R.layout.trashbox_dtl, R.id.trashbox_dtl_koban, mDataMainListItemTrash);
		}

		public View getView(int position, View convertView, ViewGroup parent) {

			// A new row is inflated through super.getView only when there is no recycled view; the
			// text and check state are then overwritten for either kind of row.
			if (convertView == null) {
				convertView = super.getView(position, convertView, parent);
			}

			// Guards against indexing an empty list; with no items the row is returned unchanged.
			if (mDataMainListItemTrash.size() > 0) {
				DataMainListItemTrash listdata = mDataMainListItemTrash.get(position);

				CheckedTextView chkSelect = (CheckedTextView) convertView.findViewById(R.id.trashbox_dtl_select);
				TextView tvKoban = (TextView) convertView.findViewById(R.id.trashbox_dtl_koban);
				TextView tvSekouDt = (TextView) convertView.findViewById(R.id.trashbox_dtl_sekou_dt);

				tvKoban.setText(listdata.getKouban());
				// Shows the values loadData derived from the folder name, e.g. "2024/03/15 12:30".
				tvSekouDt.setText(listdata.getDate() + " " + listdata.getTime());
				chkSelect.setChecked(listdata.getSelected());
			}

			return convertView;
		}
	}

	/**
	 * 初期処理
	 *  親の初期表示タスクを追加する場合は子Viewを使用してない時（＝親コンストラクタが終わったあと）に処理を行う
	 * （override）
	 */
	@Override
    protected void initialize_begin() {

        mDataSystem = getDataSystem();

	    // 呼出コンテキストを取得
	    DataCalledCondition cond = getCalledCondition();

		// Three entry paths. A forward transition reloads from disk with no change recorded. A
		// return from the settings screen with RESULT_DATA_UPDATE reloads and records a change.
		// Any other return restores the list and flag saved by OnBtnSettingClick, which keeps the
		// user's selections.
		if (cond.getDirection() == DataCalledCondition.TransitionDirection.Forward) {

			// 保存
			mResult = false;
			loadData();

	    } else if ((cond.getResultStatus() == RESULT_DATA_UPDATE) && cond.isCallerClass(TrashBoxSettingActivity.class)) {
			// 復元
			// ソフトのデータ取得
		    loadData();
		    // 保存
		    mResult = true;
		    // Stores the DataSystem obtained above back into the base class after the reload.
		    setDataSystem(mDataSystem);
		} else {
			// 保存
			mResult = getDeliveryData(DELI_KEY_RESULT);
			// ゴミ箱リスト
			mDataMainListItemTrash = getDeliveryData("DATA_LIST");
		}
	}

	/**
	 * 初期処理
	 *  子の初期表示タスクを追加する場合は子Viewを使用してない時（＝子コンストラクタが終わったあと）に処理を行う
	 *  （override）
	 */
    @Override
    protected void initialize_end() {

		// Listの表示
		mlvTrashList = (ListView) findViewById(R.id.trashboxList);
		// Must run after initialize_begin has set mDataMainListItemTrash, since the adapter takes
		// that list in its constructor.
		mList_adapter = new ListAdapter(this);
		mlvTrashList.setAdapter(mList_adapter);

		// 元に戻る
		Button btnBack = (Button) findViewById(R.id.TrashboxBtnBack);
		btnBack.setOnClickListener(OnBtnBackClick);
		// 全選択
		Button btnAllSelected = (Button) findViewById(R.id.TrashboxBtnAllSelected);
		btnAllSelected.setOnClickListener(OnBtnAllSelectedClick);
		// 全非選択
		Button btnAllOnSelected = (Button) findViewById(R.id.TrashboxBtnAllOnSelected);
		btnAllOnSelected.setOnClickListener(OnBtnAllOnSelectedClick);
		// 復元
		Button btnRelease = (Button) findViewById(R.id.TrashboxBtnRelease);
		btnRelease.setOnClickListener(OnBtnReleaseClick);
		// 削除
		Button btnDelete = (Button) findViewById(R.id.TrashboxBtnDelete);
		btnDelete.setOnClickListener(OnBtnDeleteClick);
		// 設定
		Button btnSetting = (Button) findViewById(R.id.TrashboxBtnSetting);
		btnSetting.setOnClickListener(OnBtnSettingClick);

		// データ選択
		mlvTrashList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 対象データ選択
				DataMainListItemTrash item = mDataMainListItemTrash.get(position);
				// Tapping a row only toggles its selection; nothing is touched on disk until
				// restore or delete is confirmed.
				item.setSelected(!item.getSelected());
				mList_adapter.notifyDataSetChanged();
			}
		});
	}

	/**
	 * コンストラクタ
	 */
	public TrashBoxActivity(){
	}

	/**
	 * 画面生成
	 */
	public void onCreate(Bundle savedInstanceState) {

		// レイアウト設定
		setContentView(R.layout.trashbox);

		// The layout is set before super.onCreate; initialize_end later finds its buttons and list
		// by id in this layout.
		super.onCreate(savedInstanceState);

	}

	/**
	 * <p>[功能説明]</p>
	 * 返回键按下后调用
	 *
	 */
	protected void onPreviosKeyPush() {

		// 元に戻るボタンクリック
		Button btnBack = (Button) findViewById(R.id.TrashboxBtnBack);
		// Sends the hardware back key through the back button, so both routes return the same
		// result code.
		btnBack.performClick();
	}

    @Override
    public boolean onCreateOptionsMenu(Menu pMenu) {
        super.onCreateOptionsMenu(pMenu);

        pMenu.add(Menu.NONE, MENU_BACK, Menu.NONE, getString(R.string.common_btn_back)).setIcon(android.R.drawable.ic_menu_close_clear_cancel);
        pMenu.add(Menu.NONE, MENU_ALLSELECTED, Menu.FLAG_APPEND_TO_GROUP, getString(R.string.common_btn_allselect)).setIcon(android.R.drawable.ic_menu_agenda);
        pMenu.add(Menu.NONE, MENU_ALLONSELECTED, (Menu.FLAG_APPEND_TO_GROUP + 1), getString(R.string.common_btn_allnoselect)).setIcon(android.R.drawable.ic_menu_edit);
        pMenu.add(Menu.NONE, MENU_RELEASE, (Menu.FLAG_APPEND_TO_GROUP + 2), getString(R.string.trashbox_btn_release)).setIcon(android.R.drawable.ic_menu_revert);
        pMenu.add(Menu.NONE, MENU_DELETE, (Menu.FLAG_APPEND_TO_GROUP + 3), getString(R.string.trashbox_btn_delete)).setIcon(android.R.drawable.ic_menu_delete);
        pMenu.add(Menu.NONE, MENU_SETTING, (Menu.FLAG_APPEND_TO_GROUP + 4), getString(R.string.trashbox_btn_setting)).setIcon(android.R.drawable.ic_menu_manage);

        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu pMenu) {
        super.onPrepareOptionsMenu(pMenu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem pItem) {
        switch (pItem.getItemId()) {
        case MENU_BACK:
        //- 元に戻る
            // 元に戻るボタン
            ((Button)findViewById(R.id.TrashboxBtnBack)).performClick();
            return true;
        case MENU_ALLSELECTED:
        //- 全選択
            // 全選択ボタン
            ((Button)findViewById(R.id.TrashboxBtnAllSelected)).performClick();
            return true;
        case MENU_ALLONSELECTED:
        //- 全非選択
            // 全非選択ボタン
            ((Button)findViewById(R.id.TrashboxBtnAllOnSelected)).performClick();
            return true;
        case MENU_RELEASE:
        //- 復元
            // 復元ボタン
            ((Button)findViewById(R.id.TrashboxBtnRelease)).performClick();
            return true;
        case MENU_DELETE:
        //- 削除
            // 削除ボタン
            ((Button)findViewById(R.id.TrashboxBtnDelete)).performClick();
            return true;
        case MENU_SETTING:
        //- 設定
            // 設定ボタン
            ((Button)findViewById(R.id.TrashboxBtnSetting)).performClick();
            return true;
        }

        return super.onOptionsItemSelected(pItem);
    }

    // ＜元に戻る＞押下時処理
    private View.OnClickListener OnBtnBackClick= new View.OnClickListener() {
        public void onClick(View v) {

        	Intent intent = new Intent(TrashBoxActivity.this, MainListActivity.class);

			// mResult becomes true after a restore or delete thread finishes without exception, or
			// after a return from settings with an update.
			if (mResult) {
				// データ変更
				previousActivity(intent, RESULT_DATA_UPDATE);
			} else {
				// データ変更なし
				previousActivity(intent, RESULT_DATA_NO_UPDATE);
			}
        }
    };

    // ＜全選択＞押下時処理
    private View.OnClickListener OnBtnAllSelectedClick = new View.OnClickListener() {
    	public void onClick(View v) {
		    // 全選択
		    for (int i = 0; i < mDataMainListItemTrash.size(); i++) {
		    	DataMainListItemTrash item = mDataMainListItemTrash.get(i);
		    	item.setSelected(true);
		    }
			mList_adapter.notifyDataSetChanged();
    	}
    };

    // ＜全非選択＞押下時処理
    private View.OnClickListener OnBtnAllOnSelectedClick = new View.OnClickListener() {
    	public void onClick(View v) {
		    // 全非選択
		    for (int i = 0; i < mDataMainListItemTrash.size(); i++) {
		    	DataMainListItemTrash item = mDataMainListItemTrash.get(i);
		    	item.setSelected(false);
		    }
			mList_adapter.notifyDataSetChanged();
    	}
    };

    // ＜復元＞押下時処理
    private View.OnClickListener OnBtnReleaseClick = new View.OnClickListener() {
    	public void onClick(View v) {
		    boolean blSelectedFlg = false;
		    for (int i = 0; i < mDataMainListItemTrash.size(); i++) {
		    	DataMainListItemTrash item = mDataMainListItemTrash.get(i);
		    	// Only checks whether at least one item is selected; the loop stops at the first
		    	// hit.
		    	if (item.getSelected()) {
		    		blSelectedFlg = true;
		    		break;
		    	}
		    }

		    if (!blSelectedFlg) {
		    	Toast.makeText(TrashBoxActivity.this, getText(R.string.trashbox_select_message), Toast.LENGTH_SHORT).show();
		    } else {
		    	// The restore runs only when the user confirms in the dialog; otherwise nothing
		    	// changes.
		    	MessageDialog.showConfirmYesDialog(
		    			TrashBoxActivity.this,
		    			getText(R.string.common_alert_title_question),
		    			getText(R.string.trashbox_release_message),
		    			new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								// 復元
								ReleaseProgress();
							}
		    			});

		    }
    	}
    };

    // ＜削除＞押下時処理
    private View.OnClickListener OnBtnDeleteClick = new View.OnClickListener() {
    	public void onClick(View v) {
		    boolean blSelectedFlg = false;
		    for (int i = 0; i < mDataMainListItemTrash.size(); i++) {
		    	DataMainListItemTrash item = mDataMainListItemTrash.get(i);
		    	if (item.getSelected()) {
		    		blSelectedFlg = true;
		    		break;
		    	}
		    }

		    // With no selection a toast is shown instead of the confirmation dialog.
		    if (!blSelectedFlg) {
		    	Toast.makeText(TrashBoxActivity.this, getText(R.string.trashbox_select_message), Toast.LENGTH_SHORT).show();
		    } else {
		    	MessageDialog.showConfirmYesDialog(
		    			TrashBoxActivity.this,
		    			getText(R.string.common_alert_title_question),
		    			getText(R.string.trashbox_delete_message),
		    			new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								// 削除
								DeleteDataProgress();
							}
		    			});

		    }
    	}
    };

    // ＜設定＞押下時処理
    private View.OnClickListener OnBtnSettingClick= new View.OnClickListener() {
        public void onClick(View v) {
    		Intent intent = new Intent(TrashBoxActivity.this, TrashBoxSettingActivity.class);
            // The list and the change flag are handed over so that a return without update can
            // restore them in initialize_begin.
            setDeliveryData(DELI_KEY_LIST_DATA, mDataMainListItemTrash);
            setDeliveryData(DELI_KEY_RESULT,mResult);
            nextActivity(intent, -1);
        }
    };
    /**
     * ソフトのデータ取得
     */
    private int loadData() {
        try {
            // A fresh list replaces the old one on each load; this runs before initialize_end
            // builds the adapter.
            mDataMainListItemTrash = new ArrayList<DataMainListItemTrash>();

            // Trashフォルダ直下のフォルダ一覧を取得
            File[] subFile = FileAccess.GetDirList(mDataSystem.getTRASHPATH(), FileAccess.SORT_DESC);

            for (int n = 0; n < subFile.length; n++) {

                // Trashフォルダ直下のフォルダのファイル一覧を取得
                File[] childFiles = subFile[n].listFiles();
                // Only the first child is used: its name is the kouban, and its path is the data
                // directory. A folder with no children is deleted instead of listed.
                if (0 < childFiles.length) {
                    // 工番取得
                    String wKouban = childFiles[0].getName();
                    // 施工日時取得
                    String wSekouDt = subFile[n].getName();
                    // データディレクトリ
                    String wDataPath = childFiles[0].getPath() + File.separator;

                    // データ設定
                    DataMainListItemTrash dataMainItem = new DataMainListItemTrash();
                    dataMainItem.setKouban(wKouban);
                    String work;
                    String wDate;
                    String wTime;
                    work = wSekouDt;
                    // A non-empty folder name is read as yyMMddHHmm…: for "2403151230" the date
                    // becomes "20"+"24"/"03"/"15" = "2024/03/15" and the time "12:30". A name
                    // shorter than 10 characters throws inside substring. The catch below then
                    // ends the load with -1 and keeps the items added so far.
                    if (work.equals("")) {
						dataMainItem.setDate("");
						dataMainItem.setTime("");
                    } else {
                        wDate = "20" + work.substring(0, 2);
                        wDate = wDate + "/" + work.substring(2, 4);
                        wDate = wDate + "/" + work.substring(4, 6);

                        wTime = work.substring(6, 8);
                        wTime = wTime + ":" + work.substring(8, 10);
						dataMainItem.setDate(wDate);
						dataMainItem.setTime(wTime);
                    }
        			dataMainItem.setKouban(wKouban);
        			dataMainItem.setDataPath(wDataPath);
        			// New items start selected, so a restore or delete right after opening applies
        			// to every entry.
        			dataMainItem.setSelected(true);

        			// ListにAdd
        			mDataMainListItemTrash.add(dataMainItem);

				} else {
	                // データがない場合この日付けのフォルダは削除
	                subFile[n].delete();
	            }

            }

            return 0;

        } catch (Exception e) {
            // Any exception, including a child listing that comes back null, ends the load here.
            return -1;
        }
    }
    /**
     * データ削除
     */
    private void DeleteDataProgress() {
        // While the dialog is showing, a second tap does not start another worker thread.
        if (mProgressDlg == null || !mProgressDlg.isShowing()) {
	    	mProgressDlg = ProgressDialog.show(TrashBoxActivity.this, "", getText(R.string.message_processing));

	    	new Thread(new Runnable() {
	    		public void run() {
	    			try {
	    				// 一括処理
	    				DeleteData();
	    				// Set only when DeleteData returns without throwing.
	    				mResult = true;
	    			} catch (Exception e) {
	    				e.printStackTrace();
	    			} finally {
	    				// Sent in finally so the dialog is closed and the list refreshed even
	    				// after a failure.
	    				progressbarHandler.sendEmptyMessage(0);
	    			}
	    		}
	    	}).start();
		}
    }
    /**
     * データ復旧
     */
    private void ReleaseProgress() {
        // Same single-run guard and thread pattern as DeleteDataProgress, running ReleaseData
        // instead.
        if (mProgressDlg == null || !mProgressDlg.isShowing()) {
	    	mProgressDlg = ProgressDialog.show(TrashBoxActivity.this, "", getText(R.string.message_processing));

	    	new Thread(new Runnable() {
	    		public void run() {
	    			try {
	    				// 一括復旧
	    				ReleaseData();
	    				mResult = true;
	    			} catch (Exception e) {
	    				e.printStackTrace();
	    			} finally {
	    				// Always posts, so the progress dialog never stays open after the worker
	    				// ends.
	    				progressbarHandler.sendEmptyMessage(0);
	    			}
	    		}
	    	}).start();
    	}
    }
    /**
     * 処理終了時にプログレスダイアログを閉じ、リストを更新する
     */
    Handler progressbarHandler = new Handler() {
		// Runs on the thread that created the handler. The worker thread only collects the items
		// it deleted or restored; they leave the list here, and the adapter is told at once.
		public void handleMessage(Message msg) {

			// Removal happens only when the dialog exists, which is the case after either worker
			// ran.
			if (mProgressDlg != null) {
				mProgressDlg.dismiss();
				// The worker never changes the list itself, so the adapter's list is only altered
				// on this thread.
				mDataMainListItemTrash.removeAll(mDoneItems);
				mDoneItems.clear();
				mList_adapter.notifyDataSetChanged();
			}
		}
	};

    /**
     * 削除処理
     * @return
     */
    private boolean DeleteData() {

		// Runs on the worker thread and reads the list without changing it.
		for (int i = 0; i < mDataMainListItemTrash.size(); i++) {
	 		DataMainListItemTrash item = mDataMainListItemTrash.get(i);

	 		if (item.getSelected()) {
	            // データディレクトリを削除
	            File file = new File(item.getDataPath());
	            // The data path points at the kouban folder; its parent is the dated trash folder,
	            // and that whole folder is deleted.
	            File fileParent = new File(file.getParent());

	            // An item is queued for removal only if deletion succeeded; otherwise it stays
	            // listed and selected.
	            if (FileAccess.deleteFile(fileParent)) {
	        		// Listより削除(画面のスレッドで外す)
	        		mDoneItems.add(item);
	            }
	 		}
		}

        return true;
    }

    /**
     * 復元処理
     * @return
     */
    private boolean ReleaseData() {

        // Built per item as DATAPATH + dated folder name + separator + kouban. For
        // trash/2403151230/K001/ that gives DATAPATH + "2403151230" + separator + "K001", the same
        // layout as in the trash.
        String targetPath;

		for (int i = 0; i < mDataMainListItemTrash.size(); i++) {
			DataMainListItemTrash item = mDataMainListItemTrash.get(i);

	 		if (item.getSelected()) {

	 			// データディレクトリを復元
	 			File file = new File(item.getDataPath());
	 			File fileParent = new File(file.getParent());

	 			// データディレクトコピー先のパス
	 			targetPath = mDataSystem.getDATAPATH();
	 			// 実行日時
	 			targetPath += fileParent.getName();
	 			targetPath += File.separator ;
	 			// 工番
	 			targetPath += file.getName();

        		// The copy comes first; the marker file is written into the copy, and only then is
        		// the trash folder deleted.
        		FileAccess.copyDirectory(item.getDataPath(), targetPath);

	 			// upd作成
	 			SendStatus(targetPath);

	 			// The dated trash folder is removed after the copy; if that fails the item stays
	 			// in the list.
	 			if (FileAccess.deleteFile(fileParent)) {
	        		// Listより削除(画面のスレッドで外す)
		        	mDoneItems.add(item);
	 			}
	 		}
		}

        return true;
    }
	/**
	 * upd作成
	 * @param pDataPath
	 * @return
	 */
	private boolean SendStatus(String pDataPath) {

		// UPDファイルの検索用
		FileFilter updFileFilter = new FileFilter() {

			// 「.upd」ファイルを取得
			public boolean accept(File file) {
				// Matches .upd without regard to case, e.g. "a.UPD" and "b.upd".
				return file.isFile() && file.getName().toUpperCase().endsWith(".UPD");
			}
		};

		boolean bResult = false;

		try {
			// 既に存在する「.upd」ファイルは削除する
			File[] updFiles = FileAccess.GetFileList(pDataPath, updFileFilter, FileAccess.SORT_DESC);

			// Any earlier marker files are removed so the folder ends up with exactly one.
			if(0 < updFiles.length){
				for(int n = 0; n < updFiles.length; n++){
					updFiles[n].delete();
				}
			}

			Calendar calendar = Calendar.getInstance();
	        SimpleDateFormat dtFmt = new SimpleDateFormat("yyyyMMddHHmmss");
			// The file name is the current time, e.g. 2024-03-15 12:30:45 gives
			// "20240315123045.upd".
			String fileName = pDataPath + File.separator + dtFmt.format(calendar.getTime()) + ".upd";

			// Overwrites the file and writes a single CRLF in Shift_JIS; its content is only that
			// line ending.
			BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(fileName, false), "shift-jis"));
			writer.append("\r\n");			        // 行末
			writer.flush();
			writer.close();

			bResult = true;

		} catch (IOException e) {
			// スタックトレース
	        e.printStackTrace();
		}

        // True only when the old markers were cleared and the new file was written without an
        // IOException.
        return bResult;
	}
}
