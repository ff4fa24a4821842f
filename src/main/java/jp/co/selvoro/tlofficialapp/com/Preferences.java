/*
 * Persists the app's settings in the private SharedPreferences file "pref_data", with one
 * save/load pair per setting sharing the same key. Each save opens the file, writes one value and
 * calls commit(), which writes to disk synchronously on the calling thread; its success result is
 * ignored. Each load returns a fixed default when the key has never been saved. On a fresh install
 * firstFlg therefore reads true, unLockFlg and searchFlg read false, and every string setting
 * reads as the empty string.
 */
package jp.co.selvoro.tlofficialapp.com;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * プリファレンスのクラス
 */
public class Preferences {
	////////////////////////////////////////////////////////////////////////////
	/** 初回起動か否かのフラグセーブ */
	public static void saveDayFirstFlg(Context context, String flag) {
		// MODE_PRIVATE limits the file to this app; every method here must use the same file name
		// "pref_data", or a load will not find what the matching save wrote.
		SharedPreferences pref = context.getSharedPreferences("pref_data",Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		// The key "dayFistFlg" is stored on devices exactly as spelled, so renaming it here or in
		// loadDayFirstFlg would make existing saved values unreadable.
		editor.putString("dayFistFlg", flag);
		editor.commit();
	}

	/** 初回起動か否かのフラグロード */
	public static String loadDayFirstFlg(Context context) {
		SharedPreferences pref = context.getSharedPreferences("pref_data",Context.MODE_PRIVATE);
		return pref.getString("dayFistFlg", "");
	}
	////////////////////////////////////////////////////////////////////////////
	
	////////////////////////////////////////////////////////////////////////////
	/** 初回からのアプリを起動しているか否かのフラグセーブ */
	public static void saveFirstFlag(Context context, boolean flag) {
		SharedPreferences pref = context.getSharedPreferences("pref_data",Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		// Each key is written with one type; reading it with a different getter, such as getString
		// on this boolean, throws ClassCastException, so save and load types must match.
		editor.putBoolean("firstFlg", flag);
		editor.commit();
	}

	/** 初回からのアプリを起動しているか否かのフラグロード */
	public static boolean loadFirstFlag(Context context) {
		SharedPreferences pref = context.getSharedPreferences("pref_data",Context.MODE_PRIVATE);
		// Defaulting to true means a first launch is assumed until saveFirstFlag(context, false)
		// has been called once.
		return pref.getBoolean("firstFlg", true);
	}
	////////////////////////////////////////////////////////////////////////////

	////////////////////////////////////////////////////////////////////////////
	/** DATAとMOVIEのロックのフラグセーブ */
	public static void saveUnLockFlag(Context context, boolean flag) {
		SharedPreferences pref = context.getSharedPreferences("pref_data",Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putBoolean("unLockFlg", flag);
		editor.commit();
	}

	/** DATAとMOVIEのロックのフラグロード */
	public static boolean loadUnLockFlag(Context context) {
		SharedPreferences pref = context.getSharedPreferences("pref_data",Context.MODE_PRIVATE);
		return pref.getBoolean("unLockFlg", false);
	}
	////////////////////////////////////////////////////////////////////////////
	
	////////////////////////////////////////////////////////////////////////////
	/** 有効期限セーブ */
	public static void saveExpiresDate(Context context, String date) {
		SharedPreferences pref = context.getSharedPreferences("pref_data",Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString("expiresDate", date);
		editor.commit();		
	}
	
	/** 有効期限ロード */
	public static String loadExpiresDate(Context context) {
		SharedPreferences pref = context.getSharedPreferences("pref_data", Context.MODE_PRIVATE);
		return pref.getString("expiresDate", "");
	}
	////////////////////////////////////////////////////////////////////////////

	////////////////////////////////////////////////////////////////////////////
	/** 認証コードセーブ */
	public static void saveAuthCode(Context context, String code) {
		SharedPreferences pref = context.getSharedPreferences("pref_data",Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString("authCode", code);
		editor.commit();		
	}

	/** 認証コードロード */
	public static String loadAuthCode(Context context) {
		SharedPreferences pref = context.getSharedPreferences("pref_data", Context.MODE_PRIVATE);
		// An empty string means no auth code is stored; a saved empty code cannot be told apart
		// from none.
		return pref.getString("authCode", "");
	}
	////////////////////////////////////////////////////////////////////////////

	////////////////////////////////////////////////////////////////////////////
	/** 検索ボタンの表示フラグセーブ */
	public static void saveSearchFlg(Context context, boolean flag) {
		SharedPreferences pref = context.getSharedPreferences("pref_data",Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putBoolean("searchFlg", flag);
		editor.commit();
	}

	/** 検索ボタンの表示フラグロード */
	public static boolean loadSearchFlg(Context context) {
		SharedPreferences pref = context.getSharedPreferences("pref_data",Context.MODE_PRIVATE);
		return pref.getBoolean("searchFlg", false);
	}
	////////////////////////////////////////////////////////////////////////////
}
