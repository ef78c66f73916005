/*
 * Base class for billing callbacks tied to one Activity and one Handler. It launches the purchase
 * PendingIntent from the Activity and posts purchase-state updates to the Handler's thread;
 * subclasses supply the four result callbacks.
 */
package jp.co.sellenix.androidlib.billing.google;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Handler;
import android.util.Log;

import java.lang.reflect.Method;

public abstract class UIObserver {
	/**
	 * Matches Activity.startIntentSender(IntentSender, Intent, int, int, int).
	 */
	private static final Class[] startIntentParams = {IntentSender.class, Intent.class, 
			Integer.TYPE, Integer.TYPE, Integer.TYPE};
	private final Handler handler;
	private final Activity activity;
	private Method startSenderMethod;
	/**
	 * One array is reused for every launch.
	 */
	private Object[] paramValues = new Object[5];

	public UIObserver(Activity activity, Handler handler) {
		this.activity = activity;
		this.handler = handler;
		try {
			// The method is looked up once. When it cannot be found, startPendingIntent falls back
			// to PendingIntent.send. A null activity would throw here, which initialize avoids by
			// rejecting one.
			startSenderMethod = this.activity.getClass().getMethod("startIntentSender", startIntentParams);
		} catch (SecurityException e) {
			this.startSenderMethod = null;
		} catch (NoSuchMethodException e) {
			this.startSenderMethod = null;
		}
	}

	public abstract void onSetupFinished();
	public abstract void onResponseCode(ResponseCode responseCode);
	public abstract void onBillingSupported(boolean supported);
	public abstract void onRestoreResponse(ResponseCode responseCode);
	
	final void startPendingIntent(PendingIntent pendingIntent, Intent intent)
	{
		if (this.startSenderMethod != null) {
			try {
				this.paramValues[0] = pendingIntent.getIntentSender();
				this.paramValues[1] = intent;
				// flagsMask, flagsValues and extraFlags are all zero.
				this.paramValues[2] = Integer.valueOf(0);
				this.paramValues[3] = Integer.valueOf(0);
				this.paramValues[4] = Integer.valueOf(0);
				this.startSenderMethod.invoke(this.activity, this.paramValues);
			} catch (Exception e) {
				Log.e("UIObserver", "error starting activity", e);
			}
		} else {
			try {
				pendingIntent.send(this.activity, 0, intent);
			} catch (PendingIntent.CanceledException e) {
				Log.e("UIObserver", "error starting activity", e);
			}
		}
	}
	
	final void postPurchaseState(PurchaseState purchaseState, String productId, long purchaseTime, String developerPayload)
	{
		// Runs on the thread whose Looper the handler was created with.
		this.handler.post(new UiNotifyTask(this, purchaseState, productId, purchaseTime, developerPayload));
	}
}
