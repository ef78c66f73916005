package jp.co.sellenix.advsys.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.view.KeyEvent;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import jp.co.sellenix.androidlib.R;
import standin.HostRunner;

/**
 * The directory/file picker's rules: files are listed only when their whole name matches the
 * pattern (directories always), "../" and Back stop at the start folder when asked to, Back
 * elsewhere goes up to the parent and then to the virtual root, the callback decides whether a
 * pick closes the picker and is told when it goes away, and unmounted storage lists nothing.
 */
@RunWith(HostRunner.class)
public class SelectDirectoryRulesTest {
	private final List<String> calls = new ArrayList<>();
	private boolean accept;

	@Test
	public void listingNavigationAndCallback() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		final File root = new File(Environment.getExternalStorageDirectory(), "picker");
		new File(root, "sub").mkdirs();
		for (String name : new String[] { "a.bak", "B.BAK", "c.bak.txt", "bak" }) {
			new File(root, name).createNewFile();
		}

		// File mode, free to go up: header, "../", the folder and the two backups.
		ActivityController<SelectDirectory> c = open(root.getPath(), false, false);
		assertEquals("[" + root.getPath() + ", ../, B.BAK, a.bak, sub]", rows(c.get()));
		assertEquals(1, calls.size()); // init
		// A pick the callback refuses keeps the picker; one it takes closes it.
		click(c.get(), "a.bak");
		assertFalse(c.get().isFinishing());
		accept = true;
		click(c.get(), "B.BAK");
		assertTrue(c.get().isFinishing());
		assertEquals("[init, select " + new File(root, "a.bak").getPath() + ", select "
				+ new File(root, "B.BAK").getPath() + "]", calls.toString());
		c.pause().stop().destroy();
		assertEquals("reset", calls.get(calls.size() - 1));

		// Back goes up a folder, and from a top folder to the virtual root.
		c = open(root.getPath(), false, false);
		back(c.get());
		assertFalse(c.get().isFinishing());
		assertTrue(rows(c.get()).startsWith("[" + root.getParent() + ", ../"));
		while (!"/".equals(((SelectEntry) list(c.get()).getAdapter().getItem(0)).name)) {
			back(c.get());
		}
		assertEquals("[/, " + Environment.getDataDirectory().getName() + ", "
				+ Environment.getDownloadCacheDirectory().getName() + ", "
				+ Environment.getExternalStorageDirectory().getName() + ", "
				+ Environment.getRootDirectory().getName() + "]", rows(c.get()));
		back(c.get());
		assertTrue(c.get().isFinishing());

		// Directory mode, kept in its start folder: no "../"; Back there closes; the button gives
		// the folder shown (a sub folder once entered).
		c = open(root.getPath(), true, true);
		assertEquals("[" + root.getPath() + ", B.BAK, a.bak, sub]", rows(c.get()));
		click(c.get(), "sub");
		assertEquals("[" + new File(root, "sub").getPath() + ", ../]", rows(c.get()));
		calls.clear();
		accept = false;
		c.get().findViewById(R.id.select_button).performClick();
		assertFalse(c.get().isFinishing());
		accept = true;
		c.get().findViewById(R.id.select_button).performClick();
		assertTrue(c.get().isFinishing());
		assertEquals("[path " + new File(root, "sub").getPath() + ", path " + new File(root, "sub").getPath() + "]",
				calls.toString());
		c = open(root.getPath(), true, true);
		back(c.get());
		assertTrue(c.get().isFinishing());
		// Kept in the start folder but given none: it starts at the virtual root and opens folders.
		c = open(null, true, true);
		click(c.get(), Environment.getExternalStorageDirectory().getName());
		assertTrue(rows(c.get()).startsWith("[" + Environment.getExternalStorageDirectory().getPath() + ", ../"));

		// Storage not mounted: no list at all.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		c = open(root.getPath(), false, false);
		assertNull(list(c.get()).getAdapter());
	}

	private ActivityController<SelectDirectory> open(String path, boolean directoryMode, boolean stay) {
		final Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
		SelectDirectory.start(caller, caller, path, ".+\\.(BAK|bak)$", directoryMode, stay, new AdvUiCallback() {
			@Override
			public void init(Context context) {
				calls.add("init");
			}

			@Override
			public boolean checkPath(String p) {
				calls.add("path " + p);
				return accept;
			}

			@Override
			public boolean selectEntry(SelectEntry entry) {
				calls.add("select " + entry.target);
				return accept;
			}

			@Override
			public void reset() {
				calls.add("reset");
			}
		});
		final Intent intent = shadowOf(caller).getNextStartedActivityForResult().intent;
		return Robolectric.buildActivity(SelectDirectory.class, intent).setup();
	}

	private static ListView list(SelectDirectory picker) {
		return picker.findViewById(R.id.file_list);
	}

	private static String rows(SelectDirectory picker) {
		final List<String> out = new ArrayList<>();
		final ListView list = list(picker);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			out.add(((SelectEntry) list.getAdapter().getItem(i)).name);
		}
		// Folder listing order is the file system's: sort the rows after the header and "../".
		final int fixed = out.size() > 1 && out.get(1).equals("../") ? 2 : 1;
		if (!out.get(0).equals("/")) {
			java.util.Collections.sort(out.subList(fixed, out.size()));
		}
		return out.toString();
	}

	private static void click(SelectDirectory picker, String name) {
		final ListView list = list(picker);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (name.equals(((SelectEntry) list.getAdapter().getItem(i)).name)) {
				shadowOf(list).performItemClick(i);
				return;
			}
		}
		throw new AssertionError("no row " + name);
	}

	private static void back(SelectDirectory picker) {
		picker.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		picker.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}
}
