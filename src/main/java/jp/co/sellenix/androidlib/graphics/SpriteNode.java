/*
 * Links one GLResource to its neighbours in the SpriteManager draw list; unlink splices the node
 * out and clears its links, so a second call changes nothing.
 */
package jp.co.sellenix.androidlib.graphics;

/**
 * スプライトのノードを管理します。
 */
final class SpriteNode {

    /**
     * コンストラクタ
     *
     * @param manager 管理対象のインスタンスを指定します。
     */
    public SpriteNode(final SpriteManager manager) {
        this.manager = manager;
        previous = null;
        next = null;
        sprite = null;
    }

    /**
     * リストから切り離します。
     */
    public final void unlink() {
        if (next != null) {
            next.previous = previous;
        }
        if (previous != null) {
            previous.next = next;
        }
        previous = null;
        next = null;
    }

    /**
     * マネージャ
     */
    final SpriteManager manager;

    /**
     * 前後のスプライト
     */
    public SpriteNode previous, next;

    /**
     * スプライト
     */
    public GLResource sprite;
}
