/*
 * Connects the BillingProvider state machine to the Google Play billing manager in the google
 * subpackage. startBilling must run first. It checks the key, loads saved purchase records through
 * BillingStorage, initializes the shared manager and resets the purchase cache when the device's
 * Google accounts change. poll, called repeatedly by BillingThread, turns the manager's static
 * state into this provider's state codes and message. stop saves the manager's purchase list, and
 * reset or release drop the manager.
 */
package jp.co.sellenix.androidlib.billing;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import java.security.DigestException;
import java.security.MessageDigest;
import java.util.ArrayList;

public final class GplayBillingProvider extends BillingProvider
{
    /**
     * Null until startBilling and again after reset. Each method that uses it checks for null
     * first.
     */
    jp.co.sellenix.androidlib.billing.google.BillContentsManager billingApi;
    /**
     * Must be non-null and at least 10 characters, or startBilling refuses to start.
     */
    String licenseKey;
    public Activity activity;
    /**
     * MD5 instance created in startBilling and reused by fetchAccountHashes, which resets it for
     * each account.
     */
    public MessageDigest digest;
    /**
     * Starts as 16 empty records. loadPurchaseRecords may replace it with a larger array, and
     * reset clears the records in place.
     */
    public PurchaseRecord[] purchaseRecords;

    public GplayBillingProvider(final Activity activity, final String licenseKey) {
        super(activity.getApplicationContext());
        this.licenseKey = "";
        this.activity = null;
        this.digest = null;
        this.purchaseRecords = new PurchaseRecord[16];
        this.billingApi = null;
        this.state = 20480;
        this.licenseKey = licenseKey;
        this.activity = activity;
        for (int i = 0; i < this.purchaseRecords.length; ++i) {
            this.purchaseRecords[i] = new PurchaseRecord();
        }
        super.log = "Module: CheckBillGplay\\n";
    }

    /**
     * Writes two lowercase hex digits per byte, left-padded with 0. For example, the bytes 0x0A
     * and 0xFF give "0aff", and null gives null.
     */
    private static String toHex(final byte[] array) {
        if (array == null) {
            return null;
        }
        final StringBuffer sb = new StringBuffer(array.length * 2 + 1);
        final int length = array.length;
        for (int i = 0; i < length; ++i) {
            // Masking turns a negative byte such as -1 into 255, so it prints as "ff" instead of a
            // sign-extended value.
            final int n = array[i] & 0xFF;
            if (n < 16) {
                sb.append('0');
            }
            sb.append(Integer.toHexString(n));
        }
        return sb.toString();
    }

    /** Returns the hex digests of the names of all Google accounts on the device. */
    private String[] fetchAccountHashes(final Context context) {
        final ArrayList<String> list = new ArrayList<String>();
        for (final Account account : AccountManager.get(context).getAccountsByType("com.google")) {
            // Reset for each account so each hash covers only that account's name. The result
            // keeps AccountManager's order, which startBilling compares position by position.
            this.digest.reset();
            this.digest.update(account.name.getBytes());
            final byte[] array = new byte[this.digest.getDigestLength()];
            try {
                this.digest.digest(array, 0, array.length);
            }
            catch (DigestException ex) {
                ex.printStackTrace();
            }
            final String hex = toHex(array);
            final String s = "name = " + hex + "\n" + "type = " + account.type + "\n" + "describeContents = " + account.describeContents() + "\n" + "hashCode = " + account.hashCode();
            list.add(hex);
        }
        final String[] array2 = new String[list.size()];
        list.toArray(array2);
        return array2;
    }

    /**
     * Only acts when the storage file loads. The array grows to the stored count but never
     * shrinks; for example, 20 stored records replace the 16 slots with 20 fresh ones.
     */
    private synchronized void loadPurchaseRecords() {
        if (super.checker.loadFile()) {
            final int count = super.checker.getCount();
            final String s = "購入リストのロード Load Num:" + count;
            if (count > this.purchaseRecords.length) {
                this.purchaseRecords = new PurchaseRecord[count];
                for (int i = 0; i < this.purchaseRecords.length; ++i) {
                    this.purchaseRecords[i] = new PurchaseRecord();
                }
            }
            super.checker.load(this.purchaseRecords);
        }
    }

    /**
     * Forwards to the manager's observer calls only once startBilling has set the manager.
     */
    @Override
    public final void pause() {
        if (this.billingApi != null) {
            this.billingApi.registerObserver();
        }
    }

    @Override
    public final void resume() {
        if (this.billingApi != null) {
            this.billingApi.unregisterObserver();
        }
    }

    /**
     * Disposes the manager first. shutdown then runs stop (saving purchases) and reset, and
     * BillingProvider.release drops context and checker; afterwards the provider keeps no
     * activity.
     */
    @Override
    public final void release() {
        if (this.billingApi != null) {
            this.billingApi.dispose();
        }
        this.shutdown();
        this.activity = null;
        super.release();
    }

    /**
     * Overrides the base to skip the reserved test-id table, so every id goes straight to the
     * manager.
     */
    @Override
    public final int resolveCode(final String s) {
        return this.lookupCode(s);
    }

    @Override
    public final int getVersion() {
        return 1;
    }

    @Override
    protected final int lookupCode(final String s) {
        int purchaseStatus;
        if (this.billingApi != null) {
            purchaseStatus = this.billingApi.getPurchaseStatus(s);
        }
        else {
            // Without a manager, this is the same code the base table pairs with
            // android.test.item_unavailable.
            purchaseStatus = 285246024;
        }
        return purchaseStatus;
    }

    @Override
    public final void clearCache() {
        if (this.billingApi != null) {
            // Empties the manager's static purchase list, after which the base class clears the
            // stored data.
            jp.co.sellenix.androidlib.billing.google.BillContentsManager.clearPurchaseItems();
        }
        super.clearCache();
    }

    @Override
    public final boolean consume(final String s) {
        // Returns false only when no manager is set, that is, before startBilling or after reset.
        if (this.billingApi != null) {
            BillingThread.clearMessage();
            this.billingApi.requestPurchase(s);
            return true;
        }
        return false;
    }

    @Override
    public final void onStart() {
        jp.co.sellenix.androidlib.billing.google.BillContentsManager.getInstance().resetDbInitFlagSync();
    }

    /**
     * Saves a snapshot of the manager's static purchase list through checker. Nothing is written
     * when there is no manager or the list is empty, so an empty list never overwrites an earlier
     * save.
     */
    @Override
    public final synchronized void stop() {
        if (this.billingApi == null || jp.co.sellenix.androidlib.billing.google.BillContentsManager.purchaseItems.size() == 0) {
            return;
        }
        final PurchaseRecord[] array = (PurchaseRecord[]) jp.co.sellenix.androidlib.billing.google.BillContentsManager.purchaseItems.toArray(new PurchaseRecord[0]);
        final String s = "購入リストをセーブした\u3000Save Num:" + array.length;
        super.checker.save(array);
    }

    /**
     * Returns true only when the manager initializes. On success the state becomes 20496; on
     * failure it becomes 20592 with a user message, which BillingThread shows before stopping. A
     * null or short key returns false without changing the state.
     */
    @Override
    public final boolean startBilling() {
        final boolean b = false;
        boolean b2 = false;
        if (this.licenseKey == null || this.licenseKey.length() < 10) {
            return false;
        }
        // attach recreates checker if an earlier shutdown nulled it, since loading and saving
        // records need it.
        this.attach(this.activity.getApplicationContext());
        this.loadPurchaseRecords();
        // billingApi is set before initialize, so it stays non-null even when initialization
        // fails, and poll still runs.
        this.billingApi = jp.co.sellenix.androidlib.billing.google.BillContentsManager.getInstance();
        if (!this.billingApi.initialize(this.activity, this.purchaseRecords, this.licenseKey, this)) {
            this.log = String.valueOf(this.log) + "APP in Bill Not Support\n";
            super.message = "アプリ購入金機能を使用することができません。\n有効なアカウントでログインしているか確認して下さい。\nマーケットアプリが最新であるか確認して下さい。";
            super.state = 20592;
        }
        else {
            this.log = String.valueOf(this.log) + "APP in Bill Support\\n";
            b2 = true;
            final Context applicationContext = this.activity.getApplicationContext();
            final SharedPreferences sharedPreferences = applicationContext.getSharedPreferences(applicationContext.getPackageName(), 0);
            final SharedPreferences.Editor edit = sharedPreferences.edit();
            // "bill_info" holds the number of stored account hashes. Each hash is stored as
            // bill_info0, bill_info1 and so on, in the preference file named after the package.
            final int int1 = sharedPreferences.getInt("bill_info", 0);
            boolean b3 = false;
            try {
                this.digest = MessageDigest.getInstance("MD5");
                this.digest.reset();
            }
            catch (Exception ex) {
                final String error = "Error:" + ex.getMessage();
                ex.printStackTrace();
                this.clearCache();
                b3 = true;
            }
            if (!b3) {
                // The cache is cleared whenever the set of accounts differs from the stored one.
                final String[] accountHashes = this.fetchAccountHashes(this.activity.getApplicationContext());
                final int length = accountHashes.length;
                final String s = "GetAccount[" + length + "][" + int1 + "]";
                // Example: 2 stored hashes and 3 current accounts skip the loop, clear the cache
                // and rewrite 3 entries. With equal counts, hashes are compared position by
                // position, so a reordered list also counts as changed.
                if (length == int1) {
                    for (int i = 0; i < int1; ++i) {
                        final String string = sharedPreferences.getString("bill_info" + i, "");
                        final String s2 = "MD5 [" + accountHashes[i] + " == " + string + "]";
                        if (!MessageDigest.isEqual(accountHashes[i].getBytes(), string.getBytes())) {
                            this.clearCache();
                            b3 = true;
                            break;
                        }
                    }
                }
                else {
                    this.clearCache();
                    b3 = true;
                }
                if (b3) {
                    // clear removes every key in this preference file, not just the bill_info
                    // entries, before the new count and hashes are written.
                    edit.clear();
                    edit.commit();
                    edit.putInt("bill_info", length);
                    for (int j = 0; j < length; ++j) {
                        edit.putString("bill_info" + j, accountHashes[j]);
                    }
                    edit.commit();
                }
            }
            // The success state is set even when the account check was skipped.
            super.state = 20496;
        }
        boolean b4 = b;
        if (b2) {
            b4 = true;
        }
        return b4;
    }

    /**
     * Drops the manager and returns to the initial state, which poll ignores. Records are cleared
     * in place, so the array keeps its size.
     */
    @Override
    public final void reset() {
        this.billingApi = null;
        super.state = 20480;
        if (this.purchaseRecords != null) {
            for (int i = 0; i < this.purchaseRecords.length; ++i) {
                if (this.purchaseRecords[i] != null) {
                    this.purchaseRecords[i].clear();
                }
            }
        }
    }

    /**
     * Does nothing until startBilling has set a manager and raised the state above 20480. It maps
     * the manager's static state to this provider's codes. Once contents are checked, it turns any
     * pending manager error into state 20608 and a message, which BillingThread's error loop
     * shows.
     */
    @Override
    public final synchronized void poll() {
        if (this.billingApi != null && super.state > 20480) {
            final jp.co.sellenix.androidlib.billing.google.BillContentsManager billingApi = this.billingApi;
            switch (jp.co.sellenix.androidlib.billing.google.BillContentsManager.getState()) {
                case 553681914: {
                    this.billingApi.checkDbInitState();
                    final jp.co.sellenix.androidlib.billing.google.BillContentsManager billingApi2 = this.billingApi;
                    // If the database check left the manager in state 553681915, the purchase
                    // cache is cleared before moving on to 20512.
                    if (jp.co.sellenix.androidlib.billing.google.BillContentsManager.getState() == 553681915) {
                        this.clearCache();
                    }
                    super.state = 20512;
                    break;
                }
                case 553681918: {
                    // Not connected gives 20592 with the manager's error, which BillingThread
                    // shows before stopping. Connected but failed gives 20528, which stops the
                    // thread without showing anything.
                    if (!this.billingApi.connected) {
                        super.state = 20592;
                        super.message = this.billingApi.errorMessage;
                        super.url = "http://sp.portal.example/sp/appli/game/index.php";
                        break;
                    }
                    super.state = 20528;
                    super.message = "GooglePlayへの問い合わせに失敗しました";
                    break;
                }
                case 553681916: {
                    final jp.co.sellenix.androidlib.billing.google.BillContentsManager billingApi3 = this.billingApi;
                    // The manager's error is emptied before 20560 moves BillingThread out of its
                    // startup loop, so it is not reported again.
                    jp.co.sellenix.androidlib.billing.google.BillContentsManager.resetStateIfNeeded();
                    this.billingApi.errorMessage = "";
                    super.state = 20560;
                    break;
                }
            }
            final jp.co.sellenix.androidlib.billing.google.BillContentsManager billingApi4 = this.billingApi;
            // The checked flag is cleared after each check, so each manager error is copied into
            // the message once.
            if (jp.co.sellenix.androidlib.billing.google.BillContentsManager.isContentsChecked()) {
                if (this.billingApi.errorMessage.length() != 0) {
                    super.message = this.billingApi.errorMessage;
                    super.state = 20608;
                    this.billingApi.errorMessage = "";
                    final String s = "CheckBillGplay: INAPP + Message:" + super.message;
                }
                final jp.co.sellenix.androidlib.billing.google.BillContentsManager billingApi5 = this.billingApi;
                jp.co.sellenix.androidlib.billing.google.BillContentsManager.clearContentsChecked();
            }
        }
    }
}
