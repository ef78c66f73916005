package jp.co.sellenix.clannad.sprite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;

import jp.co.sellenix.advsys.save.SaveData;
import jp.co.sellenix.clannad.curve.ClannadFileList;
import standin.HostRunner;

/** A gallery entry counts the CGs of its set whose unlock flags are set, as the CG screen reads it. */
@RunWith(HostRunner.class)
public class CgFlagSetTest {
	@Test
	public void verifyCountsTheSetFlagsOfItsNames() {
		final ClannadFileList list = ClannadFileList.instance;
		list.initialize();
		SaveData.getInstance().secondaryBuffer.clear();
		final CgFlagSet set = new CgFlagSet(0,
				new String[] { "cg/fgng01a.png", "cg/fgng01b.png", "cg/fgng01c.png", "cg/none.png" });
		set.bindIds(list);
		set.verify();
		assertFalse(set.isAnyVerified());
		assertEquals(0, set.getVerifiedCount());

		list.setFlag("cg/fgng01c.png");
		list.setFlag("cg/fgng01a.png");
		list.setFlag("cg/fgng02a.png");	// another set's CG
		set.verify();
		set.verify();	// each pass recounts
		assertTrue(set.isAnyVerified());
		assertEquals(2, set.getVerifiedCount());
		assertEquals(4, set.size());
		assertTrue(set.isVerified(0));
		assertFalse(set.isVerified(1));
		assertTrue(set.isVerified(2));
		assertFalse(set.isVerified(3));	// not in the file list: never unlocked
		assertFalse(set.isVerified(4));
	}
}
