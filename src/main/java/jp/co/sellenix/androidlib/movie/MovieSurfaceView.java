/*
 * SurfaceView that registers itself with the MoviePlayer singleton, passes resume, pause and
 * destroy on to it, and sizes itself to fit the video inside a maximum box learned from its first
 * surfaceChanged. attach supplies a container and an overlay layout; pause takes the overlay out
 * of the container and resume adds it back. On surfaceCreated it hands itself to player.attachView
 * and calls restartPlay, so a recorded position resumes playback.
 */
package jp.co.sellenix.androidlib.movie;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import jp.co.sellenix.androidlib.util.Logger;

/**
 * <ul><li>動画再生画面の制御クラス</ul>
 */
public final class MovieSurfaceView extends SurfaceView implements SurfaceHolder.Callback {
  /**
   * Fetched once when the class loads; every instance shares the same player.
   */
  private static MoviePlayer player = MoviePlayer.getInstance();

  /**
   * 動画の最大サイズ(width)：横サイズを親クラスから教えてもらう
   */
  public int maxWidth = -1;

  /**
   * 動画の最大サイズ(height)：縦サイズも親から教えてもらう
   */
  public int maxHeight = -1;

  /**
   * 動画呼び出し画面レイアウト
   */
  public LinearLayout overlayLayout = null;

  /**
   * アプリケーションの標準Viewが入っている画面レイアウト
   */
  public FrameLayout container = null;

  /**
   * コンストラクタ、インスタンス化されたら呼び出されます
   * @param context
   * @param attrs
   */
  public MovieSurfaceView(Context context, AttributeSet attrs) {
    super(context, attrs);
    init();
  }

  /**
   * 概要: 動画再生モジュールを起動継続します
   */
  public final void resume() {
    // The overlay is removed first, so addView never gets an overlay that is still a child of
    // container.
    if (player != null) {
      if (container != null) {
        container.removeViewInLayout(overlayLayout);
        container.addView(overlayLayout);
        this.setZOrderMediaOverlay(true);
      }

      Logger.debug("[MovieSurfaceView] onResume");
      player.resume();
    }
  }

  /**
   * コンストラクタ
   * @param context
   */
  public MovieSurfaceView(Context context) {
    super(context);
    init();
  }

  /**
   * 概要: 動画再生モジュールの初期化
   */
  private void init() {
    // 描画のコールバック登録
    SurfaceHolder holder = getHolder();
    // Both this view and, through setSurfaceView, the player register callbacks on the same
    // holder.
    holder.addCallback(this);
    holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    this.setZOrderMediaOverlay(true);

    // プレイヤー側にViewを登録
    player.setSurfaceView(this);

    Logger.debug("[MovieSurfaceView] Init Call");

  }

  /**
   * アタッチ：View
   * @param container
   * @param overlay
   */
  public final void attach(final FrameLayout container, final LinearLayout overlay) {
    // container and overlay are kept for pause and resume; until this is called both stay null and
    // those methods skip the layout work.
    overlay.focusableViewAvailable(this);
    this.container = container;
    this.overlayLayout = overlay;
  }

  /**
   * 概要: Pause時のSurfaceView側の処理
   */
  public final void pause() {
    if (player != null) {
      player.pause();
    }

    // The overlay is removed here and added back in resume.
    if (container != null) {
      container.removeViewInLayout(overlayLayout);
    }

    Logger.debug("[MovieSurfaceView] onPause Call!!");
  }

  /**
   * 概要: 解放
   */
  public final void destroy() {
    if (player != null) {
      player.destroy();
    }
    container = null;
    overlayLayout = null;

    Logger.debug("[MovieSurfaceView] onDestory Call!!");
  }

  /* (非 Javadoc)
   * @see android.view.View#onDetachedFromWindow()
   */
  @Override
  public final void onDetachedFromWindow() {
    super.onDetachedFromWindow();

    Logger.debug("[MovieSurfaceView] onDetachedFromWindow");

  }

  /* (非 Javadoc)
   * @see android.view.View#onMeasure(int, int)
   */
  @Override
  public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    // Without a max box the measure spec sizes are used; when the video height is 0 the max box is
    // used as it is.
    int adjustWidth = maxWidth;
    int adjustHeight = maxHeight;

    if ((maxWidth == -1) || (maxHeight == -1)) {
      adjustWidth = View.MeasureSpec.getSize(widthMeasureSpec);
      adjustHeight = View.MeasureSpec.getSize(heightMeasureSpec);
    } else {
      int sw = player.getVideoWidth();
      int sh = player.getVideoHeight();

      if (sh > 0) {
        // The video is scaled to maxHeight, then to maxWidth if it is too wide. Example: box
        // 1080x720 and video 640x360 give ratio 2.0 and 1280x720, too wide, then 1.6875 and
        // 1080x607.
        float ratio = (float) maxHeight / (float) sh;
        adjustWidth = (int) ((float) sw * ratio);
        adjustHeight = (int) ((float) sh * ratio);

        if (adjustWidth > maxWidth) {
          ratio = (float) maxWidth / (float) sw;
          adjustWidth = (int) ((float) sw * ratio);
          adjustHeight = (int) ((float) sh * ratio);
        }

        Logger.debug("[MovieSurfaceView] onMeasure As[" + ratio + "]");
      }
    }

    setMeasuredDimension(adjustWidth, adjustHeight);
    this.setZOrderMediaOverlay(true);

    Logger.debug("[MovieSurfaceView] onMeasure WH[" + adjustWidth + "*" + adjustHeight + "]");
  }

  /* (非 Javadoc)
   * @see android.view.SurfaceHolder.Callback#surfaceChanged(android.view.SurfaceHolder, int, int, int)
   */
  @Override
  public final void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    // サイズ情報を保持しておく
    if ((maxWidth == -1) && (maxHeight == -1)) {
      maxWidth = width;
      maxHeight = height;
    }

    // 縦長の場合
    if ((maxWidth == width) && (maxHeight > height)) {
      maxHeight = height;
    }

    Logger.debug("[MovieSurfaceView] surfaceChanged Call!! wh[" + width + "*" + height + "] " + ((this.getVisibility() == VISIBLE) ? "表示" : "非表示"));

  }

  /*Surfaceの生成のタイミングで呼ばれます*/
  /* (非 Javadoc)
   * @see android.view.SurfaceHolder.Callback#surfaceCreated(android.view.SurfaceHolder)
   */
  @Override
  public final void surfaceCreated(SurfaceHolder holder) {
    Logger.debug("[MovieSurfaceView] SurfaceCreated Call!!" + this);

    // プレイヤー側にViewを登録
    player.attachView(this);

    player.restartPlay();
  }

  /* (非 Javadoc)
   * @see android.view.SurfaceHolder.Callback#surfaceDestroyed(android.view.SurfaceHolder)
   */
  @Override
  public final void surfaceDestroyed(SurfaceHolder holder) {
    Logger.debug("[MovieSurfaceView] SurfaceDestroyed!" + this);
  }
}
