package jp.co.sellenix.androidlib.billing.google;

import android.os.Bundle;
import android.os.RemoteException;

import market.billing.service.binder.MarketBillingService;

/**
 * Asks for every purchase of the account. The purchases come as PURCHASE_STATE_CHANGED intents,
 * the result as a RESPONSE_CODE.
 */
final class RestoreRequest extends RequestCallback {
	RestoreRequest(BillContentsService service) {
		super(service, -1);
	}

	@Override
	protected long run(MarketBillingService market) throws RemoteException {
		final Bundle request = makeRequest("RESTORE_TRANSACTIONS");
		request.putLong("NONCE", PurchaseParser.newNonce());
		final Bundle response = market.sendBillingRequest(request);
		return response.getLong("REQUEST_ID", -1);
	}

	@Override
	void onResponse(ResponseCode responseCode) {
		BillingDispatcher.onRestoreResult(this, responseCode);
	}
}
