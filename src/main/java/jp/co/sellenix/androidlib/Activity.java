/*
 * Abstract base activity for the game. It builds the GL surface view, renderer and movie overlay
 * into one full-screen root and publishes them through AppState. It then starts a scene from
 * createScene, either on its own or as the task of the GameLoop given to the constructor. Resume
 * and pause mirror each other across views, texture loader, resource manager, audio and touch
 * input. If the resource manager is already running when onLicensed runs, the instance marks
 * itself a duplicate and leaves the shared state to the first one. Such a duplicate finishes on
 * resume and does no work on pause or destroy. Handler messages reach subclasses through
 * onFirstMessage and onCustomMessage.
 */
package jp.co.sellenix.androidlib;

import android.app.KeyguardManager;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import jp.co.sellenix.advsys.save.SaveData;
import jp.co.sellenix.androidlib.coroutine.CoRoutine;
import jp.co.sellenix.androidlib.coroutine.CoRoutineManager;
import jp.co.sellenix.androidlib.download.FileDownloader;
import jp.co.sellenix.androidlib.graphics.TextureThread;
import jp.co.sellenix.androidlib.license.CheckerActivity;
import jp.co.sellenix.androidlib.movie.MovieSurfaceView;
import jp.co.sellenix.androidlib.screen.ScreenBase;
import jp.co.sellenix.androidlib.sound.AudioManager;
import jp.co.sellenix.androidlib.util.Logger;

public abstract class Activity
  extends CheckerActivity
  implements Handler.Callback
{
  /**
   * Static, so a scene is built only while none exists in the process; the exit path of
   * onDestroyCleanup clears it.
   */
  static CoRoutine currentScene;
  GameSurfaceView glView;
  GlRenderer renderer;
  protected GameLoop defaultLoop = null;
  GameLoop gameLoop = null;
  MovieSurfaceView overlay = null;
  Handler handler2 = null;
  FrameLayout root = null;
  FileDownloader display = null;
  BackStack backStack = null;
  /**
   * Set by onLicensed when the resource manager is already running. It makes onResumeAllowed
   * finish this instance and makes onPauseChecker and onDestroyCleanup skip all their work.
   */
  private boolean duplicateLaunch = false;
  UnlockReceiver unlockReceiver = null;
  
  static
  {
    System.loadLibrary("prot");
    currentScene = null;
  }
  
  public Activity()
  {
    this(null);
  }
  
  public Activity(GameLoop paramGameLoop)
  {
    this.gameLoop = paramGameLoop;
    this.backStack = new BackStack(this);
  }
  
  /**
   * The default returns true, which ends handleMessage, so onCustomMessage is reached only if a
   * subclass overrides this to return false.
   */
  protected boolean onFirstMessage(int paramInt)
  {
    return true;
  }
  
  protected boolean onCustomMessage(int paramInt1, int paramInt2, Object paramObject)
  {
    return true;
  }
  
  @Override
  protected void onResumeAllowed()
  {
    if (this.duplicateLaunch)
    {
      Logger.error("多重起動しちゃったみたいなので、自分は死にます");
      finish();
    }
    else
    {
      // The steps below undo onPauseChecker step by step: views, texture loader, resource manager,
      // BGM, voice and audio slots 1 and 2, then touch input.
      if (this.glView != null) {
        // Marks the view resumed and replays the queued GL tasks.
        this.glView.onResume2();
      }
      if (this.overlay != null) {
        this.overlay.resume();
      }
      if (AppState.textureLoader != null) {
        AppState.textureLoader.resumeCheck();
      }
      AppState.resourceManager.resume();
      AudioManager localAudioManager = AppState.soundManager;
      if (localAudioManager.bgmPlayer != null) {
        localAudioManager.bgmPlayer.resume();
      }
      if (localAudioManager.voicePlayer != null) {
        localAudioManager.voicePlayer.resume();
      }
      localAudioManager.resumeSlot(1);
      localAudioManager.resumeSlot(2);
      // Vibration follows the saved settings: while it is turned off there (the flag is kept in
      // autoMode) it stays paused.
      AppState.touchManager.setPaused(!SaveData.getInstance().settings.autoMode);
      Logger.debug("OnResume");
      AppState.frameScheduler.requestReset();
      // onPauseChecker clears it again.
      getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
      
      KeyguardManager localKeyguardManager = (KeyguardManager)getSystemService("keyguard");
      // ready is true while the keyguard restricts input. UnlockReceiver sets it false on
      // USER_PRESENT and unregisters itself.
      AppState.ready = localKeyguardManager.inKeyguardRestrictedInputMode();
      
      if (AppState.ready) {
        Logger.debug("スクリーンロック状態");
        IntentFilter localIntentFilter = new IntentFilter("android.intent.action.USER_PRESENT");
        // unlockReceiver is built in onLicensed only for a non-duplicate instance.
        registerReceiver(this.unlockReceiver, localIntentFilter);
      }
      else {
        Logger.debug("スクリーンロック解除状態");
      }
    }
  }
  
  @Override
  protected void onPauseChecker()
  {
    if (!this.duplicateLaunch)
    {
      AppState.resourceManager.pause();
      if (this.overlay != null) {
        this.overlay.pause();
      }
      if (this.glView != null) {
        // Later GL tasks are queued until onResume2.
        this.glView.onPause2();
      }
      if (AppState.textureLoader != null) {
        AppState.textureLoader.pauseCheck();
      }
      AudioManager localAudioManager = AppState.soundManager;
      localAudioManager.pauseBgm();
      localAudioManager.pauseVoice();
      localAudioManager.pauseSlot(1);
      localAudioManager.pauseSlot(2);
      AppState.touchManager.setPaused(true);
      Logger.debug("OnPause");
      getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }
  }
  
  public final boolean handleMessage(Message paramMessage)
  {
    Logger.debug("Activity::handleMessage = " + paramMessage.what);
    
    // For example, with the defaults a message with what 5 is logged and onFirstMessage(5) returns
    // true, so the message counts as handled and the custom hook never sees it.
    if (onFirstMessage(paramMessage.what)) return true;
    return onCustomMessage(paramMessage.what, paramMessage.arg1, paramMessage.obj);
  }
  
  protected abstract ScreenBase createScene();
  
  public final FileDownloader getFileDownloader()
  {
    return this.display;
  }
  
  public final BackStack getBackStack()
  {
    return this.backStack;
  }
  
  public void onAttachedToWindow()
  {
    super.onAttachedToWindow();
    getWindow().setFormat(PixelFormat.RGBA_8888);
  }
  
  public void onConfigurationChanged(Configuration paramConfiguration)
  {
    super.onConfigurationChanged(paramConfiguration);
    Logger.debug("Activity::onConfigurationChanged()");
    
    // Any defined orientation reapplies FLAG_FULLSCREEN.
    if (paramConfiguration.orientation != Configuration.ORIENTATION_UNDEFINED)
    {
      getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }
  }
  
  public void onCreate(Bundle paramBundle)
  {
    // Window features must be requested before any content view is set, and here that happens
    // later, in onLicensed.
    requestWindowFeature(1);
    getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    setVolumeControlStream(3);
    // Fills the shared AppState.displayMetrics before the superclass onCreate runs.
    getWindowManager().getDefaultDisplay().getMetrics(AppState.displayMetrics);
    super.onCreate(paramBundle);
  }
  
  protected void onNewIntent(Intent paramIntent)
  {
    super.onNewIntent(paramIntent);
  }
  
  protected final void onRestoreInstanceState(Bundle paramBundle)
  {
    super.onRestoreInstanceState(paramBundle);
    Logger.debug("onRestoreInstanceState");
  }
  
  protected final void onSaveInstanceState(Bundle paramBundle)
  {
    super.onSaveInstanceState(paramBundle);
    Logger.debug("onSaveInstanceState");
  }
  
  public final GameLoop getGameLoop()
  {
    return this.gameLoop;
  }
  
  public final FrameLayout getRoot()
  {
    return this.root;
  }
  
  @Override
  public final void onLicensed()
  {
    Logger.debug("_onCreate");
    
    // The view is created, and the texture thread started, before the duplicate check, so a
    // duplicate instance does both as well.
    this.glView = new GameSurfaceView(getApplication());
    
    if (!TextureThread.getInstance().isRunning())
      TextureThread.getInstance().start();
    
    // A running resource manager means an earlier instance in this process is still live. This one
    // then leaves AppState.activity, the handler and the views to it.
    if (AppState.resourceManager.isRunning()) {
      Logger.error("多重起動されたかもorz");
      this.duplicateLaunch = true;
    }
    if (!this.duplicateLaunch)
    {
      AppState.activity = this;
      AppState.init(getApplicationContext());
      // The handler uses this activity as its callback, so messages sent through
      // AppState.messageHandler arrive in handleMessage on the main thread.
      AppState.messageHandler = this.handler2 = new Handler(this);
      
      this.display = new FileDownloader(this);
      
      if (AppState.debugMode)
      {
        // In debug mode GL debug flag 1 is set and the clear colour becomes (0, 160, 160); the
        // exit path resets it to black.
        this.glView.setDebugFlags(1);
        AppState.viewport.setClearColor(0, 160, 160);
      }
      else
      {
        this.glView.setDebugFlags(0);
      }
      
      this.renderer = new GlRenderer(this.glView);
      this.glView.setRenderer(this.renderer);
      
      this.overlay = new MovieSurfaceView(getApplication());
      // The overlay keeps its layout space but is not drawn.
      this.overlay.setVisibility(View.INVISIBLE);
      
      // The overlay sits centred in its own LinearLayout. It is added to the FrameLayout after
      // glView, so it is stacked on top of the GL view.
      LinearLayout localLinearLayout = new LinearLayout(this);
      localLinearLayout.removeAllViews();
      localLinearLayout.setGravity(Gravity.CENTER);
      localLinearLayout.addView(this.overlay);
      
      this.root = new FrameLayout(this);
      this.root.setBackgroundColor(Color.argb(255, 0, 0, 0));
      this.root.removeAllViews();
      this.root.addView(this.glView);
      this.root.addView(localLinearLayout);
      setContentView(this.root);
      
      // Attached only after setContentView, once both containers are in the window.
      this.overlay.attach(this.root, localLinearLayout);
      
      this.unlockReceiver = new UnlockReceiver(this);
      
      AppState.surfaceView = this.glView;
      AppState.gl = null;
      
      // A duplicate never reaches this point, so only the first instance starts the resource
      // manager.
      if (!AppState.resourceManager.isRunning()) {
        AppState.resourceManager.start();
      }
    }
  }
  
  @Override
  protected final void onNotLicensed()
  {
    // With a GameLoop, the created screen becomes the loop's scene and the loop itself is what
    // starts. Without one, the screen starts directly.
    if (currentScene == null)
    {
      if (this.gameLoop != null) {
        ScreenBase localScreenBase = createScene();
        this.gameLoop.setScene(localScreenBase);
        currentScene = this.gameLoop;
      } else {
        currentScene = createScene();
      }
      // createScene may return null, in which case nothing starts and the next call tries again.
      if (currentScene != null)
      {
        currentScene.startDefault();
      }
    }
  }
  
  @Override
  protected final void onStartAllowed() {}
  
  @Override
  protected final void onDestroyCleanup()
  {
    // Returns without calling the superclass cleanup or touching AppState.
    if (this.duplicateLaunch)
    {
      Logger.info("多重起動してしまったActivityのonDestroy()なので解放処理はしません");
    }
    else
    {
      // The texture loader is reset and dropped on both exit and configuration-change destruction.
      if (AppState.textureLoader != null) {
        AppState.textureLoader.reset();
        AppState.textureLoader = null;
      }
      // Teardown order: coroutines stop before the overlay, view and resource manager are
      // released. glView.release runs any queued GL tasks at once.
      if (isFinishing())
      {
        Logger.debug("OnDestroy for exit");
        if (CoRoutineManager.DEFAULT != null) {
          CoRoutineManager.DEFAULT.stopAll2();
        }
        if (this.overlay != null) {
          this.overlay.destroy();
        }
        if (this.glView != null) {
          this.glView.release();
        }
        AppState.resourceManager.stop();
        if (currentScene != null) {
          currentScene = null;
        }
        TextureThread.getInstance().stop();
        AppState.frameDrawn = false;
        AppState.viewport.setClearColor(0, 0, 0);
        AppState.messageHandler = null;
        // Ends the process, so on this path the shared cleanup below never runs.
        System.exit(0);
      }
      else
      {
        // The changing-configuration value is a bitmask and each set bit is logged. Rotating the
        // device, for example, sets 0x80 and logs the orientation line; a value of 0x84 logs both
        // the locale and the orientation lines.
        int i = getChangingConfigurations();
        if ((i & 1) != 0) {
          Logger.debug("onDestroy by changed config CONFIG_MCC");
        }
        if ((i & 2) != 0) {
          Logger.debug("onDestroy by changed config CONFIG_MNC");
        }
        if ((i & 4) != 0) {
          Logger.debug("onDestroy by changed config CONFIG_LOCALE");
        }
        if ((i & 8) != 0) {
          Logger.debug("onDestroy by changed config CONFIG_TOUCHSCREEN");
        }
        if ((i & 0x10) != 0) {
          Logger.debug("onDestroy by changed config CONFIG_KEYBOARD");
        }
        if ((i & 0x20) != 0) {
          Logger.debug("onDestroy by changed config CONFIG_KEYBOARD_HIDDEN");
        }
        if ((i & 0x40) != 0) {
          Logger.debug("onDestroy by changed config CONFIG_NAVIGATION");
        }
        if ((i & 0x80) != 0) {
          Logger.debug("onDestroy by changed config CONFIG_ORIENTATION");
        }
        if ((i & 0x100) != 0) {
          Logger.debug("onDestroy by changed config CONFIG_SCREEN_LAYOUT");
        }
        if ((i & 0x40000000) != 0) {
          Logger.debug("onDestroy by changed config CONFIG_FONT_SCALE");
        }
      }
      // Runs only when the activity is destroyed for a configuration change. It drops per-instance
      // views, releases the renderer, cancels an active download and clears AppState.activity for
      // the next instance.
      this.overlay = null;
      this.glView = null;
      if (this.renderer != null) {
        this.renderer.release();
      }
      this.renderer = null;
      if ((this.display != null) && (this.display.isWorking())) {
        this.display.cancel();
      }
      this.display = null;
      this.handler2 = null;
      AppState.activity = null;
      Logger.debug("androidlib.Activity._onDestroy() : end");
      super.onDestroyCleanup();
    }
  }
}
