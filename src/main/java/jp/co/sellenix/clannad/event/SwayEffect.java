/*
 * Sways a value passed to setMode between 75 and 85 in a four-frame pattern, then restores 80. It
 * stops when slot 1 becomes 1, canRun fails, or a stop is requested. No graphics are held, so
 * resetState only clears flags and waitForStop is empty.
 */
package jp.co.sellenix.clannad.event;

public final class SwayEffect
  extends jp.co.sellenix.advsys.event.EventScene
{
  static final int[] offsets = { -5, -5, 5, 5 };
  boolean started17;
  boolean paused;
  int frame;

  @Override
  public final int parseData(byte[] data)
  {
    return 1;
  }

  @Override
  public final boolean resetState() {
    this.started17 = false;
    this.paused = false;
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

    if (!this.started17)
    {
      int[] slots = getSlotData();
      if (slots != null) {
        slots[0] = 1;
      }

      this.started17 = true;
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
            // The signal is moved into slot 2 and slot 1 is cleared, so one signal stops the
            // effect once.
            slots[2] = slots[1];
            slots[1] = 0;
            stop = true;
          }

        }

        int offsetY = 0;
        if (!stop) {
          // Indexes 0 and 1 give 75, and indexes 2 and 3 give 85; on the stopping frame the value
          // is a plain 80.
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

      setMode(80);
    }
  }
}
