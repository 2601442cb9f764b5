// Stand-in for Amazon IAP v1's GetUserIdResponse (not served by the registries here).
package com.amazon.inapp.purchasing;

public final class GetUserIdResponse {
	public enum GetUserIdRequestStatus { SUCCESSFUL, FAILED }

	private final GetUserIdRequestStatus status;
	private final String userId;

	GetUserIdResponse(GetUserIdRequestStatus status, String userId) {
		this.status = status;
		this.userId = userId;
	}

	public GetUserIdRequestStatus getUserIdRequestStatus() {
		return status;
	}

	public String getUserId() {
		return userId;
	}
}
