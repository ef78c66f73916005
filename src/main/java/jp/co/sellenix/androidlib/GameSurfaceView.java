/*
 * GL surface view that guards GL work across pause, resume and release. A task queued while paused
 * is kept in a static list and passed on in onResume2. After release, GLTask runnables run at once
 * on the calling thread and others are dropped. Construction sets an RGBA_8888 surface, focus for
 * touch, and initializes the shared touch, frame-scheduler and vibration singletons. Touch events
 * go straight to TouchManager.
 */
package jp.co.sellenix.androidlib;

import android.content.Context;
import android.graphics.PixelFormat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import jp.co.sellenix.androidlib.d.FrameScheduler;
import jp.co.sellenix.androidlib.graphics.GLTask;
import jp.co.sellenix.androidlib.input.TouchManager;
import jp.co.sellenix.androidlib.util.Logger;
import jp.co.sellenix.androidlib.vibration.VibrationController;

public final class GameSurfaceView extends GlSurfaceView
{
  /**
   * These static singletons are shared by every instance, and init calls their init again on each
   * construction.
   */
  public static TouchManager touchInput = TouchManager.getInstance();
  
  public static FrameScheduler soundManager = FrameScheduler.instance();
  
  /**
   * Static, so tasks held back by one instance are replayed by whichever instance resumes next, or
   * run by release.
   */
  private static List pendingEvents = Collections.synchronizedList(new LinkedList());
  
  /**
   * Volatile because the pause, resume and release calls and queueEvent2 may come from different
   * threads.
   */
  private volatile boolean released = false;
  private volatile boolean resumed = false;
  private volatile boolean rendererSet = false;
  
  public GameSurfaceView(Context paramContext) {
    super(paramContext);
    init(paramContext);
  }
  
  public GameSurfaceView(Context paramContext, AttributeSet paramAttributeSet) {
    super(paramContext, paramAttributeSet);
    init(paramContext);
  }
  
  private void init(Context paramContext)
  {
    WindowManager localWindowManager = (WindowManager)paramContext.getSystemService("window");
    Logger.debug("ディスプレイのPixelFormat = ["
        + (localWindowManager != null ? localWindowManager.getDefaultDisplay().getPixelFormat() : 0) + "]");
    
    getHolder().setFormat(PixelFormat.RGBA_8888);
    
    initHolder();
    useRgb8888();
    
    setFocusable(true);
    requestFocus();
    setClickable(true);
    setFocusableInTouchMode(true);
    
    touchInput.init(paramContext);
    soundManager.init();
    
    VibrationController.getInstance().attach(paramContext);
  }
  
  @Override
  public final void queueEvent2(Runnable paramRunnable)
  {
    // Once released, a GLTask is executed right here so whatever waits on it can still finish; any
    // other runnable is discarded.
    if (this.released) {
      Logger.error("GLSurfaceViewが終了しているところにGLSurfaceView::queueEvent()が呼ばれた");
      
      if ((paramRunnable instanceof GLTask)) {
        Logger.error("GLSurfaceView::queueEvent() to be end force");
        ((GLTask)paramRunnable).execute();
      }
      return;
    }
    
    // While resumed, the task goes straight to the superclass queue. Otherwise it waits in
    // pendingEvents until the next onResume2.
    if (this.resumed)
    {
      if ((AppState.debugMode) && (!this.rendererSet)) Logger.error("Rendererがセットされてない状態でqueueEvent()使用としている：queueEvent()");
      super.queueEvent2(paramRunnable);
    }
    else
    {
      Logger.info("GLSurfaceView::queueEvent() reserved : GLSurfaceView::onPause()が来てからGL関係の要求が来たので、一旦キューにためておく");
      
      synchronized (pendingEvents) {
        pendingEvents.add(paramRunnable);
      }
    }
  }
  
  @Override
  public final void setRenderer(Renderer paramRenderer)
  {
    super.setRenderer(paramRenderer);
    // Recorded only so queue calls made before a renderer exists can be reported in debug mode.
    this.rendererSet = true;
    
    Logger.debug("GLSurfaceView.setRenderer");
  }
  
  @Override
  public final void onPause2()
  {
    super.onPause2();
    if (AppState.debugMode) Logger.debug("GLSurfaceView::onPause()" + toString());
    // From here on queueEvent2 holds tasks back instead of queuing them.
    this.resumed = false;
  }
  
  @Override
  public final void onResume2()
  {
    super.onResume2();
    if (AppState.debugMode) Logger.debug("GLSurfaceView::onResume()" + toString());
    
    this.resumed = true;
    
    // Hand events queued while paused to the new GL context
    synchronized (pendingEvents) {
      for (Iterator localIterator = pendingEvents.iterator(); localIterator.hasNext();) { Runnable localRunnable = (Runnable)localIterator.next();
        // resumed is checked per item because an onPause2 on another thread can clear it mid-loop;
        // a skipped item stays in the list.
        if (!this.resumed) {
          Logger.error("can't throw reserved queueEvent @ surfaceCreated() GLSurfaceView::onResume()が来る前にここに来た？");
          continue;
        }
        if (!this.rendererSet) {
          Logger.error("Rendererがセットされてない状態でqueueEvent()使用としている：surfaceCreated()");
        }
        Logger.info("throw reserved queueEvent @ surfaceCreated() : 新たなGLコンテキストに対してGL関数の要求を投げる");
        // With resumed set, this call forwards the task to the superclass queue rather than
        // storing it again, and the entry is removed afterwards.
        queueEvent2(localRunnable);
        localIterator.remove();
      }
    }
  }
  
  public final void release() {
    Logger.debug("SurfaceView::release()");
    // Set before draining, so any queueEvent2 that comes later takes the run-at-once path.
    this.released = true;
    
    synchronized (pendingEvents) {
      for (Iterator localIterator = pendingEvents.iterator(); localIterator.hasNext();) { Runnable localRunnable = (Runnable)localIterator.next();
        Logger.error("GLSurfaceView::release() to be end force");
        
        // GLTask entries are executed, other runnables are dropped, and every entry is removed.
        if ((localRunnable instanceof GLTask)) {
          ((GLTask)localRunnable).execute();
        }
        
        localIterator.remove();
      }
    }
  }
  
  public final boolean onTouchEvent(MotionEvent paramMotionEvent)
  {
    // The return value comes from TouchManager, which decides whether the event was consumed.
    return touchInput.dispatchTouch(paramMotionEvent);
  }
  
  public final void surfaceChanged(SurfaceHolder paramSurfaceHolder, int paramInt1, int paramInt2, int paramInt3)
  {
    super.surfaceChanged(paramSurfaceHolder, paramInt1, paramInt2, paramInt3);
    Logger.debug("GLSurfaceView::surfaceChanged(" + paramInt2 + "," + paramInt3 + ")");
  }
  
  public final void surfaceCreated(SurfaceHolder paramSurfaceHolder)
  {
    super.surfaceCreated(paramSurfaceHolder);
    if (AppState.debugMode) Logger.debug("GLSurfaceView::surfaceCreated()" + toString());
  }
  
  public final void surfaceDestroyed(SurfaceHolder paramSurfaceHolder)
  {
    super.surfaceDestroyed(paramSurfaceHolder);
    Logger.debug("GLSurfaceView::surfaceDestroyed()");
  }
}
