/*
 * Runnable that notifies the poller's activity by calling its onReady method.
 */
package jp.co.sellenix.androidlib.billing;

final class ProgressActionTask implements Runnable {
    final BillingPoller poller;

    ProgressActionTask(BillingPoller poller) {
        this.poller = poller;
    }

    public final void run() {
        poller.activity.onReady();
    }
}
