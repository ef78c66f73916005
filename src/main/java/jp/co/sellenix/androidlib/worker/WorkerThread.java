package jp.co.sellenix.androidlib.worker;

import java.util.concurrent.TimeUnit;

import jp.co.sellenix.androidlib.util.Logger;

/**
 * 独自のスレッドで処理を行う際に使用する抽象クラスです。<br>
 */
public abstract class WorkerThread implements Runnable {
    private Thread thread = null;
    private String name;
    private volatile boolean running;
    private volatile boolean paused;
    private volatile boolean stopping;
    
    /**
     * スレッド名を指定して生成します。（スレッドの開始は行われません）
     * @param threadName	スレッド名
     */
    public WorkerThread(final String threadName) {
        // A null name becomes an empty string, so the Thread constructor always receives a
        // non-null name.
        this.name = new String(threadName == null ? "" : threadName);
        this.running = false;
        this.paused = false;
        this.stopping = false;
    }
    
    /**
     * 実行中のスレッドが終了するまで割り込みを繰り返して待ちます。
     */
    private synchronized void stopAndWait() {
        
        notifyAll();
        if (this.running) {
            // Repeats until run() clears running after doWork() returns or throws. If doWork() never checks
            // stopping, this loop never ends and stop() does not return.
            while (this.running) {
                this.stopping = true;
                notifyAll();
                try {
                    if (null != this.thread) {
                        this.thread.interrupt();
                    }
                    
                    TimeUnit.MILLISECONDS.sleep(1);
                }
                catch (InterruptedException e) {
                }
            }
            // Cleared only after the worker has ended, so isRunning() reports false for the whole
            // stop.
            this.stopping = false;
        }
        this.thread = null;
    }
    
    /**
     * WorkerThreadで継承受けを行う場合、本メソッドが実際に行う処理となります。
     * 何らかの繰り返し処理の場合、繰り返し処理の先頭でstopping判定を行わないとstop処理を呼び
     * 出し元でした場合、終了待ちが返ってこないので注意する事
     */
    protected abstract void doWork();
    
    /**
     * 本スレッドが実行中かどうかのフラグを返します
     * @return		スレッドが実行中の場合はtrue、待機中の場合はfalse
     */
    public final boolean isRunning() {
        // Returns false as soon as a stop begins, even while doWork() is still executing.
        return ((!this.stopping) && this.running);
    }
    
    /**
     * 実行中ならtrue
     * @return	実行中の場合はtrue
     */
    protected final boolean isWorking() {
        return (!this.stopping && this.running && (null != this.thread));
    }
    
    /**
     * Not synchronized: stop() holds the monitor while it waits, so a worker that locked it here
     * would never end.
     */
    protected final boolean isPaused() {
        return this.paused;
    }
    
    /**
     * スレッドを生成し実行を開始します。既に実行中の場合はstop()が行われます。
     * @return		常にtrue
     */
    public final boolean start() {
        // Any earlier thread is stopped and waited for first, so only one thread runs this
        // instance at a time.
        stop();
        
        this.thread = new Thread(this, this.name);
        // Set before the thread starts, so a stop() called right after start() still waits for the
        // new thread.
        this.running = true;
        this.paused = false;
        this.stopping = false;
        this.thread.start();
        return true;
    }
    
    /**
     * スレッドの実行を終了させようとします。
     */
    public final synchronized void stop() {
        stopAndWait();
    }
    
    public final synchronized void pause() {
        this.paused = true;
    }
    
    public final synchronized void resume() {
        this.paused = false;
        notifyAll();
    }
    
    /**
     * doWork()を呼び出し、終了したらrunningにfalseをセットします。
     */
    public final void run() {
        this.running = true;
        try {
            doWork();
        } finally {
            // Clearing this is what lets the wait loop in stopAndWait() finish.
            this.running = false;
        }
        Logger.debug("end thread[" + this.name + "]");
    }
}
