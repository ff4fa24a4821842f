package jp.co.selvoro.tlofficialapp.com;

import android.util.Log;

/**
 * Thin wrappers over android.util.Log that stay silent unless isDebuggable is true.
 */
public class LogUtil {
	/**
	 * Starts false and is not tied to BuildConfig.DEBUG here, so nothing is logged until some code
	 * sets it.
	 */
	public static boolean isDebuggable = false;

	/**
	 * @param tag
	 *            ログのタグ
	 * @param msg
	 *            ログに吐かせたいメッセージ
	 */
	public static final void v(String tag, String msg) {
		if (isDebuggable) {
			Log.v(tag, msg);
		}
	}

	/**
	 * @param tag
	 *            ログのタグ
	 * @param msg
	 *            ログに吐かせたいメッセージ
	 */
	public static final void d(String tag, String msg) {
		if (isDebuggable) {
			Log.d(tag, msg);
		}
	}

	/**
	 * @param tag
	 *            ログのタグ
	 * @param msg
	 *            ログに吐かせたいメッセージ
	 */
	public static final void i(String tag, String msg) {
		if (isDebuggable) {
			Log.i(tag, msg);
		}
	}

	/**
	 * @param tag
	 *            ログのタグ
	 * @param msg
	 *            ログに吐かせたいメッセージ
	 */
	public static final void w(String tag, String msg) {
		if (isDebuggable) {
			Log.w(tag, msg);
		}
	}

	/**
	 * @param tag
	 *            ログのタグ
	 * @param msg
	 *            ログに吐かせたいメッセージ
	 */
	public static final void e(String tag, String msg) {
		if (isDebuggable) {
			Log.e(tag, msg);
		}
	}

	/**
	 * @param tag
	 *            ログのタグ
	 * @param msg
	 *            ログに吐かせたいメッセージ
	 */
	public static final void wtf(String tag, String msg) {
		// Log.wtf can, depending on system settings, end the process.
		if (isDebuggable) {
			Log.wtf(tag, msg);
		}
	}
}
