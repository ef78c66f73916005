package jp.co.sellenix.androidlib.billing.google;

/**
 * One order of a purchase state change whose signed data has been checked by PurchaseParser.
 */
final class VerifiedPurchase {
	PurchaseState purchaseState;
	/** null when the order carries no notification to confirm. */
	String notificationId;
	String productId;
	String orderId;
	long purchaseTime;
	String developerPayload;
}
