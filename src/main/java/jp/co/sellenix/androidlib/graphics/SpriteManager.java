/*
 * Keeps every registered GLResource in a doubly linked list behind a root node that holds no
 * sprite, ordered by priority with the highest first. Nodes come from a pool filled once in the
 * constructor. addSprite and removeSprite splice nodes in and out and keep nodeMap and each
 * sprite's ready flag in step. updateSprites re-sorts nodes whose priority changed and then calls
 * syncState on each, while draw walks the same list and calls onDraw for active sprites within the
 * depth range. Both walks hold the shared ReentrantLock and the instance monitor.
 */
package jp.co.sellenix.androidlib.graphics;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Stack;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

import javax.microedition.khronos.opengles.GL10;

import jp.co.sellenix.androidlib.AppState;
import jp.co.sellenix.androidlib.util.Logger;

/**
 * スプライトの描画リストを管理するクラスです。
 */
public final class SpriteManager {

    /**
     * コンストラクタ
     */
    protected SpriteManager() {
        // Real entries start at root.next.
        root = new SpriteNode(this);
        freeNodes = new Stack<SpriteNode>();
        nodeMap = Collections.synchronizedMap(new HashMap<GLResource, SpriteNode>());
        drawCount = 0;
        lock = new ReentrantLock();
        // The pool holds 512 nodes; once it is empty, insertSorted logs an error and leaves the
        // sprite out of the list.
        for (int i = 0; i < 512; i++) {
            freeNodes.push(new SpriteNode(this));
        }
        // By default any priority from 0x30 to 0x7FFFFFF is drawn.
        setDepthRange(0x7FFFFFF, 0x30);
    }

    /**
     * スプライトを追加します（スレッドセーフ）
     *
     * @param head リストの先頭位置
     * @param sprite 追加するスプライト
     */
    private synchronized void insertSorted(
            final SpriteNode head,
            final GLResource sprite) {

        // ready marks a sprite already in the list, so a second add is ignored.
        if (!sprite.ready) {
            if (!freeNodes.empty()) {
                SpriteNode node = freeNodes.pop();
                int priority = sprite.getPriority();
                SpriteNode isp = head;
                // The node goes after isp when isp is last or the next priority is not greater:
                // given 50, 40, 30, a new 40 lands between 50 and the old 40, so the order stays
                // descending and the newest equal priority comes first.
                while (isp != null) {
                    // This default is never compared, because a null next already triggers
                    // insertion.
                    int np = 0x30;
                    if (isp.next != null) {
                        np = isp.next.sprite.getPriority();
                    }
                    if (!(
                            isp.next != null
                            && np > priority)) {
                        node.unlink();
                        node.next = isp.next;
                        node.previous = isp;
                        if (isp.next != null) {
                            isp.next.previous = node;
                        }
                        isp.next = node;
                        node.sprite = sprite;
                        nodeMap.put(sprite, node);
                        node = null;
                        break;
                    }
                    isp = isp.next;
                }
                // 未挿入時は空ノードに戻す
                if (node != null) {
                    freeNodes.push(node);
                }
                sprite.ready = true;
            } else {
                Logger.error("Sprite List is Empty");
            }
        }
    }

    /**
     * スプライトの優先度の最小・最大値を設定します。
     *
     * @param newMaxDepth 最大優先度
     * @param newMinDepth 最少優先度
     */
    public final void setDepthRange(final int newMaxDepth, final int newMinDepth) {
        // A maximum below the minimum is raised to it: (10, 48) gives 48 and 48.
        this.maxDepth = newMaxDepth < newMinDepth ? newMinDepth : newMaxDepth;
        this.minDepth = newMinDepth;
    }

    /**
     * 登録されているスプライトを描画します。
     *
     * @param gl GLContext を指定します。
     */
    public final synchronized void draw(final GL10 gl) {
        try {
            // The wait can be interrupted, and an interrupt skips drawing for this frame.
            lock.lockInterruptibly();
            try {
                SpriteNode isp = root.next;
                drawCount = 0;
                while (isp != null) {
                    drawCount++;
                    if (isp.sprite != null) {
                        int priority = isp.sprite.getPriority();
                        // Only sprites whose shadowState is active and whose priority lies in
                        // [minDepth, maxDepth] are drawn, but drawCount counts every node.
                        if (isp.sprite.shadowState.active && (
                                priority <= maxDepth
                                && priority >= minDepth)) {
                            isp.sprite.onDraw(gl);
                        }
                    }
                    isp = isp.next;
                }
            } catch (Exception e) {
                if (AppState.debugMode) {
                    e.printStackTrace();
                }
            } finally {
                lock.unlock();
            }
        } catch (InterruptedException e) {}
    }

    /**
     * スプライトを追加（スレッドセーフ）
     *
     * @param sprite 追加するスプライト
     */
    final synchronized void addSprite(final GLResource sprite) {
        insertSorted(root, sprite);
    }

    /**
     * インスタンスを取得します。
     *
     * @return このクラスのインスタンスを返します。
     */
    public static SpriteManager getInstance() {
        return instance;
    }

    /**
     * 優先度の最大値を取得します。
     *
     * @return 優先度の最大値が返ります。
     */
    public final int getMaxDepth() {
        return maxDepth;
    }

    /**
     * スプライトを削除（スレッドセーフ）
     *
     * @param sprite 削除するスプライト
     */
    final synchronized void removeSprite(final GLResource sprite) {
        if (sprite.ready) {
            // A ready sprite missing from nodeMap only logs an error, and ready is still cleared
            // below.
            if (!nodeMap.containsKey(sprite)) {
                Logger.error("not found sprite from Draw List");
            } else {
                SpriteNode node = nodeMap.get(sprite);
                node.unlink();
                node.unlink();
                node.previous = null;
                node.next = null;
                node.sprite = null;
                nodeMap.remove(sprite);
                // The emptied node returns to the pool for the next insertSorted.
                freeNodes.push(node);
            }
            sprite.ready = false;
        }
    }

    /**
     * 優先度の最小値を取得します。
     *
     * @return 優先度の最小値を返します。
     */
    public final int getMinDepth() {
        return minDepth;
    }

    /**
     * リストに登録されているスプライトの数を取得します。
     * 実際に描画制限されている場合は、画面に表示されるスプライトの数より少ない場合があります。
     *
     * @return リストに登録されているスプライトの数を返します。
     */
    public final int getDrawCount() {
        return drawCount;
    }

    /**
     * Updates sprite information.
     *
     * @return Returns false, if the lock could not be acquired.
     */
    public final synchronized boolean updateSprites() {
        try {
            // An immediate tryLock is tried first, then a wait of up to 3 ms; if both fail,
            // nothing is updated and false is returned.
            if (lock.tryLock()
                    || lock.tryLock(3, TimeUnit.MILLISECONDS)) {
                try {
                    SpriteNode si = root.next;
                    while (si != null) {
                        if (si.sprite != null && si.next != null) {
                            if (si.next.sprite != null) {
                                // A node ranked below its successor breaks the descending order,
                                // so it is reinserted starting from its old successor, where its
                                // place must lie, and the scan restarts from the front.
                                if (si.sprite.getPriority() < si.next.sprite.getPriority()) {
                                    GLResource sprite = si.sprite;
                                    SpriteNode after = si.next;
                                    removeSprite(sprite);
                                    // removeSprite clears ready, which insertSorted requires, so
                                    // removal must come first.
                                    insertSorted(after, sprite);
                                    si = root.next;
                                    continue;
                                }
                            }
                        }
                        si = si.next;
                    }
                    boolean debug = AppState.debugMode;
                    si = root.next;
                    drawCount = 0;
                    while (si != null) {
                        drawCount++;
                        if (si.sprite != null) {
                            // syncState runs in list order, after the order has been fixed.
                            si.sprite.syncState();
                        }
                        si = si.next;
                    }
                } catch (Exception e) {
                    if (AppState.debugMode) {
                        e.printStackTrace();
                    }
                } finally {
                    lock.unlock();
                }
                return true;
            } else {
                Logger.error("SpriteManager::updateSpriteInfo() : Failed lock");
            }
        } catch (InterruptedException ie) {}

        return false;
    }

    /**
     * リストの先頭アドレス
     */
    private final SpriteNode root;

    /**
     * 空ノード
     */
    private Stack<SpriteNode> freeNodes;

    /**
     * ノードマッピング
     */
    private Map<GLResource, SpriteNode> nodeMap;

    /**
     * リスト長
     */
    private int drawCount;

    /**
     * 優先度上限
     */
    private int maxDepth;

    /**
     * 優先度下限
     */
    private int minDepth;

    /**
     * 排他ロック
     */
    private ReentrantLock lock;

    /**
     * インスタンス
     */
    private static SpriteManager instance
        = new SpriteManager();
}
