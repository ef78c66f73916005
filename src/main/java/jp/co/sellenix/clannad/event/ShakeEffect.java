/*
 * Shakes a value passed to setMode around a base of 80 using a six-frame table, then puts it back
 * to 80. It stops when slot 1 becomes 1, canRun fails, or a stop is requested. It holds no
 * graphics, so waitForStop has nothing to release.
 */
package jp.co.sellenix.clannad.event;

public final class ShakeEffect
  extends jp.co.sellenix.advsys.event.EventScene
{
  /**
   * One cycle is two frames at 0, two at +10 and two at 0 again.
   */
  static final double[] offsets = { 0.0D, 0.0D, 10.0D, 10.0D, 0.0D, 0.0D };
  boolean started15;
  int frame;

  @Override
  public final int parseData(byte[] data)
  {
    return 1;
  }

  @Override
  public final boolean resetState() {
    this.started15 = false;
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

    if (!this.started15)
    {
      int[] slots = getSlotData();
      if (slots != null)
      {
        slots[0] = 1;
      }

      this.started15 = true;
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
            // The signal is moved into slot 2 and slot 1 is cleared, so it is consumed once, and
            // the stopping frame uses offset 0.
            slots[2] = slots[1];
            slots[1] = 0;
            stop = true;
          }

        }

        double offsetY = 0.0D;
        if (!stop) {
          // For example, index 7 reads offsets[1] for a value of 80, and index 8 reads offsets[2]
          // for a value of 90.
          offsetY = offsets[(offsetIndex % 6)];
        }
        int y = (int)(80.0D + offsetY);
        setMode(y);

        offsetIndex++;
        if (offsetIndex > 2147483647)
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
