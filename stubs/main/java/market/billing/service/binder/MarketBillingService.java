package market.billing.service.binder;

import android.os.Bundle;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Stand-in for the store's in-app billing service interface (version 1): one call that takes a
 * request bundle and answers with a response bundle.
 */
public interface MarketBillingService extends IInterface {
	Bundle sendBillingRequest(Bundle request) throws RemoteException;
}
