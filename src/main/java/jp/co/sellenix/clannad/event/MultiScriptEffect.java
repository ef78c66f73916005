/*
 * Plays a scripted fade in which one full-width sprite and one screen-sized mask take their alpha
 * from two record tables, one step per frame. resetState first releases old objects through
 * waitForStop. It then creates a two-sprite set and an empty two-entry script array, so it must
 * run before waitForTurn, which reads both. waitForTurn loads the texture and tables once and sets
 * up the sprites once. It then loops until canRun fails, table 0 runs out of records, or a stop is
 * requested.
 */
package jp.co.sellenix.clannad.event;

import jp.co.sellenix.advsys.event.EventScene;
import jp.co.sellenix.advsys.records.Record;
import jp.co.sellenix.advsys.records.RecordTable;
import jp.co.sellenix.androidlib.AppState;
import jp.co.sellenix.androidlib.io.FileLoader;
import jp.co.sellenix.androidlib.graphics.Sprite;
import jp.co.sellenix.androidlib.graphics.Texture;

public final class MultiScriptEffect extends EventScene
{
  boolean loaded;
  boolean started20;
  int frameCount;
  SpriteSet sheet = null;
  RecordTable[] scripts = null;

  @Override
  public final int parseData(byte[] data)
  {
    return 0;
  }

  @Override
  public final boolean resetState()
  {
    waitForStop();

    this.sheet = new SpriteSet(2, 1);
    this.sheet.createObjects();

    this.loaded = false;
    this.started20 = false;
    this.frameCount = 0;

    this.scripts = new RecordTable[2];

    return true;
  }

  @Override
  public final void waitForStop()
  {
    if (this.sheet != null) {
      this.sheet.clear();
    }
    this.sheet = null;
    if (this.scripts != null) {
      int length = this.scripts.length;
      for (int i = 0; i < length; i++) {
        this.scripts[i] = null;
      }
      this.scripts = null;
    }
  }

  @Override
  public final boolean restoreData(byte[] data)
  {
    return false;
  }

  @Override
  public final void waitForTurn()
  {
    getParam(1);
    // Texture mode is parameter 3 minus one, and the mask mode is five below that; for example,
    // parameter 3 of 7 gives mode 6 and mask mode 1.
    int mode = getParam(3) - 1;
    int maskMode = mode + -5;
    Texture tex = this.sheet.textures[0];
    Sprite mask = this.sheet.sprites[1];

    setReady(true);

    if (!this.loaded)
    {
      int[] slots = getSlotData();
      if (slots != null) {
        slots[0] = 1;
      }

      // On a failed load the method returns with loaded still false, so the next call retries the
      // whole load.
      if (!loadTexture(tex, "sys/event/szori00.png")) {
        return;
      }
      this.scripts[0] = new RecordTable(FileLoader.loadBytes("sys/gan/szori00.bin"));
      this.scripts[1] = new RecordTable(FileLoader.loadBytes("sys/gan/szori01.bin"));

      this.loaded = true;
    }

    if (!isStopRequested())
    {
      if (!this.started20)
      {
        // The loop covers only sprite 0, because sprite 1 is the mask and is set up separately
        // below.
        for (int i = 0; i <= 0; i++)
        {
          Sprite sprite = this.sheet.sprites[i];
          sprite.setTexture(tex, mode);
          sprite.setPosition(0, 127);
          sprite.setSize(800, 225);
          sprite.setClip(0, 0, 800, 225);
          sprite.setAlpha(0);
          sprite.setEnabled(true);
        }

        int w = AppState.viewport.getDesignWidth();
        int h = AppState.viewport.getDesignHeight();

        mask.initSize(w, h, maskMode);
        mask.setPosition(0, 0);
        mask.setSize(w, h);
        mask.setColor(255, 255, 255);
        mask.setAlpha(255);
        mask.setEnabled(true);

        this.started20 = true;
      }

      setReady(false);

      int offsetIndex = 0;
      boolean stop = false;
      while ((canRun()) && (!stop))
      {
        // Table 1 drives the mask: a positive valueB applies valueF as alpha, any other valueB
        // makes the mask fully transparent, and a null or -1 record leaves it unchanged.
        Record record2 = this.scripts[1].findRecord(offsetIndex, 0, 5);
        if ((record2 != null) && 
          (record2.id != -1))
        {
          mask.setAlpha(record2.valueB > 0 ? (int)record2.valueF : 0);
        }

        // Table 0 drives sprite 0's alpha and also decides the end, since only a null record here
        // stops the loop.
        Record record1 = this.scripts[0].findRecord(offsetIndex, 0, 20);
        if (record1 != null)
        {
          if (record1.id != -1)
          {
            if (record1.valueB > 0) {
              short alpha = record1.valueF;
            }
            this.sheet.sprites[0].setAlpha(record1.valueF);
          }

        }
        else {
          stop = true;
        }

        // While isBusy reports true, the step index skips ahead by three instead of one, and both
        // tables read the same index.
        offsetIndex += (isBusy() ? 3 : 1);
        yieldNow();

        if (isStopRequested())
          stop = true;
      }
    }
  }
}
