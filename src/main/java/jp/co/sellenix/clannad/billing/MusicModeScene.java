/*
 * Runs a music-room screen that lists 45 background tracks across five pages, lets the player play
 * any unlocked one, and then fades out. The constructor builds the track table, whose unlock
 * states come from ClannadFileList flags, and a parallel table of title clip rectangles. execute3
 * loads two textures, builds the sprites, and fills a ButtonFadeController with MusicTrackButton
 * pages plus a BillingMenuLayout on the last page. It then runs a per-frame loop that fades a
 * white full-screen cover out, handles input until exit, and fades the cover back in before
 * releasing everything. MusicTrackButton writes currentIndex and currentBgmName back into this
 * scene, PageArrowButton scrolls its list, and execute2 only sets stopRequested2, which the input
 * loop polls.
 */
package jp.co.sellenix.clannad.billing;

import jp.co.sellenix.androidlib.AppState;
import jp.co.sellenix.androidlib.StackEntry;
import jp.co.sellenix.androidlib.graphics.ColorRGBA;
import jp.co.sellenix.androidlib.graphics.Texture;
import jp.co.sellenix.androidlib.screen.ScreenBase;
import jp.co.sellenix.androidlib.util.ButtonNavigator;
import jp.co.sellenix.clannad.curve.ClannadFileList;
import jp.co.sellenix.clannad.event.SpriteSet;
import jp.co.sellenix.clannad.sprite.ResourceEntry;

public final class MusicModeScene extends ScreenBase implements StackEntry {

	/**
	 * Path of the last track started by a MusicTrackButton; it stays empty until one is touched.
	 */
	public String currentBgmName;
	/**
	 * Index into bgmTracks and thumbRegions of the last touched track, or -1 while none has been
	 * played; the input loop uses it to show that track's title strip.
	 */
	public int currentIndex;
	ClannadFileList soundManager;
	/**
	 * One entry per track, in on-screen order; entry i becomes button i, so its position in the
	 * array decides its page (i / 10) and slot (i % 10).
	 */
	ResourceEntry [] bgmTracks;
	/**
	 * Clip rectangles in the parts texture, parallel to bgmTracks and read as x, y, width and
	 * height through the red, green, blue and alpha fields; every strip is 29 pixels high.
	 */
	ColorRGBA [] thumbRegions;
	SpriteSet spriteSheet;
	ButtonNavigator input;
	/**
	 * Page controller, built fresh in each execute3 run; PageArrowButton reaches it through this
	 * field to scroll.
	 */
	ButtonFadeController list;
	/**
	 * Six x,y pairs: pairs 0–4 place the last page's five track buttons, and pair 5 (624, 16) is
	 * the same spot as the exit highlight sprite and its touch handler.
	 */
	static final int [] buttonPositions = {
			85, 91,
			85, 233,
			85, 304,
			409, 233,
			409, 304,
			624, 16,
	};
	
	/**
	 * Set by execute2 and polled by the input loop as an exit request; it is cleared when the
	 * fade-out of the cover ends, so a request made before then is dropped.
	 */
	public boolean stopRequested2;
	private boolean preloaded;

	public MusicModeScene(ScreenBase parent) {
		super(parent);
		preloaded = false;
		soundManager = ClannadFileList.instance;
		// Each entry's second argument is the flag state checkFlag reports while the scene is
		// constructed; MusicTrackButton uses it to decide whether the track can be played.
		bgmTracks = new ResourceEntry [] {
				new ResourceEntry("bgm/BGM30.ogg", soundManager.checkFlag("bgm/BGM30.ogg")),
				new ResourceEntry("bgm/BGM26A.ogg", soundManager.checkFlag("bgm/BGM26A.ogg")),
				new ResourceEntry("bgm/BGM26B.ogg", soundManager.checkFlag("bgm/BGM26B.ogg")),
				new ResourceEntry("bgm/BGM01.ogg", soundManager.checkFlag("bgm/BGM01.ogg")),

				new ResourceEntry("bgm/BGM02A.ogg", soundManager.checkFlag("bgm/BGM02A.ogg")),
				new ResourceEntry("bgm/BGM02C.ogg", soundManager.checkFlag("bgm/BGM02B.ogg")),
				new ResourceEntry("bgm/BGM03A.ogg", soundManager.checkFlag("bgm/BGM03A.ogg")),
				new ResourceEntry("bgm/BGM05A.ogg", soundManager.checkFlag("bgm/BGM05A.ogg")),
				new ResourceEntry("bgm/BGM05D.ogg", soundManager.checkFlag("bgm/BGM05D.ogg")),
				new ResourceEntry("bgm/BGM04A.ogg", soundManager.checkFlag("bgm/BGM04A.ogg")),

				new ResourceEntry("bgm/BGM06.ogg", soundManager.checkFlag("bgm/BGM06.ogg")),
				new ResourceEntry("bgm/BGM07B.ogg", soundManager.checkFlag("bgm/BGM07B.ogg")),
				new ResourceEntry("bgm/BGM08C.ogg", soundManager.checkFlag("bgm/BGM08C.ogg")),
				new ResourceEntry("bgm/BGM08B.ogg", soundManager.checkFlag("bgm/BGM08B.ogg")),
				new ResourceEntry("bgm/BGM08A.ogg", soundManager.checkFlag("bgm/BGM08A.ogg")),
				new ResourceEntry("bgm/BGM08D.ogg", soundManager.checkFlag("bgm/BGM08D.ogg")),
				new ResourceEntry("bgm/BGM14.ogg", soundManager.checkFlag("bgm/BGM14.ogg")),

				new ResourceEntry("bgm/BGM09A.ogg", soundManager.checkFlag("bgm/BGM09A.ogg")),
				new ResourceEntry("bgm/BGM09B.ogg", soundManager.checkFlag("bgm/BGM09B.ogg")),
				new ResourceEntry("bgm/BGM09C.ogg", soundManager.checkFlag("bgm/BGM09C.ogg")),
				new ResourceEntry("bgm/BGM15.ogg", soundManager.checkFlag("bgm/BGM15.ogg")),
				new ResourceEntry("bgm/BGM10B.ogg", soundManager.checkFlag("bgm/BGM10B.ogg")),
				new ResourceEntry("bgm/BGM10.ogg", soundManager.checkFlag("bgm/BGM10.ogg")),
				new ResourceEntry("bgm/BGM11.ogg", soundManager.checkFlag("bgm/BGM11.ogg")),
				new ResourceEntry("bgm/BGM16A.ogg", soundManager.checkFlag("bgm/BGM16A.ogg")),
				new ResourceEntry("bgm/BGM16C.ogg", soundManager.checkFlag("bgm/BGM16C.ogg")),
				new ResourceEntry("bgm/BGM16B.ogg", soundManager.checkFlag("bgm/BGM16B.ogg")),

				new ResourceEntry("bgm/BGM28.ogg", soundManager.checkFlag("bgm/BGM28.ogg")),
				new ResourceEntry("bgm/BGM29.ogg", soundManager.checkFlag("bgm/BGM29.ogg")),
				new ResourceEntry("bgm/BGM18A.ogg", soundManager.checkFlag("bgm/BGM18A.ogg")),
				new ResourceEntry("bgm/BGM18B.ogg", soundManager.checkFlag("bgm/BGM18B.ogg")),
				new ResourceEntry("bgm/BGM13.ogg", soundManager.checkFlag("bgm/BGM13.ogg")),
				new ResourceEntry("bgm/BGM17A.ogg", soundManager.checkFlag("bgm/BGM17A.ogg")),
				new ResourceEntry("bgm/BGM25B.ogg", soundManager.checkFlag("bgm/BGM25B.ogg")),
				new ResourceEntry("bgm/BGM25A.ogg", soundManager.checkFlag("bgm/BGM25A.ogg")),
				new ResourceEntry("bgm/BGM19.ogg", soundManager.checkFlag("bgm/BGM19.ogg")),
				new ResourceEntry("bgm/BGM20A.ogg", soundManager.checkFlag("bgm/BGM20A.ogg")),

				new ResourceEntry("bgm/BGM20B.ogg", soundManager.checkFlag("bgm/BGM20B.ogg")),
				new ResourceEntry("bgm/BGM21.ogg", soundManager.checkFlag("bgm/BGM21.ogg")),
				new ResourceEntry("bgm/BGM23.ogg", soundManager.checkFlag("bgm/BGM23.ogg")),
				new ResourceEntry("bgm/BGM24.ogg", soundManager.checkFlag("bgm/BGM24.ogg")),
				new ResourceEntry("bgm/BGM31.ogg", soundManager.checkFlag("bgm/BGM31.ogg")),
				new ResourceEntry("bgm/BGM33.ogg", soundManager.checkFlag("bgm/BGM33.ogg")),
				new ResourceEntry("bgm/BGM32A.ogg", soundManager.checkFlag("bgm/BGM32A.ogg")),
				new ResourceEntry("bgm/BGM34.ogg", soundManager.checkFlag("bgm/BGM34.ogg")),
				
		};
		// -1 means no track has been touched, which keeps the title strip and its marker hidden.
		currentIndex = -1;
		currentBgmName = "";
		stopRequested2 = false;
		// Must keep the same length as bgmTracks (45 here), because MusicTrackButton and the input
		// loop index it by track index.
		thumbRegions = new ColorRGBA [] {
				new ColorRGBA(1,   1,  22, 29),
				new ColorRGBA(24,  1,  48, 29),
				new ColorRGBA(73,  1,  69, 29),
				new ColorRGBA(143, 1,  202,29),
				new ColorRGBA(346, 1,  23, 29),

				new ColorRGBA(1,   31, 197,29),
				new ColorRGBA(199, 31, 196,29),
				new ColorRGBA(1,   61, 294,29),
				new ColorRGBA(370, 1,  57, 29),
				new ColorRGBA(1,   91, 294,29),

				new ColorRGBA(296, 61, 122,29),
				new ColorRGBA(296, 91, 172,29),
				new ColorRGBA(428, 1,  48, 29),
				new ColorRGBA(1,   121,212,29),
				new ColorRGBA(214, 121,205,29),

				new ColorRGBA(1,   151,151,29),
				new ColorRGBA(396, 31, 96, 29),
				new ColorRGBA(153, 151,272,29),
				new ColorRGBA(1,   181,308,29),
				new ColorRGBA(1,   211,281,29),

				new ColorRGBA(310, 181,96, 29),
				new ColorRGBA(419, 61, 48, 29),
				new ColorRGBA(283, 211,119,29),
				new ColorRGBA(1,   241,122,29),
				new ColorRGBA(420, 121,48, 29),

				new ColorRGBA(124, 241,174,29),
				new ColorRGBA(299, 241,151,29),
				new ColorRGBA(407, 181,97, 29),
				new ColorRGBA(426, 151,47, 29),
				new ColorRGBA(403, 211,70, 29),

				new ColorRGBA(1,   271,93, 29),
				new ColorRGBA(95,  271,122,29),
				new ColorRGBA(218, 271,97, 29),
				new ColorRGBA(316, 271,172,29),
				new ColorRGBA(1,   301,193,29),

				new ColorRGBA(195, 301,71, 29),
				new ColorRGBA(267, 301,120,29),
				new ColorRGBA(1,   331,226,29),
				new ColorRGBA(228, 331,72, 29),
				new ColorRGBA(1,   361,221,29),

				new ColorRGBA(348, 361,72, 29),
				new ColorRGBA(388, 301,96, 29),
				new ColorRGBA(223, 361,124,29),
				new ColorRGBA(451, 241,54, 29),
				new ColorRGBA(301, 331,171,29),
		};
		spriteSheet = null;
		input = null;
		list = null;

		if (preloaded) {
			for (int i = 0; i < bgmTracks.length; i++) {
				ClannadFileList.instance.setFlag(bgmTracks[i].getName());
			}
			soundManager.setFlag("bgm/BGM02B.ogg");
		}

		// Created here so a navigator exists before the first execute3; execute3 recreates it if
		// resetState has nulled it.
		input = new ButtonNavigator();
	}

	/**
	 * Tears down the sprite set, navigator and page controller, nulling each so a later execute3
	 * rebuilds them, then takes this scene off the stack with removeItem; it runs at normal exit
	 * and when a texture fails to load.
	 */
	private void resetState() {
		if (spriteSheet != null) {
			spriteSheet.clear();
			spriteSheet = null;
		}

		if (input != null) {
			input.clear();
			input = null;
		}

		if (list != null) {
			list.reset();
			list = null;
		}

		removeItem(this);
	}

	@Override
	protected final void execute3() {
		// Layer IDs step down from getFlags() - 1: base image at 0, title and indicator sprites at
		// -1, cursor and arrows at -2, arrow highlights at -3, full-screen cover at -5.
		final int layerIDBase = this.getFlags() - 1;
		final int sprID_baseImage = layerIDBase + 0;
		final int sprID_headtext  = layerIDBase - 1;
		final int sprID_cursor    = layerIDBase - 2;
		final int sprID_cursorFrm = layerIDBase - 3;
		final int sprID_dummyHL   = layerIDBase - 5;

		// allocate buffer
		if (spriteSheet == null) {
			// The set is kept across runs, but createObjects is called each time; sprite slots
			// 0–11 and texture slots 0–1 are filled below.
			spriteSheet = new SpriteSet(13, 3);
		}
		spriteSheet.createObjects();

		list = new ButtonFadeController(this);
		if (input == null) {
			input = new ButtonNavigator();
		}

		{
			Texture texture = spriteSheet.textures[0];
			texture.loadFile("sys/omake/music_mode00.png");
			// If either texture cannot be loaded, the scene tears itself down and returns before
			// any sprite is set up.
			if (!waitForTexture(texture)) {
				resetState();
				return;
			}

			texture = spriteSheet.textures[1];
			texture.loadFile("sys/omake/music_mode01.png");
			if (!waitForTexture(texture)) {
				resetState();
				return;
			}
		}

		// extern buffer
		jp.co.sellenix.androidlib.graphics.Sprite backImage,
											  dummyHL,
											  arrowFrLR[][],
											  cursorFrm,
											  pagenext[][], sELbtn;
		// load bitmap
		final Texture bitmap_main  = spriteSheet.textures[0];
		final Texture bitmap_parts = spriteSheet.textures[1];

		{
			jp.co.sellenix.androidlib.graphics.Sprite sprite = spriteSheet.sprites[0];
			// Full-screen opaque white cover: it hides the screen at start, is faded out by the
			// loop, and is reused as the fader on exit.
			sprite.initSize(AppState.viewport.getDesignWidth(), AppState.viewport.getDesignHeight(), sprID_dummyHL);
			sprite.setPosition(0, 0);
			sprite.setAlpha(255);
			sprite.setColor(255, 255, 255);
			sprite.setEnabled(true);
			backImage = sprite;
		}

		{
			jp.co.sellenix.androidlib.graphics.Sprite sprite = spriteSheet.sprites[1];
			sprite.setTexture(bitmap_main, sprID_baseImage);
			sprite.setPosition(0, 0);
			sprite.setSize(bitmap_main.getWidth(), bitmap_main.getHeight());
			sprite.setEnabled(true);
		}

		ColorRGBA clipRect;
		{
			arrowFrLR = new jp.co.sellenix.androidlib.graphics.Sprite[2][2];

			// Page indicator at the bottom right; the loop moves its clip 22 pixels to the right
			// per page.
			jp.co.sellenix.androidlib.graphics.Sprite sprite = spriteSheet.sprites[2];
			sprite.setTexture(bitmap_parts, sprID_headtext);
			sprite.setPosition(724, 446);
			sprite.setSize(21, 25);
			sprite.setClip(166, 430, 21, 25);
			sprite.setAlpha(255);
			sprite.setEnabled(true);
			arrowFrLR[1][0] = sprite;

			// Hidden until a track has been played; the loop enables it together with the title
			// strip.
			sprite = spriteSheet.sprites[4];
			sprite.setTexture(bitmap_parts, sprID_headtext);
			sprite.setPosition(19, 450);
			sprite.setSize(15, 21);
			sprite.setClip(276, 430, 15, 21);
			sprite.setAlpha(255);
			sprite.setEnabled(false);
			arrowFrLR[0][0] = sprite;

			// Title strip of the playing track; it starts hidden and clipped to entry 7, and the
			// loop re-clips it to currentIndex's rectangle once a track has been played.
			clipRect = thumbRegions[7];
			sprite = spriteSheet.sprites[5];
			sprite.setTexture(bitmap_parts, sprID_headtext);
			sprite.setPosition(40, 444);
			sprite.setClip(clipRect.red, clipRect.green, clipRect.blue, clipRect.alpha);
			sprite.setSize(clipRect.blue, clipRect.alpha);
			sprite.setEnabled(false);
			dummyHL = sprite;
		}
		{
			// Selection frame, 319 by 38, that the input loop moves onto the keyboard-focused
			// button.
			jp.co.sellenix.androidlib.graphics.Sprite sprite = spriteSheet.sprites[6];
			sprite.setTexture(bitmap_parts, sprID_cursor);
			sprite.setPosition(78, 88);
			sprite.setClip(  1, 391, 319, 38);
			sprite.setSize(319, 38);
			sprite.setEnabled(false);
			cursorFrm = sprite;
		}

		{
			// pagenext[side][0] is the arrow and [side][1] its highlight; side 0 is the back arrow
			// at x 15, side 1 the forward arrow at x 739.
			pagenext = new jp.co.sellenix.androidlib.graphics.Sprite[2][2];

			jp.co.sellenix.androidlib.graphics.Sprite sprite = spriteSheet.sprites[7];
			sprite.setTexture(bitmap_parts, sprID_cursor);
			sprite.setPosition(15, 203);
			sprite.setSize(43, 93);
			sprite.setClip(409, 391, 43, 93);
			sprite.setEnabled(false);
			pagenext[0][0] = sprite;
			sprite = spriteSheet.sprites[8];
			sprite.setTexture(bitmap_parts, sprID_cursorFrm);
			sprite.setPosition(15, 203);
			sprite.setSize(43, 93);
			sprite.setClip(453, 391, 43, 93);
			sprite.setEnabled(false);
			pagenext[0][1] = sprite;

			sprite = spriteSheet.sprites[9];
			sprite.setTexture(bitmap_parts, sprID_cursor);
			sprite.setPosition(739, 203);
			sprite.setSize(43, 93);
			sprite.setClip(321, 391, 43, 93);
			sprite.setEnabled(true);
			pagenext[1][0] = sprite;
			sprite = spriteSheet.sprites[10];
			sprite.setTexture(bitmap_parts, sprID_cursorFrm);
			sprite.setPosition(739, 203);
			sprite.setSize(43, 93);
			sprite.setClip(365, 391, 43, 93);
			sprite.setEnabled(false);
			pagenext[1][1] = sprite;
		}
		{
			// Exit highlight, covering the same 164 by 38 rectangle as the touch handler with
			// value 98 added below.
			jp.co.sellenix.androidlib.graphics.Sprite sprite = spriteSheet.sprites[11];
			sprite.setTexture(bitmap_parts, sprID_cursor);
			sprite.setPosition(624, 16);
			sprite.setClip(  1, 430, 164, 38);
			sprite.setSize(164, 38);
			sprite.setEnabled(false);
			sELbtn = sprite;
		}

		list.reset();
		list.onScrollBegin();
		// align thumbnail
		{
			final int MODE_COUNT = bgmTracks.length;
			final int MAX_CHILDREN_ITEMS = 10;
			final int ANIM_SPEED = 800;
			MusicTrackButton [] bgmButtons = new MusicTrackButton [MODE_COUNT];
			// pageCount is the index of the last page: 45 / 10 = 4, so the loop below builds five
			// pages, 0 to 4.
			int pageCount = MODE_COUNT / MAX_CHILDREN_ITEMS;
			int numRemain = MODE_COUNT;

			for (int i = 0; i < MODE_COUNT; i++) {
				// set clip-rect
				bgmButtons[i] = new MusicTrackButton(this, i, sprID_headtext, bitmap_parts, bgmTracks[i]);
			}

			// Append track buttons to pages
			for (int i = 0; i < (pageCount + 1); i++) {
				// Each page gets up to ten buttons starting at i * 10 and i * 800 as its last
				// argument: with 45 tracks, pages 0–3 get ten and page 4 gets buttons 40–44 with
				// 3200. If the count were an exact multiple of ten, the last pass would add a page
				// with zero buttons.
				if (numRemain > MAX_CHILDREN_ITEMS) {
					list.addPage(bgmButtons, i * MAX_CHILDREN_ITEMS, MAX_CHILDREN_ITEMS, i * ANIM_SPEED);
				}
				else {
					list.addPage(bgmButtons, i * MAX_CHILDREN_ITEMS, numRemain, i * ANIM_SPEED);
				}

				numRemain -= MAX_CHILDREN_ITEMS;					
			}
			// The last page (index pageCount) also holds a BillingMenuLayout, which is released
			// after both loops.
			final BillingMenuLayout pageContent0 = new BillingMenuLayout(this);
			list.routeToPage(pageCount, pageContent0);
			list.setNextPageActive(true);
			list.setCurrentPageActive(true);

			// The last constructor arguments 96 and 97, and 98 for the exit handler below, are the
			// values the input switch matches.
			PageArrowButton [] pagenxtBtn = new PageArrowButton [] {
					new PageArrowButton(this, 15, 96, false, pagenext[0][1]),
					new PageArrowButton(this, 739, 97, true,  pagenext[1][1]),
			};

			list.addHandlers(pagenxtBtn);
			list.addHandler(new jp.co.sellenix.clannad.sprite.Sprite(624, 16, 164, 38,
					true, 98));

			// Pushed here and taken off again by removeItem in resetState.
			pushItem(this);
			final int TRANSITION_SPAN = AppState.fpsToFrameCount(1200);
			int frmApear = 0;
			{
				int state = 0;
				boolean stopRequested3 = false;
				int alphaValue = 0;

				while (canRun() && !stopRequested3) {
					switch (state) {
					case 0:
						// Linear fade of the cover: alpha 255 at frame 0, about 128 halfway and 0
						// at TRANSITION_SPAN; once frmApear passes the span the cover is hidden
						// and the loop moves to input handling.
						alphaValue = 255 - (255 * frmApear) / TRANSITION_SPAN;

						if (alphaValue < 0) {
							alphaValue = 0;
						}

						backImage.setAlpha(alphaValue);
						if (frmApear > TRANSITION_SPAN) {
							state++;
							frmApear = 0;
							backImage.setEnabled(false);
							stopRequested2 = false;
						}

						break;

					case 1:
						// The arrow values 96 and 97 need nothing here because the arrow handlers
						// scroll the list themselves.
						final int ret = list.handleInput(input);

						switch (ret) {
						case 96:
							break;

						case 97:
							// Ignore event
							break;

						// The exit handler was touched: its highlight is shown and the loop ends.
						case 98:
							sELbtn.setEnabled(true);//set visible
							stopRequested3 = true;
							break;

						default:
							// As this switch reads it, the focused item is 0–9 for track slots, 10
							// for the exit button, 11 for the back arrow, 12 for the forward arrow
							// and -1 for none.
							int selected = input.getSelected();

							if (selected == -1) {
								// Holding input 2 on the frame scheduler ends the screen the same
								// way as an execute2 request.
								if (AppState.frameScheduler.isHeld(2) || stopRequested2) {
									stopRequested3 = true;
									break;
								}

								cursorFrm.setEnabled(false);
								sELbtn.setEnabled(false);
								pagenext[0][1].setEnabled(false);
								pagenext[1][1].setEnabled(false);
								break;
							}
							else if (AppState.frameScheduler.isHeld(2) || stopRequested2) {
								stopRequested3 = true;
								break;
							}
							else if (list.isScrolling()) {
								// Disable hightlight images while scrolling pages.
								cursorFrm.setEnabled(false);
								break;
							}
							else {									
								// Both arrow highlights are hidden first so that only the focused
								// arrow's highlight is shown again below.
								pagenext[0][1].setEnabled(false);
								pagenext[1][1].setEnabled(false);
							}

							if (selected == 11) {
								cursorFrm.setEnabled(false);
								
								pagenext[0][1].setAlpha(255);
								pagenext[0][1].setEnabled(true);
								// When the focused arrow is confirmed, its highlight is hidden on
								// the first page, applyTransform is called on that arrow, and
								// focus is cleared with select(-1).
								if (input.hasSelection()) {
									// Prevent rendering page arrow button.
									if (list.isFirstPage()) {
										pagenext[0][1].setEnabled(false);
									}

									pagenxtBtn[0].applyTransform();
									input.select(-1);
									break;
								}
								break;
							}
							else if (selected == 12) {
								cursorFrm.setEnabled(false);
								
								pagenext[1][1].setAlpha(255);
								pagenext[1][1].setEnabled(true);
								if (input.hasSelection()) {
									if (list.isLastPage()) {
										pagenext[1][1].setEnabled(false);
									}
									
									pagenxtBtn[1].applyTransform();
									input.select(-1);
									break;
								}
								break;
							}
							else if (list.isLastPage() && selected != 5) {
								cursorFrm.setPosition(buttonPositions[selected * 2], buttonPositions[selected * 2 + 1]);
								cursorFrm.setEnabled(true);
								break;
							}
							else if (selected == 10 || list.isLastPage()) {
								sELbtn.setEnabled(true);
								cursorFrm.setEnabled(false);

								if (input.hasSelection()) {
									stopRequested3 = true;
									break;
								}

								break;
							}
							else {
								// Other pages: slots 0–4 sit in the left column at x 78, slots 5–9
								// in the right at x 402, rows 71 pixels apart from y 88; slot 7
								// gives 402, 230, which is 7 left of and 3 above its button at
								// 409, 233.
								cursorFrm.setPosition((int)(selected / 5 == 0 ? 78 : 402), (int)((selected % 5) * 71 + 88));
								cursorFrm.setEnabled(true);
								break;
							}
						}

						// Runs after every input case: once a track has been played, the title
						// strip shows that track's rectangle from thumbRegions.
						if (currentIndex != -1) {
							clipRect = thumbRegions[currentIndex];
							dummyHL.setClip(clipRect.red, clipRect.green, clipRect.blue, clipRect.alpha);
							dummyHL.setSize(clipRect.blue, clipRect.alpha);
							dummyHL.setEnabled(true);

							arrowFrLR[0][0].setEnabled(true);
						}
						// Indicator clip x is 166 on page 0 and moves 22 per page, giving 254 on
						// page 4.
						arrowFrLR[1][0].setClip(22 * list.pageIndex + 166, 430, 21, 25);
						break;

					default:
						break;
					}

					frmApear++;
					if (frmApear >= Integer.MAX_VALUE) {
						frmApear = 0;
					}

					// Yields for one frame; isStopRequested is checked after the yield, so an
					// outside stop ends the loop on that pass.
					yieldNow();

					if (isStopRequested()) {
						stopRequested3 = true;
					}
				}
			}

			// BGM fade-out
			AppState.soundManager.setBgmVolume(1500);

			{
				// The same white cover is reused and faded back in, starting from alpha 0.
				jp.co.sellenix.androidlib.graphics.Sprite transitFader = backImage;

				int frmApear_d = 0;
				boolean stopRequested3 = false;
				int alphaValue = 0;

				// initialize
				transitFader.setAlpha(alphaValue);
				transitFader.setEnabled(true);

				while (canRun() && !stopRequested3) {
					// Alpha rises from 0 to 255 over TRANSITION_SPAN frames and is clamped; once
					// the span is passed it is set to 255 and the loop ends.
					alphaValue = (255 * frmApear_d) / TRANSITION_SPAN;

					if (alphaValue > 255) {
						alphaValue = 255;
					}
					transitFader.setAlpha(alphaValue);

					if (frmApear_d > TRANSITION_SPAN) {
						alphaValue = 255;
						transitFader.setAlpha(alphaValue);
						stopRequested3 = true;
					}

					frmApear_d++;
					if (frmApear_d >= Integer.MAX_VALUE) {
						frmApear_d = 0;
					}

					yieldNow();

					if (isStopRequested()) {
						stopRequested3 = true;
					}
				}
			}

			/*release textures and internal buffer.*/
			list.reset();
			// Page contents and buttons are released here, before resetState drops the sprite set,
			// navigator and controller.
			pageContent0.release();
			for (int i = 0; i < bgmButtons.length; i++) {
				if (bgmButtons[i] != null) {
					bgmButtons[i].reset();
					bgmButtons[i] = null;
				}
			}
		}

		/*release textures and internal buffer.*/
		resetState();
	}

	@Override
	public final void execute2() {
		// Only records the request; the default branch of the input loop ends the screen when it
		// sees the flag.
		stopRequested2 = true;
	}
	
}
