/*
 * Config page that only shows a default background. resetState starts loading it, and waitForStop
 * returns false until it has loaded. waitForStop then builds, once, the background sprite at
 * getFlags and the page-texture sprite two below it, both clipped to 714x358 at (43,32) and
 * starting at alpha 0; later calls return true at once. onStateChanged sets only the background
 * sprite's alpha, waitForTurn does nothing, and unload releases both sprites and the texture.
 */
package jp.co.sellenix.advsys.advconfig.settings;

import jp.co.sellenix.androidlib.graphics.Sprite;
import jp.co.sellenix.androidlib.graphics.Texture;
import jp.co.sellenix.androidlib.screen.ScreenBase;

/**
 * 単純な背景テクスチャだけを表示するパターン
 * 
 */
public final class SimplePageTask extends PageTask {
    /** 背景 */
    private Texture background = null;

    /** 背景スプライト */
    private Sprite sprite2 = null;

    /** ページテクスチャのスプライト */
    protected Sprite highlight = null;

    /**
     * @param parent
     *            親画面
     * @param texture
     *            テクスチャ
     * @param sprite
     *            スプライト
     */
    public SimplePageTask(ScreenBase parent, Texture texture, Sprite sprite) {
        super(parent, texture, sprite);
    }

    protected final void onStateChanged(int newState) {
        if (sprite2 != null) {
            sprite2.setAlpha(newState);
        }
    }

    protected final boolean resetState() {
        background = new Texture();
        return background.loadFile("sys/cg/config/tex_main_default.png");
    }

    protected final boolean waitForStop() {
        if (sprite2 == null) {
            if (!background.isLoaded()) {
                return false;
            } else {
                final int priority = getFlags();

                // 背景
                sprite2 = new Sprite();
                sprite2.setTexture(background, priority);
                sprite2.setClip(0, 0, 714, 358);
                sprite2.setPosition(43, 32);
                sprite2.setAlpha(0);
                sprite2.setEnabled(true);

                // ページテクスチャ
                highlight = new Sprite();
                // Uses the texture passed to the constructor and held in PageTask, not the loaded
                // background.
                highlight.setTexture(texture, priority - 2);
                highlight.setClip(0, 0, 714, 358);
                highlight.setPosition(43, 32);
                highlight.setAlpha(0);
                highlight.setEnabled(true);
            }
        }
        return true;
    }

    protected final void waitForTurn() {
    }

    protected final boolean unload() {
        if (sprite2 != null) {
            sprite2.release();
        }
        // Nulled so a later waitForStop builds both sprites again.
        sprite2 = null;

        if (highlight != null) {
            highlight.release();
        }
        highlight = null;

        if (background != null) {
            background.waitAndRelease();
        }
        background = null;

        // Returns true without a superclass call, since PageTask.unload is abstract.
        return true;
    }
}
