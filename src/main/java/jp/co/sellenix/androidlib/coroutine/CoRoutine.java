/*
 * Runs a unit of work on its own thread, taking turns with the other coroutines registered in a
 * CoRoutineManager. start() first waits for any previous run to end, then resets the flags,
 * launches the thread and appends the coroutine to the manager's stack. run() spins until the
 * manager clears waiting, calls execute3(), and on exit removes itself from the manager. Inside
 * execute(), yieldNow() passes the turn on and blocks until it returns, and canRun() reports stop
 * requests, including those inherited through the parent chain.
 */
package jp.co.sellenix.androidlib.coroutine;

import jp.co.sellenix.androidlib.AppState;
import jp.co.sellenix.androidlib.util.Logger;

//--------------------------------------------------------------------------------
// CoRoutine
public abstract class CoRoutine implements Runnable {
	// メンバー:非公開
	private volatile boolean started = false; // 一度でもstartしたらtrueになる。stop()して停止したらfalse。 
	private Object lock = new Object();
	private volatile boolean yieldRequested = false;
	private String name = ""; // コルーチン名
	private CoRoutineManager manager = null;
	private volatile boolean stopRequested = false;
	private Thread thread = null;
	private volatile boolean stalled = false; // 順番待ちでストールしているか？
	/**
	 * Package-visible so that CoRoutineManager can clear it to grant the turn and set it again
	 * when the turn is released.
	 */
	volatile boolean waiting = true; // 現在の実行順番待ち状態 マネージャーから使用
	private Exception lastException = null;
	private CoRoutine parent = null; // 自分の親とするコルーチン、その親コルーチンが停止すると自分も終了
	
	/**
	 * コンストラクタ
	 * @param _parent 自分の親とするコルーチン、その親コルーチンが停止すると自分も終了--- nullをセットしても良い
	 */
	public CoRoutine(CoRoutine _parent) {
		// The simple class name is computed only in debug mode, so "a.b.MyTask" becomes "MyTask";
		// otherwise name stays empty.
		if (AppState.debugMode) {
			name = this.getClass().getName().trim();
			if (name.length() > 0) {
				int lastIndex = name.lastIndexOf('.');
				if (lastIndex >= 0) {
					name = name.substring((lastIndex + 1));
				}
			}
		}
		parent = _parent;
		resetState();
	}
	
	// 状態のリセット
	private void resetState() {
		started = false; 
		yieldRequested = false;
		manager = null;
		stopRequested = false;
		thread = null;
		stalled = false; // 順番待ちでストールしているか？
		waiting = true; // 現在の実行順番待ち状態 マネージャーから使用
		lastException = null;
	}
	
	// 前の処理が終わるのを待つ
	private synchronized void waitForStop() {
		// Stops a running instance, then polls every millisecond until run()'s finally block
		// clears started; an interrupt of the calling thread ends the wait early. Afterwards
		// stopRequested is cleared so the next run is not seen as stopped.
		boolean isInterrupted = false;
		if (started==true) {
			// 停止されるのを待つ
			stop();
			while (started && isInterrupted==false) {
				try {
					Thread.yield();
					Thread.sleep(1, 0);
				} catch (InterruptedException ex) {
					if (AppState.debugMode) {
						ex.printStackTrace();
					}
					isInterrupted = true;
				}
			}
			stopRequested = false;
		}
	}

	// 実行許可を待つ
	private void waitForTurn() {
		// Polls every millisecond until the manager grants the turn or a stop is requested; the
		// interrupt sent by stop() also ends the wait.
		while (canRun() && waiting) {
			try {
				Thread.sleep(1, 0); // マイクロ秒指定はThread.sleep(long millis, int nanos)を使うらしい
			} catch (InterruptedException e) {
				break;
			}
		}
	}
	
	
	/**
	 * コルーチンをスタート、デフォルトのマネージャーに登録される
	 * @return trueの場合にスタート成功
	 */
	public final boolean startDefault() {
		return this.start(CoRoutineManager.DEFAULT);
	}

	// 強制的に次へ回す
	// コルーチンスレッドのexecute()か、execute()から呼ばれた関数の中から呼んで下さい
	protected final void yieldNow() {
		boolean isCoroutineThread = true;
		// Only the coroutine's own thread may yield, because that thread is the one that blocks
		// until the turn comes back.
		if (thread==null || Thread.currentThread().equals(thread)==false) {
			isCoroutineThread = false;
			Logger.error(name + "::yield()はコルーチンスレッドのexecute()か、execute()内から呼ばれた関数の中から呼んでください");
		}
		if (isCoroutineThread) {
			if (manager==null) {
				Logger.error("CoRoutine::notifyNext() : [" + name + "]マネージャが指定されていません");
			} else {
				manager.releaseTurn(this);
			}
			long frameCount = AppState.frameCount;
			waitForTurn();
			// If AppState.frameCount did not move during the wait, the turn came back within the
			// same frame and stalled becomes true.
			stalled = ( (frameCount!=AppState.frameCount) ? false : true );
		}
	}
	
	/**
	 * コルーチンスタート
	 * @param _manager 使用するマネージャー
	 * @return trueの場合にスタート成功
	 */
	public synchronized final boolean start(CoRoutineManager _manager) {
		// 停止しているかチェックしてから実行します
		boolean result = false;
		waitForStop();
		// Refuses without a manager or when the parent chain has a stop pending; any previous run
		// has still been stopped by then.
		if (_manager != null &&  (parent==null || parent.isStopRequested()==false)) {
			resetState();
			started = true;
			manager = _manager;
			
			// The thread starts before it is registered, but it cannot call execute yet because
			// resetState left waiting set.
			thread = new Thread(this, ("CoRoutine : " + name));
			thread.start();
			manager.pushTask(this);
			result = true;
		}
		return result;
	}

	// 必ず呼ばれるメソッド
	// Tasks override either this or execute(); by default this runs execute().
	protected void execute3() {
		execute();
	}

	/**
	 * execute3() を上書きしないタスクの処理本体
	 */
	protected void execute() {
	}
	
	@Override
	public final void run() {
		stalled = false;
		waitForTurn();
		try {
			this.execute3();
		} finally {
			// Removing the task also releases the turn, so the other coroutines keep going even if
			// execute throws. started is cleared last, so waitForStop returns only after cleanup.
			manager.removeTask(this);
			stopRequested = false;
			thread = null;
			started = false;
		}
	}
	
	/**
	 * 停止する
	 */
	public final void stop() {
		stopRequested = true;
        Thread t = thread;
        if (t != null) {
            t.interrupt();
        }
	}
	
	/**
	 * 停止指示、または親コルーチンが止まってたらtrue
	 */
	protected final boolean isStopRequested() {
		boolean isParentStopped = false;
		if (parent!=null) {
			// Recurses up the parent chain; a parent that was never started or has finished also
			// counts as stopped.
			if (parent.isStopRequested() || parent.started==false) {
				isParentStopped = true;
			}
		}
		return (stopRequested || isParentStopped);
	}

	/**
	 * execute()内のループ内で実行状態をチェックし、trueを返しているループでは処理を続けてください
	 * falseを返している時は停止中か、停止指示が出ています
	 */
	protected final boolean canRun() {
		return (isStopRequested() == false);
	}
	
	public final void requestYield() {
		// コルーチン処理、他による、順番を次にうつしてほしいという指示
		// ユーザーコーディングでの順番受け渡しを行う
		yieldRequested = true;
	}
	
	/**
	 * 処理要求を取り出す
	 * execute()内で処理要求をこのメソッドで受け取ったら、自発的に
	 * Thread.yield();やyieldNow()、sleep()を呼び出してください
	 */
	protected final boolean consumeYieldRequest() {
		// Reading and then clearing means each requestYield() is reported once.
		boolean result = yieldRequested;
		yieldRequested = false;
		return result;
	}

	/**
	 * スタート時trueを返す、処理が終了するとfalseを返す
	 */
	public final boolean isStarted() { return (started); }

	/**
	 * 直前の順番待ちの間にフレームが進まなかった場合trueを返す
	 */
	protected final boolean isStalled() { return (stalled); }



}  // end class CoRoutine
