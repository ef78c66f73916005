/*
 * SurfaceView that hands OpenGL ES rendering to a RenderThread and forwards surface and lifecycle
 * events to it. A config chooser may be set first, and setRenderer must then be called exactly
 * once; it fills in default factories and starts the thread. Forwarding methods assume that thread
 * exists. Static flags, shared by every instance, track whether a surface exists and whether it
 * changed during a pause; a change that arrives while paused is marked as created only on resume.
 */
package jp.co.sellenix.androidlib;

import android.content.Context;
import android.opengl.GLSurfaceView.EGLWindowSurfaceFactory;
import android.opengl.GLSurfaceView.GLWrapper;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * OpenGL ES 描画用の SurfaceView
 *
 */
public class GlSurfaceView extends SurfaceView implements SurfaceHolder.Callback {
	/**
	 * These flags are static, so all instances of this view share them.
	 */
	protected static boolean	surfaceCreatedFlag = false;
	protected static boolean	paused = false;
	protected static boolean	pendingSurfaceChange = false;

	static final SyncToken lock = new SyncToken();

	private RenderThread renderThread;

	public void queueEvent2 (final Runnable r) {
		// Valid only after setRenderer has created the render thread.
		renderThread.queueEvent (r);
	}

	public GlSurfaceView (final Context context) {
		super(context);
		initHolder ();
	}

	public GlSurfaceView (final Context context, final AttributeSet attrs) {
		super(context, attrs);
		initHolder ();
	}

	protected void initHolder () {
		final SurfaceHolder holder = getHolder ();
		holder.addCallback (this);

		// Cleared on every construction, which also resets the flag for any other instance.
		surfaceCreatedFlag = false;
	}

	/**
	 * レンダラーが設定済みの場合は例外を投げる
	 */
	private void checkRendererNotSet () {
		if (renderThread != null) {
			throw new IllegalStateException ("setRenderer has already been called for this instance.");
		}
	}

	/**
	 * 深度バッファなしの EGLConfig 選択を設定する
	 */
	public final void requestExit () {
		// Like the other chooser setters, this throws if setRenderer has already run.
		setEGLConfigChooser (new SimpleConfigChooser (false));
	}

	/**
	 * EGLConfig の選択方法を設定する。setRenderer() より前に呼ぶこと
	 * @param configChooser
	 */
	private void setEGLConfigChooser (final EGLConfigChooser configChooser) {
		checkRendererNotSet ();
		this.configChooser = configChooser;
	}

	/**
	 * デバッグフラグを設定する
	 * @param debugFlags
	 */
	public final void setDebugFlags (final int debugFlags) {
		this.debugFlags = debugFlags;
	}

	/**
	 * レンダラーを設定し、未設定の各ファクトリを既定のものにしてレンダースレッドを開始する
	 * @param renderer
	 */
	public void setRenderer (final Renderer renderer) {
		checkRendererNotSet ();
		// Defaults are used only for factories still null at this point; glWrapper is left as it
		// is.
		if (configChooser == null) {
			configChooser = new SimpleConfigChooser (true);
		}
		if (contextFactory == null) {
			contextFactory = new DefaultContextFactory ();
		}
		if (surfaceFactory == null) {
			surfaceFactory = new DefaultWindowSurfaceFactory ();
		}

		// The thread starts immediately, and because renderThread is now set, any later
		// setRenderer or chooser call throws.
		renderThread = new RenderThread (this, renderer);
		renderThread.start ();
	}

	/**
	 * RGBA8888 の EGLConfig 選択を設定する
	 */
	public final void useRgb8888 () {
		// Requests the config closest to 8 bits per RGBA channel; with a depth of 0, any depth
		// size passes the filter.
		setEGLConfigChooser (new ComponentSizeChooser (8, 8, 8, 8, 0));
	}

	/**
	 * レンダースレッドに終了を要求する
	 */
	public final void requestExitAndWait () {
		renderThread.requestExit ();
	}

	public void onPause2 () {
		// paused is set before forwarding, so surface changes that arrive during the pause are
		// deferred.
		paused = true;
		renderThread.onPause ();
	}

	public void onResume2 () {
		paused = false;
		// A surface change deferred during the pause now counts as creation; the pending flag is
		// cleared only after the thread has resumed.
		if (pendingSurfaceChange == true) {
			surfaceCreatedFlag = true;
		}
		renderThread.onResume ();
		pendingSurfaceChange = false;
	}

	@Override
	protected void onDetachedFromWindow () {
		super.onDetachedFromWindow ();
		renderThread.onDetach ();
	}

	@Override
	public void surfaceChanged (final SurfaceHolder holder, final int format, final int width, final int height)
	{
		// paused 中はサーフェス変更の反映を保留する
		if (surfaceCreatedFlag == false) {
			if (paused == false) {
				surfaceCreatedFlag = true;
			} else {
				pendingSurfaceChange = true;
			}
		}

		renderThread.onWindowResize (width, height);
	}

	@Override
	public void surfaceCreated (final SurfaceHolder holder) {
		renderThread.onSurfaceCreated ();

		// While paused, creation leaves the flag unset so that surfaceChanged or onResume2 sets it
		// later.
		if ((surfaceCreatedFlag == false) && (paused == false)) {
			surfaceCreatedFlag = true;
		}
	}

	@Override
	public void surfaceDestroyed (final SurfaceHolder holder) {
		renderThread.onSurfaceDestroyed ();
		// Both flags are cleared so that the next creation or change starts from scratch.
		surfaceCreatedFlag = false;
		pendingSurfaceChange = false;
	}

	boolean preserveEglContext = true;
	/**
	 * Set by a chooser setter, or by setRenderer when still null.
	 */
	EGLConfigChooser configChooser;
	EGLContextFactory contextFactory;
	EGLWindowSurfaceFactory surfaceFactory;
	GLWrapper glWrapper;
	int debugFlags;
}
