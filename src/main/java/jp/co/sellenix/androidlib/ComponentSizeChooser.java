/*
 * Selects the EGLConfig whose RGBA sizes are closest to the requested ones. eglChooseConfig first
 * narrows the list using the size attributes, which EGL treats as minimums, with stencil 0. This
 * class then keeps only configs with enough depth and stencil bits and scores each one by the sum
 * of its absolute colour-size differences.
 */
package jp.co.sellenix.androidlib;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

/**
 * 指定した各色成分のサイズに最も近い EGLConfig を選択する
 *
 */
class ComponentSizeChooser extends BaseConfigChooser {
	/**
	 * One-element scratch buffer reused by every getConfigAttrib call on this instance.
	 */
	private int[] value;

	public ComponentSizeChooser (final int redSize, final int greenSize, final int blueSize, final int alphaSize, final int depthSize) {
		super(new int[] { EGL10.EGL_RED_SIZE, redSize, EGL10.EGL_GREEN_SIZE, greenSize, EGL10.EGL_BLUE_SIZE, blueSize, EGL10.EGL_ALPHA_SIZE, alphaSize,
				EGL10.EGL_DEPTH_SIZE, depthSize, EGL10.EGL_STENCIL_SIZE, 0, EGL10.EGL_NONE });
		value = new int[1];
		this.redSize = redSize;
		this.greenSize = greenSize;
		this.blueSize = blueSize;
		this.alphaSize = alphaSize;
		this.depthSize = depthSize;
		this.stencilSize = 0;
	}

	private int getConfigAttrib (final EGL10 egl, final EGLDisplay display, final EGLConfig config, final int attribute) {
		// A failed attribute query counts as 0.
		return egl.eglGetConfigAttrib (display, config, attribute, value) ? value[0] : 0;
	}

	@Override
	public final EGLConfig chooseMatchingConfig (final EGL10 egl, final EGLDisplay display, final EGLConfig[] configs) {
		EGLConfig closestConfig = null;
		// Acts as the starting best distance; a config scoring 1000 or more is never chosen.
		int closestDistance = 1000;
		for (final EGLConfig config : configs) {
			final int d = getConfigAttrib (egl, display, config, EGL10.EGL_DEPTH_SIZE);
			final int s = getConfigAttrib (egl, display, config, EGL10.EGL_STENCIL_SIZE);
			if ((d >= depthSize) && (s >= stencilSize)) {
				final int r = getConfigAttrib (egl, display, config, EGL10.EGL_RED_SIZE);
				final int g = getConfigAttrib (egl, display, config, EGL10.EGL_GREEN_SIZE);
				final int b = getConfigAttrib (egl, display, config, EGL10.EGL_BLUE_SIZE);
				final int a = getConfigAttrib (egl, display, config, EGL10.EGL_ALPHA_SIZE);
				// Example: asking for 8,8,8,8 and seeing 5,6,5,0 gives 3+2+3+8=16, while 8,8,8,8
				// gives 0 and wins; with strict less-than, the first of several equal scores is
				// kept.
				final int distance = Math.abs (r - redSize) + Math.abs (g - greenSize) + Math.abs (b - blueSize) + Math.abs (a - alphaSize);
				if (distance < closestDistance) {
					closestDistance = distance;
					closestConfig = config;
				}
			}
		}
		// Null when no config passed the depth and stencil check; the base class turns that into
		// an exception.
		return closestConfig;
	}

	protected int redSize;
	protected int greenSize;
	protected int blueSize;
	protected int alphaSize;
	protected int depthSize;
	protected int stencilSize;
}
