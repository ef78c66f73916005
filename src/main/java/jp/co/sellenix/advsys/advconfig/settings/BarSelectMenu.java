/*
 * Runs a settings panel with four horizontal sliders, each bound to one ValueSlot holding 0 to
 * 100. waitForStop starts texture loading, and waitForTurn is polled until it has built the panel,
 * fill and knob sprites and the touch sliders and buttons. resetState then loops on key input
 * until the close row is confirmed. Focus moves over slider rows 0 to 3 plus a close row at index
 * 4. Each key-driven change redraws fills and knobs through refreshControls and then places the
 * inherited highlight with setFocus. releaseResources undoes what waitForTurn built.
 */
package jp.co.sellenix.advsys.advconfig.settings;

import jp.co.sellenix.androidlib.AppState;
import jp.co.sellenix.androidlib.graphics.Sprite;
import jp.co.sellenix.androidlib.graphics.Texture;
import jp.co.sellenix.androidlib.screen.ScreenBase;
import jp.co.sellenix.androidlib.d.FrameScheduler;
import jp.co.sellenix.androidlib.ui.TouchTarget;
import jp.co.sellenix.androidlib.util.Logger;

public final class BarSelectMenu
  extends OptionMenuBase
{
  private String texturePath = "";
  private ValueSlot[] values = null;
  private Texture texture = null;
  private Texture barTexture = null;
  private Sprite panelSprite = null;
  /**
   * Fill sprites, one per row, whose clip width refreshControls scales with the row's value.
   */
  private Sprite[] decrementSprites = new Sprite[4];
  /**
   * Knob sprites, one per row, which refreshControls slides along the track according to the
   * value.
   */
  private Sprite[] barSprites = new Sprite[4];
  /**
   * Index of the close row; rows 0 to 3 are sliders, so key focus cycles over five positions.
   */
  private int defaultIndex = 4;
  private final int maxValue = 100;
  
  /**
   * texturePath names the panel image loaded in waitForStop. values needs at least four slots, one
   * per row. The texture argument supplies the fill and knob images, and this class never releases
   * it.
   */
  public BarSelectMenu(ScreenBase paramScreenBase, String paramString, ValueSlot[] paramArrayOfValueSlot, Texture paramTexture)
  {
    super(paramScreenBase);
    this.texturePath = paramString;
    this.values = paramArrayOfValueSlot;
    this.texture = paramTexture;
  }
  
  /**
   * Redraws fills and knobs first, because the highlight copies the knob's current x and y. It
   * then moves the highlight to the close position for row 4, onto the row's knob for rows 0 to 3,
   * and nowhere while selectedIndex is -1.
   */
  private void clearSpriteFocus()
  {
    refreshControls();
    if (this.selectedIndex == this.defaultIndex) {
      setFocus(FocusType.FORCUS_CLOSE, this.closeX, this.closeY);
    } else if (this.selectedIndex != -1) {
      setFocus(FocusType.FORCUS_BAR, this.barSprites[this.selectedIndex].getX(), this.barSprites[this.selectedIndex].getY());
    }
  }
  
  @Override
  protected final void resetState()
  {
    // Runs while canRun() holds and yields once per pass. It returns only when input code 1 is
    // newly held with the close row focused.
    while (canRun())
    {
      yieldNow();
      FrameScheduler localFrameScheduler = AppState.frameScheduler;
      if (localFrameScheduler != null)
      {
        if (this.active)
        {
          resetOnCancel();
          animateFade();
          if (localFrameScheduler.isNewlyHeld(128))
          {
            // Wraps forward over five positions: from 4, (4 + 1) % 5 gives 0, and from -1 it also
            // gives 0.
            this.selectedIndex = ((this.selectedIndex + 1) % (this.defaultIndex + 1));
            clearSpriteFocus();
          }
          if (localFrameScheduler.isNewlyHeld(64))
          {
            // Java's % keeps the sign, so 0 gives -1 and -1 gives -2; both are moved to the close
            // row below.
            this.selectedIndex = ((this.selectedIndex - 1) % (this.defaultIndex + 1));
            if (this.selectedIndex < 0) {
              this.selectedIndex = this.defaultIndex;
            }
            clearSpriteFocus();
          }
          if (this.selectedIndex < this.defaultIndex)
          {
            ValueSlot localValueSlot;
            // Holding or repeating code 256 lowers the value by 2, clamped at 0, so 1 becomes 0
            // rather than -1.
            if ((localFrameScheduler.isNewlyHeld(256)) || (localFrameScheduler.isPulsed(256)))
            {
              int j = this.values[this.selectedIndex].getValue() - 2;
              int i = j;
              if (j < 0) {
                i = 0;
              }
              localValueSlot = this.values[this.selectedIndex];
              localValueSlot.setValue(i);
              clearSpriteFocus();
            }
            // Code 512 raises the value by 2, clamped at 100, so 99 becomes 100.
            if ((localFrameScheduler.isNewlyHeld(512)) || (localFrameScheduler.isPulsed(512)))
            {
              int i = this.values[this.selectedIndex].getValue() + 2;
              int j = i;
              if (i > 100) {
                j = 100;
              }
              localValueSlot = this.values[this.selectedIndex];
              localValueSlot.setValue(j);
              clearSpriteFocus();
            }
          }
          else if (localFrameScheduler.isNewlyHeld(1))
          {
            return;
          }
        }
        // When the scheduler reports a change, an inactive menu wakes with focus on row 0, and the
        // highlight is redrawn either way.
        if (localFrameScheduler.isChanged())
        {
          if (!this.active)
          {
            this.active = true;
            this.selectedIndex = 0;
          }
          clearSpriteFocus();
        }
      }
    }
  }
  
  /**
   * Applies one alpha to the panel, fills and knobs. The base call then hides every highlight
   * sprite, so focus stays invisible until the next setFocus.
   */
  @Override
  protected final void setAlpha(int paramInt)
  {
    if (this.panelSprite != null) {
      this.panelSprite.setAlpha(paramInt);
    }
    int k;
    int i;
    if (this.decrementSprites != null)
    {
      k = this.decrementSprites.length;
      i = 0;
      while (i < k)
      {
        if (this.decrementSprites[i] != null) {
          this.decrementSprites[i].setAlpha(paramInt);
        }
        i++;
      }
    }
    if (this.barSprites != null)
    {
      k = this.barSprites.length;
      for (i = 0; i < k; i++) {
        if (this.barSprites[i] != null) {
          this.barSprites[i].setAlpha(paramInt);
        }
      }
    }
    super.setAlpha(paramInt);
  }
  
  /**
   * Gives key focus to the first slider row, whatever paramInt is.
   */
  @Override
  protected final void onEnter(int paramInt)
  {
    this.active = true;
    this.selectedIndex = 0;
    clearSpriteFocus();
  }
  
  /**
   * Starts loading the panel texture and the base highlight texture, and returns the base's true.
   * A null or blank path loads nothing and returns false. The base gets getFlags() minus 4 as its
   * setTexture argument: with getFlags() at 10, highlights use 6, the panel 10, fills 8 and knobs
   * 7.
   */
  @Override
  protected final boolean waitForStop()
  {
    boolean bool = false;
    if ((this.texturePath != null) && (this.texturePath.trim().length() > 0))
    {
      this.barTexture = new Texture();
      this.barTexture.loadFile(this.texturePath);
      bool = super.loadBackground(getFlags() - 2 - 2);
    }
    return bool;
  }
  
  /**
   * Polled until it returns true. It returns true at once if the panel exists, and false while
   * either texture is still loading. Otherwise it builds all sprites and touch targets, then
   * returns true.
   */
  @Override
  protected final boolean waitForTurn()
  {
    if (this.panelSprite != null) {
      return true;
    }
    if (!this.barTexture.isLoaded()) {
      return false;
    }
    if (!super.waitForTurn()) {
      return false;
    }
    int i = getFlags();
    int j = i - 2;
    this.panelSprite = new Sprite();
    this.panelSprite.setTexture(this.barTexture, i);
    this.panelSprite.setClip(0, 0, 506, 337);
    this.panelSprite.setPosition(147, 45);
    this.panelSprite.setAlpha(getValue());
    this.panelSprite.setEnabled(true);
    // Fill rows sit 20 pixels below the knob rows and are spaced 60 apart.
    int[] arrayOfInt = { 146, 206, 266, 326 };
    for (i = 0; i < 4; i++)
    {
      this.decrementSprites[i] = new Sprite();
      this.decrementSprites[i].setTexture(this.texture, j);
      this.decrementSprites[i].setClip(1, 1, 246, 16);
      this.decrementSprites[i].setPosition(344, arrayOfInt[i]);
      this.decrementSprites[i].setAlpha(getValue());
      this.decrementSprites[i].setEnabled(true);
    }
    arrayOfInt = new int[] { 126, 186, 246, 306 };
    for (i = 0; i < 4; i++)
    {
      this.barSprites[i] = new Sprite();
      this.barSprites[i].setTexture(this.texture, j - 1);
      this.barSprites[i].setClip(249, 1, 39, 36);
      this.barSprites[i].setPosition(328, arrayOfInt[i]);
      this.barSprites[i].setAlpha(getValue());
      this.barSprites[i].setEnabled(true);
    }
    // Drops earlier touch targets so that a rebuild does not register duplicates.
    this.inputHandler.releaseAll();
    TouchTarget[] arrayOfTouchTarget = new TouchTarget[8];
    arrayOfInt = new int[] { 126, 186, 246, 306 };
    int[] arrayOfInt1 = { 136, 196, 256, 316 };
    // one slider plus a decrease and an increase button per value
    for (i = 0; i < 4; i++)
    {
      try
      {
        SliderBar localSliderBar = new SliderBar(this, this, this.values[i], 328, arrayOfInt[i]);
        localSliderBar.setMinMax2(100);
        localSliderBar.setValue(this.values[i].getValue());
        this.inputHandler.add(localSliderBar);
        // Each row's buttons take slots 2i and 2i + 1, so row 2 uses slots 4 and 5. They sit 10
        // pixels below the knob row, at x 302 and 595.
        arrayOfTouchTarget[(i * 2 + 0)] = new DecreaseButton(this, this, this.values[i], localSliderBar, 302, arrayOfInt1[i]);
        arrayOfTouchTarget[(i * 2 + 1)] = new IncreaseButton(this, this, this.values[i], localSliderBar, 595, arrayOfInt1[i]);
      }
      catch (Exception localException)
      {
        // A row whose controls fail to build is only logged in debug mode; later rows are still
        // built.
        if (AppState.debugMode) {
          localException.printStackTrace();
        }
      }
    }
    for (i = 0; i < arrayOfTouchTarget.length; i++) {
      this.inputHandler.add(arrayOfTouchTarget[i]);
    }
    return true;
  }
  
  /**
   * Drops touch targets before the sprites they drive, then the sprites and panel texture, then
   * the base highlights. Nulling panelSprite lets a later waitForTurn build again.
   */
  @Override
  protected final void releaseResources()
  {
    this.inputHandler.releaseAll();
    if (this.panelSprite != null) {
      this.panelSprite.release();
    }
    Sprite[] arrayOfSprite;
    int j;
    int i;
    if (this.decrementSprites != null)
    {
      arrayOfSprite = this.decrementSprites;
      j = arrayOfSprite.length;
      i = 0;
      while (i < j)
      {
        if (arrayOfSprite[i] != null) {
          arrayOfSprite[i].release();
        }
        arrayOfSprite[i] = null;
        i++;
      }
    }
    if (this.barSprites != null)
    {
      arrayOfSprite = this.barSprites;
      j = arrayOfSprite.length;
      for (i = 0; i < j; i++)
      {
        if (arrayOfSprite[i] != null) {
          arrayOfSprite[i].release();
        }
        arrayOfSprite[i] = null;
      }
    }
    if (this.barTexture != null) {
      this.barTexture.waitAndRelease();
    }
    this.panelSprite = null;
    this.barTexture = null;
    super.releaseResources();
  }
  
  /**
   * Maps each value of 0 to 100 onto pixels. The fill is value * 246 / 100 wide, and the knob x is
   * 328 + value * 240 / 100. At 50 the fill is 123 wide with the knob at 448; at 100 these are 246
   * and 568. Null sprites are skipped before waitForTurn has run.
   */
  @Override
  protected final void refreshControls()
  {
    if (this.values == null)
    {
      Logger.error("コンフィグの値設定用のConfigIndexConverterがnullです");
      return;
    }
    for (int i = 0; i < 4; i++)
    {
      int[] arrayOfInt = { 126, 186, 246, 306 };
      Sprite localSprite1 = this.decrementSprites[i];
      Sprite localSprite2 = this.barSprites[i];
      int j = this.values[i].getValue();
      if (localSprite1 != null) {
        localSprite1.setClip(1, 1, j * 246 / 100, 16);
      }
      if (localSprite2 != null) {
        localSprite2.setPosition(j * 240 / 100 + 328, arrayOfInt[i]);
      }
    }
  }
}
