/*
 * Base for the app's screens. onCreate reads the calling condition passed in the intent, installs
 * a process-wide uncaught exception handler, and runs the subclass's initialize_begin on a worker
 * thread behind a non-cancellable progress dialog. When the worker ends, a message to the
 * main-thread handler dismisses the dialog, and initialize_end is called only if initialize_begin
 * returned without throwing. Shared data lives in GWebApplication, grouped by activity class name.
 * nextActivity and previousActivity pass a DataCalledCondition to the next screen and finish this
 * one.
 */
package jp.co.dradelor.gweb.common.base;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;

import jp.co.dradelor.gweb.common.data.DataCalledCondition;
import jp.co.dradelor.gweb.reinforcement.ybm.R;

public abstract class GWebBaseActivity extends Activity {
		private static final String INTENT_KEY_GWEB_ACTIVITY_CONDITION = "gwebActivityCondition"; 
		
		//何をしていた時にResultを返して来たか
		/** アプリケーション異常終了 */
		public static final int RESULT_ABORT = 3;
		/** なし（未定義） */
		public static final int RESULT_NONE = 1;
		/** アプリケーション正常終了 */
		public static final int RESULT_NORMAL = 2;
		/** ロケーションデータ更新 */
		public static final int RESULT_DATA_UPDATE = 4;
		/** ロケーションデータ更新不要 */
		public static final int RESULT_DATA_NO_UPDATE = 5;
		/** ロケーションデータ更新ボタン：ロケーションデータ無し */
		public static final int RESULT_NO_DATA = 6;
		/** 利用者登録 */
		public static final int RESULT_FIRST_USER_GWEB = 7;
		
		//初期処理スレッド初期処理成功
	    private boolean mInitSuccess = false;
	    private GWebApplication mApplication = null;
	    private DataCalledCondition mCalledCondition = null;
	    private ProgressDialog mProgressDlg;//プログレスダイアログ
	    //初期処理スレッド
	    private Thread mInitThread;
	    //Mainスレッドがバックする時にCAMERAのセットアップの状態を記憶する
	    protected static boolean mHaveCameraStarted = false;
		//実行中の処理を保持するID
	    private int mCurrentProcessMessageId;
		
		protected final int HANDLER_MESSAGE_TYPE_INIT_FINISH = 0;
		protected final int HANDLER_MESSAGE_TYPE_CHANGE_HINT = 1;
		protected final int HANDLER_MESSAGE_TYPE_NEW_THREAD_FINISH = 2;
		protected final int HANDLER_MESSAGE_TYPE_NEW_THREAD_ERROR = 3;
		private final int HANDLER_MESSAGE_TYPE_NEW_THREAD_CLEAN = 4;
		
	    /**
	     * The handler is created during field initialisation, so the no-argument Handler binds to
	     * the looper of the thread that constructs the activity, which is the main thread. All
	     * dialog changes and subclass callbacks below therefore run there.
	     */
	    protected Handler  mSuperProgressbarHandler = new Handler() {
	    	public void handleMessage(Message msg)
	    	{
	    		switch (msg.what) {
				case HANDLER_MESSAGE_TYPE_INIT_FINISH:
					if (mProgressDlg != null && mProgressDlg.isShowing()){
						mProgressDlg.dismiss();
						// initialize_end is skipped when initialize_begin threw, because
						// mInitSuccess was reset to false before the call and set true only after
						// it returned.
						if(mInitSuccess){
						    initialize_end();
						}
					}
					break;
				case HANDLER_MESSAGE_TYPE_CHANGE_HINT:
					if (mProgressDlg != null && mProgressDlg.isShowing()){
						// The string resource id travels in arg1 and is remembered, so
						// getCurrentProcessMessageId reports the step currently shown.
						mCurrentProcessMessageId = msg.arg1;
						mProgressDlg.setMessage(GWebBaseActivity.this.getText(mCurrentProcessMessageId));
					}
					break;
				// Nothing in this class sends FINISH or ERROR; startNewThread's worker sends only
				// CLEAN. These hooks run only when a message with these codes is sent to the
				// handler.
				case HANDLER_MESSAGE_TYPE_NEW_THREAD_FINISH:
					newThreadFinishProcess();
					break;
				case HANDLER_MESSAGE_TYPE_NEW_THREAD_ERROR:
					newThreadProcessError();
					break;
				case HANDLER_MESSAGE_TYPE_NEW_THREAD_CLEAN:
					if (mProgressDlg != null && mProgressDlg.isShowing()){
						mProgressDlg.dismiss();
					}
					break;
				default:
					break;
				}
	    	}
	    };
	    
//	    ～～～～～～～～～ライフサイクル～～～～～～～～～～
	    /* (非 Javadoc)
	     * @see android.app.Activity#onCreate(android.os.Bundle)
	     */
	    @Override
	    protected void onCreate(Bundle pSavedInstanceState) {
	        super.onCreate(pSavedInstanceState);
	        
	        mApplication = (GWebApplication)this.getApplication();
	        // An activity started without a condition extra gets a default DataCalledCondition, so
	        // getCalledCondition never returns null.
	        mCalledCondition = (DataCalledCondition)this.getIntent().
	        	getSerializableExtra(INTENT_KEY_GWEB_ACTIVITY_CONDITION);
	        if (mCalledCondition == null){
	        	mCalledCondition = new DataCalledCondition();
	        }
	        
	        //キャッチされなかった例外を処理するハンドラを設定する
	        Context context = this.getApplicationContext();
	        // The handler is replaced on every activity creation and is process-wide, so it also
	        // receives exceptions that leave initialize_begin or newThreadMainProcess on their
	        // worker threads.
	        Thread.setDefaultUncaughtExceptionHandler( 
	    			new GWebUncaughtExceptionHandler(context));
	        
	        doInitialize();
	    }
	    
	    protected void doInitialize(){
	    	//初期化メニューダイアログ
		    mCurrentProcessMessageId = R.string.message_reading;
			mProgressDlg = ProgressDialog.show(GWebBaseActivity.this, "",
				this.getText(mCurrentProcessMessageId), true, false);
			mProgressDlg.setCancelable(false);
			
			mInitThread = new Thread(new Runnable()
		    {
		      public void run()
		      {
					try
					{
					    // The finally block sends the finish message even when initialize_begin
					    // throws, so the dialog is dismissed in both cases before the exception
					    // leaves the thread.
					    mInitSuccess = false;
					    initialize_begin();
					    mInitSuccess = true;
					}finally
					{
					    mSuperProgressbarHandler.sendEmptyMessage(HANDLER_MESSAGE_TYPE_INIT_FINISH);
					}
		      }
		    });
			mInitThread.start();
	    }

		/**
		 * Shows a new dialog with the given message resource and runs newThreadMainProcess on its
		 * own thread. The CLEAN message afterwards only dismisses the dialog, whether the work
		 * returned or threw.
		 */
		protected void startNewThread(int pMsgId){
			//初期化メニューダイアログ
			mProgressDlg = ProgressDialog.show(GWebBaseActivity.this, "",
				this.getText(pMsgId), true, false);
			mProgressDlg.setCancelable(false);
			
			new Thread(new Runnable() {
				@Override
				public void run() {
					try{
						newThreadMainProcess();
					}finally{
						mSuperProgressbarHandler.sendEmptyMessage(HANDLER_MESSAGE_TYPE_NEW_THREAD_CLEAN);
					}
				}
			}).start();
		}
		
		protected void newThreadMainProcess(){
			
		}
		
		protected void newThreadFinishProcess(){
			
		}
		
		protected void newThreadProcessError(){
			
		}
		
		/**
		 * Can be called from a worker thread because the text change happens on the handler's
		 * thread. The check is repeated there because the dialog may close in between.
		 */
		protected void changeAlertMessage(int resId){
			if (mProgressDlg != null && mProgressDlg.isShowing()){
				Message newMsg = mSuperProgressbarHandler.obtainMessage(HANDLER_MESSAGE_TYPE_CHANGE_HINT);
				newMsg.arg1 = resId;
				mSuperProgressbarHandler.sendMessage(newMsg);
			}
	    }
	    
	    /** 
	     * Activityが停止時、再開決定時にコールする
	     */
	    @Override
	    protected void onResume() {
	    	super.onResume();
	    	
	    }
	    
	    @Override
	    protected void onDestroy() {
	    	// 表示中の進捗ダイアログを閉じる。後から届く終了メッセージは何もしない
	    	if (mProgressDlg != null && mProgressDlg.isShowing()){
	    		mProgressDlg.dismiss();
	    	}
	    	mProgressDlg = null;
	    	super.onDestroy();
	    	
	    }
	    
	    /**
	     * ソフトキーボードが隠れた時に「前に戻る」判断するフラグ
	     */
	    private boolean isInputMethodClose = false;
	    
	    @Override
	    public boolean dispatchKeyEvent(KeyEvent event) {
	    	boolean result = false;
	     
	    	// A back press whose down event reached this screen calls
	    	// onPreviosKeyPush on the up event and consumes it. The down event still reaches the
	    	// default handling.
	    	if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
	    		if(event.getAction()==KeyEvent.ACTION_UP){
	    			if (isInputMethodClose){
	    				//「前に戻る」処理へ
	    				onPreviosKeyPush();
	    			}
	    			
	    			isInputMethodClose = false;//フラグ初期化
	    			return result;
	    		}else if(event.getAction()==KeyEvent.ACTION_DOWN){
	    			isInputMethodClose = true;//フラグ
	    		}
	    	}
	    	result = super.dispatchKeyEvent(event);
	    	return result;
	    }
	    
	    protected void onPreviosKeyPush(){
	    	//各ActivityではOverrideする
	    }
	    
	    /**
		 * 画面に入った時の初期化処理
		 */
		protected abstract void initialize_begin();

		/**
		 * 初期化処理終了した後の処理
		 */
		protected abstract void initialize_end();
	    // ～～～～～～～～～ライフサイクル～～～終～～～～～～
	    
	    protected <T> T  getDataSystem() {
			// Delegates to the application, so the settings object outlives this activity and
			// every screen sees it; T is an unchecked cast chosen by the caller.
			return mApplication.getDataSystem();
		}

		protected void setDataSystem(Object pDataSystem) {
			this.mApplication.setDataSystem(pDataSystem);
		}
		
		protected DataCalledCondition getCalledCondition(){
			return mCalledCondition;
		}
		
		protected void setDeliveryData(String pKey, Object pData){
			// The group is this class's full name, so the one-argument overloads reach only this
			// screen's data. The Class overloads let one screen write another's group:
			// setDeliveryData(NextActivity.class, "x", v) is what NextActivity later reads with
			// getDeliveryData("x").
			String groupName = this.getClass().getName();
			setDeliveryData(groupName, pKey, pData);
		}
		
		protected void setDeliveryData(Class<?> pGroup, String pKey, Object pData){
			String groupName = pGroup.getName();
			setDeliveryData(groupName, pKey, pData);
		}

		protected void setDeliveryData(String pGroup, String pKey, Object pData) {
			mApplication.setDeliveryData(pGroup, pKey, pData);
		}
			
		protected <T> T getDeliveryData(String pKey){
			String groupName = this.getClass().getName();
			return getDeliveryData(groupName, pKey);
		}
		
		protected <T> T getDeliveryData(Class<?> pGroup, String pKey){
			String groupName = pGroup.getName();
			return getDeliveryData(groupName, pKey);
		}
		
		protected <T> T getDeliveryData(String pGroup, String pKey) {
			return mApplication.getDeliveryData(pGroup, pKey);
		}
		
		protected void releaseDeliveryData(String pKey){
			String groupName = this.getClass().getName();
			releaseDeliveryData(groupName, pKey);
		}
		
		protected void releaseDeliveryData(Class<?> pGroup, String pKey){
			String groupName = pGroup.getName();
			releaseDeliveryData(groupName, pKey);
		}
	
		protected void releaseDeliveryData(String pGroup, String pKey){
			mApplication.releaseDeliveryData(pGroup, pKey);
		}
		
		/**
		 * Marks the move as Forward with the given status and this class, then finishes this
		 * activity so it does not stay on the back stack; its delivery data is kept.
		 */
		protected void nextActivity(Intent pIntent, int pOwnerStatus){
			DataCalledCondition result = new DataCalledCondition(
					DataCalledCondition.TransitionDirection.Forward, pOwnerStatus, this.getClass());
			
			pIntent.putExtra(INTENT_KEY_GWEB_ACTIVITY_CONDITION, result);
			
			startActivity(pIntent);
			finish();
		}
		
		protected void previousActivity(Intent pIntent, int pOwnerStatus){
			// A null key drops this screen's whole group before going back, so data stored under
			// its class name is gone if it is started again.
			releaseDeliveryData(this.getClass(), null);
			
			DataCalledCondition result = new DataCalledCondition(
					DataCalledCondition.TransitionDirection.Previous, pOwnerStatus, this.getClass());
			
			pIntent.putExtra(INTENT_KEY_GWEB_ACTIVITY_CONDITION, result);
			
			startActivity(pIntent);
			finish();
		}
		
		/**
		 * Holds the resource id last shown by the progress dialog, as set by doInitialize and by
		 * handled hint messages; startNewThread does not update it.
		 */
		protected int getCurrentProcessMessageId() {
			return mCurrentProcessMessageId;
		}
}
