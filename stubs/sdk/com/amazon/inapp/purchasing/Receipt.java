// Stand-in for Amazon IAP v1's Receipt (not served by the registries here): an entitlement.
package com.amazon.inapp.purchasing;

import com.amazon.AppstoreStandIn;

public final class Receipt {
	private final String sku;

	Receipt(String sku) {
		this.sku = sku;
	}

	public String getSku() {
		return sku;
	}

	public String getItemType() {
		return "ENTITLED";
	}

	public String getPurchaseToken() {
		return AppstoreStandIn.receiptId(sku);
	}
}
