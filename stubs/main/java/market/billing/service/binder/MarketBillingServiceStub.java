package market.billing.service.binder;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

/**
 * Stand-in for the store's billing service binder. The store runs in the same process here, so a
 * bound binder hands out its local interface.
 */
public abstract class MarketBillingServiceStub extends Binder implements MarketBillingService {
	public static final String DESCRIPTOR = "market.billing.service.binder.MarketBillingService";

	protected MarketBillingServiceStub() {
		attachInterface(this, DESCRIPTOR);
	}

	public static MarketBillingService asInterface(IBinder binder) {
		if (binder == null) {
			return null;
		}
		final IInterface local = binder.queryLocalInterface(DESCRIPTOR);
		return local instanceof MarketBillingService ? (MarketBillingService) local : null;
	}

	@Override
	public IBinder asBinder() {
		return this;
	}
}
