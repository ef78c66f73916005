/*
 * Abstract base for a billing back end. It holds the context, the BillingStorage (checker), a
 * Handler, a state code and a user message, and leaves the store-specific steps to subclasses.
 * Callers start with startBilling, and BillingThread then polls and reads getState and getMessage.
 * shutdown runs stop and then reset and drops the references; attach can bind them again.
 */
package jp.co.sellenix.androidlib.billing;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;

public abstract class BillingProvider
{
    protected Context context;
    /**
     * After construction, clearError is the only base method that changes this, and it only moves
     * 20608 back to 20496.
     */
    protected int state;
    protected String message;
    protected String url;
    protected BillingStorage checker;
    public String log;
    protected boolean enabled;
    protected Handler handler;

    /**
     * Fields get defaults and are then overwritten. The end state is 20480, an empty message and
     * url, disabled, a new BillingStorage and a Handler bound to the calling thread's Looper, so
     * the constructing thread needs one.
     */
    public BillingProvider(Context context) {
        this.context = null;
        this.state = 20480;
        this.message = null;
        this.url = new String("");
        this.checker = null;
        this.log = new String();
        this.enabled = false;
        this.handler = null;
        this.context = context;
        this.message = new String();
        this.url = "";
        this.state = 20480;
        this.enabled = false;
        this.checker = new BillingStorage(context);
        this.handler = new Handler();
    }

    protected static void initStatic() {
    }

    protected static void releaseStatic() {
    }

    public abstract int getVersion();

    public abstract boolean consume(final String p0);

    public abstract void stop();

    public abstract boolean startBilling();

    public abstract void reset();

    public abstract void poll();

    protected abstract int lookupCode(final String p0);

    /** Reserved test product ids and the codes returned for them. */
    static final String[] testItemIds = { "android.test.purchased", "android.test.canceled", "android.test.refunded", "android.test.item_unavailable" };
    static final int[] testItemCodes = { 285217352, 285217313, 285217896, 285246024 };

    /**
     * An exact match against the reserved ids wins; for example, "android.test.canceled" gives
     * 285217313. Any other id goes to the subclass's lookupCode.
     */
    public int resolveCode(final String s) {
        for (int i = 0; i < BillingProvider.testItemIds.length; ++i) {
            if (BillingProvider.testItemIds[i].compareTo(s) == 0) {
                return BillingProvider.testItemCodes[i];
            }
        }
        return this.lookupCode(s);
    }

    public boolean handleIntent(final Intent intent) {
        return true;
    }

    public void clearCache() {
        BillingStorage.debugClear();
    }

    public void pause() {
    }

    public void resume() {
    }

    public final int getState() {
        return this.state;
    }

    public final void setEnabled(final boolean enabled) {
        this.enabled = enabled;
    }

    public final boolean isEnabled() {
        return this.enabled;
    }

    public final String getUrl() {
        return this.url;
    }

    /**
     * Keeps an existing checker and only creates one after shutdown or release has nulled it. A
     * new Handler is made on every call.
     */
    public final void attach(final Context context) {
        this.context = context;
        if (this.checker == null) {
            this.checker = new BillingStorage(context);
        }
        this.handler = new Handler();
    }

    /**
     * stop runs before reset and before checker is nulled, so a subclass can still save through
     * checker.
     */
    public final void shutdown() {
        this.stop();
        this.reset();
        this.handler = null;
        this.context = null;
        this.checker = null;
    }

    public void release() {
        this.context = null;
        this.checker = null;
    }

    public void onStart() {
    }

    public boolean isItemValid(final String s) {
        return true;
    }

    public ItemInfo getItemDetails(final String s) {
        return null;
    }

    public final String getMessage() {
        return this.message;
    }

    /**
     * Only acts in state 20608, so the shown error is cleared once and other states are left
     * untouched.
     */
    public final void clearError() {
        if (this.state == 20608) {
            this.state = 20496;
            this.message = "";
        }
    }

    public int getExtra() {
        return 0;
    }
}
