/*
 * Tracks a 30000 ms deadline against the wall clock. start records the time, update sets the
 * expired flag once more than the remaining time has passed since then, and reset clears that
 * flag.
 */
package jp.co.sellenix.androidlib.util.movie;

public abstract class Timeout {
    private long startTime;
    private long duration;
    private long remaining;

    private boolean expired;

    public Timeout() {
        startTime = 0L;
        duration = 0L;
        remaining = 0L;
        expired = false;

        reset();
        duration = 30000L;
        expired = false;
    }

    public final void start() {
        startTime = System.currentTimeMillis();
        // remaining is -1 after reset or expiry, and only then is the full duration loaded again.
        if (remaining < 0L) {
            remaining = duration;
        }
        expired = false;
    }

    public final void reset() {
        startTime = 0L;
        remaining = -1L;
        expired = false;
    }

    public final void update() {
        // Before the first start, remaining is -1, so update does nothing.
        if (remaining > 0L) {
            final long elapsed = System.currentTimeMillis() - startTime;
            if (elapsed > remaining) {
                remaining = -1L;
                expired = true;
            }
        }
    }

    public final boolean isExpired() {
        return expired;
    }
}
