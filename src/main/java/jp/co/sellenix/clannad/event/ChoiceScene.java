/*
 * Runs a timed choice menu: it picks a row of choice ids from slot 16, builds one label per choice
 * (with a level suffix read from an F flag), slides the items out diagonally, lets the player pick
 * one, then collapses the rest into the pick and fades it out. resetState allocates the sprites,
 * text areas and navigator that waitForTurn draws with, and waitForStop releases them.
 * textureLoaded, menuBuilt, phase and frameCounter are fields, so a waitForTurn that returns early
 * resumes where it stopped. Only a confirmed pick writes its zero-based index to F flag 1089.
 */
package jp.co.sellenix.clannad.event;

import jp.co.sellenix.advsys.event.EventScene;
import jp.co.sellenix.advsys.event.FlagType;
import jp.co.sellenix.advsys.AdvMachine;
import jp.co.sellenix.advsys.save.SaveData;
import jp.co.sellenix.advsys.save.SystemSettings;
import jp.co.sellenix.androidlib.AppState;
import jp.co.sellenix.androidlib.graphics.Sprite;
import jp.co.sellenix.androidlib.graphics.TextArea;
import jp.co.sellenix.androidlib.graphics.Texture;
import jp.co.sellenix.androidlib.util.ButtonNavigator;
import jp.co.sellenix.androidlib.util.Logger;

public final class ChoiceScene extends EventScene
{
    /**
     * Each row lists choice ids to show, and a zero ends the row. Row 0 offers two choices, row 3
     * offers ids 1 to 5, and row 4 puts id 6 in place of id 5.
     */
    static final int[][] choiceTable = new int[][]{
        {1, 2, 0, 0, 0},
        {1, 2, 3, 0, 0},
        {1, 2, 3, 4, 0},
        {1, 2, 3, 4, 5},
        {1, 2, 3, 4, 6}
    };

    /**
     * Indexed by choice id, so entry 0 is never shown. The full-width padding keeps the level
     * suffixes in one column.
     */
    static final String[] choiceLabels = {
        "",
        "鼻からジュースを飲ませる　　",
        "どこかに置いてくる　　　　　",
        "話している相手をすり替える　",
        "抱いている彫刻をすり替える　",
        "やめる　　　　　　　　　　　",
        "早苗さんのパンを食べさせる　"
    };

    // F flag holding each choice's level (0: choice has no level)
    static final int[] flagIds = {0, 100, 101, 103, 104, 0, 0};

    // Sprites for choice scene
    SpriteSet sprites = null;
    /**
     * choiceIds holds a copy of the chosen row, and choiceCount is how many leading non-zero ids
     * it has, between 2 and 5.
     */
    int[] choiceIds = null;
    int choiceCount = 0;

    /**
     * Top-left corner of the first item, recomputed on every menu run.
     */
    int menuX = 100;
    int menuY = 100;
    /**
     * itemX/itemY are each item's resting position; curX/curY are its animated position for the
     * current frame.
     */
    int[] itemX = null;
    int[] itemY = null;
    int[] curX = null;
    int[] curY = null;
    String[] labels = null;
    TextArea[] labelSprites = null;
    ButtonNavigator cursor = null;

    /**
     * Zero-based index into the shown choices; it is set to -1 at the start of each menu run so
     * nothing is highlighted.
     */
    int baseIndex = 0;
    int selected = baseIndex;

    // Buffered state
    boolean textureLoaded;
    boolean menuBuilt;
    /**
     * 0 slides in, 1 waits for input, 2 collapses onto the pick, 3 fades the pick, and anything
     * higher ends the loop.
     */
    int phase;
    /**
     * Frames elapsed within the current phase; it is reset to 0 on each phase change.
     */
    int frameCounter = 0;

    @Override
    public final int parseData(byte[] data)
    {
        return 0;
    }

    @Override
    public final boolean resetState()
    {
        // Releases anything left by a previous run first, so resetState can be called repeatedly.
        waitForStop();

        // Set drawing level
        setLayer(AdvMachine.ONE);

        // Create textures for choice scene
        sprites = new SpriteSet(11, 1);
        sprites.createObjects();
        
        // Initialize choice scene buffer
        textureLoaded = false;
        menuBuilt = false;
        phase = 0;
        frameCounter = 0;
        // Five slots, the widest row of choiceTable.
        itemX = new int[5];
        itemY = new int[5];
        curX = new int[5];
        curY = new int[5];
        choiceIds = new int[5];
        labelSprites = new TextArea[5];
        labels = new String[5];
        for (int i = 0; i < 5; i++) {
            if (labels[i] == null) {
                labels[i] = new String();
            }
        }

        // Create input navigator
        cursor = new ButtonNavigator();
        cursor.clear();

        return true;
    }

    @Override
    public final void waitForStop()
    {
        // Each resource is nulled after release, so a second call does nothing harmful and
        // resetState can safely call this before allocating.
        if (sprites != null) {
            sprites.clear();
        }
        sprites = null;

        if (labelSprites != null) {
            int count = labels.length;
            for (int i = 0; i < count; i++) {
                if (labelSprites == null) {
                    continue;
                }

                if (labelSprites[i] != null) {
                    labelSprites[i].release();
                    labelSprites[i] = null;
                }
            }
            labelSprites = null;
        }

        if (cursor != null) {
            cursor.clear();
        }
        cursor = null;

        if (labels != null) {
            int count = labels.length;
            for (int i = 0; i < count; i++) {
                if (labels[i] != null) {
                    labels[i] = null;
                }
            }
            this.labels = null;
        }

        // Restore drawing level
        setLayer(AdvMachine.ZERO);
    }

    @Override
    public final boolean restoreData(byte[] data)
    {
        return true;
    }

    @Override
    public final void waitForTurn()
    {
        // Layers count down from param 7; for example, if getParam(7) is 20, ZERO_LAYER is 19,
        // BG_LAYER 18 and CHOICE_LAYER 16.
        final int ZERO_LAYER = getParam(7) - 1;
        final int BG_LAYER = ZERO_LAYER - 1;
        final int CHOICE_LAYER = ZERO_LAYER - 3;

        Texture texture = sprites.textures[0];

        setReady(true);

        // Row 4 is used when there is no slot data; otherwise the row is slot 16 minus one, capped
        // at 4. For example, a slot value of 2 gives row 1, which shows ids 1, 2, 3.
        int choiceIndex = 4;
        final int[] slots = getSlotData();
        if (slots != null) {
            slots[0] = 3;
            choiceIndex = slots[16] - 1;
            if (choiceIndex >= 5) {
                choiceIndex = 4;
            }
        }

        for (int i = 0; i < 5; i++) {
            choiceIds[i] = choiceTable[choiceIndex][i];
        }

        for (int i = 0; i < 5; i++) {
            labels[i] = "";
        }
        choiceCount = 0;
        // Stops at the first zero id. flag stays -1 for choices whose flagIds entry is 0.
        for (int i = 0; i < 5; i++) {
            if (choiceIds[i] <= 0) {
                break;
            }

            choiceCount++;

            int flag = -1;
            if (flagIds[choiceIds[i]] != 0) {
                flag = getFlagValue(FlagType.FLAG_F, flagIds[choiceIds[i]]);
            }

            // Flag values 0, 1 and 2 append the three level suffixes in order; -1 or any other
            // value shows the bare label.
            if (flag < 0) {
                labels[i] = labels[i] + choiceLabels[choiceIds[i]];
            } else if (flag == 0) {
                labels[i] = choiceLabels[choiceIds[i]] + "Ｌｖ１";
            } else if (flag == 1) {
                labels[i] = choiceLabels[choiceIds[i]] + "Ｌｖ２";
            } else if (flag == 2) {
                labels[i] = choiceLabels[choiceIds[i]] + "Ｍａｓｔｅｒ";
            } else {
                labels[i] = labels[i] + choiceLabels[choiceIds[i]];
            }

            Logger.info("風子選択肢" + i + ":" + labels[i] + " " + flag);
        }

        // textureLoaded survives an early return, so a resumed call does not load the sheet again.
        if (!textureLoaded) {
            loadTexture(texture, "sys/event/sfusm00.png");
            textureLoaded = true;
        }
        // Early returns leave phase and the built flags untouched, so the next call continues from
        // this point.
        if (isStopRequested() || !canRun()) {
            return;
        }

        // Setup menu items
        if (!menuBuilt) {
            int bg = BG_LAYER;
            int labelLayer = CHOICE_LAYER;
            for (int i = 0; i < choiceCount; i++) {
                for (int j = 0; j < 2; j++) {
                    Sprite image = sprites.sprites[i * 2 + j];

                    image.setTexture(texture, bg - j);
                    image.setPosition(80, 271);
                    image.setClip(0, j * 45, texture.getWidth(), j * 45 + 43);
                    image.setAlpha(0);
                    image.setPivot(0, 0);
                    image.setEnabled(true);

                    if (j == 0) {
                        image.setColor(40, 40, 130);
                    }
                }

                bg--;

                if (labelSprites[i] == null) {
                    // Created only once and reused when the menu is rebuilt after a reset.
                    labelSprites[i] = new TextArea(26, 112, 274, 640, 43);
                }
                labelSprites[i].setAllCharAlpha(0);
                labelSprites[i].setPriority(labelLayer);
                labelSprites[i].setText(labels[i]);
                labelSprites[i].setEnabled(true);

                labelLayer--;
            }
            menuBuilt = true;
        }
        setReady(false);
        if (isStopRequested() || !canRun()) {
            return;
        }

        {
            cursor.clear();

            // The menu grows 36 px wider and 59 px taller per extra item, and is centred on
            // 800x480, raised 50 px. With 3 choices the size is 672x161, giving menuX 64 and menuY
            // 319/2-50 = 109, so items rest at (64,109), (100,168) and (136,227).
            int sizeX = 600;
            int sizeY = 43;
            int step = 36;
            int stepY = 59;
            sizeX += step * (choiceCount - 1);

            sizeY += stepY * (choiceCount - 1);
            menuX = (800 - sizeX) / 2;
            menuY = (480 - sizeY) / 2 - 50;

            // Fills all five slots, including unused ones, because phase 2 reads every slot.
            int count = itemX.length;
            for (int i = 0; i < count; i++) {
                itemX[i] = menuX + i * step;
                itemY[i] = menuY + i * stepY;
            }

            // With no selection during the slide-in, every item is drawn dimmed (divisor 2).
            selected = -1;

            final SystemSettings settings = SaveData.getInstance().settings;

            final int kSlideFrame = AppState.fpsToFrameCount(300);
            final int kFadeFrame = AppState.fpsToFrameCount(250);

            boolean stepDone = false;
            boolean started = false;
            while (canRun() && !stepDone) {
                boolean stalled = isStalled();

                switch (phase) {
                case 0:
                    { // Slide items out from the first item
                        // Each item moves from the first item's spot toward its own. Steps are
                        // positive, so clamping the upper bound stops any overshoot once t passes
                        // kSlideFrame. At half of kSlideFrame in the 3-choice example, item 2 sits
                        // at (64+72*0.5, 109+118*0.5) = (100,168).
                        final int t = this.frameCounter;
                        float delta = (float) t / kSlideFrame;
                        for (int i = 0; i < choiceCount; i++) {
                            curX[i] = itemX[0] + (int) ((itemX[i] - itemX[0]) * delta);
                            curY[i] = itemY[0] + (int) ((itemY[i] - itemY[0]) * delta);

                            if (curX[i] > itemX[i]) {
                                curX[i] = itemX[i];
                            }
                            if (curY[i] > itemY[i]) {
                                curY[i] = itemY[i];
                            }
                        }

                        final int alpha = (int) (255.0f * t / kSlideFrame);
                        for (int i = 0; i < choiceCount; i++) {
                            boolean active = (i == selected);

                            for (int j = 0; j < 2; j++) {
                                final Sprite image = sprites.sprites[i * 2 + j];
                                image.setPosition(curX[i], curY[i]);

                                if (j == 0) {
                                    int divisor = (i == selected) ? 1 : 2;
                                    // Background tint comes from three settings values used as
                                    // RGB, halved for items that are not selected. Its alpha rises
                                    // with the slide but is capped at settings.optionLevel.
                                    image.setColor(settings.reserved / divisor, settings.optionFlags / divisor, settings.optionMode / divisor);
                                    image.setAlpha((alpha > settings.optionLevel) ? settings.optionLevel : alpha);
                                } else {
                                    if (active) {
                                        image.setColor(255, 255, 255);
                                        image.setAlpha(alpha);
                                    } else {
                                        image.setColor(208, 208, 208);
                                        image.setAlpha(alpha);
                                    }
                                }
                            }

                            // Labels only reach about half opacity during the slide-in: 255 maps
                            // to 128.
                            final int labelAlpha = (alpha * 128 / 255);
                            labelSprites[i].setOrigin(curX[i] + 58, curY[i] + 6);
                            if (active) {
                                labelSprites[i].setColor(255, 255, 255);
                            } else {
                                labelSprites[i].setColor(208, 208, 208);
                            }
                            labelSprites[i].setAllCharAlpha(labelAlpha);
                        }

                        if (frameCounter >= kSlideFrame) {
                            phase++;
                            frameCounter = 0;

                            // Prepare selection
                            cursor.clear();
                            // Adds one region per item, as wide as the texture and 43 high. The
                            // neighbour indices are i-1 and i+1, with -1 where there is no
                            // neighbour, so the first item's up and the last item's down lead
                            // nowhere. select(-1) starts with nothing chosen.
                            for (int i = 0, n = choiceCount; i < n; i++) {
                                if (i == choiceCount - 1) {
                                    cursor.addRegion(curX[i], curY[i], texture.getWidth(), 43, i - 1, -1, -1, -1);
                                } else {
                                    cursor.addRegion(curX[i], curY[i], texture.getWidth(), 43, i - 1, i + 1, -1, -1);
                                }
                            }
                            cursor.select(-1);
                            started = false;
                        }
                    }
                    break;

                case 1:
                    { // Let player select an item
                        // getSelected moves the highlight, and hasSelection means the pick is
                        // confirmed. The break leaves only the switch, so this frame still yields
                        // and advances.
                        cursor.updateInput();
                        int newSelected = cursor.getSelected();
                        if (newSelected != -1) {
                            selected = newSelected;
                            if (cursor.hasSelection()) {
                                // Start decide animation
                                phase++;
                                frameCounter = 0;
                                started = true;
                                break;
                            }
                        }

                        // Redraws at the resting positions: the highlighted frame is white, other
                        // frames grey, and all labels fully opaque.
                        for (int i = 0; i < choiceCount; i++) {
                            boolean active = (i == selected);

                            for (int j = 0; j < 2; j++) {
                                Sprite image = sprites.sprites[i * 2 + j];

                                if (j == 0) {
                                    int divisor = (i == selected) ? 1 : 2;
                                    image.setColor(settings.reserved / divisor, settings.optionFlags / divisor, settings.optionMode / divisor);
                                } else {
                                    if (active) {
                                        image.setColor(255, 255, 255);
                                    } else {
                                        image.setColor(128, 128, 128);
                                    }
                                    image.setAlpha(255);
                                }
                            }

                            labelSprites[i].setOrigin(itemX[i] + 58, itemY[i] + 6);
                            if (active) {
                                labelSprites[i].setColor(255, 255, 255);
                                labelSprites[i].setAllCharAlpha(255);
                            } else {
                                labelSprites[i].setColor(208, 208, 208);
                                labelSprites[i].setAllCharAlpha(255);
                            }
                        }
                    }
                    break;

                case 2:
                    { // Slide items toward the selected one
                        // delta runs from 1 down to 0, so every item slides into the picked item's
                        // position. Unselected items fade with delta while the pick stays fully
                        // opaque.
                        float delta = (float) (kSlideFrame - frameCounter) / kSlideFrame;
                        for (int i = 0; i < 5; i++) {
                            curX[i] = itemX[selected] + (int) ((itemX[i] - itemX[selected]) * delta);
                            curY[i] = itemY[selected] + (int) ((itemY[i] - itemY[selected]) * delta);
                        }

                        final int alpha = (int) (255.0f * delta);
                        for (int i = 0; i < choiceCount; i++) {
                            boolean active = (i == selected);

                            for (int j = 0; j < 2; j++) {
                                final Sprite image = sprites.sprites[i * 2 + j];
                                image.setPosition(curX[i], curY[i]);

                                if (j == 0) {
                                    int divisor = (i == selected) ? 1 : 2;
                                    image.setColor(settings.reserved / divisor, settings.optionFlags / divisor, settings.optionMode / divisor);

                                    if (active) {
                                        image.setAlpha(settings.optionLevel);
                                    } else {
                                        image.setAlpha(settings.optionLevel * alpha / 255);
                                    }
                                } else {
                                    if (active) {
                                        image.setColor(255, 255, 255);
                                        image.setAlpha(255);
                                    } else {
                                        image.setColor(128, 128, 128);
                                        image.setAlpha(alpha);
                                    }
                                }
                            }

                            final int labelAlpha = (alpha * 128 / 255);
                            labelSprites[i].setOrigin(curX[i] + 58, curY[i] + 6);
                            if (active) {
                                labelSprites[i].setColor(255, 255, 255);
                                labelSprites[i].setAllCharAlpha(255);
                            } else {
                                labelSprites[i].setColor(208, 208, 208);
                                labelSprites[i].setAllCharAlpha(labelAlpha);
                            }
                        }

                        // The strict comparison lets a final frame at delta 0 draw before moving
                        // on.
                        if (frameCounter > kSlideFrame) {
                            phase++;
                            frameCounter = 0;

                            // Cleanup selection
                            cursor.clear();
                        }
                    }
                    break;

                case 3:
                    { // Fade selected item
                        // Fades the pick's two sprites and its label from 255 to 0 over
                        // kFadeFrame; the other items are already transparent.
                        final int t = frameCounter;
                        final int alpha = (kFadeFrame - t) * 255 / kFadeFrame;
                        for (int i = 0; i < 2; i++) {
                            final Sprite image = sprites.sprites[selected * 2 + i];
                            image.setAlpha(alpha);
                        }
                        labelSprites[selected].setAllCharAlpha(alpha);

                        if (frameCounter > kFadeFrame) {
                            phase++;
                            stepDone = true;
                        }
                    }
                    break;

                default:
                    stepDone = true;
                    break;
                }

                // A stop request ends the loop after this frame's yield.
                yieldNow();
                if (isStopRequested()) {
                    stepDone = true;
                }

                // Stalled frames do not advance the animation. The counter is reset before it can
                // overflow int.
                if (!stalled) {
                    frameCounter += update(3);
                    if (frameCounter > 0x7ffffffc) {
                        frameCounter = 0;
                    }
                }
            }

            // Stores the zero-based position in the shown row, not the choice id; for example, the
            // third item of row 1 stores 2. Nothing is written if the loop ends before a
            // confirmation.
            if (started) {
                setFlagValue(FlagType.FLAG_F, 1089, selected);
            }
        }
    }
}
