/*
 * Base for the option panels. It owns four highlight sprites cut from one texture, the key focus
 * state and a fade timer. A subclass calls loadBackground to start loading and polls waitForTurn
 * until the sprites exist. It then moves focus with setFocus, calls animateFade each frame to
 * pulse the highlight, and drops focus with resetFocus. setFocus hides all highlights before
 * showing one, so at most one is visible at a time.
 */
package jp.co.sellenix.advsys.advconfig.settings;

import jp.co.sellenix.androidlib.AppState;
import jp.co.sellenix.androidlib.graphics.Sprite;
import jp.co.sellenix.androidlib.graphics.Texture;
import jp.co.sellenix.androidlib.screen.ScreenBase;
import jp.co.sellenix.androidlib.util.LinearScroller;
import jp.co.sellenix.androidlib.util.SharedInstance;

public abstract class OptionMenuBase
  extends SettingWindow
{
  protected Sprite[] itemSprites = null;
  protected boolean active = false;
  /**
   * -1 means no focus; subclasses number their items and close control from 0 upward.
   */
  protected int selectedIndex = -1;
  /**
   * Highlights are drawn at 70% of the fade value, so a full 255 gives 178.
   */
  private float alphaFactor = 0.7F;
  private int spriteOffset = 0;
  private Texture texture = null;
  protected boolean updating = false;
  private LinearScroller fadeTimer = new LinearScroller(SharedInstance.instance);
  /**
   * Clip rectangles (x, y, width, height) in the highlight texture, indexed like FocusType's
   * ordinals.
   */
  int[][] positions = { { 0, 229, 460, 78 }, { 264, 141, 222, 78 }, { 462, 229, 38, 34 }, { 0, 308, 58, 57 } };
  /**
   * Highlight position used when the close control has focus.
   */
  protected int closeX = 580;
  protected int closeY = 56;
  
  public OptionMenuBase(ScreenBase paramScreenBase)
  {
    super(paramScreenBase);
  }
  
  /**
   * Hides every highlight sprite; does nothing before the sprites exist.
   */
  private void clearSpriteFocus()
  {
    if (this.itemSprites != null) {
      for (int i = 0; i < this.itemSprites.length; i++) {
        this.itemSprites[i].setEnabled(false);
      }
    }
  }
  
  @Override
  protected void setAlpha(int paramInt)
  {
    clearSpriteFocus();
  }
  
  /**
   * Hides all highlights, shows the one for the focus type and moves it to the given x and y. Does
   * nothing before waitForTurn has built the sprites.
   */
  protected final void setFocus(FocusType paramFocusType, int paramInt1, int paramInt2)
  {
    clearSpriteFocus();
    if (this.itemSprites != null) {
      switch (paramFocusType)
      {
      case FORCUS_TWOSELECT: 
        this.itemSprites[0].setEnabled(true);
        break;
      case FORCUS_FOURSELECT: 
        this.itemSprites[1].setEnabled(true);
        break;
      case FORCUS_BAR: 
        this.itemSprites[2].setEnabled(true);
        break;
      case FORCUS_CLOSE: 
        this.itemSprites[3].setEnabled(true);
      }
    }
    int i;
    switch (paramFocusType)
    {
    case FORCUS_TWOSELECT: 
      i = 0;
      break;
    case FORCUS_FOURSELECT: 
      i = 1;
      break;
    case FORCUS_BAR: 
      i = 2;
      break;
    case FORCUS_CLOSE: 
      i = 3;
      break;
    default: 
      i = -1;
    }
    if ((this.itemSprites == null) || (i == -1)) {
      return;
    }
    this.itemSprites[i].setPosition(paramInt1, paramInt2);
  }
  
  protected abstract void onEnter(int paramInt);
  
  /**
   * Drops focus and returns false while the highlight texture loads. Then it creates or reuses the
   * four sprites, hidden at 70% alpha, and resets the fade timer.
   */
  @Override
  protected boolean waitForTurn()
  {
    boolean bool = false;
    resetFocus();
    if (!this.texture.isLoaded()) {
      return bool;
    }
    int i;
    if (this.texture != null)
    {
      if (this.itemSprites == null) {
        this.itemSprites = new Sprite[4];
      }
      for (i = 0; i < this.itemSprites.length; i++) {
        if (this.texture != null)
        {
          if (this.itemSprites[i] == null) {
            this.itemSprites[i] = new Sprite();
          }
          this.itemSprites[i].setTexture(this.texture, this.spriteOffset);
          this.itemSprites[i].setClip(this.positions[i][0], this.positions[i][1], this.positions[i][2], this.positions[i][3]);
          this.itemSprites[i].setAlpha((int)(255.0F * this.alphaFactor));
          this.itemSprites[i].setEnabled(false);
        }
      }
    }
    clearSpriteFocus();
    this.fadeTimer.start(0, 0, 0);
    bool = true;
    return bool;
  }
  
  @Override
  protected void releaseResources()
  {
    clearSpriteFocus();
    if (this.itemSprites != null) {
      for (int i = 0; i < this.itemSprites.length; i++)
      {
        if (this.itemSprites[i] != null) {
          this.itemSprites[i].release();
        }
        this.itemSprites[i] = null;
      }
    }
    this.itemSprites = null;
  }
  
  /**
   * Begins a fresh session: clears focus without hiding sprites, keeps paramInt as the highlights'
   * setTexture argument, and starts loading the highlight texture. Always returns true.
   */
  protected final boolean loadBackground(int paramInt)
  {
    this.active = false;
    this.selectedIndex = -1;
    this.spriteOffset = paramInt;
    this.texture = new Texture();
    this.texture.loadFile("sys/cg/config/tex_bar.png");
    this.fadeTimer.start(0, 0, 0);
    return true;
  }
  
  // pulses the focus highlight between transparent and opaque
  protected final void animateFade()
  {
    if (!this.active) {
      return;
    }
    // Each finished fade starts the opposite one over 400: a fade from 255 is followed by 0 to
    // 255, and any other by 255 to 0. The pass that restarts the timer leaves alpha unchanged.
    if (this.fadeTimer.isDone())
    {
      if (this.fadeTimer.fromValue() == 255) {
        this.fadeTimer.start(0, 255, 400);
      } else {
        this.fadeTimer.start(255, 0, 400);
      }
    }
    else
    {
      // Mid-fade, a timer value of 200 gives each sprite an alpha of 140.
      this.fadeTimer.tick();
      int i = 0;
      while (i < this.itemSprites.length)
      {
        if (this.itemSprites[i] != null) {
          this.itemSprites[i].setAlpha((int)(this.fadeTimer.currentValue() * this.alphaFactor));
        }
        i++;
      }
    }
  }
  
  /**
   * Clears focus and hides the highlight; a subclass loop restores focus on the next scheduler
   * change report.
   */
  public final void resetFocus()
  {
    this.active = false;
    this.selectedIndex = -1;
    clearSpriteFocus();
  }
  
  /**
   * Drops key focus whenever the input manager reports a press.
   */
  protected final void resetOnCancel()
  {
    if (AppState.inputManager.getState().pressed) {
      resetFocus();
    }
  }
}
