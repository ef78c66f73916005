package jp.co.sellenix.androidlib;

import com.google.android.gles_jni.EGLContextImpl;
import com.google.android.gles_jni.EGLDisplayImpl;
import com.google.android.gles_jni.EGLImpl;
import com.google.android.gles_jni.EGLSurfaceImpl;

import java.lang.reflect.Constructor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * STAND-IN (host only): a Robolectric shadow of com.google.android.gles_jni.EGLImpl, the EGL10
 * behind EGLContext.getEGL(). The host has no EGL driver, so the native calls would find no
 * config and the project's render thread (RenderThread) could not start. This stand-in answers
 * like a display with one RGBA8888 config (depth 16): display, context and window surface are
 * made, every call succeeds, and eglSwapBuffers waits one 60 Hz frame as a vsync'd display does.
 * The GL calls themselves stay no-ops on the host. Registered in robolectric.properties.
 */
@Implements(EGLImpl.class)
public class EglStandIn {
	private static final int[] ATTRIBUTES = {
		EGL10.EGL_RED_SIZE, 8, EGL10.EGL_GREEN_SIZE, 8, EGL10.EGL_BLUE_SIZE, 8, EGL10.EGL_ALPHA_SIZE, 8,
		EGL10.EGL_DEPTH_SIZE, 16, EGL10.EGL_STENCIL_SIZE, 0,
	};
	private static final long FRAME_MILLIS = 16;

	private final AtomicLong handles = new AtomicLong(1);
	private final EGLDisplay display = new EGLDisplayImpl(1);
	private final EGLConfig config = newConfig();

	/** EGLConfigImpl's constructor is package-private. */
	private static EGLConfig newConfig() {
		try {
			Constructor<?> c = Class.forName("com.google.android.gles_jni.EGLConfigImpl").getDeclaredConstructor(long.class);
			c.setAccessible(true);
			return (EGLConfig) c.newInstance(1L);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	@Implementation
	protected EGLDisplay eglGetDisplay(Object nativeDisplay) {
		return display;
	}

	@Implementation
	protected boolean eglInitialize(EGLDisplay d, int[] majorMinor) {
		if (majorMinor != null && majorMinor.length >= 2) {
			majorMinor[0] = 1;
			majorMinor[1] = 4;
		}
		return true;
	}

	@Implementation
	protected boolean eglChooseConfig(EGLDisplay d, int[] attribList, EGLConfig[] configs, int configSize, int[] numConfig) {
		if (configs != null && configSize > 0) {
			configs[0] = config;
		}
		if (numConfig != null) {
			numConfig[0] = 1;
		}
		return true;
	}

	@Implementation
	protected boolean eglGetConfigAttrib(EGLDisplay d, EGLConfig c, int attribute, int[] value) {
		value[0] = 0;
		for (int i = 0; i < ATTRIBUTES.length; i += 2) {
			if (ATTRIBUTES[i] == attribute) {
				value[0] = ATTRIBUTES[i + 1];
			}
		}
		return true;
	}

	@Implementation
	protected EGLContext eglCreateContext(EGLDisplay d, EGLConfig c, EGLContext share, int[] attribList) {
		return new EGLContextImpl(handles.incrementAndGet());
	}

	@Implementation
	protected EGLSurface eglCreateWindowSurface(EGLDisplay d, EGLConfig c, Object nativeWindow, int[] attribList) {
		return new EGLSurfaceImpl(handles.incrementAndGet());
	}

	@Implementation
	protected boolean eglMakeCurrent(EGLDisplay d, EGLSurface draw, EGLSurface read, EGLContext context) {
		return true;
	}

	@Implementation
	protected boolean eglSwapBuffers(EGLDisplay d, EGLSurface surface) {
		try {
			TimeUnit.MILLISECONDS.sleep(FRAME_MILLIS);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		return true;
	}

	@Implementation
	protected int eglGetError() {
		return EGL10.EGL_SUCCESS;
	}

	@Implementation
	protected boolean eglDestroySurface(EGLDisplay d, EGLSurface surface) {
		return true;
	}

	@Implementation
	protected boolean eglDestroyContext(EGLDisplay d, EGLContext context) {
		return true;
	}

	@Implementation
	protected boolean eglTerminate(EGLDisplay d) {
		return true;
	}
}
