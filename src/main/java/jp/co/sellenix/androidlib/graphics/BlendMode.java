package jp.co.sellenix.androidlib.graphics;

/**
 * スプライトのブレンドモードを指定します。
 */
public enum BlendMode {

    /**
     * 通常のアルファブレンド
     */
    Normal,

    /**
     * 加算ブレンド
     */
    Add,

    /**
     * カラー値不変
     */
    One,

    /**
     * アルファブレンドなし
     */
    None,
}
