/*
 * Option window with two choices and a close item, where the stored choice (0 or 1) lives in a
 * caller-supplied ValueSlot. waitForStop loads the texture named by the constructor string, and
 * waitForTurn cuts both a frame sprite and a choice sprite from it. resetState polls touches and
 * keys each frame. A touch on a choice rectangle sets the value directly, and keys move focus over
 * 0..2. Confirm on a choice stores it, and confirm on the close item ends the loop.
 * refreshControls shows the clip and position that match the stored choice.
 */
package jp.co.sellenix.advsys.advconfig.settings;

import jp.co.sellenix.androidlib.AppState;
import jp.co.sellenix.androidlib.graphics.Sprite;
import jp.co.sellenix.androidlib.graphics.Texture;
import jp.co.sellenix.androidlib.d.FrameScheduler;
import jp.co.sellenix.androidlib.screen.ScreenBase;
import jp.co.sellenix.androidlib.touch.TouchPoint;
import jp.co.sellenix.androidlib.util.Logger;

/**
 * 2項目のウィンドウ
 * 
 */
public class TwoChoiceWindow extends OptionMenuBase {

  /** テクスチャのファイルパス */
  private String text = "";
  /** テキストのテクスチャ */
  private Texture textTexture = null;
  /** フレーム用 */
  private Sprite frame = null;
  /** 選択項目表示用 */
  private Sprite choices = null;
  /** 閉じる項目のインデクス */
  private int lastChoice = 2;
  /** 選択肢の表示位置 */
  protected final int[][] choicePositions = new int[][] { { 168, 158 }, { 168, 251 } };

  /**
   * Set in waitForStop from getFlags(); innerWidth is two less.
   */
  private int fullWidth;

  private int innerWidth;

  private ValueSlot converter;

  public TwoChoiceWindow(ScreenBase sys, String string,
      ValueSlot converter) {
    super(sys);
    this.text = string;
    this.converter = converter;
  }

  private void updateFocus() {
    // Logs at error level on every call.
    Logger.error("***SetForcusSprite***:"); //$NON-NLS-1$

    if (this.selectedIndex == lastChoice) {
      setFocus(FocusType.FORCUS_CLOSE, closeX, closeY);
    } else if (this.selectedIndex != -1) {
      setFocus(FocusType.FORCUS_TWOSELECT, choicePositions[this.selectedIndex][0],
          choicePositions[this.selectedIndex][1]);

    }
    // Tells refreshControls to skip resetFocus, so the focus set just above is kept.
    updating = true;
    refreshControls();
    updating = false;
  }

  protected void resetState() {
    while (canRun()) {
      yieldNow();
      // Touches are handled before the scheduler check, so they apply even while the window is
      // inactive.
      TouchPoint p = AppState.inputManager.getState().point;
      if (p.touched) {
        int px = (int) p.x;
        int py = (int) p.y;
        int selection = -1;
        int[] item_y_position_array = new int[] { 158, 251 };
        for (int i = 0; i < 2; ++i) {
          // Hit boxes span x 168–628 and 78 pixels down from each choice's y. For example, a touch
          // at (300, 200) falls in 158–236 and picks choice 0.
          if (px >= 168 && px <= 628 && py >= item_y_position_array[i]
              && py <= item_y_position_array[i] + 78) {
            selection = i;
            break;
          }
        }

        if (selection >= 0) {
          // A touch writes the value without moving the key focus.
          this.converter.setValue(selection);
          this.refreshControls();
        }
      }

      FrameScheduler scheduler = AppState.frameScheduler;
      if (scheduler != null) {

        if (active) {
          animateFade();

          // アイテム選択変更
          if (scheduler.isNewlyHeld(128)) {
            // Focus cycles 0 → 1 → 2 (close) → 0.
            selectedIndex = (selectedIndex + 1) % (lastChoice + 1);
            this.updateFocus();
          }

          if (scheduler.isNewlyHeld(64)) {
            // From 0 this gives -1, which the next check wraps to lastChoice.
            selectedIndex = (selectedIndex - 1) % (lastChoice + 1);
            if (selectedIndex < 0) {
              selectedIndex = lastChoice;
            }

            this.updateFocus();
          }

          // 適用(終了)
          if (scheduler.isNewlyHeld(1)) {
            // Confirm on the close item leaves the loop. On a choice, the index is stored only if
            // it differs from the current value.
            if (lastChoice == selectedIndex) {
              break;
            }
            if (selectedIndex != this.converter.getValue()) {

              this.converter.setValue(selectedIndex);
              this.refreshControls();
            }
          }
        }

        // 未選択ならフォーカスを有効にします
        if (scheduler.isChanged()) {

          if (active == false) {
            active = true;
            // Reactivation puts focus on the currently stored choice rather than the first item.
            selectedIndex = this.converter.getValue();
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
    if (choices != null) {
      choices.setAlpha(alpha);
    }

    super.setAlpha(alpha);
  }

  protected final void onEnter(int showFrame) {
    active = true;
    selectedIndex = this.converter.getValue();
    this.updateFocus();
  }

  protected final boolean waitForStop() {
    boolean finished = false;

    // For a null or blank path, nothing is loaded and loadBackground is not called; the method
    // returns false.
    if (this.text == null || this.text.trim().length() <= 0) {
      finished = false;
    } else {
      this.textTexture = new Texture();
      this.textTexture.loadFile(this.text);

      // fullWidth is getFlags(), innerWidth two less, and the background gets four less.
      final int availableWidth = getFlags();
      this.fullWidth = availableWidth;
      innerWidth = fullWidth - 2;
      int restWidth = innerWidth - 2;

      finished = super.loadBackground(restWidth);
    }

    return finished;
  }

  protected final boolean waitForTurn() {
    // Unlike the other windows, the call that builds the sprites returns false. Only a later call,
    // finding frame non-null, returns true.
    boolean finished = true;
    if (frame == null) {
      if (!this.textTexture.isLoaded()) {
        finished = false;
      } else if (!super.waitForTurn()) {
        // 待機中
        finished = false;
      } else {
        final int texWidth = getFlags();
        final int restWidth = texWidth - 2;
        // フレーム_sp
        frame = new Sprite();
        frame.setTexture(this.textTexture, texWidth);
        frame.setClip(0, 0, 506, 337);
        frame.setPosition(147, 45);
        frame.setAlpha(this.getValue());
        frame.setEnabled(true);

        // 選択項目_sp
        choices = new Sprite();
        // Shares the frame's texture; refreshControls sets its clip and position.
        choices.setTexture(this.textTexture, restWidth);
        this.refreshControls();
        choices.setAlpha(this.getValue());
        choices.setEnabled(true);

        finished = false; // 一旦待機
      }
    }
    return finished;
  }

  protected final void releaseResources() {
    if (frame != null) {
      frame.release();
    }
    if (choices != null) {
      choices.release();
    }
    if (this.textTexture != null) {
      this.textTexture.waitAndRelease();
    }

    frame = null;
    choices = null;
    this.textTexture = null;

    super.releaseResources();
  }

  /** 選択肢を選ばれたものに応じて表示します */
  protected final void refreshControls() {
    // Skipped while updateFocus is running, so the focus it just set stays in place.
    if (!updating)
      resetFocus(); // フォーカス位置を復帰します
    if (choices != null) {
      Sprite s = choices;
      // Value 0 shows the strip at y 341 over the first slot; any other value shows the strip at y
      // 420 over the second.
      if (this.converter.getValue() == 0) {
        s.setClip(1, 341, 460, 78);
        s.setPosition(this.choicePositions[0][0], this.choicePositions[0][1]);
      } else {
        s.setClip(1, 420, 460, 78);
        s.setPosition(this.choicePositions[1][0], this.choicePositions[1][1]);
      }
    }
  }
}
