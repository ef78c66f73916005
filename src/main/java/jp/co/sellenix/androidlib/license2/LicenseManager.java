/*
 * A singleton that holds license-check flags, a shared LicenseStatus and dialog references.
 * pauseCheck marks a check as pending only if licenseCode has one particular value and enabled is
 * set, and it cancels any timer. resumeCheck acts under the same conditions plus a pending mark.
 * It schedules a LicenseCheckTask after one second if state.status is 5, and it clears the pending
 * mark for any status.
 */
package jp.co.sellenix.androidlib.license2;

import android.app.AlertDialog;

import java.util.Timer;

import jp.co.sellenix.androidlib.AppState;
import jp.co.sellenix.androidlib.ResourceIds;
import jp.co.sellenix.androidlib.util.Logger;

public final class LicenseManager {
    private static LicenseManager instance = new LicenseManager();
    /**
     * state is static, while the flags belong to the single instance; reset sets state to null.
     */
    public static LicenseStatus state = null;
    Timer timer = null;
    volatile boolean checkPending = false;
    volatile boolean stopPending = false;
    volatile boolean blocked = false;
    volatile boolean enabled = false;
    public volatile boolean verified = false;
    public volatile int licenseCode = 792024114;
    public AlertDialog.Builder dialogBuilder = null;
    public AlertDialog dialog = null;

    private LicenseManager() {
    }

    public static LicenseManager getInstance() {
        return instance;
    }

    public final void reset() {
        this.dialog = null;
        this.dialogBuilder = null;
        state = null;
    }

    public final void resumeCheck() {
        if (this.licenseCode == 553658449 && this.enabled && this.checkPending) {
            // state must be non-null here, or the switch throws NullPointerException.
            switch (state.status) {
                case 5:
                    Logger.error("(MottoSP用)ライセンス確認中でブラウザを呼び出している状態でブラウザから復帰させられていないのでタイマーをかける");
                    AppState.postMessage(AppState.appContext.getResources().getString(ResourceIds.licenseCheckingMessage));
                    // A daemon timer, so it does not keep the process alive; pauseCheck cancels
                    // it.
                    this.timer = new Timer(true);
                    this.timer.schedule(new LicenseCheckTask(this), 1000);
                    break;
            }
            this.checkPending = false;
        }
    }

    public final void pauseCheck() {
        if (this.licenseCode == 553658449 && this.enabled) {
            this.checkPending = true;
        }
        // The timer is cancelled even when the license conditions above do not hold.
        if (this.timer != null) {
            this.timer.cancel();
            this.timer = null;
        }
    }
}
