/*
 * Runnable that MoviePlayer.onCompletion posts to its Handler, so the player's SurfaceView is
 * hidden on that Handler's thread after playback finishes.
 */
package jp.co.sellenix.androidlib.movie;

import android.view.View;

/**
 * 再生完了時にSurfaceViewを非表示にするタスク
 */
final class CompletionHideSurfaceTask implements Runnable {

  private final MoviePlayer player;

  CompletionHideSurfaceTask(MoviePlayer player) {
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
