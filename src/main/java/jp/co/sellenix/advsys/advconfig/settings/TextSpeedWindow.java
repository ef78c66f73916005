/*
 * Option window with one text-speed slider and a close item. waitForStop starts loading the window
 * texture and background. waitForTurn is polled until they are ready, then builds the background,
 * bar and marker sprites and registers the slider and the decrease and increase touch buttons.
 * resetState runs the key loop until canRun() fails or confirm is pressed on the close item. Every
 * value change goes through TextSpeedConverter into the shared SystemSettings, and refreshControls
 * redraws the bar and marker from that value.
 */
package jp.co.sellenix.advsys.advconfig.settings;

import jp.co.sellenix.advsys.save.SaveData;
import jp.co.sellenix.advsys.save.SystemSettings;
import jp.co.sellenix.androidlib.AppState;
import jp.co.sellenix.androidlib.graphics.Sprite;
import jp.co.sellenix.androidlib.graphics.Texture;
import jp.co.sellenix.androidlib.d.FrameScheduler;
import jp.co.sellenix.androidlib.screen.ScreenBase;
import jp.co.sellenix.androidlib.ui.TouchTarget;

/** 
 * 文字速度設定ウインドウです。
 */
public final class TextSpeedWindow extends OptionMenuBase {

	private Texture barTexture = null;
	private Texture windowTexture = null;
	private Sprite background = null;
	private Sprite bar = null;
	private Sprite marker = null;

	/** 閉じる項目のインデクス */
	private int closeIndex = 1;

	public TextSpeedWindow(ScreenBase system, Texture barTexture) {
		super(system);
		this.barTexture = barTexture;
	}

	/**
	 * Redraws the bar and marker from the current value first, so the bar focus lands on the
	 * marker's new position. Index closeIndex focuses the close item, and -1 sets no focus.
	 */
	private void updateFocus() {
		refreshControls();
		if (this.selectedIndex == closeIndex) {
			super.setFocus(FocusType.FORCUS_CLOSE, closeX, closeY);
		} else if (this.selectedIndex != -1) {
			super.setFocus(FocusType.FORCUS_BAR, marker.getX(), marker
					.getY());
		}
	}

	/**
	 * Read and written by TextSpeedConverter through owner.config.
	 */
	SystemSettings config = SaveData.getInstance().settings;
	ValueSlot converter = new TextSpeedConverter(this);

	@Override
	protected final void resetState() {

		while (canRun()) {

			this.yieldNow();
			FrameScheduler scheduler = AppState.frameScheduler;
			if (scheduler != null) {

				if (active) {
					this.resetOnCancel();

					animateFade();

					// アイテム選択変更
					if (scheduler.isNewlyHeld(128)) {
						// Cycles over 0..closeIndex; with closeIndex 1, the index goes 0 → 1 → 0.
						selectedIndex = (selectedIndex + 1) % (closeIndex + 1);

						// スプライトのポジション更新
						this.updateFocus();
					}

					if (scheduler.isNewlyHeld(64)) {
						// Java's % keeps the sign, so moving back from 0 gives -1, which the next
						// check wraps to closeIndex.
						selectedIndex = (selectedIndex - 1) % (closeIndex + 1);
						if (selectedIndex < 0) {
							selectedIndex = closeIndex;
						}

						// スプライトのポジション更新
						this.updateFocus();
					}

					// Only the slider row (index 0) takes left and right adjustment; on the close
					// item only confirm is checked.
					if (selectedIndex < closeIndex) {

						if (scheduler.isNewlyHeld(256)
								|| scheduler.isPulsed(256)) {

							// Steps one unit per new press or pulse, clamped at 0; value 0 is
							// stored as delay 100.
							int value = converter.getValue();
							if ((--value) < 0) {
								value = 0;
							}
							converter.setValue(value);

							// スプライトのポジション更新
							this.updateFocus();
						}

						if (scheduler.isNewlyHeld(512)
								|| scheduler.isPulsed(512)) {

							// Clamped at 100, which is stored as delay 0.
							int value = converter.getValue();
							if ((++value) > 100) {
								value = 100;
							}
							converter.setValue(value);

							// スプライトのポジション更新
							this.updateFocus();
						}

					} else {

						// 適用(終了)
						if (scheduler.isNewlyHeld(1)) {
							// Confirming on the close item is the only way out of this loop other
							// than canRun() turning false.
							if (closeIndex == selectedIndex) {
								break;
							}
						}
					}
				}

				// 未選択ならフォーカスを有効にします
				if (scheduler.isChanged()) {

					// The first input change while inactive reactivates the window and selects the
					// slider row.
					if (active == false) {
						active = true;
						selectedIndex = 0;
					}

					// スプライトのポジション更新
					this.updateFocus();

				}

			}
		}
	}

	@Override
	protected final void setAlpha(int alpha) {

		// Null checks cover fades that run before waitForTurn has created the sprites.
		if (background != null) {
			background.setAlpha(alpha);
		}

		if (bar != null) {
			bar.setAlpha(alpha);
		}

		if (marker != null) {
			marker.setAlpha(alpha);
		}

		super.setAlpha(alpha);
	}

	@Override
	protected final void onEnter(int showFrame) {
		active = true;
		// Entering always starts on the slider row.
		selectedIndex = 0;

		// スプライトのポジション更新
		this.updateFocus();
	}

	@Override
	protected final boolean waitForStop() {
		// Loading is only started here; waitForTurn polls isLoaded before it uses the texture.
		windowTexture = new Texture();
		windowTexture.loadFile("sys/cg/config/tex_win_textspeed.png");

		// Passes getFlags() minus 4, the same offset the other option windows give
		// loadBackground.
		int availableWidth = this.getFlags() - 2 - 2;
		return super.loadBackground(availableWidth);
	}

	@Override
	protected final boolean waitForTurn() {
		// Returns false until the texture and base class are ready. The call that builds the
		// sprites returns true, and later calls find background non-null and return true at once.
		boolean finished = false;

		// back_sp
		if (background != null) {
			finished = true;
		} else {

			if (windowTexture.isLoaded()) {
				if (super.waitForTurn()) {

					int texWidth = this.getFlags();
					int restWidthForFrame = texWidth - 2;

					/* 背景 */
					background = new Sprite();
					// Background, bar and marker get getFlags(), two less and three less
					// respectively.
					background.setTexture(this.windowTexture, texWidth);
					background.setClip(0, 0, 506, 337);
					background.setPosition(147, 45);
					background.setAlpha(this.getValue());
					background.setEnabled(true);

					/* バー */
					bar = new Sprite();
					bar.setTexture(barTexture, restWidthForFrame);
					// The full bar clip is 246 pixels wide; refreshControls shortens it in
					// proportion to the value.
					bar.setClip(1, 1, 246, 16);
					bar.setPosition(276, 221);
					bar.setAlpha(this.getValue());
					bar.setEnabled(true);

					/* マーカー */
					marker = new Sprite();
					marker.setTexture(barTexture, restWidthForFrame - 1);
					marker.setClip(249, 1, 39, 36);
					// x 260 is the value-0 marker position used by refreshControls.
					marker.setPosition(260, 201);
					marker.setAlpha(this.getValue());
					marker.setEnabled(true);

					try {
						// ボタン
						// 選択肢ボタンのインスタンスを作成します
						inputHandler.releaseAll();
						TouchTarget key_button_0, key_button_1;

						SliderBar slider = new SliderBar(this, this, converter,
								260, 201);
						// Slider range 0–100 matches the converter's value range.
						slider.setMinMax2(100);
						slider.setValue(converter.getValue());
						inputHandler.add(slider);
						// 左ボタン

						key_button_0 = new DecreaseButton(this, this, converter,
								slider, 235, 210);
						key_button_1 = new IncreaseButton(this, this, converter,
								slider, 526, 210);
						inputHandler.add(key_button_0);
						// 右ボタン
						inputHandler.add(key_button_1);
					} catch (Exception e) {
						// Failures are swallowed and finished still becomes true, so the window
						// runs without the controls that failed to register.
						if (AppState.debugMode) {
							e.printStackTrace();
						}
					}

					finished = true;
				}
			}
		}

		return finished;
	}

	@Override
	protected final void releaseResources() {
		// Releases touch targets, then the sprites, then waits for and releases the window
		// texture. barTexture comes from the caller and is not released here.
		inputHandler.releaseAll();

		if (background != null) {
			background.release();
		}
		if (bar != null) {
			bar.release();
		}
		if (marker != null) {
			marker.release();
		}
		bar = null;
		marker = null;

		if (windowTexture != null) {
			windowTexture.waitAndRelease();
		}
		background = null;
		windowTexture = null;

		super.releaseResources();
	}

	@Override
	protected final void refreshControls() {

		int value = converter.getValue();

		/* バー */
		if (bar != null) {
			// Scales 0–100 to a width of 0–246 pixels; for example, value 50 gives 123.
			bar.setClip(1, 1, (value * 246) / 100, 16);
		}

		/* マーカー */
		if (marker != null) {
			// Marker x runs from 260 to 500; for example, value 50 gives 120 + 260 = 380.
			marker.setPosition((value * 240) / 100 + 260, 201);
		}
	}
}
