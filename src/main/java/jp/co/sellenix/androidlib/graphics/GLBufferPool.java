/*
 * Caches scratch arrays and direct NIO buffers so repeated GL calls reuse storage instead of
 * allocating. Arrays are keyed by the requested size and zero-filled on each get. Float and byte
 * buffers are keyed by the source array's length, refilled from it and rewound to position 0. Each
 * map holds its own objects, so a buffer taken from one map is not overwritten by calls that go to
 * another. One offscreen byte buffer grows to fit the requested size, and checkGlError drains the
 * GL error queue in debug mode.
 */
package jp.co.sellenix.androidlib.graphics;

import android.opengl.GLES10;
import android.opengl.GLU;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import jp.co.sellenix.androidlib.AppState;
import jp.co.sellenix.androidlib.util.Logger;

public final class GLBufferPool {
    /**
     * The offscreen buffer and the width and height it was sized for; -1 means that none was
     * allocated or the last allocation failed.
     */
    private static ByteBuffer offscreenBuffer = null;
    private static int offscreenWidth = -1;
    private static int offscreenHeight = -1;
    /**
     * Each map keeps one object per size key, and this class never removes entries.
     */
    private static Map intArrays = Collections.synchronizedMap(new HashMap());
    private static Map floatArrays = Collections.synchronizedMap(new HashMap());
    private static Map floatArraysA = Collections.synchronizedMap(new HashMap());
    private static Map floatArraysB = Collections.synchronizedMap(new HashMap());
    private static Map extraBuffers = Collections.synchronizedMap(new HashMap());
    private static Map floatBuffers = Collections.synchronizedMap(new HashMap());
    private static Map floatBuffersB = Collections.synchronizedMap(new HashMap());
    private static Map floatBuffersC = Collections.synchronizedMap(new HashMap());
    private static Map byteBuffers = Collections.synchronizedMap(new HashMap());

    // reuses the offscreen buffer while it is large enough, otherwise reallocates it
    public static ByteBuffer getOffscreenByteBuffer2(int width, int height) {
        ByteBuffer byteBuffer = null;
        // Zero or negative dimensions skip everything and return null.
        if (width > 0 && height > 0) {
            // Reallocates when either dimension is larger than the stored one. For example,
            // 256x128 followed by 128x256 allocates twice, and the stored size becomes 128x256. A
            // smaller request returns the existing buffer as it is, with no reset of its position.
            if (offscreenWidth < width || offscreenHeight < height || offscreenBuffer == null) {
                try {
                    if (offscreenBuffer != null) {
                        Logger.debug("getOffscreenByteBuffer():既に別のサイズでオフスクリーンバッファが作られていたので一旦開放(" + offscreenWidth + "," + offscreenHeight + ")");
                        // Drops the old reference and asks for a collection before allocating, so
                        // the old and new buffers need not both be live.
                        offscreenBuffer = null;
                        System.gc();
                    }
                    // Uses 4 bytes per pixel, so 320x240 gives 307200 bytes. A product past int
                    // range turns negative, allocateDirect throws, and the catch below handles it.
                    offscreenBuffer = ByteBuffer.allocateDirect(width * (height * 4));
                    if (offscreenBuffer != null) {
                        offscreenBuffer.order(ByteOrder.nativeOrder());
                        offscreenBuffer.position(0);
                    }
                    offscreenWidth = width;
                    offscreenHeight = height;
                } catch (Exception e) {
                    offscreenBuffer = null;
                    offscreenWidth = -1;
                    offscreenHeight = -1;
                }
            }
            byteBuffer = offscreenBuffer;
        }
        return byteBuffer;
    }

    /**
     * The key is array.length, not length, so the buffer always fits the whole array while only
     * the first length floats are copied. For example, a 12-float array with length 8 gets a
     * 12-float buffer holding 8 new values. position(0) keeps the limit at capacity, not at
     * length. A length larger than the array throws. Being static synchronized, this method
     * serializes with the other cache methods.
     */
    private static synchronized FloatBuffer fillFloatBuffer(Map dict, float[] array, int length) {
        FloatBuffer buf;
        if (dict.containsKey(array.length)) {
            buf = (FloatBuffer) dict.get(array.length);
            buf.clear();
            buf.put(array, 0, length);
            buf.position(0);
        } else {
            // Allocates 4 bytes per float, as a direct buffer in native byte order, which GL
            // pointer calls need.
            ByteBuffer byteBuf = ByteBuffer.allocateDirect(array.length * 4);
            byteBuf.order(ByteOrder.nativeOrder());
            buf = byteBuf.asFloatBuffer();
            buf.put(array, 0, length);
            buf.position(0);
            dict.put(array.length, buf);
        }
        return buf;
    }

    public static FloatBuffer toFloatBuffer(float[] array) {
        return toFloatBufferA(array, array.length);
    }

    public static FloatBuffer toFloatBufferA(float[] array, int length) {
        return fillFloatBuffer(floatBuffers, array, length);
    }

    /**
     * Does nothing unless AppState.debugMode is set; otherwise it logs each pending error, then
     * the number of errors read.
     */
    public static void checkGlError() {
        if (AppState.debugMode) {
            int cnt = 0;
            while (true) {
                int e = GLES10.glGetError();
                // The cap of 30 keeps the loop bounded if errors keep coming.
                if (e == GLES10.GL_NO_ERROR || cnt >= 30) {
                    break;
                }
                Logger.error("glGetError()=" + e + " : " + GLU.gluErrorString(e));
                cnt++;
            }
            if (cnt > 0) {
                Logger.error("glError()が" + cnt + "回ループした");
            }
        }
    }

    public static int[] getIntArray(int size) {
        return cachedIntArray(intArrays, size);
    }

    /**
     * Hands out the same array for every call with a given size and zero-fills it, so an earlier
     * caller's contents are wiped.
     */
    private static synchronized int[] cachedIntArray(Map dict, int size) {
        int[] a;
        int i = 0;
        if (dict.containsKey(size)) {
            a = (int[]) dict.get(size);
        } else {
            a = new int[size];
            dict.put(size, a);
        }
        while (i < a.length) {
            a[i] = 0;
            i++;
        }
        return a;
    }

    public static FloatBuffer toFloatBufferB(float[] array) {
        return toFloatBufferBSized(array, array.length);
    }

    public static FloatBuffer toFloatBufferBSized(float[] array, int length) {
        return fillFloatBuffer(floatBuffersB, array, length);
    }

    public static float[] getFloatArray(int size) {
        return cachedFloatArray(floatArrays, size);
    }

    /**
     * Same reuse and zero-fill rule as cachedIntArray, for float arrays.
     */
    private static synchronized float[] cachedFloatArray(Map dict, int size) {
        float[] a;
        if (dict.containsKey(size)) {
            a = (float[]) dict.get(size);
        } else {
            a = new float[size];
            dict.put(size, a);
        }
        for (int i = 0; i < a.length; i++) {
            a[i] = 0.0f;
        }
        return a;
    }

    public static FloatBuffer toFloatBufferC(float[] array) {
        return toFloatBufferCSized(array, array.length);
    }

    public static FloatBuffer toFloatBufferCSized(float[] array, int length) {
        return fillFloatBuffer(floatBuffersC, array, length);
    }

    /**
     * getFloatArrayB uses floatArraysA and getFloatArrayC uses floatArraysB; both are separate
     * from getFloatArray's map.
     */
    public static float[] getFloatArrayB(int size) {
        return cachedFloatArray(floatArraysA, size);
    }

    public static float[] getFloatArrayC(int size) {
        return cachedFloatArray(floatArraysB, size);
    }

    /**
     * The byte version of fillFloatBuffer: one byte per element, keyed by array.length, with the
     * first length bytes copied.
     */
    private static synchronized ByteBuffer fillByteBuffer(Map dict, byte[] array, int length) {
        ByteBuffer buf;
        if (dict.containsKey(array.length)) {
            buf = (ByteBuffer) dict.get(array.length);
            buf.clear();
            buf.put(array, 0, length);
            buf.position(0);
        } else {
            buf = ByteBuffer.allocateDirect(array.length);
            buf.order(ByteOrder.nativeOrder());
            buf.put(array, 0, length);
            buf.position(0);
            dict.put(array.length, buf);
        }
        return buf;
    }

    public static ByteBuffer toByteBuffer(byte[] array) {
        return fillByteBuffer(byteBuffers, array, array.length);
    }
}
