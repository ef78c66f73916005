/*
 * A rectangular touch target with an offset that move and setTranslation change. hitTest compares
 * a point against the rectangle shifted by that offset and calls onTouched on a hit. Subclasses
 * override reset and the hooks.
 */
package jp.co.sellenix.clannad.sprite;

import jp.co.sellenix.androidlib.graphics.ColorRGBA;

public class Sprite
{
  protected int id;
  protected float offsetX = 0.0F;
  protected float offsetY = 0.0F;
  /**
   * A ColorRGBA used as a rectangle: red is the left edge, green the top, blue the right and alpha
   * the bottom.
   */
  private ColorRGBA bounds = null;
  protected boolean active = false;
  protected boolean paused = false;
  protected boolean pressed = false;

  public Sprite()
  {
    this.bounds = null;
    this.active = false;
    this.paused = false;
    this.pressed = false;

    this.offsetX = 0.0F;
    this.offsetY = 0.0F;
    // 2147483646 (Integer.MAX_VALUE - 1) is the id a fresh or reset sprite gets.
    this.id = 2147483646;
  }

  public Sprite(int x, int y, int w, int h, boolean active, int id)
  {
    setBounds(x, y, w, h);
    this.active = active;
    this.paused = false;

    this.offsetX = 0.0F;
    this.offsetY = 0.0F;
    this.id = id;
  }

  public void reset()
  {
    this.active = false;
    this.paused = false;
    this.pressed = false;

    this.offsetX = 0.0F;
    this.offsetY = 0.0F;
    this.id = 2147483646;
  }

  public void move(float dx, float dy) {
    // A sprite without bounds ignores moves.
    if (this.bounds == null) {
      return;
    }
    this.offsetX += dx;
    this.offsetY += dy;
  }

  /**
   * Edges are inclusive in hitTest: x 10 and w 20 give left 10 and right 30, and both points hit;
   * setting bounds also drops any offset.
   */
  public final void setBounds(int x, int y, int w, int h) {
    this.bounds = new ColorRGBA(x, y, x + w, y + h);
    this.offsetX = 0.0F;
    this.offsetY = 0.0F;
  }

  protected final void setActive(boolean active) {
    this.active = active;
  }

  public final boolean hitTest(int x, int y)
  {
    if (!this.active) {
      return false;
    }

    if (this.bounds == null) {
      return false;
    }

    // Offsets are cast to int, which truncates toward zero, so an offset of 2.7 shifts the edges
    // by 2.
    if (x < this.bounds.red + (int)this.offsetX) return false;
    if (x > this.bounds.blue + (int)this.offsetX) return false;
    if (y < this.bounds.green + (int)this.offsetY) return false;
    if (y > this.bounds.alpha + (int)this.offsetY) {
      return false;
    }

    dump();
    onTouched(x, y);
    return true;
  }

  public void dump() {
    System.out.println("ID[" + this.id + "] Rect[" + 
      this.bounds.red + "," + this.bounds.green + "," + this.bounds.blue + "," + this.bounds.alpha + 
      "] Trans[" + this.offsetX + "," + this.offsetY + "]");
  }

  public void setTranslation(float x, float y)
  {
    this.offsetX = x;
    this.offsetY = y;
  }

  public void onTouched(int x, int y) {
  }

  public void onVisibilityChanged(boolean active) {
  }

  public final int getId() {
    return this.id; } 
  public void release() {  } 
  /**
   * Fires onTouched at the rectangle's translated top-left corner, as if it were tapped there, and
   * skips inactive sprites and sprites without bounds.
   */
  public final void applyTransform() {
    if (!this.active) return;
    if (this.bounds == null) return;
    onTouched(this.bounds.red + (int)this.offsetX, this.bounds.green + (int)this.offsetY);
  }
}
