/*
 * A TimerTask scheduled by LicenseManager; when it fires, it posts an empty message with code 99
 * through AppState.
 */
package jp.co.sellenix.androidlib.license2;

import java.util.TimerTask;

import jp.co.sellenix.androidlib.AppState;

final class LicenseCheckTask extends TimerTask {
    final LicenseManager owner;

    LicenseCheckTask(LicenseManager owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        AppState.postEmptyMessage(99);
    }
}
