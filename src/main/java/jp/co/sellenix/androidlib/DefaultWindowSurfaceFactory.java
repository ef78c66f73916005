/*
 * Creates and destroys EGL window surfaces for a native window by forwarding straight to EGL10. It
 * is the window-surface factory that GlSurfaceView.setRenderer installs when none is set.
 */
package jp.co.sellenix.androidlib;

import android.opengl.GLSurfaceView.EGLWindowSurfaceFactory;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

/**
 * ウィンドウサーフェスの生成と破棄を行う
 *
 */
final class DefaultWindowSurfaceFactory implements EGLWindowSurfaceFactory {
	@Override
	public final EGLSurface createWindowSurface (final EGL10 egl, final EGLDisplay display, final EGLConfig config, final Object nativeWindow) {
		// A null attribute list requests EGL's default surface attributes.
		return egl.eglCreateWindowSurface (display, config, nativeWindow, null);
	}

	@Override
	public final void destroySurface (final EGL10 egl, final EGLDisplay display, final EGLSurface surface) {
		egl.eglDestroySurface (display, surface);
	}
}
