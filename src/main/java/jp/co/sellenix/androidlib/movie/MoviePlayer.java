/*
 * Singleton wrapper around MediaPlayer that plays one video file into a SurfaceView registered by
 * MovieSurfaceView. open resets the player, prepares the file synchronously and may seek to a
 * saved position, but playback only starts from onPrepared or onVideoSizeChanged, once both
 * preparation and a nonzero size are known. pause records the position in the static
 * resumePosition, and a later surfaceCreated calls restartPlay, which reopens lastPath and seeks
 * there. SurfaceView visibility changes are posted as Runnables on the handler. Most access to
 * mediaPlayer is guarded by the public lock object.
 */
package jp.co.sellenix.androidlib.movie;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import java.io.IOException;
import java.util.HashMap;

import jp.co.sellenix.androidlib.AppState;
import jp.co.sellenix.androidlib.util.Logger;

/**
 * <ul><li>MediaPlayerのラッパークラス
 * <li>Singletonで動作します</ul>
 */
public final class MoviePlayer implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnVideoSizeChangedListener, SurfaceHolder.Callback {
  /**
   * Video size from onPrepared or onVideoSizeChanged, 0 until known; startPlayback and
   * MovieSurfaceView.onMeasure use it.
   */
  private int videoWidth = 0;
  private int videoHeight = 0;
  /**
   * Set by attachView, surfaceCreated and surfaceChanged, cleared by setSurfaceView and
   * surfaceDestroyed; while null, open only records the path.
   */
  private SurfaceHolder surfaceHolder = null;
  private MediaPlayer mediaPlayer = null;
  /**
   * Bound to the Looper of the thread that initializes this class; attachView replaces it with one
   * for its calling thread.
   */
  private Handler handler = new Handler();
  /** 動画が利用可能になったフラグ */
  private boolean videoReady = true;
  /** 動画の再生準備が完了したフラグ */
  private boolean prepared = false;
  /** 再生完了フラグ */
  private boolean completed = false;
  /** 再生フラグ */
  private boolean playing = false;
  /** 再生再開フラグ */
  private boolean resumePending = false;
  /**
   * Eagerly created single instance shared by every MovieSurfaceView.
   */
  private static MoviePlayer instance = new MoviePlayer();
  SurfaceView surfaceView = null;
  private int volumeLeft = 100;
  private int volumeRight = 100;
  public Object lock = new Object();
  /**
   * Raw map from autoboxed MediaPlayer error codes to log text, read only by onError.
   */
  private static HashMap errorMessages = new HashMap();
  static {
    errorMessages.put(MediaPlayer.MEDIA_ERROR_UNKNOWN, "Media Error Unknown");
    errorMessages.put(MediaPlayer.MEDIA_ERROR_SERVER_DIED, "Media Error Server Died");
    errorMessages.put(MediaPlayer.MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK, "MediaError Not Valid for Progressive Playback");
  }

  /**
   * -1 means play from the start; any other value is a millisecond offset that open seeks to.
   * pause sets it; stop, stopPlayer, onError and startPlayback clear it.
   */
  private static int resumePosition = -1;
  /**
   * Starts empty, and restartPlay reopens nothing while it stays empty.
   */
  private static String lastPath = new String();

  /**
   * プライベートコンストラクタ
   */
  private MoviePlayer() {
  }

  /**
   * アクセッサ
   */
  public static MoviePlayer getInstance() {
    return instance;
  }

  /**
   * 概要: プレイヤーの開放処理です。
   */
  private void releasePlayer() {
    // Stops before release if playing, then nulls the field so the next open builds a new
    // MediaPlayer.
    synchronized (lock) {
      if (mediaPlayer != null) {
        if (mediaPlayer.isPlaying()) {
          mediaPlayer.stop();
        }
        mediaPlayer.release();
      }

      mediaPlayer = null;
    }
  }

  /**
   * 概要: プレイヤー周りのステータスのリセットです。
   */
  private void resetState() {
    // リセット
    videoWidth = 0;
    // Only size and readiness are reset; callers set playing, completed and resumePending
    // themselves.
    videoHeight = 0;
    prepared = false;
    // videoReady false makes a later start wait for a nonzero size again.
    videoReady = false;
  }

  /**
   * 概要: MoviePlayerの初期化共通処理です。
   */
  private void releaseAndHide() {
    releasePlayer();
    resetState();

    // SurfaceView非表示
    if ((surfaceView != null) && (handler != null)) {
      // Posted instead of called directly because this can run off the handler's thread.
      handler.post(new HideSurfaceLogTask(this));
    }
  }

  /**
   * 概要: 動画を再生します
   */
  private void startPlayback() {
    // Reached from onPrepared or onVideoSizeChanged once prepared and videoReady are both true;
    // without a view or holder the player stays prepared but not started.
    synchronized (lock) {
      if (surfaceView == null) {
        Logger.error("[MoveiPlayer] Viewが設定されていません");
        return;
      }

      if (surfaceView.getVisibility() == View.INVISIBLE) {
        Logger.debug("[MoviePlayer] Viewが表示されていない");
      }
      if (surfaceHolder == null) {
        Logger.error("[MoviePlayer] SurfaceHolderが設定されてません " + playing);
        return;
      }

      surfaceHolder.setFixedSize(videoWidth, videoHeight);

      // Keep the screen on while playing
      surfaceHolder.setKeepScreenOn(true);

      // Play!
      if ((mediaPlayer != null) && (!mediaPlayer.isPlaying())) {
        // Volumes 0..100 become MediaPlayer's 0.0..1.0 gain, e.g. 75 becomes 0.75.
        mediaPlayer.setVolume((volumeLeft / 100.0f) * 1.0f, (volumeRight / 100.0f) * 1.0f);
        mediaPlayer.start();
        /*State設定*/
        resumePosition = -1; // ポジションをクライアントから操作されない限りは-1
        completed = false;
        resumePending = false;
        playing = true;
      }
    }
  }

  /**
   * Logic: ボリュームの変更
   * @param left
   * @param right
   */
  public final void setVolume(int left, int right) {
    // Each channel is clamped to 0..100, e.g. (-5, 150) becomes (0, 100).
    int ml = 0;
    int mr = 100;

    if (left < 0) {
      ml = 0;
    } else {
      ml = left;
    }

    if (right < 0) {
      mr = 0;
    } else {
      mr = right;
    }

    if (ml > 100) {
      ml = 100;
    }
    if (mr > 100) {
      mr = 100;
    }

    synchronized (lock) {
      // The player is only updated when a value really changed.
      if ((volumeLeft != ml) || (volumeRight != mr)) {
        volumeLeft = ml;
        volumeRight = mr;

        if (mediaPlayer != null) {
          mediaPlayer.setVolume((volumeLeft / 100.0f) * 1.0f, (volumeRight / 100.0f) * 1.0f);
        }
      }
    }
  }

  /**
   * Logic: SurfaceViewの設定
   * @param surfaceView
   */
  public final void setSurfaceView(SurfaceView surfaceView) {
    // Registers the callback but clears the holder, so open only records the path until
    // surfaceCreated supplies a holder; MovieSurfaceView.init calls this.
    SurfaceHolder surfaceHolder = surfaceView.getHolder();
    surfaceHolder.addCallback(this);
    this.surfaceHolder = null;
    this.surfaceView = surfaceView;
  }

  /**
   * 概要: 動画ファイルのオープンをします
   * @param path
   */
  public final boolean open(String path) {
    // Returns false only when setDataSource or prepare throws IOException; true also covers the
    // case where no holder exists yet.
    Logger.debug("[MoviePlayer] Open File:" + path);

    stopPlayer();

    synchronized (lock) {
      if (mediaPlayer == null) {
        /*プレイヤーを新規にインスタンス化します*/
        mediaPlayer = new MediaPlayer();
      }

      prepared = false;

      // The display is detached before reset, and every listener is set again after reset.
      mediaPlayer.setDisplay(null);
      mediaPlayer.reset();
      mediaPlayer.setOnVideoSizeChangedListener(this);
      mediaPlayer.setOnCompletionListener(this);
      mediaPlayer.setOnPreparedListener(this);
      mediaPlayer.setOnErrorListener(this);

      // With no surface, the path is kept and resumePosition is set to 0, so restartPlay, which
      // needs a value other than -1, reopens the file from the start once surfaceCreated arrives.
      if (surfaceHolder == null) {
        Logger.error("[MoviePlayer] SurfaceHolder null!!");
        lastPath = path;
        resumePosition = 0;
        return true;
      }

      // 別動画はリセットをかける
      if (path.compareTo(lastPath) != 0) {
        resumePosition = -1;
      }

      // Set the movie file path
      try {
        mediaPlayer.setDataSource(path);
      } catch (IOException e) {
        Logger.error("[MoviePlayer] Open Error!! File:" + path + " [" + e.getMessage() + "] error:" + e);
        return false;
      }

      // Prepare the media player.
      try {
        mediaPlayer.setDisplay(surfaceHolder);
        // Blocks the calling thread until the file is ready.
        mediaPlayer.prepare(); // ここでブロッキングして動画を再生準備
      } catch (IOException e) {
        Logger.error("[MoviePlayer] Open Error!!" + e.getMessage() + " error:" + e);
        return false;
      }

      mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

      videoReady = false;
      playing = false;
      completed = false;
      resumePending = false;

      // 再開ポジションが指定されてたら、飛ばす
      if (resumePosition != -1) {
        // 再開ポイント修正
        mediaPlayer.seekTo(resumePosition);
        // playing and resumePending mark a pending resume; pause keeps resumePosition when the
        // player is not playing but a resume is pending.
        playing = true;
        resumePending = true;
      }

      // 最後に開いたパス
      lastPath = path;

      // Duration is in milliseconds and is truncated to whole seconds here.
      Logger.info("[MoviePlayer] Open MovieSize[" + mediaPlayer.getVideoWidth() + " * " + mediaPlayer.getVideoHeight() + "] time[" + mediaPlayer.getDuration() / 1000 + "s]");

      return true;
    }
  }

  /**
   * Logic: SurfaceViewとSurfaceHolderを登録します
   * @param surfaceView
   */
  public final void attachView(SurfaceView surfaceView) {
    SurfaceHolder surfaceHolder = surfaceView.getHolder();
    surfaceHolder.addCallback(this);
    this.surfaceHolder = surfaceHolder;
    this.surfaceView = surfaceView;
    this.handler = new Handler();
  }

  /**
   * Logic: Viewが表示されているか否か
   */
  public final boolean isViewShown() {
    // True only when a view and a handler exist and the view is VISIBLE.
    if ((surfaceView != null) && (handler != null)) {
      if (surfaceView.getVisibility() == View.VISIBLE) {
        return true;
      }

    }

    return false;
  }

  /**
   * Logic: 動画の準備が完了しているか否か
   */
  public final boolean isPrepared() {
    return prepared;
  }

  /**
   * Logic: Viewの表示を行います
   */
  public final boolean showView() {
    if ((surfaceView != null) && (handler != null)) {
      // The return value says only that a show task was posted, not that the view is visible yet.
      handler.post(new ShowSurfaceTask(this));
      return true;
    }

    return false;
  }

  /**
   * 概要: 動画再生停止処理
   */
  public final void stop() {
    // The player is freed and the saved offset dropped, so the next open starts at 0.
    releaseAndHide();
    resumePosition = -1;
    completed = false;
    playing = false;
    resumePending = false;
  }

  public final int getVideoWidth() {
    return videoWidth;
  }

  public final int getVideoHeight() {
    return videoHeight;
  }

  /**
   * Asks the MediaPlayer when one exists, otherwise falls back to the playing flag.
   */
  public final boolean isPlaying() {
    synchronized (lock) { // 少々過剰ですが。
      if (mediaPlayer != null) {
        return mediaPlayer.isPlaying();
      }
    }

    return playing;
  }

  /**
   * アクセッサ
   */
  public final boolean isCompleted() {
    return completed;
  }

  /**
   * Logic: 現在再生中のポジションを取得
   */
  public final int getCurrentPosition() {
    // 0 when no player exists.
    int position = 0;

    synchronized (lock) {
      if (mediaPlayer != null) {
        position = mediaPlayer.getCurrentPosition();
      }
    }

    return position;
  }

  /**
   * 概要: プレイヤーを停止します
   */
  public final void stopPlayer() {
    // The resume offset is only dropped if the player was really playing; the playing flag is
    // always cleared.
    synchronized (lock) {
      if ((mediaPlayer != null) && mediaPlayer.isPlaying()) {
        mediaPlayer.stop();

        resumePending = false;
        resumePosition = -1;
      }

      playing = false;
    }
  }

  /**
   * Logic: 再度動画のタイミングが出来たはずなので、各種再生パラメータをリセットします
   */
  public final void restartPlay() {
    // 再開ポジションが記録されてたら、そこから再開
    if (resumePosition != -1) {
      // Called from surfaceCreated in both this class and MovieSurfaceView; because lastPath is
      // unchanged, open keeps resumePosition and seeks there.
      Logger.info("[MoviePlayer] onRestartPlay 再開[" + resumePosition + "ms]");

      if (!"".equals(lastPath)) {
        if (open(lastPath)) {
          surfaceHolder.setFixedSize(videoWidth, videoHeight);
        }
      }
    }
  }

  /*アプリ復帰時*/
  /**
   * 概要: resume
   */
  public final void resume() {
    // 再開ポジションが記録されてたら、そこから再開
    if (resumePosition != -1) {
      // Only when an offset is recorded: this shows the view and sets AppState.resumeFlag, and the
      // reopen itself happens in restartPlay.
      if ((surfaceView != null) && (handler != null)) {
        handler.post(new ShowSurfaceLogTask(this));
      }
      Logger.info("[MoviePlayer] onResume call [" + resumePosition + "ms] PlayFlag:" + this.playing);
      AppState.resumeFlag = true;
    }
  }

  /*アプリサスペンド時に呼ばれます*/
  /**
   * 概要: Pause
   */
  public final void pause() {
    // Example: paused while playing at 12345 ms, resumePosition becomes 12345; when not playing it
    // stays only if a resume is pending.
    if (mediaPlayer != null) {
      // 再生中であれば残りの再生位置を記録する
      if (mediaPlayer.isPlaying()) {
        resumePosition = mediaPlayer.getCurrentPosition();

        Logger.info("[MoviePlayer] onPause再生再開ポイント[" + resumePosition + "ms]");
      } else {
        // 再開待ちでなければ最初から再生する
        if (!resumePending) {
          resumePosition = -1;
        }
      }

      mediaPlayer.stop();
      AppState.resumeFlag = false;
    }

    // Runs even without a player, releasing it and posting the hide task.
    releaseAndHide();
  }

  /**
   * Unlike stop, this keeps resumePosition and lastPath, marks completed and drops the view
   * reference.
   */
  public final void destroy() {
    releasePlayer();
    resetState();
    playing = false;
    completed = true;
    resumePending = false;
    surfaceView = null;

    Logger.info("[MoviePlayer] onDestroy Call");
  }

  /**
   * 概要: 動画終了時に呼ばれます
   */
  @Override
  public final void onCompletion(MediaPlayer player) {
    // The player is released here, so playing the file again needs another open.
    Logger.debug("[MoviePlayer] 再生完了が呼ばれた");
    if ((surfaceView != null) && (handler != null)) {
      handler.post(new CompletionHideSurfaceTask(this));
    }

    // リセット
    completed = true;
    playing = false;
    resumePending = false;
    releasePlayer();
    resetState();
  }

  /**
   * 概要: エラー時に呼ばれます
   */
  @Override
  public final boolean onError(MediaPlayer player, int what, int arg2) {
    // Known codes are logged with their text, others with the numbers alone.
    if (errorMessages.containsKey(what)) {
      Logger.error("[MoviePlayer] Error:" + (String) errorMessages.get(what) + " Code[" + what + "," + arg2 + "]");
    } else {
      Logger.error("[MoviePlayer] Error: Code[" + what + "," + arg2 + "]");
    }

    releasePlayer();
    resetState();
    completed = false;
    playing = false;
    resumePosition = -1;
    resumePending = false;
    prepared = false;

    if ((surfaceView != null) && (handler != null)) {
      handler.post(new ErrorHideSurfaceTask(this));
    }

    // Returning true marks the error as handled, so MediaPlayer does not call onCompletion
    // afterwards.
    return true;
  }

  /* (非 Javadoc)
   * @see android.media.MediaPlayer$OnPreparedListener#onPrepared(android.media.MediaPlayer)
   */
  @Override
  public final void onPrepared(MediaPlayer player) {
    Logger.debug("[MoviePlayer] ロードと再生準備完了 " + player);

    // The size may still be 0 here; then onVideoSizeChanged starts playback when a real size
    // arrives.
    videoWidth = player.getVideoWidth();
    videoHeight = player.getVideoHeight();

    if ((videoWidth != 0) && (videoHeight != 0)) {
      videoReady = true;
    }

    prepared = true;

    if (prepared && videoReady) {
      Logger.debug("[MoviePlayer] startVideo[" + videoWidth + "," + videoHeight + "]");
      startPlayback();
    }
  }

  /* (非 Javadoc)
   * @see android.media.MediaPlayer$OnVideoSizeChangedListener#onVideoSizeChanged(android.media.MediaPlayer, int, int)
   */
  @Override
  public final void onVideoSizeChanged(MediaPlayer player, int width, int height) {
    // A zero width or height is only logged and leaves the state as it was.
    if ((width != 0) && (height != 0)) {
      videoReady = true;
      videoWidth = width;
      videoHeight = height;

      Logger.debug("[MoviePlayer] onVideoSizeChanged" + width + "," + height);

      if (prepared && videoReady) {
        Logger.debug("[MoviePlayer] PlayMovie" + width + "," + height);
        startPlayback();
      }
    } else {
      Logger.debug("invalid video width(" + width + ") or height(" + height + ")");
    }
  }
  
  /* (非 Javadoc)
   * @see android.view.SurfaceHolder.Callback#surfaceChanged(android.view.SurfaceHolder, int, int, int)
   */
  @Override
  public final void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    Logger.debug("[MoviePlayer] surfaceChanged called [" + format + "]wh[" + width + "," + height + "]");

    // 再生モジュールがある＝利用状態の間、
    synchronized (lock) {
      // The holder is adopted and resized only while a player exists.
      if (mediaPlayer != null) {
        surfaceHolder = holder;
        surfaceHolder.setFixedSize(videoWidth, videoHeight);
      }
    }
  }

  /* (非 Javadoc)
   * @see android.view.SurfaceHolder.Callback#surfaceCreated(android.view.SurfaceHolder)
   */
  @Override
  public final void surfaceCreated(SurfaceHolder holder) {
    Logger.debug("[MoviePlayer] surfaceCreated called");

    synchronized (lock) {
      // The holder is stored before restartPlay, since open needs it to prepare the file.
      surfaceHolder = holder;
    }

    restartPlay();
  }

  /* (非 Javadoc)
   * @see android.view.SurfaceHolder.Callback#surfaceDestroyed(android.view.SurfaceHolder)
   */
  @Override
  public final void surfaceDestroyed(SurfaceHolder holder) {
    Logger.debug("[MoviePlayer] surfaceDestroyed called");
    // Unregisters and clears the holder; attachView or setSurfaceView registers the callback
    // again.
    holder.removeCallback(this);
    surfaceHolder = null;
  }

}
