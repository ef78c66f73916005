package jp.co.sellenix.clannad.event;

import jp.co.sellenix.advsys.AdvMachine;
import jp.co.sellenix.advsys.event.EventScene;
import jp.co.sellenix.advsys.event.FlagType;
import jp.co.sellenix.advsys.save.SaveData;
import jp.co.sellenix.advsys.save.SystemSettings;
import jp.co.sellenix.androidlib.AppState;
import jp.co.sellenix.androidlib.movie.MoviePlayer;
import jp.co.sellenix.androidlib.util.Logger;
import jp.co.sellenix.clannad.curve.ClannadFileList;

/**
 * Plays op.mp4 from the SD data path and ends on completion, on a stop request, or, when the slot
 * argument is nonzero, on a skip after a minimum wait.
 */
public final class MoviePlayerPage
  extends EventScene
{
  // マシンの状態
  int playbackStep;
  SpriteSet movieInfo = null;
  // 初回の初期化フラグ
  boolean started9;

  // サウンド設定
  SystemSettings systemConfig = SaveData.getInstance().settings;
  // ムービー再生用プレイヤー
  MoviePlayer player = MoviePlayer.getInstance();
  boolean paused;
  // playAudioを戻すときの値
  boolean looping;
  // playAudioを戻す必要があるか
  boolean pendingBgm = false;
  // enableAudioを戻す必要があるか
  boolean pendingState = false;
  // enableAudioを戻すときの値
  boolean restoreFlag;

  @Override
  public final int parseData(byte[] data) {
    return 0;
  }

  /**
   * Saves the current music and sound switches before muting both; the pending flags mark what
   * waitForStop must put back.
   */
  @Override
  public final boolean resetState() {
    this.waitForStop();
    started9 = false;
    paused = false;
    playbackStep = 0;

    AppState.viewport.setClearColor(0,0,0);

    restoreFlag = isMusicEnabled();
    this.enableAudio(false);
    pendingState = true;

    looping = isSoundEnabled();
    this.playAudio(false);
    pendingBgm = true;

    this.setLayer(AdvMachine.TWO);
    this.setSuspended(true);

    player.showView();
    return true;
  }

  /**
   * Restores only what is still pending, so a second call does not apply old settings again.
   */
  @Override
  public final void waitForStop() {
    // In this class finishOnOldSdk is true only between a prepared open and the end of playback.
    AppState.finishOnOldSdk = false;
    player.stop();


    this.setLayer(AdvMachine.ZERO);
    if (pendingState) {
      this.enableAudio(restoreFlag);
      pendingState = false;
    }
    if (pendingBgm) {
      this.playAudio(looping);
      pendingBgm = false;
    }
    this.setSuspended(false);
  }

  @Override
  public final boolean restoreData(byte[] data) {
    return true;
  }

  @Override
  public final void waitForTurn() {
    setReady(true);

    // ------------------------パラメータ取得
    int type = 0;
    // Slot data is read once; a nonzero data[16] makes the movie skippable and turns music back on
    // during playback.
    if (started9 == false) {
      int data[] = this.getSlotData();
      if (null != data) {
        data[0] = 3;
        if (0 != data[16]) {
          type = 1;
        }
      }

      started9 = true;
    }
    //-------------------------

    // プレイヤーの表示準備が完了していないときはループ
    while (canRun() && player.isViewShown() == false) {
      yieldNow();
    }

    if (isStopRequested() == false) {
      setReady(false);

      boolean flush = false;

      // 再生ファイルの指定
      final String videoFilePath = AppState.sdDataPath + "op.mp4";
      Logger.info("SD FilePath:" + AppState.sdDataPath);

      this.setFlagValue(FlagType.FLAG_Z, 541, 1);

      int waitCount = 0;

      final ClannadFileList f = ClannadFileList.instance;
      f.setFlag("bgm/bgm31.ogg");

      // waitCount must reach this before a skip is honored.
      final int waitTime = AppState.fpsToFrameCount(1500);

      int count = 0;
      AdvMachine am = getGame();

      while (this.canRun() && flush == false) {
        switch (playbackStep) {
        case 0:
          // A failed open ends the loop without playing, and finishOnOldSdk stays false.
          if (player.open(videoFilePath) == false) {
            Logger.error("ファイルオープンに失敗 [" + videoFilePath + "]");
            flush = true;
          } else {
            // Prepareが完了するまで待つ
            while (canRun() && MoviePlayer.getInstance().isPrepared() == false) {
              this.yieldNow();
            }

            AppState.finishOnOldSdk = true;
            playbackStep = 1;

            // Movie audio follows the BGM volume setting.
            player.setVolume(systemConfig.bgmVolume, systemConfig.bgmVolume);

            count = 0;
            waitCount = 0;
          }
          break;
        case 1:
          // In debug mode, logs playback status every 30 passes.
          if (count % 30 == 0) {
            if (AppState.debugMode == true) {
              Logger.info("再生ステータス" + player.isPlaying() + " Time:" + player.getCurrentPosition() );
              count = 0;
            }
          }

          // 再生が完了したら終了
          if (player.isCompleted() == true) {
            Logger.info("ムービー再生完了");
            flush = true;
            break;
          }

          if (type != 0) {
            // Music is restored once, on the first pass, and clearing pendingBgm keeps waitForStop
            // from restoring it again.
            if (type != 0 && pendingBgm) {
              this.playAudio(looping);
              pendingBgm = false;
            }

            // 以下の条件が成立したらFlushをかける
            if ((am.isWaitReady() || am.canSkipWait()) &&
                waitCount >= waitTime) {
              flush = true;
            }
          }
          break;
        default:
          break;
        }
        // 周期
        count++;

        // Wait周期
        waitCount += update(1);
        // オーバーフロー防止
        if (waitCount >= Integer.MAX_VALUE - 1) {
          count = 0;
          waitCount = 0;
        }

        // 自主的に停止を許可
        yieldNow();
        if (isStopRequested()) {
          flush = true;
        }
      } // ~while : メインループ終了

      // Stops playback and clears the flag here; waitForStop repeats the last two steps when the
      // scene is stopped.
      player.stopPlayer();
      AppState.finishOnOldSdk = false;
      player.stop();

    }
  }
}
