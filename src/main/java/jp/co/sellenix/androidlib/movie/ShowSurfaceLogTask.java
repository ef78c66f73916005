/*
 * Runnable that MoviePlayer.resume posts to its Handler when a resume offset is recorded. On that
 * Handler's thread it makes the player's SurfaceView visible, gives it focus and logs the change.
 */
package jp.co.sellenix.androidlib.movie;

import android.view.SurfaceView;

import jp.co.sellenix.androidlib.util.Logger;

/**
 * SurfaceViewを表示してフォーカスを移し、ログを出力するタスク
 */
final class ShowSurfaceLogTask implements Runnable {
  private final MoviePlayer player;

  /**
   * コンストラクタ
   */
  ShowSurfaceLogTask(MoviePlayer player) {
    this.player = player;
  }

  /* (非 Javadoc)
   * @see java.lang.Runnable#run()
   */
  @Override
  public final void run() {
    player.surfaceView.setVisibility(SurfaceView.VISIBLE);
    player.surfaceView.requestFocus();
    Logger.debug("[MoviePlayer] SurfaceView Visible");
  }

}
