/*
 * Shows a paged thumbnail screen for the CG image sets in cgGroups. It loads three system
 * textures, turns the verified image counts of all sets into a percentage, wraps each set of group
 * 0 in a SoundSlot and pages them into a FadeAnimation 16 at a time. A per-frame state machine
 * fades in from white and moves the cursor, arrows and back highlight with ButtonNavigator
 * selections. On a confirmed thumbnail it fades out and blocks in waitForTurn while CgSequence
 * runs. Back, key 2, a stop request or execute2's flag end the loop, followed by a fade to white
 * and waitForStop.
 */
package jp.co.sellenix.clannad.billing;

import jp.co.sellenix.androidlib.AppState;
import jp.co.sellenix.androidlib.StackEntry;
import jp.co.sellenix.androidlib.coroutine.CoRoutineManager;
import jp.co.sellenix.androidlib.graphics.Sprite;
import jp.co.sellenix.androidlib.graphics.Texture;
import jp.co.sellenix.androidlib.screen.ScreenBase;
import jp.co.sellenix.androidlib.util.ButtonNavigator;
import jp.co.sellenix.androidlib.util.Logger;
import jp.co.sellenix.clannad.curve.ClannadFileList;
import jp.co.sellenix.clannad.event.SpriteSet;
import jp.co.sellenix.clannad.sprite.CgFlagSet;

public final class CgModeScreen extends ScreenBase implements StackEntry {
    /**
     * x,y pairs for the 16 thumbnail cells of a page, four per row, read left to right and then
     * top to bottom. A selection s in 0..15 reads indices 2s and 2s+1, so s=5 gives (254, 163),
     * and the cursor is placed 2 less on each axis, at (252, 161).
     */
    static final int[] buttonPositions =
            { 99, 71, 254, 71, 409, 71, 564, 71, 99, 163, 254, 163, 409, 163, 564, 163, 99, 255, 254, 255, 409, 255, 564, 255, 99, 347, 254, 347, 409, 347, 564, 347 };
    /**
     * The outer array holds one group, whose 68 CgFlagSet entries each pair an id 0–67 with the
     * image paths of that set. Every group feeds the percentage, but only group 0 becomes
     * thumbnails, and its entry order is the thumbnail order.
     */
    private CgFlagSet[][] cgGroups = {
    /* 0 */{
        new CgFlagSet(
            0,
            new String[] {
                "cg/fgng01a.png",
                "cg/fgng01b.png",
                "cg/fgng01c.png",
                "cg/fgng01d.png",
                "cg/fgng01e.png",
            }
        ),
        new CgFlagSet(
            1,
            new String[] {
                "cg/fgng02a.png",
                "cg/fgng02b.png",
                "cg/fgng02c.png",
                "cg/fgng02d.png",
                "cg/fgng02e.png",
                "cg/fgng02f.png",
            }
        ),
        new CgFlagSet(
            2,
            new String[] {
                "cg/fgng03.png"
            }
        ),
        new CgFlagSet(
            3,
            new String[] {
                "cg/fgng05.png"
            }
        ),
        new CgFlagSet(
            4,
            new String[] {
                "cg/fgng07a.png",
                "cg/fgng07b.png"
            }
        ),
        new CgFlagSet(
            5,
            new String[] {
                "cg/bg029c.png"
            }
        ),
        new CgFlagSet(
            6,
            new String[] {
                "cg/fgng08.png",
                "cg/fgng11.png"
            }
        ),
        new CgFlagSet(
            7,
            new String[] {
                "cg/fgng10a.png",
                "cg/fgng10b.png",
                "cg/fgng10c.png",
                "cg/fgng10d.png",
                "cg/fgng10e.png"
            }
        ),
        new CgFlagSet(
            8,
            new String[] {
                "cg/fgng15e.png",
                "cg/fgng15a.png",
                "cg/fgng15b.png",
                "cg/fgng15c.png",
                "cg/fgng15d.png"
            }
        ),
        new CgFlagSet(
            9,
            new String[] {
                "cg/fgng16.png"
            }
        ),
        new CgFlagSet(
            10,
            new String[] {
                "cg/fgng17b.png",
                "cg/fgng17a.png",
                "cg/fgng17d.png",
            }
        ),
        new CgFlagSet(
            11,
            new String[] {
                "cg/fgng20.png"
            }
        ),
        new CgFlagSet(
            12,
            new String[] {
                "cg/fgky01a.png",
                "cg/fgky01b.png",
                "cg/fgky01c.png"
            }
        ),
        new CgFlagSet(
            13,
            new String[] {
                "cg/fgky02j.png",
                "cg/fgky02l.png",
                "cg/fgky02k.png",
                "cg/fgky02d.png",
                "cg/fgky02f.png",
                "cg/fgky02e.png",
                "cg/fgky02g.png",
                "cg/fgky02i.png",
                "cg/fgky02h.png",
                "cg/fgky02a.png",
                "cg/fgky02c.png",
                "cg/fgky02b.png",
            }
        ),
        new CgFlagSet(
            14,
            new String[] {
                "cg/fgky04a.png",
                "cg/fgky04b.png",
                "cg/fgky04c.png",
                "cg/fgky04d.png",
                "cg/fgky04e.png",
                "cg/fgky04f.png",
                "cg/fgky04g.png",
                "cg/fgky04h.png",
                "cg/fgky04i.png",
                "cg/fgky04j.png",
            }
        ),
        new CgFlagSet(
            15,
            new String[] {
                "cg/fgky03c.png",
                "cg/fgky03b.png",
                "cg/fgky03a.png"
            }
        ),
        new CgFlagSet(
            16,
            new String[] {
                "cg/fgky05c.png",
                "cg/fgky05b.png",
                "cg/fgky05a.png"
            }
        ),
        new CgFlagSet(
            17,
            new String[] {
                "cg/fgky06a.png",
                "cg/fgky06b.png",
                "cg/fgky06c.png"
            }
        ),
        new CgFlagSet(
            18,
            new String[] {
                "cg/fgky07a.png",
                "cg/fgky07b.png"
            }
        ),
        new CgFlagSet(
            19,
            new String[] {
                "cg/fgky08.png"
            }
        ),
        new CgFlagSet(
            20,
            new String[] {
                "cg/fgky09a.png",
                "cg/fgky09b.png"
            }
        ),
        new CgFlagSet(
            21,
            new String[] {
                "cg/fgky10a.png",
                "cg/fgky10b.png",
                "cg/fgky10c.png",
            }
        ),
        new CgFlagSet(
            22,
            new String[] {
                "cg/fgky11a.png",
                "cg/fgky11b.png"
            }
        ),
        new CgFlagSet(
            23,
            new String[] {
                "cg/fgkt01a.png",
                "cg/fgkt01b.png",
                "cg/fgkt01c.png",
            }
        ),
        new CgFlagSet(
            24,
            new String[] {
                "cg/fgkt02a.png",
                "cg/fgkt02b.png",
                "cg/fgkt02c.png",
                "cg/fgkt02d.png",
                "cg/fgkt02e.png",
                "cg/fgkt02f.png",
            }
        ),
        new CgFlagSet(
            25,
            new String[] {
                "cg/fgkt03a.png",
                "cg/fgkt03b.png",
                "cg/fgkt03c.png",
                "cg/fgkt03a2.png",
                "cg/fgkt03b2.png",
                "cg/fgkt03c2.png",
            }
        ),
        new CgFlagSet(
            26,
            new String[] {
                "cg/fgkt05.png"
            }
        ),
        new CgFlagSet(
            27,
            new String[] {
                "cg/fgkt06a.png",
                "cg/fgkt06b.png"
            }
        ),
        new CgFlagSet(
            28,
            new String[] {
                "cg/fgkt07a.png",
                "cg/fgkt07b.png",
                "cg/fgkt07c.png"
            }
        ),
        new CgFlagSet(
            29,
            new String[] {
                "cg/fgkt10a.png",
                "cg/fgkt10b.png"
            }
        ),
        new CgFlagSet(
            30,
            new String[] {
                "cg/fgkt11.png"
            }
        ),
        new CgFlagSet(
            31,
            new String[] {
                "cg/fgkt09a.png",
                "cg/fgkt09b.png",
                "cg/fgkt09c.png"
            }
        ),
        new CgFlagSet(
            32,
            new String[] {
                "cg/ktc01_00.png"
            }
        ),
        new CgFlagSet(
            33,
            new String[] {
                "cg/fgkt08a.png",
                "cg/fgkt08b.png",
                "cg/fgkt08c.png",
            }
        ),
        new CgFlagSet(
            34,
            new String[] {
                "cg/bg051o.png"
            }
        ),
        new CgFlagSet(
            35,
            new String[] {
                "cg/fgfu01a.png",
                "cg/fgfu01b.png",
            }
        ),
        new CgFlagSet(
            36,
            new String[] {
                "cg/fgfu03a.png",
                "cg/fgfu03b.png",
                "cg/fgfu03c.png",
                "cg/fgfu03d.png",
            }
        ),
        new CgFlagSet(
            37,
            new String[] {
                "cg/fgfu04b.png",
                "cg/fgfu04a.png"
            }
        ),
        new CgFlagSet(
            38,
            new String[] {
                "cg/fgfu05.png",
                "cg/fgfu06a.png",
                "cg/fgfu06b.png",
            }
        ),
        new CgFlagSet(
            39,
            new String[] {
                "cg/fgfu07a.png",
                "cg/fgfu07b.png"
            }
        ),
        new CgFlagSet(
            40,
            new String[] {
                "cg/fgfu08a.png",
                "cg/fgfu08b.png"
            }
        ),
        new CgFlagSet(
            41,
            new String[] {
                "cg/fgfu02a.png",
                "cg/fgfu02b.png"
            }
        ),
        new CgFlagSet(
            42,
            new String[] {
                "cg/FGTM01a.png",
                "cg/FGTM01b.png",
                "cg/FGTM01d.png",
                "cg/FGTM01c.png",
                "cg/FGTM01g.png",
                "cg/FGTM01f.png",
                "cg/FGTM01i.png",
                "cg/FGTM01h.png",
                "cg/FGTM01j.png",
            }
        ),
        new CgFlagSet(
            43,
            new String[] {
                "cg/FGTM02.png"
            }
        ),
        new CgFlagSet(
            44,
            new String[] {
                "cg/FGTM03a.png"
            }
        ),
        new CgFlagSet(
            45,
            new String[] {
                "cg/FGTM06a.png",
                "cg/FGTM06b.png",
                "cg/FGTM06c.png",
                "cg/FGTM06d.png",
            }
        ),
        new CgFlagSet(
            46,
            new String[] {
                "cg/FGTM07a.png",
                "cg/FGTM07b.png"
            }
        ),
        new CgFlagSet(
            47,
            new String[] {
                "cg/FGTM08.png"
            }
        ),
        new CgFlagSet(
            48,
            new String[] {
                "cg/fgyk01a.png",
                "cg/fgyk01b.png",
                "cg/fgyk01c.png"
            }
        ),
        new CgFlagSet(
            49,
            new String[] {
                "cg/fgyk02.png"
            }
        ),
        new CgFlagSet(
            50,
            new String[] {
                "cg/fgyk03.png"
            }
        ),
        new CgFlagSet(
            51,
            new String[] {
                "cg/fgsb01a.png",
                "cg/fgsb01b.png",
            }
        ),
        new CgFlagSet(
            52,
            new String[] {
                "cg/fgsb09.png"
            }
        ),
        new CgFlagSet(
            53,
            new String[] {
                "cg/fgsb07a.png",
                "cg/fgsb07c.png",
                "cg/fgsb07b.png",
                "cg/fgsb07d.png",
            }
        ),
        new CgFlagSet(
            54,
            new String[] {
                "cg/fgsb03.png"
            }
        ),
        new CgFlagSet(
            55,
            new String[] {
                "cg/fgsb02.png"
            }
        ),
        new CgFlagSet(
            56,
            new String[] {
                "cg/fgsb12a.png",
                "cg/fgsb12b.png",
            }
        ),
        new CgFlagSet(
            57,
            new String[] {
                "cg/fgsb06.png"
            }
        ),
        new CgFlagSet(
            58,
            new String[] {
                "cg/fgsb13a.png",
                "cg/fgsb13b.png",
            }
        ),
        new CgFlagSet(
            59,
            new String[] {
                "cg/fgsb10.png"
            }
        ),
        new CgFlagSet(
            60,
            new String[] {
                "cg/fgsb20.png"
            }
        ),
        new CgFlagSet(
            61,
            new String[] {
                "cg/fgsb11a.png",
                "cg/fgsb11b.png"
            }
        ),
        new CgFlagSet(
            62,
            new String[] {
                "cg/fgng18a.png",
                "cg/fgng18b.png"
            }
        ),
        new CgFlagSet(
            63,
            new String[] {
                "cg/fgng19.png"
            }
        ),
        new CgFlagSet(
            64,
            new String[] {
                "cg/ed/ed2_01.png"
            }
        ),
        new CgFlagSet(
            65,
            new String[] {
                "cg/ed/ed2_02.png"
            }
        ),
        new CgFlagSet(
            66,
            new String[] {
                "cg/ed/ed4_01.png"
            }
        ),
        new CgFlagSet(
            67,
            new String[] {
                "cg/ed/ed4_02.png"
            }
        ),
    }};
    /**
     * Created lazily in execute3 and nulled by waitForStop, so each run of execute3 builds a fresh
     * set. Textures 0–2 receive the three loaded sheets, and sprites 0–8 and 10–12 hold the fixed
     * screen pieces.
     */
    SpriteSet textures = null;
    /**
     * Created in the constructor and again by execute3 whenever waitForStop has nulled it.
     */
    ButtonNavigator input = null;
    boolean started21 = false;
    /**
     * Released and nulled one entry at a time in waitForStop.
     */
    Sprite[] thumbs = new Sprite[5];
    /**
     * Paging and input handler for the thumbnails; it is rebuilt at each execute3, then reset and
     * dropped in waitForStop.
     */
    FadeAnimation menu = null;
    /**
     * resetState gates entry to this sequence in states 1 and 3, and waitForTurn starts it and
     * waits for it to stop.
     */
    CgSequence scroller = new CgSequence(this);
    /**
     * Whole-number share of verified images, truncated toward zero, and drawn by setCounterDigits.
     */
    int percent = 0;
    /**
     * Set by execute2 and cleared just before the main loop starts. During state 1 it ends the
     * screen on the next pass whatever the selection is.
     */
    boolean skipRequested = false;

    public CgModeScreen(final ScreenBase parent) {
        super(parent);
        input = new ButtonNavigator();
    }

    /**
     * Shows num as up to three digits on the first three sprites, working from hundreds to units
     * with divisors 100, 10 and 1. Tens and units glyphs come from a two-column sheet of 22x26
     * cells starting at x 177, so digit d uses column d%2 and row d/2. For 42 that puts 4 at
     * (177,53) and 2 at (177,27). The hundreds sprite always takes the clip at (202,1) whatever
     * its digit is. Only the absolute value of num is used.
     */
    private static void setCounterDigits(final Sprite[] sprites, final int num) {
        // Four entries are required even though only indices 0–2 are written; a null or shorter
        // array leaves the counter untouched.
        if(sprites == null || sprites.length < 4) {return;}
        // One x per digit place; the fourth value is never read because the loop stops after three
        // places.
        final int[] destx = {145, 160, 182, 182};
        int remain = Math.abs(num);
        // Latches true at the first non-zero digit, so later zeros stay visible: 105 shows 1, 0
        // and 5, while 5 shows only the units sprite.
        boolean enabled = false;
        int offset = 0;
        int index = 0;
        while(offset < 3) {
            int w = 1;
            for(int power = 0; power < 2 - offset; ++power) {
                w *= 10;
            }

            int digit = remain / w;
            remain -= w * digit;
            int column = digit % 2;
            int row = digit / 2;
            // leading zeros stay hidden
            if(digit != 0) {
                enabled = true;
            }

            Sprite sprite = sprites[index];
            sprite.setPosition(destx[offset], 447);
            if(offset == 0) {
                sprite.setClip(202, 1, 22, 26);
            }
            else {
                sprite.setClip(column * 22 + 177, row * 26 + 1, 22, 26);
            }

            // Replaces the widths of 12 and 21 that execute3 set before calling, so every digit
            // cell ends up 22x26.
            sprite.setSize(22, 26);
            sprite.setEnabled(enabled);
            ++offset;
            ++index;
            // the last digit is always shown
            if(offset >= 3) {
                sprite.setEnabled(true);
            }
        }
    }

    /**
     * Tears down what execute3 built, both on the texture-load failure path and after the exit
     * fade. Textures, thumb sprites, input and menu are released and nulled so the null checks in
     * execute3 rebuild them on a later run. removeItem is the counterpart of execute3's pushItem.
     */
    private void waitForStop() {
        int index;
        if(this.textures != null) {
            this.textures.clear();
            this.textures = null;
        }

        index = 0;
        while(index < this.thumbs.length) {
            if(this.thumbs[index] != null) {
                this.thumbs[index].release();
            }

            this.thumbs[index] = null;
            ++index;
        }

        if(this.input != null) {
            this.input.clear();
            this.input = null;
        }

        if(this.menu != null) {
            this.menu.reset();
            this.menu = null;
        }

        this.removeItem(this);
    }

    /**
     * Starts the CgSequence with a value 16 below getFlags() and blocks this coroutine, yielding
     * once per frame, until the sequence is no longer started or this screen may not run. The
     * caller's state machine is paused the whole time.
     */
    private void waitForTurn() {
        int flags = this.getFlags() - 16;
        this.scroller.setFlags(flags);
        this.scroller.start(CoRoutineManager.DEFAULT);
        while(this.scroller.isStarted() && this.canRun()) {
            this.yieldNow();
        }
    }

    @Override
    protected final void execute3() {
        // All drawing values are offsets from getFlags(): background -1, SoundSlots -2, arrows,
        // digits and percent sign -4, highlights -5 and the full-screen fade -6. CgSequence gets
        // -16 in waitForTurn.
        int layerBack = this.getFlags() - 1;
        int layerThumbs = layerBack - 1;
        int layerParts = layerBack - 3;
        int layerHighlight = layerBack - 4;
        int layerFade = layerBack - 5;
        // Built only when missing, since waitForStop nulls it; createObjects then runs on every
        // pass through execute3.
        if(this.textures == null) {
            this.textures = new SpriteSet(32, 3);
        }

        this.textures.createObjects();
        if(this.input == null) {
            this.input = new ButtonNavigator();
        }

        // A new FadeAnimation is made each run because waitForStop resets and drops the previous
        // one.
        this.menu = new FadeAnimation(this);
        Texture background = this.textures.textures[0];
        Texture thumbTexture = this.textures.textures[1];
        Texture partsTexture = this.textures.textures[2];
        background.loadFile("sys/omake/cg_mode00.png");
        thumbTexture.loadFile("sys/omake/cg_mode01.png");
        partsTexture.loadFile("sys/omake/cg_mode02.png");
        // If any of the three waits fails, everything is torn down before pushItem or the main
        // loop runs; later textures are not waited on once one fails.
        if(!this.waitForTexture(background) || !this.waitForTexture(thumbTexture) || !this.waitForTexture(partsTexture)) {
            this.waitForStop();
            return;
        }

        // Every set in every group is bound to ClannadFileList and verified, and its verified
        // count and size are summed; these totals are used only for the percentage.
        int viewed = 0;
        int total = 0;
        for(int group = 0; group < this.cgGroups.length; ++group) {
            for(int entry = 0; entry < this.cgGroups[group].length; ++entry) {
                this.cgGroups[group][entry].bindIds(ClannadFileList.instance);
                this.cgGroups[group][entry].verify();
                viewed += this.cgGroups[group][entry].getVerifiedCount();
                total += this.cgGroups[group][entry].size();
            }
        }

        // Float division followed by truncation: 150 of 400 gives 37.5, shown as 37. A total of 0
        // yields NaN, which the int cast turns into 0.
        this.percent = ((int)((((float)viewed)) / (((float)total)) * 100f));
        Logger.debug("" + this.percent + "% Num:" + viewed + "/ All:" + total);

        background = this.textures.textures[0];
        thumbTexture = this.textures.textures[1];
        partsTexture = this.textures.textures[2];
        // Full design-size white sprite that starts opaque, so the screen opens fully covered
        // until state 0 clears it.
        Sprite fade = this.textures.sprites[0];
        fade.initSize(AppState.viewport.getDesignWidth(), AppState.viewport.getDesignHeight(), layerFade);
        fade.setPosition(0, 0);
        fade.setAlpha(255);
        fade.setColor(255, 255, 255);
        fade.setEnabled(true);
        Sprite backSprite = this.textures.sprites[1];
        backSprite.setTexture(background, layerBack);
        backSprite.setPosition(0, 0);
        backSprite.setSize(background.getWidth(), background.getHeight());
        backSprite.setEnabled(true);
        Sprite percentSign = this.textures.sprites[10];
        percentSign.setTexture(partsTexture, layerParts);
        percentSign.setPosition(0x2D4, 0x1BE);
        percentSign.setSize(21, 25);
        percentSign.setClip(0xC7, 1, 21, 25);
        percentSign.setEnabled(true);
        int[] digitWidths = {12, 21, 21, 21};
        int[] digitX = {145, 160, 182, 182};
        // Only slots 0–2 are filled, with sprites 6–8, but the array has six entries so
        // setCounterDigits' length check of four passes. The sizes set here are replaced by that
        // call.
        Sprite[] digits = new Sprite[6];
        for(int n = 0; n < 3; ++n) {
            digits[n] = this.textures.sprites[n + 6];
            digits[n].setTexture(partsTexture, layerParts);
            digits[n].setPosition(digitX[n], 0x1BF);
            digits[n].setSize(digitWidths[n], 25);
        }

        setCounterDigits(digits, this.percent);
        // The left arrow starts hidden while the right arrow starts shown.
        Sprite leftArrow = this.textures.sprites[2];
        leftArrow.setTexture(partsTexture, layerParts);
        leftArrow.setPosition(15, 0xCB);
        leftArrow.setSize(43, 93);
        leftArrow.setClip(133, 40, 43, 93);
        leftArrow.setEnabled(false);
        Sprite leftArrowLit = this.textures.sprites[3];
        leftArrowLit.setTexture(partsTexture, layerHighlight);
        leftArrowLit.setPosition(15, 0xCB);
        leftArrowLit.setClip(89, 40, 43, 93);
        leftArrowLit.setEnabled(false);
        Sprite rightArrow = this.textures.sprites[4];
        rightArrow.setTexture(partsTexture, layerParts);
        rightArrow.setPosition(0x2E3, 0xCB);
        rightArrow.setSize(43, 93);
        rightArrow.setClip(1, 40, 43, 93);
        rightArrow.setEnabled(true);
        Sprite rightArrowLit = this.textures.sprites[5];
        rightArrowLit.setTexture(partsTexture, layerHighlight);
        rightArrowLit.setPosition(0x2E3, 0xCB);
        rightArrowLit.setClip(45, 40, 43, 93);
        rightArrowLit.setSize(43, 93);
        rightArrowLit.setEnabled(false);
        Sprite cursor = this.textures.sprites[11];
        cursor.setTexture(partsTexture, layerHighlight);
        cursor.setPosition(97, 69);
        cursor.setClip(77, 162, 144, 91);
        cursor.setSize(144, 91);
        cursor.setEnabled(false);
        // Highlight for the back button, shown when id 16 is selected or 98 comes back from
        // handleInput.
        Sprite backButton = this.textures.sprites[12];
        backButton.setTexture(partsTexture, layerHighlight);
        backButton.setPosition(0x270, 16);
        backButton.setClip(1, 1, 164, 38);
        backButton.setSize(164, 38);
        backButton.setEnabled(false);
        // One SoundSlot per set of group 0, each given its own index, the thumbnail and parts
        // textures, and the total count.
        int end = this.cgGroups[0].length;
        SoundSlot[] slots = new SoundSlot[end];
        for(int n = 0; n < end; ++n) {
            slots[n] = new SoundSlot(this, n, layerThumbs, thumbTexture, partsTexture, this.cgGroups[0][n], end);
        }

        this.menu.reset();
        this.menu.onScrollBegin();
        // pageCount+1 passes each add a page starting at n*16, holding 16 entries or the remaining
        // count on the last pass, offset by page*800. The 68 sets give pageCount 4 and pages of
        // 16, 16, 16, 16 and 4 at offsets 0, 800, 1600, 2400 and 3200.
        int pageSize = 16;
        int page = 0;
        int pageCount = end / pageSize;
        for(int n = 0; n < pageCount + 1; ++n) {
            if(end > pageSize) {
                this.menu.addPage(slots, n * pageSize, pageSize, page * 800);
            }
            else {
                this.menu.addPage(slots, n * pageSize, end, page * 800);
            }

            ++page;
            end -= pageSize;
        }

        // Arrows use ids 96 and 97 and the back button uses 98. menu.handleInput returns 98 when back
        // is chosen.
        ButtonAnimator[] arrows = new ButtonAnimator[2];
        arrows[0] = new ButtonAnimator(this, 15, 96, false, leftArrowLit);
        arrows[1] = new ButtonAnimator(this, 0x2E3, 97, true, rightArrowLit);
        this.menu.addHandlers(arrows);
        // Hit region with the same position and size as the back button sprite, reporting id 98.
        this.menu.addHandler(new jp.co.sellenix.clannad.sprite.Sprite(0x270, 16, 164, 38, true, 98));
        this.menu.setCurrentPageActive(true);
        this.menu.setNextPageActive(true);
        // Registered here and removed in waitForStop.
        this.pushItem(this);
        int frame = 0;
        int state = 0;
        // fadeFrames, from fpsToFrameCount(1000), sets the length of all three fades: state 0,
        // state 2 and the exit loop.
        int fadeFrames = AppState.fpsToFrameCount(1000);
        AppState.fpsToFrameCount(500);
        int done = 0;
        // Cleared here, so a skip requested before this point has no effect on the loop.
        this.skipRequested = false;
        // Each pass is one frame: the current state runs once, frame advances and the coroutine
        // yields. Setting done ends the loop and leads to the exit fade.
        while(this.canRun() && done == 0) {
            switch(state) {
                case 0: {
                    // Alpha falls linearly from 255. With fadeFrames 60, frame 30 gives 255 - 127
                    // = 128. The state changes only once frame exceeds fadeFrames, after alpha has
                    // reached 0.
                    int alpha = 255 - frame * 255 / fadeFrames;
                    if(alpha < 0) {
                        alpha = 0;
                    }

                    fade.setAlpha(alpha);
                    if(frame > fadeFrames) {
                        ++state;
                        frame = 0;
                        fade.setEnabled(false);
                    }

                    break;
                }
                case 1: {
                    // When handleInput returns 98, setting done ends the loop before state 2 can
                    // run, so the exit fade after the loop is what plays.
                    switch(this.menu.handleInput(this.input)) {
                        case 98: {
                            backButton.setEnabled(true);
                            cursor.setEnabled(false);
                            done = 1;
                            ++state;
                            break;
                        }
                    }

                    if(done == 0) {
                        // -1 means nothing is selected. Values 0–15 are thumbnail cells, 16 is the
                        // back button, and 17 and 18 are the left and right arrows.
                        int selected = this.input.getSelected();
                        if(selected != -1) {
                            // key 2 or a skip request leaves the screen
                            if(!AppState.frameScheduler.isHeld(2) && !this.skipRequested) {
                                if(!this.menu.isScrolling()) {
                                    leftArrowLit.setEnabled(false);
                                    rightArrowLit.setEnabled(false);
                                    if(selected == 17) {
                                        cursor.setEnabled(false);
                                        leftArrowLit.setAlpha(255);
                                        leftArrowLit.setEnabled(true);
                                        // A confirmed press fires the arrow's ButtonAnimator and
                                        // clears the selection with select(-1), and on the first
                                        // page the lit arrow is turned back off. The break leaves
                                        // the state switch, skipping the viewer check below.
                                        if(this.input.hasSelection()) {
                                            if(this.menu.isFirstPage()) {
                                                leftArrowLit.setEnabled(false);
                                            }

                                            arrows[0].applyTransform();
                                            this.input.select(-1);
                                            break;
                                        }
                                    }
                                    else if(selected == 18) {
                                        cursor.setEnabled(false);
                                        rightArrowLit.setAlpha(255);
                                        rightArrowLit.setEnabled(true);
                                        // Same as the left arrow, except that the last page keeps
                                        // the lit arrow off.
                                        if(this.input.hasSelection()) {
                                            if(this.menu.isLastPage()) {
                                                rightArrowLit.setEnabled(false);
                                            }

                                            arrows[1].applyTransform();
                                            this.input.select(-1);
                                            break;
                                        }
                                    }
                                    else if(selected >= 0 && selected < 16) {
                                        cursor.setPosition(buttonPositions[selected * 2] - 2, buttonPositions[selected * 2 + 1] - 2);
                                        cursor.setEnabled(true);
                                        backButton.setEnabled(false);
                                    }
                                    else if(selected == 16 || this.menu.isLastPage()) {
                                        backButton.setEnabled(true);
                                        cursor.setEnabled(false);
                                        if(this.input.hasSelection()) {
                                            done = 1;
                                            ++state;
                                            break;
                                        }
                                    }

                                    // Only a confirmed selection below 16 whose resetState returns
                                    // true moves to the fade-out in state 2. Otherwise the screen
                                    // stays in state 1.
                                    if(this.input.hasSelection() && selected < 16 && this.scroller.resetState()) {
                                        state = 2;
                                        frame = 0;
                                        fade.setEnabled(true);
                                    }

                                    break;
                                }

                                // Still scrolling: the cursor is hidden and the selection is left
                                // pending.
                                cursor.setEnabled(false);
                                break;
                            }

                            done = 1;
                            ++state;
                            break;
                        }

                        // With nothing selected, all highlights are cleared each frame, unless key
                        // 2 or a skip request ends the loop instead.
                        if(!AppState.frameScheduler.isHeld(2) && !this.skipRequested) {
                            cursor.setEnabled(false);
                            backButton.setEnabled(false);
                            leftArrowLit.setEnabled(false);
                            rightArrowLit.setEnabled(false);
                            break;
                        }

                        done = 1;
                        ++state;
                    }

                    break;
                }
                case 2: {
                    // Mirror of state 0: alpha rises from 0 and is pinned at 255 once frame passes
                    // fadeFrames, so the grid is fully covered before the viewer starts.
                    fade.setAlpha(frame * 255 / fadeFrames);
                    if(frame > fadeFrames) {
                        ++state;
                        frame = 0;
                        fade.setAlpha(255);
                    }

                    break;
                }
                case 3: {
                    // resetState is checked again after the fade, and a false result ends the
                    // screen. Otherwise the background and current page are switched off while the
                    // viewer runs.
                    if(done == 0) {
                        if(!this.scroller.resetState()) {
                            done = 1;
                            break;
                        }

                        backSprite.setEnabled(false);
                        this.menu.setCurrentPageActive(false);
                        state = 4;
                    }

                    break;
                }
                case 4: {
                    // Blocks until the CgSequence stops, then returns to state 0 so the
                    // still-opaque fade sprite fades out over the restored grid.
                    this.waitForTurn();
                    state = 0;
                    frame = 0;
                    fade.setEnabled(true);
                    backSprite.setEnabled(true);
                    this.menu.setCurrentPageActive(true);
                    break;
                }
                default: {
                    break;
                }
            }

            // Wraps to 0 at 0x7FFFFFFF, the largest int, so the increment never overflows.
            ++frame;
            if(frame >= 0x7FFFFFFF) {
                frame = 0;
            }

            // One yield per pass ties each state step to one frame. A stop request ends the loop
            // after the yield, in any state.
            this.yieldNow();
            if(this.isStopRequested()) {
                done = 1;
            }
        }

        // Exit fade: the fade sprite is enabled at alpha 0 and its alpha climbs each frame,
        // clamped at 255, until fadeFrame passes fadeFrames or a stop is requested. waitForStop
        // then releases everything whatever the cause.
        int fadeFrame = 0;
        int finished = 0;
        fade.setAlpha(0);
        fade.setEnabled(true);
        while(this.canRun() && finished == 0) {
            int alpha = fadeFrame * 255 / fadeFrames;
            if(alpha > 0xFF) {
                alpha = 0xFF;
            }

            fade.setAlpha(alpha);
            if(fadeFrame > fadeFrames) {
                fade.setAlpha(0xFF);
                finished = 1;
            }

            ++fadeFrame;
            if(fadeFrame >= 0x7FFFFFFF) {
                fadeFrame = 0;
            }

            this.yieldNow();
            if(this.isStopRequested()) {
                finished = 1;
            }
        }

        this.waitForStop();
    }

    /**
     * Only raises skipRequested. The main loop acts on it during its next pass in state 1, while
     * states 0, 2, 3 and 4 do not read it.
     */
    @Override
    public final void execute2() {
        this.skipRequested = true;
    }
}
