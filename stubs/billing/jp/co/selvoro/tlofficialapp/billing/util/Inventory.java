/*
 * Stand-in for Google Play billing: the owned items. It holds no purchase.
 */
package jp.co.selvoro.tlofficialapp.billing.util;

public class Inventory {
	public Purchase getPurchase(String sku) {
		return null;
	}
}
