package jp.co.sellenix.clannad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Vibrator;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;

import jp.co.sellenix.advsys.ui.AdvActivity;
import standin.HostRunner;

/**
 * Rules of the ADV scene the scripts rest on: VIBRATION vibrates (on by default), and so does an
 * event's signal (the spiral, event 64) with the frames going on; MSG with the append flag adds to
 * the page shown and without it starts a new page; CGEFFECT type 1 cross-fades from the captured
 * old screen to the new picture and then drops the capture; CGDEL with CGFADE removes a picture.
 */
@RunWith(HostRunner.class)
public class AdvRulesTest {
	@Test
	public void pagesAppendOrRestartAndPicturesCrossFadeAndGo() throws Exception {
		GameData.putTitle();
		GameData.putAdv();
		GameData.putImage("cg/bg001.png", 256, 256, 0xff3060a0);
		GameData.putImage("cg/bg002.png", 256, 256, 0xffa06030);
		GameData.put("scr/seen0414.psb", new GameData.Script(414).msgStart()
				.cgLoad(0, "cg/bg001.png").cgFade(0, 0).vibration(500).eventExec(0, 64)
				.msg("", "一", 0).msg("", "二", 1).op(0x12)
				.msg("", "三")
				.cgLoad(0, "cg/bg002.png").cgEffect(0, 1, 600, 0, 255, 0)
				.msg("", "四")
				.cgDel(0).cgFade(0, 200)
				.msg("", "五")
				.build());
		final AdvActivity activity = AppHost.toTitle();
		AppHost.tap(activity, 600, 150);
		assertTrue(AppHost.runUntil(() -> AppHost.drawn().contains("\"一二\""), 10000));
		assertTrue(AppHost.runUntil(() -> AppHost.drawn().contains("cg/bg001.pt2 0,-71 255"), 1000));
		// vibration is on by default (the start-up's default settings)
		final Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
		assertTrue(AppHost.runUntil(() -> shadowOf(vibrator).getPattern() != null, 1000));

		assertTrue(AppHost.next(activity, () -> AppHost.drawn().contains("\"三\""), 5000));
		assertFalse(AppHost.drawn().toString().contains("一"));

		// the capture of the old screen (a texture made on the render thread, no file) fades out
		final List<Integer> capture = new ArrayList<>();
		assertTrue(AppHost.next(activity, () -> {
			for (String s : AppHost.drawn()) {
				if (s.startsWith("null 0,0 ")) {
					capture.add(Integer.parseInt(s.substring(9)));
				}
			}
			return AppHost.drawn().contains("\"四\"");
		}, 8000));
		assertTrue(capture.toString(), capture.stream().anyMatch(a -> a > 0 && a < 200));
		for (int i = 1; i < capture.size(); i++) {
			assertTrue(capture.toString(), capture.get(i) <= capture.get(i - 1));
		}
		assertTrue(AppHost.drawn().toString(), AppHost.drawn().contains("cg/bg002.pt2 0,-90 255"));
		assertFalse(AppHost.drawn().toString().contains("null "));

		assertTrue(AppHost.next(activity, () -> AppHost.drawn().contains("\"五\""), 5000));
		AppHost.run(300);
		assertEquals(0, AppHost.drawn().stream().filter(s -> s.startsWith("cg/")).count());
	}
}
