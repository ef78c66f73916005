/*
 * Types a caption into the game's CG message buffer in stages, pausing on two stages and ending
 * with a centered line that also becomes the save label. The first call marks slot[0], and every
 * call clears the buffer's line flags. The frame loop then writes each stage as a blank line, the
 * stage text and a trailing blank line.
 */
package jp.co.sellenix.clannad.event;

import jp.co.sellenix.advsys.AdvMachine;
import jp.co.sellenix.advsys.event.EventScene;
import jp.co.sellenix.advsys.message.MessageWindow;
import jp.co.sellenix.androidlib.AppState;

public final class CreditsEffect extends EventScene {
	boolean initialized;// :Z
	boolean finished;// :Z
	int step;// :I
	/**
	 * Eight stages that differ in their leading full-width spaces and in which words appear. The
	 * last one is centered.
	 */
	final String[] lines;// :[Ljava/lang/String;

	public CreditsEffect() {
		this.lines = (new String[] {
				"[enter]\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000[scale=50,100]Ｙｏｕ\u3000[scale=100,100]",
				"[enter]\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000[scale=50,100]Ｙｏｕ\u3000[scale=100,100]",
				"[enter]\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000[scale=50,100]Ｙｏｕ\u3000[scale=100,100]",
				"[enter]\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000[scale=50,100]Ｙｏｕ\u3000[scale=100,100]\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000[scale=50,100]Ａｒｅ\u3000[scale=100,100]",
				"[enter]\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000[scale=50,100]Ｙｏｕ\u3000[scale=100,100]\u3000\u3000\u3000\u3000[scale=50,100]Ａｒｅ\u3000[scale=100,100]",
				"[enter]\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000[scale=50,100]Ｙｏｕ\u3000Ａｒｅ\u3000[scale=100,100]",
				"[enter]\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000[scale=50,100]Ｙｏｕ\u3000Ａｒｅ\u3000[scale=100,100]\u3000\u3000\u3000\u3000[scale=50,100]Ｄｅａｄ！[scale=100,100]",
				"[enter][center][scale=50,100]Ｙｏｕ\u3000Ａｒｅ\u3000[scale=50,100]Ｄｅａｄ！[scale=100,100][/center]" });
	}

	@Override
	public final int parseData(byte[] data) {
		return 0;
	}

	@Override
	public final boolean resetState() {
		this.initialized = false;
		this.finished = false;
		this.step = 0;
		return true;
	}

	@Override
	public final void waitForStop() {
	}

	@Override
	public final boolean restoreData(byte[] data) {
		return false;
	}

	@Override
	public final void waitForTurn() {
		this.setReady(true);
		int[] slot;
		if (!this.initialized) {
			slot = this.getSlotData();
			if (slot != null) {
				slot[0] = 1;
			}

			this.initialized = true;
		}

		AdvMachine game = this.getGame();
		MessageWindow window;
		if (game != null) {
			window = game.getCgBuffer();
			if (window != null) {
				window.updateLineFlags(0);
			}
		}

		if (!this.isStopRequested()) {
			this.setReady(false);
			int delay = 0;
			int lineIndex = 0;
			boolean done = false;

			while (this.canRun() && !done) {
				// delay counts down the frames of a pause. While it is positive, the buffer is
				// left unchanged.
				if (delay > 0) {
					--delay;
				} else {
					// The index advances before each display and stops at 7, so the first stage
					// shown is lines[1].
					if (this.lines.length - 1 > lineIndex) {
						++lineIndex;
					}

					window = game.getCgBuffer();
					if (window != null) {
						window.updateLineFlags(0);
						window.appendText(1, "",
								"\u3000[enter]", game.getLastMessage());
						window.appendText(1, "",
								this.lines[lineIndex], game.getLastMessage());
						window.appendText(1, "",
								"[enter]\u3000", game.getLastMessage());
						window.open();
						window.clearWindow();
						// Trace: stages 1, 3, 4 and 6 move on at the next frame. Stages 2 and 5
						// post event 12 and wait fpsToFrameCount(400) frames. Stage 7 ends the
						// effect.
						if (lineIndex != 2 && lineIndex != 5) {
							if (lineIndex >= 7) {
								// The last stage posts event 12 and writes lines[7] again. It then
								// stores the same centered text as the save label and stops the
								// loop.
								this.getGame().postEvent(12, 0, 0);
								window.updateLineFlags(0);
								window.appendText(1, "",
										"\u3000[enter]",
										game.getLastMessage());
								window.appendText(1, "",
										this.lines[7], game.getLastMessage());
								window.appendText(1, "",
										"[enter]\u3000",
										game.getLastMessage());
								window.open();
								window.clearWindow();
								game.setSaveLabel("",
										"",
										"[center][scale=50,100]Ｙｏｕ\u3000Ａｒｅ\u3000[scale=50,100]Ｄｅａｄ！[scale=100,100][/center]");
								done = true;
							}
						} else {
							// pause on these lines before showing the next one
							this.getGame().postEvent(12, 0, 0);
							delay = AppState.fpsToFrameCount(400);
						}
					}
				}

				// Each pass waits one frame. A stop request also ends the loop.
				this.update(1);
				this.yieldNow();
				if (this.isStopRequested()) {
					done = true;
				}
			}
		}

	}
}
