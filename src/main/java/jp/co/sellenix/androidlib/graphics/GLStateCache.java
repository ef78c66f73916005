/*
 * Mirrors a few GL ES 1.0 fixed-function states in static fields, so each setter calls GL only
 * when the requested value differs from the cached one. The mirror is right only if every change
 * to these states goes through this class. reset returns the mirror to GL's default values without
 * any GL call, so after it the mirror matches only a context that is in its default state.
 */
package jp.co.sellenix.androidlib.graphics;

import android.opengl.GLES10;

public final class GLStateCache {
    /**
     * The per-unit flag arrays are indexed in step with this array.
     */
    private static final int[] texUnits = new int[]{GLES10.GL_TEXTURE0, GLES10.GL_TEXTURE1, GLES10.GL_TEXTURE2};
    /**
     * -1 means that no unit has been recorded yet; setTexture2D records 0 without calling
     * glActiveTexture.
     */
    private static int activeUnit = -1;
    private static boolean[] texCoordEnabled = new boolean[texUnits.length];
    private static boolean blendEnabled = false;
    private static boolean colorArrayEnabled = false;
    private static boolean vertexArrayEnabled = false;
    private static BlendMode blendMode = BlendMode.None;
    private static boolean[] texCoordArrayEnabled = new boolean[texUnits.length];

    static {
        for (int i = 0; i < texUnits.length; i++) {
            texCoordEnabled[i] = false;
            texCoordArrayEnabled[i] = false;
        }
    }

    public static void reset() {
        activeUnit = -1;
        for (int i = 0; i < texUnits.length; i++) {
            texCoordEnabled[i] = false;
            texCoordArrayEnabled[i] = false;
        }
        blendEnabled = false;
        colorArrayEnabled = false;
        vertexArrayEnabled = false;
        blendMode = BlendMode.None;
    }

    public static void setTexturing(boolean v) {
        setTexture2D(v);
    }

    // only texture unit 0 is tracked here
    private static void setTexture2D(boolean v) {
        int[] units = texUnits;
        if (activeUnit != 0) {
            activeUnit = 0;
        }
        // Only a change reaches GL; for example, two setTexturing(true) calls in a row enable
        // GL_TEXTURE_2D once.
        if (texCoordEnabled[0] != v) {
            texCoordEnabled[0] = v;
            if (v) {
                GLES10.glEnable(GLES10.GL_TEXTURE_2D);
            } else {
                GLES10.glDisable(GLES10.GL_TEXTURE_2D);
            }
        }
    }

    public static void setTexCoordArray(boolean v) {
        // With no unit recorded, calling setTexture2D with the cached value records unit 0 and
        // leaves texturing unchanged, so the index below is valid.
        if (activeUnit < 0 || activeUnit >= texUnits.length) {
            setTexture2D(texCoordEnabled[0]);
        }
        if (activeUnit >= 0 && activeUnit < texUnits.length && texCoordArrayEnabled[activeUnit] != v) {
            texCoordArrayEnabled[activeUnit] = v;
            if (v) {
                GLES10.glEnableClientState(GLES10.GL_TEXTURE_COORD_ARRAY);
            } else {
                GLES10.glDisableClientState(GLES10.GL_TEXTURE_COORD_ARRAY);
            }
        }
    }

    public static void setBlend(boolean v) {
        if (blendEnabled != v) {
            blendEnabled = v;
            if (v) {
                GLES10.glEnable(GLES10.GL_BLEND);
            } else {
                GLES10.glDisable(GLES10.GL_BLEND);
            }
        }
    }

    /**
     * Add blends additively by source alpha, and One copies the source over the destination. Any
     * other mode, None included, uses standard alpha blending. Because the cache starts at None, a
     * first setBlendMode(None) makes no GL call.
     */
    public static void setBlendMode(BlendMode mode) {
        if (blendMode != mode) {
            blendMode = mode;
            switch (blendMode) {
                case Add:
                    GLES10.glBlendFunc(GLES10.GL_SRC_ALPHA, GLES10.GL_ONE);
                    return;
                case One:
                    GLES10.glBlendFunc(GLES10.GL_ONE, GLES10.GL_ZERO);
                    return;
                default:
                    GLES10.glBlendFunc(GLES10.GL_SRC_ALPHA, GLES10.GL_ONE_MINUS_SRC_ALPHA);
                    return;
            }
        }
    }

    /**
     * There is no matching disable here. reset clears only the flag, so the next call enables the
     * array again in GL.
     */
    public static void enableVertexArray() {
        if (!vertexArrayEnabled) {
            vertexArrayEnabled = true;
            GLES10.glEnableClientState(GLES10.GL_VERTEX_ARRAY);
        }
    }

    /**
     * Same one-way rule as enableVertexArray, for the colour array.
     */
    public static void enableColorArray() {
        if (!colorArrayEnabled) {
            colorArrayEnabled = true;
            GLES10.glEnableClientState(GLES10.GL_COLOR_ARRAY);
        }
    }
}
