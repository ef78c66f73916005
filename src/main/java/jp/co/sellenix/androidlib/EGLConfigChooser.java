/*
 * Strategy for choosing one EGLConfig for an EGL display, implemented by BaseConfigChooser.
 */
package jp.co.sellenix.androidlib;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

/**
 * EGLConfig を選択するインターフェース
 *
 */
public interface EGLConfigChooser {

	EGLConfig chooseConfig (EGL10 egl, EGLDisplay display);
}
