/*
 * Thin static wrappers over android.util.Log; the one-argument d and stackTrace use the fixed tag,
 * and stackTrace logs the exception with its trace at error level.
 */
package jp.ralrerio.util;

/**
 * アプリ共通のログ出力。android.util.Log に委譲する。
 */
public class Log {

	private static final String TAG = "ralrerio";

	public static void d(String msg) {
		android.util.Log.d(TAG, msg);
	}

	public static void d(String tag, String msg) {
		android.util.Log.d(tag, msg);
	}

	public static void v(String tag, String msg) {
		android.util.Log.v(tag, msg);
	}

	public static void stackTrace(Throwable e) {
		android.util.Log.e(TAG, e.toString(), e);
	}
}
