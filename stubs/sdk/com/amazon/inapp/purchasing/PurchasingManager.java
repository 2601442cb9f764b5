// Stand-in for Amazon IAP v1's PurchasingManager (not served by the registries here): answers
// through the registered observer on the main thread, from com.amazon.AppstoreStandIn.
package com.amazon.inapp.purchasing;

import com.amazon.AppstoreStandIn;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public final class PurchasingManager {
	private static BasePurchasingObserver observer;

	private PurchasingManager() {
	}

	public static void registerObserver(BasePurchasingObserver purchasingObserver) {
		observer = purchasingObserver;
		AppstoreStandIn.answer(() -> observer.onSdkAvailable(true));
	}

	public static void initiateGetUserIdRequest() {
		AppstoreStandIn.answer(() -> observer.onGetUserIdResponse(new GetUserIdResponse(
				GetUserIdResponse.GetUserIdRequestStatus.SUCCESSFUL, AppstoreStandIn.USER_ID)));
	}

	public static void initiateItemDataRequest(Set<String> skus) {
		Map<String, Item> items = new HashMap<>();
		Set<String> unavailable = new HashSet<>();
		for (String sku : skus) {
			String[] product = AppstoreStandIn.catalog.get(sku);
			if (product == null)
				unavailable.add(sku);
			else
				items.put(sku, new Item(sku, product[1], product[0], product[2]));
		}
		ItemDataResponse.ItemDataRequestStatus status = unavailable.isEmpty()
				? ItemDataResponse.ItemDataRequestStatus.SUCCESSFUL
				: ItemDataResponse.ItemDataRequestStatus.SUCCESSFUL_WITH_UNAVAILABLE_SKUS;
		AppstoreStandIn.answer(() -> observer.onItemDataResponse(new ItemDataResponse(status, unavailable, items)));
	}

	public static void initiatePurchaseRequest(String sku) {
		PurchaseResponse response = AppstoreStandIn.purchase(sku)
				? new PurchaseResponse(PurchaseResponse.PurchaseRequestStatus.SUCCESSFUL, new Receipt(sku))
				: new PurchaseResponse(PurchaseResponse.PurchaseRequestStatus.FAILED, null);
		AppstoreStandIn.answer(() -> observer.onPurchaseResponse(response));
	}

	public static void initiatePurchaseUpdatesRequest(Offset offset) {
		Set<Receipt> receipts = new LinkedHashSet<>();
		for (String sku : AppstoreStandIn.owned)
			receipts.add(new Receipt(sku));
		AppstoreStandIn.answer(() -> observer.onPurchaseUpdatesResponse(new PurchaseUpdatesResponse(
				PurchaseUpdatesResponse.PurchaseUpdatesRequestStatus.SUCCESSFUL, receipts)));
	}
}
