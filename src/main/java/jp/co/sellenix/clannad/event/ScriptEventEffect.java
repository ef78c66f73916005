/*
 * Drives a value through setMode from one record table, one record per frame, until the script
 * ends or slot data signals an interrupt. resetState clears earlier state through waitForStop and
 * makes a fresh sprite set. waitForTurn loads the table on its first call and then loops. Once the
 * loop has run, toggle 3 is cleared on the way out whatever ended it.
 */
package jp.co.sellenix.clannad.event;

import jp.co.sellenix.advsys.event.EventScene;
import jp.co.sellenix.advsys.records.Record;
import jp.co.sellenix.advsys.records.RecordTable;
import jp.co.sellenix.androidlib.AppState;
import jp.co.sellenix.androidlib.io.FileLoader;

public final class ScriptEventEffect extends EventScene
{
  boolean loaded;
  boolean started19;
  int frameCount;
  SpriteSet sheet = null;
  RecordTable script = null;

  @Override
  public final int parseData(byte[] data)
  {
    return 1;
  }

  @Override
  public final boolean resetState()
  {
    waitForStop();

    this.sheet = new SpriteSet(2, 1);
    this.sheet.createObjects();

    this.loaded = false;
    this.started19 = false;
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
    this.script = null;
  }

  @Override
  public final boolean restoreData(byte[] data)
  {
    return true;
  }

  @Override
  public final void waitForTurn()
  {
    setReady(true);

    if (!this.loaded)
    {
      int[] slots = getSlotData();
      if (slots != null) {
        slots[0] = 1;
      }
      this.script = new RecordTable(FileLoader.loadBytes("sys/gan/SSHREN00.BIN"));

      this.loaded = true;
    }

    if (!isStopRequested())
    {
      setReady(false);

      int offsetIndex = 0;
      boolean stop = false;
      while ((canRun()) && (!stop))
      {
        int[] slots = getSlotData();
        // A positive slot 1 stops the loop, but this frame's record is still applied first.
        if ((slots != null) && 
          (slots[1] > 0))
        {
          setToggle(3, false);
          stop = true;
        }

        // findRecord gets the step index together with 155 and 168, and a null result means the
        // script has no record for this step.
        Record record = this.script.findRecord(offsetIndex, 155, 168);
        int x;
        if (record != null)
        {
          if (record.id != -1)
          {
            // A negative state leaves the mode unchanged this frame. x scales by 1.2 from 80; for
            // example, record.valueC 10 gives 92.
            if (record.valueB >= 0) {
              // A negative valueB leaves the mode unchanged for this frame.
              x = (int)(80.0F + 1.2F * record.valueC);

              setMode(x);
            }
          }
          else
          {
            // An id of -1 marks the script's end: the mode jumps to the design width and the loop
            // stops.
            setMode(AppState.viewport.getDesignWidth());
            setToggle(3, false);
            stop = true;
          }
        }
        else {
          stop = true;
        }

        offsetIndex++;
        yieldNow();

        if (isStopRequested()) {
          stop = true;
        }
      }

      // This runs after the loop so that toggle 3 is also off when the loop ended through canRun
      // or a stop request.
      setToggle(3, false);
    }
  }
}
