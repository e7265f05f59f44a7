/*
 * Logs any throwable that escapes a thread, as the package name, thread name and full stack trace,
 * and then passes it to the handler that was the default before the first instance was built. If
 * the current default is already one of these, its stored handler is taken instead, so building
 * one per screen does not stack instances.
 */
package jp.co.dradelor.gweb.common.base;

import android.content.Context;

import java.io.PrintWriter;
import java.io.StringWriter;

import jp.co.dradelor.gweb.common.util.LogAccess;

/**
 * キャッチされなかった例外をログに記録し、アプリ以前のハンドラへ引き渡す。
 */
public class GWebUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {
	private final Context mContext;
	private final Thread.UncaughtExceptionHandler mDefaultHandler;

	public GWebUncaughtExceptionHandler(Context pContext) {
		mContext = pContext;
		Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
		// 画面ごとに設定し直されるため、アプリ以前のハンドラを引き継ぐ
		if (handler instanceof GWebUncaughtExceptionHandler) {
			handler = ((GWebUncaughtExceptionHandler) handler).mDefaultHandler;
		}
		mDefaultHandler = handler;
	}

	@Override
	public void uncaughtException(Thread pThread, Throwable pThrowable) {
		// The catch stops a failure while logging from blocking the hand-off below.
		try {
			StringWriter sw = new StringWriter();
			pThrowable.printStackTrace(new PrintWriter(sw));
			LogAccess.writeLog(LogAccess.LOG_TYPE_NONE, mContext.getPackageName() + " " + pThread.getName() + " " + sw);
		} catch (Throwable e) {
			e.printStackTrace();
		}
		if (mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(pThread, pThrowable);
		}
	}
}
