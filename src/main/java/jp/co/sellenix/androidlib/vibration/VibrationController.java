/*
 * Singleton that plays VibrationPattern timelines on the Android Vibrator, driven one frame at a
 * time by update. attach must obtain a vibrator first; without one, update does nothing. playOnce
 * and playRepeating stop any playback, set the pattern and zero the frame counter. When the
 * counter equals half a segment's duration, update builds an off/on millisecond array from the
 * PATTERNS row chosen by that segment's intensity and hands it to the vibrator.
 */
package jp.co.sellenix.androidlib.vibration;

import android.content.Context;
import android.os.Vibrator;

import jp.co.sellenix.androidlib.AppState;
import jp.co.sellenix.androidlib.util.Logger;

/**
 * バイブレーションを制御するクラス。
 *
 */
public final class VibrationController {

	/** 強度ごとの振動パターン{待ち時間, 振動時間, 倍率} */
	static final long[][] PATTERNS = new long[][] {
		new long[]{6,2,10},
		new long[]{4,2,10},
		new long[]{2,4,10},
		new long[]{1,5,10},
		new long[]{0, 6,10}  // 全部オンのパターン
	};

	/** パターン数 */
	static final int PATTERN_COUNT = PATTERNS.length;

	/** 再生できる最大フレーム数 */
	public static final int DURATION_LIMIT = AppState.fpsToFrameCount(10000);

	private static VibrationController INSTANCE = new VibrationController();

	/** 現在の再生パターン */
	VibrationPattern currentPattern = null;

	/** 経過フレーム数 */
	int elapsed;

	/** 現在の強度(0～PATTERN_COUNT-1) */
	double level;

	/** 一時停止中かどうか */
	boolean paused = false;

	/** バイブレータ 標準でnull*/
	Vibrator vibrator = null;

	/** 振動パターンのバッファ */
	private long[] buffer = new long[64];

	/** リピートするかどうか */
	boolean repeat = false;

	/** デバッグモード時に振動を抑制する */
	public boolean suppressed = false;

	/** 現在の強度(PATTERNSの添字) */
	public int currentLevel = 0;

	/** パターン表示名 */
	public final String[] LEVEL_NAMES = new String[] {"停止", "最弱", "弱","中","強", "最強"};

	private VibrationController() {
		vibrator = null;
	}

	/**
	 * 唯一のインスタンスを返却
	 * @return インスタンス
	 */
	public static VibrationController getInstance() {
		return INSTANCE;
	}

	/**
	 * 再生状態とバッファをリセットします。
	 */
	private void resetState() {
		// Setting elapsed to DURATION_LIMIT keeps update from matching any segment until a play
		// method sets it back to 0.
		elapsed = DURATION_LIMIT;
		level = 0;
		currentPattern = null;
		paused = false;
		if (buffer != null) {
		 for (int i=0,ie=buffer.length;i<ie;++i) {
			 buffer[i] = 0;
		 }
		}
	}

	/**
	 * コンテキストからバイブレータを取得します。
	 * @param context	コンテキスト
	 */
	public final void attach(Context context) {
		if (context == null) {return;}
		Vibrator vib= null;
		try {
			vib = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		}
		catch (Exception e) {
			vibrator = null;
			Logger.error(e.getLocalizedMessage());
		}
		if (vib != null) {
			boolean success = true;
			try {
				// cancel serves as a probe: if it throws, the vibrator is not kept.
				vib.cancel();
			}
			catch (Exception e) {
				Logger.error("VibratorControl実行失敗。使用したい場合でパーミッションが設定されていない場合は設定してください ");
				Logger.error(e.getLocalizedMessage());
				vibrator = null;
				success = false;
			}
			if (success) {
				vibrator = vib;
			}
		}

		resetState();
	}

	/**
	 * 一時停止。
	 *
	 * @param pause	trueで一時停止
	 */
	public final void setPaused(boolean pause) {

		// Only the change into paused cancels at once; while paused, update also cancels on every
		// frame.
		if (this.paused != pause && pause) {
			// false -> trueに変更された場合は現在のバイブレーションを停止
			if (vibrator != null) {
				vibrator.cancel();
			}
		}
		this.paused = pause;
	}

	/**
	 * 振動パターンを繰り返して再生します。
	 *
	 * @param pattern	再生するパターン
	 * @return	常にtrueを返します
	 */
	public final boolean playRepeating(VibrationPattern pattern) {
		stop();
		// Unlike playOnce, this does not check paused; update cancels instead while paused.
		if (pattern != null) {
			elapsed = 0;
			currentPattern = pattern;
			repeat = true;
		}
		return true;
	}

	/**
	 * 振動を停止し、現在のパターンをクリアします。
	 */
	public final void stop() {
		if (vibrator != null) {
			vibrator.cancel();
		}
		resetState();
	}

	/**
	 * 振動パターンを一度だけ再生します。一時停止中は再生しません。
	 *
	 * @param pattern	再生するパターン
	 * @return		常にtrueを返します
	 */
	public final boolean playOnce(VibrationPattern pattern) {
		stop();
		if (!paused && pattern != null) {
			elapsed = 0;
			currentPattern = pattern;
			repeat = false;
		}
		return true;
	}

	/**
	 * 毎フレーム呼び出し、経過時間を進めて振動パターンを再生します。
	 *
	 * @return	常にtrueを返します
	 */
	public final boolean update() {
		// Playback is skipped only when debug mode and suppressed are both on.
		if (vibrator != null && (!AppState.debugMode || !suppressed)) {
			if (paused && vibrator != null) {
				// 一時停止中は振動を止める
				vibrator.cancel();
			}
			else {

				// パターンの再生
				if (currentPattern != null && elapsed < DURATION_LIMIT) {
					int c = currentPattern.count;
					for (int i=0;i<c;++i) {
						if (currentPattern.segments[i].duration / 2 == elapsed) {
							// 次のセグメントまでの時間(ミリ秒)を算出
							int duration = 0;
							if (i+1 != c) {
								// Half the gap between segment durations is a frame count, turned
								// into milliseconds at about 33.3 ms per frame: segments at 0 and
								// 60 give about 999 ms. The last segment leaves duration at 0.
								duration = (int)(33.333332f * (currentPattern.segments[i+1].duration - currentPattern.segments[i].duration) * 0.5f);
							}
							else {
								if ((int)currentPattern.segments[i].intensity != 0)
									Logger.debug("最終フレームパターンが停止指定じゃないので限界時間まで揺れてしまいます");
							}
							// Intensity must lie in 0..1 to index PATTERNS: 0.5 × 4 = 2.0 selects
							// {2,4,10}, and 1.0 selects the last row.
							level = currentPattern.segments[i].intensity*(PATTERN_COUNT-1);
							long[] pattern = PATTERNS[(int)level];	// 強度に対応した振動パターン
							int bufferCount = buffer.length;
							// 区間の長さに達するまでパターンを並べる
							long remain = 0;
							// Each pair is the row's off and on times multiplied by its factor,
							// and pairs are added until their sum reaches duration. With 60 ms
							// pairs and 999 ms, 17 pairs fill 1020 ms and the other 15 stay zero.
							// The 64-slot buffer caps a segment at 32 pairs.
							for (int j=0;j<bufferCount;j+=2) {
								if (remain < duration) {
									buffer[j] = pattern[0]*pattern[2];
									buffer[j+1] = pattern[1]*pattern[2];
									remain += buffer[j] + buffer[j+1];
								} else {
									buffer[j] = 0;
									buffer[j+1] = 0;
								}
							}
							currentLevel = (int)level;
							if (repeat) {
								// Index 0 makes the vibrator loop the whole array; -1 plays it
								// once.
								vibrator.vibrate(buffer,0); // repeat
							}
							else {
								vibrator.vibrate(buffer,-1); // once
							}
							break;
						}
					}
				}
				else {
					level=0;
					currentLevel = 0;
				}

				// The counter stops at Short.MAX_VALUE rather than growing without bound.
				if (elapsed < Short.MAX_VALUE) elapsed++;

				// 強度0なら振動を止める
				if (level == 0 && vibrator != null) {
					// level keeps the last matched segment's value between matches, so cancel runs
					// every frame only while that value is 0.
					try {
						vibrator.cancel();
					}
					catch (Exception e) {
						Logger.error(e.getLocalizedMessage());
					}
				}
			}
		}
		return true;
	}

}
