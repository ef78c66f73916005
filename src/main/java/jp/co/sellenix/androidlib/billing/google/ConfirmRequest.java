/*
 * Sends CONFIRM_NOTIFICATIONS carrying the given notification ids and returns the request id from
 * the service response.
 */
package jp.co.sellenix.androidlib.billing.google;

import android.os.Bundle;
import android.os.RemoteException;

import market.billing.service.binder.MarketBillingService;

/**
 * Tells the service that the given notifications were received, so it stops sending them.
 */
final class ConfirmRequest extends RequestCallback {
	private final String[] notifyIds;

	ConfirmRequest(BillContentsService service, int startId, String[] notifyIds) {
		super(service, startId);
		// The array is kept as given, not copied, and is put into the request only when run
		// executes.
		this.notifyIds = notifyIds;
	}

	@Override
	protected long run(MarketBillingService market) throws RemoteException {
		final Bundle request = makeRequest("CONFIRM_NOTIFICATIONS");
		request.putStringArray("NOTIFY_IDS", notifyIds);
		final Bundle response = market.sendBillingRequest(request);
		// A response without REQUEST_ID yields -1.
		return response.getLong("REQUEST_ID", -1);
	}
}
