/*
 * Resolves the external storage root path with a trailing separator. It prefers the
 * EXTERNAL_ALT_STORAGE variable, then EXTERNAL_STORAGE, then Environment's external storage
 * directory.
 */
package jp.co.dradelor.gweb.common.util;

import android.os.Build;
import android.os.Environment;

import java.io.File;

/**
 * 外部ストレージにアクセスするためのベースクラス
 */
public class ExternalStorage {
	public static String getExternalStorageDirectory(String pModel) {
		String s = System.getenv("EXTERNAL_ALT_STORAGE");
		if (s == null) {
			s = System.getenv("EXTERNAL_STORAGE");
			if (s == null) {
				s = Environment.getExternalStorageDirectory().getPath();
			}
		}
		// The separator is appended so callers can concatenate a file name directly.
		if (s != null) {
			s = s + File.separator;
		}
		return s;
	}

	public static String getExternalStorageDirectory() {
		return getExternalStorageDirectory(Build.MODEL);
	}
}
