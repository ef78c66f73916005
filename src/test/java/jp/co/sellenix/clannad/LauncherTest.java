/*
 * Launches the app, polls until the activity's licence dialog is showing, checks its message text
 * and the checker's state of 40, then runs the host a further half second to show the game loop
 * has not started.
 */
package jp.co.sellenix.clannad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;

import jp.co.sellenix.advsys.ui.AdvActivity;
import standin.HostRunner;

/** Job 1: the launcher checks the licence against the refusing server and shows the error. */
@RunWith(HostRunner.class)
public class LauncherTest {
	@Test
	public void refusedLicenceShowsTheErrorDialogAndStartsNoScene() throws Exception {
		final AdvActivity activity = (AdvActivity) AppHost.launch();
		assertTrue(AppHost.runUntil(() -> activity.dialog != null && activity.dialog.isShowing(), 5000));
		final AlertDialog dialog = activity.dialog;
		assertEquals(activity.getString(R.string.prot_msg_error), shadowOf(dialog).getMessage().toString());
		assertEquals(40, activity.checker.getState());
		// Gives a scene that might start after the dialog time to do so, so the check below is not
		// passed merely by being too early.
		AppHost.run(500);
		assertFalse(activity.getGameLoop().isStarted());
	}
}
