/*
 * Static relay between billing requests and the single registered UIObserver. Results are sent
 * straight to the observer when one is registered. Restore and purchase results that arrive with
 * none are queued in BillContentsManager.pendingResponses, and setObserver replays them in order
 * when an observer is next installed. Purchase-state updates run on a new thread through
 * PurchaseTask.
 */
package jp.co.sellenix.androidlib.billing.google;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

public class BillingDispatcher {
	/**
	 * PurchaseTask reads this while holding BillingDispatcher.class, the same lock the
	 * synchronized static setters take.
	 */
	static UIObserver observer;

	public synchronized static void clearObserver() {
		observer = null;
	}

	/**
	 * The purchase intent is dropped when no observer is registered.
	 */
	public static void startIntent(PendingIntent pendingIntent, Intent intent) {
		if (observer != null) {
			observer.startPendingIntent(pendingIntent, intent);
		}
	}
	public static void runPurchaseTask(Context context,
			PurchaseState purchaseState, String productId,
			String orderId, long purchaseTime, String developerPayload) {
		// One thread per purchase entry, with no ordering between threads.
		Thread thread = new Thread(new PurchaseTask(productId, orderId,
				purchaseState, context, purchaseTime, developerPayload));
		thread.start();
	}
	public synchronized static void setObserver(UIObserver observer) {
		BillingDispatcher.observer = observer;
		if (observer != null) {
			int n = BillContentsManager.pendingResponses.size();
			for (int i = 0; i < n; ++i) {
				PendingResponse pendingResponse = (PendingResponse) BillContentsManager.pendingResponses.get(i);
				// Type 0 replays as a restore response, 1 as a purchase response, and 2 as
				// onSetupFinished.
				if (pendingResponse.type == 0) {
					RequestCallback request = pendingResponse.callback;
					observer.onRestoreResponse(pendingResponse.responseCode);
				} else if (pendingResponse.type == 1) {
					RequestCallback request = pendingResponse.callback;
					observer.onResponseCode(pendingResponse.responseCode);
				} else if (pendingResponse.type == 2) {
					PurchaseState purchaseState = pendingResponse.purchaseState;
					String productId = pendingResponse.productId;
					long purchaseTime = pendingResponse.purchaseTime;
					String developerPayload = pendingResponse.developerPayload;
					observer.onSetupFinished();
				}
			}
			// Because the class lock is held, PurchaseTask cannot append during the replay. The
			// list is cleared only after every entry has been delivered.
			BillContentsManager.pendingResponses.clear();
		}
	}
	public static void onPurchaseResult(PurchaseRequest request,
			ResponseCode responseCode) {
		if (observer != null) {
			observer.onResponseCode(responseCode);
		} else {
			BillContentsManager.queueResponse(1, request, responseCode);
		}
	}
	public static void onRestoreResult(RestoreRequest request,
			ResponseCode responseCode) {
		if (observer != null) {
			observer.onRestoreResponse(responseCode);
		} else {
			BillContentsManager.queueResponse(0, request, responseCode);
		}
	}
	/**
	 * Unlike the results above, this is not queued and is lost when no observer is set.
	 */
	public static void notifyBillingSupported(boolean supported)
	{
		if (observer != null)
			observer.onBillingSupported(supported);
	}
}
