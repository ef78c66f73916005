/*
 * Serves a zip with one .ttf entry from a temp folder over HTTP on port 80, then taps through the
 * title's config to the font window. Picking the missing font launches FontLoader for a result;
 * the test builds that activity, clicks its button, confirms the dialog and passes the loader's
 * result back to the game. It then checks the saved font index and the font cache's path. A .ttf
 * written to the sd root is then picked through the Directory list the same way. The helpers poll
 * for a started activity, poll for an AlertDialog with a given title, and search a view tree.
 */
package jp.co.sellenix.clannad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import jp.co.sellenix.advsys.save.SaveData;
import jp.co.sellenix.advsys.ui.AdvActivity;
import jp.co.sellenix.advsys.ui.Directory;
import jp.co.sellenix.advsys.ui.FontLoader;
import jp.co.sellenix.androidlib.AppState;
import standin.FileServer;
import standin.HostRunner;

/**
 * Job 15: in the title's config, the text page's font window. A font that is not there yet
 * (option 1, IPA Mincho) opens the font download screen; its button fetches the zip from the font
 * server (stand-in on this machine), unpacks the .ttf, and after "はい" the game uses that file.
 * The last option opens the font file picker; the file chosen there becomes the game's font.
 */
@RunWith(HostRunner.class)
public class FontJobTest {
	/**
	 * Texture names of the config screen; before the title starts, each is written as a 512x512
	 * grey image.
	 */
	private static final String[] CONFIG = { "tex_main_auto", "tex_bar", "tex_blackcover", "tex_win_font",
			"tex_main_default", "tex_win_drag", "tex_win_vib", "tex_main_sys", "tex_win_skip", "tex_win_textsize",
			"tex_win_wincolor", "tex_win_textcolor", "tex_main_text", "tex_win_textspeed", "tex_main_vol",
			"tex_win_vol", "tex_win_waittime" };

	@Test
	public void downloadedFontAndPickedFontAreUsed() throws Exception {
		// The same bytes serve as the zipped font and as the picked file, so the later checks tell
		// the two apart by path only.
		final byte[] font = "a font file".getBytes("UTF-8");
		final File root = Files.createTempDirectory("fonts").toFile();
		new File(root, "apldata").mkdirs();
		// The .ttf sits in a subfolder of the zip; the checks further down expect fonts/ipam.ttf
		// to exist and the downloaded zip to be gone.
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(root, "apldata/ipam00302.zip")))) {
			zip.putNextEntry(new ZipEntry("ipam00302/ipam.ttf"));
			zip.write(font);
		}
		// The server's root is the temp folder, so the zip is served under apldata/ipam00302.zip;
		// the finally block stops the server even when an assertion fails.
		final FileServer server = FileServer.start(root, 80);
		try {
			GameData.putTitle();
			for (String name : CONFIG) {
				GameData.putImage("sys/cg/config/" + name + ".png", 512, 512, 0xff808080);
			}
			final AdvActivity activity = AppHost.toTitle();
			AppHost.tap(activity, 600, 247);
			// Waits up to 10 s until the text page's hint line is among the drawn strings before
			// tapping inside that page.
			assertTrue(AppHost.runUntil(() -> AppHost.drawn().contains("\"テキストやオートモードの設定が反映されます。\""), 10000));
			AppHost.tap(activity, 600, 240);
			AppHost.run(1000);

			// Option 1 (IPA Mincho) is not on the device: the download screen opens.
			AppHost.tap(activity, 500, 190);
			final ShadowActivity.IntentForResult download = next(activity);
			assertEquals(FontLoader.class.getName(), download.intent.getComponent().getClassName());
			assertEquals(272, download.requestCode);
			// The started intent is only recorded, so the test runs FontLoader itself with the
			// intent the game sent.
			final Activity loader = Robolectric.buildActivity(FontLoader.class, download.intent).setup().get();
			find((ViewGroup) loader.getWindow().getDecorView(), Button.class).performClick();
			final AlertDialog use = waitDialog("フォント設定");
			assertEquals("フォントファイルを使用しますか？", String.valueOf(shadowOf(use).getMessage()));
			use.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			AppHost.run(100);
			assertTrue(loader.isFinishing());
			final File ipam = new File(Environment.getExternalStorageDirectory(), "fonts/ipam.ttf");
			assertEquals(ipam.getAbsolutePath(), shadowOf(loader).getResultIntent().getStringExtra("FILEPATH"));
			assertTrue(new File(ipam.getParentFile(), "ipam.ttf").exists());
			assertFalse(new File(ipam.getParentFile(), "ipam00302.zip").exists());
			// Passes the loader's result intent to the game under the download intent; only after
			// this are the saved index and the font cache's path checked.
			shadowOf(activity).receiveResult(download.intent, Activity.RESULT_OK, shadowOf(loader).getResultIntent());
			assertEquals(2, SaveData.getInstance().settings.fontIndex);
			assertEquals(AppState.sdRootPath + "fonts/ipam.ttf", AppHost.field(AppState.fontCache, "fontFilePath"));

			// The last option opens the file picker (.ttf files); the chosen file becomes the font.
			final File mine = new File(AppState.sdRootPath, "mine.ttf");
			Files.write(mine.toPath(), font);
			AppHost.tap(activity, 500, 290);
			final ShadowActivity.IntentForResult pick = next(activity);
			assertEquals(Directory.class.getName(), pick.intent.getComponent().getClassName());
			assertEquals(273, pick.requestCode);
			final ListActivity picker = Robolectric.buildActivity(Directory.class, pick.intent).setup().get();
			// row stays -1 when no entry is named mine.ttf, which fails the assertion below; if
			// several match, the last one wins.
			int row = -1;
			for (int i = 0; i < picker.getListAdapter().getCount(); i++) {
				if (String.valueOf(AppHost.field(picker.getListAdapter().getItem(i), "name")).equals("mine.ttf")) {
					row = i;
				}
			}
			assertTrue(row >= 0);
			shadowOf(picker.getListView()).performItemClick(row);
			waitDialog("フォント設定").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			AppHost.run(100);
			// The picker's own result code goes back, so whatever the picker set after the dialog
			// is what the game receives.
			shadowOf(activity).receiveResult(pick.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
			assertEquals(3, SaveData.getInstance().settings.fontIndex);
			assertEquals(mine.getPath(), SaveData.getInstance().settings.fontPath);
			assertEquals(mine.getPath(), AppHost.field(AppState.fontCache, "fontFilePath"));
		} finally {
			server.stop();
		}
	}

	/**
	 * A one-element array lets the polled lambda keep the intent it found; polling goes on until
	 * one is non-null or 5 s pass.
	 */
	private static ShadowActivity.IntentForResult next(Activity activity) throws Exception {
		final ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
		assertTrue(AppHost.runUntil(() -> (started[0] = shadowOf(activity).getNextStartedActivityForResult()) != null, 5000));
		return started[0];
	}

	/**
	 * Returns the latest dialog once it is a showing AlertDialog with this title, waiting up to 15
	 * s.
	 */
	private static AlertDialog waitDialog(String title) throws Exception {
		assertTrue(AppHost.runUntil(() -> {
			final Dialog d = ShadowDialog.getLatestDialog();
			return d instanceof AlertDialog && d.isShowing() && title.equals(String.valueOf(shadowOf((AlertDialog) d).getTitle()));
		}, 15000));
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	/**
	 * Depth-first in child order, returning the first match; the group passed in is not itself
	 * tested, and null comes back when nothing matches.
	 */
	private static <T extends View> T find(ViewGroup group, Class<T> type) {
		for (int i = 0; i < group.getChildCount(); i++) {
			final View child = group.getChildAt(i);
			if (type.isInstance(child)) {
				return type.cast(child);
			}
			if (child instanceof ViewGroup) {
				final T found = find((ViewGroup) child, type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
