// Stand-in for Amazon IAP v1's PurchaseUpdatesResponse (not served by the registries here).
package com.amazon.inapp.purchasing;

import java.util.Set;

public final class PurchaseUpdatesResponse {
	public enum PurchaseUpdatesRequestStatus { SUCCESSFUL, FAILED }

	private final PurchaseUpdatesRequestStatus status;
	private final Set<Receipt> receipts;

	PurchaseUpdatesResponse(PurchaseUpdatesRequestStatus status, Set<Receipt> receipts) {
		this.status = status;
		this.receipts = receipts;
	}

	public PurchaseUpdatesRequestStatus getPurchaseUpdatesRequestStatus() {
		return status;
	}

	public Set<Receipt> getReceipts() {
		return receipts;
	}
}
