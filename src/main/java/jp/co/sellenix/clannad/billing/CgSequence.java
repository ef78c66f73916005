/*
 * Runs a full-screen CG viewer over a list of image paths given by setPaths. execute3 loads the
 * first image and fades its sprite in. It then loops: a drag pans the image through ImagePanner,
 * and a touch with no drag movement moves to the next path, which was already loading into the
 * other of two texture slots while the current one showed. Two sprites take turns, so the new CG
 * fades in over the old one before the old one is released. A touch on the last CG, a skip or a
 * stop fades the current CG out, then releases every sprite, texture and path.
 */
package jp.co.sellenix.clannad.billing;

import jp.co.sellenix.advsys.flag.FlagAccessor;
import jp.co.sellenix.androidlib.AppState;
import jp.co.sellenix.androidlib.StackEntry;
import jp.co.sellenix.androidlib.graphics.Sprite;
import jp.co.sellenix.androidlib.graphics.Texture;
import jp.co.sellenix.androidlib.input.TouchManager;
import jp.co.sellenix.androidlib.touch.TouchEvent;
import jp.co.sellenix.androidlib.screen.ScreenBase;
import jp.co.sellenix.clannad.curve.ClannadFileList;

public final class CgSequence extends ScreenBase implements StackEntry {

	Texture texture = null;
	Sprite overlay = null;

	/**
	 * Own copies of the strings passed to setPaths. execute3 sets this to null when it finishes,
	 * so setPaths must be called again before the next run.
	 */
	String[] paths = null;
	/**
	 * Index of the last path already handed to a load. waitForStop keeps it at paths.length - 1 or
	 * below, and it goes back to 0 after a full run.
	 */
	int pathIndex = 0;
	ImagePanner panner = new ImagePanner(this);
	
	/**
	 * Set by execute2, and view mode ends the sequence when it sees it. The first fade-in clears
	 * it, so a skip that arrives before or during that fade is dropped.
	 */
	boolean skipRequested = false;

	public CgSequence(ScreenBase parent) {
		super(parent);
	}

	/**
	 * Moves pathIndex forward and reports whether it still names a path; at the end it steps back.
	 * With 3 paths and pathIndex 2, it returns false and leaves 2.
	 */
	private boolean waitForStop() {
		pathIndex++;
		boolean isNextCgAvailable;
		if (pathIndex >= paths.length) {
			pathIndex--;
			isNextCgAvailable = false;
		} else {
			isNextCgAvailable = true;
		}
		return isNextCgAvailable;
	}

	/**
	 * Copies each string into a new array and rewinds pathIndex. A null array leaves the earlier
	 * state as it was, and a null element throws from new String.
	 */
	public final void setPaths(String[] paths) {
		if (paths != null) {
			int size = paths.length;
			this.paths = new String[size];
			for (int i = 0; i < size; i++) {
				this.paths[i] = new String(paths[i]);
			}
			pathIndex = 0;
		}
	}

	/**
	 * True from setPaths until execute3 clears paths on exit.
	 */
	public final boolean resetState() {
		return paths != null;
	}

	@Override
	protected final void execute3() {
		// The outer loop runs once: LOAD_INIT passes straight to CG_VIEWMODE, whose block does the
		// whole viewing run and then sets finish.
		CgState state = CgState.LOAD_INIT;
		boolean finish = false;
		while (canRun() && !finish) {
			yieldNow();
			switch (state) {
			case LOAD_INIT:
				state = CgState.CG_VIEWMODE;
				break;
			case CG_VIEWMODE: {
				// A CG fades in at the overlay priority, two below the flags value, and moves to
				// the CG priority, one below, once it is fully opaque.
				int priority_bg = getFlags();
				int priority_cg = priority_bg - 1;
				int priority_overlay = priority_bg - 2;

				// Two texture slots: one is shown while the next path loads into the other.
				Texture cgImage[] = { new Texture(), new Texture() };
				Sprite screen[] = new Sprite[2];

				// Load init CG
				Texture curTex = cgImage[0];
				// Needs at least one path, since paths[0] is read without a check.
				curTex.loadFile(paths[0]);
				while (!curTex.isLoaded() && canRun()) {
					yieldNow();
				}
				// If a stop came while the first image loaded, nothing was pushed or shown, so
				// only the textures are released.
				if (!isStopRequested()) {
					FlagAccessor clannadFileList = ClannadFileList.instance;
					// Sprite slot used for the next CG
					int nextSprite = 0;

					screen[0] = new Sprite();
					screen[1] = new Sprite();

					Sprite backScreen = screen[0];
					final int w = curTex.getWidth();
					final int h = curTex.getHeight();
					backScreen.setTexture(curTex, priority_overlay);
					// The file list's default value for the path is used both as the sprite's
					// second position coordinate and as the panner's posX argument; each later CG
					// repeats the lookup.
					int mode = clannadFileList.getDefaultValue(paths[0]);
					backScreen.setPosition(0, mode);
					backScreen.setClip(0, 0, w, h);
					backScreen.setAlpha(0);
					backScreen.setSize(w, h);
					backScreen.setEnabled(true);

					panner.start(backScreen, mode, curTex.getWidth(),
							curTex.getHeight(), AppState.viewport.getDesignWidth(),
							AppState.viewport.getDesignHeight());

					// Registers this as a stack entry so that execute2 can set skipRequested;
					// removeItem undoes this after the final fade.
					pushItem(this);

					boolean endCg = false;
					int cgIndex = 0;
					// Texture slot the next CG is loaded into
					int loadIdx = 1;
					// Texture slot of the CG on screen
					int showIdx = 0;
					// True while the next path loads into cgImage[loadIdx]. In view mode a touch
					// moves to state 2 only when this is set; otherwise the touch ends the
					// sequence.
					boolean reqStop = false;
					// Sprite slot of the CG shown before
					int prevSprite = 1;
					// 0: first fade in, 1: view and scroll, 2: show next CG, 3: fade out
					int u = 0;
					while (canRun() && !endCg) {
						switch (u) {
						case 0: {
							// Fade in
							Sprite img = backScreen;
							// Alpha climbs from 0 to 255 over fade_alpha_range steps, then holds
							// until range. For example, with fade_alpha_range 30, step 15 gives
							// 15*255/30 = 127.
							int range = AppState.fpsToFrameCount(600);
							int fade_alpha_range = AppState.fpsToFrameCount(500);
							int i = 0;
							while (i <= range) {
								boolean isTouchInput = TouchManager.getInstance().getState().pressed;

								if (i <= fade_alpha_range) {
									int v = i * 255 / fade_alpha_range;
									img.setAlpha(v);
								}
								yieldNow();
								// The fade holds while the screen is touched.
								if (!isTouchInput) {
									i++;
								}
								if (isStopRequested() || !canRun()) {
									endCg = true;
									break;
								}
							}
							// Forced to 255 even if the fade broke off early.
							img.setAlpha(255);
							img.setPriority(priority_cg);
							if (waitForStop()) {
								// Start load next CG
								cgImage[loadIdx].loadFile(paths[cgIndex + 1]);
								reqStop = true;
							}
							if (!endCg) {
								skipRequested = false;
								u++;
							}
							// After the swap, prevSprite is 0, the sprite now shown, and
							// nextSprite is 1, the free sprite that state 2 fills.
							int tmp = prevSprite;
							prevSprite = nextSprite;
							nextSprite = tmp;
							break;
						}
						case 1: {
							final TouchEvent event = TouchManager.getInstance().getState();
							// Zero drag totals mean no pan is under way, so this frame is read as
							// a touch or a frameScheduler input instead.
							if ( event.tracker.totalX == 0.0f && event.tracker.totalY == 0.0f ){
								if( event.point.touched || AppState.frameScheduler.isNewlyHeld(33)){
									this.panner.renderer.resetPosition();
									if (reqStop) {
										u++;
									} else {
										endCg = true;
									}
									break;
								}
								if ( AppState.frameScheduler.isNewlyHeld(2) || skipRequested ){
									this.panner.renderer.resetPosition();
									endCg = true;
									break;
								}
							} else {
								ImagePanner p = this.panner;
								float tx = event.tracker.totalX;
								float ty = event.tracker.totalY;
								// The drag distance since the last applied point, scaled by 0.8.
								// lastTouchX and lastTouchY are updated only when a step is
								// applied.
								float ox = (tx - p.lastTouchX) * 0.8f;
								float oy = (ty - p.lastTouchY) * 0.8f;
								if( ox > 100 || ox < -100 ||
									oy > 100 || oy < -100 ){
									// 早すぎる場合は動かさない.
								} else {
									// Each axis applies the step, then undoes it if the result
									// passes a bound, so the offset stays put rather than snapping
									// to the limit. Unclamped X stays between limitX and posX, for
									// example -400 to 0.
									if ( p.clampX ){
										p.offsetX -= ox;
										if ( p.offsetX  > p.limitX ){
											p.offsetX += ox;
										}
										if ( 0 < p.offsetX ){
											p.offsetX += ox;
										}
									} else {	
										p.offsetX += ox;
										if ( p.offsetX  > p.posX ){
											p.offsetX -= ox;
										}
										if ( p.limitX > p.offsetX ){
											p.offsetX -= ox;
										}
									}
									if ( p.clampY ){	
										p.offsetY -= oy;
										if ( p.offsetY  > p.limitY ){
											p.offsetY += oy;
										}
										if ( 0 < p.offsetY ){
											p.offsetY += oy;
										}
									} else {	
										p.offsetY += oy;
										if ( p.offsetY  > -p.imageWidth ){
											p.offsetY -= oy;
										}
										if ( p.limitY > p.offsetY ){
											p.offsetY -= oy;
										}
									}
									p.renderer.setOffset( (int)p.offsetX, (int)p.offsetY );
									p.lastTouchX = tx;
									p.lastTouchY = ty;
								}
							}
							if (isStopRequested() || !canRun()) {
								endCg = true;
							}
							yieldNow();
							break;
						}
						case 2: {
							int nextLoadIdx;
							// State 2 is entered only while reqStop is set. It waits for the
							// preload, then swaps slots: the newly loaded slot becomes the shown
							// one, and the old shown slot takes the next load. For example,
							// showIdx 0 and loadIdx 1 become showIdx 1, with the next load going
							// into slot 0.
							if (reqStop) {
								Texture preloading = cgImage[loadIdx];
								while (!preloading.isLoaded() && canRun()) {
									yieldNow();
								}
								// A stop during the wait ends the run without showing the new CG;
								// the old sprite gets the final fade-out.
								if (isStopRequested()) {
									// user exit
									endCg = true;
									break;
								}
								cgIndex++;
								reqStop = false;
								nextLoadIdx = showIdx;
								showIdx = loadIdx;
							} else {
								nextLoadIdx = loadIdx;
							}

							int mode1 = clannadFileList.getDefaultValue(paths[cgIndex]);
							backScreen = screen[nextSprite];
							curTex = cgImage[showIdx];

							// Sprite
							backScreen.setTexture(curTex, priority_overlay);
							backScreen.setPosition(0, mode1);
							backScreen.setClip(0, 0, curTex.getWidth(), curTex.getHeight());
							backScreen.setAlpha(0);
							backScreen.setEnabled(true);

							// Rebinds the panner to the new sprite and recomputes the limits for
							// its size.
							panner.reset();
							panner.start(backScreen, mode1, curTex.getWidth(),
									curTex.getHeight(), AppState.viewport.getDesignWidth(),
									AppState.viewport.getDesignHeight());

							{
								Sprite img = backScreen;
								final int range = AppState.fpsToFrameCount(600);
								final int fade_alpha_range = AppState
										.fpsToFrameCount(500);
								int i = 0;
								while (i <= range) {
									boolean isTouchInput = TouchManager.getInstance().getState().pressed;
									if (i <= fade_alpha_range) {
										int v2 = i * 255 / fade_alpha_range;
										img.setAlpha(v2);
									}
									yieldNow();
									// Unlike the first fade-in, a touch only pauses the count
									// after alpha has reached 255, so a held touch cannot freeze
									// the fade itself.
									if (!isTouchInput || i < fade_alpha_range) {
										i++;
									}
									if (isStopRequested() || !canRun()) {
										endCg = true;
										break;
									}
								}
							}
							backScreen.setAlpha(255);
							backScreen.setPriority(priority_cg);

							// The old sprite is released only once the new one is fully opaque
							// over it.
							screen[prevSprite].release();

							// Starts the next preload into the freed slot. On the last CG nothing
							// loads, so the next touch ends the sequence.
							if (waitForStop()) {
								// Start load next CG
								cgImage[nextLoadIdx].loadFile(paths[cgIndex + 1]);
								reqStop = true;
							}
							if (!endCg) {
								u = 1;
							}
							// Commits the slot of the pending load and swaps the sprite slots, so
							// the next CG uses the sprite just released.
							loadIdx = nextLoadIdx;
							int tmp = nextSprite;
							nextSprite = prevSprite;
							prevSprite = tmp;
							break;
						}
						case 3: {
							Sprite img = backScreen;
							final int range = (AppState.fpsToFrameCount(400));
							final int fade_alpha_range = (AppState
									.fpsToFrameCount(350));

							int i = 0;
							while (i <= range) {
								boolean isTouchInput = TouchManager.getInstance().getState().pressed;
								if (i <= fade_alpha_range) {
									img.setAlpha(255 - i * 255 / fade_alpha_range);
								}
								yieldNow();
								if (!isTouchInput || i < fade_alpha_range) {
									i++;
								}
								if (isStopRequested() || !canRun()) {
									endCg = true;
									break;
								}
							}
							img.setAlpha(0);
							if (endCg) {
								u++;
							}
							break;
						}
						default:
							break;
						}
					}

					// Fade out
					{
						// Fades the last shown sprite from 255 to 0. A stop cuts this short, but
						// the cleanup below still runs.
						Sprite img = backScreen;
						int i = 0;
						final int range = AppState.fpsToFrameCount(600);
						final int fade_alpha_range = AppState.fpsToFrameCount(500);
						while (i <= range) {
							boolean isTouchInput = TouchManager.getInstance().getState().pressed;

							if (i <= fade_alpha_range) {
								img.setAlpha(255 - i * 255 / fade_alpha_range);
							}
							yieldNow();
							if (!isTouchInput || i < fade_alpha_range) {
								i++;
							}
							if (isStopRequested() || !canRun()) {
								break;
							}
						}
					}

					{
						// Releases both sprites and both textures, then unregisters and rewinds
						// pathIndex.
						int size = screen.length;
						for (int i = 0; i < size; i++) {
							screen[i].release();
							screen[i] = null;
						}
						size = cgImage.length;
						for (int i = 0; i < size; i++) {
							cgImage[i].waitAndRelease();
							cgImage[i] = null;
						}
					}
					removeItem(this);
					pathIndex = 0;
				} else {
					for (int i = 0; i < cgImage.length; i++) {
						cgImage[i].waitAndRelease();
						cgImage[i] = null;
					}
				}
				// Item Release on exit
				if (paths != null) {
					int size = paths.length;
					for (int i = 0; i < size; i++) {
						paths[i] = null;
					}
					paths = null;
				}
				finish = true;
				break;
			}
			default:
				break;
			}
		}
	}

	/**
	 * Only raises the flag; the view loop in execute3 acts on it on a later frame.
	 */
	@Override
	public final void execute2() {
		skipRequested = true;
	}
}
