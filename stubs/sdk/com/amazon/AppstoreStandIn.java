// Stand-in for the Amazon Appstore that both IAP SDK stand-ins (v1 and v2) talk to; no Amazon
// package is served by the registries here. A local user, a catalog and approvals that a test
// fills: a purchase fails unless approved, and then its SKU is owned. Answers on the main thread.
package com.amazon;

import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public final class AppstoreStandIn {
	public static final String USER_ID = "local-user";
	public static final String MARKETPLACE = "local";

	/** SKU to { title, price, description }. */
	public static final Map<String, String[]> catalog = new LinkedHashMap<>();
	public static final Set<String> owned = new LinkedHashSet<>();
	public static final Set<String> fulfilledReceipts = new HashSet<>();
	private static final Set<String> approved = new HashSet<>();

	private AppstoreStandIn() {
	}

	public static void addProduct(String sku, String title, String price, String description) {
		catalog.put(sku, new String[] { title, price, description });
	}

	/** The next purchase of this SKU succeeds. */
	public static void approvePurchase(String sku) {
		approved.add(sku);
	}

	public static void reset() {
		catalog.clear();
		owned.clear();
		fulfilledReceipts.clear();
		approved.clear();
	}

	/** True when approved: the SKU is then owned. */
	public static boolean purchase(String sku) {
		if (!catalog.containsKey(sku) || !approved.remove(sku))
			return false;
		owned.add(sku);
		return true;
	}

	public static String receiptId(String sku) {
		return "receipt-" + USER_ID + "-" + sku;
	}

	public static void answer(Runnable response) {
		new Handler(Looper.getMainLooper()).post(response);
	}
}
