/*
 * UI-side calls (pause, resume, surface created or destroyed, resize, queued events, exit) only
 * set fields under GlSurfaceView.lock and notifyAll; the thread's loop wakes, rechecks every flag
 * and decides whether to release, create or draw. EGL objects are made lazily: the context once
 * drawing becomes possible, the surface after it, and the renderer hears onSurfaceCreated2 and
 * onSurfaceChanged2 on that same pass. Renderer callbacks, events and buffer swaps run outside the
 * lock. onSurfaceDestroyed and onDetach block their caller until the thread has dropped the
 * surface or ended.
 */
package jp.co.sellenix.androidlib;

import android.opengl.GLDebugHelper;
import android.opengl.GLSurfaceView;

import java.util.ArrayList;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGL11;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL;
import javax.microedition.khronos.opengles.GL10;

import jp.co.sellenix.androidlib.util.Logger;

/**
 * GlSurfaceView の描画スレッド
 * EGL で config、コンテキスト、ウィンドウサーフェスを用意し、描画できる間は
 * キューに積まれたイベントの実行と Renderer.onDrawFrame を繰り返す。
 * 状態はすべて GlSurfaceView.lock で守る。
 */
final class RenderThread extends Thread {
	private final GlSurfaceView view;
	private final Renderer renderer;
	/**
	 * FIFO of work for the GL thread; one event is taken per pass, and a pass that runs an event
	 * skips drawing, so a backlog delays frames until it drains.
	 */
	private final ArrayList<Runnable> events = new ArrayList<Runnable> ();

	// GlSurfaceView.lock で守る状態
	private boolean exitRequested = false;
	private boolean exited = false;
	private boolean paused = false;
	private boolean hasSurface = false;
	private boolean surfaceBad = false;
	/**
	 * Starts true, and each new surface sets it again, so the renderer gets a size before its
	 * first frame.
	 */
	private boolean sizeChanged = true;
	private int width = 0;
	private int height = 0;

	// EGL (このスレッドだけが触る)
	private EGL10 egl = null;
	private EGLDisplay display = null;
	private EGLConfig config = null;
	private EGLContext context = null;
	private EGLSurface surface = null;
	private GL10 gl = null;

	RenderThread (final GlSurfaceView view, final Renderer renderer) {
		super("RenderThread");
		this.view = view;
		this.renderer = renderer;
	}

	@Override
	public void run () {
		try {
			guardedRun ();
		} catch (final InterruptedException e) {
			// 終了要求
		} finally {
			// Runs whether guardedRun returned on exit, was interrupted or threw; setting exited
			// and notifying lets onDetach and onSurfaceDestroyed stop waiting.
			synchronized (GlSurfaceView.lock) {
				releaseSurface ();
				releaseContext ();
				if (display != null) {
					egl.eglTerminate (display);
					display = null;
				}
				exited = true;
				GlSurfaceView.lock.notifyAll ();
			}
			Logger.debug ("RenderThread end");
		}
	}

	private void guardedRun () throws InterruptedException {
		egl = (EGL10) EGLContext.getEGL ();
		display = egl.eglGetDisplay (EGL10.EGL_DEFAULT_DISPLAY);
		if (display == EGL10.EGL_NO_DISPLAY) {
			throw new RuntimeException ("eglGetDisplay failed");
		}
		// The two-element array receives the EGL version and is not kept.
		if (!egl.eglInitialize (display, new int[2])) {
			throw new RuntimeException ("eglInitialize failed");
		}

		while (true) {
			Runnable event = null;
			// Decisions made under the lock are copied into these locals so the renderer and
			// events run without holding it.
			boolean created = false;
			boolean changed = false;
			int w = 0;
			int h = 0;

			synchronized (GlSurfaceView.lock) {
				while (true) {
					if (exitRequested) {
						return;
					}
					// Paused or without a window, the surface goes; the context goes too unless it is
					// to be preserved.
					if (paused || !hasSurface) {
						releaseSurface ();
					}
					if (paused && !view.preserveEglContext) {
						releaseContext ();
					}
					// Nothing is created or drawn until onWindowResize has given a positive width
					// and height.
					if (!paused && hasSurface && !surfaceBad && (width > 0) && (height > 0)) {
						if (context == null) {
							createContext ();
							created = true;
						}
						if (surface == null) {
							if (!createSurface ()) {
								// Once marked bad, the surface is not retried on the next check;
								// the thread waits until onSurfaceCreated clears the flag.
								surfaceBad = true;
								continue;
							}
							sizeChanged = true;
						}
						changed = sizeChanged;
						sizeChanged = false;
						w = width;
						h = height;
						// Queued events run only with the context current, before the next frame.
						if (!events.isEmpty ()) {
							event = events.remove (0);
						}
						break;
					}
					// Any setter's notifyAll wakes this, and the loop rechecks every condition
					// from the top.
					GlSurfaceView.lock.wait ();
				}
			}

			if (created) {
				renderer.onSurfaceCreated2 (gl);
			}
			if (changed) {
				renderer.onSurfaceChanged2 (gl, w, h);
			}
			if (event != null) {
				event.run ();
				continue;
			}

			renderer.onDrawFrame (gl);
			if (!egl.eglSwapBuffers (display, surface)) {
				final int error = egl.eglGetError ();
				Logger.error ("eglSwapBuffers failed: " + error);
				// Other swap errors are only logged, and drawing continues with the same surface.
				if (error == EGL11.EGL_CONTEXT_LOST) {
					// A new context is made on the next pass, and the renderer is told again.
					synchronized (GlSurfaceView.lock) {
						releaseSurface ();
						releaseContext ();
					}
				}
			}
		}
	}

	/**
	 * EGLConfig を選択し、コンテキストを作る
	 */
	private void createContext () {
		config = view.configChooser.chooseConfig (egl, display);
		context = view.contextFactory.createContext (egl, display, config);
		if ((context == null) || (context == EGL10.EGL_NO_CONTEXT)) {
			context = null;
			throw new RuntimeException ("createContext failed: " + egl.eglGetError ());
		}
		GL glInterface = context.getGL ();
		if (view.glWrapper != null) {
			glInterface = view.glWrapper.wrap (glInterface);
		}
		// The error-checking wrapper goes outside any wrapper from glWrapper.
		if ((view.debugFlags & GLSurfaceView.DEBUG_CHECK_GL_ERROR) != 0) {
			glInterface = GLDebugHelper.wrap (glInterface, GLDebugHelper.CONFIG_CHECK_GL_ERROR, null);
		}
		gl = (GL10) glInterface;
	}

	/**
	 * ウィンドウサーフェスを作り、コンテキストをカレントにする
	 * @return 失敗した場合は false
	 */
	private boolean createSurface () {
		surface = view.surfaceFactory.createWindowSurface (egl, display, config, view.getHolder ());
		if ((surface == null) || (surface == EGL10.EGL_NO_SURFACE)) {
			surface = null;
			Logger.error ("createWindowSurface failed: " + egl.eglGetError ());
			return false;
		}
		// On failure the surface is destroyed again, leaving surface null so the caller's
		// bad-surface path applies.
		if (!egl.eglMakeCurrent (display, surface, surface, context)) {
			Logger.error ("eglMakeCurrent failed: " + egl.eglGetError ());
			releaseSurface ();
			return false;
		}
		return true;
	}

	/**
	 * 呼び出し側は GlSurfaceView.lock を持っていること。onSurfaceDestroyed の待ちを起こす
	 */
	private void releaseSurface () {
		if (surface != null) {
			// The surface is unbound from the current context before being destroyed.
			egl.eglMakeCurrent (display, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
			view.surfaceFactory.destroySurface (egl, display, surface);
			surface = null;
			// Wakes onSurfaceDestroyed, which waits for surface to become null.
			GlSurfaceView.lock.notifyAll ();
		}
	}

	private void releaseContext () {
		if (context != null) {
			view.contextFactory.destroyContext (egl, display, context);
			context = null;
			gl = null;
		}
	}

	/**
	 * GL スレッドで実行するイベントを積む
	 */
	public void queueEvent (final Runnable r) {
		if (r == null) {
			throw new IllegalArgumentException ("r must not be null");
		}
		synchronized (GlSurfaceView.lock) {
			events.add (r);
			GlSurfaceView.lock.notifyAll ();
		}
	}

	/**
	 * 描画を止める。GlSurfaceView.onPause2 (Activity の一時停止時) から呼ばれる。
	 */
	public void onPause () {
		synchronized (GlSurfaceView.lock) {
			paused = true;
			GlSurfaceView.lock.notifyAll ();
		}
	}

	/**
	 * 描画を再開する。GlSurfaceView.onResume2 (Activity の再開時) から呼ばれる。
	 */
	public void onResume () {
		synchronized (GlSurfaceView.lock) {
			paused = false;
			GlSurfaceView.lock.notifyAll ();
		}
	}

	public void onSurfaceCreated () {
		synchronized (GlSurfaceView.lock) {
			hasSurface = true;
			surfaceBad = false;
			GlSurfaceView.lock.notifyAll ();
		}
	}

	/**
	 * サーフェスを手放すまで待つ。これが戻った後はウィンドウに触れない
	 */
	public void onSurfaceDestroyed () {
		synchronized (GlSurfaceView.lock) {
			hasSurface = false;
			GlSurfaceView.lock.notifyAll ();
			// Also stops waiting if the thread has exited or died, so a caller cannot wait on a
			// thread that will never release the surface.
			while ((surface != null) && !exited && isAlive ()) {
				try {
					GlSurfaceView.lock.wait ();
				} catch (final InterruptedException e) {
					// Restores the interrupt flag and returns without the surface having been
					// released.
					Thread.currentThread ().interrupt ();
					break;
				}
			}
		}
	}

	public void onWindowResize (final int w, final int h) {
		synchronized (GlSurfaceView.lock) {
			width = w;
			height = h;
			sizeChanged = true;
			GlSurfaceView.lock.notifyAll ();
		}
	}

	/**
	 * スレッドに終了を要求する
	 */
	public void requestExit () {
		synchronized (GlSurfaceView.lock) {
			exitRequested = true;
			GlSurfaceView.lock.notifyAll ();
		}
	}

	/**
	 * ビューがウィンドウから外れた。スレッドを終了させ、終わるまで待つ
	 */
	public void onDetach () {
		synchronized (GlSurfaceView.lock) {
			exitRequested = true;
			GlSurfaceView.lock.notifyAll ();
			// Returns once run's cleanup sets exited, or if the thread is no longer alive.
			while (!exited && isAlive ()) {
				try {
					GlSurfaceView.lock.wait ();
				} catch (final InterruptedException e) {
					Thread.currentThread ().interrupt ();
					break;
				}
			}
		}
	}
}
