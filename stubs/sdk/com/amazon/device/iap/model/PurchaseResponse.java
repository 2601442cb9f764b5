// Stand-in for Amazon IAP v2's PurchaseResponse (not served by the registries here).
package com.amazon.device.iap.model;

public final class PurchaseResponse {
	public enum RequestStatus { SUCCESSFUL, FAILED, INVALID_SKU, ALREADY_PURCHASED, NOT_SUPPORTED }

	private final RequestStatus status;
	private final Receipt receipt;

	public PurchaseResponse(RequestStatus status, Receipt receipt) {
		this.status = status;
		this.receipt = receipt;
	}

	public RequestStatus getRequestStatus() {
		return status;
	}

	public Receipt getReceipt() {
		return receipt;
	}
}
