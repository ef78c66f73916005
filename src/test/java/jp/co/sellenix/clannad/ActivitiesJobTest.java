package jp.co.sellenix.clannad;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import jp.co.sellenix.advsys.advconfig.AdvConfig;
import jp.co.sellenix.advsys.advconfig.ConfigView;
import jp.co.sellenix.advsys.advconfig.FontConfigEntry;
import jp.co.sellenix.advsys.backup.SaveDataManager;
import jp.co.sellenix.advsys.save.SaveData;
import jp.co.sellenix.advsys.ui.AdvActivity;
import jp.co.sellenix.advsys.ui.LoadSaveActivity;
import jp.co.sellenix.androidlib.AppState;
import jp.co.sellenix.androidlib.ViewIds;
import standin.HostRunner;

/**
 * Job 20: the Android activities the code holds, started as it implies. The engine's UI requests
 * 3/4 open the slot list (LoadSaveActivity, request 258; save with the running scene's snapshot,
 * load into the pending slot); the in-activity config panel (ConfigView) changes a row through its
 * choice dialog and Back writes it into the settings; the config list activity (AdvConfig) takes
 * the panel's rows as CONFIG_LABLE and gives them back as AdvConfigItem. (The pickers: job 13
 * SelectDirectory, job 15 Directory.)
 */
@RunWith(HostRunner.class)
public class ActivitiesJobTest {
	@Test
	public void slotListConfigPanelAndConfigList() throws Exception {
		GameData.putTitle();
		GameData.putAdv();
		GameData.put("scr/seen0414.psb", new GameData.Script(414).msgStart().msg("", "一行目").msg("", "二行目").build());
		final AdvActivity activity = AppHost.toTitle();
		AppHost.tap(activity, 600, 150);
		assertTrue(AppHost.runUntil(() -> AppHost.drawn().contains("\"一行目\""), 10000));
		final int refs = AppState.uiRefCount;

		// UI request 3: save into row 2 of the slot list.
		ActivityController<LoadSaveActivity> list = slotList(activity, 3, 2);
		assertEquals(refs + 1, AppState.uiRefCount);
		pick(list.get(), 2, "このスロットにセーブしますか？");
		assertEquals("セーブが完了しました", ShadowToast.getTextOfLatestToast());
		back(activity, list);
		assertEquals(refs, AppState.uiRefCount);
		final File dat = new File(AppState.localFilesPath, "savedata0002.dat");
		assertTrue(dat.exists());
		assertEquals("一行目", SaveDataManager.getSlot(2).text);

		// UI request 4: load row 2 (the slot becomes the pending load).
		list = slotList(activity, 4, 1);
		pick(list.get(), 2, "このスロットをロードしますか？");
		back(activity, list);
		assertArrayEquals(Files.readAllBytes(dat.toPath()),
				java.util.Arrays.copyOf(SaveDataManager.getSuspendSlot().data, (int) dat.length()));

		// The config panel, shown in the activity's root: 文字送り速度 (row 1) → 速い.
		final ConfigView panel = (ConfigView) AppHost.field(activity, "configView");
		activity.getRoot().addView(panel);
		panel.setVisibility(View.VISIBLE);
		ShadowAlertDialog.reset();
		panel.performItemClick(panel.getAdapter().getView(1, null, panel), 1, 1);
		final AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("文字送り速度", shadowOf(choice).getTitle().toString());
		shadowOf(choice).clickOnItem(2);
		final FontConfigEntry speed = (FontConfigEntry) panel.getSettings().get(0);
		assertEquals("速い", speed.filePath);

		// The config list activity takes those rows and gives them back.
		final Intent intent = new Intent(activity, AdvConfig.class).putExtra("CONFIG_LABLE", panel.getSettings());
		final AdvConfig config = Robolectric.buildActivity(AdvConfig.class, intent).setup().get();
		// A select row there opens its choices, and the choice is written into the row.
		shadowOf(config.getListView()).performItemClick(2);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		config.finish();
		assertEquals(Activity.RESULT_OK, shadowOf(config).getResultCode());
		final ArrayList<?> rows = (ArrayList<?>) shadowOf(config).getResultIntent().getSerializableExtra("AdvConfigItem");
		assertEquals("文字送り速度", ((FontConfigEntry) rows.get(0)).fileName);
		assertEquals(2, ((FontConfigEntry) rows.get(0)).size);
		assertEquals("速い", ((FontConfigEntry) rows.get(0)).filePath);
		assertEquals("全て", ((FontConfigEntry) rows.get(1)).filePath);

		// Back closes the panel and writes its rows into the settings, by name (早送り・巻き戻し is
		// row 11 but name 12, the option value).
		panel.onItemSelected("早送り・巻き戻し", 1);
		SaveData.getInstance().settings.optionValue = 0;
		AppHost.key(activity, KeyEvent.KEYCODE_BACK);
		assertEquals(View.GONE, panel.getVisibility());
		assertEquals(2, SaveData.getInstance().settings.speed);
		assertEquals(1, SaveData.getInstance().settings.optionValue);
	}

	private static ActivityController<LoadSaveActivity> slotList(AdvActivity activity, int request, int mode) throws Exception {
		AppState.postEmptyMessage(request);
		assertTrue(AppHost.runUntil(() -> shadowOf(activity).peekNextStartedActivityForResult() != null, 5000));
		final ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(LoadSaveActivity.class.getName(), started.intent.getComponent().getClassName());
		assertEquals(258, started.requestCode);
		assertEquals(mode, started.intent.getIntExtra("mode", 0));
		return Robolectric.buildActivity(LoadSaveActivity.class, started.intent).setup();
	}

	private static void pick(LoadSaveActivity list, int row, String question) throws Exception {
		ShadowAlertDialog.reset();
		final ListView view = list.findViewById(ViewIds.saveSlotList);
		shadowOf(view).performItemClick(row);
		final AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(question, shadowOf(d).getMessage().toString());
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppHost.run(100);
		assertTrue(list.isFinishing());
	}

	/** The list has finished: the system destroys it and returns its result (258). */
	private static void back(AdvActivity activity, ActivityController<LoadSaveActivity> list) throws Exception {
		final ShadowActivity shadow = shadowOf(list.get());
		list.pause().stop().destroy();
		shadowOf(activity).receiveResult(new Intent(activity, LoadSaveActivity.class), shadow.getResultCode(),
				shadow.getResultIntent());
	}
}
