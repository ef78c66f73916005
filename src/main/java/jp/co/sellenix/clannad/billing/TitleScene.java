/*
 * Runs the title screen as a coroutine task. execute3 loops over a GamePhase state and runs the
 * title menu, the script player, or the gallery and music screens, then comes back to the title
 * after each one. runTitleLoop is a phase machine. It fades in the background, thirteen counted
 * sprites with a glow sprite, and the menu rows, then waits for a choice through a ButtonNavigator
 * and sets the next state from the chosen item's action code. The rows shown depend on flags in
 * the shared SaveData.fileUsed array, read by resolveMenuType and currentMenuBits. Sprite and
 * texture slots of one SpriteSet are reused by fixed index, so the layout, drawing and release
 * methods must agree on those indices.
 */
package jp.co.sellenix.clannad.billing;

import jp.co.sellenix.advsys.advconfig.PausableTask;
import jp.co.sellenix.advsys.backup.BackupRestoreTask;
import jp.co.sellenix.advsys.backup.SaveDataManager;
import jp.co.sellenix.advsys.backup.SaveLoadMode;
import jp.co.sellenix.advsys.backlog3.BacklogNormalTask;
import jp.co.sellenix.advsys.mode.NameChangeTask;
import jp.co.sellenix.advsys.save.SaveData;
import jp.co.sellenix.advsys.ui.AdvActivity;
import jp.co.sellenix.advsys.ui.SceneState;
import jp.co.sellenix.androidlib.AppState;
import jp.co.sellenix.androidlib.coroutine.CoRoutineManager;
import jp.co.sellenix.androidlib.graphics.BlendMode;
import jp.co.sellenix.androidlib.graphics.ColorRGBA;
import jp.co.sellenix.androidlib.graphics.Sprite;
import jp.co.sellenix.androidlib.graphics.Texture;
import jp.co.sellenix.androidlib.screen.ScreenBase;
import jp.co.sellenix.androidlib.util.ButtonNavigator;
import jp.co.sellenix.androidlib.util.Logger;
import jp.co.sellenix.androidlib.util.movie.MoviePlayer;
import jp.co.sellenix.clannad.ClannadActivity;
import jp.co.sellenix.clannad.curve.ClannadFileList;
import jp.co.sellenix.clannad.curve.NameTable;
import jp.co.sellenix.clannad.event.SpriteSet;

public final class TitleScene extends ScreenBase
{
    /**
     * Phase that execute3 dispatches on; runTitleLoop sets it from the chosen menu action, and the
     * other scene runners set it back to TITLE.
     */
    private GamePhase state;
    /**
     * Shared save singleton whose fileUsed array serves as a flag and counter table read and
     * written throughout this class.
     */
    private SaveData gameData;
    /**
     * Sprite and texture slots by fixed index: 0 background, 2 to 15 menuSprites, 16 header, 17
     * footer, 18 to 24 menu rows, 25 row highlight, 31 full-screen white cover.
     */
    public SpriteSet layers;
    /**
     * Low byte holds fileUsed[0] clamped to 13 (how many counted sprites show); bit 0x100 is set
     * when resolveMenuType(0) reaches 4, which also switches the background image.
     */
    private int menuBits;
    /**
     * Menu type from resolveMenuType, 0 to 4; it picks how many menu items are filled in
     * waitForTurn and drawMenu.
     */
    private int menuMode;
    /**
     * Number of entries checked by waitForStop; choosing action 2 requires fileUsed[64] to equal
     * it.
     */
    private int requiredChitCount;
    /**
     * Fourteen views into layers.sprites 2 to 15: entries 0 to 12 are placed from the star tables,
     * and entry 13 is the additive glow that fadeInStep pulses.
     */
    private Sprite[] menuSprites;
    private Sprite menuHeaderSprite;
    private Sprite menuFooterSprite;
    /**
     * Navigator holding one hit region per drawn menu row; drawMenu adds regions, so callers clear
     * it first to avoid duplicates.
     */
    ButtonNavigator cursor;
    /**
     * Script player for the story scenes; the post-loop switch sets its start script before
     * execute3 runs it in WAIT_ADV.
     */
    private AdvTask scriptPlayer;
    /**
     * Used both for the save texture and sprites on the title and as the load screen in phase 7,
     * action 1.
     */
    private BacklogNormalTask advPlayer;
    /**
     * Seven menu slots; x is the action code (and label clip row), y is the screen row, and
     * enabled marks the slots drawn and hit-tested.
     */
    private SelectionState[] menuItems;
    /**
     * Timer-like helper that is only driven while the activity checker reports status 240; phase 5
     * plays a movie when it reports expiry.
     */
    public StateHelper helper;
    /**
     * Maps a menu type 0 to 4 to its layout group 0, 1, 1, 3, 3; the menu is rebuilt only when the
     * group changes.
     */
    private static int[] menuStepTable;
    /**
     * Screen Y of each of the seven menu rows, all at X 493.
     */
    public static final int[] menuRowY;
    /**
     * Y offsets of label clips in the title texture; entries 0 to 6 are normal labels and 7 to 13
     * are the highlighted forms, reached as x + 7.
     */
    public static final int[] menuClipY;
    /**
     * Glow opacity 0 to 1 and its frame counter; both are static, so they are shared by every
     * instance, and phase 0 resets them.
     */
    static float glowAlpha;
    static int glowFrame;
    /**
     * Positions of the thirteen counted sprites by table index, plus index 13 for the glow sprite.
     */
    static final int[][] starPositions;
    /**
     * ColorRGBA used as a rectangle: red and green are the clip origin, blue and alpha are width
     * and height.
     */
    static final ColorRGBA[] starClips;
    /**
     * Order in which table entries are assigned to menuSprites 0 to 12, so showing the first N
     * sprites reveals them in this order.
     */
    static final int[] starOrder;
    
    /**
     * Only sets defaults and builds the seven menu slots; sprites, navigator and players are
     * created in execute3 because they need the running task.
     */
    public TitleScene(final ScreenBase parent) {
        super(parent);
        this.state = GamePhase.TITLE;
        this.gameData = SaveData.getInstance();
        this.layers = null;
        this.menuBits = 0;
        this.menuMode = 0;
        this.requiredChitCount = 0;
        this.menuSprites = null;
        this.menuHeaderSprite = null;
        this.menuFooterSprite = null;
        this.cursor = null;
        this.scriptPlayer = null;
        this.advPlayer = null;
        this.menuItems = new SelectionState[7];
        this.helper = new StateHelper(this);
        for (int i = 0; i < this.menuItems.length; ++i) {
            this.menuItems[i] = new SelectionState(this);
        }
        this.menuBits = 0;
        this.menuMode = 0;
    }
    
    /**
     * Raises a starting menu type from save flags and returns it. Example: with n 0, flag 1 set
     * and flag 45 clear, it gives 1; with all twelve listed flags set it gives 3; with flag 45 set
     * it gives 4.
     */
    private int resolveMenuType(int n) {
        // Types 3 and 4 need flag 45, so a higher request is capped at 2 first; the all-flags
        // check below can still lift it back to 3.
        if (this.gameData.fileUsed[45] == 0 && n >= 3) {
            n = 2;
        }
        // Any one of these ten flags at exactly 1 promotes type 0 to 1; values other than 1 do not
        // count.
        if (n <= 0 && (this.gameData.fileUsed[1] == 1 || this.gameData.fileUsed[2] == 1 || this.gameData.fileUsed[3] == 1 || this.gameData.fileUsed[4] == 1 || this.gameData.fileUsed[5] == 1 || this.gameData.fileUsed[6] == 1 || this.gameData.fileUsed[9] == 1 || this.gameData.fileUsed[12] == 1 || this.gameData.fileUsed[13] == 1 || this.gameData.fileUsed[15] == 1)) {
            n = 1;
        }
        int n3 = n;
        // Type 3 requires all ten of those flags plus 30 and 31 to equal 1.
        if (n < 3 && this.gameData.fileUsed[1] == 1 && this.gameData.fileUsed[2] == 1 && this.gameData.fileUsed[3] == 1 && this.gameData.fileUsed[4] == 1 && this.gameData.fileUsed[5] == 1 && this.gameData.fileUsed[6] == 1 && this.gameData.fileUsed[9] == 1 && this.gameData.fileUsed[12] == 1 && this.gameData.fileUsed[13] == 1 && this.gameData.fileUsed[15] == 1 && this.gameData.fileUsed[30] == 1 && this.gameData.fileUsed[31] == 1) {
            n3 = 3;
        }
        // Flag 45 alone lifts any lower result to 4, and 4 sets bit 0x100 in currentMenuBits.
        if (n3 < 4 && this.gameData.fileUsed[45] == 1) {
            n3 = 4;
        }
        return n3;
    }
    
    // Advances the pulsing glow on menu sprite 13 by one frame.
    private void fadeInStep() {
        // Phases per cycle use the frame counts for 100, 1066 and 1000: dark for twice the first,
        // rise over the second, full for the first, fall over the second, dark for twice the
        // third, then restart. With counts 6, 64 and 60, alpha is 0 up to frame 11, 0.5 at frame
        // 44, 1 from 76 to 81, and the cycle restarts at frame 266.
        final int fpsToFrameCount = AppState.fpsToFrameCount(100);
        final int n = fpsToFrameCount + fpsToFrameCount;
        final int fpsToFrameCount2 = AppState.fpsToFrameCount(1066);
        final int fpsToFrameCount3 = AppState.fpsToFrameCount(1000);
        // The counter is pre-incremented, so the first call after a reset to 0 evaluates frame 1.
        if (++TitleScene.glowFrame < n) {
            TitleScene.glowAlpha = 0.0f;
        }
        else if (TitleScene.glowFrame < n + fpsToFrameCount2) {
            // Linear rise: frame n gives 0 and frame n + fpsToFrameCount2 reaches 1.
            TitleScene.glowAlpha = (TitleScene.glowFrame - n) * (1.0f / fpsToFrameCount2);
        }
        else if (TitleScene.glowFrame < n + fpsToFrameCount2 + fpsToFrameCount) {
            TitleScene.glowAlpha = 1.0f;
        }
        else if (TitleScene.glowFrame < n + fpsToFrameCount2 + fpsToFrameCount + fpsToFrameCount2) {
            // Mirror of the rise, measured from the end of the full-brightness hold.
            TitleScene.glowAlpha = 1.0f - (TitleScene.glowFrame - (n + fpsToFrameCount2 + fpsToFrameCount)) * (1.0f / fpsToFrameCount2);
        }
        else if (TitleScene.glowFrame < n + fpsToFrameCount2 + fpsToFrameCount + fpsToFrameCount2 + fpsToFrameCount3 * 2) {
            TitleScene.glowAlpha = 0.0f;
        }
        else {
            TitleScene.glowAlpha = 0.0f;
            TitleScene.glowFrame = 0;
        }
        // Alpha is scaled to 0 to 255 and truncated, and it is written every call; this needs
        // menuSprites to be mapped first.
        this.menuSprites[13].setAlpha((int)(255.0f * TitleScene.glowAlpha));
    }
    
    /**
     * Rebuilds the seven menu row sprites (18 to 24) and their navigator regions for menu group
     * n2, with n as the setTexture argument; row 25 becomes the highlight. The caller must clear
     * the navigator beforehand.
     */
    private void drawMenu(final Texture texture, final int n, final int n2) {
        int n3;
        // Old textures are released from all seven row sprites before reuse, including rows the
        // new group leaves disabled.
        for (int i = 0; i < 7; ++i) {
            this.layers.sprites[i + 18].release();
        }
        for (int j = 0; j < this.menuItems.length; ++j) {
            this.menuItems[j].reset();
        }
        // Group 0 fills four items, groups 1 and 2 six, groups 3 and 4 all seven; reset comes
        // first so no item keeps a pairing from an earlier group.
        if (n2 == 0) {
            this.menuItems[0].set(0, 0);
            this.menuItems[1].set(1, 1);
            this.menuItems[2].set(5, 2);
            this.menuItems[3].set(6, 3);
            n3 = 4;
        }
        else if (n2 == 1 || n2 == 2) {
            this.menuItems[0].set(0, 0);
            this.menuItems[1].set(1, 1);
            this.menuItems[2].set(3, 2);
            this.menuItems[3].set(4, 3);
            this.menuItems[4].set(5, 4);
            this.menuItems[5].set(6, 5);
            n3 = 6;
        }
        else {
            if (n2 == 3 || n2 == 4) {
                this.menuItems[0].set(0, 0);
                this.menuItems[1].set(1, 1);
                this.menuItems[2].set(2, 2);
                this.menuItems[3].set(3, 3);
                this.menuItems[4].set(4, 4);
                this.menuItems[5].set(5, 5);
                this.menuItems[6].set(6, 6);
            }
            // n3 is the item count and the wrap point for the neighbour indices below; any
            // unlisted group leaves all items reset but still counts 7.
            n3 = 7;
        }
        // n4 starts at the last index and then takes the index of the previous drawn item, while
        // n5 counts one ahead and wraps at n3. For four items the pairs passed are (3,1), (0,2),
        // (1,3), (2,0), so the first and last regions point at each other.
        int n4 = n3 - 1;
        int n5 = 0;
        for (int l = 0; l < 7; ++l) {
            final SelectionState selectionState = this.menuItems[l];
            final Sprite sprite = this.layers.sprites[l + 18];
            if (selectionState.enabled) {
                sprite.setTexture(texture, n);
                // Position comes from the item's row y and the label from its action x, so the
                // same action can appear on different rows in different groups.
                sprite.setPosition(493, TitleScene.menuRowY[selectionState.y]);
                sprite.setClip(231, TitleScene.menuClipY[selectionState.x], 281, 27);
                // Rows start invisible; phase 2 of runTitleLoop fades and enables them.
                sprite.setAlpha(0);
                sprite.setEnabled(false);
                ++n5;
                if (n5 == n3) {
                    n5 = 0;
                }
                // Each region is given the row's own rectangle, so hit tests match the drawn
                // label.
                this.cursor.addRegion(493, TitleScene.menuRowY[selectionState.y], 281, 27, n4, n5, -1, -1);
                n4 = l;
            }
        }
        // Highlight sprite starts on item 0's row with its normal label; phase 5 moves it and
        // switches to the x + 7 clip.
        final Sprite sprite2 = this.layers.sprites[25];
        sprite2.setTexture(texture, n - 1);
        sprite2.setPosition(493, TitleScene.menuRowY[this.menuItems[0].y]);
        sprite2.setSize(281, 27);
        sprite2.setClip(231, TitleScene.menuClipY[this.menuItems[0].x], 281, 27);
        sprite2.setEnabled(false);
    }
    
    /**
     * Starts loading a file and yields until it is loaded. It returns false only when a stop is
     * requested while waiting; a failed loadFile or a task that can no longer run ends the wait
     * and still returns true.
     */
    private boolean loadTexture(final Texture texture, final String s) {
        final boolean loadFile = texture.loadFile(s);
        while (!texture.isLoaded() && this.canRun() && loadFile) {
            this.yieldNow();
            if (this.isStopRequested()) {
                return false;
            }
        }
        return true;
    }
    
    /**
     * Counts how many of nine flag-gated entries the billing provider reports with one of two
     * accepted codes, stores the count in fileUsed[64], and marks each gated button enabled. It
     * runs at start-up and again before every chosen action in phase 7.
     */
    private void waitForStop() {
        this.requiredChitCount = 0;
        // Flag numbers checked, in order; position i, not the flag number, indexes the activity's
        // productIds and buttonEnabledStates. Example: position 2 is flag 4 and uses
        // productIds[2].
        final int[] productIds = { 1, 2, 4, 6, 9, 5, 13, 3, 12 };
        this.requiredChitCount = productIds.length;
        int clearCount = 0;
        for (int i = 0; i < this.requiredChitCount; ++i) {
            // Only entries whose flag is non-zero are queried, so an unset flag never counts
            // toward clearCount.
            if (this.gameData.fileUsed[productIds[i]] != 0) {
                ClannadActivity.buttonEnabledStates[i] = true;
                // The returned code is compared with two fixed values; any other result leaves
                // that entry uncounted.
                final int lookupIndex = AppState.activity.billingProvider.resolveCode(ClannadActivity.productIds[i]);
                if (lookupIndex == 285217352 || lookupIndex == 285217896) {
                    ++clearCount;
                }
            }
        }
        // Phase 7 compares this with requiredChitCount (9) before allowing action 2.
        this.gameData.fileUsed[64] = clearCount;
        // Debug builds log every checked flag and whether the count reached the required total.
        if (AppState.debugMode) {
            Logger.error("Clear FlagInfo: 1" + this.gameData.fileUsed[1]);
            for (int j = 0; j < productIds.length; ++j) {
                Logger.error("FlagInfo:" + productIds[j] + " " + this.gameData.fileUsed[productIds[j]]);
            }
            if (clearCount == this.requiredChitCount) {
                Logger.info("必要なチケットを購入済みである BUYED[" + clearCount + "] Need[" + this.requiredChitCount + "]");
            }
            else {
                Logger.error("必要なチケットを購入していない BUYED[" + clearCount + "] Need[" + this.requiredChitCount + "]");
            }
        }
    }
    
    /**
     * Fills the same item pairings as drawMenu for the current menuMode, without touching sprites,
     * so menuItems is valid before the first drawMenu and after a reset in phase 9.
     */
    private void waitForTurn() {
        for (int i = 0; i < this.menuItems.length; ++i) {
            this.menuItems[i].reset();
        }
        // An unlisted menuMode leaves every item reset.
        if (this.menuMode == 0) {
            this.menuItems[0].set(0, 0);
            this.menuItems[1].set(1, 1);
            this.menuItems[2].set(5, 2);
            this.menuItems[3].set(6, 3);
        }
        else if (this.menuMode == 1 || this.menuMode == 2) {
            this.menuItems[0].set(0, 0);
            this.menuItems[1].set(1, 1);
            this.menuItems[2].set(3, 2);
            this.menuItems[3].set(4, 3);
            this.menuItems[4].set(5, 4);
            this.menuItems[5].set(6, 5);
        }
        else if (this.menuMode == 3 || this.menuMode == 4) {
            this.menuItems[0].set(0, 0);
            this.menuItems[1].set(1, 1);
            this.menuItems[2].set(2, 2);
            this.menuItems[3].set(3, 3);
            this.menuItems[4].set(4, 4);
            this.menuItems[5].set(5, 5);
            this.menuItems[6].set(6, 6);
        }
    }
    
    /**
     * Builds the menuBits value from save data: low byte = fileUsed[0] capped at 13, plus 0x100
     * when resolveMenuType(0) is 4 or more. Example: fileUsed[0] = 20 with flag 45 set gives
     * 0x10D.
     */
    private int currentMenuBits() {
        // The cap is written back into the save data, so later readers of fileUsed[0] see at most
        // 13 as well.
        if (this.gameData.fileUsed[0] > 13) {
            this.gameData.fileUsed[0] = 13;
        }
        int n = this.gameData.fileUsed[0] & 0xFF;
        final int resolveMenuType = this.resolveMenuType(0);
        if (resolveMenuType >= 4) {
            n |= 0x100;
        }
        return n;
    }
    
    /**
     * Creates or reuses the sprite set, maps menuSprites, shows the white cover, and loads the
     * background and atlas textures plus the save screen's sprites. It returns false if a texture
     * wait was stopped or a stop came during sprite creation.
     */
    private boolean enterTitle() {
        final int flags = this.getFlags();
        final int n = flags - 9;
        if (this.layers == null) {
            this.layers = new SpriteSet(32, 3);
        }
        // createObjects runs on every entry because execute3 releases sprites and textures after
        // each title run.
        this.layers.createObjects();
        this.menuBits = this.currentMenuBits();
        if (this.menuSprites == null) {
            this.menuSprites = new Sprite[14];
        }
        // Sprites 2 to 15 are taken from the freshly created set, so the array has to be remapped
        // after every createObjects.
        if (this.menuSprites != null) {
            for (int length = this.menuSprites.length, i = 0; i < length; ++i) {
                this.menuSprites[i] = this.layers.sprites[i + 2];
            }
        }
        // Full-screen white cover at full opacity hides the layout while it is built; phase 0
        // later fades it out.
        final Sprite sprite = this.layers.sprites[31];
        sprite.initSize(AppState.viewport.getDesignWidth(), AppState.viewport.getDesignHeight(), n);
        sprite.setColor(255, 255, 255);
        sprite.setPosition(0, 0);
        sprite.setAlpha(255);
        sprite.setEnabled(true);
        final Texture texture = this.layers.textures[0];
        final Texture texture2 = this.layers.textures[1];
        // The save player gets its textures and sprites here so the load screen in phase 7 can
        // start without loading.
        this.advPlayer.setFlags(flags - 48);
        this.advPlayer.loadSaveTexture();
        // Both loads start before either result is checked, since the second loadTexture runs in
        // the condition below regardless of b.
        boolean b = (this.menuBits & 0x100) != 0x0 ? this.loadTexture(texture, "sys/title/title02.png") : this.loadTexture(texture, "sys/title/title01.png");
        if (!this.loadTexture(texture2, "sys/title/title.png") || !b) {
            return false;
        }
        // Yields until the save player reports its sprites are created or the task can no longer
        // run.
        while (this.canRun() && !this.advPlayer.createSprites()) {
            this.yieldNow();
        }
        if (this.isStopRequested()) {
            return false;
        }
        // With all 13 counted and neither 0x100 nor flags 43 and 45, this sound effect is
        // requested; phase 0 checks the same condition and calls playLoadedSe.
        final int currentMenuBits = this.currentMenuBits();
        if ((currentMenuBits & 0x100) == 0x0 && this.gameData.fileUsed[43] == 0 && this.gameData.fileUsed[45] == 0) {
            if ((currentMenuBits & 0xFF) >= 13) {
                AppState.soundManager.playSe("pcm/s/tsignal.ogg");
            }
        }
        return true;
    }
    
    /**
     * Places the background, the thirteen table sprites, the glow, the header and the footer, then
     * rebuilds the menu for menuMode. It needs enterTitle to have loaded both textures and mapped
     * menuSprites first.
     */
    private boolean setupTitleLayout() {
        final int flags = this.getFlags();
        final int n = flags - 1;
        final int n2 = flags - 5;
        final int n3 = flags - 6;
        final Texture texture = this.layers.textures[0];
        final Texture texture2 = this.layers.textures[1];
        final int width = texture.getWidth();
        final int height = texture.getHeight();
        final Sprite sprite = this.layers.sprites[0];
        // Background spans the whole texture at the origin.
        sprite.setTexture(texture, flags);
        sprite.setPosition(0, 0);
        sprite.setClip(0, 0, texture.getWidth(), texture.getHeight());
        sprite.setSize(width, height);
        sprite.setAlpha(255);
        sprite.setEnabled(true);
        // Sprite i takes table entry starOrder[i]; example: i = 0 uses entry 6, placed at (181,
        // 356) with clip (55, 50) sized 46 by 36.
        for (int i = 0; i < 13; ++i) {
            final int n4 = TitleScene.starOrder[i];
            final ColorRGBA colorRGBA = TitleScene.starClips[n4];
            this.menuSprites[i].setTexture(texture2, n);
            this.menuSprites[i].setPosition(TitleScene.starPositions[n4][0], TitleScene.starPositions[n4][1]);
            this.menuSprites[i].setSize(colorRGBA.blue, colorRGBA.alpha);
            this.menuSprites[i].setClip(colorRGBA.red, colorRGBA.green, colorRGBA.blue, colorRGBA.alpha);
            this.menuSprites[i].setAlpha(255);
            // All thirteen start hidden; phase 0 enables only the first fileUsed[0] of them.
            this.menuSprites[i].setEnabled(false);
        }
        // Index 13 is the glow: a 227 by 202 clip drawn additively at alpha 0 so that fadeInStep
        // can pulse it.
        final ColorRGBA colorRGBA2 = TitleScene.starClips[13];
        this.menuSprites[13].setTexture(texture2, n - 1);
        this.menuSprites[13].setPosition(TitleScene.starPositions[13][0], TitleScene.starPositions[13][1]);
        this.menuSprites[13].setSize(colorRGBA2.blue, colorRGBA2.alpha);
        this.menuSprites[13].setClip(colorRGBA2.red, colorRGBA2.green, colorRGBA2.blue, colorRGBA2.alpha);
        this.menuSprites[13].setBlendMode(BlendMode.Add);
        this.menuSprites[13].setAlpha(0);
        (this.menuHeaderSprite = this.layers.sprites[16]).setTexture(texture2, n2);
        this.menuHeaderSprite.setPosition(492, 28);
        this.menuHeaderSprite.setSize(283, 89);
        this.menuHeaderSprite.setClip(229, 392, 283, 89);
        this.menuHeaderSprite.setAlpha(0);
        (this.menuFooterSprite = this.layers.sprites[17]).setTexture(texture2, n2);
        this.menuFooterSprite.setPosition(3, 464);
        this.menuFooterSprite.setSize(162, 13);
        this.menuFooterSprite.setClip(1, 357, 162, 13);
        this.menuFooterSprite.setAlpha(0);
        // drawMenu adds regions, so clearing here keeps a rebuilt layout from stacking duplicate
        // regions.
        this.cursor.clear();
        this.drawMenu(texture2, n3, this.menuMode);
        return true;
    }
    
    /**
     * Runs the title menu as phases 0 to 9 until a choice ends the loop, the save manager reports
     * a loaded slot, or a stop is requested. It then fades to white and sets state from the chosen
     * item's action. Phase 1 may instead return early to have execute3 rebuild the whole title.
     */
    private void runTitleLoop() {
        final int flags = this.getFlags();
        final int n = flags - 6;
        AppState.viewport.setClearColor(255, 255, 255);
        // True when there are no save slots; phase 6 then dims the other rows to half alpha while
        // item index 1 is leaving.
        final boolean noSaveData = SaveDataManager.slotCount() <= 0;
        int i = 0;
        // Results are not checked; a stop during loading is caught by canRun and the stop check at
        // the bottom of the loop.
        this.enterTitle();
        this.setupTitleLayout();
        this.cursor.select(-1);
        final Sprite sprite = this.layers.sprites[31];
        final AdvActivity advActivity = (AdvActivity)AppState.activity;
        // Status 240 from the activity checker gates every helper call in this method.
        if (advActivity.checker != null && advActivity.checker.getStatus() == 240) {
            this.helper.reset();
        }
        // Background music is started only if it is not loaded or not ready, so music that is
        // already playing continues through title rebuilds.
        if (!AppState.soundManager.isBgmLoaded("bgm/bgm30.ogg")) {
            AppState.soundManager.playBgm("bgm/bgm30.ogg");
        }
        else if (!AppState.soundManager.isBgmReady()) {
            AppState.soundManager.playBgm("bgm/bgm30.ogg");
        }
        ClannadFileList.instance.setFlag("bgm/bgm30.ogg");
        int n2 = -1;
        // Stores the layout group of the current type, e.g. 1 for type 2, in fileUsed[73]; phase 0
        // refreshes it.
        SaveData.getInstance().fileUsed[73] = TitleScene.menuStepTable[this.resolveMenuType(0)];
        boolean b2 = false;
        int n3 = 0;
        // Frame counts for 2000 (final fade for actions 0 and 2), 1500 (menu fade-in), 850 (menu
        // fade-out on rebuild) and 500 (highlight fade and reset fade).
        final int fpsToFrameCount = AppState.fpsToFrameCount(2000);
        final int fpsToFrameCount2 = AppState.fpsToFrameCount(1500);
        final int fpsToFrameCount3 = AppState.fpsToFrameCount(850);
        final int fpsToFrameCount4 = AppState.fpsToFrameCount(500);
        while (this.canRun() && !b2) {
            final boolean stalled = this.isStalled();
            // i is the phase; n3 is a general frame counter that the loop bottom advances, and n2
            // is the chosen item index, or -1 while none is chosen.
            switch (i) {
                case 0: {
                    this.cursor.select(-1);
                    SaveData.getInstance().fileUsed[73] = TitleScene.menuStepTable[this.resolveMenuType(0)];
                    // Fade lengths indexed by fileUsed[1004]: execute3 sets 0 for the first title
                    // and scene runners set 3, so a return from a scene fades in with the shortest
                    // lengths.
                    final int[] array = { AppState.fpsToFrameCount(1500), AppState.fpsToFrameCount(2250), AppState.fpsToFrameCount(4000), AppState.fpsToFrameCount(500) };
                    final int[] array2 = { AppState.fpsToFrameCount(1000), AppState.fpsToFrameCount(1500), AppState.fpsToFrameCount(1500), AppState.fpsToFrameCount(500) };
                    // With fileUsed[1005] set, header and footer fade in after the cover instead
                    // of appearing at once.
                    final boolean b3 = this.gameData.fileUsed[1005] != 0;
                    TitleScene.glowAlpha = 0.0f;
                    TitleScene.glowFrame = 0;
                    // Counted sprites show only while the 0x100 bit and flags 43 and 45 are all
                    // clear; otherwise all fourteen are hidden.
                    if ((this.menuBits & 0x100) == 0x0 && this.gameData.fileUsed[43] == 0 && this.gameData.fileUsed[45] == 0) {
                        if (this.gameData.fileUsed[0] > 13) {
                            this.gameData.fileUsed[0] = 13;
                        }
                        // The high byte is kept and the low byte refreshed from the clamped
                        // fileUsed[0], so a count raised elsewhere shows without a rebuild.
                        this.menuBits = ((this.menuBits & 0xFF00) | this.gameData.fileUsed[0]);
                        final int c = this.menuBits & 0xFF;
                        int n4;
                        if (c > 13) {
                            n4 = 13;
                        }
                        else {
                            n4 = c;
                        }
                        for (int j = 0; j < n4; ++j) {
                            if (this.menuSprites[j] != null) {
                                this.menuSprites[j].setEnabled(true);
                            }
                        }
                        // When all 13 are shown, the glow sprite is enabled at alpha 0 and becomes
                        // visible only as fadeInStep raises it.
                        if (n4 >= 13) {
                            this.menuSprites[13].setAlpha(0);
                            this.menuSprites[13].setEnabled(true);
                        }
                    }
                    else {
                        for (int k = 0; k < 14; ++k) {
                            if (this.menuSprites[k] != null) {
                                this.menuSprites[k].setEnabled(false);
                            }
                        }
                    }
                    if (!b3) {
                        this.menuHeaderSprite.setAlpha(255);
                        this.menuFooterSprite.setAlpha(255);
                        this.menuHeaderSprite.setEnabled(true);
                        this.menuFooterSprite.setEnabled(true);
                    }
                    final Sprite sprite2 = this.layers.sprites[31];
                    sprite2.setAlpha(255);
                    sprite2.setEnabled(true);
                    // Index 2 adds a fixed pause before the fade; it can end early on a stop
                    // request.
                    if (this.gameData.fileUsed[1004] == 2) {
                        int l = 0;
                        final int fpsToFrameCount5 = AppState.fpsToFrameCount(2000);
                        while (this.canRun() && l < fpsToFrameCount5) {
                            ++l;
                            this.yieldNow();
                            if (this.isStopRequested()) {
                                break;
                            }
                        }
                    }
                    // Uses the same condition as enterTitle: the prepared sound plays only with
                    // all 13 counted, and any other sound effect is stopped.
                    final int currentMenuBits = this.currentMenuBits();
                    if ((currentMenuBits & 0x100) == 0x0 && this.gameData.fileUsed[43] == 0 && this.gameData.fileUsed[45] == 0 && (currentMenuBits & 0xFF) >= 13) {
                        AppState.soundManager.playLoadedSe();
                    }
                    else {
                        AppState.soundManager.stopSe();
                    }
                    // Cover fades from 255 to 0 over n6 frames; with n6 = 90 it is 127 at frame
                    // 45. The glow advances on each of these frames.
                    int n5 = 0;
                    final int n6 = array[this.gameData.fileUsed[1004]];
                    while (this.canRun() && n5 < n6) {
                        ++n5;
                        this.yieldNow();
                        if (this.isStopRequested()) {
                            break;
                        }
                        sprite2.setAlpha((n6 - n5) * 255 / n6);
                        this.fadeInStep();
                    }
                    sprite2.setEnabled(false);
                    // Header and footer fade from 0 toward 255 over the matching array2 length,
                    // while the glow keeps pulsing.
                    if (b3) {
                        this.menuHeaderSprite.setAlpha(0);
                        this.menuFooterSprite.setAlpha(0);
                        this.menuHeaderSprite.setEnabled(true);
                        this.menuFooterSprite.setEnabled(true);
                        final int n7 = array2[this.gameData.fileUsed[1004]];
                        int n21 = 0;
                        while (this.canRun() && n21 < n7) {
                            final int n8 = n21 * 255 / n7;
                            this.menuHeaderSprite.setAlpha(n8);
                            this.menuFooterSprite.setAlpha(n8);
                            this.fadeInStep();
                            ++n21;
                            this.yieldNow();
                            if (this.isStopRequested()) {
                                break;
                            }
                        }
                    }
                    ++i;
                    break;
                }
                // Detects whether save data changed while the menu was away. It applies only if
                // the stored bits lack 0x100: gaining 0x100 or a different count triggers a full
                // rebuild.
                case 1: {
                    this.menuHeaderSprite.setAlpha(255);
                    this.menuHeaderSprite.setEnabled(true);
                    this.menuFooterSprite.setAlpha(255);
                    this.menuFooterSprite.setEnabled(true);
                    final int currentMenuBits2 = this.currentMenuBits();
                    boolean b4 = false;
                    if ((this.menuBits & 0x100) == 0x0) {
                        if ((currentMenuBits2 & 0x100) != 0x0) {
                            b4 = true;
                        }
                        if ((this.menuBits & 0xFF) != (currentMenuBits2 & 0xFF)) {
                            b4 = true;
                        }
                    }
                    // Rebuild path: fades sprite 26, releases sprites, then returns with state
                    // still TITLE, so execute3 releases everything and runs this method again,
                    // reloading the background that matches the new bits.
                    if (b4) {
                        this.menuBits = currentMenuBits2;
                        final Sprite sprite3 = this.layers.sprites[26];
                        int n9 = 0;
                        final int fpsToFrameCount6 = AppState.fpsToFrameCount(1000);
                        while (this.canRun() && n9 < fpsToFrameCount6) {
                            this.fadeInStep();
                            int n10 = 255 - n9 * 255 / fpsToFrameCount6;
                            if (n10 < 0) {
                                n10 = 0;
                            }
                            sprite3.setAlpha(n10);
                            ++n9;
                            this.yieldNow();
                            if (this.isStopRequested()) {
                                break;
                            }
                        }
                        sprite3.setEnabled(false);
                        AppState.viewport.setClearColor(255, 255, 255);
                        this.layers.releaseSprites();
                        this.setupTitleLayout();
                        // The return skips the code after the loop, including
                        // advPlayer.releaseResources, and n2 stays -1.
                        return;
                    }
                    n3 = 0;
                    i = 2;
                    break;
                }
                case 2: {
                    this.fadeInStep();
                    // Every interactive phase leaves the loop when SaveDataManager reports a loaded slot,
                    // fading sound over 250.
                    if (SaveDataManager.isDirty()) {
                        b2 = true;
                        AppState.soundManager.setMasterVolume(250);
                        break;
                    }
                    // Menu rows fade in over the frame count for 1500 while the highlight fades
                    // out over the count for 500, clamped at 0; n3 is advanced at the loop bottom.
                    if (n3 < fpsToFrameCount2) {
                        final int n11 = n3 * 255 / fpsToFrameCount2;
                        for (int l = 0; l < 7; ++l) {
                            final Sprite sprite4 = this.layers.sprites[l + 18];
                            if (this.menuItems[l].enabled) {
                                sprite4.setAlpha(n11);
                                sprite4.setEnabled(true);
                            }
                            else {
                                sprite4.setEnabled(false);
                            }
                        }
                        final Sprite sprite5 = this.layers.sprites[25];
                        int n12 = 255 - n3 * 255 / fpsToFrameCount4;
                        if (n12 < 0) {
                            n12 = 0;
                        }
                        sprite5.setAlpha(n12);
                        // Input skips the fade: n3 becomes total - 2, the loop bottom makes it
                        // total - 1 for one last fade frame, and the next pass moves to phase 3.
                        if (this.cursor.hasInput()) {
                            n3 = fpsToFrameCount2 - 2;
                            break;
                        }
                        break;
                    }
                    else {
                        n3 = 0;
                        i = 3;
                        this.cursor.select(-1);
                        break;
                    }
                }
                // Rebuilds the menu only when the layout group of the re-resolved type differs
                // from the current one. Example: type 1 becoming 2 keeps group 1 and goes on to
                // phase 4; type 2 becoming 3 changes from 1 to 3 and fades out, redraws and fades
                // back in.
                case 3: {
                    if (SaveDataManager.isDirty()) {
                        b2 = true;
                        AppState.soundManager.setMasterVolume(250);
                        break;
                    }
                    final int n13 = TitleScene.menuStepTable[this.resolveMenuType(this.menuMode)];
                    final int n14 = TitleScene.menuStepTable[this.menuMode];
                    if (n13 == n14) {
                        n3 = 0;
                        i = 4;
                        break;
                    }
                    Logger.error("Title: Menu Update need rebuildScreen: " + n14 + "->" + n13);
                    this.cursor.clear();
                    // Own counter n15 runs the fade-out; the rows are disabled when it ends, and a
                    // stop request sets b2 but still falls through to the redraw below.
                    for (int n15 = 0; this.canRun() && !b2; ++n15) {
                        this.fadeInStep();
                        if (n15 < fpsToFrameCount3) {
                            final int n16 = 255 - n15 * 255 / fpsToFrameCount3;
                            for (int l = 0; l < 7; ++l) {
                                final Sprite sprite6 = this.layers.sprites[l + 18];
                                if (this.menuItems[l].enabled) {
                                    sprite6.setAlpha(n16);
                                    sprite6.setEnabled(true);
                                }
                                else {
                                    sprite6.setEnabled(false);
                                }
                            }
                            this.yieldNow();
                            if (this.isStopRequested()) {
                                b2 = true;
                                break;
                            }
                        }
                        else {
                            for (int l = 0; l < 7; ++l) {
                                final Sprite sprite7 = this.layers.sprites[l + 18];
                                if (this.menuItems[l].enabled) {
                                    sprite7.setAlpha(0);
                                    sprite7.setEnabled(false);
                                }
                            }
                            break;
                        }
                    }
                    // The group value (0, 1 or 3) is passed as drawMenu's group, which its
                    // branches accept, and menuMode takes the full resolved type afterwards.
                    final Texture texture = this.layers.textures[1];
                    this.drawMenu(texture, n, n13);
                    this.menuMode = this.resolveMenuType(this.menuMode);
                    n3 = 0;
                    i = 2;
                    break;
                }
                // Makes all drawn rows fully visible, resets the selection and resumes the save
                // manager before interactive handling starts in phase 5.
                case 4: {
                    if (SaveDataManager.isDirty()) {
                        b2 = true;
                        AppState.soundManager.setMasterVolume(250);
                        break;
                    }
                    for (int l = 0; l < 7; ++l) {
                        final Sprite sprite8 = this.layers.sprites[l + 18];
                        if (this.menuItems[l].enabled) {
                            sprite8.setAlpha(255);
                            sprite8.setEnabled(true);
                        }
                    }
                    n3 = 0;
                    i = 5;
                    this.cursor.select(-1);
                    SaveDataManager.resume();
                    PausableTask.waitForTurn();
                    if (advActivity.checker != null && advActivity.checker.getStatus() == 240 && this.helper != null) {
                        this.helper.start();
                        break;
                    }
                    break;
                }
                // Interactive phase. Order matters: a loaded slot exits, a busy image worker
                // resets the title, then external load or config requests, the helper timer, and
                // only then touch input.
                case 5: {
                    SaveDataManager.unlockWorkers();
                    this.fadeInStep();
                    if (SaveDataManager.isDirty()) {
                        b2 = true;
                        AppState.soundManager.setMasterVolume(250);
                        break;
                    }
                    // A busy image worker leads to phase 9, which rebuilds the title from save
                    // data.
                    if (SaveDataManager.isImageWorkerBusy()) {
                        i = 9;
                        AppState.soundManager.setMasterVolume(250);
                        break;
                    }
                    // A paused save manager picks the item whose action is 1; the config request
                    // below picks action 5, and if both report in one pass the later one sets n2.
                    if (SaveDataManager.isPaused()) {
                        for (int l = 0; l < 7; ++l) {
                            if (this.menuItems[l].x == 1) {
                                this.cursor.select(-1);
                                i = 6;
                                n3 = 0;
                                n2 = l;
                                SaveDataManager.resume();
                                break;
                            }
                        }
                    }
                    if (PausableTask.waitForStop()) {
                        for (int l = 0; l < 7; ++l) {
                            if (this.menuItems[l].x == 5) {
                                this.cursor.select(-1);
                                i = 6;
                                n3 = 0;
                                n2 = l;
                                PausableTask.waitForTurn();
                                break;
                            }
                        }
                    }
                    // On expiry, music is lowered, a movie runs to its end or until a stop, then
                    // music is restored and the helper restarted.
                    if (advActivity.checker != null && advActivity.checker.getStatus() == 240) {
                        this.helper.update();
                        if (this.helper.isExpired()) {
                            AppState.soundManager.setBgmVolume(500);
                            final MoviePlayer moviePlayer = new MoviePlayer(this);
                            moviePlayer.start(CoRoutineManager.DEFAULT);
                            while (moviePlayer.isStarted() && this.canRun()) {
                                this.yieldNow();
                                if (this.isStopRequested()) {
                                    break;
                                }
                            }
                            AppState.soundManager.playBgmFrom(500);
                            this.helper.start();
                        }
                    }
                    // While another UI is active, touch input is not processed this pass.
                    if (AppState.isUiActive()) {
                        break;
                    }
                    // selected is a row index and is later stored in n2 and used as a menuItems
                    // index; this relies on item k sitting on row k, which every pairing in
                    // waitForTurn and drawMenu keeps.
                    final int selected = this.cursor.getSelected();
                    if (selected != -1) {
                        final Sprite sprite9 = this.layers.sprites[25];
                        int m = 0;
                        while (m < 7) {
                            final SelectionState selectionState = this.menuItems[m];
                            if (selectionState.y == selected && selectionState.enabled) {
                                sprite9.setPosition(493, TitleScene.menuRowY[selected]);
                                // Highlighted labels are stored seven clip rows below the normal
                                // ones; the item with action 1 uses menuClipY[8], Y offset 224.
                                sprite9.setClip(231, TitleScene.menuClipY[selectionState.x + 7], 281, 27);
                                sprite9.setAlpha(255);
                                sprite9.setEnabled(true);
                                if (advActivity.checker != null && advActivity.checker.getStatus() == 240 && this.helper != null) {
                                    this.helper.start();
                                    break;
                                }
                                break;
                            }
                            else {
                                ++m;
                            }
                        }
                        // A confirmed hit ends the phase with the selected row as the choice.
                        if (this.cursor.isHitFound()) {
                            this.cursor.select(-1);
                            i = 6;
                            n3 = 0;
                            if (advActivity.checker != null && advActivity.checker.getStatus() == 240 && this.helper != null) {
                                this.helper.start();
                                n2 = selected;
                                break;
                            }
                            n2 = selected;
                            break;
                        }
                    }
                    // The selection is handed back to the navigator; if it then reports one, the
                    // same row is chosen as with a hit.
                    this.cursor.select(selected);
                    if (!this.cursor.hasSelection()) {
                        break;
                    }
                    i = 6;
                    n3 = 0;
                    this.cursor.select(-1);
                    if (advActivity.checker != null && advActivity.checker.getStatus() == 240 && this.helper != null) {
                        this.helper.start();
                        n2 = selected;
                        break;
                    }
                    n2 = selected;
                    break;
                }
                // Leave animation: save workers are locked, the chosen row is hidden, the other
                // rows fade out over the count for 600, and the highlight blinks.
                case 6: {
                    SaveDataManager.lockWorkers();
                    final int fpsToFrameCount7 = AppState.fpsToFrameCount(600);
                    final int fpsToFrameCount8 = AppState.fpsToFrameCount(150);
                    final int n17 = fpsToFrameCount8 / 2;
                    int n18 = 0;
                    // The loop runs for frame counts 0 through the total inclusive, one more pass
                    // than the total.
                    while (n18 <= fpsToFrameCount7 && this.canRun()) {
                        this.yieldNow();
                        // On the first frame a stalled task yields without advancing n18, so the
                        // animation waits until it is no longer stalled.
                        if (n18 == 0) {
                            if (this.isStalled()) {
                                continue;
                            }
                        }
                        this.fadeInStep();
                        final int n19 = 255 - n18 * 255 / fpsToFrameCount7;
                        for (int l = 0; l < 7; ++l) {
                            final Sprite sprite10 = this.layers.sprites[l + 18];
                            if (this.menuItems[l].enabled) {
                                if (l == n2) {
                                    sprite10.setEnabled(false);
                                }
                                else if (n2 == 1 && noSaveData) {
                                    sprite10.setAlpha(n19 * 128 / 255);
                                }
                                else {
                                    sprite10.setAlpha(n19);
                                }
                            }
                        }
                        // Blink with period fpsToFrameCount(150): with period 9 and half 4, the
                        // highlight shows when n18 % 9 is 0 to 3 and hides for 4 to 8.
                        this.layers.sprites[25].setEnabled(n18 % fpsToFrameCount8 < n17);
                        ++n18;
                    }
                    this.layers.sprites[25].setEnabled(false);
                    i = 7;
                    n3 = 0;
                    break;
                }
                // Runs the chosen action. Actions 1, 5 and 6 return to phase 2 inside the title,
                // action 2 may go to phase 8, and the others end the loop for the code after it.
                case 7: {
                    // Refreshes the count in fileUsed[64] just before action 2 checks it.
                    this.waitForStop();
                    switch (this.menuItems[n2].x) {
                        // Load screen: started in Load mode and waited out. If a slot was loaded,
                        // the loop ends with n2 still set, so the code after the loop picks
                        // WAIT_ADV; otherwise the menu fades back in.
                        case 1: {
                            if (this.isStopRequested()) {
                                break;
                            }
                            n3 = 0;
                            ClannadActivity.setSceneState(SceneState.InSysMenu);
                            this.advPlayer.setMode2(SaveLoadMode.Load);
                            this.advPlayer.start(CoRoutineManager.DEFAULT);
                            while (this.canRun() && this.advPlayer.isStarted()) {
                                this.yieldNow();
                            }
                            this.advPlayer.stop();
                            while (this.advPlayer.isStarted()) {
                                this.yieldNow();
                            }
                            // The dirty flag here means a slot was loaded; it is cleared in
                            // runAdvScene after that scene has played.
                            if (SaveDataManager.isDirty()) {
                                b2 = true;
                                AppState.soundManager.stopSe();
                                AppState.soundManager.setMasterVolume(500);
                                break;
                            }
                            ClannadActivity.setSceneState(SceneState.InTitle);
                            i = 2;
                            break;
                        }
                        // A stop request leaves i at 7, but the loop bottom sees the same stop and
                        // ends the loop.
                        case 0: {
                            if (this.isStopRequested()) {
                                break;
                            }
                            n3 = 0;
                            if (n2 != -1) {
                                b2 = true;
                                break;
                            }
                            break;
                        }
                        case 2: {
                            if (this.isStopRequested()) {
                                break;
                            }
                            n3 = 0;
                            // Action 2 needs every checked entry counted; otherwise n2 is cleared
                            // and phase 8 posts message 15 before returning to the menu.
                            if (this.gameData.fileUsed[64] != this.requiredChitCount) {
                                n2 = -1;
                                i = 8;
                                break;
                            }
                            if (n2 != -1) {
                                b2 = true;
                                break;
                            }
                            break;
                        }
                        // Ends the loop without a stop check; the code after it maps action 3 to
                        // WAIT_CGMODE.
                        case 3: {
                            if (n2 != -1) {
                                b2 = true;
                                AppState.soundManager.stopSe();
                                break;
                            }
                            break;
                        }
                        // Config and name edit run inline while the title waits, then n2 is
                        // cleared so the code after the loop does not act on them.
                        case 5: {
                            if (b2) {
                                break;
                            }
                            this.runConfigScreen();
                            i = 2;
                            n3 = 0;
                            n2 = -1;
                            break;
                        }
                        case 6: {
                            if (b2) {
                                break;
                            }
                            this.runNameEditScreen();
                            i = 2;
                            n2 = -1;
                            n3 = 0;
                            break;
                        }
                        // Action 4 and any other code end the loop; the code after it maps action
                        // 4 to WAIT_MUSIC.
                        default: {
                            if (n2 != -1) {
                                b2 = true;
                                AppState.soundManager.stopSe();
                                AppState.soundManager.setMasterVolume(500);
                                break;
                            }
                            break;
                        }
                    }
                    break;
                }
                // Message 15 is posted whenever action 2 was refused, then the menu fades in
                // again.
                case 8: {
                    AppState.postEmptyMessage(15);
                    i = 2;
                    break;
                }
                // Covers the screen in white over the count for 500, then rebuilds everything from
                // save data and goes back to phase 0 to fade in again.
                case 9: {
                    AppState.viewport.setClearColor(255, 255, 255);
                    AppState.soundManager.stopSe();
                    n3 = 0;
                    sprite.setAlpha(0);
                    sprite.setEnabled(true);
                    while (this.canRun() && n3 < fpsToFrameCount4) {
                        sprite.setAlpha(n3 * 255 / fpsToFrameCount4);
                        ++n3;
                        this.yieldNow();
                        if (this.isStopRequested()) {
                            break;
                        }
                    }
                    sprite.setAlpha(255);
                    sprite.setEnabled(true);
                    i = 0;
                    // The backup restore flag is cleared so the busy check does not act on the
                    // same result twice.
                    BackupRestoreTask.succeeded = false;
                    this.menuBits = this.currentMenuBits();
                    this.menuMode = this.resolveMenuType(0);
                    this.waitForTurn();
                    // Hides and releases the layout sprites but not the white cover (31), which
                    // must stay on screen while enterTitle and setupTitleLayout rebuild.
                    this.hideMenuSprites();
                    this.enterTitle();
                    this.setupTitleLayout();
                    if (!AppState.soundManager.isBgmLoaded("bgm/bgm30.ogg")) {
                        AppState.soundManager.playBgm("bgm/bgm30.ogg");
                        break;
                    }
                    if (!AppState.soundManager.isBgmReady()) {
                        AppState.soundManager.playBgm("bgm/bgm30.ogg");
                        break;
                    }
                    break;
                }
            }
            // n3 advances only when not stalled, and the wrap guard resets it at
            // Integer.MAX_VALUE.
            if (!stalled && ++n3 >= Integer.MAX_VALUE) {
                n3 = 0;
            }
            // Navigator input is polled once per pass, after the phase logic, so the phases read
            // the state from the previous pass.
            this.cursor.updateInput();
            this.yieldNow();
            if (this.isStopRequested()) {
                b2 = true;
            }
        }
        // Frees the save player's textures and sprites; enterTitle loads them again on the next
        // title run.
        if (this.advPlayer != null) {
            this.advPlayer.releaseResources();
        }
        // Default fade to white uses the count for 700; actions 0 and 2 stop sound effects, set
        // music volume 2000 and use the longer count for 2000.
        int fpsToFrameCount9 = AppState.fpsToFrameCount(700);
        // With n2 at -1 (a loaded slot or a stop ended the loop), no fade or state change happens
        // here and state stays as it was.
        if (n2 != -1) {
            switch (this.menuItems[n2].x) {
                case 0:
                case 2: {
                    AdvTask.skipFade = true;
                    AppState.soundManager.stopSe();
                    AppState.soundManager.setBgmVolume(2000);
                    fpsToFrameCount9 = fpsToFrameCount;
                }
                // falls through to the fade-out
                default: {
                    AppState.viewport.setClearColor(255, 255, 255);
                    int n20 = 0;
                    sprite.setAlpha(0);
                    sprite.setEnabled(true);
                    while (this.canRun() && n20 < fpsToFrameCount9) {
                        sprite.setAlpha(n20 * 255 / fpsToFrameCount9);
                        ++n20;
                        this.yieldNow();
                        if (this.isStopRequested()) {
                            break;
                        }
                    }
                    sprite.setAlpha(255);
                    sprite.setEnabled(true);
                    break;
                }
                // Config and name edit skip the white fade.
                case 5:
                case 6: {
                    break;
                }
            }
            // Maps the chosen action to the next execute3 state; actions 0 and 2 also start the
            // save manager, post message 10 and set the first script.
            switch (this.menuItems[n2].x) {
                case 0: {
                    this.state = GamePhase.WAIT_ADV;
                    SaveDataManager.start();
                    AppState.postEmptyMessage(10);
                    this.scriptPlayer.setStartScript("scr/seen0414.psb");
                    break;
                }
                // Action 1 follows a loaded slot, so the script player resumes it instead of a
                // start script, with the fade re-enabled.
                case 1: {
                    AdvTask.skipFade = false;
                    this.state = GamePhase.WAIT_ADV;
                    break;
                }
                case 2: {
                    SaveDataManager.start();
                    AppState.postEmptyMessage(10);
                    this.scriptPlayer.setStartScript("scr/seen6800.psb");
                    this.state = GamePhase.WAIT_ADV;
                    break;
                }
                case 3: {
                    this.state = GamePhase.WAIT_CGMODE;
                    break;
                }
                case 4: {
                    this.state = GamePhase.WAIT_MUSIC;
                    break;
                }
                case 5: {
                    this.state = GamePhase.WAIT_CONFIG;
                    break;
                }
                case 6: {
                    this.state = GamePhase.WAIT_NAMEEDIT;
                    break;
                }
            }
        }
    }
    
    /**
     * Plays the script player to its end, then returns to the title. Setting fileUsed[1004] to 3
     * selects the shortest fade lengths for the next title phase 0.
     */
    private void runAdvScene() {
        final int flags = this.getFlags();
        this.gameData.fileUsed[1004] = 3;
        this.scriptPlayer.setFlags(flags - 16);
        this.scriptPlayer.start(CoRoutineManager.DEFAULT);
        while (this.scriptPlayer.isStarted() && this.canRun()) {
            this.yieldNow();
        }
        // A slot loaded for this scene (resume or load) has been played: the title's phases must
        // not take the flag for a new load, or they leave the menu on every pass.
        SaveDataManager.clearDirty();
        // The title is rebuilt on the next execute3 pass because runTitleLoop's resources were
        // released when it ended.
        this.state = GamePhase.TITLE;
    }
    
    /**
     * Runs a NameChangeDialog to its end with the system-menu scene state, then restores the title
     * state; phase 7 calls it for action 5.
     */
    private void runConfigScreen() {
        ClannadActivity.setSceneState(SceneState.InSysMenu);
        final int flags = this.getFlags();
        final NameChangeDialog configScreen = new NameChangeDialog(this);
        configScreen.setFlags(flags - 48);
        configScreen.start(CoRoutineManager.DEFAULT);
        while (this.canRun() && configScreen.isStarted()) {
            this.yieldNow();
        }
        ClannadActivity.setSceneState(SceneState.InTitle);
    }
    
    /**
     * Runs a NameChangeTask over the shared NameTable until it ends or a stop is requested; the
     * scene state is left unchanged.
     */
    private void runNameEditScreen() {
        final NameChangeTask nameChangeTask = new NameChangeTask(this, NameTable.getInstance());
        nameChangeTask.start(CoRoutineManager.DEFAULT);
        while (nameChangeTask.isStarted() && this.canRun()) {
            this.yieldNow();
            if (this.isStopRequested()) {
                break;
            }
        }
    }
    
    /**
     * Runs the gallery screen with flags - 10 until it ends, then returns to TITLE; execute3 sets
     * fileUsed[1004] to 3 afterwards.
     */
    private void runCgModeScene() {
        final int flags = this.getFlags();
        final CgModeScreen cgModeScreen = new CgModeScreen(this);
        cgModeScreen.setFlags(flags - 10);
        cgModeScreen.start(CoRoutineManager.DEFAULT);
        while (cgModeScreen.isStarted() && this.canRun()) {
            this.yieldNow();
        }
        this.state = GamePhase.TITLE;
    }
    
    /**
     * Same pattern as runCgModeScene for the music screen.
     */
    private void runMusicModeScene() {
        final int flags = this.getFlags();
        final MusicModeScene musicModeScreen = new MusicModeScene(this);
        musicModeScreen.setFlags(flags - 10);
        musicModeScreen.start(CoRoutineManager.DEFAULT);
        while (musicModeScreen.isStarted() && this.canRun()) {
            this.yieldNow();
        }
        this.state = GamePhase.TITLE;
    }
    
    /**
     * Hides and releases background, header, footer, counted sprites 0 to 12 and rows 18 to 25,
     * leaving the glow, the white cover and both textures for the in-place rebuild of phase 9.
     */
    private void hideMenuSprites() {
        final Sprite sprite = this.layers.sprites[0];
        if (sprite != null) {
            sprite.setEnabled(false);
            sprite.release();
        }
        if ((this.menuHeaderSprite = this.layers.sprites[16]) != null) {
            this.menuHeaderSprite.setEnabled(false);
            this.menuHeaderSprite.release();
        }
        if ((this.menuFooterSprite = this.layers.sprites[17]) != null) {
            this.menuFooterSprite.setEnabled(false);
            this.menuFooterSprite.release();
        }
        if (this.menuSprites != null) {
            for (int i = 0; i < 13; ++i) {
                if (this.menuSprites[i] != null) {
                    this.menuSprites[i].setEnabled(false);
                    this.menuSprites[i].release();
                }
            }
        }
        // Eight slots: the seven menu rows plus the highlight sprite at 25.
        for (int j = 0; j < 8; ++j) {
            final Sprite sprite2 = this.layers.sprites[j + 18];
            sprite2.setEnabled(false);
            sprite2.release();
        }
    }
    
    /**
     * Same release as hideMenuSprites plus the white cover and both textures; execute3 calls it
     * after each title run so the next run starts from scratch.
     */
    private void releaseMenuSprites() {
        final Sprite sprite = this.layers.sprites[0];
        if (sprite != null) {
            sprite.setEnabled(false);
            sprite.release();
        }
        if ((this.menuHeaderSprite = this.layers.sprites[16]) != null) {
            this.menuHeaderSprite.setEnabled(false);
            this.menuHeaderSprite.release();
        }
        if ((this.menuFooterSprite = this.layers.sprites[17]) != null) {
            this.menuFooterSprite.setEnabled(false);
            this.menuFooterSprite.release();
        }
        if (this.menuSprites != null) {
            for (int i = 0; i < 13; ++i) {
                if (this.menuSprites[i] != null) {
                    this.menuSprites[i].setEnabled(false);
                    this.menuSprites[i].release();
                }
            }
        }
        for (int j = 0; j < 8; ++j) {
            final Sprite sprite2 = this.layers.sprites[j + 18];
            sprite2.setEnabled(false);
            sprite2.release();
        }
        if (this.layers.sprites != null) {
            final Sprite sprite3 = this.layers.sprites[31];
            if (sprite3 != null) {
                sprite3.release();
            }
        }
        // waitAndRelease is used on the textures, so a load still in progress is waited for before
        // release.
        if (this.layers.textures != null) {
            final Texture texture = this.layers.textures[0];
            if (texture != null) {
                texture.waitAndRelease();
            }
            final Texture texture2 = this.layers.textures[1];
            if (texture2 != null) {
                texture2.waitAndRelease();
            }
        }
    }
    
    /**
     * Task body. It sets up the shared sprite set, navigator and players, resets the per-session
     * save counters, computes the first menu, then loops on state until EXIT or a stop, and clears
     * everything afterwards.
     */
    @Override
    protected final void execute3() {
        // Set only by the EXIT state; other exits come from canRun turning false.
        boolean stopRequested = false;
        this.advPlayer = new BacklogNormalTask(this);
        this.state = GamePhase.TITLE;
        if (this.layers == null) {
            this.layers = new SpriteSet(32, 3);
        }
        // menuSprites is mapped here as well as in enterTitle, so fadeInStep and the release
        // methods have valid entries before the first title run.
        this.layers.createObjects();
        if (this.menuSprites == null) {
            this.menuSprites = new Sprite[14];
        }
        // The navigator is created after the sprite set; drawMenu adds regions to it.
        for (int length = this.menuSprites.length, i = 0; i < length; ++i) {
            this.menuSprites[i] = this.layers.sprites[i + 2];
        }
        this.cursor = new ButtonNavigator();
        // Per-session counters: 1004 = 0 selects the first-title fade lengths, 1005 = 0 shows the
        // header at once, and fileUsed[64] is cleared before waitForStop recounts it.
        this.gameData.fileUsed[1004] = 0;
        this.gameData.fileUsed[1005] = 0;
        this.gameData.fileUsed[1006] = 2;
        this.gameData.fileUsed[64] = 0;
        // Bits and type are computed before waitForTurn, because it fills items from menuMode.
        this.menuBits = this.currentMenuBits();
        this.menuMode = this.resolveMenuType(0);
        Logger.error("First Title MenuType:" + this.menuMode + " Hikari:" + (this.menuBits & 0xFF));
        this.waitForTurn();
        this.scriptPlayer = new AdvTask(this);
        this.requiredChitCount = 0;
        // Purchases are counted once at start-up, so fileUsed[64] holds a real count before the
        // first menu.
        this.waitForStop();
        // Suspend data skips the title and goes straight to the script player.
        if (SaveDataManager.hasSuspendData()) {
            this.state = GamePhase.WAIT_ADV;
        }
        while (this.canRun() && !stopRequested) {
            this.yieldNow();
            switch (this.state) {
                // After each title run, sprites and textures are released so that the next TITLE
                // pass, or a rebuild requested by phase 1, reloads them.
                case TITLE: {
                    ClannadActivity.setSceneState(SceneState.InTitle);
                    this.runTitleLoop();
                    this.releaseMenuSprites();
                    this.layers.releaseTextures();
                    this.layers.releaseSprites();
                    continue;
                }
                // runAdvScene sets state back to TITLE when the script player ends.
                case WAIT_ADV: {
                    ClannadActivity.setSceneState(SceneState.InADV);
                    this.runAdvScene();
                    continue;
                }
                case WAIT_CGMODE: {
                    ClannadActivity.setSceneState(SceneState.InOmake);
                    this.runCgModeScene();
                    // Set after each gallery or music visit so the returning title uses the short
                    // fade lengths.
                    this.gameData.fileUsed[1004] = 3;
                    continue;
                }
                case WAIT_MUSIC: {
                    ClannadActivity.setSceneState(SceneState.InOmake);
                    this.runMusicModeScene();
                    this.gameData.fileUsed[1004] = 3;
                    continue;
                }
                // Posts message 99 and ends the loop on the next check.
                case EXIT: {
                    AppState.postEmptyMessage(99);
                    stopRequested = true;
                    continue;
                }
                default: {
                    continue;
                }
            }
        }
        // Final cleanup releases the save player, the sprite set and the navigator, and drops the
        // references.
        if (this.advPlayer != null) {
            this.advPlayer.releaseResources();
            this.advPlayer = null;
        }
        if (this.layers != null) {
            this.layers.clear();
        }
        this.layers = null;
        if (this.cursor != null) {
            this.cursor.clear();
            this.cursor = null;
        }
    }
    
    static {
        // Five entries for types 0 to 4, mapping them to groups 0, 1, 1, 3, 3.
        TitleScene.menuStepTable = new int[] { 0, 1, 1, 3, 3 };
        // Seven rows about 48 pixels apart, matching the seven menu slots.
        menuRowY = new int[] { 138, 187, 235, 284, 333, 381, 430 };
        // Fourteen offsets 28 apart: 0 to 6 for normal labels, 7 to 13 for highlighted ones.
        menuClipY = new int[] { 0, 28, 56, 84, 112, 140, 168, 196, 224, 252, 280, 308, 336, 364 };
        TitleScene.glowAlpha = 0.0f;
        TitleScene.glowFrame = 0;
        // Entry 13 places the glow sprite; entries 0 to 12 are selected through starOrder.
        starPositions = new int[][] { { 69, 286 }, { 110, 281 }, { 159, 290 }, { 185, 310 }, { 214, 321 }, { 225, 362 }, { 181, 356 }, { 131, 346 }, { 67, 340 }, { 127, 394 }, { 184, 397 }, { 227, 422 }, { 117, 428 }, { 57, 277 } };
        // Rectangles in the title.png atlas as (x, y, width, height); entry 13 is the large glow
        // rectangle.
        starClips = new ColorRGBA[] { new ColorRGBA(2, 2, 43, 37), new ColorRGBA(47, 2, 38, 46), new ColorRGBA(87, 2, 40, 43), new ColorRGBA(129, 2, 43, 38), new ColorRGBA(174, 2, 46, 43), new ColorRGBA(3, 50, 47, 38), new ColorRGBA(55, 50, 46, 36), new ColorRGBA(105, 50, 37, 37), new ColorRGBA(157, 49, 51, 45), new ColorRGBA(3, 97, 47, 37), new ColorRGBA(55, 98, 47, 41), new ColorRGBA(108, 97, 54, 48), new ColorRGBA(167, 97, 50, 39), new ColorRGBA(2, 152, 227, 202) };
        // A permutation of 0 to 12, so each table entry is used by exactly one of the thirteen
        // counted sprites.
        starOrder = new int[] { 6, 5, 3, 11, 2, 0, 7, 8, 4, 10, 1, 12, 9 };
    }
}
