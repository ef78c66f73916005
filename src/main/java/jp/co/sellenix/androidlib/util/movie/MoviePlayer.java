/*
 * Screen that fades to a solid colour, plays a movie file full screen and then fades back out.
 * execute3 runs the whole sequence, calling yieldNow between frames and ending early whenever
 * canRun turns false or a stop is requested. A ButtonNavigator with one region covering the design
 * area lets any touch skip the movie once playback has lasted fadeMax frames. The movie is driven
 * through the shared movie player singleton, and every exit after the view is shown goes through
 * resetState, which stops it.
 */
package jp.co.sellenix.androidlib.util.movie;

import jp.co.sellenix.advsys.save.SaveData;
import jp.co.sellenix.advsys.save.SystemSettings;
import jp.co.sellenix.androidlib.AppState;
import jp.co.sellenix.androidlib.graphics.Sprite;
import jp.co.sellenix.androidlib.screen.ScreenBase;
import jp.co.sellenix.androidlib.util.ButtonNavigator;
import jp.co.sellenix.androidlib.util.Logger;

public final class MoviePlayer extends ScreenBase {
    private jp.co.sellenix.androidlib.movie.MoviePlayer videoPlayer = jp.co.sellenix.androidlib.movie.MoviePlayer.getInstance();
    private SystemSettings resources = SaveData.getInstance().settings;

    private ButtonNavigator navigator = null;

    private String path = null;

    /**
     * Packed 0xRRGGBB colour of the fade sprite; 0 gives black.
     */
    private int fadeColor = 0;

    private int reserved = 0;

    public MoviePlayer(final ScreenBase parent) {
        // The public constructor plays op.mp4 from AppState.sdDataPath.
        this(parent, new StringBuilder().append(AppState.sdDataPath).append("op.mp4").toString());
    }

    private MoviePlayer(final ScreenBase parent, final String path) {
        super(parent);

        this.path = path;
        this.fadeColor = 0;
        this.reserved = 0;

        navigator = new ButtonNavigator();
        navigator.clear();
        // One enabled region spanning the whole design area with no neighbours, so key presses
        // keep it selected and any touch inside it counts as a hit.
        navigator.addRegion(0, 0, AppState.viewport.getDesignWidth(), AppState.viewport.getDesignHeight(), -1, -1, -1, -1);
    }

    private void resetState() {
        videoPlayer.stopPlayer();

        AppState.finishOnOldSdk = false;
        videoPlayer.stop();
    }

    @Override
    protected final void execute3() {
        final int layer = getFlags() - 1;
        // Unpacks fadeColor; for example, 0x336699 gives red 0x33, green 0x66 and blue 0x99.
        final int blueComponent = fadeColor & 0xFF;
        final int greenComponent = (fadeColor & 0xFF00) >> 8;
        final int redComponent = (fadeColor & 0xFF0000) >> 16;

        Sprite fader = new Sprite();
        fader.initSize(AppState.viewport.getDesignWidth(), AppState.viewport.getDesignHeight(), layer);
        fader.setColor(redComponent, greenComponent, blueComponent);
        fader.setAlpha(0);
        fader.setEnabled(true);

        int count = 0;
        // fadeMax is the frame count fpsToFrameCount returns for 1500. Alpha rises as count * 255
        // / fadeMax, so with fadeMax 90, frame 45 gives alpha 127.
        final int fadeMax = AppState.fpsToFrameCount(1500);
        while (count < fadeMax && canRun()) {
            yieldNow();
            fader.setAlpha(count * 255 / fadeMax);
            // Stalled frames do not advance the fade, so it lasts fadeMax unstalled frames.
            if (!isStalled())
                ++count;
        }

        AppState.viewport.setClearColor(0, 0, 0);
        videoPlayer.showView();

        while (canRun() && !videoPlayer.isViewShown()) {
            yieldNow();
        }

        // A stop requested while waiting for the view skips playback but still stops the player.
        boolean opened = !isStopRequested();
        if (!opened) {
            resetState();
            return;
        }

        count = 0;
        boolean finished = false;
        int state = 0;

        while (canRun() && !finished) {
            navigator.updateInput();

            switch (state) {
            case 0:
                opened = videoPlayer.open(path);
                if (!opened) {
                    Logger.error(new StringBuilder().append("ファイルオープンに失敗 [").append(path).append("]").toString());
                    finished = true;
                    break;
                }

                // Waits for the player to finish preparing before the volume is set and state 1
                // begins.
                while (canRun() && !jp.co.sellenix.androidlib.movie.MoviePlayer.getInstance().isPrepared()) {
                    yieldNow();
                }

                if (isStopRequested()) {
                    finished = true;
                    break;
                }

                AppState.finishOnOldSdk = true;
                // bgmVolume is 0..255 and the video player takes 0..100 %.
                videoPlayer.setVolume(resources.bgmVolume * 100 / 255, resources.bgmVolume * 100 / 255);
                // count restarts here, so a touch can skip the movie only after fadeMax frames of
                // playback.
                state = 1;
                count = 0;

                break;
            case 1:
                // State 1 ends when the movie completes, or when count has reached fadeMax and a
                // touch hit the screen region this frame.
                if (videoPlayer.isCompleted()) {
                    Logger.info("ムービー再生完了");
                    finished = true;
                    break;
                }
                else if (navigator.isHitFound() && count >= fadeMax) {
                    finished = true;
                }
                break;
            }

            ++count;
            // Wrapping count to 0 keeps the increment from overflowing during very long playback.
            if (count >= (Integer.MAX_VALUE - 1)) {
                count = 0;
            }
    
            yieldNow();

            if (isStopRequested()) {
                finished = true;
            }
        }

        // The fader is made fully opaque before the player stops. It then fades from 255 back to 0
        // over fadeMax unstalled frames and is disabled.
        fader.setAlpha(255);
        fader.setEnabled(true);

        resetState();

        int resetCount = 0;
        while (resetCount < fadeMax && canRun()) {
            yieldNow();

            fader.setAlpha(255 - (resetCount * 255 / fadeMax));
            if (!isStalled()) {
                ++resetCount;
            }
        }

        fader.setEnabled(false);
   }
}
