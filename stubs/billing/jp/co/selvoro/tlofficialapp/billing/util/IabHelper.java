/*
 * Stand-in for Google Play billing: no store is reached. Setup succeeds, the
 * inventory holds no purchase and a purchase flow ends with a failure and no
 * purchase, so the app always sees an unpaid user.
 */
package jp.co.selvoro.tlofficialapp.billing.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class IabHelper {
	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;

	private boolean mSetupDone = false;

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	public IabHelper(Context ctx, String base64PublicKey) {
	}

	public void enableDebugLogging(boolean enable) {
	}

	public void startSetup(OnIabSetupFinishedListener listener) {
		mSetupDone = true;
		listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
	}

	public boolean subscriptionsSupported() {
		return mSetupDone;
	}

	public void queryInventoryAsync(QueryInventoryFinishedListener listener) {
		// No setup check, unlike Google's IabHelper, which throws IllegalStateException before
		// setup; the listener also runs at once.
		listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."), new Inventory());
	}

	public void launchSubscriptionPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener) {
		listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing is not available."), null);
	}

	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		// 購入フローを開始しないため、処理すべき結果は無い
		return false;
	}

	public void dispose() {
		mSetupDone = false;
	}
}
