package jp.co.sellenix.clannad;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import jp.co.sellenix.advsys.save.SaveData;
import jp.co.sellenix.androidlib.AppState;
import standin.HostRunner;

/**
 * Rule of the title: the progress flags of the system save choose its menu. With the second story
 * opened (global 45) the title shows its second background and all seven rows, and no stars.
 */
@RunWith(HostRunner.class)
public class TitleMenuTest {
	@Test
	public void secondStoryFlagShowsAllSevenRowsOnTheSecondBackground() throws Exception {
		GameData.putTitle();
		GameData.putImage("sys/title/title02.png", 32, 32, 0xff000000);
		AppState.init(RuntimeEnvironment.getApplication());
		final SaveData save = SaveData.getInstance();
		assertTrue(save.readFile());
		save.fileUsed[0] = 5;
		save.fileUsed[45] = 1;
		save.writeFile();

		AppHost.toTitle();
		for (int y : new int[] { 138, 187, 235, 284, 333, 381, 430 }) {
			assertTrue(AppHost.drawn().toString(), AppHost.drawn().contains("sys/title/title.pt2 493," + y + " 255"));
		}
		assertTrue(AppHost.drawn().contains("sys/title/title02.pt2 0,0 255"));
		assertFalse(AppHost.drawn().contains("sys/title/title01.pt2 0,0 255"));
		// stars (clips of title.png) stay hidden: the first star sits at 181,356
		assertFalse(AppHost.drawn().contains("sys/title/title.pt2 181,356 255"));
	}
}
