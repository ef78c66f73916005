/*
 * Moves a selection among rectangular focus regions, driven by direction-key pulses and touch
 * input that updateInput reads once per call. Callers register regions with addRegion. Each region
 * carries its bounds and the ids of its up, down, left and right neighbours, and the returned id
 * equals the region's list position until clear is called. Key presses follow the neighbour links
 * through findTarget, which passes through disabled regions and uses the visited array to stop on
 * cycles. A touch selects the first enabled region whose bounds contain the point, and callers
 * then read getSelected, hasSelection and the touch position.
 */
package jp.co.sellenix.androidlib.util;

import java.util.ArrayList;

import jp.co.sellenix.androidlib.AppState;
import jp.co.sellenix.androidlib.d.FrameScheduler;
import jp.co.sellenix.androidlib.graphics.ColorRGBA;
import jp.co.sellenix.androidlib.input.TouchManager;
import jp.co.sellenix.androidlib.touch.TouchPoint;

public final class ButtonNavigator {
    public TouchManager input = TouchManager.getInstance();

    // direction key bits: up, down, left, right
    final int[] directions = {
        64,
        128,
        256,
        512,
    };

    /**
     * Ids are handed out in order from 0, so the next addRegion returns this value.
     */
    private int nextIndex = 0;
    /**
     * A list position, or -1 while nothing is selected.
     */
    private int selectedIndex = -1;
    /**
     * The region the first key press selects when nothing is selected yet.
     */
    private int defaultIndex = 0;
    /**
     * True only when a touch landed in an enabled region during the latest updateInput; it is
     * cleared before each touch check.
     */
    private boolean hitFound = false;

    private ArrayList<FocusRegion> regions = new ArrayList<FocusRegion>();

    /**
     * Holds the ids already passed through during one key-press search, with -1 marking free
     * slots; updateInput refills it before each findTarget call.
     */
    private int[] visited = null;

    private float stickX = 0.0f;
    private float stickY = 0.0f;

    /**
     * Returns the list index to select when moving from searchIndex in direction, or -1 when there
     * is none. An enabled neighbour is returned at once, and a disabled one is searched through
     * recursively. Example: region 0 links right to 1, region 1 is disabled and links right to 2,
     * and region 2 is enabled; a right press from 0 marks 1 as visited, recurses into 1 and
     * returns 2.
     */
    private int findTarget(final int searchIndex, final int direction) {
        int result = -1;

        // Out-of-range indexes end the search with -1, including the -1 produced by stepping back
        // from region 0.
        if (searchIndex <= regions.size() - 1 && searchIndex >= 0) {
            final FocusRegion current = regions.get(searchIndex);
            if (current != null) {
                int next = -1;
                switch (direction) {
                case 64:
                    next = current.upIndex;
                    break;
                case 128:
                    next = current.downIndex;
                    break;
                case 256:
                    next = current.leftIndex;
                    break;
                case 512:
                    next = current.rightIndex;
                    break;
                }

                // With no link in this direction, an enabled region stays where it is.
                if (next == -1) {
                    if (current.enabled) {
                        Logger.info("この先は動けない"+searchIndex);
                        result = searchIndex;
                    }
                    else {
                        // a disabled region passes the search on to its neighbour in the list
                        switch (direction) {
                        // Up and left step back one list position, while down and right step
                        // forward one; running off either end yields -1.
                        case 64:
                        case 256:
                            result = findTarget(searchIndex - 1, direction);
                            break;
                        case 128:
                        case 512:
                            result = findTarget(searchIndex + 1, direction);
                            break;
                        default:
                            Logger.info("自分が無効でこの先は動けない"+next);
                            result = -1;
                        }
                    }
                }
                else if (regions.get(next).enabled) {
                    Logger.info("選択"+next);
                    result = next;
                }
                else {
                    // A disabled neighbour already seen in this search means the links form a
                    // cycle, so the search stops here; it keeps the current region if that region
                    // is enabled and otherwise yields -1.
                    if(markVisited(next)) {
                        Logger.info("すでにチェック済みです"+next+" ret"+searchIndex+" my:"+current.enabled);
                        if (current.enabled) {
                            result = searchIndex;
                        }
                    }
                    else {
                        Logger.info("次へ"+next);
                        // The search continues from the disabled neighbour; if nothing beyond it
                        // can be selected, it falls back to the current region when that region is
                        // enabled.
                        int test = findTarget(next, direction);
                        if (test == -1) {
                            Logger.info("これ以上無理終わり"+test);
                            if (current.enabled) {
                                Logger.info("有効なものを選択"+searchIndex);
                                result = searchIndex;
                            }
                        }
                        else {
                            Logger.info("探して選択"+test);
                            result = test;
                        }
                    }
                }
            }
        }

        return result;
    }

    // returns true if the index was already visited (or cannot be recorded)
    private boolean markVisited(final int index) {
        // Slots are scanned in order: the first -1 slot takes the index and the result is false,
        // while a match before any free slot, a full array or a null array all leave it true.
        boolean result = true;
        if (visited != null) {
            for (int i = 0; i < visited.length; i++) {
                if (visited[i] == -1) {
                    visited[i] = index;
                    result = false;
                    break;
                }
                else if (visited[i] == index) {
                    break;
                }
            }
        }

        return result;
    }

    /**
     * Same as the overload below, with enabled set to true.
     */
    public final int addRegion(
        final int left, final int top,
        final int width, final int height,
        final int upIndex, final int downIndex,
        final int leftIndex, final int rightIndex
    ) {
        return addRegion(left,top,width,height,upIndex,downIndex,leftIndex,rightIndex,true);
    }

    public final int addRegion(
            final int left, final int top,
            final int width, final int height,
            final int upIndex, final int downIndex,
            final int leftIndex, final int rightIndex,
            final boolean enabled
    ) {
        // Neighbour arguments refer to these ids, and -1 means no neighbour in that direction.
        final int ret = nextIndex;
        FocusRegion region = new FocusRegion(
                                 this,
                                 nextIndex,
                                 new ColorRGBA(left, top, left + width, top + height),
                                 enabled,
                                 upIndex, downIndex, leftIndex, rightIndex
                             );
        regions.add(region);
        ++nextIndex;

        return ret;
    }

    public final void clear() {
        if (regions != null) {
            for (FocusRegion region : regions) {
                region = null;
            }
            regions.clear();
        }

        // Restarting ids at 0 keeps each id equal to its list position for the next set of
        // regions.
        nextIndex = 0;
        selectedIndex = -1;
        defaultIndex = 0;
    }

    /**
     * Converts a region id to its list position. An id that is not found leaves the selection
     * unchanged, and -1 clears it.
     */
    public final void select(final int index) {
        if (index == -1) {
            selectedIndex = -1;
        }
        else {
            int checked = 0;
            for (FocusRegion region : regions) {
                if (region.id == index) {
                    selectedIndex = checked;
                }
                ++checked;
            }
        }
    }

    public final void resetDefaultIndex() {
        defaultIndex = 0;
    }

    public final int getSelected() {
        return selectedIndex;
    }

    public final boolean hasSelection() {
        // True when something is selected and either isPulsed(1) reports a pulse or the latest
        // updateInput found a touch hit.
        return (selectedIndex != -1 && (AppState.frameScheduler.isPulsed(1) || hitFound));
    }

    public final boolean isHitFound() {
        return hitFound;
    }

    public final boolean hasInput() {
        // True while a touch at a nonzero position is held, or when isPulsed(1) reports a pulse.
        return (hasStick() || AppState.frameScheduler.isPulsed(1));
    }

    public final boolean hasStick() {
        return (stickX != 0.0f || stickY != 0.0f);
    }

    public final float getStickX() {
        return stickX;
    }

    public final float getStickY() {
        return stickY;
    }

    /**
     * Call once per frame. It handles at most one direction pulse, checked in up, down, left,
     * right order, and then the touch state; it returns without changing anything when no frame
     * scheduler exists.
     */
    public final void updateInput() {
        final FrameScheduler frameScheduler = AppState.frameScheduler;
        if (frameScheduler == null)
            return;

        for (int direction : directions) {
            if (frameScheduler.isPulsed(direction)) {
                // The first press with nothing selected only selects defaultIndex, without moving.
                if (selectedIndex == -1) {
                    selectedIndex = defaultIndex;
                    break;
                }

                // The array grows to the region count when needed and is never shrunk; only its
                // first regions.size() slots are reset.
                if (visited == null) {
                    visited = new int[regions.size()];
                }
                else if (visited.length < regions.size()) {
                    visited = null;
                    visited = new int[regions.size()];
                }
                for (int i = 0; i < regions.size(); ++i) {
                    visited[i] = -1;
                }

                final int next = findTarget(selectedIndex, direction);
                // A failed search keeps the current selection.
                if (next != -1) {
                    selectedIndex = next;
                }

                break;
            }
        }

        hitFound = false;

        final TouchPoint point = input.getState().point;
        if (point.touched) {
            // Bounds are inclusive on all four edges, and the first enabled match in list order
            // wins.
            for(FocusRegion region : regions) {
                if(region != null
                    && point.x >= region.bounds.red && point.x <= region.bounds.blue
                    && point.y >= region.bounds.green && point.y <= region.bounds.alpha
                    && region.enabled
                ) {
                    selectedIndex = region.id;
                    hitFound = true;
                    break;
                }
            }

            // stickX and stickY carry the raw touch position while touched and 0 otherwise, which
            // is what hasStick tests.
            stickX = point.x;
            stickY = point.y;
        }
        else {
            stickX = 0.0f;
            stickY = 0.0f;
        }
    }
}
