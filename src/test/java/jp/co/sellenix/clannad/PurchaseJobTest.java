package jp.co.sellenix.clannad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.fakes.RoboMenu;

import jp.co.sellenix.advsys.ui.AdvActivity;
import jp.co.sellenix.advsys.ui.SceneState;
import standin.HostRunner;

/**
 * Job 12: loading a save whose product (local variable 81, 1-based) is unpaid runs the purchase
 * flow (notice, storage warning, the page with the product and its buy button, start notice); the
 * stand-in store does not complete the purchase; once the test's own call bought it, the load goes
 * on. The in-game purchase page (event 81, product index in slot word 16) shows the same states
 * and, once bought, the notice that the app ends to download the content.
 */
@RunWith(HostRunner.class)
public class PurchaseJobTest {
	@Test
	public void unpaidSaveAndPurchasePageWaitForTheStoresPurchase() throws Exception {
		GameData.putTitle();
		GameData.putAdv();
		GameData.put("scr/seen0414.psb", new GameData.Script(414)
				.pushInt(1).store(3, 81)
				.msgStart()
				.marker(1).msg("", "買うまえ")	// markers: where a loaded save resumes
				.marker(2).msg("", "まだ")
				.pushInt(1).pushInt(16).pushInt(0).op(0x4a)	// EVENT_MEMWRITE slot 0 word 16 = product index 1
				.eventExec(0, 81).wait(100)
				.marker(3).msg("", "買ったあと")
				.build());
		final AdvActivity activity = StoreKey.launch();
		AppHost.toTitle(activity);
		AppHost.tap(activity, 600, 150);
		assertTrue(AppHost.runUntil(() -> AppHost.drawn().contains("\"買うまえ\""), 10000));

		// Save to No.01 at the first message, go on, then load it.
		menuItem(activity, 0);
		AppHost.tap(activity, 400, 220);
		StoreKey.dialog("セーブ確認", null, 5000).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertTrue(AppHost.runUntil(() -> AdvActivity.getSceneState() == SceneState.InADV, 10000));
		assertTrue(AppHost.tapUntil(activity, 400, 100, () -> AppHost.drawn().contains("\"まだ\""), 5000));
		menuItem(activity, 1);
		AppHost.tap(activity, 400, 220);
		StoreKey.dialog("ロード確認", null, 5000).getButton(AlertDialog.BUTTON_POSITIVE).performClick();

		// The purchase flow against the store that answers unpaid. The test data has no content list
		// for slot 1 (downloadList1) and the host no free space: the storage warning shows 0 MB.
		ok(StoreKey.dialog(null, "このセーブデータには購入が必要なコンテンツが含まれています。", 5000));
		ok(StoreKey.dialog(null, "空き容量が足りません。\n必要な容量：0MB\n空き容量：0MB", 5000));
		ok(StoreKey.dialog(null, "購入手続きを開始します。", 5000));
		buyOnPage(activity, 0);
		assertEquals(SceneState.InSysMenu, AdvActivity.getSceneState());

		assertTrue(StoreKey.buy(activity, ClannadActivity.productIds[0]));
		assertTrue(AppHost.runUntil(() -> AdvActivity.getSceneState() == SceneState.InADV
				&& AppHost.drawn().contains("\"買うまえ\""), 10000));
		assertTrue(AppHost.runUntil(() -> activity.findViewById(R.id.button1) == null
				|| !activity.findViewById(R.id.button1).isShown(), 5000));

		// Event 81 for product index 1.
		assertTrue(AppHost.tapUntil(activity, 400, 100, () -> AppHost.drawn().contains("\"まだ\""), 5000));
		AppHost.tap(activity, 400, 100);
		ok(StoreKey.dialog(null, "購入したコンテンツは返金できません。", 5000));
		ok(StoreKey.dialog(null, "空き容量が足りません。\n必要な容量：0MB\n空き容量：0MB", 5000));
		ok(StoreKey.dialog(null, "購入手続きを開始します。", 5000));
		buyOnPage(activity, 1);
		assertTrue(StoreKey.buy(activity, ClannadActivity.productIds[1]));
		final AlertDialog download = StoreKey.dialog(null, "追加コンテンツのデータをダウンロードします。", 5000);
		assertNotNull(download);
		download.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertTrue(AppHost.runUntil(activity::isFinishing, 5000));
	}

	private static void menuItem(AdvActivity activity, int id) throws Exception {
		final RoboMenu menu = new RoboMenu(activity);
		assertTrue(activity.onPrepareOptionsMenu(menu));
		activity.onOptionsItemSelected(menu.findItem(id));
		assertTrue(AppHost.runUntil(() -> AppHost.drawn().contains("sys/cg/tex_save.pt2 -10,165 255"), 5000));
	}

	private static void ok(AlertDialog dialog) {
		assertNotNull(dialog);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}

	/** The page shows the product and its buy button; the store does not complete the purchase. */
	private static void buyOnPage(AdvActivity activity, int index) throws Exception {
		assertTrue(AppHost.runUntil(() -> activity.findViewById(R.id.button1) != null
				&& activity.findViewById(R.id.button1).isShown(), 5000));
		final Button buy = activity.findViewById(R.id.button1);
		assertEquals("追加シナリオ" + (index + 1), ((TextView) activity.findViewById(R.id.product_name00)).getText().toString());
		assertTrue(AppHost.runUntil(() -> "購入する".contentEquals(buy.getText()) && buy.isEnabled(), 2000));
		buy.performClick();
		AppHost.run(1500);
		assertEquals("購入する", buy.getText().toString());
		assertTrue(buy.isShown());
		assertTrue(activity.billingProvider.resolveCode(ClannadActivity.productIds[index]) != StoreKey.BOUGHT);
	}
}
