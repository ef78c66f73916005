/*
 * Wraps the connection to the market billing service and handles the intents that service sends
 * back. Requests are built with this object as their Context and started. marketService,
 * callbacksById and requestQueue are static, so requests, the binder callbacks and onStart all see
 * the same values. When the binder connects, processQueue runs waiting requests from the head of
 * requestQueue. onStart routes incoming actions: purchase-state broadcasts are parsed into
 * PurchaseTasks and their notification ids confirmed, and response codes go to the callback
 * registered under their request id.
 */
package jp.co.sellenix.androidlib.billing.google;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;

import market.billing.service.binder.MarketBillingService;
import market.billing.service.binder.MarketBillingServiceStub;

public class BillContentsService extends Service implements ServiceConnection {
	/**
	 * Set in onServiceConnected and cleared in onServiceDisconnected.
	 */
	static MarketBillingService marketService;
	/**
	 * Maps a Long request id to its RequestCallback. Each entry is removed when the response code
	 * for its id arrives.
	 */
	static HashMap callbacksById = new HashMap();
	static LinkedList requestQueue = new LinkedList();

	@Override
	public void onCreate() {
		super.onCreate();
		// Only an instance the system creates runs onCreate; instances built with new in
		// initialize never set this field.
		INJECT_SERVICE = this;
	}

	public static void reset() {
	}

	/**
	 * If PurchaseParser.parse returns null, nothing is dispatched or confirmed. Otherwise each
	 * entry gets its own PurchaseTask thread, and all notification ids are confirmed in one
	 * request under the same startId once those threads have been started.
	 */
	private void handlePurchaseStateChanged(int startId,
			String signedData, String signature) {
		String debugMessage = "リクエストの署名をチェックするID[" + startId + "][" 
				+ signedData + "][" + signature + "]";
		ArrayList purchases = PurchaseParser.parse(signedData, signature);

		if (purchases != null) {
			ArrayList notifyList = null;

			for (int i = 0; i < purchases.size(); i++) {
				VerifiedPurchase entry = (VerifiedPurchase) purchases.get(i);

				if (entry.notificationId != null) {
					if (notifyList == null) {
						notifyList = new ArrayList();
					}

					notifyList.add(entry.notificationId);
				}
				
				BillingDispatcher.runPurchaseTask(this,
						entry.purchaseState, entry.productId, entry.orderId, 
						entry.purchaseTime, entry.developerPayload);
			}

			// No ConfirmRequest is sent when no entry carried a notification id.
			if (notifyList != null) {
				confirmNotifications(startId, 
						(String[]) notifyList.toArray(
								new String[notifyList.size()]));
			}
		}
	}

	private boolean confirmNotifications(int mCurrentStartId, 
			String[] notifyIds) {
		ConfirmRequest request = new ConfirmRequest(this, 
				mCurrentStartId, notifyIds);

		return request.start();
	}

	final boolean bindMarketService() {
		try {
			// Flag 1 is Context.BIND_AUTO_CREATE. Returns false when binding is refused or throws
			// SecurityException. The store's package is named, since a service intent must be
			// explicit from Android 5.0 on.
			if (!bindService(new Intent("com.android.vending.billing.MarketBillingService.BIND").setPackage("com.android.vending"), this,
					1))
				return false;
		} catch (SecurityException e) {
			String warning = "Security exception: " + e;
			return false;
		}
		return true;
	}

	/**
	 * attachBaseContext may be called only once per ContextWrapper, so each instance is attached
	 * once; initialize creates a new instance each time. The prefix is the package name plus a
	 * dot, e.g. "com.example.app" becomes "com.example.app.".
	 */
	public final void attachContext(Context paramContext) {
		attachBaseContext(paramContext);
		packagePrefix = (paramContext.getPackageName() + ".");
	}

	public final boolean requestPurchase(String paramString) {
		PurchaseRequest localPurchaseRequest = new PurchaseRequest(this,
				paramString);
		return localPurchaseRequest.start();
	}

	// Runs queued requests in order; binds to the market service when a request cannot run yet.
	private void processQueue() {
		// Holds the highest startId of the requests run so far; -1 means none ran.
		int i = -1;
		while (true) {
			RequestCallback localRequestCallback = (RequestCallback) requestQueue
					.peek();
			if (localRequestCallback == null) {
				// Once the queue is empty, stopSelf is called with the newest startId handled,
				// e.g. 5 after requests with ids 3 and 5 ran. If no request ran, it is not called.
				if (i >= 0)
					stopSelf(i);
				return;
			}

			boolean latest = localRequestCallback.tryRun();

			// A request that cannot run yet stays at the head, so the next onServiceConnected
			// retries it after the bind.
			if (!latest) {
				bindMarketService();
				return;
			}

			requestQueue.remove();
			if (i < localRequestCallback.getStartId()) {
				i = localRequestCallback.getStartId();
			}
		}
	}

	/**
	 * Returns whether the request started; the support result comes back through
	 * BillingDispatcher.
	 */
	public final boolean checkBillingSupported() {
		CheckSupportRequest request = new CheckSupportRequest(this);

		return request.start();
	}

	public final boolean checkRestoreSupport() {
		RestoreRequest request = new RestoreRequest(this);
		return request.start();
	}

	/**
	 * unbindService throws IllegalArgumentException when nothing is bound; the exception is
	 * swallowed so callers can unbind unconditionally.
	 */
	public final void unbindMarketService() {
		try {
			unbindService(this);
		}
		catch (IllegalArgumentException e) {
		}
	}

	@Override
	public IBinder onBind(Intent paramIntent) {
		// Clients cannot bind to this service; it only binds out to the market.
		return null;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onServiceConnected(ComponentName paramComponentName,
			IBinder paramIBinder) {
		String message = "サービスが呼び出された" + paramComponentName + " ";
		this.marketService = MarketBillingServiceStub.asInterface(paramIBinder);
		// Requests that waited for the binder run as soon as it is available.
		processQueue();
	}

	@Override
	public void onServiceDisconnected(ComponentName paramComponentName) {
		// The next request that cannot run makes processQueue bind again.
		this.marketService = null;
	}

	@Override
	public void onStart(Intent intent, int startId) {
		// A null intent or a null action is ignored, and an empty action ends the call early.
		if(intent != null){
			String action = intent.getAction();
			if(action != null){
				String message = "handleCommand() action: " + action;
				if("".equals(action)) {
					String errorMessage = "handleCommand() action: [" + action + "]アクションがエラーです["+ action.length() +"]";
					return;
					
				} else if("jp.co.sellenix.androidlib.billing.google.BillContentsService.CONFIRM_NOTIFICATION".equals(action)) {
					String[] notifyIdArray = intent.getStringArrayExtra("notification_id");
					confirmNotifications(startId, notifyIdArray);
					
				} else if("jp.co.sellenix.androidlib.billing.google.BillContentsService.GET_PURCHASE_INFORMATION".equals(action)) {
					String notifyId = intent.getStringExtra("notification_id");
					// A single id is wrapped so it can use the same array-based request as
					// confirmations.
					String[] notifyIds = { notifyId };
					PurchaseInfoRequest request = new PurchaseInfoRequest(
							this, startId, notifyIds);
					request.start();
					
				} else if("com.android.vending.billing.PURCHASE_STATE_CHANGED".equals(action)) {
					String signedData = intent.getStringExtra("inapp_signed_data");
					String signature = intent.getStringExtra("inapp_signature");
					handlePurchaseStateChanged(startId, signedData, signature);
					
				} else if("com.android.vending.billing.RESPONSE_CODE".equals(action)) {
					// A missing request_id yields -1, and a missing response_code defaults to the
					// ordinal of RESULT_ERROR.
					long requestId = intent.getLongExtra("request_id", -1L);
					int responseCodeIndex = intent.getIntExtra("response_code", ResponseCode.RESULT_ERROR.ordinal());
					ResponseCode responseCode = ResponseCode.fromOrdinal(responseCodeIndex);
					RequestCallback request = (RequestCallback) callbacksById.get(Long.valueOf(requestId));
					if (request != null) {
						request.onResponse(responseCode);
					}
					// The id is removed even when no callback was found, so each id is answered at
					// most once.
					callbacksById.remove(Long.valueOf(requestId));
				}
			}
		}
	}

	public static Service INJECT_SERVICE;
	private String packagePrefix = null;
}
