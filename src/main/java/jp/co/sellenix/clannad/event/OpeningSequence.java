/*
 * Plays a timed image sequence whose steps follow the playback position of a music track.
 * `resetState` builds a fresh sprite set, switches the game layer, saves and mutes the audio
 * settings and suspends the scene. `waitForStop` reverses each of these steps. `waitForTurn` reads
 * a save slot to choose one of three sets of image strips and a scroll length, starts the track,
 * then runs a per-frame loop. In that loop a phase counter moves forward as the track position
 * passes fixed thresholds: a title fades in, the 2048-pixel strips scroll upward, a corner image
 * fades in and out, and the loop waits for the track to end.
 */
package jp.co.sellenix.clannad.event;

import jp.co.sellenix.advsys.AdvMachine;
import jp.co.sellenix.advsys.event.EventScene;
import jp.co.sellenix.advsys.event.FlagType;
import jp.co.sellenix.androidlib.AppState;
import jp.co.sellenix.androidlib.graphics.Sprite;
import jp.co.sellenix.androidlib.graphics.Texture;
import jp.co.sellenix.clannad.curve.ClannadFileList;

public final class OpeningSequence extends EventScene {
    /**
     * Set once the strip textures and sprites have been taken from the sprite set in
     * `waitForTurn`; `resetState` clears it.
     */
    boolean prepared;
    boolean started;
    int step;
    /**
     * Values 0, 1 and 2 select `NAME_SCROLL_1`, `_2` and `_3`; any other value falls back to the
     * first set.
     */
    int nameVariant;
    /**
     * Highest strip index reached while scrolling; it starts at -1 so that the first computed
     * index counts as an advance.
     */
    int lastSlotIndex;
    /**
     * Captured in `resetState` before muting, and written back by `waitForStop`.
     */
    boolean savedSoundEnabled;
    boolean savedMusicEnabled;
    SpriteSet spriteSet = null;
    /**
     * Guards the restore, so the `waitForStop` call at the start of `resetState` cannot overwrite
     * the audio settings with values that were never saved.
     */
    boolean settingsSaved = false;
    /**
     * Each set holds three strips in top-to-bottom order, indexed by strip slot 0 to 2.
     */
    static final String[] NAME_SCROLL_1 = {
            "sys/event/sr_name1_1.pt2", //$NON-NLS-1$
            "sys/event/sr_name1_2.pt2", //$NON-NLS-1$
            "sys/event/sr_name1_3.pt2" //$NON-NLS-1$
    };
    static final String[] NAME_SCROLL_2 = {
            "sys/event/sr_name2_1.pt2", //$NON-NLS-1$
            "sys/event/sr_name2_2.pt2", //$NON-NLS-1$
            "sys/event/sr_name2_3.pt2" //$NON-NLS-1$
    };
    static final String[] NAME_SCROLL_3 = {
            "sys/event/sr_name3_1.pt2", //$NON-NLS-1$
            "sys/event/sr_name3_2.pt2", //$NON-NLS-1$
            "sys/event/sr_name3_3.pt2" //$NON-NLS-1$
    };

    @Override
    public final boolean resetState() {
        // Tears down any previous run first, so the old sprite set is cleared and the saved audio
        // settings are restored before being captured again.
        waitForStop();
        this.spriteSet = new SpriteSet(8, 5);
        this.spriteSet.createObjects();
        this.prepared = false;
        this.started = false;
        this.step = 0;
        AdvMachine game = getGame();
        if (game != null) {
            game.setLayer(AdvMachine.TWO);
        }
        this.savedSoundEnabled = isSoundEnabled();
        this.savedMusicEnabled = isMusicEnabled();
        playAudio(false);
        enableAudio(false);
        this.settingsSaved = true;
        setSuspended(true);
        return true;
    }

    @Override
    public final void waitForStop() {
        if (this.spriteSet != null) {
            this.spriteSet.clear();
        }
        this.spriteSet = null;
        AdvMachine game = getGame();
        if (game != null) {
            game.setLayer(AdvMachine.ZERO);
        }
        // Restores the settings at most once per save; the flag is then cleared, so a repeated
        // stop leaves the audio untouched.
        if (this.settingsSaved) {
            playAudio(this.savedSoundEnabled);
            enableAudio(this.savedMusicEnabled);
            this.settingsSaved = false;
        }
        setSuspended(false);
    }

    @Override
    public final int parseData(byte[] data) {
        return 0;
    }

    @Override
    public final boolean restoreData(byte[] data) {
        return false;
    }

    /**
     * Strip index `i` must be 0 to 2, because each array has three entries; the method always
     * returns true.
     */
    private boolean loadNameTexture(Texture texture, int i) {
        switch (this.nameVariant) {
            case 0:
                texture.loadFile(NAME_SCROLL_1[i]);
                break;
            case 1:
                texture.loadFile(NAME_SCROLL_2[i]);
                break;
            case 2:
                texture.loadFile(NAME_SCROLL_3[i]);
                break;
            default:
                texture.loadFile(NAME_SCROLL_1[i]);
                break;
        }
        return true;
    }

    @Override
    public final void waitForTurn() {
        // Every layer depth is counted down from the game's CG priority, so the title, strips and
        // corner image sit just below it in a fixed order.
        int curveDepth = getGame().getCgPriority() - 1;
        int depthName = curveDepth - 1;
        int depthChain = curveDepth - 2;
        int depthBlack = curveDepth - 3;
        int scrollLength = 0;
        int fadeInEnd = 0;
        AppState.fpsToFrameCount(1000);
        AppState.fpsToFrameCount(5000);
        int viewW = AppState.viewport.getDesignWidth();
        int viewH = AppState.viewport.getDesignHeight();
        setReady(true);
        Texture[] chainTextures = new Texture[3];
        Texture blackTexture = new Texture();
        Sprite[] chainSprites = new Sprite[3];
        if (!this.prepared) {
            int[] slot = getSlotData();
            if (slot != null) {
                slot[0] = 1;
                // The slot value picks both the image set and the scroll length. For example, a
                // value of 2 gives variant 0 and, with a view height of 480, a scroll length of
                // 480 + 5296 = 5776.
                if (slot[16] == 1) {
                    this.nameVariant = 1;
                    scrollLength = viewH + 5321;
                } else if (slot[16] == 2) {
                    this.nameVariant = 0;
                    scrollLength = viewH + 5296;
                } else if (slot[16] == 3) {
                    this.nameVariant = 2;
                    scrollLength = viewH + 5296;
                } else {
                    this.nameVariant = 2;
                    scrollLength = viewH + 5120;
                }
                // Sets the track position at which the title fade in phase 0 completes.
                if (slot[16] == 3) {
                    fadeInEnd = 8000;
                } else {
                    fadeInEnd = 20700;
                }
            }
            // The strips reuse the sprite set's first three textures and sprites; sprites 3, 4 and
            // 5 serve as title, overlay and corner image.
            for (int i = 0; i < chainTextures.length; i++) {
                chainTextures[i] = this.spriteSet.textures[i];
            }
            chainSprites[0] = this.spriteSet.sprites[0];
            chainSprites[1] = this.spriteSet.sprites[1];
            chainSprites[2] = this.spriteSet.sprites[2];
            this.lastSlotIndex = -1;
            this.prepared = true;
        }
        if (!isStopRequested()) {
            if (!this.started) {
                this.started = true;
            }
            setReady(false);
            boolean loopFlag = false;
            // The flag is read before it is set to 1 just below, so `musicOn` reflects whether the
            // flag was already set when this run began.
            boolean musicOn = getFlagValue(FlagType.FLAG_G, 41) != 0;
            playAudio(musicOn);
            setFlagValue(FlagType.FLAG_G, 41, 1);
            setFlagValue(FlagType.FLAG_Z, 542, 1);
            int phase = 0;
            Sprite titleSprite = this.spriteSet.sprites[3];
            titleSprite.initSize(viewW, viewH, depthName);
            titleSprite.setColor(255, 255, 255);
            titleSprite.setPosition(0, 0);
            titleSprite.setAlpha(0);
            titleSprite.setEnabled(true);
            Sprite midSprite = this.spriteSet.sprites[4];
            midSprite.initSize(viewW, viewH, curveDepth - 5);
            midSprite.setColor(255, 255, 255);
            midSprite.setPosition(0, 0);
            midSprite.setAlpha(0);
            Sprite bottomSprite = this.spriteSet.sprites[5];
            // If a track is already playing, sets its volume and yields until it stops, so that
            // `bgm33` starts on its own.
            if (AppState.soundManager.isBgmReady()) {
                AppState.soundManager.setBgmVolume(1500);
                do {
                    yieldNow();
                } while (AppState.soundManager.isBgmReady() && canRun());
            }
            if (isStopRequested()) {
                return;
            }
            AppState.soundManager.playBgm("bgm/bgm33.ogg"); //$NON-NLS-1$
            ClannadFileList.instance.setFlag("bgm/BGM33.ogg"); //$NON-NLS-1$
            boolean fadeIn = false;
            int frame = 0;
            boolean loadedChain = false;
            boolean cleared = true;
            int chainDelay = 0;
            int fadeDuration = AppState.fpsToFrameCount(1500);
            int maxSlots = chainSprites.length;
            // Each pass reads the track position once, and every phase compares that one value
            // against its thresholds.
            while (canRun() && !loopFlag) {
                int position = AppState.soundManager.getBgmPosition();
                // Once triggered, the overlay fades in over `fadeDuration` frames. For example,
                // with 90 frames and `elapsed` 45, the alpha is 45*255/90 = 127. When `elapsed`
                // passes the duration, the method returns at once and skips the remaining phases.
                if (fadeIn) {
                    int elapsed = frame - chainDelay;
                    int alpha = (elapsed * 255) / fadeDuration;
                    if (elapsed > fadeDuration) {
                        midSprite.setAlpha(255);
                        setToggle(1, false);
                        setToggle(3, false);
                        setToggle(4, false);
                        AppState.viewport.setClearColor(255, 255, 255);
                        return;
                    }
                    if (alpha > 255) {
                        alpha = 255;
                    }
                    midSprite.setAlpha(alpha);
                } else if (musicOn && isBusy()) {
                    AppState.soundManager.setBgmVolume(1500);
                    if (midSprite != null) {
                        midSprite.setEnabled(true);
                    }
                    fadeIn = true;
                    chainDelay = frame;
                }
                int slotCount;
                int nextSlot;
                // Each phase waits for the music to reach a given position.
                switch (phase) {
                    // Before `fadeInEnd` the title alpha tracks the position; at 10350 of 20700
                    // that is 10350*255/20700 = 127. The first pass starts loading all three
                    // strips, so they can load while the title fades.
                    case 0:
                        if (position >= fadeInEnd) {
                            titleSprite.setAlpha(255);
                            setToggle(1, false);
                            setToggle(3, false);
                            setToggle(4, false);
                            AppState.viewport.setClearColor(255, 255, 255);
                            // Waits for each strip to finish loading, then attaches it at the
                            // strip depth, placed at the design height so that it starts just
                            // below the view. A stop request ends the wait, and an unloaded strip
                            // is left unattached.
                            for (int idx = 0; idx < chainTextures.length; idx++) {
                                Texture tex = chainTextures[idx];
                                Sprite spr = chainSprites[idx];
                                while (!tex.isLoaded()) {
                                    if (!canRun()) {
                                        break;
                                    }
                                    yieldNow();
                                    if (isStopRequested()) {
                                        break;
                                    }
                                }
                                if (tex.isLoaded()) {
                                    spr.setTexture(tex, depthChain);
                                    spr.setPosition(0, AppState.viewport.getDesignHeight());
                                    spr.setEnabled(true);
                                }
                            }
                            phase++;
                        } else {
                            int scaled = (position * 255) / fadeInEnd;
                            if (scaled > 255) {
                                scaled = 255;
                            }
                            titleSprite.setAlpha(scaled);
                            if (!loadedChain) {
                                loadNameTexture(chainTextures[0], 0);
                                loadNameTexture(chainTextures[1], 1);
                                loadNameTexture(chainTextures[2], 2);
                                loadedChain = true;
                            }
                        }
                        break;
                    case 1:
                        // The scroll phase starts at 21700 and ends at 136350, and the 114650
                        // divisor below is exactly that span. Scroll progress therefore runs from
                        // 0 to 1 across the phase.
                        if (position >= 21700) {
                            phase++;
                            chainSprites[0].setEnabled(true);
                        }
                        break;
                    case 2:
                        // At the end of the scroll every strip sprite and texture is released, and
                        // the corner image starts loading, so it has time to load before it is
                        // shown.
                        if (position >= 136350) {
                            slotCount = 0;
                            while (slotCount < chainSprites.length) {
                                if (chainSprites[slotCount] != null) {
                                    chainSprites[slotCount].setEnabled(false);
                                    chainSprites[slotCount].release();
                                    chainSprites[slotCount] = null;
                                }
                                slotCount++;
                            }
                            for (int i = 0; i < chainTextures.length; i++) {
                                if (chainTextures[i] != null) {
                                    chainTextures[i].waitAndRelease();
                                    chainTextures[i] = null;
                                }
                            }
                            blackTexture.loadFile("sys/event/sr_c_copy.png"); //$NON-NLS-1$
                            cleared = false;
                            phase++;
                        } else {
                            // Scroll the name strips upward in step with the music position.
                            nextSlot = (int) (((position - 21700) / 114650.0f) * scrollLength);
                            // The scroll distance is split into 2048-pixel strips. For example,
                            // with a scroll length of 5776 at position 79025, progress is 0.5 and
                            // the distance is 2888, giving strip 1 at offset 840.
                            int slotIndex = nextSlot / 2048;
                            int offsetInSlot = nextSlot % 2048;
                            int fadeAlpha = 255;
                            // The strips fade out from 131350 over 4500 units, reaching alpha 0 at
                            // 135850. For example, position 133600 gives 255 - 127 = 128.
                            if (position > 131350) {
                                fadeAlpha = (255 * (position - 131350)) / 4500;
                                if (fadeAlpha > 255) {
                                    fadeAlpha = 255;
                                }
                                fadeAlpha = 255 - fadeAlpha;
                            }
                            // When the index advances, the strip two places back is released,
                            // since it has already scrolled off.
                            if (this.lastSlotIndex < slotIndex) {
                                if (slotIndex - 2 >= 0 && chainSprites[slotIndex - 2] != null) {
                                    chainSprites[slotIndex - 2].setEnabled(false);
                                    chainSprites[slotIndex - 2].release();
                                    chainSprites[slotIndex - 2] = null;
                                }
                                this.lastSlotIndex = slotIndex;
                            }
                            // Clamping keeps the index inside the three-slot array once the scroll
                            // distance reaches 3*2048 or more.
                            if (slotIndex > maxSlots - 1) {
                                slotIndex = maxSlots - 1;
                            } else if (slotIndex < 0) {
                                slotIndex = 0;
                            }
                            Sprite slotSprite = chainSprites[slotIndex];
                            slotSprite.setPosition(0, viewH - offsetInSlot);
                            slotSprite.setAlpha(fadeAlpha);
                            if (slotIndex - 1 >= 0 && chainSprites[slotIndex - 1] != null) {
                                // The test passes only while the offset is at most the view
                                // height. With a view height of 480 and an offset of 840 the
                                // previous strip is released; with an offset of 300 it sits at 480
                                // - 2048 - 300 = -1868.
                                if (viewH - 2048 - offsetInSlot >= -2048) {
                                    chainSprites[slotIndex - 1].setPosition(0, (viewH - 2048) - offsetInSlot);
                                    chainSprites[slotIndex - 1].setAlpha(fadeAlpha);
                                } else {
                                    if (chainSprites[slotIndex - 1] != null) {
                                        chainSprites[slotIndex - 1].setEnabled(false);
                                        chainSprites[slotIndex - 1].release();
                                        chainSprites[slotIndex - 1] = null;
                                    }
                                }
                            }
                        }
                        break;
                    case 3:
                        // If the corner image loads early it is placed at once with alpha 0.
                        // Otherwise, at 137512 the loop waits for it to load. With a view width of
                        // 800 and an image 200 wide, x is 800 - 200 - 20 = 580.
                        if (position >= 137512) {
                            if (!cleared) {
                                while (!blackTexture.isLoaded() && canRun()) {
                                    yieldNow();
                                    if (isStopRequested()) {
                                        break;
                                    }
                                }
                                bottomSprite.setTexture(blackTexture, depthBlack);
                                bottomSprite.setPosition(viewW - blackTexture.getWidth() - 20, viewH - blackTexture.getHeight()
                                        - 20);
                                bottomSprite.setAlpha(0);
                                bottomSprite.setPriority(depthBlack);
                                bottomSprite.setEnabled(true);
                            }
                            cleared = false;
                            phase++;
                        } else if (!cleared && blackTexture.isLoaded()) {
                            bottomSprite.setTexture(blackTexture, depthBlack);
                            bottomSprite.setPosition(viewW - blackTexture.getWidth() - 20,
                                    viewH - blackTexture.getHeight() - 20);
                            bottomSprite.setAlpha(0);
                            bottomSprite.setPriority(depthBlack);
                            bottomSprite.setEnabled(true);
                            cleared = true;
                        }
                        break;
                    case 4:
                        // Fades the corner image in over 2500 units; position 138762 gives
                        // 1250*255/2500 = 127.
                        if (position < 140012.0f) {
                            nextSlot = (int) (((position - 137512) * 255) / 2500.0f);
                            if (nextSlot > 255) {
                                nextSlot = 255;
                            }
                            bottomSprite.setAlpha(nextSlot);
                        } else {
                            phase++;
                        }
                        break;
                    case 5:
                        // Holds the corner image at full alpha until 144449.
                        if (position >= 144449) {
                            phase++;
                        }
                        break;
                    case 6:
                        // Fades the corner image out over 5000 units, from 144449 to 149449.
                        if (position < 149449.0f) {
                            nextSlot = (int) (((position - 144449) * 255) / 5000.0f);
                            if (nextSlot > 255) {
                                nextSlot = 255;
                            }
                            bottomSprite.setAlpha(255 - nextSlot);
                        } else {
                            phase++;
                        }
                        break;
                    case 7:
                        // Waits for the track to stop playing; the next pass then reaches the
                        // default case and ends the loop.
                        if (!AppState.soundManager.isBgmReady()) {
                            phase++;
                        }
                        break;
                    default:
                        loopFlag = true;
                        break;
                }
                // `frame` is advanced by the count that `update` returns, so the overlay fade
                // above measures real frames.
                frame += update(1);
                yieldNow();
                if (isStopRequested()) {
                    loopFlag = true;
                }
            }
        }
    }
}
