package jp.co.sellenix.androidlib.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.util.Base64;

import java.security.KeyPair;
import java.security.KeyPairGenerator;

import jp.co.sellenix.clannad.AppHost;
import market.billing.service.binder.StandInBillingHost;
import market.billing.service.binder.StandInBillingService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import standin.HostRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(HostRunner.class)
public class GplayBillingProviderTest {
	private static final int PURCHASED = 285217352;
	private static final int UNKNOWN = 285246024;

	@Test
	public void everyProductStartsUnpaidAndOnlyTheTestsOwnCallBuysOne() throws Exception {
		final Application app = RuntimeEnvironment.getApplication();
		final StandInBillingService store = StandInBillingHost.install(app);
		// The test's own key pair: the provider trusts its public half, the test signs with the other.
		final KeyPair keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
		final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		final GplayBillingProvider provider = new GplayBillingProvider(activity,
				Base64.encodeToString(keys.getPublic().getEncoded(), Base64.NO_WRAP));

		assertTrue(provider.startBilling());
		idle();					// bound: billing supported
		provider.poll();		// starts the restore
		idle();					// the restore succeeds with no purchases
		provider.poll();
		assertEquals(20560, provider.getState());
		assertEquals(UNKNOWN, provider.resolveCode("item1"));
		assertEquals(UNKNOWN, provider.resolveCode("item2"));

		// A purchase request is not completed by the store.
		assertTrue(provider.consume("item1"));
		idle();
		assertEquals(UNKNOWN, provider.resolveCode("item1"));

		// A purchase signed with another key is refused.
		store.recordPurchase("item2", KeyPairGenerator.getInstance("RSA").generateKeyPair().getPrivate());
		AppHost.runUntil(() -> provider.resolveCode("item2") == PURCHASED, 500);
		assertEquals(UNKNOWN, provider.resolveCode("item2"));

		// Only the test's own call on the stand-in records a purchase.
		store.recordPurchase("item1", keys.getPrivate());
		AppHost.runUntil(() -> provider.resolveCode("item1") == PURCHASED, 5000);	// stored on its own thread
		assertEquals(PURCHASED, provider.resolveCode("item1"));
		assertEquals(UNKNOWN, provider.resolveCode("item2"));
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
