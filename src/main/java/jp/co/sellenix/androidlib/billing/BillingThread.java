/*
 * Worker thread that polls a BillingProvider every 250 ms and shows its messages in an AlertDialog
 * through tasks posted to a Handler. The static message text and the dialog field are shared with
 * ShowMessageTask, UpdateMessageTask and MessageDismissListener, which run on the Handler's
 * thread. Setting the volatile running flag to false from another thread ends the loops, after
 * which any open dialog is dismissed.
 */
package jp.co.sellenix.androidlib.billing;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Handler;

public final class BillingThread extends Thread {
    public volatile boolean running;
    /**
     * One text shared by all instances; it is emptied by clearMessage and whenever the message
     * dialog is dismissed.
     */
    public static String message;
    public AlertDialog dialog;
    public BillingProvider provider;
    public Activity activity;
    public Handler handler;

    static {
        message = new String();
    }

    public BillingThread(Activity activity, BillingProvider provider) {
        this.activity = null;
        this.handler = null;
        this.provider = null;
        this.dialog = null;
        this.running = true;
        this.setName("BillingThread");
        this.running = true;
        this.activity = activity;
        // Posted dialog tasks run on the thread that constructed this object.
        this.handler = new Handler();
        this.provider = provider;
    }

    public static void clearMessage() {
        BillingThread.message = "";
    }

    /** Appends to the open dialog's text, or opens a new dialog with the message. */
    private void appendMessage(final String message) {
        // Example: with a dialog showing "A", appending "B" makes the text "A\nB" and only
        // refreshes the dialog. Without a dialog, the text is replaced and a new dialog is posted.
        if (this.dialog != null) {
            BillingThread.message = String.valueOf(BillingThread.message) + "\n" + message;
            this.handler.post(new UpdateMessageTask(this));
        } else {
            BillingThread.message = message;
            this.handler.post(new ShowMessageTask(this));
        }
    }

    @Override
    public final void run() {
        if (this.provider == null) {
        }
        // Startup loop: 20528 stops without a message, and 20592 shows the message and stops.
        // 20560 moves on to the error loop with running still true, and any other state keeps
        // polling.
        while (this.running) {
            if (this.provider == null) {
                this.running = false;
                break;
            }
            this.provider.poll();
            final int n = this.provider.getState();
            if (n == 20528) {
                this.running = false;
                break;
            }
            if (n == 20592) {
                this.appendMessage(this.provider.getMessage());
                this.running = false;
                break;
            }
            if (n == 20560) {
                break;
            }
            this.yield();
            try {
                this.sleep(250L);
            }
            catch (InterruptedException ex) {
                ex.printStackTrace();
            }
        }
        // Error loop: a 20608 message is shown only while the provider is disabled. clearError
        // runs either way, so the same error is not handled twice.
        while (this.running && this.provider != null) {
            this.provider.poll();
            final int n2 = this.provider.getState();
            if (n2 == 20608) {
                if (!this.provider.isEnabled()) {
                    this.appendMessage(this.provider.getMessage());
                }
                this.provider.clearError();
            }
            this.yield();
            try {
                this.sleep(250L);
            }
            catch (InterruptedException ex2) {
                ex2.printStackTrace();
            }
        }
        if (this.dialog != null) {
            this.dialog.dismiss();
            this.dialog = null;
        }
    }
}
