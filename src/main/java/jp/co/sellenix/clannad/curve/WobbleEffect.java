/*
 * Shakes the screen as a scripted effect. begin stores the parameters, loads a preset through
 * setEffect, and places two bands in the viewport clear color just below and just above the
 * screen; play shows the bands and, with autoMode on, starts a vibration curve. Each update
 * advances two sine oscillators, sends their offsets to the machine and moves the bands by the
 * vertical offset until the preset's frame count runs out. A begin that arrives while the effect
 * is running is held in savedParams and replayed by isPending; resume and release stop the
 * vibration, refresh the CG and hide the bands.
 */
package jp.co.sellenix.clannad.curve;

import jp.co.sellenix.advsys.AdvMachine;
import jp.co.sellenix.advsys.effect.Effect;
import jp.co.sellenix.advsys.effect.EffectParams;
import jp.co.sellenix.advsys.save.SaveData;
import jp.co.sellenix.androidlib.AppState;
import jp.co.sellenix.androidlib.graphics.Sprite;
import jp.co.sellenix.androidlib.vibration.VibrationController;

public final class WobbleEffect extends Effect
{
    /**
     * Vibration curve ids indexed by phase; play reads it only for phases up to 23, which is
     * inside the array's 25 entries.
     */
    static final int[] soundIds = {12, 12, 12, 22, 22, 22, 22, 52, 1, 22, 22, 22, 11, 22, 22, 22, 22, 22, 22, 42, 118, 22, 22, 117, 22};
    /**
     * Current offsets in pixels, recomputed by update and sent to the machine on each frame.
     */
    float shakeX = 0f;
    float shakeY = 0f;
    /**
     * Frames left in the preset; -1 means it never ends, and 0 means it has finished.
     */
    int timer = 0;
    int phase = 0;
    /**
     * Angles in 1/65536 of a turn, advanced each frame by angleStepX and angleStepY; 16384 is a
     * quarter turn.
     */
    int angleX;
    int angleY;
    int angleStepX;
    int angleStepY;
    /**
     * Per-axis amplitude, changed each frame by its rate and never allowed below 0.
     */
    float ampX;
    float ampY;
    float ampXRate;
    float ampYRate;
    float maxAmpX;
    float maxAmpY;
    /**
     * Only tested for being positive, which turns on random jitter for that axis.
     */
    float noiseX;
    float noiseY;
    /**
     * When 0, these add bits 2 and 4 to the offset flags; only preset 23 sets both to 1.
     */
    int flagA;
    int flagB;
    /**
     * Taken from params.alpha, or 3% of the design height when that is not positive; a height of
     * 480 gives 14.
     */
    int duration = 0;
    int effectType = 0;
    /**
     * Counts calls to isPending while the effect runs, for comparison with params.target.
     */
    int waitCount = 0;
    private Sprite[] sprites = null;
    /**
     * Resting Y positions of the two bands, restored when the effect stops.
     */
    private int baseY0 = 0;
    private int baseY1 = 0;
    /**
     * Parameters of a begin that arrived while the effect was running, replayed by isPending.
     */
    EffectParams savedParams = new EffectParams();

    // Sine of an angle given in 1/65536 of a full turn.
    private static float waveAt(float t)
    {
        // For example, t = 16384 gives about sin(pi/2) = 1, and t = 32768 gives about 0.
        return (float) Math.sin(t * 9.5873e-05);
    }

    /**
     * Loads a preset: a timer in 60-per-second ticks, the angle steps, the starting amplitudes and
     * their per-frame rates. A negative id pauses at once, and an id that is not listed uses the
     * default and is stored as phase 0. In preset 2, ampX starts at 20 and falls by 1.6 a frame,
     * reaching 0 after 13 of its 21 ticks.
     */
    private void setEffect(int effect)
    {
        phase = effect;
        angleX = 0;
        angleY = 0;
        maxAmpX = 320.0f;
        maxAmpY = 240.0f;
        noiseY = 0.0f;
        noiseX = 0.0f;
        flagA = 0;
        flagB = 0;
        if(phase < 0)
        {
            timer = 0;
            phase = 0;
            pause();
        } else
        {
            switch(phase)
            {
            case 2:
                timer = 21;
                angleStepX = 40000;
                angleStepY = 0;
                ampX = 20.0f;
                ampY = 0.0f;
                ampXRate = -1.6f;
                ampYRate = 0.0f;
                break;

            case 4:
                timer = 31;
                angleStepX = 10000;
                angleStepY = 0;
                ampX = 64.0f;
                ampY = 0.0f;
                ampXRate = -2.1333334f;
                ampYRate = 0.0f;
                break;

            case 12:
                timer = 24;
                angleStepX = 20000;
                angleStepY = 0;
                ampX = 64.0f;
                ampY = 0.0f;
                ampXRate = -2.6666667f;
                ampYRate = 0.0f;
                break;

            case 22:
                timer = 60;
                angleStepX = 20000;
                angleStepY = 0;
                ampX = 32.0f;
                ampY = 0.0f;
                ampXRate = -1.0666667f;
                ampYRate = 0.0f;
                break;

            default:
                timer = 42;
                angleStepX = 10000;
                angleStepY = 0;
                ampX = 64.0f;
                ampY = 0.0f;
                ampXRate = -1.6f;
                ampYRate = 0.0f;
                phase = 0;
                break;

            case 7:
                timer = 60;
                angleStepX = 0;
                angleStepY = 15000;
                ampX = 0.0f;
                ampY = 60f;
                ampXRate = 0.0f;
                ampYRate = -1f;
                break;

            case 8:
                timer = 24;
                angleStepX = 0;
                angleStepY = 10000;
                ampX = 0.0f;
                ampY = 16f;
                ampXRate = 0.0f;
                ampYRate = -2.1333334f;
                break;

            case 0:
            case 1:
                timer = 21;
                angleStepX = 0;
                angleStepY = 10000;
                ampX = 0.0f;
                ampY = 32f;
                ampXRate = 0.0f;
                ampYRate = -2.1333334f;
                break;

            case 3:
                timer = 31;
                angleStepX = 0;
                angleStepY = 10000;
                ampX = 0.0f;
                ampY = 48f;
                ampXRate = 0.0f;
                ampYRate = -1.6f;
                break;

            case 20:
                timer = 300;
                angleStepX = 0;
                angleStepY = 10000;
                ampX = 0.0f;
                ampY = 16f;
                ampXRate = 0.0f;
                ampYRate = 0.0f;
                // Noise on both axes: update scales each offset by a random factor between 0.5 and
                // 1.5.
                noiseX = 4f;
                noiseY = 20f;
                break;

            case 23:
                timer = -1;
                angleStepX = 15000;
                angleStepY = 0;
                ampX = 2f;
                ampY = 0.0f;
                ampXRate = 0.0f;
                ampYRate = 0.0f;
                flagA = 1;
                flagB = 1;
                break;

            case 21:
                timer = 60;
                angleStepX = 0;
                angleStepY = 20000;
                ampX = 0.0f;
                ampY = 32f;
                ampXRate = 0.0f;
                ampYRate = -1.0666667f;
                break;

            case 19:
                timer = 60;
                angleStepX = 15000;
                angleStepY = 10000;
                ampX = 32f;
                ampY = 32f;
                ampXRate = -0.53333336f;
                ampYRate = -0.53333336f;
                noiseX = 16f;
                noiseY = 16f;
                break;

            case 40:
                timer = 15;
                angleStepX = 40000;
                angleStepY = 40000;
                // angleY starts half a turn ahead, and with equal steps the vertical offset is the
                // horizontal sine with its sign flipped, scaled by ampY.
                angleY = 32768;
                ampX = 3f;
                ampY = 1.0f;
                ampXRate = 0.0f;
                ampYRate = 0.0f;
                break;

            case 41:
                timer = 15;
                angleStepX = 40000;
                angleStepY = 40000;
                angleY = 32768;
                ampX = 5f;
                ampY = 2.0f;
                ampXRate = 0.0f;
                ampYRate = 0.0f;
                break;

            case 42:
                timer = 15;
                angleStepX = 40000;
                angleStepY = 40000;
                angleY = 32768;
                ampX = 16f;
                ampY = 5f;
                ampXRate = 0.0f;
                ampYRate = 0.0f;
                break;

            case 30:
                timer = -1;
                angleStepX = 40000;
                angleStepY = 40000;
                angleY = 32768;
                ampX = 4f;
                ampY = 1.0f;
                ampXRate = 0.0f;
                ampYRate = 0.0f;
                break;

            case 31:
                timer = -1;
                angleStepX = 40000;
                angleStepY = 40000;
                angleY = 32768;
                ampX = 6f;
                ampY = 2.0f;
                ampXRate = 0.0f;
                ampYRate = 0.0f;
                break;

            case 32:
                timer = -1;
                angleStepX = 40000;
                angleStepY = 40000;
                angleY = 32768;
                ampX = 10f;
                ampY = 3f;
                ampXRate = 0.0f;
                ampYRate = 0.0f;
                break;

            case 33:
                timer = -1;
                angleStepX = 40000;
                angleStepY = 40000;
                angleY = 32768;
                ampX = 13f;
                ampY = 4f;
                ampXRate = 0.0f;
                ampYRate = 0.0f;
                break;

            case 35:
                timer = 150;
                angleStepX = 40000;
                angleStepY = 40000;
                angleY = 32768;
                ampX = 12f;
                ampY = 3f;
                // ampX needs 12 / 0.08 = 150 updates to reach 0, the same as the preset's 150
                // ticks.
                ampXRate = -0.08f;
                ampYRate = -0.02f;
                break;

            case 36:
                timer = 100;
                angleStepX = 40000;
                angleStepY = 40000;
                angleY = 32768;
                ampX = 12f;
                ampY = 4f;
                ampXRate = -0.12f;
                ampYRate = -0.04f;
                break;

            case 37:
                timer = 150;
                angleStepX = 40000;
                angleStepY = 40000;
                angleY = 32768;
                ampX = 30f;
                ampY = 9f;
                ampXRate = -0.2f;
                ampYRate = -0.06f;
                break;

            case 38:
                timer = 100;
                angleStepX = 40000;
                angleStepY = 40000;
                angleY = 32768;
                ampX = 26f;
                ampY = 8f;
                ampXRate = -0.26f;
                ampYRate = -0.08f;
                break;

            case 43:
                // The last step of the 40, 41, 42, 43 chain driven by update: ampX falls from 56
                // by 1.12 a frame and reaches 0 after 50 frames.
                timer = 50;
                angleStepX = 40000;
                angleStepY = 40000;
                angleY = 32768;
                ampX = 56f;
                ampY = 16f;
                ampXRate = -1.12f;
                ampYRate = -0.32f;
                break;
            }
            // A timer of -1 keeps the effect running until it is stopped.
            if(timer != -1)
                timer = AppState.fpsToFrameCount((int)(timer * 16.66666603088379));
        }
    }

    private static float randomUnit()
    {
        // (int)(random * 1048577) lies in 0..1048576, so the result covers 0 to 1 inclusive, and
        // the % leaves the value unchanged.
        return 0.0F + (float)((int)(Math.random() * 1048577D) % 1048577) / 1048576F;
    }

    public WobbleEffect()
    {
        sprites = null;
        // Two band sprites, reused across runs; begin sizes and places them.
        sprites = new Sprite[2];
        for(int i = 0; i < sprites.length; i++)
            sprites[i] = new Sprite();

    }

    @Override
    public final boolean begin(EffectParams newParams)
    {
        if(isRunning())
        {
            // While running, the new parameters wait in savedParams with a target of
            // fpsToFrameCount(166) instead of restarting the effect.
            savedParams = newParams;
            savedParams.target = AppState.fpsToFrameCount(166);
        } else
        {
            super.begin(newParams);
            params.target = AppState.fpsToFrameCount(166);
            waitCount = 0;
            if(newParams.alpha <= 0)
                duration = (AppState.viewport.getDesignHeight() * 3) / 100;
            else
                duration = newParams.alpha;
            effectType = newParams.style;
            setEffect(effectType);
            // The band layer is the machine's screen height minus 16.
            int layer = ClannadGame.getMachine().getScreenHeight() - 16;
            int rgb[] = AppState.viewport.getClearColorBytes();
            // Each band is a third of the design height and filled opaque with the clear color:
            // band 0 starts at y = designHeight, just below the screen, and band 1 at -bandHeight,
            // just above it.
            int bandHeight = AppState.viewport.getDesignHeight() / 3;
            sprites[0].initSize(AppState.viewport.getDesignWidth(), bandHeight, layer);
            sprites[0].setColor(rgb[0], rgb[1], rgb[2], 255);
            baseY0 = AppState.viewport.getDesignHeight();
            sprites[0].setPosition(0, baseY0);
            baseY1 = -bandHeight;
            sprites[1].initSize(AppState.viewport.getDesignWidth(), bandHeight, layer);
            sprites[1].setColor(rgb[0], rgb[1], rgb[2], 255);
            sprites[1].setPosition(0, baseY1);
            savedParams.reset();
        }
        return true;
    }

    @Override
    public final void play()
    {
        super.play();
        if(sprites != null)
        {
            sprites[0].setEnabled(true);
            sprites[1].setEnabled(true);
        }
        // Vibrates only with autoMode on and a phase of 23 or less; endless presets repeat the
        // curve, and timed ones play it once.
        if(SaveData.getInstance().settings.autoMode && phase <= 23)
            if(timer == -1)
            {
                VibrationController controller = VibrationController.getInstance();
                controller.playRepeating(CurveTable.getCurveById(soundIds[phase]));
            } else
            {
                VibrationController controller = VibrationController.getInstance();
                controller.playOnce(CurveTable.getCurveById(soundIds[phase]));
            }
    }

    @Override
    public final boolean update()
    {
        // A timer of -1 is never decremented and never reaches 0, so it always takes the
        // oscillating branch.
        if(timer > 0)
            timer--;
        // On the frame the count reaches 0, presets 40, 41 and 42 load the next preset in the
        // chain; any other preset sets the offsets to 0, so the scene is sent back to rest before
        // the pause below.
        if(timer == 0)
            if(phase == 40)
            {
                effectType = 41;
                setEffect(effectType);
            } else
            if(phase == 41)
            {
                effectType = 42;
                setEffect(effectType);
            } else
            if(phase == 42)
            {
                effectType = 43;
                setEffect(effectType);
            } else
            {
                shakeX = 0.0F;
                shakeY = 0.0F;
            }
        else
        {
            angleX += angleStepX;
            angleY += angleStepY;
            ampX += ampXRate;
            // Amplitudes stop at 0, and once one goes past its maximum, its rate changes sign.
            if(ampX < 0.0F)
                ampX = 0.0F;
            if(ampX > maxAmpX)
                ampXRate *= -1F;
            ampY += ampYRate;
            if(ampY < 0.0F)
                ampY = 0.0F;
            if(ampY > maxAmpY)
                ampYRate *= -1F;
            // Offset is the sine of the angle times the amplitude: angle 16384 with ampX 20 gives
            // shakeX 20.
            shakeX = waveAt((float)angleX) * ampX;
            shakeY = waveAt((float)angleY) * ampY;
            // Jitter scales the offset by a random factor between 0.5 and 1.5.
            if(noiseX > 0.0f)
                shakeX += (randomUnit() - 0.5f) * shakeX;
            if(noiseY > 0.0f)
                shakeY += (randomUnit() - 0.5f) * shakeY;
        }
        AdvMachine advmachine = ClannadGame.getMachine();
        if(advmachine != null)
        {
            // Bit 1 is always set. Bit 2 is added when flagA is 0, and bit 4 plus forward when
            // flagB is 0, so every preset except 23 sends 7 with forward true, and preset 23 sends
            // 1 with forward false.
            boolean forward = false;
            int flags = 0;
            if(flagA == 0)
                flags |= 2;
            if(flagB == 0)
            {
                forward = true;
                flags |= 4;
            }
            flags |= 1;
            advmachine.setEffectOffset((int)shakeX, (int)shakeY, flags, forward);
            // The bands follow the vertical offset from their resting places just outside the
            // screen.
            sprites[0].setY(baseY0 + (int)shakeY);
            sprites[1].setY(baseY1 + (int)shakeY);
        }
        // Reached only when a timed preset ends without a chain step, because a chain step resets
        // the timer above.
        if(timer == 0)
            pause();
        return !isDone();
    }

    @Override
    public final void resume()
    {
        // Ends the effect at once: timer 0, vibration off, CG refreshed, bands back at rest and
        // hidden, then paused.
        super.resume();
        timer = 0;
        VibrationController.getInstance().stop();
        ClannadGame.getMachine().refreshCg();
        if(sprites != null)
        {
            sprites[0].setY(baseY0);
            sprites[0].setEnabled(false);
            sprites[1].setY(baseY1);
            sprites[1].setEnabled(false);
        }
        pause();
    }

    @Override
    public final void release()
    {
        // The same teardown as resume, but it also clears any queued begin and the wait count.
        savedParams.reset();
        waitCount = 0;
        VibrationController.getInstance().stop();
        ClannadGame.getMachine().refreshCg();
        if(sprites != null)
        {
            sprites[0].setY(baseY0);
            sprites[0].setEnabled(false);
            sprites[1].setY(baseY1);
            sprites[1].setEnabled(false);
        }
        pause();
    }

    @Override
    public final int getType()
    {
        return 2;
    }

    @Override
    public final boolean isHolding()
    {
        // True only for endless presets, whose timer is -1.
        return timer < 0;
    }

    @Override
    public final boolean isPending()
    {
        boolean flag = false;
        // While running, each call counts one wait. Once waitCount exceeds params.target, a queued
        // begin (savedParams.target not -1) restarts the effect, and true is returned either way.
        // With a target of 10, the first eleven calls only count and the twelfth returns true.
        if(isRunning())
        {
            if(waitCount > params.target)
            {
                if(savedParams.target != -1)
                {
                    pause();
                    begin(savedParams);
                    play();
                }
                flag = true;
            } else
            {
                waitCount++;
            }
        }
        return flag;
    }
}
