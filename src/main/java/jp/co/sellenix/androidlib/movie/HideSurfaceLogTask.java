/*
 * Runnable that MoviePlayer.releaseAndHide posts to its Handler, through stop and pause. It hides
 * the player's SurfaceView on the Handler's thread and logs the change.
 */
package jp.co.sellenix.androidlib.movie;

import android.view.View;

import jp.co.sellenix.androidlib.util.Logger;

/**
 * SurfaceViewを非表示にしてログを出力するタスク
 */
final class HideSurfaceLogTask implements Runnable {

  private final MoviePlayer player;

  HideSurfaceLogTask(MoviePlayer player) {
    this.player = player;
  }

  /* (非 Javadoc)
   * @see java.lang.Runnable#run()
   */
  @Override
  public final void run() {
    player.surfaceView.setVisibility(View.INVISIBLE);
    Logger.debug("[MoviePlayer] SurfaceView InVisible");
  }

}
