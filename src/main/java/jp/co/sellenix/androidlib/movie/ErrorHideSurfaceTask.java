/*
 * Runnable that MoviePlayer.onError posts to its Handler; it hides the player's SurfaceView on
 * that thread after the player was released.
 */
package jp.co.sellenix.androidlib.movie;

import android.view.View;

/**
 * エラー時にSurfaceViewを非表示にするタスク
 */
final class ErrorHideSurfaceTask implements Runnable {
  private final MoviePlayer player;

  ErrorHideSurfaceTask(MoviePlayer player) {
    this.player = player;
  }

  /* (非 Javadoc)
   * @see java.lang.Runnable#run()
   */
  @Override
  public final void run() {
    player.surfaceView.setVisibility(View.INVISIBLE);
  }

}
