/*
 * Runs a looping text preview for the config screen: one text area per font size is built, only
 * the one matching the saved level is shown, and two sample lines fade in character by character
 * in turn. Each frame it compares five saved settings with a snapshot and restarts the preview
 * when any of them changes.
 */
package jp.co.sellenix.advsys.advconfig.settings;

import jp.co.sellenix.advsys.save.SaveData;
import jp.co.sellenix.advsys.save.SystemSettings;
import jp.co.sellenix.androidlib.AppState;
import jp.co.sellenix.androidlib.graphics.TextArea;
import jp.co.sellenix.androidlib.screen.ScreenBase;
import jp.co.sellenix.androidlib.util.LinearCurve;
import jp.co.sellenix.androidlib.util.Logger;

/**
 * テキストコンフィグのサンプル文字列を表示するプレビュー
 */
public final class ConfigPreviewPage extends ScreenBase {
	/**
	 * Set through setVolume; a fade value of 255 with this at 128 gives alpha 255 * 128 / 255 =
	 * 128.
	 */
	private int selectedIndex = 0;	// 文字のアルファ値に掛ける係数（0～255）
	private TextArea[] sprites = null;
	private SystemSettings settings = SaveData.getInstance().settings;

	/**
	 * メッセージ描画位置の左端
	 */
	private int left = 0;

	/**
	 * メッセージ描画位置の上
	 */
	private int top = 0;
	
	/**
	 * メッセージ描画幅
	 */
	private int width = 0;
	
	/**
	 * 一つのアイテムの縦幅
	 */
	private int itemHeight = 0;

	/**
	 * 文字ごとのフェード値
	 */
	private LinearCurve sampleHistory = null;
	
	/**
	 * コンストラクタ
	 * @param parent 親タスク
	 */
	public ConfigPreviewPage(ScreenBase parent) {
		super(parent);
		left = 56;
		top = 391;
		width = 688;
		itemHeight = 57;
		sampleHistory = new LinearCurve(32);
	}

	/**
	 * テキストエリアをすべて解放する。
	 */
	private void resetState() {
		// Safe to call when nothing is built; execute3 calls it both before building and after its
		// loop ends.
		if (sprites != null) {
			final int count = sprites.length;
			for (int i = 0; i < count; i++) {
				if (sprites[i] != null) {
					sprites[i].release();
					sprites[i] = null;
				}
			}
			sprites = null;
		}
	}

	public final void setVolume(int n) {
		selectedIndex = n;
	}
	
    @Override
	protected final void execute3() {
		// 既存のテキストエリアを解放
		resetState();
    	final int priority = getFlags();
		// The array index is matched against settings.textSpeedLevel: level 0 shows the 24 size,
		// level 1 the 28 size.
		final int[] fontSizes = { 24, 28 };
		PERF_SLOT: {
			final int count = fontSizes.length;
	    	sprites = new TextArea[count];
			for (int i = 0; i < count; i++) {
				
				final int fontSize = fontSizes[i];
				// Centers the text in the item height: (57 - 24) / 2 = 16, so y = 391 + 16 - 2 =
				// 405.
				final int voffset = (itemHeight - fontSize) / 2;
				final TextArea textArea = new TextArea(fontSize, left, top + voffset - 2, width, itemHeight);
				sprites[i] = textArea;
				textArea.setPriority(priority);
				textArea.setEnabled(false);
				textArea.setAllCharAlpha(0);
			}
		}
	    // 実行ループ
		final SystemSettings settings = this.settings;
		while (canRun()) {
			yieldNow();
			// 設定の変更を検知するために現在値を保持
			final int fontSizeIndex = settings.textSpeedLevel;
			final int movWait = settings.speed;
			final int fadeWait = settings.speedDelay;
			final int chWait = settings.autoWaitTime;
			final int sMovWait = settings.messageSpeedDelay;
			final String[] samples = new String[] {
					"設定をプレビューしています。",
					"テキストやオートモードの設定が反映されます。"
			};
			int sampleIndex = 0;
			if (sprites != null) {
				// フォントサイズに対応するテキストエリアだけを有効にする
				TextArea lastSprite = null;
				for (int i = 0; i < sprites.length; i++) {
					if (sprites[i] != null) {
						final TextArea textArea = sprites[i];
						textArea.clear();
						if (i == fontSizeIndex) {
							textArea.setEnabled(true);
							lastSprite = textArea;
						} else {
							textArea.setEnabled(false);
						}
					}
				}
				// A level with no matching area keeps the outer loop yielding and logging once per
				// frame.
				if (lastSprite == null) {
					Logger.error("コンフィグで設定されているフォントサイズに対応するテキストエリアが存在しません");
				} else {
					// 途中で設定が変更されたかを調べるフラグ
					boolean sampleInterruptCheck = false;
					while (canRun() && !sampleInterruptCheck) {
						yieldNow();
						lastSprite.setText(samples[sampleIndex]);
						final int length = lastSprite.getCharCount();
						while (!lastSprite.isReady()) {
							yieldNow();
						}
						// 全文字の表示待ち時間
						int moveWait = AppState.fpsToFrameCount((chWait * length) + sMovWait);
						sampleHistory.startFade(fadeWait);
						while (canRun()) {
							yieldNow();
							if (fontSizeIndex != settings.textSpeedLevel
									|| movWait != settings.speed
									|| fadeWait != settings.speedDelay
									|| chWait != settings.autoWaitTime
									|| sMovWait != settings.messageSpeedDelay) {
								// The area is then cleared and disabled, and the outer loop takes
								// a new snapshot and starts over.
								sampleInterruptCheck = true;
								break;
							}
							sampleHistory.tick();
							// アルファ値を設定
							for (int i = 0; i < length; i++) {
								lastSprite.setCharAlpha(i, sampleHistory.valueAt(i) * selectedIndex / 255);
							}
							final boolean fadeDone = sampleHistory.valueAt(length - 1) >= 255;
							if (moveWait > 0) {
								moveWait--;
							}
							if (moveWait <= 0) {
								// If the wait ends before the last character reaches 255, it is
								// refilled with sMovWait alone, so the line stays until both have
								// finished.
								if (!fadeDone) {
									moveWait = AppState.fpsToFrameCount(sMovWait);
									continue;
								}
								break;
							}
						}
						sampleIndex++;
						sampleIndex %= samples.length;
					}
					lastSprite.clear();
					lastSprite.setEnabled(false);
				}
			}
		}
		resetState();
	}
}
