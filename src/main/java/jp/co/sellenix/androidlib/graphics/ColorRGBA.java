/*
 * A mutable RGBA colour made of four int components in volatile fields; the no-argument
 * constructor gives all zeros.
 */
package jp.co.sellenix.androidlib.graphics;

public final class ColorRGBA {
    public volatile int red;
    public volatile int green;
    public volatile int blue;
    public volatile int alpha;

    public ColorRGBA() {
        set(0, 0, 0, 0);
    }

    public ColorRGBA(int r, int g, int b, int a) {
        set(r, g, b, a);
    }

    public ColorRGBA(ColorRGBA color) {
        this.red = color.red;
        this.green = color.green;
        this.blue = color.blue;
        this.alpha = color.alpha;
    }

    /**
     * Each field is written on its own, so another thread may see a mix of old and new components.
     */
    public final void set(int r, int g, int b, int a) {
        this.red = r;
        this.green = g;
        this.blue = b;
        this.alpha = a;
    }
}
