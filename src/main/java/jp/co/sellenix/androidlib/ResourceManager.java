package jp.co.sellenix.androidlib;

import java.util.concurrent.TimeUnit;

import jp.co.sellenix.androidlib.coroutine.CoRoutineManager;
import jp.co.sellenix.androidlib.worker.WorkerThread;

/**
 * ゲームの更新スレッド
 * 約30fpsで入力の取り込み、キー更新、コルーチン1ターン、スプライト同期、
 * バイブレーション、サウンドのフェードを進める。描画はレンダースレッドが行う。
 */
public final class ResourceManager extends WorkerThread {
	/** 1フレームの長さ(ナノ秒) 30fps */
	private static final long FRAME_NANOS = TimeUnit.SECONDS.toNanos (1) / 30;

	/** 直前の1秒間の更新回数 */
	private volatile int count = 0;

	public ResourceManager () {
		super("ResourceManager");
	}

	/**
	 * 直前の1秒間に進んだフレーム数を返す
	 */
	public final int getCount () {
		return count;
	}

	@Override
	protected final void doWork () {
		long next = System.nanoTime ();
		long secondStart = next;
		int updates = 0;
		// stop() interrupts the sleep, and isWorking() ends the loop.
		while (isWorking ()) {
			if (!isPaused ()) {
				updateFrame ();
				updates++;
			}

			final long now = System.nanoTime ();
			if ((now - secondStart) >= TimeUnit.SECONDS.toNanos (1)) {
				count = updates;
				updates = 0;
				secondStart = now;
			}

			next += FRAME_NANOS;
			long wait = next - now;
			if (wait < 0) {
				// Behind schedule: frames are not run in a burst to catch up.
				next = now;
				wait = 0;
			}
			try {
				TimeUnit.NANOSECONDS.sleep (wait);
			} catch (final InterruptedException e) {
				// stop() の割り込み
			}
		}
	}

	/**
	 * 1フレーム分の更新
	 */
	private void updateFrame () {
		AppState.inputManager.pollState ();
		AppState.frameScheduler.update ();
		CoRoutineManager.DEFAULT.updateFrame2 ();
		AppState.spriteManager.updateSprites ();
		AppState.touchManager.update ();
		// releaseAll advances the fades of voice, SE and BGM by one step.
		AppState.soundManager.releaseAll ();
	}
}
