package jp.co.sellenix.androidlib.billing.google;

import android.os.Bundle;
import android.os.RemoteException;

import market.billing.service.binder.MarketBillingService;

/**
 * One request to the market billing service. It runs at once when the service is bound;
 * otherwise it waits in BillContentsService.requestQueue until the binding is made. A request
 * that the service answers later is kept in BillContentsService.callbacksById under its request
 * id until the RESPONSE_CODE intent for it arrives.
 */
abstract class RequestCallback {
	final BillContentsService service;
	private final int startId;
	protected long requestId;

	/**
	 * @param startId start id of the intent that caused the request, or -1 when no intent did
	 */
	RequestCallback(BillContentsService service, int startId) {
		this.service = service;
		this.startId = startId;
	}

	final int getStartId() {
		return startId;
	}

	/**
	 * Runs the request, or queues it and binds to the service. Returns false only when the
	 * service cannot be bound.
	 */
	final boolean start() {
		if (tryRun()) {
			return true;
		}
		if (service.bindMarketService()) {
			BillContentsService.requestQueue.add(this);
			return true;
		}
		return false;
	}

	/**
	 * Sends the request when the service is bound. Returns false when it is not bound or the
	 * call failed (the binding is then dropped).
	 */
	final boolean tryRun() {
		final MarketBillingService market = BillContentsService.marketService;
		if (market != null) {
			try {
				requestId = run(market);
				if (requestId >= 0) {
					BillContentsService.callbacksById.put(Long.valueOf(requestId), this);
				}
				return true;
			} catch (RemoteException e) {
				BillContentsService.marketService = null;
			}
		}
		return false;
	}

	/**
	 * Sends the request. Returns the request id the service answers later, or -1 when no later
	 * answer comes.
	 */
	protected abstract long run(MarketBillingService market) throws RemoteException;

	/**
	 * Called with the RESPONSE_CODE the service sends later for this request.
	 */
	void onResponse(ResponseCode responseCode) {
	}

	/**
	 * The fields every request carries: method, API version 1 and the package name.
	 */
	protected final Bundle makeRequest(String method) {
		final Bundle request = new Bundle();
		request.putString("BILLING_REQUEST", method);
		request.putInt("API_VERSION", 1);
		request.putString("PACKAGE_NAME", service.getPackageName());
		return request;
	}
}
