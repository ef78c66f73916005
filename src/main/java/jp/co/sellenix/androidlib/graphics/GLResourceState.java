/*
 * Holds one active flag for a GLResource; the flag is volatile so other threads can read it, and
 * it starts false.
 */
package jp.co.sellenix.androidlib.graphics;

final class GLResourceState {
    final GLResource owner;
    public volatile boolean active;

    public GLResourceState(GLResource r) {
        this.owner = r;
        this.active = false;
    }
}
