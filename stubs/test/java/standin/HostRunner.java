package standin;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

import java.util.ArrayList;

/**
 * Stand-in (host only): the Robolectric runner of the tests and of the start example. Robolectric
 * never loads javax.* classes into its Android sandbox, so EGL10/EGLContext would come from the
 * outer class loader, whose EGLImpl has no native library and which the EGL stand-in (a shadow)
 * cannot reach. This runner also loads the khronos EGL/GL classes inside the sandbox, where they
 * are instrumented like the rest of the framework (as is gles_jni, whose GL calls become no-ops)
 * and EglStandIn answers for the device's EGL.
 */
public class HostRunner extends RobolectricTestRunner {
	private static final String KHRONOS = "javax.microedition.khronos.";
	private static final String GLES = "com.google.android.gles_jni.";

	public HostRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		final InstrumentationConfiguration.Builder b =
				new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method));
		b.addInstrumentedPackage(KHRONOS);
		b.addInstrumentedPackage(GLES);
		return new InstrumentationConfiguration(b.classNameTranslations, b.interceptedMethods,
				new ArrayList<>(b.instrumentedPackages), b.instrumentedClasses, b.classesToNotAcquire,
				b.packagesToNotAcquire, b.classesToNotInstrument, b.packagesToNotInstrument,
				b.classesToNotInstrumentRegex) {
			@Override
			public boolean shouldAcquire(String name) {
				return name.startsWith(KHRONOS) || super.shouldAcquire(name);
			}
		};
	}
}
