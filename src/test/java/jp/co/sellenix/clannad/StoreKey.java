package jp.co.sellenix.clannad;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.util.Base64;

import java.security.KeyPair;
import java.security.KeyPairGenerator;

import org.robolectric.shadows.ShadowDialog;

import jp.co.sellenix.advsys.ui.AdvActivity;
import jp.co.sellenix.androidlib.billing.BillingThread;
import jp.co.sellenix.androidlib.billing.GplayBillingProvider;

/**
 * The store's key pair of a job test, made at run time. The launcher builds its provider from
 * the empty license_key, so billing never starts (GplayBillingProvider.startBilling refuses a
 * key under 10 characters). The seam the code offers is the activity's public billingProvider:
 * before the gate opens, the test's host puts in a provider built with the public half and starts
 * it as CheckerActivity.onCreate does (startBilling, BillingThread). Purchases then count only
 * when the stand-in store signed them with the private half (PurchaseParser checks it).
 */
final class StoreKey {
	static final int BOUGHT = 285217352;
	static KeyPair keys;

	private StoreKey() {
	}

	/** Launches the app and sets up billing with the test's key pair, before the gate. */
	static AdvActivity launch() throws Exception {
		final AdvActivity activity = (AdvActivity) AppHost.launch();
		keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
		final GplayBillingProvider provider = new GplayBillingProvider(activity,
				Base64.encodeToString(keys.getPublic().getEncoded(), Base64.NO_WRAP));
		activity.billingProvider = provider;
		if (!provider.startBilling()) {
			throw new AssertionError("billing did not start");
		}
		activity.billingThread = new BillingThread(activity, provider);
		activity.billingThread.start();
		// the restore with the stand-in (nothing bought) ends in state 20560
		if (!AppHost.runUntil(() -> provider.getState() == 20560, 5000)) {
			throw new AssertionError("no restore: " + provider.getState());
		}
		return activity;
	}

	/** Waits for a showing alert whose title (or, for a null title, message) is the text; null when none. */
	static AlertDialog dialog(String title, String message, long millis) throws Exception {
		final AlertDialog[] found = new AlertDialog[1];
		AppHost.runUntil(() -> {
			for (Dialog d : ShadowDialog.getShownDialogs()) {
				if (d instanceof AlertDialog && d.isShowing()
						&& (title == null || title.equals(String.valueOf(shadowOf((AlertDialog) d).getTitle())))
						&& (message == null || message.equals(String.valueOf(shadowOf((AlertDialog) d).getMessage())))) {
					found[0] = (AlertDialog) d;
				}
			}
			return found[0] != null;
		}, millis);
		return found[0];
	}

	/** The test's own call on the stand-in store: products bought, signed with the test's key. */
	static boolean buy(AdvActivity activity, String... productIds) throws Exception {
		for (String id : productIds) {
			AppHost.store.recordPurchase(id, keys.getPrivate());
		}
		return AppHost.runUntil(() -> {
			for (String id : productIds) {
				if (activity.billingProvider.resolveCode(id) != BOUGHT) {
					return false;
				}
			}
			return true;
		}, 10000);
	}
}
