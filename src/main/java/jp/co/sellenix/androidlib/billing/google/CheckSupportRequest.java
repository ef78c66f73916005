/*
 * Sends CHECK_BILLING_SUPPORTED through the market service and passes the outcome to
 * BillingDispatcher within run itself.
 */
package jp.co.sellenix.androidlib.billing.google;

import android.os.Bundle;
import android.os.RemoteException;

import market.billing.service.binder.MarketBillingService;

/**
 * Asks whether in-app billing is supported. The answer comes at once.
 */
final class CheckSupportRequest extends RequestCallback {
	CheckSupportRequest(BillContentsService service) {
		super(service, -1);
	}

	@Override
	protected long run(MarketBillingService market) throws RemoteException {
		final Bundle response = market.sendBillingRequest(makeRequest("CHECK_BILLING_SUPPORTED"));
		// A response without RESPONSE_CODE counts as RESULT_ERROR, so support is reported only on
		// an explicit RESULT_OK.
		final int code = response.getInt("RESPONSE_CODE", ResponseCode.RESULT_ERROR.ordinal());
		BillingDispatcher.notifyBillingSupported(code == ResponseCode.RESULT_OK.ordinal());
		// Same -1 the other requests return when the response carries no REQUEST_ID.
		return -1;
	}
}
