package jp.co.sellenix.advsys.mode;

import static org.junit.Assert.assertEquals;

import android.os.Handler;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import jp.co.sellenix.androidlib.AppState;
import standin.HostRunner;

/**
 * Rules of the name dialog's OK: blank or space-only names fall back to the defaults, a name of
 * the cast (flag table: main characters 1, minor family names 4, minor given names 8) picks its
 * warning, and any other change asks before the hero's voice is turned off.
 */
@RunWith(HostRunner.class)
public class NameValidationRulesTest {
	private NameChangeDialog dialog;

	/** "OK" when OK may close the dialog, else the warning it posts. */
	private String ok(String family, String given) {
		dialog.nameWatcher.setText(family);
		dialog.readingWatcher.setText(given);
		dialog.pendingMessage = "";
		return dialog.validate() ? "OK" : dialog.pendingMessage;
	}

	@Test
	public void okChecksNamesAgainstTheCastAndTheDefaults() {
		AppState.init(RuntimeEnvironment.getApplication());
		AppState.messageHandler = new Handler(Looper.getMainLooper());
		final FlagMap cast = new FlagMap();
		cast.setPrimary(new String[] { "古河" }, new String[] { "渚" });
		// 古河 is also a minor family name here: the main-character flag wins. 雪野 is in both minor lists: 8.
		cast.setSecondary(new String[] { "荒井", "古河", "雪野" }, new String[] { "サキ", "雪野" });
		dialog = new NameChangeTask(null, cast).dialog;

		assertEquals("OK", ok("", ""));
		assertEquals("岡崎", dialog.getName());
		assertEquals("朋也", dialog.getReading());
		assertEquals("OK", ok("　 ", "朋也"));
		assertEquals("岡崎", dialog.getName());

		assertEquals("同じ苗字と名前の主要人物がいますがこのままでよろしいですか？", ok("古河", "渚"));
		assertEquals("同じ苗字の主要人物がいますがこのままでよろしいですか？", ok("古河", "朋也"));
		assertEquals("同じ名前の主要人物がいますがこのままでよろしいですか？", ok("岡崎", "渚"));
		assertEquals("同じ名前の主要人物がいますがこのままでよろしいですか？", ok("荒井", "渚"));
		assertEquals("同じ苗字と名前のちょい役がいますがこのままでよろしいですか？", ok("荒井", "サキ"));
		assertEquals("同じ苗字のちょい役がいますがこのままでよろしいですか？", ok("荒井", "朋也"));
		assertEquals("同じ名前のちょい役がいますがこのままでよろしいですか？", ok("岡崎", "サキ"));
		// A minor given name (8) as the family name matches no pair: the general warning.
		assertEquals("同じ苗字と名前の主要人物がいますがこのままでよろしいですか？", ok("雪野", "朋也"));

		assertEquals("名前を「岡崎朋也」以外に変更するとボイスがオフになります。ボイスの出力をオフにしてもよろしいですか？",
				ok("山田", "花子"));
	}
}
