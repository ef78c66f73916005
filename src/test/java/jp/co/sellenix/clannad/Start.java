/*
 * Launches the app, steps the main looper a hundred times for 50 ms each, and prints each dialog
 * as it first shows and each new toast. Alerts print title, message and visible buttons; other
 * dialogs print only their class name.
 */
package jp.co.sellenix.clannad;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.HostRunner;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start example (README): launches the app through the manifest's launcher intent under
 * Robolectric, runs the main looper for a while and prints what a user would see.
 */
@RunWith(HostRunner.class)
public class Start {
	@Test
	public void start() throws Exception {
		AppHost.launch();
		Dialog shown = null;
		int toasts = 0;
		for (int i = 0; i < 100; i++) {
			AppHost.run(50);
			final Dialog latest = ShadowDialog.getLatestDialog();
			// Comparing with shown keeps a dialog that stays open from being printed again on
			// every step.
			if (latest != shown && latest != null && latest.isShowing()) {
				shown = latest;
				print(latest);
			}
			// Comparing with the running count prints only toasts shown since the last step; if
			// two appear within one step, only the latest text prints.
			if (ShadowToast.shownToastCount() > toasts) {
				toasts = ShadowToast.shownToastCount();
				System.out.println("toast: " + ShadowToast.getTextOfLatestToast().trim());
			}
		}
	}

	private static void print(Dialog dialog) {
		if (!(dialog instanceof AlertDialog)) {
			System.out.println("dialog: " + dialog.getClass().getSimpleName());
			return;
		}
		final AlertDialog alert = (AlertDialog) dialog;
		final CharSequence title = shadowOf(alert).getTitle();
		// A null or empty title drops the "title: " prefix, leaving just the message.
		System.out.println("dialog: " + (title == null || title.length() == 0 ? "" : title + ": ")
				+ shadowOf(alert).getMessage());
		for (int which : new int[] { AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEUTRAL, AlertDialog.BUTTON_NEGATIVE }) {
			if (alert.getButton(which) != null && alert.getButton(which).getVisibility() == View.VISIBLE) {
				System.out.println("        [" + alert.getButton(which).getText() + "]");
			}
		}
	}
}
