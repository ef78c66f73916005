package jp.co.sellenix.androidlib.billing.google;

import android.util.Base64;
import android.util.Log;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Checks the signed data of a PURCHASE_STATE_CHANGED intent against the public key
 * (BillContentsManager.getPublicKey) and reads its orders. Data must carry a nonce that one of
 * our requests sent; a PURCHASED order counts only when the signature was verified.
 */
final class PurchaseParser {
	private static final SecureRandom random = new SecureRandom();
	private static final HashSet knownNonces = new HashSet();

	private PurchaseParser() {
	}

	/**
	 * Makes a nonce for a request and remembers it until data carrying it arrives.
	 */
	static long newNonce() {
		final long nonce = random.nextLong();
		synchronized (knownNonces) {
			knownNonces.add(Long.valueOf(nonce));
		}
		return nonce;
	}

	/**
	 * @return the orders, or null when the signature does not match or the data is not ours
	 */
	static ArrayList parse(String signedData, String signature) {
		if (signedData == null) {
			return null;
		}
		boolean verified = false;
		if (signature != null && signature.length() != 0) {
			verified = verify(BillContentsManager.getPublicKey(), signedData, signature);
			if (!verified) {
				Log.w(TAG, "signature does not match data");
				return null;
			}
		}

		final ArrayList purchases = new ArrayList();
		try {
			final JSONObject json = new JSONObject(signedData);
			final Long nonce = Long.valueOf(json.optLong("nonce"));
			synchronized (knownNonces) {
				if (!knownNonces.remove(nonce)) {
					Log.w(TAG, "unknown nonce " + nonce);
					return null;
				}
			}
			final JSONArray orders = json.optJSONArray("orders");
			final int count = (orders == null ? 0 : orders.length());
			for (int i = 0; i < count; i++) {
				final JSONObject order = orders.getJSONObject(i);
				final PurchaseState state = PurchaseState.fromCode(order.getInt("purchaseState"));
				// An unsigned purchase is never taken as bought.
				if (state == PurchaseState.PURCHASED && !verified) {
					continue;
				}
				final VerifiedPurchase purchase = new VerifiedPurchase();
				purchase.purchaseState = state;
				purchase.productId = order.getString("productId");
				purchase.orderId = order.optString("orderId", "");
				purchase.purchaseTime = order.getLong("purchaseTime");
				purchase.notificationId = (order.has("notificationId") ? order.getString("notificationId") : null);
				purchase.developerPayload = (order.has("developerPayload") ? order.getString("developerPayload") : null);
				purchases.add(purchase);
			}
		} catch (JSONException e) {
			Log.e(TAG, "bad purchase data", e);
			return null;
		}
		return purchases;
	}

	/**
	 * SHA1withRSA signature over the data; key and signature are Base64.
	 */
	private static boolean verify(String key, String signedData, String signature) {
		try {
			final PublicKey publicKey = KeyFactory.getInstance("RSA").generatePublic(
					new X509EncodedKeySpec(Base64.decode(key, Base64.DEFAULT)));
			final Signature sig = Signature.getInstance("SHA1withRSA");
			sig.initVerify(publicKey);
			sig.update(signedData.getBytes("UTF-8"));
			return sig.verify(Base64.decode(signature, Base64.DEFAULT));
		} catch (Exception e) {
			Log.e(TAG, "signature check failed", e);
			return false;
		}
	}

	private static final String TAG = "PurchaseParser";
}
