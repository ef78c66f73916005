/*
 * Strategy for creating and destroying the EGLContext that rendering runs in, using a display and
 * config.
 */
package jp.co.sellenix.androidlib;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;

/**
 * EGLContext の生成と破棄を行うインターフェース
 *
 */
public interface EGLContextFactory {

	EGLContext createContext (EGL10 egl, EGLDisplay display, EGLConfig config);

	void destroyContext (EGL10 egl, EGLDisplay display, EGLContext context);
}
