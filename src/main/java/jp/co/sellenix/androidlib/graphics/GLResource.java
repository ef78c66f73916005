/*
 * Base class for drawable objects kept by the SpriteManager singleton; register adds them and
 * release removes them. The enabled flag lives in stateHolder, and syncState copies it into
 * shadowState before onUpdate. So shadowState holds the value as of the last sync. Subclasses
 * supply onDraw, onUpdate and onRelease.
 */
package jp.co.sellenix.androidlib.graphics;

import javax.microedition.khronos.opengles.GL10;

public abstract class GLResource {
    private static SpriteManager manager;
    volatile boolean ready;
    private int priority;
    private volatile GLResourceState stateHolder;
    volatile GLResourceState shadowState;

    protected abstract void onRelease();

    public abstract void onDraw(GL10 gl10);

    public abstract void onUpdate();

    static {
        manager = null;
        // Fetched once when the class is initialized, so every instance talks to the same manager.
        manager = SpriteManager.getInstance();
    }

    public GLResource() {
        this.ready = false;
        // A new resource starts at the highest priority allowed by setPriority.
        this.priority = 134217727;
        this.stateHolder = new GLResourceState(this);
        this.shadowState = new GLResourceState(this);
    }

    /**
     * Both state flags are cleared before onRelease, so a subclass sees itself as inactive during
     * cleanup.
     */
    public final void release() {
        setEnabled(false);
        manager.removeSprite(this);
        this.stateHolder.active = false;
        this.shadowState.active = false;
        onRelease();
    }

    public final void syncState() {
        this.shadowState.active = this.stateHolder.active;
        onUpdate();
    }

    public final void setEnabled(boolean active) {
        this.stateHolder.active = active;
    }

    public final boolean isEnabled() {
        return this.stateHolder.active;
    }

    // clamps the priority to [48, 134217727]
    public final void setPriority(int priority) {
        // For example, 10 becomes 48.
        if (priority < 48) {
            priority = 48;
        }
        if (priority > 134217727) {
            priority = 134217727;
        }
        this.priority = priority;
    }

    public final int getPriority() {
        return this.priority;
    }

    public final void register() {
        manager.addSprite(this);
    }
}
