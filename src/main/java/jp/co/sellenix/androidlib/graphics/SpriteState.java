/*
 * Holds one full copy of a sprite's drawable properties. Sprite keeps two copies, one written by
 * setters and a snapshot read for drawing, and dirtyFlags records which parts changed.
 */
package jp.co.sellenix.androidlib.graphics;

/**
 * GLスプライトの状態を管理します。
 */
final class SpriteState {
    /**
     * 座標
     */
    volatile int x, y, offsetX, offsetY;

    /**
     * 幅と高さ
     */
    volatile int width, height;

    /**
     * クリッピング領域
     */
    volatile ColorRGBA clip = new ColorRGBA();

    /**
     * 色とアルファ
     */
    volatile short red, green, blue, alpha;

    /**
     * スケール
     */
    volatile float scaleX, scaleY;

    /**
     * タイリング
     */
    volatile int tiling;

    /**
     * 反転
     */
    volatile int flip;

    /**
     * 回転
     */
    volatile int rotation;

    /**
     * 中心座標
     */
    volatile int pivotX, pivotY;

    /**
     * 変更フラグ（1:色、2:頂点、4:変換）
     */
    volatile int dirtyFlags;

    /**
     * コンストラクタ
     */
    public SpriteState() {
        resetDefaults();
    }

    /**
     * 初期値にリセットします。
     */
    final void resetDefaults() {
        y = 0;
        x = 0;
        offsetY = 0;
        offsetX = 0;
        height = 32;
        width = 32;
        // clip must follow width and height so that it covers the whole default 32 by 32 area.
        clip.set(0, 0, width, height);
        alpha = 255;
        blue = 255;
        green = 255;
        red = 255;
        scaleY = 100.f;
        scaleX = 100.f;
        rotation = 0;
        flip = 0;
        tiling = 0;
        // The default pivot of 16 is the center of the default size.
        pivotY = 16;
        pivotX = 16;
        // With no bits set, a reset state uploads nothing until something marks it.
        dirtyFlags = 0;
    }
}
