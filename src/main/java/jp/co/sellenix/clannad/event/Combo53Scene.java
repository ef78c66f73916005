/*
 * Plays a one-shot combo effect whose behaviour is chosen by slot data index 17 (n, 0–7). It can
 * wait first, then plays a sound, animates object 2 from records in STMCMB00.bin over
 * frameRanges[n], and holds until exitFrames[n] before settling in mode 3. resetState must run
 * before waitForTurn: it allocates the sprite set and the record array, moves flag F 1114 toward
 * the limit in F 1115, turns that flag into a vertical offset, and raises the hit count in F 1116.
 * Only mode and counter pass through parseData and restoreData, so a restored scene resumes in the
 * same phase.
 */
package jp.co.sellenix.clannad.event;

import jp.co.sellenix.advsys.event.EventScene;
import jp.co.sellenix.advsys.event.FlagType;
import jp.co.sellenix.advsys.records.Record;
import jp.co.sellenix.advsys.records.RecordTable;
import jp.co.sellenix.androidlib.AppState;
import jp.co.sellenix.androidlib.graphics.Sprite;
import jp.co.sellenix.androidlib.io.FileLoader;
import jp.co.sellenix.androidlib.util.ByteUtils;
import jp.co.sellenix.androidlib.util.Logger;

public final class Combo53Scene extends EventScene {

    /**
     * Set once STMCMB00.bin and the sound are loaded, so later waitForTurn calls skip loading.
     */
    boolean loaded;
    /**
     * Guards the one-time full-screen setup of sprite 0 in waitForTurn.
     */
    boolean drawn;
    int phase;
    /**
     * Phase of waitForTurn: 0 waits to start, 1 plays records, 2 holds until exitFrames[n], and 3
     * is finished; it is saved and restored together with counter.
     */
    int mode;
    /**
     * Counts frames in the current phase and is reset on each mode change except 1 to 2, so mode 2
     * measures exitFrames from the start of playback.
     */
    int counter = 0;
    /**
     * Vertical offset passed to setColor; resetState sets it to minus eight times flag F 1114.
     */
    float scrollX;
    /**
     * Inclusive record frame range searched in STMCMB00.bin, indexed by n from slot data index 17;
     * rows 0–1, rows 3–4 and rows 5–7 share the same ranges.
     */
    static final int[][] frameRanges = {
        {
            0, 16,
        },
        {
            0, 16,
        },
        {
            35, 52,
        },
        {
            17, 34,
        },
        {
            17, 34,
        },
        {
            53, 62,
        },
        {
            53, 62,
        },
        {
            53, 62,
        },
    };
    /**
     * Frames to wait in mode 0 before the sound and playback start; a zero entry (n 0–2) makes
     * resetState start directly in mode 1.
     */
    static final int[] waitFrames = {
        0,
        0,
        0,
        AppState.fpsToFrameCount(200),
        AppState.fpsToFrameCount(200),
        AppState.fpsToFrameCount(200),
        AppState.fpsToFrameCount(200),
        AppState.fpsToFrameCount(200),
    };
    /**
     * Frame count at which mode 2 ends, measured from the start of playback; row 0 is also checked
     * in mode 1 so that n 0 can end before its records run out, and n 2 ends as soon as mode 2 is
     * reached.
     */
    static final int[] exitFrames = {
        AppState.fpsToFrameCount(250),
        AppState.fpsToFrameCount(200),
        0,
        AppState.fpsToFrameCount(400),
        AppState.fpsToFrameCount(400),
        AppState.fpsToFrameCount(600),
        AppState.fpsToFrameCount(600),
        AppState.fpsToFrameCount(600),
    };

    SpriteSet targets = null;
    RecordTable[] animations = null;

    @Override
    public final int parseData(byte[] buffer) {
        // Writes mode and then counter as two ints and reports 8 bytes used; with a null buffer
        // nothing is written and 0 is returned.
        if (buffer != null) {
            ByteUtils.writeInt(this.mode, buffer, 0);
            ByteUtils.writeInt(this.counter, buffer, 4);
            Logger.error("53 Save:" + this.mode + " counter" + this.counter);
            return 8;
        }
        return 0;
    }

    @Override
    public final boolean resetState() {

        int index;
        int index2;
        // Drops any previous sprites and records before new ones are allocated, so repeated resets
        // do not keep old objects.
        waitForStop();
        this.targets = new SpriteSet(2, 1);
        this.targets.createObjects();
        this.animations = new RecordTable[1];
        this.loaded = false;
        this.drawn = false;
        this.phase = 0;
        this.mode = 0;

        int[] eventData = getSlotData();
        // Chooses the start mode from the per-n wait: an n with a nonzero wait starts in mode 0,
        // and an n with zero wait starts in mode 1. Without slot data the mode stays 0.
        if (eventData != null) {
            index = eventData[17];
            int[] arrn = waitFrames;
            if (arrn[index] > 0) {
                this.mode = 0;
            } else {
                this.mode = 1;
            }
        }
        int flagValue;

        flagValue = getFlagValue(FlagType.FLAG_F, 1114);

		int hitNum = getFlagValue(FlagType.FLAG_F, 1116);

		// F 1115 holds the upper limit for F 1114. For example, 1114 = 3 with a limit of 5 becomes
		// 4, while 1114 = 5 stays at 5.
		index2 = getFlagValue(FlagType.FLAG_F, 1115); // 上限
		flagValue++;
		if (flagValue > index2) {
			flagValue = index2;
		}
        setFlagValue(FlagType.FLAG_F, 1114, flagValue);
        this.scrollX = 0.0f;
        // Each step in F 1114 moves the effect 8 units: a stored 4 gives scrollX = -32.
        this.scrollX -= flagValue<<3;

		// The hit flag F 1116 is raised by one; whenever the result is positive, index 1 of the
		// array from getEventData is set to 2 and the new count is stored.
		hitNum += 1; //結果に１足す
		if (hitNum > 0){
            eventData = getEventData();
            if (eventData != null) {
			    eventData[1] = 2;
		    }
            setFlagValue(FlagType.FLAG_F, 1116, hitNum);
		}

        this.counter = 0;
        return true;
    }

    @Override
    public final void waitForStop() {
        // Runs at the start of every resetState, so it has to handle null fields on the first run.
        if (this.targets != null) {
            this.targets.clear();
        }
        this.targets = null;
        if (this.animations != null) {
            int count = this.animations.length;
            for (int i = 0; i < count; i++) {
                this.animations[i] = null;
            }
            this.animations = null;
        }
    }

    @Override
    public final boolean restoreData(byte[] buffer) {

        // Reads back the two ints that parseData wrote at offsets 0 and 4; a null buffer returns
        // false and leaves the fields unchanged.
        if (buffer != null) {
            this.mode = ByteUtils.readInt(buffer, 0);
            this.counter = ByteUtils.readInt(buffer, 4);
            Logger.error("53 Restore:" + this.mode + " counter" + this.counter);
            return true;
        }
        return false;
    }

    @Override
    public final void waitForTurn() {
        int out = 0;
        int index;

        int width = 0;
        int index2;
        Record record;
        int height = 0;
        // The full-screen sprite's layer is four below the zero-based param 2; for example, a
        // param 2 of 10 gives layer 5.
        index = getParam(2) - 1;
        int n;
        float iAlpha = 1.0f;

        index2 = index - 4;

        this.setReady(true);
        // Loading happens only once, and slot index 0 is set to 3 at that point.
        if (!this.loaded) {
            int[] eventData = getSlotData();
            if (eventData != null) {
                eventData[0] = 3;
            }
            this.animations[0] = new RecordTable(FileLoader.loadBytes("sys/gan/STMCMB00.bin"));
            AppState.soundManager.loadOneShot("pcm/s/dogusi.ogg");
            this.loaded = true;
        }
        if (!this.isStopRequested()) {
            width = AppState.viewport.getDesignWidth();
            height = AppState.viewport.getDesignHeight();
            Sprite sprite = this.targets.sprites[0];
            // Sprite 0 is set up once as a white full-screen quad at alpha 192, using the design
            // viewport size.
            if (!this.drawn) {
                sprite.initSize(width, height, index2);
                sprite.setPosition(0, 0);
                sprite.setSize(width, height);
                sprite.setColor(255, 255, 255);
                sprite.setAlpha(192);
                this.drawn = true;
            }
            this.setReady(false);
            // A scene that starts or is restored in mode 1 plays the sound here, because mode 0,
            // which would otherwise play it, never runs.
            if (this.mode == 1) {
                AppState.soundManager.playOneShot();
            }

            // Mode 3 only logs, so a scene restored as finished does not replay.
            if (this.mode == 3) {
                Logger.error("53 mode 3 exit!! counter:" + this.counter);
            } else {

                boolean finished = false;
                int wine = 0;
                float offsetX = 0.0f;
                float offsetY = 0.0f;
                // Runs one frame per pass until canRun fails or a stop is requested; each pass
                // reads signals, advances the mode, pushes position and alpha for object 2, and
                // then yields.
                while (this.canRun() && !finished) {
                    int counter = this.counter;
                    boolean qq = getGame() == null ? false : getGame().isSkipping();
                    // n defaults to 7 when there is no slot data; a new all-zero array is then
                    // used, so no signal fires.
                    n = 7;

                    int[] eventData = getSlotData();
                    if (eventData != null) {
                        n = eventData[17];
                    } else {
                        eventData = new int[18];
                    }
                    consumeYieldRequest();

                    // Signal 1 is acknowledged by copying it to index 2 and clearing index 1;
                    // before playback ends it also sets index 0 to 3.
                    if (eventData[1] == 1) {
                        if (this.mode < 2) {
                            eventData[0] = 3;
                        }
                        eventData[2] = eventData[1];
                        eventData[1] = 0;
                    } else if (eventData[1] == 2 && !qq) {
                        this.setToggle(2, false);
                        eventData[2] = eventData[1];
                        return;
                    }

                    switch (this.mode) {
                        case 0:
                            // Example: n 3 waits fpsToFrameCount(200) frames, then plays the sound
                            // and starts playback with counter at 0.
                            if (counter >= waitFrames[n]) {
                                AppState.soundManager.playOneShot();
                                this.counter = 0;
                                this.mode = 1;
                            }
                            break;
                        case 1:
                            // Looks up this frame's record within n's range. A valueB of 0 or more
                            // supplies the offsets and alpha, and a negative valueB hides the
                            // effect. A missing record or an id of -1 moves to mode 2 without
                            // resetting counter.
                            record = this.animations[0].findRecord(counter, frameRanges[n][0], frameRanges[n][1]);

                            // For n 0 the exit time takes priority over the records: reaching
                            // exitFrames[0] jumps straight to mode 3.
                            if (n == 0 && counter >= exitFrames[n]) {
                                eventData[0] = 1;
                                this.mode = 3;
                                this.counter = 0;
                            } else if (record != null) {
                                if (record.id != -1) {
                                    if (record.valueB >= 0) {
                                        offsetX = record.valueC;
                                        offsetY = record.valueD;
                                        iAlpha = record.valueF;
                                    } else {
                                        iAlpha = 0.0f;
                                    }
                                } else {
                                    eventData[0] = 1;
                                    this.mode = 2;
                                }
                            } else {
                                eventData[0] = 1;
                                this.mode = 2;
                            }
                            break;
                        case 2:
                            // For n of 2 and above, the effect stays hidden while holding.
                            if (n >= 2) {
                                iAlpha = 0.0f;
                            }
                            if (counter >= exitFrames[n]) {
                                // Only n 3 and n 4 replay the sound and send game command 7 on
                                // exit.
                                if (n >= 3 && n <= 4){
                                    AppState.soundManager.playOneShot();
                                    if (getGame() != null) {
                                        getGame().sendCommand(7, 0, 0);
                                    }
                                }
                                eventData[0] = 1;
                                this.mode = 3;
                                this.counter = 0;
                            }
                            break;
                        default:
                            break;
                    }

                    this.setToggle(2, true);
                    this.setVertex(2, out, out);
                    this.setAlpha(2, 0);
                    this.setTransition();
                    // iAlpha is truncated to int, so any fractional record value becomes 0.
                    this.setValue(2, (int)iAlpha);
                    // The x value is 80 plus the record offset, and the y value is scrollX plus
                    // the record offset; with scrollX -32 and valueD 5, y is -27.
                    this.setColor(2, (int) (80.0f + offsetX), (int) (scrollX + offsetY));
                    // For n of 3 or more, sprite 0 is shown on the first pass and hidden only when
                    // wine equals exactly 3.
                    if (n >= 3) {
                        if (wine == 0) {
                            sprite.setEnabled(true); //可視
                        } else if (wine == 3) {
                            sprite.setEnabled(false);
                        }
                    }

                    // wine stops growing at 32767, so it cannot overflow.
                    if (wine < 32767){
                        wine += update(3);
                    }
                    this.counter += update(3);

                    // Wraps counter to 0 just below Integer.MAX_VALUE, before the next addition
                    // can overflow.
                    if (this.counter > 2147483644) { //おーばーふろー対策
                            this.counter = 0;
                    }

                    this.yieldNow();
                    if (this.isStopRequested()) {
                        finished = true;
                    }
                }
            }
        }
    }
}
