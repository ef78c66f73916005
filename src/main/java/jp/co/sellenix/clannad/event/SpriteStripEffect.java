/*
 * Shows one sprite that cycles through four cells of a texture strip while a horizontal value
 * passed to setMode jitters around 80. resetState must run first to create the single-sprite set
 * that waitForTurn reads. The texture loads once and the sprite's texture and clip are set once.
 * After that, each frame takes the jitter from offsets and the cell from the frame index divided
 * by reserve. Any non-zero slot 1 ends the loop, and the sprite is disabled on exit.
 */
package jp.co.sellenix.clannad.event;

import jp.co.sellenix.advsys.event.EventScene;
import jp.co.sellenix.androidlib.AppState;
import jp.co.sellenix.androidlib.graphics.Sprite;
import jp.co.sellenix.androidlib.graphics.Texture;

public final class SpriteStripEffect extends EventScene
{
  static final int[] offsets = {-5, -5, 5, 5};
  boolean started18;
  boolean stamped;
  int frameCount;
  float shakeX;
  int column;
  SpriteSet sheet = null;

  @Override
  public final int parseData(byte[] data)
  {
    return 0;
  }

  @Override
  public final boolean resetState()
  {
    waitForStop();

    this.sheet = new SpriteSet(1, 1);
    this.sheet.createObjects();

    this.started18 = false;
    this.stamped = false;
    this.frameCount = 0;

    return true;
  }

  @Override
  public final void waitForStop()
  {
    if (this.sheet != null) {
      this.sheet.clear();
    }
    this.sheet = null;
  }

  @Override
  public final boolean restoreData(byte[] data)
  {
    return false;
  }

  @Override
  public final void waitForTurn()
  {
    int mode = getParam(3) - 1;
    Texture tex = this.sheet.textures[0];
    Sprite spr = this.sheet.sprites[0];

    setReady(true);

    if (!this.started18)
    {
      int[] slots = getSlotData();
      if (slots != null) {
        slots[0] = 1;
      }

      // A failed load leaves started18 false, so the next call tries again.
      if (!loadTexture(tex, "sys/event/289077_8.png")) {
        return;
      }
      this.started18 = true;
    }

    if (!isStopRequested())
    {
      if (!this.stamped)
      {
        spr.setTexture(tex, mode);
        spr.setPosition(0, 0);
        spr.setSize(173, 148);
        spr.setClip(1, 1, 173, 148);
        this.stamped = true;
      }

      setReady(false);

      // number of frames each strip cell stays shown
      int reserve = AppState.fpsToFrameCount(100);
      int offsetIndex = 0;
      boolean stop = false;
      while ((canRun()) && (!stop))
      {
        int[] slots = getSlotData();
        if (slots != null)
        {
          if (slots[1] != 0)
          {
            slots[2] = slots[1];
            slots[1] = 0;
            stop = true;
          }

        }

        this.shakeX = offsets[(offsetIndex % 4)];
        // The cell advances every reserve frames and wraps after four; if reserve were 6, frame 13
        // would give 13 / 6 = 2, which is cell 2.
        this.column = (offsetIndex / reserve % 4);

        float offset = 0.0F;
        if (!stop) {
          offset = this.shakeX;
        }
        int x = (int)(offset + 80.0F);
        setMode(x);

        // The resulting clip origins are (1,1), (1,156) and (1,311) for cells 0 to 2, and
        // (193,463) for cell 3.
        int textureOffset = 0;
        if (this.column == 3) {
          textureOffset = 192;
        }
        int yOffset = this.column * 155;
        if (this.column == 3) {
          yOffset -= 3;
        }

        spr.setClip(textureOffset + 1, yOffset + 1, 173, 148);
        // The sprite follows the same jittered x, shifted right by 241, so it moves together with
        // the setMode value.
        spr.setPosition(x + 241, 101);
        spr.setEnabled(true);

        offsetIndex++;
        if (offsetIndex >= Integer.MAX_VALUE)
          offsetIndex = 0;
        yieldNow();

        if (isStopRequested()) {
          stop = true;
        }
      }

      spr.setEnabled(false);
    }
  }
}
