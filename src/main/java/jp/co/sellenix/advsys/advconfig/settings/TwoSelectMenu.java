/*
 * Runs a settings panel where one ValueSlot chooses between two side-by-side options, with a close
 * control at index 2. It follows the same load, build and input-loop sequence as FourSelectMenu.
 * It adds two arrow sprites above the options, whose images swap with the stored choice. A touch
 * stores an option at once, while keys move focus and input code 1 stores the focused option.
 */
package jp.co.sellenix.advsys.advconfig.settings;

import jp.co.sellenix.androidlib.AppState;
import jp.co.sellenix.androidlib.graphics.Sprite;
import jp.co.sellenix.androidlib.graphics.Texture;
import jp.co.sellenix.androidlib.d.FrameScheduler;
import jp.co.sellenix.androidlib.screen.ScreenBase;
import jp.co.sellenix.androidlib.touch.TouchPoint;

public final class TwoSelectMenu
  extends OptionMenuBase
{
  private String texturePath = "";
  private Texture texture = null;
  private Sprite panelSprite = null;
  private Sprite cursorSprite = null;
  /**
   * Arrow sprites at x 272 and 496; refreshControls picks their images from the stored value.
   */
  private Sprite[] arrowSprites = new Sprite[2];
  private int defaultIndex = 2;
  /**
   * Top-left corners of options 0 and 1, which share one row.
   */
  protected final int[][] itemPositions = { { 168, 251 }, { 407, 251 } };
  private ValueSlot config;
  
  public TwoSelectMenu(ScreenBase paramScreenBase, String paramString, ValueSlot paramValueSlot)
  {
    super(paramScreenBase);
    this.texturePath = paramString;
    this.config = paramValueSlot;
    for (int i = 0; i < this.arrowSprites.length; i++) {
      this.arrowSprites[i] = null;
    }
  }
  
  /**
   * Options use the FORCUS_FOURSELECT highlight, whose 222 by 78 clip matches the option size.
   * updating stays set around refreshControls so the focus just placed survives.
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
        int[] arrayOfInt1 = { 168, 407 };
        int[] arrayOfInt2 = { 251, 251 };
        // find the option button under the touch point, -1 if none
        i = 0;
        for (;;)
        {
          if (i < 2)
          {
            // Inclusive hit test: x 168 to 390 picks option 0 and x 407 to 629 picks option 1,
            // both with y 251 to 329. x 400 falls in the gap and yields -1.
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
        // Storing by touch drops key focus, since refreshControls runs with updating false.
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
          resetOnCancel();
          animateFade();
          // Either vertical code toggles between the close control and the options; leaving close
          // always lands on option 1.
          if ((localFrameScheduler.isNewlyHeld(128)) || (localFrameScheduler.isNewlyHeld(64)))
          {
            if (this.selectedIndex == this.defaultIndex) {
              this.selectedIndex = 1;
            } else {
              this.selectedIndex = this.defaultIndex;
            }
            clearSpriteFocus();
          }
          if (this.selectedIndex != this.defaultIndex)
          {
            this.config.getValue();
            // Codes 256 and 512 both swap the two options, and holding either keeps swapping on
            // each pulse.
            if ((localFrameScheduler.isNewlyHeld(256)) || (localFrameScheduler.isPulsed(256)))
            {
              this.selectedIndex = ((this.selectedIndex + 1) % 2);
              clearSpriteFocus();
            }
            if ((localFrameScheduler.isNewlyHeld(512)) || (localFrameScheduler.isPulsed(512)))
            {
              this.selectedIndex = ((this.selectedIndex + 1) % 2);
              clearSpriteFocus();
            }
            // Code 1 stores the focused option only if it differs from the stored value.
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
            if (this.defaultIndex == this.selectedIndex) {
              return;
            }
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
  
  /**
   * Panel, cursor and arrows take the alpha, and the base then hides the highlights.
   */
  @Override
  protected final void setAlpha(int paramInt)
  {
    if (this.panelSprite != null) {
      this.panelSprite.setAlpha(paramInt);
    }
    if (this.cursorSprite != null) {
      this.cursorSprite.setAlpha(paramInt);
    }
    for (int i = 0; i < this.arrowSprites.length; i++) {
      if (this.arrowSprites[i] != null) {
        this.arrowSprites[i].setAlpha(paramInt);
      }
    }
    super.setAlpha(paramInt);
  }
  
  @Override
  protected final void onEnter(int paramInt)
  {
    this.active = true;
    this.selectedIndex = this.config.getValue();
    clearSpriteFocus();
  }
  
  /**
   * Loads the panel texture, which also holds the cursor and arrow images, and the base
   * highlights. Returns false for a null or blank path.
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
   * Returns true once built and false while either texture loads. Otherwise it builds the panel,
   * cursor and arrows, draws them from the stored value and returns true.
   */
  @Override
  protected final boolean waitForTurn()
  {
    if (this.panelSprite != null) {
      return true;
    }
    if (!this.texture.isLoaded()) {
      return false;
    }
    if (!super.waitForTurn()) {
      return false;
    }
    int i = getFlags();
    int j = i - 2;
    this.panelSprite = new Sprite();
    this.panelSprite.setTexture(this.texture, i);
    this.panelSprite.setClip(0, 0, 506, 337);
    this.panelSprite.setPosition(147, 45);
    this.panelSprite.setAlpha(getValue());
    this.panelSprite.setEnabled(true);
    this.cursorSprite = new Sprite();
    this.cursorSprite.setTexture(this.texture, j);
    this.cursorSprite.setAlpha(getValue());
    this.cursorSprite.setEnabled(true);
    int[] arrayOfInt = { 272, 496 };
    for (int k = 0; k < this.arrowSprites.length; k++)
    {
      this.arrowSprites[k] = new Sprite();
      this.arrowSprites[k].setTexture(this.texture, j);
      this.arrowSprites[k].setPosition(arrayOfInt[k], 179);
      this.arrowSprites[k].setAlpha(getValue());
      this.arrowSprites[k].setEnabled(true);
    }
    refreshControls();
    return true;
  }
  
  /**
   * Releases the panel, cursor, arrows and texture, and nulls them so waitForTurn can rebuild.
   * Then it releases the base highlights.
   */
  @Override
  protected final void releaseResources()
  {
    if (this.panelSprite != null) {
      this.panelSprite.release();
    }
    if (this.cursorSprite != null) {
      this.cursorSprite.release();
    }
    for (int i = 0; i < this.arrowSprites.length; i++)
    {
      if (this.arrowSprites[i] != null) {
        this.arrowSprites[i].release();
      }
      this.arrowSprites[i] = null;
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
   * Outside an updating pass, drops focus first. For value 0 the cursor covers option 0, arrow 0
   * takes the image at x 446 and arrow 1 the one at x 478. Value 1 moves the cursor and swaps the
   * two arrows. Any other value changes nothing.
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
        this.arrowSprites[0].setClip(446, 341, 30, 29);
        this.arrowSprites[1].setClip(478, 341, 30, 29);
        break;
      case 1: 
        localSprite.setClip(224, 341, 222, 78);
        localSprite.setPosition(this.itemPositions[1][0], this.itemPositions[1][1]);
        this.arrowSprites[1].setClip(446, 341, 30, 29);
        this.arrowSprites[0].setClip(478, 341, 30, 29);
      }
    }
  }
}
