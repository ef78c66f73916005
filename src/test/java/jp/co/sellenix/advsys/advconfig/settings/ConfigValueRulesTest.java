package jp.co.sellenix.advsys.advconfig.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;

import jp.co.sellenix.advsys.save.SaveData;
import jp.co.sellenix.advsys.save.SystemSettings;
import standin.HostRunner;

/**
 * Rules of the config screen's windows: how the ◀/▶ buttons step a slider, and how each window's
 * choice maps onto the settings block (inverted, normalised and clamped values).
 */
@RunWith(HostRunner.class)
public class ConfigValueRulesTest {
	private final SystemSettings settings = SaveData.getInstance().settings;

	/** A settings value as a window sees it. */
	private static final class Slot implements ValueSlot {
		int value;

		@Override
		public int getValue() {
			return value;
		}

		@Override
		public void setValue(int v) {
			value = v;
		}
	}

	@Test
	public void sliderButtonsStepTwoPercentOfTheRangeAndStopAtItsEnds() {
		final TextSpeedWindow window = new TextSpeedWindow(null, null);
		final Slot slot = new Slot();
		final SliderBar slider = new SliderBar(window, window, slot, 328, 126);
		slider.setMinMax2(255);
		final IncreaseButton up = new IncreaseButton(window, window, slot, slider, 595, 116);
		final DecreaseButton down = new DecreaseButton(window, window, slot, slider, 302, 116);

		// 2% of 0..255 is 5 per touch; the slider follows the value.
		slot.value = 100;
		up.onPressed();
		assertEquals(105, slot.value);
		down.onPressed();
		down.onPressed();
		assertEquals(95, slot.value);
		// The ends hold: 253 + 5 stops at 255, 3 - 5 stops at 0.
		slot.value = 253;
		up.onPressed();
		assertEquals(255, slot.value);
		slot.value = 3;
		down.onPressed();
		assertEquals(0, slot.value);
		// A range under 50 would step by 0: it steps by 2 instead.
		slider.setMinMax2(40);
		slot.value = 10;
		up.onPressed();
		assertEquals(12, slot.value);
	}

	@Test
	public void windowChoicesMapOntoTheSettingsBlock() {
		final TextConfigPage text = new TextConfigPage(null, TextScope.ALL, null, null);
		// Skip (既読のみ/全て): any non-zero mode reads as the second choice; a choice stores 0 or 1.
		settings.displayMode = 7;
		assertEquals(1, text.skipControl.getValue());
		text.skipControl.setValue(4);
		assertEquals(1, settings.displayMode);
		// Text size: the first choice (標準) is level 1, the second level 0.
		text.textSizeControl.setValue(0);
		assertEquals(1, settings.textSpeedLevel);
		text.textSizeControl.setValue(1);
		assertEquals(0, settings.textSpeedLevel);
		assertEquals(1, text.textSizeControl.getValue());
		// Window colour bar 1 is a percentage of 0..255 (100% is exactly 255).
		final WinAlphaControl red = new WinAlphaControl(text);
		red.setValue(100);
		assertEquals(255, settings.reserved);
		red.setValue(40);
		assertEquals(102, settings.reserved);
		assertEquals(40, red.getValue());
		// Each colour bar reads back the percentage it was set to (50 stores 127).
		for (ValueSlot bar : text.winColorControls) {
			for (int v = 0; v <= 100; v++) {
				bar.setValue(v);
				assertEquals(v, bar.getValue());
			}
		}

		// Text speed: the bar is 100 - delay, clamped to 0..100; a stored delay over 100 is repaired.
		final TextSpeedWindow speed = new TextSpeedWindow(null, null);
		speed.converter.setValue(65);
		assertEquals(35, settings.speedDelay);
		speed.converter.setValue(130);
		assertEquals(0, settings.speedDelay);
		speed.converter.setValue(-5);
		assertEquals(100, settings.speedDelay);
		settings.speedDelay = 150;
		assertEquals(0, speed.converter.getValue());
		assertEquals(100, settings.speedDelay);

		// Vibration: the first choice (on) is autoMode true; the drag mode stores 0 or 1.
		final SysConfigPage sys = new SysConfigPage(null, null, null);
		sys.vibControl.setValue(0);
		assertTrue(settings.autoMode);
		sys.vibControl.setValue(1);
		assertFalse(settings.autoMode);
		sys.modeControl.setValue(9);
		assertEquals(1, settings.optionValue);

		// Volumes stop at 255.
		final VolumeConfigPage volume = new VolumeConfigPage(null, AudioScope.ALL, null, null);
		new SecondVolumeAdapter(volume).setValue(300);
		assertEquals(255, settings.bgmVolume);
	}
}
