/*
 * Runnable that UIObserver.postPurchaseState posts so the update is handled on the handler's
 * thread.
 */
package jp.co.sellenix.androidlib.billing.google;

final class UiNotifyTask implements Runnable {
	final UIObserver outer;
	private final PurchaseState purchaseState;
	private final String productId;
	private final int resultFlags;
	private final long purchaseTime;
	private final String developerPayload;

	UiNotifyTask(UIObserver outer, PurchaseState purchaseState, String productId, long purchaseTime,
			String developerPayload) {
		this.outer = outer;
		this.purchaseState = purchaseState;
		this.productId = productId;
		this.resultFlags = 0;
		this.purchaseTime = purchaseTime;
		this.developerPayload = developerPayload;
	}

	@Override
	public final void run() {
		UIObserver ob = this.outer;
		PurchaseState ps = this.purchaseState;
		String pId = this.productId;
		int resultFlags = this.resultFlags;
		long time = this.purchaseTime;
		String payload = this.developerPayload;
		// For ManagerUiObserver, this call sets contentsChecked.
		this.outer.onSetupFinished();
	}
}
