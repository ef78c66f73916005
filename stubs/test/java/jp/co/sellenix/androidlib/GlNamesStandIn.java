package jp.co.sellenix.androidlib;

import android.opengl.GLES10;
import android.opengl.GLES11;

import java.util.concurrent.atomic.AtomicInteger;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * STAND-IN (host only): Robolectric shadows of android.opengl.GLES10/GLES11 name generation. The
 * host's GL calls are no-ops, so glGenTextures/glGenBuffers would leave every name 0, which the
 * code reads as "no texture/buffer made" (the font cache then never uploads its glyphs and the
 * text areas never become ready). Like a driver, these hand out fresh non-zero names; every other
 * GL call stays a no-op. Registered in robolectric.properties (GlNamesStandIn and
 * GlNamesStandIn$Buffers).
 */
@Implements(GLES10.class)
public class GlNamesStandIn {
	private static final AtomicInteger names = new AtomicInteger();

	@Implementation
	protected static void glGenTextures(int n, int[] textures, int offset) {
		for (int i = 0; i < n; i++) {
			textures[offset + i] = names.incrementAndGet();
		}
	}

	/** Buffer names (vertex buffers of sprites and text areas). */
	@Implements(GLES11.class)
	public static class Buffers {
		@Implementation
		protected static void glGenBuffers(int n, int[] buffers, int offset) {
			glGenTextures(n, buffers, offset);
		}
	}
}
