package jp.co.sellenix.clannad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;

import jp.co.sellenix.advsys.save.SaveData;
import jp.co.sellenix.advsys.ui.AdvActivity;
import jp.co.sellenix.advsys.ui.SceneState;
import jp.co.sellenix.clannad.curve.ClannadFileList;
import standin.HostRunner;

/**
 * Job 9: with a progress flag and two seen CGs of the first set in advsys.dat, the title offers
 * the CG gallery; the first set's thumbnail shows its "2/5" counter and opens the viewer on the
 * seen CGs only, one per tap; the second set (nothing seen) is locked: a tap opens nothing. Back
 * returns to the title.
 */
@RunWith(HostRunner.class)
public class CgGalleryJobTest {
	@Test
	public void seenCgsOpenInTheViewerUnseenAreLocked() throws Exception {
		GameData.putTitle();
		for (int i = 0; i < 3; i++) {
			GameData.putImage("sys/omake/cg_mode0" + i + ".png", 64, 64, 0xff202020);
		}
		for (String cg : new String[] { "fgng01a", "fgng01b", "fgng01c", "fgng01d", "fgng02a" }) {
			GameData.putImage("cg/" + cg + ".png", 64, 64, 0xff0000ff);
		}
		final SaveData save = GameData.systemSave();
		save.fileUsed[1] = 1;
		ClannadFileList.instance.initialize();
		ClannadFileList.instance.setFlag("cg/fgng01b.png");
		ClannadFileList.instance.setFlag("cg/fgng01d.png");
		assertTrue(save.writeFile());
		final AdvActivity activity = AppHost.toTitle();
		// Six rows now: row 2 is the gallery.
		assertTrue(AppHost.drawn().contains("sys/title/title.pt2 493,381 255"));

		AppHost.tap(activity, 600, 245);
		assertTrue(AppHost.runUntil(() -> AppHost.drawn().contains("sys/omake/cg_mode01.pt2 254,71 255"), 10000));
		assertEquals(SceneState.InOmake, AdvActivity.getSceneState());
		// The counter of the first cell (seen "2" at 168, "/" at 192, total "5" at 210); none on the second.
		assertTrue(AppHost.drawn().contains("sys/omake/cg_mode02.pt2 168,126 255"));
		assertTrue(AppHost.drawn().contains("sys/omake/cg_mode02.pt2 210,126 255"));
		assertFalse(AppHost.drawn().contains("sys/omake/cg_mode02.pt2 323,126 255"));

		// The locked second cell opens nothing.
		AppHost.tap(activity, 300, 110);
		assertFalse(AppHost.runUntil(() -> AppHost.drawn().toString().contains("cg/fg"), 3000));

		// The first cell: the viewer shows its seen CGs, b then d.
		AppHost.tap(activity, 150, 110);
		assertTrue(AppHost.runUntil(() -> AppHost.drawn().contains("cg/fgng01b.pt2 0,0 255"), 5000));
		assertTrue(AppHost.tapUntil(activity, 400, 240, () -> AppHost.drawn().contains("cg/fgng01d.pt2 0,0 255"), 5000));
		assertFalse(AppHost.drawn().toString().contains("fgng01c"));
		// After the last one the gallery comes back; Back leaves it for the title.
		assertTrue(AppHost.tapUntil(activity, 400, 240, () -> !AppHost.drawn().toString().contains("cg/fg"), 5000));
		assertTrue(AppHost.runUntil(() -> AppHost.drawn().contains("sys/omake/cg_mode01.pt2 99,71 255"), 5000));
		AppHost.key(activity, KeyEvent.KEYCODE_BACK);
		assertTrue(AppHost.runUntil(() -> AppHost.drawn().contains("sys/title/title.pt2 493,138 255"), 15000));
		assertEquals(SceneState.InTitle, AdvActivity.getSceneState());
	}
}
