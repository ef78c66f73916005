/*
 * Holds one rectangle registered with ButtonNavigator: its id, its bounds kept as left, top, right
 * and bottom in a ColorRGBA, an enabled flag, and its four neighbour ids, where -1 means none.
 */
package jp.co.sellenix.androidlib.util;

import jp.co.sellenix.androidlib.graphics.ColorRGBA;

final class FocusRegion {
    final ButtonNavigator owner;

    int id;
    ColorRGBA bounds;
    boolean enabled;

    int upIndex;
    int downIndex;
    int leftIndex;
    int rightIndex;

    public FocusRegion(final ButtonNavigator owner, int id, ColorRGBA bounds, boolean enabled, int upIndex, int downIndex, int leftIndex, int rightIndex) {
        this.owner = owner;

        this.id = id;
        this.bounds = new ColorRGBA(bounds);
        this.enabled = enabled;

        this.upIndex = upIndex;
        this.downIndex = downIndex;
        this.leftIndex = leftIndex;
        this.rightIndex = rightIndex;
    }
}
