/*
 * Event scene that, on each waitForTurn, marks element 0 of the slot with 1 the first time after a
 * reset and then, unless a stop is requested, runs one update(3) followed by one yield. resetState
 * allocates a one-entry sprite set and clears the flags and frame counter, and waitForStop
 * releases the sprite set.
 */
package jp.co.sellenix.clannad.event;

import jp.co.sellenix.advsys.event.EventScene;

public final class TimedScene
  extends EventScene
{
  boolean loaded;
  boolean started10;
  int frame;
  SpriteSet textures = null;
  
  @Override
  public final int parseData(byte[] data)
  {
    return 0;
  }
  
  @Override
  public final boolean resetState()
  {
    waitForStop();
    this.textures = new SpriteSet(1, 1);
    this.textures.createObjects();
    this.loaded = false;
    this.started10 = false;
    this.frame = 0;
    return true;
  }
  
  @Override
  public final void waitForStop()
  {
    if (this.textures != null) {
      this.textures.clear();
    }
    this.textures = null;
  }
  
  @Override
  public final boolean restoreData(byte[] data)
  {
    return true;
  }
  
  @Override
  public final void waitForTurn()
  {
    // Ready stays true during the first-entry step and is set to false just before the update
    // loop.
    setReady(true);
    if (!this.loaded)
    {
      int[] slotData = getSlotData();
      if (slotData != null) {
        slotData[0] = 1;
      }
      this.loaded = true;
    }
    // A stop request skips the update entirely and returns with ready still true.
    if (isStopRequested()) {
      return;
    }
    if (!this.started10) {
      this.started10 = true;
    }
    setReady(false);
    boolean isExit = false;
    // If the scene is no longer running, update and yieldNow are never called.
    while ((canRun()) && (!isExit))
    {
      update(3);
      yieldNow();
      // the loop ends after a single pass whether or not it was aborted
      isStopRequested();
      isExit = true;
    }
  }
}
