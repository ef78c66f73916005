/*
 * Holds a texture with its name, raw byte data and dimensions; the constructor and reset null the
 * references and zero the sizes.
 */
package jp.co.sellenix.androidlib.graphics;

final class TextureEntry {
    Texture texture;
    String name;
    byte[] data;
    int height;
    int width;

    public TextureEntry() {
        reset();
    }

    public final void reset() {
        this.texture = null;
        this.name = null;
        this.data = null;
        this.width = 0;
        this.height = 0;
    }
}
