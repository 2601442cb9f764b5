// Stand-in for the Play Store's in-app billing service on the device: a binder with a catalog and
// owned purchases that a test fills. Nothing is owned until a test says so.
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PlayStoreBillingService extends IInAppBillingService.Stub {
	private final Context context;
	/** SKU to its details JSON. */
	public final Map<String, JSONObject> catalog = new LinkedHashMap<>();
	/** SKU to its purchase token. */
	public final Map<String, String> owned = new LinkedHashMap<>();

	public PlayStoreBillingService(Context context) {
		this.context = context;
	}

	public void addProduct(String sku, String title, String price, String description) throws JSONException {
		catalog.put(sku, new JSONObject().put("productId", sku).put("type", "inapp").put("title", title)
				.put("price", price).put("description", description));
	}

	public void own(String sku) {
		owned.put(sku, "token-" + sku);
	}

	@Override
	public synchronized Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
		ArrayList<String> details = new ArrayList<>();
		for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST"))
			if (catalog.containsKey(sku))
				details.add(catalog.get(sku).toString());
		Bundle result = new Bundle();
		result.putInt("RESPONSE_CODE", 0);
		result.putStringArrayList("DETAILS_LIST", details);
		return result;
	}

	@Override
	public synchronized Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
			String developerPayload) {
		Bundle result = new Bundle();
		if (!catalog.containsKey(sku)) {
			result.putInt("RESPONSE_CODE", 4);
			return result;
		}
		Intent buy = new Intent("com.android.vending.billing.PURCHASE").putExtra("productId", sku);
		result.putInt("RESPONSE_CODE", 0);
		result.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0, buy, PendingIntent.FLAG_IMMUTABLE));
		return result;
	}

	/**
	 * This stub ignores apiVersion, packageName, type and continuationToken and returns every
	 * owned SKU in one reply without INAPP_DATA_SIGNATURE_LIST. The Play Store's service, by
	 * contrast, pages with INAPP_CONTINUATION_TOKEN and signs each purchase.
	 */
	@Override
	public synchronized Bundle getPurchases(int apiVersion, String packageName, String type,
			String continuationToken) {
		ArrayList<String> skus = new ArrayList<>();
		ArrayList<String> purchases = new ArrayList<>();
		for (Map.Entry<String, String> purchase : owned.entrySet()) {
			skus.add(purchase.getKey());
			purchases.add("{\"productId\":" + JSONObject.quote(purchase.getKey()) + ",\"purchaseToken\":"
					+ JSONObject.quote(purchase.getValue()) + "}");
		}
		Bundle result = new Bundle();
		result.putInt("RESPONSE_CODE", 0);
		result.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
		result.putStringArrayList("INAPP_PURCHASE_DATA_LIST", purchases);
		return result;
	}

	@Override
	public synchronized int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
		return owned.values().remove(purchaseToken) ? 0 : 8;
	}
}
