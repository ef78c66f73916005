package jp.co.sellenix.clannad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import java.io.DataInputStream;
import java.io.FileInputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;

import jp.co.sellenix.advsys.save.SaveData;
import jp.co.sellenix.advsys.ui.AdvActivity;
import jp.co.sellenix.androidlib.ViewIds;
import standin.HostRunner;

/**
 * Job 8: the title's name entry row opens the name dialog with the current names; new names are
 * confirmed through the voice-off warning, stored in advsys.dat, and the next message shows them
 * in place of the placeholders, also after the scene sets its title.
 */
@RunWith(HostRunner.class)
public class NameEntryJobTest {
	@Test
	public void enteredNameIsStoredAndShownInTheNextMessage() throws Exception {
		GameData.putTitle();
		GameData.putAdv();
		GameData.put("scr/seen0414.psb", new GameData.Script(414)
				.pushStr("第三話　坂の下").op(0x01)	// TITLE
				.msgStart().msg("＊Ａ", "＊Ｂ、おはよう").build());
		final AdvActivity activity = AppHost.toTitle();

		// Title row 3 (名前入力); the licence gate's refusal dialog is still the latest one before.
		final AlertDialog gate = ShadowAlertDialog.getLatestAlertDialog();
		AppHost.tap(activity, 600, 295);
		assertTrue(AppHost.runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != gate
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing(), 10000));
		final AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		final EditText family = dialog.findViewById(ViewIds.nameEdit);
		final EditText given = dialog.findViewById(ViewIds.readingEdit);
		assertEquals("岡崎", family.getText().toString());
		assertEquals("朋也", given.getText().toString());
		family.setText("山田");
		given.setText("花子");
		dialog.findViewById(ViewIds.okButton).performClick();
		AppHost.run(300);

		// A name other than the default turns the hero's voice off: the warning asks first.
		final AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
		assertNotSame(dialog, warning);
		assertTrue(shadowOf(warning).getMessage().toString().contains("ボイスがオフになります"));
		assertTrue(dialog.isShowing());
		warning.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(AppHost.runUntil(() -> !dialog.isShowing(), 5000));
		AppHost.run(500);
		try (DataInputStream in = new DataInputStream(new FileInputStream(SaveData.getSaveFilePath()))) {
			in.readInt();
			assertEquals("山田", in.readUTF());
			assertEquals("花子", in.readUTF());
		}
		assertFalse(SaveData.getInstance().settings.messageWindowVisible);

		assertTrue(AppHost.runUntil(() -> AppHost.drawn().contains("sys/title/title.pt2 493,138 255"), 15000));
		AppHost.tap(activity, 600, 150);
		assertTrue(AppHost.runUntil(() -> AppHost.drawn().contains("\"山田花子、おはよう\""), 10000));
		// the scene's title leaves the names as entered
		assertEquals("山田", SaveData.getInstance().getTitle());
		assertEquals("花子", SaveData.getInstance().getSubtitle());
	}
}
