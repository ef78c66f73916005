/*
 * Option window with one to four volume sliders, each bound to its own ValueSlot in a 0–255 range,
 * plus a close item at index count. The constructor picks each row's vertical position from count.
 * waitForStop starts loading the window texture. waitForTurn then builds the frame, a bar and
 * thumb per row, and per row a slider with decrease and increase buttons. resetState may post
 * message 21, then runs the key loop until canRun() fails or confirm is pressed on the close item.
 * refreshControls redraws every row's bar width and thumb position from its converter.
 */
package jp.co.sellenix.advsys.advconfig.settings;

import jp.co.sellenix.androidlib.AppState;
import jp.co.sellenix.androidlib.graphics.Sprite;
import jp.co.sellenix.androidlib.graphics.Texture;
import jp.co.sellenix.androidlib.d.FrameScheduler;
import jp.co.sellenix.androidlib.screen.ScreenBase;
import jp.co.sellenix.androidlib.ui.TouchTarget;
import jp.co.sellenix.androidlib.util.Logger;

/**
 * ボリュームシステムウインドウ
 *
 */
public final class VolumeWindow extends OptionMenuBase {

  /** カウントから項目y位置へのマップ */
  private static final int[] itemXs = new int[] { 146, 206, 266, 326 };
  /**
   * Row y values for counts 1 and 3; itemXs serves counts 2 and 4.
   */
  private static final int[] threeItemXs = new int[] { 146, 236, 326 };
  /** 音鳴らしすぎ対策フラグ */
  private static boolean soundPlayed = false;
  /** 項目のカウント */
  private int count = 0;
  /** 項目y位置 */
  private int[] itemYs = new int[4];
  /** ボリューム設定値転送先 */
  private ValueSlot[] converters = null;
  private Texture barTexture = null;
  private Texture windowTexture = null;
  private Sprite frame = null;
  /** バー */
  private Sprite[] bars = new Sprite[4];
  /** バー先端サムネイル。移動したり変化させたりする */
  private Sprite[] thumbs = new Sprite[4];
  /** 表示開始時にテスト音を鳴らすかどうか */
  boolean testSoundEnabled = false;

  /**
   * <pre>
   * コンストラクタ
   *
   * </pre>
   */
  public VolumeWindow(ScreenBase sys, int count, ValueSlot[] converters,
      Texture barTexture) {
    super(sys);
    this.count = count;
    this.converters = converters;
    this.barTexture = barTexture;

    // Unused rows stay 0, and a count outside 1–4 leaves every row at 0.
    for (int i = 0; i < itemYs.length; ++i) {
      itemYs[i] = 0;
    }
    // Rows are spread around the middle; for example, count 1 uses y 236, and count 2 uses 206 and
    // 266.
    switch (this.count) {
    case 1:
      itemYs[0] = threeItemXs[1];
      break;

    case 2:
      itemYs[0] = itemXs[1];
      itemYs[1] = itemXs[2];
      break;

    case 3:
      itemYs[0] = threeItemXs[0];
      itemYs[1] = threeItemXs[1];
      itemYs[2] = threeItemXs[2];
      break;

    case 4:
      itemYs[0] = itemXs[0];
      itemYs[1] = itemXs[1];
      itemYs[2] = itemXs[2];
      itemYs[3] = itemXs[3];
      break;
    }
  }

  /**
   * Refreshes first so the bar focus lands on the thumb's updated position; selectedIndex equal to
   * count means the close item.
   */
  private void updateFocus() {
    this.refreshControls();

    if (this.selectedIndex == this.count) {
      setFocus(FocusType.FORCUS_CLOSE, this.closeX, this.closeY);
    } else if (this.selectedIndex != -1) {
      setFocus(FocusType.FORCUS_BAR, this.thumbs[this.selectedIndex].getX(),
          this.thumbs[this.selectedIndex].getY());
    }
  }

  protected final void resetState() {
    // フラグ初期化
    if (!this.testSoundEnabled) {
      soundPlayed = false;
    } else {
      if (!soundPlayed) {
        soundPlayed = true;
        AppState.postEmptyMessage(21);
      }
    }

    while (canRun()) {
      yieldNow();

      FrameScheduler scheduler = AppState.frameScheduler;
      if (scheduler != null) {

        if (active) {
          this.resetOnCancel();
          animateFade();

          // アイテム選択変更
          if (scheduler.isNewlyHeld(64)) {
            // From 0, % gives -1, and the check below wraps it to count, the close item.
            selectedIndex = (selectedIndex - 1) % (count + 1);
            if (selectedIndex < 0) {
              selectedIndex = count - 1 + 1;
            }
            this.updateFocus();
          }

          if (scheduler.isNewlyHeld(128)) {
            selectedIndex = (selectedIndex + 1) % (count + 1);
            this.updateFocus();
          }

          // Adjustment keys act only on slider rows, each through that row's own converter.
          if (selectedIndex < count) {

            if (scheduler.isNewlyHeld(256)
                || scheduler.isPulsed(256)) {

              // Steps by 2 per new press or pulse, clamped at 0; for example, 1 becomes 0.
              int value = this.converters[selectedIndex].getValue();
              if ((value -= 2) < 0) {
                value = 0;
              }
              this.converters[selectedIndex].setValue(value);
              this.updateFocus();
            }

            if (scheduler.isNewlyHeld(512)
                || scheduler.isPulsed(512)) {
              int value = this.converters[selectedIndex].getValue();
              // Clamped at 255; for example, 254 becomes 255.
              if ((value += 2) > 255) {
                value = 255;
              }
              this.converters[selectedIndex].setValue(value);
              this.updateFocus();
            }
          }

          // 適用(終了)
          if (scheduler.isNewlyHeld(1)) {
            // Confirm does nothing on a slider row and leaves the loop on the close item.
            if (selectedIndex == count) {
              break;
            }
          }

        } // active

        // 未選択ならフォーカスを有効にします
        if (scheduler.isChanged()) {

          if (active == false) {
            active = true;
            // The first input change while inactive reactivates the window on the first row.
            selectedIndex = 0;
          }

          this.updateFocus();
        }

      }
    }
  }

  protected final void setAlpha(int alpha) {
    if (frame != null) {
      frame.setAlpha(alpha);
    }
    if (bars != null) {
      int length = bars.length;
      for (int i = 0; i < length; ++i) {
        if (bars[i] != null) {
          bars[i].setAlpha(alpha);
        }
      }
    }
    if (thumbs != null) {
      int length = thumbs.length;
      for (int i = 0; i < length; ++i) {
        if (thumbs[i] != null) {
          thumbs[i].setAlpha(alpha);
        }
      }
    }

    super.setAlpha(alpha);
  }

  protected final void onEnter(int showFrame) {
    active = true;
    // The starting item comes from showFrame. It must lie in 0..count, because updateFocus indexes
    // thumbs with it.
    selectedIndex = showFrame;

    this.updateFocus();
  }

  protected final boolean waitForStop() {
    this.windowTexture = new Texture();
    this.windowTexture.loadFile("sys/cg/config/tex_win_vol.png"); //$NON-NLS-1$

    final int availableWidth = this.getFlags();
    final int innerWidth = availableWidth - 2;
    // Background gets getFlags() minus 4, as in the other option windows.
    return super.loadBackground(innerWidth - 2);
  }

  protected final boolean waitForTurn() {
    boolean finished = false;
    // Sprites and touch targets are built only on the first call after the texture and base class
    // are ready; later calls return true at once.
    if (frame == null) {
      if (this.windowTexture.isLoaded()) {
        if (!super.waitForTurn()) {
          // 待機中
        } else {

          final int texWidth = this.getFlags();
          final int restWidthForFrame = texWidth - 2;

          // フレーム_sp
          frame = new Sprite();
          frame.setTexture(this.windowTexture, texWidth);
          frame.setClip(0, 0, 506, 337);
          frame.setPosition(147, 45);
          frame.setAlpha(this.getValue());
          frame.setEnabled(true);

          // y_pos_array
          int[] yPosArray = itemYs;

          // バー_sp
          for (int i = 0; i < this.count; ++i) {
            bars[i] = new Sprite();
            // Frame, bars and thumbs get getFlags(), two less and three less respectively.
            bars[i].setTexture(this.barTexture, restWidthForFrame);
            bars[i].setClip(1, 1, 246, 16);
            bars[i].setPosition(344, yPosArray[i]);
            bars[i].setAlpha(this.getValue());
            bars[i].setEnabled(true);
          }

          // マーカー_sp
          for (int i = 0; i < this.count; ++i) {
            thumbs[i] = new Sprite();
            thumbs[i].setTexture(this.barTexture, restWidthForFrame - 1);
            thumbs[i].setClip(249, 1, 39, 36);
            // Each thumb sits 20 pixels above its bar and starts at x 328, the value-0 position.
            thumbs[i].setPosition(328, yPosArray[i] - 20);
            thumbs[i].setAlpha(this.getValue());
            thumbs[i].setEnabled(true);
          }

          // ボタン
          // 選択肢ボタンのインスタンスを作成します
          inputHandler.releaseAll();
          // Two slots per row, eight for four rows; slots of unused rows stay null and are still
          // passed to inputHandler.add below.
          TouchTarget[] button = new TouchTarget[8];

          // スライダーと左右ボタン
          for (int i = 0; i < this.count; ++i) {
            try {
              SliderBar slider = new SliderBar(this,
                  this, converters[i], 328,
                  yPosArray[i] - 20);
              // Slider range 0–255 matches the clamps in resetState.
              slider.setMinMax2(255);
              slider.setValue(converters[i].getValue());
              inputHandler.add(slider);
              // The decrease button goes in slot 2i and the increase button in slot 2i+1, both 10
              // pixels above the row's y.
              button[i * 2 + 0] = new DecreaseButton(this,
                  this, converters[i], slider,
                  302, yPosArray[i] - 10);
              button[i * 2 + 1] = new IncreaseButton(this,
                  this, converters[i], slider,
                  595, yPosArray[i] - 10);
            } catch (Exception e) {
              // A failure leaves that row's button slots null; the remaining rows are still built.
              if (AppState.debugMode) {
                e.printStackTrace();
              }
            }
          }
          for (TouchTarget but : button) {
            inputHandler.add(but);
          }

          finished = true;
        }
      }
    } else {
      finished = true;
    }

    return finished;
  }

  protected final void releaseResources() {
    // Clears touch targets, then releases and nulls all four bar and thumb slots, then the frame
    // and window texture. barTexture comes from the caller and is not released here.
    inputHandler.releaseAll();

    if (frame != null) {
      frame.release();
    }
    if (bars != null) {
      int length = bars.length;
      for (int i = 0; i < length; ++i) {
        if (bars[i] != null) {
          bars[i].release();
        }
        bars[i] = null;
      }
    }
    if (thumbs != null) {
      int length = thumbs.length;
      for (int i = 0; i < length; ++i) {
        if (thumbs[i] != null) {
          thumbs[i].release();
        }
        thumbs[i] = null;
      }
    }
    if (this.windowTexture != null) {
      this.windowTexture.waitAndRelease();
    }

    frame = null;
    this.windowTexture = null;

    super.releaseResources();
  }

  /** スライダーバーを更新します */
  protected final void refreshControls() {
    // Without converters, this only logs and leaves every sprite unchanged.
    if (this.converters == null) {
      Logger.error("\u30b3\u30f3\u30d5\u30a3\u30b0\u306e\u5024\u8a2d\u5b9a\u7528\u306eConfigIndexConverter\u304cnull\u3067\u3059"); //$NON-NLS-1$
    } else {
      for (int i = 0; i < this.count; i++) {
        // 項目y位置
        int[] yPos = itemYs;
        // バー
        Sprite s1 = bars[i];
        // マーカー
        Sprite s2 = thumbs[i];
        int value = this.converters[i].getValue();

        /* バー */
        if (s1 != null) {
          // Scales 0–255 to 0–246 pixels; for example, value 128 gives 31488 / 255 = 123.
          s1.setClip(1, 1, (value * 246) / 255, 16);
        }

        // マーカー
        if (s2 != null) {
          // Thumb x spans 328–568; for example, value 128 gives 120 + 328 = 448.
          s2.setPosition((value * 240) / 255 + 328, yPos[i] - 20);
        }

      } // i

    }
  }
}
