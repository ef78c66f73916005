/*
 * Runs a settings panel where one ValueSlot picks one of four options laid out 2 by 2, with a
 * close control at index 4. waitForStop starts loading, and waitForTurn builds the panel and a
 * cursor marking the stored choice. resetState then loops over touch and key input until the close
 * control is confirmed. A touch stores the touched option at once, while keys move focus and input
 * code 1 stores the focused option. refreshControls draws the cursor from the stored value, and
 * the updating flag decides whether it also drops focus.
 */
package jp.co.sellenix.advsys.advconfig.settings;

import jp.co.sellenix.androidlib.AppState;
import jp.co.sellenix.androidlib.graphics.Sprite;
import jp.co.sellenix.androidlib.graphics.Texture;
import jp.co.sellenix.androidlib.d.FrameScheduler;
import jp.co.sellenix.androidlib.screen.ScreenBase;
import jp.co.sellenix.androidlib.touch.TouchPoint;

public final class FourSelectMenu
  extends OptionMenuBase
{
  private String texturePath = "";
  private Texture texture = null;
  private Sprite panelSprite = null;
  private Sprite cursorSprite = null;
  private int defaultIndex = 4;
  /**
   * Top-left corners of options 0 to 3: the top row holds 0 and 1, the bottom row 2 and 3.
   */
  protected final int[][] itemPositions = { { 168, 158 }, { 407, 158 }, { 168, 251 }, { 407, 251 } };
  private ValueSlot config;
  
  public FourSelectMenu(ScreenBase paramScreenBase, String paramString, ValueSlot paramValueSlot)
  {
    super(paramScreenBase);
    this.texturePath = paramString;
    this.config = paramValueSlot;
  }
  
  /**
   * Places the highlight, then redraws the cursor with updating set, so refreshControls keeps the
   * focus just given.
   */
  private void clearSpriteFocus()
  {
    if (this.selectedIndex == this.defaultIndex) {
      setFocus(FocusType.FORCUS_CLOSE, this.closeX, this.closeY);
    } else if (this.selectedIndex != -1) {
      setFocus(FocusType.FORCUS_FOURSELECT, this.itemPositions[this.selectedIndex][0], this.itemPositions[this.selectedIndex][1]);
    }
    this.updating = true;
    refreshControls();
    this.updating = false;
  }
  
  @Override
  protected final void resetState()
  {
    while (canRun())
    {
      yieldNow();
      TouchPoint localPoint = AppState.inputManager.getState().point;
      ValueSlot localValueSlot;
      int j;
      int i;
      if (localPoint.touched)
      {
        int k = (int)localPoint.x;
        j = (int)localPoint.y;
        int[] arrayOfInt1 = { 168, 407, 168, 407 };
        int[] arrayOfInt2 = { 158, 158, 251, 251 };
        // find the option button under the touch point, -1 if none
        i = 0;
        for (;;)
        {
          if (i < 4)
          {
            // A touch hits option i when x lies within [left, left + 222] and y within [top, top +
            // 78], both ends included; x 300, y 200 hits option 0.
            if ((k < arrayOfInt1[i]) || (k > arrayOfInt1[i] + 222) || (j < arrayOfInt2[i]) || (j > arrayOfInt2[i] + 78))
            {
              i++;
              continue;
            }
          }
          else
          {
            i = -1;
          }
          break;
        }
        // Storing by touch runs refreshControls with updating false, which drops key focus until
        // the scheduler next reports a change.
        if (i >= 0)
        {
          localValueSlot = this.config;
          localValueSlot.setValue(i);
          refreshControls();
        }
      }
      FrameScheduler localFrameScheduler = AppState.frameScheduler;
      if (localFrameScheduler != null)
      {
        if (this.active)
        {
          animateFade();
          // Code 128 moves down: 0 to 2, 1 to 3, the bottom row to close, and close to 1.
          if (localFrameScheduler.isNewlyHeld(128))
          {
            if (this.selectedIndex == this.defaultIndex) {
              this.selectedIndex = 1;
            } else if ((this.selectedIndex == 2) || (this.selectedIndex == 3)) {
              this.selectedIndex = this.defaultIndex;
            } else {
              this.selectedIndex += 2;
            }
            clearSpriteFocus();
          }
          // Code 64 moves the reverse way: 2 to 0, 3 to 1, the top row to close, and close to 3.
          if (localFrameScheduler.isNewlyHeld(64))
          {
            if (this.selectedIndex == this.defaultIndex) {
              this.selectedIndex = 3;
            } else if ((this.selectedIndex == 0) || (this.selectedIndex == 1)) {
              this.selectedIndex = this.defaultIndex;
            } else {
              this.selectedIndex -= 2;
            }
            clearSpriteFocus();
          }
          if (this.selectedIndex != this.defaultIndex)
          {
            // Codes 256 and 512 both swap columns within a row, 0 with 1 and 2 with 3; for
            // example, (3 + 1) % 2 + 2 gives 2.
            if (localFrameScheduler.isNewlyHeld(256))
            {
              if (this.selectedIndex < 2) {
                this.selectedIndex = ((this.selectedIndex + 1) % 2);
              } else {
                this.selectedIndex = ((this.selectedIndex + 1) % 2 + 2);
              }
              clearSpriteFocus();
            }
            if (localFrameScheduler.isNewlyHeld(512))
            {
              if (this.selectedIndex < 2) {
                this.selectedIndex = ((this.selectedIndex + 1) % 2);
              } else {
                this.selectedIndex = ((this.selectedIndex + 1) % 2 + 2);
              }
              clearSpriteFocus();
            }
            // Code 1 stores the focused option only when it differs from the stored value.
            if (localFrameScheduler.isNewlyHeld(1))
            {
              i = this.config.getValue();
              j = this.selectedIndex;
              if (j != i)
              {
                localValueSlot = this.config;
                localValueSlot.setValue(j);
                refreshControls();
              }
            }
          }
          else if (localFrameScheduler.isNewlyHeld(1))
          {
            return;
          }
        }
        // On a change report, an inactive menu takes focus on the option already stored.
        if (localFrameScheduler.isChanged())
        {
          if (!this.active)
          {
            this.active = true;
            this.selectedIndex = this.config.getValue();
          }
          clearSpriteFocus();
        }
      }
    }
  }
  
  @Override
  protected final void setAlpha(int paramInt)
  {
    // Panel and cursor take the given alpha, and the base then hides the highlights.
    if (this.panelSprite != null) {
      this.panelSprite.setAlpha(paramInt);
    }
    if (this.cursorSprite != null) {
      this.cursorSprite.setAlpha(paramInt);
    }
    super.setAlpha(paramInt);
    super.setAlpha(paramInt);
  }
  
  /**
   * Focus starts on the option already stored.
   */
  @Override
  protected final void onEnter(int paramInt)
  {
    this.active = true;
    this.selectedIndex = this.config.getValue();
    clearSpriteFocus();
  }
  
  /**
   * Loads the panel texture, which also holds the cursor images, and the base highlights. Returns
   * false for a null or blank path.
   */
  @Override
  protected final boolean waitForStop()
  {
    boolean bool = false;
    if ((this.texturePath != null) && (this.texturePath.trim().length() > 0))
    {
      this.texture = new Texture();
      this.texture.loadFile(this.texturePath);
      bool = super.loadBackground(getFlags() - 2 - 2);
    }
    return bool;
  }
  
  /**
   * Returns false until both textures are loaded, and false again on the pass that builds the
   * panel and cursor. Every later call returns true.
   */
  @Override
  protected final boolean waitForTurn()
  {
    boolean bool = true;
    if (this.panelSprite == null)
    {
      if (!this.texture.isLoaded()) {
        return false;
      }
      if (!super.waitForTurn()) {
        return false;
      }
      int i = getFlags();
      this.panelSprite = new Sprite();
      this.panelSprite.setTexture(this.texture, i);
      this.panelSprite.setClip(0, 0, 506, 337);
      this.panelSprite.setPosition(147, 45);
      this.panelSprite.setAlpha(getValue());
      this.panelSprite.setEnabled(true);
      this.cursorSprite = new Sprite();
      this.cursorSprite.setTexture(this.texture, i - 2);
      refreshControls();
      this.cursorSprite.setAlpha(getValue());
      this.cursorSprite.setEnabled(true);
      bool = false;
    }
    return bool;
  }
  
  @Override
  protected final void releaseResources()
  {
    if (this.panelSprite != null) {
      this.panelSprite.release();
    }
    if (this.cursorSprite != null) {
      this.cursorSprite.release();
    }
    if (this.texture != null) {
      this.texture.waitAndRelease();
    }
    this.panelSprite = null;
    this.cursorSprite = null;
    this.texture = null;
    super.releaseResources();
  }
  
  /**
   * Outside an updating pass, first drops focus and hides the highlight. The cursor follows the
   * stored value: options 0 and 1 clip from y 341 and options 2 and 3 from y 420, with the left
   * column at x 1 and the right at x 224. A value outside 0 to 3 leaves the cursor unchanged.
   */
  @Override
  protected final void refreshControls()
  {
    if (!this.updating) {
      resetFocus();
    }
    Sprite localSprite;
    if (this.cursorSprite != null)
    {
      localSprite = this.cursorSprite;
      switch (this.config.getValue())
      {
      case 0: 
        localSprite.setClip(1, 341, 222, 78);
        localSprite.setPosition(this.itemPositions[0][0], this.itemPositions[0][1]);
        break;
      case 1: 
        localSprite.setClip(224, 341, 222, 78);
        localSprite.setPosition(this.itemPositions[1][0], this.itemPositions[1][1]);
        break;
      case 2: 
        localSprite.setClip(1, 420, 222, 78);
        localSprite.setPosition(this.itemPositions[2][0], this.itemPositions[2][1]);
        break;
      case 3: 
        localSprite.setClip(224, 420, 222, 78);
        localSprite.setPosition(this.itemPositions[3][0], this.itemPositions[3][1]);
      }
    }
  }
}
