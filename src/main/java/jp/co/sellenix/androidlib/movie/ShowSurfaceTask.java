/*
 * Runnable that MoviePlayer.showView posts to make the player's SurfaceView visible and give it
 * focus on the Handler's thread.
 */
package jp.co.sellenix.androidlib.movie;

import android.view.SurfaceView;

/**
 * SurfaceViewを表示してフォーカスを移すタスク
 */
final class ShowSurfaceTask implements Runnable {
  private final MoviePlayer player;

  ShowSurfaceTask(MoviePlayer player) {
    this.player = player;
  }

  /*タスクの実体*/
  @Override
  public final void run() {
    player.surfaceView.setVisibility(SurfaceView.VISIBLE);
    player.surfaceView.requestFocus();
  }
}
