/*
 * Maps numeric event indices to prebuilt EventScene instances. canCreate stops the scenes of any
 * earlier table, then fills a fresh table of 96 slots, leaving some indices empty. createScene
 * hands back the scene at an index and falls back to slot 0 for empty ones. onRelease stops every
 * scene held.
 */
package jp.co.sellenix.clannad.event;

import jp.co.sellenix.advsys.event.EventScene;
import jp.co.sellenix.advsys.event.SceneFactory;
import jp.co.sellenix.androidlib.util.Logger;

public final class EventTable extends SceneFactory {
	private EventScene[] events;

	/**
	 * コンストラクタ
	 *
	 */
	public EventTable() {
		events = null;
	}

	@Override
	protected final boolean canCreate() {
		int i, len;

		// Stops the scenes of an earlier table before it is replaced, so none keeps running
		// unreachable.
		onRelease();
		// The bound 96 is repeated in onRelease and createScene, so all three must change
		// together.
		events = new EventScene[96];
		len = events.length;
		// Indices that are never assigned, such as 16, 22 or 45–48, stay null and are served by
		// slot 0.
		for (i = 0; i < len; i++) {
			events[i] = null;
		}

		events[0] = new LoadingScreen();
		events[1] = new MoviePlayerPage();
		// Indices 2–7 each get their own CreditScene, so each keeps separate state.
		events[2] = new CreditScene();
		events[3] = new CreditScene();
		events[4] = new CreditScene();
		events[5] = new CreditScene();
		events[6] = new CreditScene();
		events[7] = new CreditScene();
		events[8] = new CrossFadeEvent();
		events[9] = new RotateEvent();
		events[10] = new SwingEvent();
		events[11] = new SpinEvent();
		events[12] = new RadialEvent();
		events[13] = new ProgressScene();
		events[14] = new WindMasterScene();
		events[15] = new CalendarScene();
		events[17] = new ShgetEventScene();
		events[18] = new SiroFadeScene();
		events[19] = new OpeningSequence();
		events[20] = new EndingScene();
		events[21] = new Event21Scene();

		events[23] = new SshrenScene();
		events[24] = new SshrenTimedScene();

		events[25] = new ShakeEffect();
		events[26] = new WobbleEffect();
		events[27] = new SwayEffect();
		events[28] = new TimedScene();
		events[29] = new SpriteStripEffect();
		events[30] = new ScriptEventEffect();
		events[31] = new MultiScriptEffect();
		events[32] = new SzoriScrollEffectA();
		events[33] = new SzoriScrollEffectB();
		events[34] = new SzoriScrollEffectC();
		events[35] = new SbtactTimingEffectA();
		events[36] = new SbtactTimingEffectB();
		events[37] = new WaveOffsetEffect();
		events[38] = new SbtactTimingEffectC();
		events[39] = new SbtactTimingEffectD();
		events[40] = new ShakeOffsetEffectA();
		events[41] = new ShakeOffsetEffectB();
		events[42] = new SbtactPairEffect();
		events[43] = new ComboTimingScene();
		events[44] = new ShortWaitScene();
		events[49] = new StatusDisplayScene();
		events[52] = new CounterIncrementScene();
		events[53] = new Combo53Scene();

		events[60] = new TomoyoComboScene();
		events[62] = new ComboEffect();
		events[63] = new RotateEffect();
		events[64] = new SpiralEffect();
		events[65] = new SlideEffect();
		events[66] = new BlankEffect();
		events[67] = new GanimationEffect();
		events[68] = new FadeTextEffect();
		events[70] = new MessageLogEffect();
		events[71] = new CreditsEffect();

		events[72] = new KosodateEvent();
		events[73] = new SpapaEvent();
		events[74] = new Event74Scene();
		events[75] = new CalendarEvent();
		events[77] = new SpdataEvent();
		events[78] = new EventFadeScene();
		events[79] = new ChoiceScene();
		events[81] = new BillingPage();
		events[82] = new PaletteScene();

		return true;
	}

	@Override
	protected final void onRelease() {
		int i;
		if (events != null) {
			// Stops each non-null scene but keeps the table, so createScene still returns them
			// afterwards.
			for (i = 0; i < 96; i++) {
				if (events[i] != null) {
					events[i].stop();
				}
			}
		}
	}

	@Override
	public final EventScene createScene(int nEventIndex) {
		EventScene event;

		event = null;
		// Returns null before canCreate has run and for indices of 96 or more.
		if (events != null && nEventIndex < 96) {
			// Logs the empty index and returns the LoadingScreen in slot 0; for example,
			// createScene(16) returns events[0].
			if (events[nEventIndex] == null) {
				Logger.error("DummyEvent Exec EventIndex[" + nEventIndex + "]");
				event = events[0];
			} else {
				event = events[nEventIndex];
			}
		}
		return event;
	}
}
