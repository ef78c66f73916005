package jp.co.sellenix.clannad.curve;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;

import jp.co.sellenix.advsys.save.SaveData;
import standin.HostRunner;

/** The unlock-flag table: a resource name maps to one bit of the system save's secondary set. */
@RunWith(HostRunner.class)
public class ClannadFileListTest {
	@Test
	public void namesMapToSecondaryBitsImagesFirstThenBgm() {
		final ClannadFileList list = ClannadFileList.instance;
		final SaveData save = SaveData.getInstance();
		save.secondaryBuffer.clear();
		// No lookup answers before the table is built (StartupScene builds it).
		assertEquals(-1, list.lookupIndex("cg/bg001.png"));
		assertTrue(list.initialize());
		final int images = list.entries.length;

		assertEquals(0, list.lookupIndex("cg/bg001.png"));
		// Names are matched without regard to case or separator.
		assertEquals(0, list.lookupIndex("CG\\BG001.PNG"));
		assertEquals(images + 1, list.lookupIndex("bgm/BGM26A.ogg"));
		assertEquals(-1, list.lookupIndex("cg/none.png"));

		// A CG shown and a track heard set the bit at their index; the gallery and music room read it.
		list.setFlag("cg/bg001a.png");
		list.setFlag("bgm/bgm26a.ogg");
		assertTrue(save.isFileUsed(1));
		assertTrue(save.isFileUsed(images + 1));
		assertTrue(list.checkFlag("CG/BG001A.png"));
		assertTrue(list.checkFlag("bgm/BGM26A.ogg"));
		assertFalse(list.checkFlag("bgm/BGM26B.ogg"));
		assertFalse(save.isFileUsed(images + 2));

		// An unknown name sets nothing and never reads as seen.
		list.setFlag("cg/none.png");
		assertFalse(list.checkFlag("cg/none.png"));
		int set = 0;
		for (int i = 0; i < save.secondaryBuffer.getSize(); i++) {
			set += save.isFileUsed(i) ? 1 : 0;
		}
		assertEquals(2, set);
	}
}
