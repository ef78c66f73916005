/*
 * Holds an optional x/y point. set() stores a point and raises enabled, and reset() lowers enabled
 * and zeroes both coordinates. The constructor starts in the reset state.
 */
package jp.co.sellenix.clannad.billing;

final class SelectionState {
    public boolean enabled;
    public int x;
    public int y;
    final TitleScene owner;

    SelectionState(TitleScene owner) {
        this.owner = owner;
        this.reset();
    }

    public final void reset() {
        this.enabled = false;
        this.x = 0;
        this.y = 0;
    }

    public final void set(int x, int y) {
        this.enabled = true;
        this.x = x;
        this.y = y;
    }
}
