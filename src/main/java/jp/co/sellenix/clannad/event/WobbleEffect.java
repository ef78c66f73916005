/*
 * Wobbles a value passed to setMode by three units around 80 in a four-frame pattern. It stops
 * when slot 1 becomes 1, canRun fails, or a stop is requested. waitForTurn marks slot 0 on its
 * first call only and sets ready to false before looping. No resources are owned, so waitForStop
 * does nothing.
 */
package jp.co.sellenix.clannad.event;

public final class WobbleEffect
  extends jp.co.sellenix.advsys.event.EventScene
{
  /**
   * Two frames at -3 and then two at +3 give 77, 77, 83, 83, repeating.
   */
  static final int[] offsets = { -3, -3, 3, 3 };
  boolean started16;
  int frame;

  @Override
  public final int parseData(byte[] data)
  {
    return 1;
  }

  @Override
  public final boolean resetState() {
    this.started16 = false;
    this.frame = 0;

    return true;
  }

  @Override
  public final void waitForStop()
  {
  }

  @Override
  public final boolean restoreData(byte[] data) {
    return true;
  }

  @Override
  public final void waitForTurn()
  {
    setReady(true);

    if (!this.started16)
    {
      int[] slots = getSlotData();
      if (slots != null) {
        slots[0] = 1;
      }

      this.started16 = true;
    }

    if (!isStopRequested())
    {
      setReady(false);

      int offsetIndex = 0;
      boolean stop = false;
      while ((canRun()) && (!stop))
      {
        int[] slots = getSlotData();
        if (slots != null)
        {
          if (slots[1] == 1)
          {
            // Slot 1 is copied into slot 2 and cleared, so the signal is consumed, and that frame
            // uses offset 0.
            slots[2] = slots[1];
            slots[1] = 0;
            stop = true;
          }

        }

        int offsetY = 0;
        if (!stop) {
          offsetY = offsets[(offsetIndex % 4)];
        }
        int y = offsetY + 80;
        setMode(y);

        offsetIndex++;
        if (offsetIndex >= 2147483647)
          offsetIndex = 0;
        yieldNow();

        if (isStopRequested()) {
          stop = true;
        }
      }

      // Restore 80 whether the loop ended by request, interrupt or canRun.
      setMode(80);
    }
  }
}
