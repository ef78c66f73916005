/*
 * A Runnable template whose run calls prepare, then execute, in that order.
 */
package jp.co.sellenix.androidlib.graphics;

public abstract class GLTask implements Runnable {
    protected abstract void prepare();

    public abstract void execute();

    @Override
    public void run() {
        prepare();
        execute();
    }
}
