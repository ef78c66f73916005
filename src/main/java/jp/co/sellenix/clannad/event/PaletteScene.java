/*
 * Event scene that does its only work in waitForTurn: it marks element 0 of the slot with 1 and
 * sets the viewport clear color from element 16, with 0 giving black and 1 giving white. Any other
 * value leaves the color unchanged, and the other overrides return fixed values.
 */
package jp.co.sellenix.clannad.event;

import jp.co.sellenix.advsys.event.EventScene;
import jp.co.sellenix.androidlib.AppState;

public final class PaletteScene extends EventScene
{
  @Override
  public final int parseData(byte[] data)
  {
    return 0;
  }
  
  @Override
  public final boolean resetState()
  {
    return true;
  }
  
  @Override
  public final void waitForStop() {}
  
  @Override
  public final boolean restoreData(byte[] data)
  {
    return true;
  }
  
  @Override
  public final void waitForTurn()
  {
    int[] slotData = getSlotData();
    if (slotData != null)
    {
      slotData[0] = 1;
      if (slotData[16] == 0) {
        AppState.viewport.setClearColor(0, 0, 0);
      } else if (slotData[16] == 1) {
        AppState.viewport.setClearColor(255, 255, 255);
      }
    }
  }
}
