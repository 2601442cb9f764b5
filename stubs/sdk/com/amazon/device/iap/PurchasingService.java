// Stand-in for Amazon IAP v2's PurchasingService (not served by the registries here): answers
// through the registered listener on the main thread, from com.amazon.AppstoreStandIn.
package com.amazon.device.iap;

import android.content.Context;

import com.amazon.AppstoreStandIn;
import com.amazon.device.iap.model.FulfillmentResult;
import com.amazon.device.iap.model.Product;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.UserData;
import com.amazon.device.iap.model.UserDataResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class PurchasingService {
	/** Purchases are local: nothing is charged. */
	public static final boolean IS_SANDBOX_MODE = true;
	private static PurchasingListener listener;

	private PurchasingService() {
	}

	public static void registerListener(Context context, PurchasingListener purchasingListener) {
		listener = purchasingListener;
	}

	public static void getUserData() {
		UserData user = new UserData(AppstoreStandIn.USER_ID, AppstoreStandIn.MARKETPLACE);
		AppstoreStandIn.answer(() -> listener.onUserDataResponse(
				new UserDataResponse(UserDataResponse.RequestStatus.SUCCESSFUL, user)));
	}

	public static void getProductData(Set<String> skus) {
		Map<String, Product> products = new HashMap<>();
		for (String sku : skus) {
			String[] product = AppstoreStandIn.catalog.get(sku);
			if (product != null)
				products.put(sku, new Product(sku, product[0], product[1], product[2]));
		}
		AppstoreStandIn.answer(() -> listener.onProductDataResponse(
				new ProductDataResponse(ProductDataResponse.RequestStatus.SUCCESSFUL, products)));
	}

	public static void purchase(String sku) {
		PurchaseResponse response = AppstoreStandIn.purchase(sku)
				? new PurchaseResponse(PurchaseResponse.RequestStatus.SUCCESSFUL, new Receipt(sku))
				: new PurchaseResponse(PurchaseResponse.RequestStatus.FAILED, null);
		AppstoreStandIn.answer(() -> listener.onPurchaseResponse(response));
	}

	public static void getPurchaseUpdates(boolean reset) {
		List<Receipt> receipts = new ArrayList<>();
		for (String sku : AppstoreStandIn.owned)
			receipts.add(new Receipt(sku));
		AppstoreStandIn.answer(() -> listener.onPurchaseUpdatesResponse(
				new PurchaseUpdatesResponse(PurchaseUpdatesResponse.RequestStatus.SUCCESSFUL, receipts)));
	}

	public static void notifyFulfillment(String receiptId, FulfillmentResult result) {
		if (result == FulfillmentResult.FULFILLED)
			AppstoreStandIn.fulfilledReceipts.add(receiptId);
	}
}
