/*
 * Stand-in for Google Play billing: one purchase of an item.
 */
package jp.co.selvoro.tlofficialapp.billing.util;

public class Purchase {
	private String mSku;

	/**
	 * Takes the SKU directly; Google's Purchase parses it from purchase JSON with a signature.
	 */
	public Purchase(String sku) {
		mSku = sku;
	}

	public String getSku() {
		return mSku;
	}
}
