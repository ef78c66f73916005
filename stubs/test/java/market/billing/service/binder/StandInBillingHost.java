package market.billing.service.binder;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

/**
 * STAND-IN host part for the store's billing service under Robolectric: answers the app's bind
 * intent with a {@link StandInBillingService}, the store where nothing is bought. Call it before
 * billing starts (before the launcher's onCreate); without it the bind gets no service.
 */
public final class StandInBillingHost {
	private StandInBillingHost() {
	}

	/** Registers a new stand-in store for the bind intent and returns it. */
	public static StandInBillingService install(Application app) {
		final StandInBillingService store = new StandInBillingService(app);
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
				new Intent(StandInBillingService.BIND_ACTION).setPackage(StandInBillingService.COMPONENT.getPackageName()),
				StandInBillingService.COMPONENT, store);
		return store;
	}
}
