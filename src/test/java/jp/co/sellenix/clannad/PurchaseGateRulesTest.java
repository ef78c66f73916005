/*
 * Saves twice in one script, before and after local variable 81 is set to 69, with products 0 and
 * 1 bought first. Loading the first save resumes at once with no notice. Loading the second walks
 * the notice, storage and start dialogs to the product page. There, buying six more keeps the gate
 * shut, and buying the last lets the load resume. The save, load and open helpers drive the
 * options menu and wait on the drawn frame.
 */
package jp.co.sellenix.clannad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.widget.Button;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.fakes.RoboMenu;

import jp.co.sellenix.advsys.ui.AdvActivity;
import jp.co.sellenix.advsys.ui.SceneState;
import standin.HostRunner;

/**
 * Rules of the purchase gate on load (local variable 81 of the save): 0 means no product, so the
 * load goes straight on; 69 (index 68) means all nine products: the page lists the nine with the
 * bought ones marked, and the gate holds while any one is unpaid.
 */
@RunWith(HostRunner.class)
public class PurchaseGateRulesTest {
	/**
	 * Matched exactly against the dialog message, both for the absence check and for the dialog
	 * that must appear.
	 */
	private static final String NOTICE = "このセーブデータには購入が必要なコンテンツが含まれています。";

	@Test
	public void noProductLoadsAtOnceAndAllNineNeedEveryProduct() throws Exception {
		GameData.putTitle();
		GameData.putAdv();
		// Markers are where a loaded save resumes: variable 81 is still 0 at marker 1 and 69 from
		// marker 2 on.
		GameData.put("scr/seen0414.psb", new GameData.Script(414)
				.msgStart()
				.marker(1).msg("", "無料")
				.pushInt(69).store(3, 81)
				.marker(2).msg("", "全部")
				.marker(3).msg("", "おわり")
				.build());
		final AdvActivity activity = StoreKey.launch();
		final String[] all = ClannadActivity.productIds;
		// Bought before either save, so the page later shows indexes 0 and 1 as already bought.
		assertTrue(StoreKey.buy(activity, all[0], all[1]));
		AppHost.toTitle(activity);
		AppHost.tap(activity, 600, 150);
		assertTrue(AppHost.runUntil(() -> AppHost.drawn().contains("\"無料\""), 10000));
		save(activity, 220, "セーブ確認");		// No.02: no product
		assertTrue(AppHost.tapUntil(activity, 400, 100, () -> AppHost.drawn().contains("\"全部\""), 5000));
		save(activity, 340, "セーブ確認");		// No.03: all nine
		assertTrue(AppHost.tapUntil(activity, 400, 100, () -> AppHost.drawn().contains("\"おわり\""), 5000));

		// The load list shows the latest save (No.03) second: No.02 at y 72, No.03 at y 194.
		load(activity, 130);
		assertTrue(AppHost.runUntil(() -> AdvActivity.getSceneState() == SceneState.InADV
				&& AppHost.drawn().contains("\"無料\""), 10000));
		// A zero wait checks that no notice dialog is showing now rather than waiting for one.
		assertNull(StoreKey.dialog(null, NOTICE, 0));

		load(activity, 250);
		StoreKey.dialog(null, NOTICE, 5000).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The test data has no content list and the host no free space, hence 0 MB on both lines.
		StoreKey.dialog(null, "空き容量が足りません。\n必要な容量：0MB\n空き容量：0MB", 5000)
				.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		StoreKey.dialog(null, "購入手続きを開始します。", 5000).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The page is ready once button10 exists and reads 購入する.
		assertTrue(AppHost.runUntil(() -> activity.findViewById(R.id.button10) != null
				&& "購入する".contentEquals(((Button) activity.findViewById(R.id.button10)).getText()), 5000));
		// For example, i = 1 reads 購入済み and is disabled, while i = 2 reads 購入する and can be
		// pressed.
		for (int i = 0; i < 9; i++) {
			final Button button = activity.findViewById(ClannadActivity.buttonIds[i]);
			assertEquals(i < 2 ? "購入済み" : "購入する", button.getText().toString());
			assertEquals(i >= 2, button.isEnabled());
		}

		// Eight of nine: the gate holds.
		assertTrue(StoreKey.buy(activity, Arrays.copyOfRange(all, 2, 8)));
		// copyOfRange(all, 2, 8) buys indexes 2 to 7, six products, leaving index 8 unpaid, so
		// after 1500 ms the scene must still be the system menu.
		AppHost.run(1500);
		assertEquals(SceneState.InSysMenu, AdvActivity.getSceneState());
		assertFalse(activity.findViewById(R.id.button8).isEnabled());
		assertTrue(activity.findViewById(R.id.button10).isEnabled());

		// Index 8 completes the nine, so the load resumes at marker 2's message.
		assertTrue(StoreKey.buy(activity, all[8]));
		assertTrue(AppHost.runUntil(() -> AdvActivity.getSceneState() == SceneState.InADV
				&& AppHost.drawn().contains("\"全部\""), 10000));
	}

	/**
	 * Opens the save screen through menu item 0, taps the slot at y, confirms the dialog titled
	 * title, then waits for the ADV scene again.
	 */
	private static void save(AdvActivity activity, int y, String title) throws Exception {
		open(activity, 0, "sys/cg/tex_save.pt2 -10,165 255");
		AppHost.tap(activity, 400, y);
		final AlertDialog confirm = StoreKey.dialog(title, null, 5000);
		assertNotNull(confirm);
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertTrue(AppHost.runUntil(() -> AdvActivity.getSceneState() == SceneState.InADV, 10000));
	}

	/**
	 * Same path through menu item 1, but it returns right after confirming, because the purchase
	 * gate may step in before the scene resumes.
	 */
	private static void load(AdvActivity activity, int y) throws Exception {
		open(activity, 1, "savedata0002.dat.png 11,242 255");
		AppHost.tap(activity, 400, y);
		final AlertDialog confirm = StoreKey.dialog("ロード確認", null, 5000);
		assertNotNull(confirm);
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}

	private static void open(AdvActivity activity, int item, String shown) throws Exception {
		assertTrue(AppHost.runUntil(() -> AdvActivity.getSceneState() == SceneState.InADV, 5000));
		final RoboMenu menu = new RoboMenu(activity);
		assertTrue(activity.onPrepareOptionsMenu(menu));
		activity.onOptionsItemSelected(menu.findItem(item));
		// drawn() is joined into one string here, so shown may match across the whole list text
		// rather than one entry.
		assertTrue(AppHost.runUntil(() -> AppHost.drawn().toString().contains(shown), 5000));
	}
}
