package jp.co.sellenix.androidlib.billing.google;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;

import market.billing.service.binder.MarketBillingService;

/**
 * Asks to buy one product. The service answers with the intent of its checkout page, which is
 * started; the result comes later as a RESPONSE_CODE.
 */
final class PurchaseRequest extends RequestCallback {
	private final String productId;

	PurchaseRequest(BillContentsService service, String productId) {
		super(service, -1);
		this.productId = productId;
	}

	@Override
	protected long run(MarketBillingService market) throws RemoteException {
		final Bundle request = makeRequest("REQUEST_PURCHASE");
		request.putString("ITEM_ID", productId);
		final Bundle response = market.sendBillingRequest(request);
		final PendingIntent pendingIntent = response.getParcelable("PURCHASE_INTENT");
		if (pendingIntent == null) {
			return -1;
		}
		BillingDispatcher.startIntent(pendingIntent, new Intent());
		return response.getLong("REQUEST_ID", -1);
	}

	@Override
	void onResponse(ResponseCode responseCode) {
		BillingDispatcher.onPurchaseResult(this, responseCode);
	}
}
