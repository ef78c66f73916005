/*
 * Schedules the coroutines in its stack one at a time per frame. updateFrame2() grants the turn to
 * the first entry and waits on lock. Each coroutine hands the turn to the entry after it through
 * releaseTurn(), and when the last one releases, the manager's waiting flag clears and the frame
 * call returns. The stack is accessed under lock, which CoRoutine reaches on start, yield and exit
 * via pushTask, releaseTurn and removeTask.
 */
package jp.co.sellenix.androidlib.coroutine;

import java.util.LinkedList;
import java.util.ListIterator;
import java.util.concurrent.TimeUnit;

import jp.co.sellenix.androidlib.AppState;
import jp.co.sellenix.androidlib.util.Logger;

//--------------------------------------------------------------------------------
// CoRoutineManager
public final class CoRoutineManager {
	/**
	 * Shared instance used by CoRoutine.startDefault().
	 */
	public static CoRoutineManager DEFAULT = new CoRoutineManager();
	// このCoRoutineManager基底の子供を管理

	// メンバー
	private Object lock = new Object();
	private volatile boolean enabled = false; // trueの時、システム動作、falseの時は休止(ポーズ)
	/**
	 * Cleared by releaseTurn() when the last coroutine in the stack gives up its turn, which ends
	 * updateFrame2()'s wait.
	 */
	private volatile boolean waiting = true; // フレーム処理の完了待ち
	/**
	 * Entry order is turn order; pushTask appends, so coroutines take turns in the order they were
	 * started.
	 */
	private LinkedList stack = new LinkedList(); // コルーチンスタック
	private CoRoutine current = null; // 現在実行中のコルーチン

	// 現在のスタック数を取得
	public final int stackSize() { 
		int result = 0;
		synchronized (lock) {
			result = stack.size(); 
		}
		return result;
	};
	
	// 有効、無効設定
	// 有効になった時にすぐにframe処理を行うように各コルーチンにyieldを要求する
	// 無効にした場合、マルチスレッドなので即座に無効にはならないが、無効になった時には
	// yieldしないように気をつける
	public final synchronized void setEnabled(boolean _enabled) { 
		enabled = _enabled; 
		// On enable every registered coroutine gets a yield request, so loops that poll
		// consumeYieldRequest() hand over soon.
		if (enabled) {
			synchronized (lock) {
				// enableになったとき、すぐに次の処理に移るようフラグを立てる
	        	LinkedList tmpStack = stack;
	            if (tmpStack.isEmpty()) {
	                return;
	            }
                ListIterator iterator = tmpStack.listIterator();
	            while (iterator.hasNext()) {
	            	CoRoutine coroutine = (CoRoutine)iterator.next();
	            	coroutine.requestYield();
	            }
			}
		}
	};
	
	// 実行順番を次のものになった事を通知
	// CoRoutine.yieldNow()、removeTask()からの呼び出しを想定している
	final boolean releaseTurn(CoRoutine thisCoroutine) {
		synchronized (lock) {
			// With stack [A, B, C], a release by A gives B the turn, and a release by C ends the
			// frame. A coroutine not in the stack gets index -1 and also ends the frame.
			int index = stack.lastIndexOf(thisCoroutine);
			CoRoutine next = null;
			if (index >= 0 && index < stack.size()) {
				// The iterator starts just before thisCoroutine, so the first next() returns it
				// and the second returns its successor.
				ListIterator iterator = stack.listIterator(index);
				if (iterator!=null && iterator.hasNext()) {
					iterator.next();
					if (iterator.hasNext()) {
						next = (CoRoutine)iterator.next();
					}
				}
			}
			thisCoroutine.waiting = true;
			if (next==null) {
				waiting = false;
				lock.notifyAll();
			} else {
				next.waiting = false;
			}
		}
		return true;
	}

	// 全ての残ったスタックタスクに停止指示を出す
	public final synchronized void stopAll2() {
		Logger.debug("CoRoutineManager::stopAll()  Stack Delete Task");
    	synchronized (lock) {
        	LinkedList tmpStack = stack;
            if (tmpStack.isEmpty()) {
                return;
            }
            // Holding lock while stopping keeps removeTask(), which the stopped threads call on
            // exit, from changing the list during this loop.
            ListIterator iterator = tmpStack.listIterator();
            while (iterator.hasNext()) {
            	CoRoutine coroutine = (CoRoutine)iterator.next();
            	coroutine.stop();
            }
    	}
		Logger.debug("CoRoutineManager::stopAll()  end Delete Task");
	}

	// コルーチンスタックに追加、登録だけでスタート終了などは制御しない
	final boolean pushTask(CoRoutine coroutine) {
		synchronized (lock) {
			coroutine.waiting = true;
			stack.addLast(coroutine);
		}
		return true;
	}
	
	public final void updateFrame2() {
		// フレーム更新
		synchronized (lock) {
        	LinkedList tmpStack = stack;
            if (tmpStack.isEmpty()) {
                return;
            }

            // 一番最初のタスクに実行許可を出す
            CoRoutine coroutine = (CoRoutine)tmpStack.getFirst();
            coroutine.waiting = false;
    		waiting = true;
    		
            long timeBegin = System.nanoTime();
            long loopCount = 0; // ウェイトループ動作確認用
            // wait(5) releases lock so releaseTurn() can run. Every 10 passes the loop checks the
            // elapsed time and gives up after one second.
            while (waiting) {
            	try {
            		lock.notifyAll();
            		Thread.yield();
            		lock.wait(5);
        			loopCount = (loopCount+1) % Long.MAX_VALUE;
        			// タイムアウト確認(ループ回数がデバッグ用、たくさんループしたら経過時間を確認する)
        			if ((loopCount % 10)==0 && (TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - timeBegin) >= 1000)) {
        				// 無限ループしてる、タイムアウト処理しましょう
        				// そのままループしてても止まるだけなので
        				// とりあえずループ止めて抜ける
        				if (AppState.debugMode) {
        					Logger.error("updateFrame()で極端に長い間待たされてる。デッドロックしてる可能性がありました");
        				}
        				break;
        			}
                } catch (InterruptedException e) {
                	break;
                }
            }
		}
	}
	
	final boolean removeTask(CoRoutine coroutine) {
		synchronized (lock) {
			// The turn is released while the coroutine is still listed, because releaseTurn()
			// finds the successor by its position.
			releaseTurn(coroutine); // 順番リリースしておく
			stack.remove(coroutine);
		}
		return true;
	}
	
}  // end class CoRoutineManager
