/*
 * Wraps a platform graphics sprite in this package's hit-testable Sprite and keeps the image's
 * position in step with the hit area's translation. baseX and baseY hold the image position taken
 * at construction or at rebase, while moveX and moveY hold the translation. move and
 * setTranslation place the image at base plus the truncated translation. Subclasses hook into
 * onMoved and onTranslated, and reset releases the image.
 */
package jp.co.sellenix.clannad.sprite;

import jp.co.sellenix.androidlib.util.Logger;

public class ImageSprite extends Sprite
{
  public jp.co.sellenix.androidlib.graphics.Sprite image = null;
  public int alpha = 255;
  public int layer;
  private boolean locked = false;
  public float opacity = 100.0F;
  private boolean flipped = false;
  protected int baseX = 0;
  protected int baseY = 0;
  protected float moveX = 0.0F;
  protected float moveY = 0.0F;

  public ImageSprite() {
    super(0, 0, 0, 0, false, 0);
    this.image = null;
    this.locked = false;

    this.opacity = 100.0F;
    this.flipped = false;

    this.baseX = 0;
    this.baseY = 0;
    this.moveX = 0.0F;
    this.moveY = 0.0F;

    this.active = false;

    setBounds(0, 0, 0, 0);
  }

  /**
   * The image's current position and size become both the base and the hit bounds, so the sprite
   * must be non-null here.
   */
  public ImageSprite(jp.co.sellenix.androidlib.graphics.Sprite sprite, int id) {
    this.image = sprite;
    this.locked = false;

    this.opacity = 100.0F;
    this.flipped = false;

    this.baseX = this.image.getX();
    this.baseY = this.image.getY();
    this.moveX = 0.0F;
    this.moveY = 0.0F;
    setBounds(this.image.getX(), this.image.getY(), this.image.getWidth(), this.image.getHeight());
    this.active = false;
    this.id = id;
  }

  @Override
  public void reset() {
    super.reset();

    // The image is released and dropped, so a reused sprite carries no old graphics.
    if (this.image != null) {
      this.image.release();
      this.image = null;
    }
    this.alpha = 255;
    this.locked = false;

    this.opacity = 100.0F;
    this.flipped = false;

    this.baseX = 0;
    this.baseY = 0;

    this.moveX = 0.0F;
    this.moveY = 0.0F;
  }

  @Override
  public final void move(float dx, float dy) {
    if (this.image == null) {
      return;
    }
    super.move(dx, dy);
    this.moveX += dx;
    this.moveY += dy;

    // For example, base 100 with two moves of 0.6 gives moveX 1.2 and x 101.
    this.image.setX(this.baseX + (int)this.moveX);
    this.image.setY(this.baseY + (int)this.moveY);
    onMoved(dx, dy);
  }

  protected void onMoved(float dx, float dy)
  {
  }

  @Override
  public final void dump()
  {
    super.dump();
    Logger.error("AddInfo Trans[" + this.moveX + "," + this.moveY + "] ID[" + this.id + "]");
  }

  @Override
  public final void release() {
    super.release();
  }

  @Override
  public final void setTranslation(float x, float y) {
    if (this.image == null)
      super.setTranslation(x, y);
    else {
      this.image.setX(this.baseX - (int)this.moveX);
      this.image.setY(this.baseY - (int)this.moveY);
      super.setTranslation(x, y);

      // Translation replaces rather than adds: base 50 with x 20 puts the image at 70, whatever
      // moves came before.
      this.moveX = x;
      this.moveY = y;
      this.image.setPosition((int)(this.baseX + this.moveX), (int)(this.baseY + this.moveY));
    }

    onTranslated(x, y);
  }

  @Override
  public void onVisibilityChanged(boolean active) {
    super.onVisibilityChanged(active);
    if (this.image != null) {
      this.image.setEnabled(active);
    }
  }

  protected void onTranslated(float x, float y)
  {
  }

  public final void rebase()
  {
    // Use this after moving the image directly; setBounds zeroes the Sprite offsets, while moveX
    // and moveY keep their values.
    this.baseX = this.image.getX();
    this.baseY = this.image.getY();
    setBounds(this.image.getX(), this.image.getY(), this.image.getWidth(), this.image.getHeight());
  }
}
