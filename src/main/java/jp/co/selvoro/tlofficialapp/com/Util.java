/*
 * Static helpers that read the app's own package metadata from a Context.
 */
package jp.co.selvoro.tlofficialapp.com;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class Util {
	/** マニフェストのメタデータ "ausmartpass" が "on" なら auスマートパス版と判定する */
	public static boolean getAuSmartpassFlag (Context context) {
		try {
			ApplicationInfo appliInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			// Exact, case-sensitive comparison, so "On" or "true" yields false.
			if (appliInfo.metaData.getString("ausmartpass").equals("on")) {
				return true;
			} else {
				return false;
			}
		} catch (PackageManager.NameNotFoundException e) {
			// An unresolvable package also counts as not enabled.
			return false;
		}
	}

}
