// Stand-in for Amazon IAP v2's Receipt (not served by the registries here): an entitlement.
package com.amazon.device.iap.model;

import com.amazon.AppstoreStandIn;

public final class Receipt {
	private final String sku;

	public Receipt(String sku) {
		this.sku = sku;
	}

	public String getSku() {
		return sku;
	}

	public String getReceiptId() {
		return AppstoreStandIn.receiptId(sku);
	}

	public boolean isCanceled() {
		return false;
	}
}
