// Stand-in for Amazon IAP v1's PurchaseResponse (not served by the registries here).
package com.amazon.inapp.purchasing;

public final class PurchaseResponse {
	public enum PurchaseRequestStatus { SUCCESSFUL, FAILED }

	private final PurchaseRequestStatus status;
	private final Receipt receipt;

	PurchaseResponse(PurchaseRequestStatus status, Receipt receipt) {
		this.status = status;
		this.receipt = receipt;
	}

	public PurchaseRequestStatus getPurchaseRequestStatus() {
		return status;
	}

	public Receipt getReceipt() {
		return receipt;
	}
}
