/*
 * A reusable Runnable that deletes one GL buffer object and then returns itself to a pool. setup
 * supplies the context, buffer name and pool before run. run deletes the buffer only if the id is
 * nonzero and the context is still AppState.gl, then pushes this object onto the pool and clears
 * its fields.
 */
package jp.co.sellenix.androidlib.graphics;

import android.opengl.GLES11;

import java.util.Stack;

import javax.microedition.khronos.opengles.GL10;

import jp.co.sellenix.androidlib.AppState;

final class BufferRecycler implements Runnable {
    /**
     * A shared one-element array for glDeleteBuffers; locking on it serializes its use across all
     * instances.
     */
    private static int[] nameHolder = new int[1];
    int bufferId = 0;
    GL10 gl = null;
    Stack pool = null;

    public BufferRecycler() {
        reset();
    }

    private void reset() {
        this.bufferId = 0;
        this.gl = null;
        this.pool = null;
    }

    public final void setup(GL10 gl, int bufferId, Stack pool) {
        this.bufferId = bufferId;
        this.gl = gl;
        this.pool = pool;
    }

    @Override
    public final void run() {
        // only delete the buffer if it belongs to the current GL context
        if (this.bufferId != 0 && AppState.gl == this.gl) {
            synchronized (nameHolder) {
                nameHolder[0] = this.bufferId;
                GLES11.glDeleteBuffers(1, nameHolder, 0);
            }
        }
        if (this.pool != null) {
            synchronized (this.pool) {
                // The contains check stops this recycler from being pushed twice if run is called
                // again before the next setup.
                if (!this.pool.contains(this)) {
                    this.pool.push(this);
                }
                reset();
            }
        } else {
            reset();
        }
    }
}
