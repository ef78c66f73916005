/*
 * Plays an ending sequence timed against the playback position of one background-music track. A
 * white full-screen sprite fades in, then still pictures cross-fade at fixed millisecond marks, a
 * small set of images fades in and out at a side position, and a column of name images scrolls
 * upward. resetState builds the shared SpriteSet, saves and mutes audio, and must run before
 * waitForTurn. waitForTurn loads the textures, drives every animation from getBgmPosition each
 * frame, and returns on a stop request, when the track ends after the picture sequence, or when
 * the early fade-out completes. waitForStop clears that SpriteSet and restores the saved audio
 * settings.
 */
package jp.co.sellenix.clannad.event;

import jp.co.sellenix.advsys.AdvMachine;
import jp.co.sellenix.advsys.event.EventScene;
import jp.co.sellenix.advsys.event.FlagType;
import jp.co.sellenix.androidlib.AppState;
import jp.co.sellenix.androidlib.graphics.Sprite;
import jp.co.sellenix.androidlib.graphics.Texture;
import jp.co.sellenix.clannad.curve.ClannadFileList;

public final class EndingScene extends EventScene {
    /**
     * Pictures are shown in this order. An entry containing SIRO fades the white full-screen
     * sprite instead of a picture; every other entry is matched case-insensitively against
     * edImageNames.
     */
    static final String edSequenceFiles[] = {"ED1_01.png", "ED1_02.png", "ED1_03.png", "ED1_04.png", "SIRO.png",
        "ED2_01.png", "SIRO.png", "ED2_02.png", "SIRO.png", "ED3_01.png", "ED3_02.png", "ED3_03.png", "ED3_04.png",
        "ED3_05.png", "ED3_06.png", "ED3_07.png", "ED3_08.png", "ED3_09.png", "ED3_10.png", "ED3_11.png",
        "ED3_12.png", "ED3_13.png", "ED3_14.png", "ED3_15.png", "SIRO.png", "ED4_01.png", "SIRO.png", "ED4_02.png",
        "SIRO.png"};

    /**
     * BGM positions in milliseconds at which the entry of the same index in edSequenceFiles starts
     * fading in. Entries are read only below edSequenceCount.
     */
    static final int edSequenceTimes[] = {
        39000, 58000, 77000, 100000, 115000, 119000, 136000, 138000, 155000, 159000, 164400, 169800, 175200,
        180632, 186000, 191400, 197000, 201000, 205000, 209000, 215000, 219000, 224000, 228000, 232000, 237000,
        254000, 259000, 270000, 999999};

    /**
     * Fade length in milliseconds for the entry of the same index. Entry 0 starts at 39000 with
     * 5000, so it reaches full alpha at 44000.
     */
    static final int edSequenceDurations[] = {
        5000, 5000, 5000, 5000, 3000, 3000, 2000, 3000, 3000, 3000, 3000, 3000, 3000, 3000, 3000, 3000, 3000,
        3000, 3000, 3000, 3000, 3000, 3000, 3000, 3000, 3000, 3000, 3000, 5000};
    
    static final String alsImages[] = {"sr_als_1.png", "sr_als_2.png", "sr_als_3.png", "sr_als_4.png",
        "sr_als_5.png"};
    
    /**
     * Consecutive pairs of BGM positions: an even entry starts a 5000 ms fade-in of
     * alsImages[index/2] and the following odd entry a 5000 ms fade-out. The sixth pair maps to
     * index 5, which has no sprite, so only the index advances.
     */
    static final int alsNameTimes[] = {47000, 55000, 60600, 68600, 74200, 82200, 87800, 95800, 101400, 109400,
        115000, 123000};
    
    static final String alsNameImages[] = {"sr_als_name1.png", "sr_als_name2.png", "sr_als_name3.png"};

    static final int edSequenceCount = edSequenceFiles.length;
    static final int alsNameTimeCount = alsNameTimes.length;
    
    /**
     * Set true once the first waitForTurn has finished waiting for textures. resetState sets it
     * back to false along with a fresh SpriteSet.
     */
    boolean assetsLoaded;
    
    /**
     * Holds the textures and sprites for one run. Sprites 0-4 take the alsImages, 5-27 the
     * edImageNames and 28-30 the name images, and sprite 35 is the white fade layer; the first 31
     * textures follow the same order.
     */
    SpriteSet resources = null;
    boolean paused;
    int state;
    /**
     * savedFlagA and savedFlagB hold the sound and music enable states captured by resetState and
     * restored by waitForStop.
     */
    boolean savedFlagA;
    boolean savedFlagB;
    /**
     * Guards the audio restore so that it happens once per resetState and never with values that
     * were not captured.
     */
    boolean active = false;
    
    /**
     * Length, in BGM milliseconds, of the opening white fade-in.
     */
    final int fadeDuration = 24000;
    
    /**
     * The order must match the non-SIRO entries of edSequenceFiles. When picture j finishes fading
     * in, j+1 is preloaded and j-1 released, so a different order would preload the wrong picture.
     */
    final String[] edImageNames = {
        "ed1_01.png", "ed1_02.png", "ed1_03.png", "ed1_04.png", "ed2_01.png", "ed2_02.png",
        "ed3_01.png", "ed3_02.png", "ed3_03.png", "ed3_04.png", "ed3_05.png", "ed3_06.png",
        "ed3_07.png", "ed3_08.png", "ed3_09.png", "ed3_10.png", "ed3_11.png", "ed3_12.png",
        "ed3_13.png", "ed3_14.png", "ed3_15.png", "ed4_01.png", "ed4_02.png" };

    @Override
    public boolean resetState() {
        // Calling waitForStop first discards any previous SpriteSet and, if a run was active,
        // restores its audio before the new values are saved. As a result, the values are never
        // captured while audio is muted.
        waitForStop();
        resources = new SpriteSet(37, 35);
        resources.createObjects();
        assetsLoaded = false;
        paused = false;
        state = 0;
        AdvMachine advMachine = getGame();
        if (advMachine != null)
            advMachine.setLayer(AdvMachine.TWO);
        savedFlagA  = isSoundEnabled();
        savedFlagB = isMusicEnabled();
        // Audio stays off for the scene, although waitForTurn may turn playAudio back on from flag
        // 44.
        playAudio(false);
        enableAudio(false);
        active = true;
        setSuspended(true);
        return true;
    }

    @Override
    public void waitForStop() {
        if (resources != null)
            resources.clear();
        resources = null;
        AdvMachine advMachine = getGame();
        if (advMachine != null)
            advMachine.setLayer(AdvMachine.ZERO);
        if (active) {
            playAudio(savedFlagA);
            enableAudio(savedFlagB);
            active = false;
        }
        setSuspended(false);
    }

    @Override
    public void waitForTurn() {
        // Every layer is placed relative to the CG priority. Als images sit at -4, pictures at -3
        // while fading and -2 once opaque, and the white sprite at -1 (-3 and then -2 for SIRO
        // entries). Name images sit at -5 and the closing fade sprite at -6.
        int priorityFront6 = getGame().getCgPriority();
        int priorityBack = priorityFront6 - 1;
        int priorityBack2 = priorityFront6 - 2;
        int priorityBack3 = priorityFront6 - 3;
        int priorityBack4 = priorityFront6 - 4;
        int priorityBack5 = priorityFront6 - 5;
        int viewWidth = AppState.viewport.getDesignWidth();
        int viewHeight = AppState.viewport.getDesignHeight();
        Texture[] nameTextures = new Texture[3];
        Texture[] edTextures = new Texture[23];
        Texture[] alsTextures = new Texture[5];
        boolean savedMusicEnabled = false;
        setReady(true);
        if (!assetsLoaded) {
            int[] slotData = getSlotData();
            if (slotData != null) {
                slotData[0] = 3;
            }
            // Remember whether flag 44 was already set, then set it
            savedMusicEnabled = getFlagValue(FlagType.FLAG_G, 44) != 0;
            // savedMusicEnabled therefore tells whether the flag was set before this run; it also
            // gates the early fade-out in the main loop.
            playAudio(savedMusicEnabled);
            setFlagValue(FlagType.FLAG_G, 44, 1);
            ClannadFileList instance = ClannadFileList.instance;
            for (String d : edImageNames) {
                instance.setFlag("cg/ed/" + d);
            }
            // textCursor walks resources.textures in the same order as the sprites: 5 als, 23
            // pictures, then 3 names. Only the als textures start loading here. Pictures load one
            // by one later, and names load during the fade-in.
            int textCursor = 0;
            int i2 = 0;
            while (i2 < alsImages.length) {
                alsTextures[i2] = resources.textures[textCursor];
                Texture tex = alsTextures[i2];
                if (i2 >= 0 && i2 < alsImages.length) {
                    tex.loadFile("cg/ed/" + alsImages[i2]);
                }
                textCursor++;
                i2++;
            }
            for (int i3 = 0; i3 < edImageNames.length; i3++) {
                edTextures[i3] = resources.textures[textCursor];
                textCursor++;
            }
            for (int i4 = 0; i4 < nameTextures.length; i4++) {
                nameTextures[i4] = resources.textures[textCursor];
                textCursor++;
            }
            // Waits on every texture in the set. The inner wait ends early if canRun turns false.
            // A stop request returns before assetsLoaded is set, so the next call goes through
            // loading again.
            int tCount = resources.textures.length;
            int ti = 0;
            while (ti < tCount) {
                while (!resources.textures[ti].isLoaded() && canRun()) {
                    yieldNow();
                    if (isStopRequested()) {
                        break;
                    }
                }
                if (isStopRequested()) {
                    return;
                } else {
                    ti++;
                }
            }
            assetsLoaded = true;
        }
        if (isStopRequested()) {
            return;
        }
        setReady(false);
        Sprite[] alsSprites = new Sprite[5];
        int alsSpCount = alsSprites.length;
        for (int i5 = 0; i5 < alsSpCount; i5++) {
            // Als sprites get their textures now but stay hidden until their first time entry is
            // reached.
            alsSprites[i5] = resources.sprites[i5];
            alsSprites[i5].setTexture(alsTextures[i5], priorityBack4);
            alsSprites[i5].setAlpha(255);
            alsSprites[i5].setEnabled(false);
        }
        Sprite[] edSprites = new Sprite[23];
        for (int spIdx = 0; spIdx < edSprites.length; spIdx++) {
            edSprites[spIdx] = resources.sprites[spIdx + alsSpCount];
            // Only the first picture is loaded and attached up front, blocking until it is ready;
            // the rest are preloaded as the sequence advances.
            if (spIdx == 0) {
                loadImage(edTextures[0], 0);
                showSprite(edTextures[0], edSprites[0], priorityBack3, true);
            }
        }
        int nameSpBase = alsSpCount + edSprites.length;
        Sprite[] nameSprites = new Sprite[3];
        for (int i6 = 0; i6 < nameSprites.length; i6++) {
            nameSprites[i6] = resources.sprites[i6 + nameSpBase];
        }
        // Starts at 480 and grows by each name image's height. The total sets how far the names
        // scroll.
        int nameHeight = 480;
        Sprite fadeSprite = resources.sprites[35];
        fadeSprite.initSize(viewWidth, viewHeight, priorityBack);
        fadeSprite.setColor(255, 255, 255);
        fadeSprite.setPosition(0, 0);
        fadeSprite.setAlpha(0);
        fadeSprite.setEnabled(false);
        // This sprite is created outside the SpriteSet, so it is released explicitly after the
        // main loop rather than by waitForStop.
        Sprite fadeSprite2 = new Sprite();
        fadeSprite2.initSize(viewWidth, viewHeight, priorityBack5 - 1);
        fadeSprite2.setColor(255, 255, 255);
        fadeSprite2.setPosition(0, 0);
        fadeSprite2.setAlpha(0);
        fadeSprite2.setEnabled(false);
        // If a track is still playing, its volume is set and the scene waits until it is no longer
        // ready before starting BGM34.
        if (AppState.soundManager.isBgmReady()) {
            AppState.soundManager.setBgmVolume(1500);
            do {
                yieldNow();
            } while (AppState.soundManager.isBgmReady() && canRun());
        }
        boolean stop = false;
        AppState.soundManager.playBgm("bgm/BGM34.ogg");
        ClannadFileList.instance.setFlag("bgm/BGM34.ogg");
        int soundTime = AppState.soundManager.getBgmPosition();
        fadeSprite.setEnabled(true);
        int nameIndex = 0;
        int alsTextureLoaded = 0;
        // Fade in while the name images are loaded one by one
        if (soundTime < fadeDuration) {
            int soundTime2;
            do {
                if (!AppState.soundManager.isBgmReady()) {
                    stop = true;
                }
                soundTime2 = AppState.soundManager.getBgmPosition();
                // Example: at 12000 ms the alpha is 12000*255/24000 = 127.
                int alpha = (soundTime2 * 255) / fadeDuration;
                if (alpha > 255) {
                    alpha = 255;
                }
                fadeSprite.setAlpha(alpha);
                // Name images load across alternating frames. One frame issues the load request,
                // then non-blocking showSprite calls poll until the texture is attached. At that
                // point the image's height is added and the next image starts.
                if (nameIndex < nameSprites.length) {
                    if (alsTextureLoaded == 0) {
                        Texture tex = nameTextures[nameIndex];
                        if (nameIndex >= 0 && nameIndex < alsNameImages.length) {
                            tex.loadFile("cg/ed/" + alsNameImages[nameIndex]);
                        }
                        alsTextureLoaded = 1;
                    } else if (showSprite(nameTextures[nameIndex], nameSprites[nameIndex], priorityBack5, false)) {
                        alsTextureLoaded = 0;
                        nameSprites[nameIndex].setAlpha(255);
                        nameSprites[nameIndex].setEnabled(false);
                        nameHeight += nameSprites[nameIndex].getHeight();
                        nameIndex++;
                    }
                }
                yieldNow();
            } while (soundTime2 < fadeDuration && !stop && !isStopRequested());
        }
        // Any name image not loaded by the end of the fade is loaded here with blocking, so every
        // height is in nameHeight before scrolling begins.
        for (; nameIndex < nameSprites.length && !stop; nameIndex++) {
            showSprite(nameTextures[nameIndex], nameSprites[nameIndex], priorityBack5, true);
            nameSprites[nameIndex].setAlpha(255);
            nameSprites[nameIndex].setEnabled(false);
            nameHeight += nameSprites[nameIndex].getHeight();
        }
        fadeSprite.setAlpha(255);
        setToggle(1, false);
        // With the white layer opaque and the clear colour white, the screen stays white wherever
        // no picture is drawn.
        AppState.viewport.setClearColor(255, 255, 255);
        int alsIndex = 0;
        // waitTime is a frame count and is compared with nrtElapsed, which sums the values
        // returned by update.
        int waitTime = AppState.fpsToFrameCount(1500);
        int alsDone = 0;
        int edDone = 0;
        boolean fadingOut = false;
        int nrtElapsed = 0;
        int edSpIdx = 0;
        int imageIdx = 0;
        int lastEdSprite = -1;
        int fadeStartTime = 0;
        while (canRun() && !stop) {
            int soundTime3 = AppState.soundManager.getBgmPosition();
            // Once fadingOut starts, fadeSprite2 ramps over waitTime frames and the loop breaks
            // once that time has passed. For example, with waitTime 90, 45 frames in gives alpha
            // 127.
            if (fadingOut) {
                int duration = nrtElapsed - fadeStartTime;
                int fadeAlpha = (duration * 255) / waitTime;
                if (duration > waitTime) {
                    fadeSprite2.setAlpha(255);
                    break;
                }
                if (fadeAlpha > 255) {
                    fadeAlpha = 255;
                }
                fadeSprite2.setAlpha(fadeAlpha);
            } else if (savedMusicEnabled && isBusy()) {
                AppState.soundManager.setBgmVolume(1500);
                fadeSprite2.setEnabled(true);
                fadingOut = true;
                fadeStartTime = nrtElapsed;
            }
            // The track ending stops the loop only after the picture sequence has run out, and
            // never during a fade-out.
            if (!fadingOut && !AppState.soundManager.isBgmReady() && edDone != 0) {
                stop = true;
            }
            // Each image fades in at an even time entry and out at the following odd one
            if (alsIndex < alsNameTimeCount) {
                int imgIdx = alsIndex / 2;
                // On moving to a new pair, the new image is hidden until its start time is
                // reached.
                if (imageIdx != imgIdx) {
                    if (imgIdx < alsSpCount) {
                        alsSprites[imgIdx].setEnabled(false);
                    }
                    imageIdx = imgIdx;
                }
                if (soundTime3 >= alsNameTimes[alsIndex]) {
                    // Example: entry 2 at 60600 with the BGM at 63100 gives 2500*255/5000 = 127.
                    // Image 1 is then at alpha 127 while fading in; on an odd entry the same value
                    // gives 128.
                    int elapsed = ((soundTime3 - alsNameTimes[alsIndex]) * 255) / 5000;
                    if (elapsed > 255) {
                        elapsed = 255;
                    }
                    int fadeIn = alsIndex % 2 == 0 ? elapsed : 255 - elapsed;
                    if (alsSprites.length > imgIdx && alsSprites[imgIdx] != null) {
                        alsSprites[imgIdx].setEnabled(true);
                        // Centred horizontally on x 562, at y 281.
                        alsSprites[imgIdx].setPosition(562 - (alsSprites[imgIdx].getWidth() / 2), 281);
                        alsSprites[imgIdx].setAlpha(fadeIn);
                    }
                    // The index advances only after a full 5000 ms fade.
                    if (elapsed >= 255) {
                        alsIndex++;
                    }
                }
            } else if (alsDone == 0) {
                // After the last entry, the als sprites and textures are freed once, guarded by
                // alsDone.
                for (int i8 = 0; i8 < alsSpCount; i8++) {
                    if (alsSprites[i8] != null) {
                        alsSprites[i8].release();
                        alsSprites[i8] = null;
                    }
                }
                for (int i9 = 0; i9 < alsSpCount; i9++) {
                    if (alsTextures[i9] != null) {
                        alsTextures[i9].waitAndRelease();
                        alsTextures[i9] = null;
                    }
                }
                alsDone = 1;
            }
            if (edSpIdx < edSequenceCount) {
                if (soundTime3 >= edSequenceTimes[edSpIdx]) {
                    // Example: entry 0 (39000, 5000 ms) at 41500 gives 2500*255/5000 = 127.
                    int elapsed2 = ((soundTime3 - edSequenceTimes[edSpIdx]) * 255) / edSequenceDurations[edSpIdx];
                    if (elapsed2 > 255) {
                        elapsed2 = 255;
                    }
                    boolean isSIRO;
                    int spIdx2;
                    if (edSequenceFiles[edSpIdx].indexOf("SIRO") < 0) {
                        spIdx2 = edSpIdx;
                        for (int j = 0; j < edImageNames.length; j++) {
                            // The comparison ignores case because the sequence table is upper case
                            // and edImageNames lower case. j then indexes edSprites and
                            // edTextures.
                            if (edImageNames[j].compareToIgnoreCase(edSequenceFiles[edSpIdx]) == 0) {
                                if (edSprites.length > j && edSprites[j] != null) {
                                    // The texture is attached only when the picture first appears,
                                    // blocking until it is loaded.
                                    if (lastEdSprite != j) {
                                        showSprite(edTextures[j], edSprites[j], priorityBack3, true);
                                        lastEdSprite = j;
                                    }
                                    edSprites[j].setEnabled(true);
                                    edSprites[j].setPriority(priorityBack3);
                                    edSprites[j].setAlpha(elapsed2);
                                }
                                spIdx2 = j;
                            }
                        }
                        isSIRO = false;
                    } else {
                        isSIRO = true;
                        // A SIRO entry fades the white sprite in over the current picture.
                        fadeSprite.setPriority(priorityBack3);
                        fadeSprite.setAlpha(elapsed2);
                        spIdx2 = edSpIdx;
                    }
                    // When a fade completes, its layer drops to -2, behind whatever fades in next
                    // at -3, and the picture before it (j-1) is freed. For ED2_01 that is ED1_04,
                    // even though a SIRO entry came between them.
                    if (elapsed2 >= 255) {
                        if (isSIRO) {
                            fadeSprite.setPriority(priorityBack2);
                        } else if (edSprites.length > spIdx2 && edSprites[spIdx2] != null) {
                            edSprites[spIdx2].setPriority(priorityBack2);
                            if (spIdx2 - 1 >= 0) {
                                if (edSprites[spIdx2 - 1] != null) {
                                    edSprites[spIdx2 - 1].setEnabled(false);
                                    edSprites[spIdx2 - 1].release();
                                    edSprites[spIdx2 - 1] = null;
                                }
                                if (edTextures[spIdx2 - 1] != null) {
                                    edTextures[spIdx2 - 1].waitAndRelease();
                                    edTextures[spIdx2 - 1] = null;
                                }
                            }
                        }
                        edSpIdx++;
                        // Preloads the next picture in edImageNames. SIRO entries load nothing, so
                        // the edImageNames order carries across them.
                        int next = spIdx2 + 1;
                        if (next < edTextures.length && !isSIRO) {
                            loadImage(edTextures[spIdx2 + 1], spIdx2 + 1);
                        }
                    }
                }
            } else {
                edDone = 1;
            }
            // Scroll the name images upward from 159 s on
            int nameY = 0;
            // scrollOffset maps the 77500 ms after 159000 ms onto nameHeight. Each 2048 units of
            // offset is one name-image index, and the remainder is the upward shift. Example: at
            // 197750 ms with nameHeight 4000, the offset is 2000, so image 0 sits at
            // viewHeight-2000.
            if (soundTime3 >= 159000.0f) {
                int scrollOffset = (int) (((soundTime3 - 159000.0f) / 77500.0f) * nameHeight);
                nameY = scrollOffset / 2048;
                int subScroll = scrollOffset % 2048;
                if (nameY >= 0 && nameY < nameSprites.length) {
                    if (!nameSprites[nameY].isEnabled()) {
                        nameSprites[nameY].setEnabled(true);
                    }
                    Sprite sprite4 = nameSprites[nameY];
                    sprite4.setPosition((viewWidth - nameSprites[nameY].getWidth()) / 2, viewHeight - subScroll);
                    // The previous image stays stacked above the current one and is freed once its
                    // bottom edge passes above the top of the view.
                    if (nameY - 1 >= 0 && nameSprites.length > nameY - 1 && nameSprites[nameY - 1] != null) {
                        int screenY = viewHeight - nameSprites[nameY - 1].getHeight();
                        Sprite sprite5 = nameSprites[nameY - 1];
                        sprite5.setPosition((viewWidth - nameSprites[nameY - 1].getWidth()) / 2, screenY - subScroll);
                        if (screenY - subScroll < (-nameSprites[nameY - 1].getHeight())) {
                            nameSprites[nameY - 1].setEnabled(false);
                            nameSprites[nameY - 1].release();
                            nameSprites[nameY - 1] = null;
                            nameTextures[nameY - 1].waitAndRelease();
                            nameTextures[nameY - 1] = null;
                        }
                    }
                }
            }
            // From 230000 ms the current name image fades out over 6000 ms; at 233000 its alpha is
            // 255-127 = 128.
            if (soundTime3 >= 230000) {
                int elapsed3 = ((soundTime3 - 230000) * 255) / 6000;
                if (elapsed3 > 255) {
                    elapsed3 = 255;
                }
                int fadeOut = 255 - elapsed3;
                if (nameSprites.length > nameY && nameSprites[nameY] != null) {
                    nameSprites[nameY].setAlpha(fadeOut);
                }
            }
            nrtElapsed += update(1);
            // Reset to zero before the sum can overflow int.
            if (nrtElapsed > 2147483646) {
                nrtElapsed = 0;
            }
            yieldNow();
            if (isStopRequested()) {
                stop = true;
            }
        }
        fadeSprite2.setEnabled(false);
        fadeSprite2.release();
    }

    /**
     * Returns false without loading when i is outside edImageNames; otherwise returns whatever
     * loadFile returns.
     */
    private boolean loadImage(Texture texture, int i) {
        return i >= 0 && i < edImageNames.length && texture.loadFile(new StringBuilder("cg/ed/").append(edImageNames[i]).toString());
    }

    /**
     * With flag set, blocks until the texture is loaded, canRun fails or a stop is requested;
     * without it, checks only once. Returns true only when the texture was attached, leaving the
     * sprite hidden for the caller to enable.
     */
    private boolean showSprite(Texture texture, Sprite sprite, int priority, boolean flag) {
        boolean result = false;
        if (flag) {
            while (!texture.isLoaded() && canRun()) {
                yieldNow();
                if (isStopRequested()) {
                    break;
                }
            }
        }
        if (texture.isLoaded()) {
            sprite.setTexture(texture, priority);
            sprite.setEnabled(false);
            result = true;
        }
        return result;
    }

    @Override
    public int parseData(byte[] data) {
        return 0;
    }

    @Override
    public boolean restoreData(byte[] data) {
        return false;
    }
}
