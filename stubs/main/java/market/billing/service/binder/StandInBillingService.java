package market.billing.service.binder;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import java.security.PrivateKey;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import jp.co.sellenix.androidlib.billing.google.BillContentsService;

/**
 * STAND-IN for the store's in-app billing service (version 1), running in the app's own process.
 * It is a store where nothing has been bought: billing is supported, a restore succeeds with no
 * purchases, every product is unpaid, and a purchase request is never completed (its checkout
 * is closed without paying). Only a test's own call to {@link #recordPurchase} records a
 * purchase; its data is signed with the key the test hands over, so the app's signature check
 * decides as it does for the store.
 *
 * The answers the store sends later (RESPONSE_CODE, PURCHASE_STATE_CHANGED, and a new purchase's
 * notification as the app's GET_PURCHASE_INFORMATION intent) are delivered on the main thread to
 * the app's billing service, the way the system starts that service with the store's intents.
 *
 * A host binds it by answering the bind intent (BIND_ACTION in the store's package) with it;
 * under Robolectric StandInBillingHost.install(app) (stubs/test) does that.
 */
public class StandInBillingService extends MarketBillingServiceStub {
	public static final String BIND_ACTION = "com.android.vending.billing.MarketBillingService.BIND";
	public static final ComponentName COMPONENT = new ComponentName("com.android.vending",
			"com.android.vending.billing.MarketBillingService");

	private static final int RESULT_OK = 0;
	private static final int RESULT_USER_CANCELED = 1;
	private static final int RESULT_DEVELOPER_ERROR = 5;

	/** One purchase recorded by a test. notificationId is null once the app confirmed it. */
	private static final class Order {
		String productId;
		String orderId;
		String notificationId;
		long purchaseTime;
	}

	private final Context context;
	private final Handler handler;
	private final ArrayList<Order> orders = new ArrayList<Order>();
	private PrivateKey signer;
	private long nextRequestId = 1;
	private BillContentsService receiver;
	private int startId;

	public StandInBillingService(Context context) {
		this.context = context.getApplicationContext();
		this.handler = new Handler(Looper.getMainLooper());
	}

	@Override
	public synchronized Bundle sendBillingRequest(Bundle request) {
		final String method = request.getString("BILLING_REQUEST");
		final Bundle response = new Bundle();
		if (request.getInt("API_VERSION") != 1 || method == null) {
			response.putInt("RESPONSE_CODE", RESULT_DEVELOPER_ERROR);
			return response;
		}
		response.putInt("RESPONSE_CODE", RESULT_OK);
		if ("CHECK_BILLING_SUPPORTED".equals(method)) {
			return response;
		}
		final long requestId = nextRequestId++;
		response.putLong("REQUEST_ID", requestId);
		if ("REQUEST_PURCHASE".equals(method)) {
			final Intent checkout = new Intent("com.android.vending.billing.PURCHASE").setPackage(COMPONENT.getPackageName());
			response.putParcelable("PURCHASE_INTENT",
					PendingIntent.getActivity(context, 0, checkout, PendingIntent.FLAG_IMMUTABLE));
			// Nothing is paid: the checkout ends as closed by the user.
			sendResponseCode(requestId, RESULT_USER_CANCELED);
		} else if ("RESTORE_TRANSACTIONS".equals(method)) {
			sendPurchaseState(request.getLong("NONCE"), orders, false);
			sendResponseCode(requestId, RESULT_OK);
		} else if ("GET_PURCHASE_INFORMATION".equals(method)) {
			final List<String> ids = Arrays.asList(request.getStringArray("NOTIFY_IDS"));
			final ArrayList<Order> notified = new ArrayList<Order>();
			for (Order order : orders) {
				if (order.notificationId != null && ids.contains(order.notificationId)) {
					notified.add(order);
				}
			}
			sendPurchaseState(request.getLong("NONCE"), notified, true);
			sendResponseCode(requestId, RESULT_OK);
		} else if ("CONFIRM_NOTIFICATIONS".equals(method)) {
			final List<String> ids = Arrays.asList(request.getStringArray("NOTIFY_IDS"));
			for (Order order : orders) {
				if (ids.contains(order.notificationId)) {
					order.notificationId = null;
				}
			}
			sendResponseCode(requestId, RESULT_OK);
		} else {
			response.remove("REQUEST_ID");
			response.putInt("RESPONSE_CODE", RESULT_DEVELOPER_ERROR);
		}
		return response;
	}

	/**
	 * A test's own call: records that productId was bought and tells the app, which then asks
	 * for the purchase. The purchase data is signed with signer (SHA1withRSA); the app takes it
	 * as bought only when that matches the public key it was set up with.
	 */
	public synchronized void recordPurchase(String productId, PrivateKey signer) {
		this.signer = signer;
		final Order order = new Order();
		order.productId = productId;
		order.orderId = "standin." + (orders.size() + 1);
		order.notificationId = "notify." + (orders.size() + 1);
		order.purchaseTime = System.currentTimeMillis();
		orders.add(order);
		deliver(new Intent("jp.co.sellenix.androidlib.billing.google.BillContentsService.GET_PURCHASE_INFORMATION")
				.putExtra("notification_id", order.notificationId));
	}

	private void sendResponseCode(long requestId, int code) {
		deliver(new Intent("com.android.vending.billing.RESPONSE_CODE")
				.putExtra("request_id", requestId).putExtra("response_code", code));
	}

	private void sendPurchaseState(long nonce, List<Order> list, boolean withNotification) {
		if (list.isEmpty()) {
			return;
		}
		String data;
		String signature = "";
		try {
			final JSONArray array = new JSONArray();
			for (Order order : list) {
				final JSONObject json = new JSONObject();
				if (withNotification) {
					json.put("notificationId", order.notificationId);
				}
				json.put("orderId", order.orderId);
				json.put("packageName", context.getPackageName());
				json.put("productId", order.productId);
				json.put("purchaseTime", order.purchaseTime);
				json.put("purchaseState", 0);
				array.put(json);
			}
			data = new JSONObject().put("nonce", nonce).put("orders", array).toString();
			if (signer != null) {
				final Signature sig = Signature.getInstance("SHA1withRSA");
				sig.initSign(signer);
				sig.update(data.getBytes("UTF-8"));
				signature = Base64.encodeToString(sig.sign(), Base64.NO_WRAP);
			}
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		} catch (Exception e) {
			throw new IllegalStateException("cannot sign purchase data", e);
		}
		deliver(new Intent("com.android.vending.billing.PURCHASE_STATE_CHANGED")
				.putExtra("inapp_signed_data", data).putExtra("inapp_signature", signature));
	}

	/** Starts the app's billing service with the intent, on the main thread. */
	private void deliver(final Intent intent) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (receiver == null) {
					receiver = new BillContentsService();
					receiver.attachContext(context);
				}
				receiver.onStart(intent, ++startId);
			}
		});
	}
}
