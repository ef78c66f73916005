package jp.co.sellenix.androidlib;

import jp.co.sellenix.androidlib.coroutine.CoRoutineManager;
import jp.co.sellenix.androidlib.screen.ScreenBase;
import jp.co.sellenix.androidlib.util.Logger;

public abstract class GameLoop
  extends ScreenBase
{
  private boolean resetRequested = false;
  private ScreenBase scene = null;
  
  public GameLoop()
  {
    super(null);
  }
  
  public final void setScene(ScreenBase paramScreenBase)
  {
    this.scene = paramScreenBase;
  }
  
  protected abstract boolean onStart();
  
  protected abstract void onEnd();
  
  /**
   * Only sets the flag; execute3 then stops the running scene and starts it again.
   */
  public final void waitForTurn()
  {
    this.resetRequested = true;
  }
  
  // Runs the game task, restarting it whenever a reset is requested
  @Override
  protected final void execute3()
  {
    do {
      this.resetRequested = false;
      // If onStart returns false or a stop is requested, the scene and onEnd are skipped,
      // and the loop repeats only if a reset was requested meanwhile.
      if ((onStart()) && (!isStopRequested())) {
        if (this.scene == null) {
          Logger.error("ゲームの起動タスクが設定されていません");
        } else {
          this.scene.start(CoRoutineManager.DEFAULT);
          
          while ((canRun()) && (this.scene.isStarted()) && (!this.resetRequested))
          {
            yieldNow();
          }
          if ((AppState.debugMode) && (this.resetRequested)) {
            Logger.info("リセット要求が来ました。");
          }
          this.scene.stop();
          
          // Waits at most 60 yields for the scene to finish, then carries on whether or not it
          // has.
          int i;
          for (i = 0; (i < 60) && (this.scene.isStarted()); i++)
          {
            yieldNow();
          }
          if (AppState.debugMode) {
            Logger.debug("ゲームタスク終了までに" + i + "フレーム待ちました");
          }
        }
        onEnd();
      }
    } while ((canRun()) && (this.resetRequested));
  }
}
