/*
 * Chooses an EGLConfig in two eglChooseConfig passes: the first only counts the matches, the
 * second fetches them into an array of that size. A subclass then picks one config through
 * chooseMatchingConfig. No matches, or a null pick, becomes an IllegalArgumentException.
 */
package jp.co.sellenix.androidlib;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

/**
 * 属性指定に一致する EGLConfig 群から一つを選択する基底クラス
 *
 */
abstract class BaseConfigChooser implements EGLConfigChooser {

	/**
	 * EGL attribute list passed unchanged to both eglChooseConfig calls.
	 */
	protected int[] configSpec;

	abstract EGLConfig chooseMatchingConfig (EGL10 egl, EGLDisplay display, EGLConfig[] configs);

	public BaseConfigChooser (final int[] configSpec) {
		this.configSpec = configSpec;
	}

	@Override
	public final EGLConfig chooseConfig (final EGL10 egl, final EGLDisplay display) {
		final int[] num_config = new int[1];
		// With a null array this call only writes the number of matching configs into
		// num_config[0].
		egl.eglChooseConfig (display, configSpec, null, 0, num_config);

		final int numConfigs = num_config[0];

		if (numConfigs <= 0) {
			throw new IllegalArgumentException ("No configs match configSpec");
		}

		final EGLConfig[] configs = new EGLConfig[numConfigs];
		egl.eglChooseConfig (display, configSpec, configs, numConfigs, num_config);
		final EGLConfig config = chooseMatchingConfig (egl, display, configs);
		// A subclass returns null when none of the configs suits it; that is reported here as an
		// exception.
		if (config == null) {
			throw new IllegalArgumentException ("No config chosen");
		}
		return config;
	}
}
