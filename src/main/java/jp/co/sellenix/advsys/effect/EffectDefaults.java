/*
 * Provides a shared vibration curve built from the two static segments in stops, reachable through
 * the static instance; the class holds data only and declares no methods.
 */
package jp.co.sellenix.advsys.effect;

import jp.co.sellenix.androidlib.vibration.VibrationEffect;
import jp.co.sellenix.androidlib.vibration.VibrationPattern;
import jp.co.sellenix.androidlib.vibration.VibrationSegment;

public final class EffectDefaults extends VibrationEffect
{
	public static VibrationSegment[] stops =
	{
		new VibrationSegment(0, 0.3f),
		new VibrationSegment(5, 0)
	};

	// Made after stops, which its curve reads.
	public static EffectDefaults instance = new EffectDefaults();

	public final VibrationPattern curve = new VibrationPattern(2, stops);
}
