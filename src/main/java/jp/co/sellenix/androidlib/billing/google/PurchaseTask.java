/*
 * Runs on its own thread, started by BillingDispatcher.runPurchaseTask, to record one purchase in
 * the manager and pass it to the UI. The whole body holds the BillingDispatcher.class lock, the
 * same lock setObserver and clearObserver take, so the observer cannot change between the null
 * check and its use.
 */
package jp.co.sellenix.androidlib.billing.google;

import android.content.Context;

import jp.co.sellenix.androidlib.billing.PurchaseRecord;

final class PurchaseTask implements Runnable
{
	private final PurchaseState purchaseState;
	private final String productId;
	private final String orderId;
	private final long purchaseTime;
	private final String developerPayload;
	private final Context context;

	PurchaseTask(String paramString1, String paramString2, PurchaseState paramPurchaseState, Context paramContext, long purchaseTime, String developerPayload)
	{
    	this.productId = paramString1;
    	this.orderId = paramString2;
    	this.purchaseState = paramPurchaseState;
		this.context = paramContext;
		this.purchaseTime = purchaseTime;
		this.developerPayload = developerPayload;
	}

	@Override
	public final void run()
	{
		BillContentsManager manager = BillContentsManager.getInstance();
	     
		synchronized (BillingDispatcher.class){
			// Before initialize has run, only the restore flag is cleared through the service's
			// context. The purchase is not recorded, and the next checkDbInitState requests a
			// restore.
			if(manager.context == null){	// manager not initialized
				manager.resetDbInitFlag(this.context);
				return;
			}
			
			PurchaseRecord record = new PurchaseRecord(productId, orderId, purchaseState, purchaseTime, developerPayload);
			
			// try update record
			manager.updatePurchaseItem(record);
			
			// Calls the listener's stop after every record update.
			manager.notifyListenerReady();
			
			if (BillingDispatcher.observer != null) {
	            BillingDispatcher.observer.postPurchaseState(purchaseState, productId, purchaseTime, developerPayload);
	        } else {
	        	 // With no observer, the update is queued as a type 2 PendingResponse.
	        	 BillContentsManager.queuePurchaseResponse(purchaseState, productId, orderId, purchaseTime, developerPayload);
	         }
		}
	}
}
