/*
 * Sends GET_PURCHASE_INFORMATION for the given notification ids together with a new nonce, and
 * returns the service's request id.
 */
package jp.co.sellenix.androidlib.billing.google;

import android.os.Bundle;
import android.os.RemoteException;

import market.billing.service.binder.MarketBillingService;

/**
 * Asks for the purchases behind the given notifications. They come as a PURCHASE_STATE_CHANGED
 * intent.
 */
final class PurchaseInfoRequest extends RequestCallback {
	private final String[] notifyIds;

	PurchaseInfoRequest(BillContentsService service, int startId, String[] notifyIds) {
		super(service, startId);
		this.notifyIds = notifyIds;
	}

	@Override
	protected long run(MarketBillingService market) throws RemoteException {
		final Bundle request = makeRequest("GET_PURCHASE_INFORMATION");
		// The nonce is registered with PurchaseParser before sending; parse accepts returned data
		// only if it carries a registered nonce, removing it when used.
		request.putLong("NONCE", PurchaseParser.newNonce());
		request.putStringArray("NOTIFY_IDS", notifyIds);
		final Bundle response = market.sendBillingRequest(request);
		// A response without REQUEST_ID yields -1.
		return response.getLong("REQUEST_ID", -1);
	}
}
