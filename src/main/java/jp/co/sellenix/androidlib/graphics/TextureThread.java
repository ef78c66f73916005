/*
 * Runs one background worker that fills textures one request at a time. A request is either an
 * image load (a name plus bytes) or an empty region of a given size. Callers take an entry from a
 * pool, fill it, append it to a shared queue guarded by lock and call notifyAll. The worker
 * processes the head entry outside the lock, then removes it and returns it to the pool. The entry
 * being processed is held in current so that cancel and re-queueing leave it alone, and start and
 * stop control the worker through the running and stopRequested flags.
 */
package jp.co.sellenix.androidlib.graphics;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Stack;
import java.util.concurrent.TimeUnit;

import jp.co.sellenix.androidlib.AppState;
import jp.co.sellenix.androidlib.util.Logger;

public final class TextureThread implements Runnable {
	/** singleton pattern */
	private static TextureThread instance = new TextureThread();
	public static TextureThread getInstance() {
		return TextureThread.instance;
	}
	
	protected TextureThread() {
		lock = new Object();
		thread = null;
		running = false;
		stopRequested = false;
		current = null;
		queue = Collections.synchronizedList( new LinkedList<TextureEntry>());
		pool = new Stack<TextureEntry>();
		// Preallocates 64 entries; the pool has no cap, so entries created while it is empty are
		// also pushed back later and it can grow past 64.
		for( int i = 0; i < 64; i++) {
			pool.push( new TextureEntry());
		}
	}

	private Object lock;
	private Thread thread;
	private volatile boolean running;
	private volatile boolean stopRequested;
	private TextureEntry current;
	private List queue;
	private Stack pool;
	
	/**
	 * テクスチャへの描画が予約されていたら、それを解除する。<br>
	 * アクティブなエンティティに関しては解除不可能。（処理し終わるまで保持し続ける）
	 * @param texture 対象のテクスチャ
	 * @return 実際に解除されたらtrue
	 */
	final boolean cancel( final Texture texture) {
		synchronized( lock) {
			// The entry the worker is processing cannot be recycled, so a texture that is current
			// is refused with false; otherwise every queued entry for it goes back to the pool,
			// and true is returned even when none was found.
			if( current == null || current.texture != texture) {
				for( final Iterator i = queue.iterator(); i.hasNext();) {
					final TextureEntry entry = (TextureEntry)i.next();
					if( entry.texture == texture) {
						i.remove();
						synchronized( pool) {
							entry.reset();
							pool.push( entry);
						}
					}
				}
				lock.notifyAll();
				return true;
			} else return false;
		}
	}
	
	/**
	 * テクスチャ空領域の作成命令
	 * @param texture 対象のテクスチャ
	 * @param width テクスチャ幅
	 * @param height テクスチャ高さ
	 * @return エントリの登録に成功すればtrue、使用中で失敗すればfalse
	 */
	final boolean queueRegion( final Texture texture, final int width, final int height) {
		// Any pending request for the same texture is dropped first, so at most one request waits
		// per texture.
		if( !cancel( texture)) return false;
		synchronized( lock) {
			final TextureEntry entry;
			synchronized( pool) {
				if( pool.isEmpty()) {
					entry = new TextureEntry();
				} else entry = (TextureEntry)pool.pop();
			}
			entry.reset();
			entry.texture = texture;
			entry.width = width;
			entry.height = height;
			queue.add( entry);
			lock.notifyAll();
			return true;
		}
	}

	/**
	 * テクスチャ作成命令
	 * @param texture 対象のテクスチャ
	 * @param source 作成元画像のファイル名
	 * @param data 画像データ
	 * @return エントリの登録に成功すればtrue、使用中で失敗すればfalse
	 */
	final boolean queueLoad( final Texture texture, final String source, final byte[] data) {
		if( !cancel( texture)) {
			Logger.error( "TextureThread::entry(" + source + ") 今まさに処理中で再登録失敗");
			return false;
		}
		synchronized( lock) {
			final TextureEntry entry;
			synchronized( pool) {
				if( pool.isEmpty()) {
					entry = new TextureEntry();
				} else entry = (TextureEntry)pool.pop();
			}
			entry.reset();
			entry.texture = texture;
			entry.name = source;
			entry.data = data;
			queue.add( entry);
			lock.notifyAll();
			return true;
		}
	}

	/** @return スレッドの実行中状態 */
	public final boolean isRunning() {
		// Turns false as soon as a stop is requested, before the worker has actually exited.
		return !stopRequested && running;
	}

	/** @return テクスチャが読み込み待ちキューに無ければtrue、有ればfalse */
	final boolean isQueued( final Texture texture) {
		// Gives true when no entry for texture is found; the entry being processed stays at the
		// head of the queue until it is done, so it still counts as found.
		synchronized( lock) {
			for( final Iterator i = queue.iterator(); i.hasNext();) {
				TextureEntry entry = (TextureEntry)i.next();
				if( entry.texture == texture) {
					return false;
				}
			}
			return true;
		}
	}

	/**
	 * スレッドを開始する。動作中であれば一旦停止してから開始する。
	 * @return 常にtrue
	 */
	public final boolean start() {
		stop();
		thread = new Thread( this, "texture thread");
		running = true;
		stopRequested = false;
		thread.start();
		return true;
	}

	/** スレッドを停止する。 */
	public final void stop() {
		// Wakes the worker from its wait, then polls every 5 ms until run clears running, so the
		// caller blocks until the worker ends.
		if( running) {
			stopRequested = true;
			synchronized( lock) {
				lock.notifyAll();
			}
			while( running) {
				try{ TimeUnit.MILLISECONDS.sleep( 5);}
				catch( final InterruptedException e) {}
			}
		}
		stopRequested = false;
		thread = null;
		return;
	}

	final Thread getThread() {
		return thread;
	}

	public final void run() {
		Logger.debug( "start texture thread");
		while( !stopRequested) {
			// Nothing is processed until AppState.surfaceView is set; the worker checks again
			// every 100 ms.
			if( AppState.surfaceView == null) {
				try {TimeUnit.MILLISECONDS.sleep( 100);}
				catch( final InterruptedException e) {}
				continue;
			}
			synchronized( lock) {
				if ( queue.isEmpty()) {
					current = null;
				} else current = (TextureEntry)queue.get(0);
				if( current == null) {
					// Waits at most one second, so a stop request or a new entry is noticed even
					// without a notify.
					try{ lock.wait( 1000);}
					catch( final InterruptedException e) {
						Logger.debug( "TextureThread待機中に処理要求が来たので待機終了");
					}
					continue;
				}
			}
			// If the entry has a name it is an image load, and a failed load marks the texture
			// failed; otherwise an empty texture of width by height is created.
			if( current.texture != null) {
				if( current.name != null) {
					if( !current.texture.loadImageOnThread( current.name, current.data)) {
						current.texture.setFailed(true);
					}
				} else {
					current.texture.createEmptyTextureOnThread( current.width, current.height);
				}
			}
			synchronized( lock) {
				queue.remove( current);
				synchronized( pool) {
					current.reset();
					pool.push( current);
				}
				current = null;
			}
			try {TimeUnit.MILLISECONDS.sleep( 3);}
			catch( final InterruptedException e) {}
		}
		// stop() polls this flag to learn that the worker has ended.
		running = false;
		Logger.debug( "end texture thread");
	}
}
