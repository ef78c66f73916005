package jp.co.sellenix.androidlib.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.util.Base64;
import android.widget.Button;

import java.security.KeyPairGenerator;

import market.billing.service.binder.StandInBillingHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import jp.co.sellenix.androidlib.billing.google.PurchaseState;
import jp.co.sellenix.clannad.ClannadActivity;
import standin.HostRunner;

/**
 * The purchase-state codes resolveCode gives per record state, and how the game reads them:
 * bought (285217352) and refunded (285217896) count as owned, anything else as for sale.
 */
@RunWith(HostRunner.class)
public class PurchaseStateCodesTest {
	private static final int BOUGHT = 285217352;
	private static final int REFUNDED = 285217896;
	private static final int CANCELED = 285217313;
	private static final int UNKNOWN = 285246024;

	@Test
	public void cachedStatesGiveTheirCodesUntilTheStoresRestoreReplacesThem() throws Exception {
		final Application app = RuntimeEnvironment.getApplication();
		StandInBillingHost.install(app);
		final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		final GplayBillingProvider provider = new GplayBillingProvider(activity, Base64.encodeToString(
				KeyPairGenerator.getInstance("RSA").generateKeyPair().getPublic().getEncoded(), Base64.NO_WRAP));
		// Before billing starts nothing reads as bought, the store's reserved test ids included.
		assertEquals(UNKNOWN, provider.resolveCode("1"));
		assertEquals(UNKNOWN, provider.resolveCode("android.test.purchased"));

		// States kept by an earlier run (what stop() saves): one refunded, one canceled.
		new BillingStorage(app).save(new PurchaseRecord[] {
				new PurchaseRecord("2", "o.2", PurchaseState.REFUNDED, 1L, null),
				new PurchaseRecord("3", "o.3", PurchaseState.CANCELED, 2L, null) });
		assertTrue(provider.startBilling());
		idle();
		assertEquals(REFUNDED, provider.resolveCode("2"));
		assertEquals(CANCELED, provider.resolveCode("3"));
		assertEquals(UNKNOWN, provider.resolveCode("1"));

		final Button button = new Button(activity);
		ClannadActivity.setupPurchaseButton(button, provider.resolveCode("2"), null);
		assertEquals("払い戻し済み", button.getText().toString());
		assertFalse(button.isEnabled());
		ClannadActivity.setupPurchaseButton(button, provider.resolveCode("3"), null);
		assertEquals("購入する", button.getText().toString());
		assertTrue(button.isEnabled());
		ClannadActivity.setupPurchaseButton(button, BOUGHT, null);
		assertEquals("購入済み", button.getText().toString());
		assertFalse(button.isEnabled());

		// The first start's restore replaces the cache by the store's answer (nothing bought).
		provider.poll();
		idle();
		provider.poll();
		assertEquals(20560, provider.getState());
		assertEquals(UNKNOWN, provider.resolveCode("2"));
		assertEquals(UNKNOWN, provider.resolveCode("3"));
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
