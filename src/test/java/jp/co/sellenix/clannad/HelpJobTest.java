package jp.co.sellenix.clannad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.MenuItem;
import android.webkit.WebView;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity;

import jp.co.sellenix.advsys.ui.AdvActivity;
import jp.co.sellenix.advsys.ui.webview;
import jp.co.sellenix.androidlib.AppState;
import jp.co.sellenix.androidlib.ViewIds;
import standin.HostRunner;

/**
 * Job 16: the options menu's 操作説明 opens the help page, a web view of the about page in the
 * app's assets; while it is up the game holds its input, and coming back releases it.
 */
@RunWith(HostRunner.class)
public class HelpJobTest {
	@Test
	public void optionsMenuHelpShowsTheAboutPage() throws Exception {
		GameData.putTitle();
		final AdvActivity activity = AppHost.toTitle();
		final int refs = AppState.uiRefCount;

		final RoboMenu menu = new RoboMenu(activity);
		assertTrue(activity.onPrepareOptionsMenu(menu));
		final MenuItem help = menu.findItem(4);
		assertEquals("操作説明", help.getTitle());
		activity.onOptionsItemSelected(help);

		final ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(webview.class.getName(), started.intent.getComponent().getClassName());
		assertEquals(refs + 1, AppState.uiRefCount);
		final Activity page = Robolectric.buildActivity(webview.class, started.intent).setup().get();
		final WebView view = page.findViewById(ViewIds.webview);
		final String url = shadowOf(view).getLastLoadedUrl();
		assertEquals("file:///android_asset/about.html", url);
		try (InputStream in = page.getAssets().open(url.substring("file:///android_asset/".length()))) {
			assertTrue(new Scanner(in, StandardCharsets.UTF_8.name()).useDelimiter("\\A").next().contains("<title>操作説明</title>"));
		}

		// Back from the page: the result returns under the request code and the game takes input again.
		page.finish();
		shadowOf(activity).receiveResult(started.intent, Activity.RESULT_CANCELED, new Intent());
		assertEquals(refs, AppState.uiRefCount);
	}
}
