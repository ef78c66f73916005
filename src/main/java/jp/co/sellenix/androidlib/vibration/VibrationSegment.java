/*
 * One step of a vibration timeline: a start value that is halved into a frame index, and an
 * intensity from 0 to 1.
 */
package jp.co.sellenix.androidlib.vibration;

/**
 * 振動パターンの一区間です。
 *
 */
public final class VibrationSegment {

	/** 区間の開始位置(2で割った値が経過フレーム数と比較されます) */
	int duration;

	/** 振動強度(0～1) */
	double intensity;

	public VibrationSegment(int duration, double intensity) {
		this.duration = duration;
		this.intensity = intensity;
	}

}
