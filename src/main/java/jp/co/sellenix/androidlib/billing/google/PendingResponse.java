/*
 * Holds one billing result while no UIObserver is registered. Type 0 (restore) and type 1
 * (purchase response) carry a callback and a code. Type 2, set by the second constructor, carries
 * a purchase-state update.
 */
package jp.co.sellenix.androidlib.billing.google;

final class PendingResponse {
	final BillContentsManager manager;
	int type;

	RequestCallback callback;
	ResponseCode responseCode;

	PurchaseState purchaseState;
	String productId;
	String orderId;
	long purchaseTime;
	String developerPayload;

	public PendingResponse(BillContentsManager manager, int type, RequestCallback callback, ResponseCode responseCode) {
		this.manager = manager;
		this.type = type;
		this.callback = callback;
		this.responseCode = responseCode;
	}

	public PendingResponse(BillContentsManager manager, PurchaseState purchaseState, String productId, String orderId,
			long purchaseTime, String developerPayload) {
		this.manager = manager;
		this.type = 2;
		this.purchaseState = purchaseState;
		// productId and orderId must be non-null, since new String(null) throws
		// NullPointerException; developerPayload may be null.
		this.productId = new String(productId);
		this.orderId = new String(orderId);
		this.purchaseTime = purchaseTime;
		this.developerPayload = (developerPayload == null ? null : new String(developerPayload));
	}
}
