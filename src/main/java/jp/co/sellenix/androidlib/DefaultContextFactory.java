package jp.co.sellenix.androidlib;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;

/**
 * OpenGL ES 1.x の EGLContext を生成、破棄する
 *
 */
final class DefaultContextFactory implements EGLContextFactory {
	@Override
	public final EGLContext createContext (final EGL10 egl, final EGLDisplay display, final EGLConfig config) {
		// No attribute list: the default client version is OpenGL ES 1.x.
		return egl.eglCreateContext (display, config, EGL10.EGL_NO_CONTEXT, null);
	}

	@Override
	public final void destroyContext (final EGL10 egl, final EGLDisplay display, final EGLContext context) {
		if (!egl.eglDestroyContext (display, context)) {
			throw new RuntimeException ("eglDestroyContext failed: " + egl.eglGetError ());
		}
	}
}
