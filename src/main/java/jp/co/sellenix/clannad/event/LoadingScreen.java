/*
 * Plays a timed scene: a numbered background image sequence streams one frame at a time through a
 * five-slot ring of textures and sprites, paced by a per-segment schedule, while a staged sequence
 * scrolls and fades text strips over it and ends by fading in a full-viewport sprite. resetState
 * must run before waitForTurn, which uses the SpriteSet that resetState builds without a null
 * check; waitForStop releases it. Fields carry frame, load and stage state between calls. isBusy
 * speeds everything up, and the caller's slot data array can end the loop early.
 */
package jp.co.sellenix.clannad.event;

import android.util.Log;

import jp.co.sellenix.advsys.AdvMachine;
import jp.co.sellenix.advsys.event.EventScene;
import jp.co.sellenix.advsys.event.FlagType;
import jp.co.sellenix.androidlib.AppState;
import jp.co.sellenix.androidlib.graphics.Sprite;
import jp.co.sellenix.androidlib.graphics.Texture;

/**
 * Sprites 0 to 4 with textures 0 to 4 form the background ring, sprites 5 to 8 show text clipped
 * from textures 5, 6 and 7 (sprites 7 and 8 share texture 7), and sprite 11 is a full-viewport
 * overlay faded in at the end.
 */
public final class LoadingScreen extends EventScene {

    /** width and height of one text strip row */
    private static final int BG_WIDTH = 640;
    /**
     * Rows of the scrolling strips are TEXT_HEIGHT apart: steps 1 to 4 set the clip top to
     * slide_counter * 20, so row 44 starts 880 pixels down the texture.
     */
    private static final int TEXT_HEIGHT = 20;

    /** clip rectangles (x, y, width, height) inside the text texture */
    static final int[][] clipRects = {
            {0,25*0,225,25},
            {0,25*1,225,25},
            {0,25*2,225,25},
            {0,25*3,116,25},
            {116,25*3,116,25},
            {0,25*4,225,25},
            {0,25*5,108,25},
            {108,25*5,116,25},
    };

    /**
     * Schedule for the background frames, searched in order for the first entry whose start..end
     * range holds progress. Neighbouring ranges share their boundary frame, so the earlier entry
     * wins there, and together they cover every frame from 0 to 2000.
     */
    static final Tween[] segments = {
            new Tween(0, 32, 152.0f),
            new Tween(32, 70, 172.0f),
            new Tween(70, 74, 192.0f),
            new Tween(74, 148, 212.0f),
            new Tween(148, 266, 202.0f),
            new Tween(266, 305, 192.0f),
            new Tween(305, 420, 182.0f),
            new Tween(420, 440, 152.0f),
            new Tween(440, 520, 132.0f),
            new Tween(520, 612, 132.0f),
            new Tween(612, 616, 172.0f),
            new Tween(616, 714, 212.0f),
            new Tween(714, 724, 192.0f),
            new Tween(724, 787, 162.0f),
            new Tween(787, 812, 152.0f),
            new Tween(812, 958, 132.0f),
            new Tween(958, 1199, 132.0f),
            new Tween(1200, 2000, 132.0f),
    };

    // resources
    SpriteSet assets = null;
    /**
     * Starts at 1 after loading because frame 0000 already sits in texture 0; after each switch it
     * names the frame requested for the next ring slot, wraps from 1100 back to 1000 or 1001, and
     * is capped at 1200.
     */
    int progress = 0; // current background frame number
    /**
     * Set after the first load pass so a later waitForTurn on the same assets skips reloading;
     * cleared by resetState, which also builds fresh assets.
     */
    boolean loaded;

    float fade = 0.0f;
    /**
     * Set once sprites 0 and 5 to 8 are set up and the first ring frame requested, so a repeated
     * waitForTurn leaves those sprites as they are.
     */
    boolean bgDrawn;

    /**
     * Text stage, 0 to 20, advanced by the first switch in the loop and read by the second to
     * choose sprites and clip rectangles; it persists across waitForTurn calls until resetState.
     */
    int step;

    /**
     * Alpha of the shown background sprite, raised by 0.01 per pass during step 0, so the
     * background fades in over 100 passes and then stays at 1.
     */
    float intro_alpha = 0f;
    /**
     * Fade-out stages drive this down to -0.4; since clamp01 maps every negative value to 0, the
     * stretch below zero works as a blank pause before the next stage.
     */
    float text_alpha = 0f;
    /**
     * Faded in on its own in steps 12 and 17, and set equal to text_alpha during the fade-outs of
     * steps 13 and 18.
     */
    float right_alpha = 0f; // alpha of the right half of a two-part text

    /**
     * Reads nothing from the scene data and reports 0.
     */
    @Override
    public final int parseData(byte[] data) {
        return 0;
    }

    /**
     * Builds a SpriteSet(12, 8), whose arrays this class indexes as sprites 0 to 11 and textures 0
     * to 7, resets the stage and alpha fields, sets rect to the first 640 by 20 strip row, and
     * moves the scene to layer TWO in suspended state. Returns true.
     */
    @Override
    public final boolean resetState() {
        // Comes first so any previous SpriteSet is cleared and layer and suspension are reset
        // before the lines below set them again.
        waitForStop();

        assets = new SpriteSet(12, 8);
        assets.createObjects();

        loaded = false;
        bgDrawn = false;
        step = 0;
        intro_alpha = 0f;
        text_alpha = 0f;
        right_alpha = 0f;
        // Left 0 and right 640 give the 640-pixel centering width used in steps 1 to 4; the top is
        // overwritten from slide_counter each pass.
        rect[0] = 0;
        rect[1] = 0;
        rect[2] = BG_WIDTH;
        rect[3] = TEXT_HEIGHT;

        setLayer(AdvMachine.TWO);
        setSuspended(true);

        return true;
    }

    /**
     * Limits an alpha to 0..1 before it is scaled to 0..255; for example -0.3 gives 0 and 1.1
     * gives 1.
     */
    private static final double clamp01(final double x) {
        return x < 0 ? 0 : (x > 1 ? 1 : x);
    }

    /**
     * Clears and drops the SpriteSet, so waitForTurn needs a new resetState before it can run
     * again, and returns the scene to layer ZERO unsuspended. Works with assets already null, as
     * on the first resetState.
     */
    @Override
    public final void waitForStop() {
        if (assets != null) {
            assets.clear();
        }
        assets = null;
        setLayer(AdvMachine.ZERO);
        setSuspended(false);
    }

    /**
     * Saved data is not used; false reports that the scene cannot be restored from it.
     */
    @Override
    public final boolean restoreData(byte[] data) {

        return false; // cannot restore
    }

    /**
     * Clip bounds for the scrolling strips as x, y, right, bottom; the right edge stays at
     * BG_WIDTH and the bottom is kept 20 below the top.
     */
    int[] rect = new int[4];

    /**
     * Runs the whole scene in one call: loads textures if needed, sets up sprites once, then makes
     * one pass per frame until the text sequence ends, a stop is requested, canRun fails or the
     * slot data asks to end. Each pass updates the text stage, draws it, checks the timing
     * schedule, swaps in the next background frame once loaded, and yields. Afterwards sprites 0
     * to 10 are hidden and the clear color left white.
     */
    @Override
    public final void waitForTurn() {
        // Derived from getParam(1) and passed as the extra setTexture and initSize argument: the
        // ring and sprite 0 use it directly, sprite 11 uses it minus 5, and text sprites 5 to 8
        // use sprite_current_bg minus 0 to 3.
        final int sprite_nu_current_bg = getParam(1) - 1;
        final int sprite_current_bg = sprite_nu_current_bg - 2;
        final int viewport_width = AppState.viewport.getDesignWidth();
        final int viewport_height = AppState.viewport.getDesignHeight();
        setReady(true);

        Texture texture_bg = assets.textures[5];
        Texture texture_text1 = assets.textures[6];
        Texture texture_text2 = assets.textures[7];

        Sprite[] sprites = assets.sprites;
        // Sprite 11 covers the design viewport with color 255, 255, 255 and starts at alpha 0;
        // steps 19 and 20 fade it in with text_alpha.
        Sprite s = assets.sprites[11];
        s.initSize(viewport_width, viewport_height, (sprite_nu_current_bg - 5));
        s.setPosition(0, 0);
        s.setColor(255, 255, 255);
        s.setAlpha(0);

        setToggle(1, false);

        AppState.viewport.setClearColor(0, 0, 0); // clear to black

        // load resources
        if (!loaded) {
            // The slot data array, when present, links the scene to its caller: index 0 is set to
            // 1 here, and in the loop a nonzero index 1 is cleared and answered by setting index 2
            // to 1.
            final int[] flagIPC = this.getSlotData();
            if (flagIPC != null) {
                flagIPC[0] = 1;
            }
            // Sets FLAG_G number 46 to 1 each time the textures are loaded.
            this.setFlagValue(FlagType.FLAG_G, 46, 1);
            // Texture 0 gets frame 0000 of the background sequence; textures 5, 6 and 7 get the
            // images the text sprites clip from.
            assets.textures[0].loadFile("sys/szzc/szzc0000.png");
            texture_bg.loadFile("sys/szzc/szzd00.png");
            texture_text1.loadFile("sys/szzc/szzd10.png");
            texture_text2.loadFile("sys/szzc/szzd20.png");
            // Each wait yields until its texture reports loaded but gives up once canRun is false;
            // loading is still marked done below, so a scene cut short here does not reload on a
            // later call.
            while (!assets.textures[0].isLoaded()) {
                if(!canRun()) {
                    break;
                }
                yieldNow();
            }
            while (!texture_bg.isLoaded()) {
                if(!canRun()) {
                    break;
                }
                yieldNow();
            }
            while (!texture_text1.isLoaded()) {
                if(!canRun()) {
                    break;
                }
                yieldNow();
            }
            while (!texture_text2.isLoaded()) {
                if(!canRun()) {
                    break;
                }
                yieldNow();
            }
            // Frame 0000 is already in texture 0, so streaming starts at 0001, which goes into
            // ring slot 1.
            progress = 1; // skip 0000
            final int starting_index = progress;
            loaded = true;
        }

        // run animation
        if (!isStopRequested()) {

            // Reached only when no stop was requested; otherwise the animation is skipped and the
            // clear color stays black. This setup runs once per resetState.
            if (!bgDrawn) {
                // text strips start invisible
                for (int i = 0; i < 4; i++) {
                    // Sprites 5, 6 and 7 take textures 5, 6 and 7, while sprite 8 shares texture 7
                    // so a line can be drawn as two parts with separate alpha.
                    Sprite s2 = assets.sprites[5 + i];
                    if (i == 3) {
                        s2.setTexture(assets.textures[7], sprite_current_bg - 3);
                    } else {
                        s2.setTexture(assets.textures[5 + i], sprite_current_bg - i);
                    }
                    s2.setPosition(0, 0);
                    s2.setSize(BG_WIDTH, TEXT_HEIGHT);
                    s2.setClip(0, 0, BG_WIDTH, TEXT_HEIGHT);
                    s2.setAlpha(0); // invisible
                }

                // Sprite 0 shows frame 0000 as the first visible ring slot; its alpha is set every
                // pass from intro_alpha.
                Texture texture_fg = assets.textures[0];
                Sprite s1 = sprites[0];
                s1.setTexture(texture_fg, sprite_nu_current_bg);
                s1.setPosition(0, 0);
                s1.setSize(viewport_width, viewport_height);
                s1.setClip(0, 0, texture_fg.getWidth(), texture_fg.getHeight());
                s1.setAlpha(0);
                s1.setEnabled(true);
                // Requests the frame numbered progress, in four digits (0001 on a first run), into
                // texture 1, the slot bg_index starts at.
                assets.textures[1].loadFile(String.format("sys/szzc/szzc%04d.png", progress));
                bgDrawn = true;
            }
            setReady(false);

            // ms_pt is schedule time built from pass intervals; the schedule turns it into the
            // frame number that should be showing.
            long ms0 = System.currentTimeMillis();
            long ms_pt = 0;
            int slide_counter = 0; // row of the text strip being shown
            int frame_count = 0; // frames the current background has been shown
            // Hold lengths for the text stages, compared against current_step; fpwait is used by
            // most holds and fadewait by steps 11 and 16.
            final int fpwait = AppState.fpsToFrameCount(2000);
            final int fadewait = AppState.fpsToFrameCount(500);
            int current_step = 0;
            int result = 0;
            // The ring has five slots, 0 to 4: fg_index is the slot on screen, bg_index the slot
            // whose texture receives the next frame, and run_bg stays true while a due switch
            // waits for that texture.
            int fg_index = 0; // visible background index
            boolean run_bg = false; // waiting for the next background to be loaded
            int bg_index = 1; // background index being loaded

            // loop
            while(canRun()&&result==0) {
                // A nonzero request in slot index 1 ends the scene at once: it is cleared and
                // acknowledged in index 2, and the break skips the rest of the pass straight to
                // the cleanup after the loop.
                final int[] ipc = getSlotData();
                if (ipc != null) {
                    if (ipc[1] != 0) {
                        ipc[1] = 0;
                        ipc[2] = 1;
                        break;
                    }
                }

                // The search below has no bound and relies on progress lying within 0 to 2000,
                // which the cap at 1200 keeps. seg_ms_offset sums the amount of every skipped
                // segment and seg_ms_base ends as the end of the last skipped one. Example:
                // progress 100 skips 0..32, 32..70 and 70..74, stopping at 74..148 with base 74.
                float fps_limit;
                int seg_ms_offset = 0;
                int seg_ms_base = 0;
                final int seg_ms_div;
                int seg;
                // find the segment containing the current frame
                for (seg = 0; ; seg++) {
                    if ((progress >= segments[seg].start) &&
                            (progress <= segments[seg].end)) {
                        break;
                    }
                    seg_ms_offset += segments[seg].amount;
                    seg_ms_base = segments[seg].end;
                }
                // fps_limit is how many frame_count ticks a background frame is held before a
                // switch; seg_ms_div is the schedule's milliseconds per frame in this segment.
                // Both come from the segment's ratio.
                fps_limit = AppState.fpsToFrameCount((int)segments[seg].ratio);
                seg_ms_div = (int)segments[seg].ratio;

                // allow quick forward
                boolean speedup = isBusy();

                // Advances the text sequence. Stages reset current_step while they animate, so a
                // hold counts only from when the text is fully shown; speedup (isBusy) speeds the
                // animation and ends any hold at once.
                switch (step) {
                    // The text sequence starts only when progress reaches 1000, after the
                    // background has played its first thousand frames; meanwhile intro_alpha fades
                    // the background in.
                    case 0:
                        intro_alpha += 0.01f;
                        if(intro_alpha>1f) {
                            intro_alpha = 1f;
                            AppState.viewport.setClearColor(255,255,255); // white
                        }
                        if (progress >= 1000) {
                            AppState.viewport.setClearColor(255,255,255); // white
                            ++step;
                            assets.sprites[5].setEnabled(true);
                            current_step = 0;
                        }
                        break;

                    // Scroll stage: slide_counter walks rows 0 to 44 by 1 per pass (2 with
                    // speedup, clamped to 44), then holds for fpwait. Step 2 walks back by 2 per
                    // pass (3 with speedup), clamped at 0; from row 44 that is 22 passes without
                    // speedup.
                    case 1:
                        // step down through the rows of text 1
                        text_alpha = 1f;
                        rect[1] = slide_counter * 20;
                        rect[3] = rect[1]+20;
                        if (slide_counter < 44) {
                            slide_counter += (speedup?2:1);
                            if (slide_counter > 44) {
                                slide_counter = 44; // max
                            }
                            current_step = 0;
                        }
                        else if (current_step > fpwait || speedup) {
                            ++step;
                        }
                        break;
                    // Back at row 0 the strip is hidden and sprite 6 replaces sprite 5, so steps 3
                    // and 4 repeat the scroll on texture 6.
                    case 2:
                        // step back up through the rows of text 1
                        rect[1] = slide_counter * 20;
                        rect[3] = rect[1]+20;
                        if (slide_counter > 0) {
                            slide_counter -= 1 + (speedup?2:1);
                            if (slide_counter < 0) {
                                slide_counter = 0;
                            }
                        } else {
                            text_alpha = 0.0f;
                            ++step;
                            assets.sprites[5].setEnabled(false);
                            assets.sprites[6].setEnabled(true);
                            current_step = 0;
                        }
                        break;
                    // Same walk as step 1 for sprite 6, except that advancing also resets
                    // current_step.
                    case 3:
                        // step down through the rows of text 2
                        text_alpha = 1f;
                        rect[1] = slide_counter * 20;
                        rect[3] = rect[1]+20;
                        if (slide_counter < 44) {
                            slide_counter += (speedup?2:1);
                            if (slide_counter > 44) {
                                slide_counter = 44; // max
                            }
                            current_step = 0;
                        }
                        else if (current_step > fpwait || speedup) {
                            ++step;
                            current_step = 0;
                        }
                        break;
                    // On return to row 0 sprite 7 takes over for the lines of texture 7 shown in
                    // the later stages.
                    case 4:
                        // step back up through the rows of text 2
                        rect[1] = slide_counter * 20;
                        rect[3] = rect[1]+20;
                        if (slide_counter > 0) {
                            slide_counter -= 1 + (speedup?2:1);
                            if (slide_counter < 0) {
                                slide_counter = 0;
                            }
                        } else {
                            text_alpha = 0.0f;
                            ++step;
                            assets.sprites[6].setEnabled(false);
                            assets.sprites[7].setEnabled(true);
                            current_step = 0;
                        }
                        break;
                    // Fade-in stages raise text_alpha by 0.04 per pass (0.12 with speedup): about
                    // 25 passes from 0 in step 5 and about 35 from -0.4 in step 7, before the
                    // fpwait hold.
                    case 5:
                    case 7:
                        if (text_alpha < 1f) {
                            text_alpha += (speedup?0.12f:0.04f);
                            current_step = 0;
                        }
                        else {
                            text_alpha = 1f;
                            if (current_step > fpwait || speedup) {
                                ++step;
                                current_step = 0;
                            }
                        }
                        break;
                    // Fade-out stages lower text_alpha by 0.02 (0.06 with speedup) until -0.4;
                    // from 1 that is about 70 passes, the last 20 or so drawn at alpha 0 as a
                    // pause.
                    case 6:
                    case 8:
                    case 10:
                    case 15:
                        text_alpha -= (speedup?0.06:0.02f);
                        if (text_alpha <= -0.4f) {
                            ++step;
                            current_step = 0;
                        }
                        break;
                    // Same as step 5, but current_step is not reset on advancing.
                    case 9:
                        if (text_alpha < 1f) {
                            text_alpha += (speedup?0.12f:0.04f);
                            current_step = 0;
                        }
                        else {
                            text_alpha = 1f;
                            if (current_step > fpwait || speedup) {
                                ++step;
                            }
                        }
                        break;
                    // Shows only the left part of the split line, keeping right_alpha at 0 until
                    // the fadewait hold ends.
                    case 11:
                        if (text_alpha < 1f) {
                            text_alpha += (speedup?0.12f:0.04f);
                            current_step = 0;
                        }
                        else {
                            text_alpha = 1f;
                            right_alpha = 0f;
                            if (current_step > fadewait || speedup) {
                                ++step;
                            }
                        }
                        break;
                    // Fades the right part in on its own alpha while the left stays at 1, then
                    // holds for fpwait.
                    case 12:
                    case 17:
                        if (right_alpha < 1f) {
                            right_alpha += (speedup?0.12f:0.04f);
                            current_step = 0;
                        }
                        else {
                            right_alpha = 1f;
                            if (current_step > fpwait || speedup) {
                                ++step;
                            }
                        }
                        break;
                    // Fades both parts out together by copying text_alpha into right_alpha.
                    case 13:
                        text_alpha -= (speedup?0.06:0.02f);
                        if (text_alpha <= -0.4f) {
                            ++step;
                            current_step = 0;
                        }
                        right_alpha = text_alpha;
                        break;
                    // Fades in at half the usual rate, 0.02 (0.06 with speedup), so from -0.4 it
                    // takes about 70 passes.
                    case 14:
                        if (text_alpha < 1f) {
                            text_alpha += (speedup?0.06f:0.02f);
                            current_step = 0;
                        }
                        else {
                            text_alpha = 1f;
                            if (current_step > fpwait || speedup) {
                                ++step;
                            }
                        }
                        break;
                    case 16:
                        if (text_alpha < 1f) {
                            text_alpha += (speedup?0.12f:0.04f);
                            current_step = 0;
                        }
                        else {
                            text_alpha = 1f;
                            if (current_step > fadewait || speedup) {
                                ++step;
                                current_step = 0;
                            }
                        }
                        break;
                    // Fades out both parts of the second split line at the faster 0.04 (0.12)
                    // rate.
                    case 18:
                        text_alpha -= (speedup?0.12:0.04f);
                        if (text_alpha <= -0.4f) {
                            ++step;
                            current_step = 0;
                        }
                        right_alpha = text_alpha;
                        break;
                    // text_alpha now drives sprite 11; reaching 1.0 sets result, so this is the
                    // last pass. From -0.4 that is about 70 passes, or about 24 with speedup.
                    case 19:
                        // fade to white, then finish
                        text_alpha += (speedup?0.06:0.02f);
                        if (text_alpha >= 1.0f)
                            result = 1;

                        if (text_alpha >= 1.2f) {
                            ++step;
                        }
                        break;
                    default:
                        break;
                }
                // Draws the stage now current, so a stage advanced above is drawn in its new form
                // in the same pass. Each text sprite is centered on the design width with its top
                // at half the design height.
                switch(step) {
                    // The strip clip is 640 by 20 at top rect[1]; base_x centers 640 pixels, for
                    // example (1280 - 640) / 2 = 320 on a 1280-wide design.
                    case 1:
                    case 2:{
                        final Sprite tx = sprites[5];
                        final int base_x = (viewport_width-(rect[2]-rect[0]))/2;
                        tx.setClip(rect[0], rect[1], BG_WIDTH, TEXT_HEIGHT);
                        tx.setPosition(base_x, (viewport_height>>1));
                        tx.setAlpha((int)(255d * clamp01(text_alpha)));
                        tx.setEnabled(true);
                    }
                    break;
                    case 3:
                    case 4:{
                        final Sprite tx = sprites[6];
                        final int base_x = (viewport_width-(rect[2]-rect[0]))/2;
                        tx.setClip(rect[0], rect[1], BG_WIDTH, TEXT_HEIGHT);
                        tx.setPosition(base_x, (viewport_height>>1));
                        tx.setAlpha((int)(255d * clamp01(text_alpha)));
                        tx.setEnabled(true);
                    }
                    break;
                    // Steps 5 to 10 come in fade-in and fade-out pairs, and n = (step - 5) / 2
                    // picks clipRects row 0, 1 or 2: steps 5 and 6 give 0, 7 and 8 give 1, 9 and
                    // 10 give 2. Each line is 225 wide, so base_x is (width - 225) / 2.
                    case 5:
                    case 6:
                    case 7:
                    case 8:
                    case 9:
                    case 10:{
                        final int n = (step - 5)/2;
                        final Sprite tx = sprites[7];
                        final int base_x = (viewport_width-(clipRects[n][2]-clipRects[n][0]))/2;
                        tx.setClip(clipRects[n][0], clipRects[n][1], clipRects[n][2], clipRects[n][3]);
                        tx.setSize(clipRects[n][2], clipRects[n][3]);
                        tx.setPosition(base_x, (viewport_height>>1));
                        tx.setAlpha((int)(255d * clamp01(text_alpha)));
                        tx.setEnabled(true);
                    }
                    break;
                    // Centered as a pair: the width is both parts' widths minus the left part's x,
                    // 116 + 116 - 0 = 232, though only the left part is drawn in this step.
                    case 11:{
                        final Sprite tx = sprites[7];
                        final int base_x =
                                (viewport_width-(clipRects[3][2]+clipRects[4][2]-clipRects[3][0]))/2;
                        tx.setClip(clipRects[3][0], clipRects[3][1], clipRects[3][2], clipRects[3][3]);
                        tx.setSize(clipRects[3][2], clipRects[3][3]);
                        tx.setPosition(base_x, (viewport_height>>1));
                        tx.setAlpha((int)(255d * clamp01(text_alpha)));
                        tx.setEnabled(true);
                    }
                    break;
                    // Sprite 8 draws the right part of the line right after the left one, at
                    // base_x + 116, using right_alpha.
                    case 12:{
                        final Sprite tx = sprites[7];
                        final int base_x =
                                (viewport_width-(clipRects[3][2]+clipRects[4][2]-clipRects[3][0]))/2;
                        tx.setClip(clipRects[3][0], clipRects[3][1], clipRects[3][2], clipRects[3][3]);
                        tx.setSize(clipRects[3][2], clipRects[3][3]);
                        tx.setPosition(base_x, (viewport_height>>1));
                        tx.setAlpha((int)(255d * clamp01(text_alpha)));
                        tx.setEnabled(true);
                        final Sprite ty = sprites[8];
                        int x = base_x+clipRects[3][2];
                        ty.setClip(clipRects[4][0], clipRects[4][1], clipRects[4][2], clipRects[4][3]);
                        ty.setSize(clipRects[4][2], clipRects[4][3]);
                        ty.setPosition(x, (viewport_height>>1));
                        ty.setAlpha((int)(255d * clamp01(right_alpha)));
                        ty.setEnabled(true);
                    }
                    break;
                    // Same layout as step 12, but both parts take text_alpha for the shared
                    // fade-out.
                    case 13:{
                        final Sprite tx = sprites[7];
                        final int base_x =
                                (viewport_width-(clipRects[3][2]+clipRects[4][2]-clipRects[3][0]))/2;
                        tx.setClip(clipRects[3][0], clipRects[3][1], clipRects[3][2], clipRects[3][3]);
                        tx.setSize(clipRects[3][2], clipRects[3][3]);
                        tx.setPosition(base_x, (viewport_height>>1));
                        tx.setAlpha((int)(255d * clamp01(text_alpha)));
                        tx.setEnabled(true);
                        final Sprite ty = sprites[8];
                        int x = base_x+clipRects[3][2];
                        ty.setClip(clipRects[4][0], clipRects[4][1], clipRects[4][2], clipRects[4][3]);
                        ty.setSize(clipRects[4][2], clipRects[4][3]);
                        ty.setPosition(x, (viewport_height>>1));
                        ty.setAlpha((int)(255d * clamp01(text_alpha)));
                        ty.setEnabled(true);
                    }
                    break;
                    // Row 4 is a single 225-wide line, centered like rows 0 to 2.
                    case 14:
                    case 15:{
                        final Sprite tx = sprites[7];
                        final int base_x =
                                (viewport_width-(clipRects[5][2]-clipRects[5][0]))/2;
                        tx.setClip(clipRects[5][0], clipRects[5][1], clipRects[5][2], clipRects[5][3]);
                        tx.setSize(clipRects[5][2], clipRects[5][3]);
                        tx.setPosition(base_x, (viewport_height>>1));
                        tx.setAlpha((int)(255d * clamp01(text_alpha)));
                        tx.setEnabled(true);
                    }
                    break;
                    // Second split line: left part 108 wide, right part 116, pair width 108 + 116
                    // - 0 = 224, so steps 17 and 18 put the right part at base_x + 108.
                    case 16:{
                        final Sprite tx = sprites[7];
                        final int base_x =
                                (viewport_width-(clipRects[6][2]+clipRects[7][2]-clipRects[6][0]))/2;
                        tx.setClip(clipRects[6][0], clipRects[6][1], clipRects[6][2], clipRects[6][3]);
                        tx.setSize(clipRects[6][2], clipRects[6][3]);
                        tx.setPosition(base_x, (viewport_height>>1));
                        tx.setAlpha((int)(255d * clamp01(text_alpha)));
                        tx.setEnabled(true);
                    }
                    break;
                    case 17:{
                        final Sprite tx = sprites[7];
                        final int base_x =
                                (viewport_width-(clipRects[6][2]+clipRects[7][2]-clipRects[6][0]))/2;
                        tx.setClip(clipRects[6][0], clipRects[6][1], clipRects[6][2], clipRects[6][3]);
                        tx.setSize(clipRects[6][2], clipRects[6][3]);
                        tx.setPosition(base_x, (viewport_height>>1));
                        tx.setAlpha((int)(255d * clamp01(text_alpha)));
                        tx.setEnabled(true);
                        final Sprite ty = sprites[8];
                        int x = base_x+clipRects[6][2];
                        ty.setClip(clipRects[7][0], clipRects[7][1], clipRects[7][2], clipRects[7][3]);
                        ty.setSize(clipRects[7][2], clipRects[7][3]);
                        ty.setPosition(x, (viewport_height>>1));
                        ty.setAlpha((int)(255d * clamp01(right_alpha)));
                        ty.setEnabled(true);
                    }
                    break;
                    case 18:{
                        final Sprite tx = sprites[7];
                        final int base_x =
                                (viewport_width-(clipRects[6][2]+clipRects[7][2]-clipRects[6][0]))/2;
                        tx.setClip(clipRects[6][0], clipRects[6][1], clipRects[6][2], clipRects[6][3]);
                        tx.setSize(clipRects[6][2], clipRects[6][3]);
                        tx.setPosition(base_x, (viewport_height>>1));
                        tx.setAlpha((int)(255d * clamp01(text_alpha)));
                        tx.setEnabled(true);
                        final Sprite ty = sprites[8];
                        int x = base_x+clipRects[6][2];
                        ty.setClip(clipRects[7][0], clipRects[7][1], clipRects[7][2], clipRects[7][3]);
                        ty.setSize(clipRects[7][2], clipRects[7][3]);
                        ty.setPosition(x, (viewport_height>>1));
                        ty.setAlpha((int)(255d * clamp01(text_alpha)));
                        ty.setEnabled(true);
                    }
                    break;
                    // Only sprite 11 changes; text sprites keep their last state, where their
                    // alpha had clamped to 0.
                    case 19:
                    case 20:// end of animation
                        s.setAlpha((int)(255d * clamp01(text_alpha)));
                        s.setEnabled(true);
                        break;
                    default:
                        break;
                }

                // A pass gap of 850 ms or more is logged and left out of ms_pt, so a stall does
                // not push the schedule ahead. Otherwise next_ms is the frame the schedule
                // expects, computed before this pass's delta is added.
                final long ms1 = System.currentTimeMillis();
                final long delta = ms1 - ms0;
                if (delta >= 850) {
                    Log.w("LOG_PROT", "interval is long time" + delta);
                } else {
                    // Example: with seg_ms_base 74, seg_ms_div 212 and ms_pt - seg_ms_offset =
                    // 2120, next_ms = 10 + 74 = 84; if progress is 80 and no switch is pending,
                    // frame_count is forced to fps_limit so the next frame comes in as soon as it
                    // is loaded.
                    int next_ms = ((int) (ms_pt - seg_ms_offset)/seg_ms_div) +
                            seg_ms_base;
                    ms_pt += delta;

                    // behind schedule: switch to the next frame as soon as it is loaded
                    if ((!run_bg) && (progress < next_ms)) {
                        frame_count = (int) fps_limit;
                    }
                }

                // Start as the current slots and change only when a switch completes; they are
                // written back to fg_index and bg_index at the end of the pass.
                int shown_index = fg_index;
                int next_index = bg_index;
                // A switch is due once frame_count reaches fps_limit, and run_bg keeps it pending
                // across passes until the slot's texture has loaded, so no unloaded frame is
                // shown.
                if (run_bg || (frame_count >= fps_limit)) {
                    run_bg = true;

                    final Texture ftf = assets.textures[bg_index];
                    if (ftf.isLoaded()) { // load to gpu done
                        // Subtracting rather than zeroing carries extra ticks into the next
                        // frame's count.
                        frame_count -= fps_limit;

                        Sprite sfg = assets.sprites[bg_index];
                        sfg.setTexture(ftf, sprite_nu_current_bg);
                        sfg.setPosition(0, 0);
                        sfg.setSize(viewport_width, viewport_height);
                        sfg.setClip(0, 0, ftf.getWidth(), ftf.getHeight());
                        sfg.setAlpha(0);
                        sfg.setEnabled(true);

                        // The old slot's sprite is hidden only after the new one is enabled, so no
                        // pass is left without a background sprite.
                        assets.sprites[fg_index].setEnabled(false);
                        shown_index = bg_index;

                        // Slot 4 wraps to 0, so each slot's texture is reused five frames later.
                        next_index = bg_index + 1;
                        if (next_index >= 5) {
                            next_index = 0;
                        }
                        ++progress;
                        // Frames 1000 to 1099 repeat: reaching 1100 jumps back to 1000 or 1001,
                        // keeping the low bit (1100 gives 1000), and ms_pt is rebuilt by inverting
                        // the next_ms formula so the schedule agrees with the new frame and forces
                        // no catch-up switches.
                        if (progress >= 1100) {
                            progress = 1000 + (progress & 1);
                            ms_pt = seg_ms_offset + (long) (progress - seg_ms_base) * seg_ms_div;
                        }
                        if (progress < 1200) {
                            assets.textures[next_index]
                                    .loadFile(String.format("sys/szzc/szzc%04d.png", progress));
                        }
                        run_bg = false;
                    }
                }

                // Applied after any switch, this replaces the alpha 0 given to a newly switched
                // sprite, so it shows at intro_alpha at once.
                assets.sprites[shown_index].setAlpha((int)(255 * intro_alpha));

                // Normally each pass adds one tick toward fps_limit. With speedup and no pending
                // switch, a switch is forced for the next pass and progress also jumps by 2, so
                // later frame requests skip ahead.
                if (!speedup) {
                    ++frame_count;
                } else if (!run_bg) {
                    frame_count = (int) fps_limit;
                    progress += 2;
                }
                // current_step adds whatever update(3) returns; the holds compare it against
                // fpwait and fadewait.
                current_step += update(3);

                // cap the max progress to 1200 (final frame)
                if (progress > 1200) {
                    progress = 1200;
                }

                // Reset just below the int maximum so further additions cannot overflow to a
                // negative count.
                if (current_step > 0x7FFFfffc) {
                    current_step = 0;
                }

                // Yields once per pass; a stop request seen afterwards ends the loop after this
                // pass's bookkeeping.
                yieldNow();
                if (isStopRequested()) {
                    result = 1;
                }
                fg_index = shown_index;
                bg_index = next_index;
                ms0 = ms1;
            } // end of loop
            // Hides sprites 0 to 10, the ring and text sprites; sprite 11 is left as last drawn,
            // so the closing overlay stays visible.
            if (assets != null) {
                for (int i = 0; i < 11; i++) {
                    if (assets.sprites != null) {
                        Sprite ss = assets.sprites[i];
                        if (ss != null) {
                            ss.setEnabled(false);
                        }
                    }
                }
            }

            // Leaves the clear color white whichever way the loop ended.
            AppState.viewport.setClearColor(255, 255, 255);
        }
    }
}
