/*
 * Lists the files in the "Report" subfolder of a directory handed over by the previous screen, and
 * lets the user open each one in an external app or delete it after confirming. initialize_begin
 * reads the path and fills mDataMainListLocal, and initialize_end wraps that same list in
 * BtnListAdapter, so a reload followed by notifyDataSetChanged refreshes the rows. The back
 * button, the back key and the options-menu item all trigger the back button's click, which
 * returns to DataRenkeiKobanListActivity with RESULT_DATA_NO_UPDATE.
 */
package jp.co.dradelor.gweb.apps.activity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;

import jp.co.dradelor.gweb.common.base.GWebBaseActivity;
import jp.co.dradelor.gweb.common.util.FileAccess;
import jp.co.dradelor.gweb.common.util.MessageDialog;
import jp.co.dradelor.gweb.data.common.DataSystem;
import jp.co.dradelor.gweb.reinforcement.ybm.R;

public class ReportFileListActivity extends GWebBaseActivity {

	/**
	 * Item id for the options menu's back entry, checked in onOptionsItemSelected.
	 */
	private final int MENU_ID_BACK = Menu.FIRST;
	
	private ListView    mList_local;
	private BtnListAdapter mList_adapter_local;

	private DataSystem  mDataSystem = null;
	
	/** データ受け渡しキー **/
	public static final String DELI_KEY_FILEPATH = "FILEPATH";
	
	private String mFileDataPath;
	private String mReportDataPath;
	
	/**
	 * The adapter holds this exact list, so loadListData clears and refills it in place rather
	 * than replacing it.
	 */
	private ArrayList<String> mDataMainListLocal = null;
	
	/**
	 * Set when the delete dialog opens and read by its Yes handler, so it names the file the
	 * dialog was shown for.
	 */
	private String  mDeleteFileName = null;
	
	/**
	 * 画面初期生成
	 * @param savedInstanceState
	 */
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate, because the initialize hooks look up views such
		// as btnFileKanriBack in it.
		setContentView(R.layout.report_file_list);
		super.onCreate(savedInstanceState);
	}
	
	/**
	 * ベース初期化
	 */
	@Override
    protected void initialize_begin() {
		mDataSystem = getDataSystem();
		Button btn = (Button)findViewById(R.id.btnFileKanriBack);
		btn.setOnClickListener(OnBtnBackClick);
		
		// 前画面からのデータ受け取り
		mFileDataPath = getDeliveryData(ReportFileListActivity.DELI_KEY_FILEPATH);
		// This list must exist before initialize_end builds the adapter on it.
		mDataMainListLocal = new ArrayList<String>();
		loadListData();
	}

	@Override
    protected void initialize_end() {
		mList_local = (ListView) findViewById(R.id.lstFileKanriLocalList);
		mList_adapter_local = new BtnListAdapter(this);
		// The adapter has no data of its own and shows whatever loadListData last put into
		// mDataMainListLocal.
		mList_local.setAdapter(mList_adapter_local);
	}
	
	/** 戻るボタンクリックイベント */
    private View.OnClickListener OnBtnBackClick = new View.OnClickListener() {
        public void onClick(final View v) {
        	// 連携工番一覧画面へ戻る
        	Intent intent = new Intent(ReportFileListActivity.this, DataRenkeiKobanListActivity.class);
        	previousActivity(intent, RESULT_DATA_NO_UPDATE);
        }
    };

    /** 前の画面に戻るのと同じ */
    @Override
    protected void onPreviosKeyPush() {
    	// The back key reuses the button's listener, so both leave the screen the same way.
    	Button btn = (Button)findViewById(R.id.btnFileKanriBack);
    	btn.performClick();
    }
    
	@Override
	public boolean onCreateOptionsMenu(final Menu pMenu) {
		super.onCreateOptionsMenu(pMenu);
		pMenu.add(Menu.NONE, MENU_ID_BACK, Menu.NONE, R.string.common_btn_back)
				.setIcon(android.R.drawable.ic_menu_close_clear_cancel);
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(final Menu pMenu) {
		super.onPrepareOptionsMenu(pMenu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem pItem) {
		boolean ret_val = false;
		switch (pItem.getItemId()) {
		// The menu entry also goes through the back button's click and reports the item as
		// handled.
		case MENU_ID_BACK:
			Button btn = (Button)findViewById(R.id.btnFileKanriBack);
			btn.performClick();
			ret_val = true;
			break;
		default:
			ret_val = super.onOptionsItemSelected(pItem);
			break;
		}
		return ret_val;
	}

	/**
	 * ファイルリスト読込
	 * 
	 * @return
	 */
	private int loadListData() {
		File [] subFile = null;
		int    n = 0;
		
		try {
			// The subfolder name is appended directly, so mFileDataPath must end with a separator:
			// for example "/data/x/" gives "/data/x/Report/".
			mReportDataPath = mFileDataPath
					+ "Report" + File.separator;
			subFile = FileAccess.GetFileList(mReportDataPath, FileAccess.SORT_DESC);
			mDataMainListLocal.clear();
			// Only regular files are listed and directories are skipped, in the order the
			// SORT_DESC listing returns.
			for (n = 0; n < subFile.length; n++) {
				if (subFile[n].isFile()) {
					mDataMainListLocal.add(subFile[n].getName());
				}
			}
		} catch (Exception e) {
			// 例外無視
		}
		return (0);
	}
	
	private void confirmDeleteFile(int position) {
		// The position is an index into mDataMainListLocal, taken from the row's delete-button
		// tag.
		mDeleteFileName = mDataMainListLocal.get(position);
		
		StringBuilder msg = new StringBuilder();
		msg.setLength(0);
		// The message reads as the leading text, the file name, the trailing text and then the
		// question.
		msg.append(getText(R.string.report_file_list_message_delete_file_confirm_addtop));
		msg.append(mDeleteFileName);
		msg.append(getText(R.string.report_file_list_message_delete_file_confirm_addend));
		msg.append(getText(R.string.report_file_list_message_delete_file_confirm));
		
		MessageDialog.showConfirmYesDialog(
				this, 
				getText(R.string.common_alert_title_question), 
				msg.toString(),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The result of delete is not checked. The list is reloaded and the rows
						// redrawn whether or not the file was removed.
						File file = new File(mReportDataPath + mDeleteFileName);
						if (file.exists()) {
							file.delete();
						}
						loadListData();
						mList_adapter_local.notifyDataSetChanged();
					}
				}, 
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// ダイアログを閉じる
					}
				}
		);
	}
	
	/** リストのAdapter */
	public class BtnListAdapter extends ArrayAdapter<String> { 
		
		Context mContext;
        public BtnListAdapter(final Context context) {
            super(context, R.layout.report_file_list_dtl, R.id.txtFileKanriFileName, mDataMainListLocal);
            mContext = context;
        }
        
        /** リスト単位表示項目の設定 */
        public View getView(final int position, final View convertView, final ViewGroup parent) {
        	View view = null;
            String dispFileName = "";
        	
            // Only when no row is recycled does ArrayAdapter inflate report_file_list_dtl; a
            // reused row is refilled below.
            if (convertView == null) {
                view = super.getView(position, convertView, parent);
            }
            else {
                view = convertView;
            }

            // タグにファイル名を設定
            dispFileName = mDataMainListLocal.get(position);
            view.setTag(dispFileName);
            
            // ファイル名表示
            TextView tvFileName = (TextView)view.findViewById(R.id.txtFileKanriFileName);
            tvFileName.setText(dispFileName);
            // 表示ボタン
            Button   btDisplay = (Button)view.findViewById(R.id.BtnFileKanriDisp);
            // The row's position is stored as an Integer tag and parsed back from its string form
            // on click, so a recycled row's buttons point to its current position.
            btDisplay.setTag(position);
            btDisplay.setOnClickListener(new View.OnClickListener() {
            	public void onClick(final View arg0) {
            		int position = Integer.parseInt(arg0.getTag().toString());
            		String dispFileName = mDataMainListLocal.get(position);
            		Intent intent = new Intent();
            		// 表示処理
            		File file = new File(mReportDataPath + dispFileName);
            		if (file.exists()) {
            			Uri uri = Uri.fromFile(file);
            			// The extension comes from the file URI. An empty extension or an unknown
            			// MIME type shows the same "app not installed" toast as a missing viewer.
            			String extension = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
            	        String mimetype  = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
            	        if (!extension.equalsIgnoreCase("") && mimetype != null){
            	            // MIMEタイプが判明した場合は外部アプリで表示
            	            intent.setAction(android.content.Intent.ACTION_VIEW);
            	            intent.setDataAndType(uri, mimetype);
            	            // FLAG_ACTIVITY_CLEAR_TOP is the only flag set on the view intent.
            	            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            	            try {
                        		startActivity(intent);
            				} catch (ActivityNotFoundException e) {
            					// No installed activity can handle this MIME type.
            					Toast.makeText(mContext, R.string.report_file_list_toast_message_app_not_installed, Toast.LENGTH_SHORT).show();
            				}
            	        } else {
            	        	Toast.makeText(mContext, R.string.report_file_list_toast_message_app_not_installed, Toast.LENGTH_SHORT).show();
            	        }
                        
            		} else {
                        // If the file has vanished since the list was loaded, a warning is shown
                        // and the list is not reloaded.
                        MessageDialog.showAlertDialog(mContext, 
                        		ReportFileListActivity.this.getText(R.string.common_alert_title_warning), 
                        		ReportFileListActivity.this.getText(R.string.report_file_list_message_error_file_not_found), 
	                    		new DialogInterface.OnClickListener() {
	    							@Override
	    							public void onClick(DialogInterface dialog, int which) {
	                    				// ダイアログを閉じる
	    							}
	    						}
						);
                        return;
            		}
           		}
           	});
            Button   btDelete = (Button)view.findViewById(R.id.BtnFileKanriDel);
            // The delete button uses the same position tag scheme as the display button.
            btDelete.setTag(position);
            btDelete.setOnClickListener(new View.OnClickListener() {
            	public void onClick(final View arg0) {
            		int position = Integer.parseInt(arg0.getTag().toString());
            		confirmDeleteFile(position);
           		}
           	});
            return view;
        }
    }
}
