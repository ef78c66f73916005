/*
 * Refreshes the open message dialog with BillingThread's accumulated text. It does nothing if the
 * dialog was dismissed before this ran.
 */
package jp.co.sellenix.androidlib.billing;

final class UpdateMessageTask implements Runnable {
    final BillingThread thread;

    UpdateMessageTask(BillingThread thread) {
        this.thread = thread;
    }

    public final void run() {
        if (this.thread.dialog != null) {
            this.thread.dialog.setMessage(BillingThread.message);
        }
    }
}
