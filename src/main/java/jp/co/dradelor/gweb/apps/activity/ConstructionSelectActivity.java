/*
 * Lets the user pick which records to import into the on-device construction database, after
 * receiving the list of records from a Bluetooth device. initialize_end checks Bluetooth, wires
 * the header buttons and either sends the user to BtSelectActivity to choose a device or starts
 * createImportDataList, which connects through BtCommService with mHandler. The handler sends the
 * list request once connected and routes every received record to ReceiveDataAnalyze, which
 * answers with @NEXT, @ONEMORE or a fresh list request and, on the END record, fills the list
 * through editViewData. controlHeader enables the header buttons for each receive state, and the
 * options menu mirrors those buttons by clicking them. The receive pass shares mImportDatalist,
 * linecnt, mReceiveRetryCount and mCommService across these methods, so they must be reset
 * together whenever a new pass starts.
 */
package jp.co.dradelor.gweb.apps.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.math.BigDecimal;
import java.text.MessageFormat;
import java.util.ArrayList;

import jp.co.dradelor.gweb.apps.ctrl.AnalysisData;
import jp.co.dradelor.gweb.common.base.GWebBaseActivity;
import jp.co.dradelor.gweb.common.bluetooth.BtCommService;
import jp.co.dradelor.gweb.common.data.DataCalledCondition;
import jp.co.dradelor.gweb.common.util.MessageDialog;
import jp.co.dradelor.gweb.data.access.DataSystemAccess;
import jp.co.dradelor.gweb.data.access.ErrorData;
import jp.co.dradelor.gweb.data.common.DataBtMachineManage;
import jp.co.dradelor.gweb.data.common.DataSystem;
import jp.co.dradelor.gweb.data.dedicated.DataConstructionImportData;
import jp.co.dradelor.gweb.reinforcement.ybm.R;

/***********************************************************************
 * @ UI名      :   ConstructionSelectActivity
 * @ UI内容    :   Android端末側の施工管理DBに取り込む対象データを選択するUIクラスです。<BR>
 *                 Bluetooth経由の通信で対象データ一覧を受信します。
 **********************************************************************/
public class ConstructionSelectActivity extends GWebBaseActivity {

    //***********************************************************************
    // メンバ変数
    //***********************************************************************

    // ヘッダーメニュー（オプションメニュー）
    private final int MENU_ITEM_PREVIOUS            = Menu.FIRST;

    /**
     * Menu item ids are consecutive offsets from Menu.FIRST, so each one maps to exactly one
     * header button in onOptionsItemSelected and onPrepareOptionsMenu.
     */
    private final int MENU_ITEM_IMPORT              = Menu.FIRST + 1;

    private final int MENU_ITEM_ALLSELECT           = Menu.FIRST + 2;

    private final int MENU_ITEM_ALLRELEASE          = Menu.FIRST + 3;

    private final int MENU_ITEM_LIST_UPDATE         = Menu.FIRST + 4;

    /**
     * Base for the view ids given to each row's CheckBox: getView sets the id to this value plus
     * the row position, and the all-select handler looks rows up with the same sum, so the row at
     * position 3 gets id 3.
     */
    private final int DATA_LIST_INDEX_START         = 0;

    // 処理結果
    private static final int APP_COND_LISTING_NOW       = 0;//リスト未受信

    /**
     * The three APP_COND values are the only states controlHeader acts on; any other value leaves
     * the buttons as they are.
     */
    private static final int APP_COND_ERROR             = 1;//エラー発生

    private static final int APP_COND_LISTING_COMPLETE  = 2;//リスト受信完了

    /**
     * Loaded in initialize_begin and used as the title of the alert dialogs raised from the
     * handler and from the receive logic.
     */
    private String APP_TITLE = null;

    /**
     * Counts consecutive checksum failures for the record being received. It is reset to 0 on
     * connect, on a valid record and after a record is accepted as an error, and is compared with
     * BtCommService.RECEIVE_RETRY_THRESHOLD to decide between resending and giving up.
     */
    private int mReceiveRetryCount = 0;

    /**
     * Device record delivered under the key "SelectedDeive". Its address, PIN code and BTKBN are
     * passed to connect, and a null value makes initialize_end send the user to device selection.
     */
    private DataBtMachineManage mEquipment = null;

    /**
     * Records gathered during one receive pass. The list is cleared when a new pass starts and
     * when the line count does not match, and it is copied into the adapter only when the END
     * record arrives.
     */
    private ArrayList<DataConstructionImportData> mImportDatalist = null;

    /**
     * Backs the ListView; it is filled only by editViewData and read by the import and all-select
     * handlers.
     */
    private DataListAdapter mDataListAdapter = null;

    /**
     * Created on demand in createImportDataList and stopped on exit, on errors and after each
     * completed pass; a null value means a new service must be built before connecting.
     */
    private BtCommService mCommService = null;

    private static final String NAME = "ConstructionSelectActivity";

    private DataSystem mDataSystem = null;

    /**
     * Number of non-END records in the current pass that passed the checksum; the END record's
     * count field must equal it for the pass to be accepted.
     */
    private int linecnt = 0;

    /**
     * Holds the activity itself, so the handler's dialogs have a Context to use from inside the
     * anonymous Handler class.
     */
    private Context mMyContext = null;

    //***********************************************************************
    //
    // Activityの標準メソッド
    //
    //***********************************************************************
    /**************************************************************
     * @ メソッド名 :   onCreate
     * @ 機能概要   :   Activityのライフサイクル:オブジェクトの生成
     * @ 機能詳細   :   Activityの生成時に実行される。
     **************************************************************/
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // 画面の設定
        setContentView(R.layout.construction_select);
        // 親クラスのメソッド呼び出し
        super.onCreate(savedInstanceState);
    }
    /**************************************************************
     * @ メソッド名 :   onStart
     * @ 機能概要   :   Activityのライフサイクル:開始
     * @ 機能詳細   :   Activityの開始時に実行される。
     **************************************************************/
    @Override
    public void onStart() {
        super.onStart();
    }
    /**************************************************************
     * @ メソッド名 :   onResume
     * @ 機能概要   :   Activityのライフサイクル:再開
     * @ 機能詳細   :   Activityの再開時に実行される。
     **************************************************************/
    @Override
    public void onResume() {
        super.onResume();
    }

    /**************************************************************
     * @ メソッド名 :   onPause
     * @ 機能概要   :   Activityのライフサイクル:一時停止
     * @ 機能詳細   :   Activityの一時停止時に実行される。
     **************************************************************/
    @Override
    public void onPause() {
        super.onPause();
    }
    /**************************************************************
     * @ メソッド名 :   onStop
     * @ 機能概要   :   Activityのライフサイクル:停止
     * @ 機能詳細   :   Activityの停止時に実行される。
     **************************************************************/
    @Override
    public void onStop() {
        super.onStop();
    }
    /**************************************************************
     * @ メソッド名 :   onRestart
     * @ 機能概要   :   Activityのライフサイクル:再表示
     * @ 機能詳細   :   Activityの再表示時に実行される。
     **************************************************************/
    @Override
    public void onRestart() {
        super.onRestart();
    }
    /**************************************************************
     * @ メソッド名 :   onDestroy
     * @ 機能概要   :   Activityのライフサイクル:終了
     * @ 機能詳細   :   Activityの終了時に実行される。
     **************************************************************/
    @Override
    public void onDestroy() {
        // BTクラス　強制解放（通信中の場合は切断）
        if (mCommService != null) {
            // Stops the Bluetooth service so an open connection does not outlive the activity;
            // nulling the field keeps a later stop from running on the same object.
            mCommService.stop();
            mCommService = null;
        }
        super.onDestroy();
    }

    //***********************************************************************
    //
    // Activityのサブルーチンメソッド
    //
    //***********************************************************************
    /**************************************************************
     * @ メソッド名 :   onPreviosKeyPush
     * @ 機能概要   :   前の画面に戻るの呼出し
     * @ 機能詳細   :   本Activityから前の画面に戻る時に呼出し。
     **************************************************************/
    @Override
    protected void onPreviosKeyPush() {
        // Routes the hardware back key through the previous button, so back is ignored whenever
        // controlHeader has disabled that button, as it does while the list is being received.
        Button btn = (Button)findViewById(R.id.construction_select_previous);
        if (btn.isEnabled()) btn.performClick();
    }
    /**************************************************************
     * @ メソッド名 :   previosKeyPush
     * @ 機能概要   :   前の画面に戻るの呼出し
     * @ 機能詳細   :   本Activityから前の画面に戻る時に呼出し。
     **************************************************************/
    private void previosKeyPush() {
        // BTクラス　初期化・強制解放（通信中の場合は切断）
        if (mCommService != null) {
            // Used from the dialogs shown after a failure, where the previous button may still be
            // disabled; it stops and drops the service before leaving.
            mCommService.stop();
            mCommService = null;
        }
        // インテントの取得
        Intent intent = new Intent(this, MainListActivity.class);
        //前回UI情報の取得
        DataCalledCondition cond = this.getCalledCondition();

        // When this screen was reached by returning from another screen, that screen's result
        // status is passed on to MainListActivity; otherwise the return reports
        // RESULT_DATA_NO_UPDATE.
        if (cond.getDirection() == DataCalledCondition.TransitionDirection.Previous) {
            //今回遷移元がpreviousの場合
            this.previousActivity(intent,cond.getResultStatus());

        } else {
            //今回遷移元がpreviousの以外の場合
            //管理メニューに戻る
            this.previousActivity(intent,RESULT_DATA_NO_UPDATE);
        }
    }

    //***********************************************************************
    //
    // ハンドラ
    //
    //***********************************************************************
    // Handler(BluetoothSPP)メッセージ取得
    private final Handler mHandler = new Handler() {
        // The Handler is created with the no-argument constructor while the activity is being
        // built, so messages are handled on that thread's looper and may update views and show
        // dialogs.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            // Each MSG_READ carries one received record as a byte array in msg.obj.
            case BtCommService.MSG_READ:
                // 取得データ読み込み
                byte[] readBuf = (byte[])msg.obj;
                // データ分析・結果の格納
                ReceiveDataAnalyze(readBuf,false);
                break;
            // A receive timeout and a communication error are handled the same way:
            // ReceiveDataAnalyze maps anError to ANALYZE_CONDITION_TIMEOUT, which ends the pass
            // with an error dialog.
            case BtCommService.MSG_RECEIVE_TIMEOUT:
            case BtCommService.MSG_DEVICE_COMMUNICATION_ERROR:
                // 接続エラー・接続失敗
                ReceiveDataAnalyze(null,true);
                break;
            case BtCommService.MSG_STATE_CHANGE:
                //Bluetooth制御情報
                switch (msg.arg1){
                // On a new connection the list request starts here; when the service is already
                // connected, createImportDataList sends the same request itself.
                case BtCommService.STATE_CONNECTED:
                    // 接続完了
                    mReceiveRetryCount = 0;
                    // Retry mode asks for @LISTALL instead of @LIST; the same choice is made in
                    // createImportDataList and after a line-count error.
                    if (mDataSystem.getRetryModeFlg()){
                        sendData("@LISTALL");
                    } else {
                        sendData("@LIST");
                    }
                    break;
                // A lost connection stops the service and shows a timeout dialog. OK calls
                // previosKeyPush directly because the previous button is disabled while the list
                // is being received.
                case BtCommService.STATE_CONNECT_LOST:
                    // 受信タイムアウト
                    if (mCommService != null){
                        mCommService.stop();
                        mCommService = null;
                    }

                    MessageDialog.showAlertDialog(
                            mMyContext,
                            APP_TITLE,
                            getString(R.string.construction_select_message_receive_timeout),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // 受信中は戻るボタンが無効なため、直接戻る
                                    previosKeyPush();
                                }
                            });
                    break;
                // A failed connection sends the user to BtSelectActivity unless that screen was
                // the caller. In that case a failure dialog is shown and the user leaves, so the
                // screen does not reopen device selection again and again.
                case BtCommService.STATE_CONNECT_FAILED:
                    // 汎用エラー
                    // BTクラス　初期化・強制解放（通信中の場合は切断）
                    if (mCommService != null) {
                        mCommService.stop();
                        mCommService = null;
                    }
                    DataCalledCondition cond = getCalledCondition();
                    if (!cond.isCallerClass(BtSelectActivity.class)) {
                        Intent intent = new Intent(ConstructionSelectActivity.this, BtSelectActivity.class);
                        nextActivity(intent,-1);
                    } else {
                        MessageDialog.showAlertDialog(
                                mMyContext,
                                APP_TITLE,
                                getString(R.string.construction_select_message_receive_failed),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        //終了
                                        previosKeyPush();
                                    }
                                });
                    }
                    break;
                }
                // Ends the MSG_STATE_CHANGE case; other message types and other states fall
                // through with no action.
                break;
            }
        }
    };

    //***********************************************************************
    //
    // ヘッダーメニューメソッド
    //
    //***********************************************************************
    /**************************************************************
     * @ メソッド名 :   onCreateOptionsMenu
     * @ 機能概要   :   メニューの初期生成
     * @ 機能詳細   :   本Activityのメニューを設定する
     **************************************************************/
    @Override
    public boolean onCreateOptionsMenu(Menu pMenu) {
        // Builds the five menu items with the built-in Android menu icons; their enabled state is
        // set later in onPrepareOptionsMenu.
        pMenu.add(Menu.NONE, MENU_ITEM_IMPORT,Menu.NONE, getString(R.string.construction_select_import)).setIcon(android.R.drawable.ic_menu_add);
        pMenu.add(Menu.NONE, MENU_ITEM_LIST_UPDATE,Menu.NONE, getString(R.string.construction_select_list_update)).setIcon(android.R.drawable.ic_menu_rotate);
        pMenu.add(Menu.NONE, MENU_ITEM_PREVIOUS,Menu.NONE, getString(R.string.construction_select_previous)).setIcon(android.R.drawable.ic_menu_close_clear_cancel);
        pMenu.add(Menu.NONE, MENU_ITEM_ALLSELECT,Menu.NONE, getString(R.string.construction_select_allselect)).setIcon(android.R.drawable.ic_menu_agenda);
        pMenu.add(Menu.NONE, MENU_ITEM_ALLRELEASE,Menu.NONE, getString(R.string.construction_select_allrelease)).setIcon(android.R.drawable.ic_menu_agenda);

        return super.onCreateOptionsMenu(pMenu);
    }
    /**************************************************************
     * @ メソッド名 :   onPrepareOptionsMenu
     * @ 機能概要   :   メニューの遷移直前処理
     * @ 機能詳細   :   表示前にメニュー表示を編集する。
     **************************************************************/
    @Override
    public boolean onPrepareOptionsMenu(Menu pMenu) {
        boolean buttonEnabled;

        // Each menu item copies the enabled state of its header button, so the menu cannot trigger
        // an action that controlHeader has disabled for the current receive state.
        buttonEnabled = ((Button)findViewById(R.id.construction_select_previous)).isEnabled();
        pMenu.findItem(MENU_ITEM_PREVIOUS).setEnabled(buttonEnabled);

        buttonEnabled = ((Button)findViewById(R.id.construction_select_import)).isEnabled();
        pMenu.findItem(MENU_ITEM_IMPORT).setEnabled(buttonEnabled);

        buttonEnabled = ((Button)findViewById(R.id.construction_select_allselect)).isEnabled();
        pMenu.findItem(MENU_ITEM_ALLSELECT).setEnabled(buttonEnabled);

        buttonEnabled = ((Button)findViewById(R.id.construction_select_allrelease)).isEnabled();
        pMenu.findItem(MENU_ITEM_ALLRELEASE).setEnabled(buttonEnabled);

        buttonEnabled = ((Button)findViewById(R.id.construction_select_list_update)).isEnabled();
        pMenu.findItem(MENU_ITEM_LIST_UPDATE).setEnabled(buttonEnabled);

        return super.onPrepareOptionsMenu(pMenu);
    }

    /**************************************************************
     * @ メソッド名 :   onOptionsItemSelected
     * @ 機能概要   :   メニューのイベント発生時処理
     * @ 機能詳細   :   メニュー項目クリック時のイベントを処理する
     **************************************************************/
    @Override
    public boolean onOptionsItemSelected(MenuItem pItem) {
        // -1 marks an unknown menu id; for those items no button is clicked.
        int buttonId = -1;
        switch (pItem.getItemId()) {
        case MENU_ITEM_PREVIOUS:
            buttonId = R.id.construction_select_previous;
            break;
        case MENU_ITEM_IMPORT:
            buttonId = R.id.construction_select_import;
            break;
        case MENU_ITEM_ALLSELECT:
            buttonId = R.id.construction_select_allselect;
            break;
        case MENU_ITEM_ALLRELEASE:
            buttonId = R.id.construction_select_allrelease;
            break;
        case MENU_ITEM_LIST_UPDATE:
            buttonId = R.id.construction_select_list_update;
            break;
        }
        // The menu action is performed by clicking the matching button, so the menu and the header
        // buttons share one handler per action.
        if (buttonId != -1) {
            ((Button)findViewById(buttonId)).performClick();
        }
        return super.onContextItemSelected(pItem);
    }

    //***********************************************************************
    //
    // GWebBaseActivity フレームワークメソッド
    //
    //***********************************************************************
    /**************************************************************
     * @ メソッド名 :   initialize_begin
     * @ 機能概要   :   初期化処理:前処理
     * @ 機能詳細   :   GWebBaseActivityの[initialize_begin]実装部。<br>
     *                 画面のウィジットに依存しない基本部分の初期化を実行する
     **************************************************************/
    @Override
    protected void initialize_begin() {
        // Runs before any widget setup and prepares the fields that initialize_end and the handler
        // rely on.
        mMyContext = this;

        mDataSystem = getDataSystem();
        // アプリタイトル取得
        APP_TITLE = super.getString(R.string.construction_select_app_title);

        // May be null when no device was delivered; initialize_end uses that to decide whether the
        // user must pick a device first.
        mEquipment = this.getDeliveryData("SelectedDeive");

        // Created empty here so ReceiveDataAnalyze and createImportDataList can clear and fill it
        // without null checks.
        mImportDatalist = new ArrayList<DataConstructionImportData>();
    }
    /**************************************************************
     * @ メソッド名 :   initialize_end
     * @ 機能概要   :   初期化処理:後処理
     * @ 機能詳細   :   GWebBaseActivityの[initialize_end]実装部。<br>
     *                 画面のウィジット依存部分の初期化を実行する
     **************************************************************/
    @Override
    protected void initialize_end() {
        // Bluetooth利用可否チェック
        if (!BtCommService.isBluetoothEnabled()) {
            // Bluetooth利用不可
            if (BtCommService.activateBluetooth() == false) {
                // 利用不可処理
                MessageDialog.showAlertDialog(
                        this,
                        this.getText(R.string.common_alert_title_warning),
                        this.getText(R.string.bt_select_dialog_message_bt_notusable),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // 戻り処理
                                previosKeyPush();
                            }
                        });
                // When Bluetooth cannot be turned on, no button listeners are attached, so the
                // dialog goes back by itself.
                return;
            }
        }
        // 戻るボタン
        Button btn = (Button)findViewById(R.id.construction_select_previous);
        // The five header buttons are each bound to a private handler; the menu reaches the same
        // handlers through performClick.
        btn.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                ConstructionSelectActivity.this.construction_select_previous_onclick(v);
            }
        });

        // button
        btn = (Button)findViewById(R.id.construction_select_import);
        btn.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                ConstructionSelectActivity.this.construction_select_import_onclick(v);
            }
        });
        // button
        btn = (Button)findViewById(R.id.construction_select_allselect);
        btn.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                ConstructionSelectActivity.this.construction_select_allselect_onclick(v);
            }
        });

        // button
        btn = (Button)findViewById(R.id.construction_select_allrelease);
        // The release-all button shares the select-all handler, which tells the two apart by the
        // view id it receives.
        btn.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                ConstructionSelectActivity.this.construction_select_allselect_onclick(v);
            }
        });

        // button
        btn = (Button)findViewById(R.id.construction_select_list_update);
        btn.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                ConstructionSelectActivity.this.construction_select_list_update_onclick(v);
            }
        });

        // リストデータアダプタ生成
        mDataListAdapter = new DataListAdapter(this);
        // リストビューにデータアダプタを設定
        ListView lsv = (ListView)findViewById(R.id.construction_select_data_list);
        // The adapter is attached before any receive starts, so createImportDataList can clear it
        // on every new pass.
        lsv.setAdapter(mDataListAdapter);

        // 追加情報を取得
        DataCalledCondition cond = getCalledCondition();
        // There are three ways onto this screen. Returning from BtSelectActivity with
        // RESULT_DATA_UPDATE saves the chosen address and lists records, and returning with
        // RESULT_DATA_NO_UPDATE shows a toast and goes back. Any other transition either opens
        // device selection or goes back when no device was delivered, and lists records when one
        // was.
        if (cond.getDirection() == DataCalledCondition.TransitionDirection.Previous) {
            // 前画面からの戻りの場合
            if ((cond.isCallerClass(BtSelectActivity.class)) &&
                (cond.getResultStatus() == RESULT_DATA_UPDATE)) {
                // 呼び出しクラスが管理端末選択画面クラス指定
                DataBtMachineManage bt = getDeliveryData("SelectedDeive");
                // Dropping the old service makes createImportDataList build a new one for the
                // device just chosen.
                mCommService = null;
                // If no device record was delivered, nothing further happens here and no list is
                // requested.
                if (bt != null) {
                    String msg = MessageFormat.format(
                            getString(R.string.bt_select_message_device_selected),
                            bt.getMACHINEID(), bt.getBTADDRESS());
                    // The toast names the selected device's machine id and Bluetooth address,
                    // filled into the message pattern by MessageFormat.
                    Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();

                    // DBにBluetoothアドレスを設定
                    mDataSystem.setBluetoothDeviceAddress(bt.getBTADDRESS());
                    // DB更新
                    DataSystemAccess.UpdateSystemData(mDataSystem);
                    // システムフレームワークにデータを設定
                    setDataSystem(mDataSystem);

                    // 画面表示
                    createImportDataList();
                }
            } else if ((cond.isCallerClass(BtSelectActivity.class)) &&
                (cond.getResultStatus() == RESULT_DATA_NO_UPDATE)) {
                // 呼び出しクラスが管理端末選択画面クラス指定
                Toast.makeText(this, getString(R.string.bt_select_message_no_device_selected), Toast.LENGTH_LONG).show();
                // The user left device selection without choosing, so there is nothing to list and
                // the screen returns to the caller.
                previousOnclick();
            }
        } else {
            // 戻り以外の遷移の場合
            if (mEquipment == null) {
                // Only a forward move from MainListActivity opens device selection; a forward move
                // from any other caller leaves the screen idle.
                if (cond.getDirection() == DataCalledCondition.TransitionDirection.Forward) {
                    if (cond.isCallerClass(MainListActivity.class)) {
                        Intent intent = new Intent(this,BtSelectActivity.class);
                        nextActivity(intent,-1);
                    }
                } else {
                    // A non-forward, non-return transition with no device goes straight back.
                    previousOnclick();
                }
            } else {
                // A device is already known, so the list is requested at once.
                createImportDataList();
            }
        }
    }

    //***********************************************************************
    //
    // ビューのイベントメソッド
    //
    //***********************************************************************
    /**************************************************************
     * @ メソッド名 :   construction_select_previous_onclick
     * @ 機能概要   :   戻るボタンの実行
     * @ 機能詳細   :   本Activityを終了し、前の画面へ遷移する。
     **************************************************************/
    private void construction_select_previous_onclick(View pView) {
        // Back button handler; it uses the same return logic that initialize_end uses when there
        // is nothing to list.
        previousOnclick();
    }

    /**
     * Stops any active Bluetooth session before returning to MainListActivity, using the same
     * result-status rule as previosKeyPush.
     */
    private void previousOnclick() {
        // BTクラス　初期化・強制解放（通信中の場合は切断）
        if (mCommService != null) {
            mCommService.stop();
        }
        // インテントの取得
        Intent intent = new Intent(this, MainListActivity.class);

        //前回UI情報の取得
        DataCalledCondition cond = this.getCalledCondition();

        if (cond.getDirection() == DataCalledCondition.TransitionDirection.Previous) {
            //今回遷移元がpreviousの場合
            this.previousActivity(intent,cond.getResultStatus());

        } else {
            //今回遷移元がpreviousの以外の場合
            //管理メニューに戻る
            this.previousActivity(intent,RESULT_DATA_NO_UPDATE);
        }
    }

    /**************************************************************
     * @ メソッド名 :   construction_select_import_onclick
     * @ 機能概要   :   取込ボタンの実行
     * @ 機能詳細   :   選択されたデータリストを次画面へ設定して遷移する。<br>
     **************************************************************/
    private void construction_select_import_onclick(View pView) {
        // 選択項目分の次画面データリスト生成
        ArrayList<DataConstructionImportData> selectedItems
            = new ArrayList<DataConstructionImportData>();
        // リストの全項目について
        for (int i = 0; i < mDataListAdapter.getCount(); i++) {
            // データアイテムを取得
            DataConstructionImportData item =
                mDataListAdapter.getItem(i);
            // Error rows are created unselected, and neither the row listener nor select-all
            // changes them, so only rows that passed the checksum can reach the next screen.
            if (item.getSelected()) {
                // 選択項目の場合、次画面へのデータリストに設定
                selectedItems.add(item);
            }
        }
        // 次画面のインテントを生成
        if (selectedItems.size() > 0) {
            // The selected records go to ConstructionResultActivity under "SelectedData" and the
            // device under "SelectedDeive"; this screen's own delivery data is then released
            // before moving on.
            Intent intent = new Intent(this,
                    ConstructionResultActivity.class);
            // 次画面への受渡しのデータ構成
            setDeliveryData(
                    ConstructionResultActivity.class,
                    "SelectedData",
                    selectedItems);
            // 前画面で選択された端末設定データ
            setDeliveryData(
                    ConstructionResultActivity.class,
                    "SelectedDeive",
                    mEquipment);
            // 前画面で利用された設定の破棄
            releaseDeliveryData(getClass(), null);
            // 次画面の表示
            nextActivity(intent,-1);
        } else {
            // エラー処理
            // 選択されていない場合、エラーメッセージ
            MessageDialog.showAlertDialog(this,
                    APP_TITLE,
                    getText(R.string.construction_select_message_no_selected_data));
        }
    }

    /**************************************************************
     * @ メソッド名 :   construction_select_allselect_onclick
     * @ 機能概要   :   全選択、全解除ボタンの実行
     * @ 機能詳細   :   リスト表示されている項目について
     *                 全て選択状態あるいは非選択状態とする。<br>
     **************************************************************/
    private void construction_select_allselect_onclick(View pView) {
        // The value is true only for the select-all button; the release-all button shares this
        // handler and gets false.
        boolean checked = (pView.getId() ==
            R.id.construction_select_allselect) ? true : false;
        // The item state is updated for every row, including rows with no view at the moment, so
        // getView shows the right check state when those rows are drawn again.
        for (int i = 0; i < mDataListAdapter.getCount(); i++) {
            // データアイテムを取得
            DataConstructionImportData item = mDataListAdapter.getItem(i);
            // Error rows keep their unselected state.
            if (!item.isError()) {
                item.setSelected(checked);
            }
            // リストビューのコントロール取得
            int id = DATA_LIST_INDEX_START + i;
            // Finds the CheckBox whose id getView set to this row index; rows that are not on
            // screen have no such view and return null.
            CheckBox chk = (CheckBox)findViewById(id);
            if (chk != null) {
                // Only enabled, non-error checkboxes are ticked on screen, matching the item rule
                // above; setChecked also fires the row listener, which writes the same value back.
                if ((chk.isEnabled()) && (!item.isError())) {
                    chk.setChecked(checked);
                }
            }
        }
    }

    /**************************************************************
     * @ メソッド名 :   construction_select_list_update_onclick
     * @ 機能概要   :   リスト再取得ボタンの実行
     * @ 機能詳細   :   リスト表示を全て消して再度端末に問い合わせる。<br>
     **************************************************************/
    private void construction_select_list_update_onclick(View pView) {
        // Reloading clears the list and asks the device again through the same path used at
        // startup.
        createImportDataList();
    }

    //***********************************************************************
    //
    // モードローカルメソッド
    //
    //***********************************************************************
    /**************************************************************
     * @ メソッド名 :   createImportDataList
     * @ 機能概要   :   データリスト生成メソッド
     * @ 機能詳細   :   取込データリストを生成する
     **************************************************************/
    private void createImportDataList(){

        // The service is built once and reused for later reloads until something stops and nulls
        // it.
        if (mCommService == null) {
            mCommService = new BtCommService(this, mHandler);
        }

        // リスト初期化
        mDataListAdapter.clear();
        // The list, the adapter and linecnt are cleared together, so the END check counts only the
        // records of the new pass.
        mImportDatalist.clear();
        // The header is then disabled until the pass ends, which also blocks the back key and the
        // menu.
        linecnt = 0;
        // ヘッダーコントロール処理
        controlHeader(APP_COND_LISTING_NOW);

        if (mCommService != null) {
            // 再度接続
            if (BtCommService.STATE_CONNECTED != mCommService.getState()) {
                // 未接続状態からの接続
                mCommService.stop();
                // When not connected, any earlier attempt is stopped and a new connection is
                // opened with the device's address, PIN code and BTKBN; the list request is sent
                // from the handler's STATE_CONNECTED case.
                mCommService.connect(
                        mEquipment.getBTADDRESS(),
                        mEquipment.getPINCODE(),
                        mEquipment.getBTKBN());
            } else {
                // 接続済みの場合
                mReceiveRetryCount = 0;
                // When already connected, the retry counter is reset and the list request goes out
                // directly.
                if (mDataSystem.getRetryModeFlg()){
                    sendData("@LISTALL");
                } else {
                    sendData("@LIST");
                }
            }
        }
    }

    /**************************************************************
     * @ メソッド名 :   ReceiveDataAnalyze
     * @ 機能概要   :   受信されたデータの分析
     * @ 機能詳細   :   受信データ有の場合、通信サービスクラスからデータを量子し、
     *                 受信INDEXにより編集する。
     *                 受信INDEXに該当がなければ、中止する。
     **************************************************************/
    private void ReceiveDataAnalyze(byte[] pData, boolean anError) {

        // Works in two steps: first the input is mapped to one ANALYZE_CONDITION value, then that
        // value decides what is stored, what is sent back and whether the pass ends. anaData stays
        // null unless parsing succeeded.
        AnalysisData anaData = null;
        // 前処理結果
        int condition = BtCommService.ANALYZE_CONDITION_OTHER_ABORT;

        // A communication error skips parsing entirely; a null buffer or a first byte of 0 counts
        // as no data and ends the pass as an error.
        if (anError) {
            // パラメータ（通信エラー）
            condition = BtCommService.ANALYZE_CONDITION_TIMEOUT;
        } else {
            // パラメータ（通信エラーでない場合）
            if ((pData == null) || (pData[0] == 0)) {
                // データがない場合
                condition = BtCommService.ANALYZE_CONDITION_OTHER_ABORT;
            } else {
                // A parse failure is only logged and leaves condition at ANALYZE_CONDITION_OTHER_ABORT, so malformed input
                // ends the receive as an error.
                try {
                    // 返送データの分析
                    anaData = new AnalysisData(pData);
                    // 返送データがEND要求の処理
                    if (anaData.isEnd()) {
                        // An END record carries the sender's line count in field 1; it must equal
                        // linecnt, the number of records that passed the checksum, or the whole
                        // list is discarded and requested again (ANALYZE_CONDITION_LINE_ERROR).
                        if (Integer.parseInt(anaData.getAnalyzeData()[1]) == linecnt) {
                            // データの合計件数と返答数が同じ場合
                            if (mDataSystem.getRunType().equals("NITI")
                                    || mDataSystem.getRunType().equals("NITI_RETRY")
                                    || mDataSystem.getRunType().equals("YBM")
                                    || mDataSystem.getRunType().equals("YBM_RETRY")
                                    || mDataSystem.getRunType().equals("BORING")
                                    || mDataSystem.getRunType().equals("BORING_RETRY")) {

                                // Only a four-field END record carries usage data, with free
                                // blocks in field 2 and total blocks in field 3. For example, 200
                                // total and 50 free gives (200-50)/200 = 0.75000 at scale 5, then
                                // 75.00000 percent.
                                if(anaData.getAnalyzeData().length == 4){
                                    final int iFreeBlocks = Integer.parseInt(anaData.getAnalyzeData()[2]);
                                    final int iAllBlocks = Integer.parseInt(anaData.getAnalyzeData()[3]);

                                    BigDecimal bdRitu = null;

                                    // A total of zero would make the division fail, so no
                                    // percentage is computed and null is delivered to
                                    // MainListActivity.
                                    if ( iAllBlocks == 0 ){
                                        setDeliveryData(MainListActivity.class, "BT_USE_PERCENT", null);
                                    } else {
                                        BigDecimal bdAllBlocks = new BigDecimal(iAllBlocks);
                                        BigDecimal bdFreeBlocks = new BigDecimal(iFreeBlocks);
                                        // The ratio is rounded half-up to five decimals before it
                                        // is scaled, so 1 used of 3 gives 0.33333 and then
                                        // 33.33300.
                                        bdRitu = bdAllBlocks.subtract(bdFreeBlocks).divide(bdAllBlocks,5,BigDecimal.ROUND_HALF_UP);
                                        bdRitu = bdRitu.multiply(new BigDecimal(100));
                                    }
                                    //*** 使用率を設定
                                    setDeliveryData(MainListActivity.class, "BT_USE_PERCENT", bdRitu);
                                } else {
                                    // An END record with any other number of fields delivers null,
                                    // so MainListActivity gets no usage value.
                                    setDeliveryData(MainListActivity.class, "BT_USE_PERCENT", null);
                                }
                            }
                            // For run types outside the list above, END is accepted without
                            // delivering any usage value.
                            condition = BtCommService.ANALYZE_CONDITION_END;
                        } else {
                            condition = BtCommService.ANALYZE_CONDITION_LINE_ERROR;
                        }
                    } else {
                        // END以外の場合
                        if (anaData.isValidCheckSum()) {
                            // チェックサムOKあるいはチェックサムなしの場合。
                            condition = BtCommService.ANALYZE_CONDITION_DATA_VALID;
                            // Only records that pass the checksum are counted; records later
                            // stored as errors after the retries run out do not add to linecnt.
                            linecnt++;
                        } else {
                            // チェックサムエラーの場合。
                            condition = BtCommService.ANALYZE_CONDITION_CHECKSUM_NG;
                            // The counter grows by one per resend. With a threshold of 3, the
                            // first three failures of a record give 1, 2 and 3 resends, and a
                            // fourth failure, seen when the count is 3, stores the record as an
                            // error.
                            if (BtCommService.RECEIVE_RETRY_THRESHOLD <= mReceiveRetryCount) {
                                // リトライが最大にきた場合
                                condition = BtCommService.ANALYZE_CONDITION_CHECKSUM_NG_END;
                            } else {
                                // リトライ可能な場合
                                condition = BtCommService.ANALYZE_CONDITION_CHECKSUM_NG_RETRY;
                            }
                        }
                    }
                } catch (Exception e) {
                    // The failure is only logged, and condition keeps its
                    // ANALYZE_CONDITION_OTHER_ABORT value, so the final else branch ends the pass
                    // as an error.
                    Log.w(NAME, "Receive Data Analysis Error.");
                    e.printStackTrace();
                }
            }
        }

        // 結果メッセージ格納
        String resultMsg = "";
        // 受信エラー発生
        boolean receiveError = false;
        // 受信終了
        boolean receiveEnd = false;
        // チェックサムエラー発生
        boolean checkSumError = false;

        // A valid record is stored under its data number with its koban text, the retry counter is
        // cleared and @NEXT asks the device for the following record.
        if (condition == BtCommService.ANALYZE_CONDITION_DATA_VALID) {
            // 読込リストのImportDataListの場合
            String saveData = anaData.getKoban();
            mImportDatalist.add(new DataConstructionImportData(
                    0,
                    anaData.getDataNo(),
                    saveData,
                    true,
                    false));
            // リトライカウンタを元に戻す
            mReceiveRetryCount = 0;
            sendData("@NEXT");
        } else if (condition == BtCommService.ANALYZE_CONDITION_CHECKSUM_NG_RETRY) {
            // A resend is wanted: checkSumError makes the tail of this method send @ONEMORE, so
            // the device repeats the same record.
            resultMsg = getString(R.string.construction_select_message_checsum_error);
            // 再送処理
            checkSumError = true;
            mReceiveRetryCount++;
        } else if (condition == BtCommService.ANALYZE_CONDITION_CHECKSUM_NG_END) {
            // 最大受送信エラー
            // 読込リストのImportDataListの場合
            String saveData = anaData.getRawData();
            // After the retries run out, the record is still kept, with its raw text and the two
            // flags reversed from a valid record, so it appears as a disabled error row and the
            // list moves on with @NEXT.
            mImportDatalist.add(new DataConstructionImportData(
                    1,
                    anaData.getDataNo(),
                    saveData,
                    false,
                    true));
            // リトライカウンタを元に戻す
            mReceiveRetryCount = 0;
            sendData("@NEXT");
        } else if (condition == BtCommService.ANALYZE_CONDITION_END) {
            // リスト受信終了
            int recCount = anaData.getTotalCount();
            // The total in the END record is compared with the stored entries, error rows
            // included; a mismatch builds the import-error message, but the pass is still treated
            // as a success.
            if (recCount != mImportDatalist.size()) {
                // 最終送信件数とデータリストの
                // 件数が同じではない場合の場合
                resultMsg = MessageFormat.format(
                    getString(R.string.construction_select_message_import_error),
                    getString(R.string.construction_select_message_response_count_disagreement));
            }
            // 端末に終了を返送
            sendData("@NEXT");
            // @NEXT acknowledges END, and the pass is marked finished without error, so the list
            // is shown.
            receiveError = false;
            receiveEnd = true;
        } else if (condition == BtCommService.ANALYZE_CONDITION_LINE_ERROR) {
            // 受信データ件数エラー
            // リスト初期化
            mDataListAdapter.clear();
            // A line-count mismatch throws away the whole pass and requests the list again with
            // the same retry-mode choice; the pass stays open, so the header remains disabled.
            mImportDatalist.clear();
            linecnt = 0;
            // リトライカウンタをアップ
            mReceiveRetryCount++;
            if (mDataSystem.getRetryModeFlg()){
                sendData("@LISTALL");
            } else {
                sendData("@LIST");
            }
        } else {
            // エラー（タイムアウト、回線遮断等）
            mCommService.stop();
            // Timeouts, empty data, parse failures and any other condition stop the service and
            // end the pass with the timeout message.
            receiveEnd = true;
            receiveError = true;
            resultMsg = getString(R.string.construction_select_message_receive_timeout);
        }

        // 受信結果判定表示
        if (receiveEnd) {
            // A finished pass either shows the error and enables only back and reload, or fills
            // the list and enables every button; in both cases the connection is closed
            // afterwards.
            if (receiveError) {
                // エラーメッセージ表示
                MessageDialog.showAlertDialog(this, APP_TITLE, resultMsg);
                // ヘッダー処理
                controlHeader(APP_COND_ERROR);
            } else {
                // ビューにデータをセット
                editViewData();
                // ヘッダー処理
                controlHeader(APP_COND_LISTING_COMPLETE);
            }
            // 通信切断
            mCommService.stop();
        } else {
            // An unfinished pass sends something here only for a checksum retry; the other cases
            // have already sent @NEXT or a list request above.
            if (checkSumError) {
                // 再送処理
                sendData("@ONEMORE");
            }
        }
    }

    /**************************************************************
     * @ メソッド名 :   sendData
     * @ 機能概要   :   データ送信処理
     * @ 機能詳細   :   通信サービスクラスへの転送命令。
     *                 ターミネーターを付加して送信する
     **************************************************************/
    private void sendData(String pData){
        // 次のデータ送信転送
        mCommService.sendWithTerminater(pData);
    }

    /**************************************************************
     * @ メソッド名 :   editViewData
     * @ 機能概要   :   画面表示処理
     * @ 機能詳細   :   リスト取得データを画面処理する。
     **************************************************************/
    private void editViewData() {
        // リストアイテムに設定
        boolean jyuufukuAll = false;
        // An empty pass shows the no-data alert and leaves the adapter empty.
        if(mImportDatalist.size() == 0){
            MessageDialog.showAlertDialog(
                    this,
                    APP_TITLE,
                    getText(R.string.construction_select_message_no_geokarte_data));
        } else {
            // Entries are copied into the adapter unless one with the same id and name is already
            // there. For example, (5,"A"), (5,"A"), (6,"B") gives two rows and sets jyuufukuAll.
            for(DataConstructionImportData item : mImportDatalist) {
                boolean jyuufuku = false;
                if(mDataListAdapter.getCount() > 0){
                    // Each entry is checked against every row added so far, so the work grows with
                    // the square of the list length.
                    for(int i = 0 ; i  <  mDataListAdapter.getCount() ; i++ ) {
                        DataConstructionImportData item2 = mDataListAdapter.getItem(i);
                        if(item.getId().equals(item2.getId()) && item.getName().equals(item2.getName())){
                            jyuufuku = true;
                            jyuufukuAll = true;
                        }
                    }
                }
                if(!jyuufuku){
                    mDataListAdapter.add(item);
                }
            }
            // When any duplicate was seen, an error log is written with the last connected device
            // address and the full received list, duplicates included.
            if(jyuufukuAll){
                 ErrorData errorOut = new ErrorData();
                 ArrayList<String> logData = new ArrayList<String>();
                 logData.add("機器アドレス:" + mDataSystem.getLastConnectBTDeviceAddress());
                 logData.add("----------------------------------------");
                 logData.add("施工データLIST要求に対する応答で重複があります。");
                 logData.add("----------------------------------------");
                 for(DataConstructionImportData item : mImportDatalist) {
                     logData.add( item.getId() + "," + item.getName());
                 }
                 errorOut.OutputErrorData(mDataSystem,logData);
            }
            if (mDataListAdapter.getCount() == 0) {
                MessageDialog.showAlertDialog(
                        this,
                        APP_TITLE,
                        getText(R.string.construction_select_message_no_geokarte_data));
            }

        }
    }

    /**************************************************************
     * @ メソッド名 :   controlHeader
     * @ 機能概要   :   ヘッダー編集
     * @ 機能詳細   :   ユーザ操作からのヘッダー編集処理
     **************************************************************/
    private void controlHeader(int cond ) {
        // All five buttons are looked up on every call, so this must run only after setContentView
        // has loaded the layout.
        Button previousBtn = (Button)findViewById(R.id.construction_select_previous);
        Button importBtn   = (Button)findViewById(R.id.construction_select_import);
        Button allSelectBtn = (Button)findViewById(R.id.construction_select_allselect);
        Button allReleaseBtn  = (Button)findViewById(R.id.construction_select_allrelease);
        Button listUpdateBtn = (Button)findViewById(R.id.construction_select_list_update);

        switch (cond) {
        // While listing, every button is disabled, including previous, which through
        // onPreviosKeyPush and onPrepareOptionsMenu also blocks the back key and the menu.
        case APP_COND_LISTING_NOW:
            // リスト未受信時
            previousBtn.setEnabled(false);
            importBtn.setEnabled(false);
            allSelectBtn.setEnabled(false);
            allReleaseBtn.setEnabled(false);
            listUpdateBtn.setEnabled(false);
            break;
        // After an error, the user can only go back or reload; import and the selection buttons
        // stay disabled.
        case APP_COND_ERROR:
            // エラー発生
            previousBtn.setEnabled(true);
            importBtn.setEnabled(false);
            allSelectBtn.setEnabled(false);
            allReleaseBtn.setEnabled(false);
            listUpdateBtn.setEnabled(true);
            break;
        // After a successful pass, all five buttons are enabled.
        case APP_COND_LISTING_COMPLETE:
            // リスト受信完了
            previousBtn.setEnabled(true);
            importBtn.setEnabled(true);
            allSelectBtn.setEnabled(true);
            allReleaseBtn.setEnabled(true);
            listUpdateBtn.setEnabled(true);
            break;
        }
    }

    //***********************************************************************
    //
    // 内部クラスの定義
    //
    //***********************************************************************
    /***********************************************************************
     * @ クラス名 :   DataListAdapter
     * @ 機能概要 :   画面上のリストデータのアダプタークラス。
     * @ 機能詳細   :   リストのアクティビティに設定するアダプタ―クラス。<br>
     *                 各表示行のビュー設定をオーバーライド。
     **********************************************************************/
    private class DataListAdapter extends ArrayAdapter<DataConstructionImportData> {
        // レイアウトインフレータ
        private LayoutInflater mInflater;
        // コンストラクタ
        public DataListAdapter(Context context) {
            // The row layout and title view id are passed to ArrayAdapter, but getView builds
            // every row itself.
            super(context, R.layout.construction_select_dtl,
                    R.id.construction_select_dtl_title);
            // レイアウトインフレータを取得
            mInflater = (LayoutInflater)context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        // 各行のデータ設定時処理
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // 指定行のビュー作成
            View view = mInflater.inflate(R.layout.construction_select_dtl, null);
            // リストデータアイテムの取得
            final DataConstructionImportData item = this.getItem(position);
            // getView inflates a new row on every call and ignores convertView, so each row's
            // CheckBox is new and always gets its state, id and listener set again.
            if (item != null) {
                // CheckBoxの設定
                CheckBox chk = (CheckBox)view.findViewById(R.id.construction_select_dtl_data);
                // The check state is applied before any listener is attached, so setting up the
                // row does not call setSelected.
                if (chk != null) {
                    // 選択状態を設定
                    chk.setChecked(item.getSelected());
                    // チェックボックスのIDに明細のindexを設定
                    chk.setId(DATA_LIST_INDEX_START + position);
                    // Valid rows show the record name and write each check change back to the
                    // item; error rows are disabled and show a fixed error text, so they cannot be
                    // selected.
                    if (!item.isError()) {
                        // 表示文字列設定
                        chk.setText(item.getName());
                        // CheckBoxのイベント設定
                        chk.setOnCheckedChangeListener(
                            new CompoundButton.OnCheckedChangeListener() {
                                @Override
                                public void onCheckedChanged(
                                    CompoundButton buttonView, boolean isChecked) {
                                    // 選択状態の変更を通知
                                    item.setSelected(isChecked);
                                }
                            });
                    } else {
                        // A disabled row is also skipped by select-all, which only ticks enabled
                        // checkboxes.
                        chk.setEnabled(false);
                        chk.setText(getString(R.string.construction_select_message_list_error));
                    }
                }
                // 行ヘッダーの表示切替
                TextView tve = (TextView)view.findViewById(R.id.construction_select_dtl_title);
                // The title view is blanked; the record name appears only as the CheckBox label.
                tve.setText("");
            }
            // ビュー情報返却
            return view;
        }
    }
}
