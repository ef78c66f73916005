/*
 * Rewrites the game's CG message buffer with a heading and the line chosen by the frame count,
 * then posts event 12 once every line has passed. The first call marks slot[0], and every call
 * clears the buffer's line flags before the loop starts.
 */
package jp.co.sellenix.clannad.event;

import jp.co.sellenix.advsys.AdvMachine;
import jp.co.sellenix.advsys.event.EventScene;
import jp.co.sellenix.advsys.message.MessageWindow;

public final class MessageLogEffect extends EventScene {
	boolean initialized;// :Z
	boolean finished;// :Z
	int step;// :I
	final String title;// :Ljava/lang/String;
	final String[] lines;// :[Ljava/lang/String;

	public MessageLogEffect() {
		this.title = "『ファイナルヒトデ使い・風子』";
		// Four stages of the same phrase, each with less leading full-width space than the one
		// before.
		this.lines = (new String[] {
				"[enter]\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000[scale=50,100]…ＣＯＭＩＮＧ\u3000ＳＯＯＮ！！[scale=100,100]",
				"[enter]\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000[scale=50,100]…ＣＯＭＩＮＧ\u3000ＳＯＯＮ！！[scale=100,100]",
				"[enter]\u3000\u3000\u3000\u3000[scale=50,100]…ＣＯＭＩＮＧ\u3000ＳＯＯＮ！！[scale=100,100]",
				"[enter][scale=50,100]…ＣＯＭＩＮＧ\u3000ＳＯＯＮ！！[scale=100,100]" });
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
			int frame = 0;
			boolean done = false;

			while (this.canRun() && !done) {
				if (frame >= this.lines.length) {
					this.getGame().postEvent(12, 0, 0);
					done = true;
				} else {
					window = game.getCgBuffer();
					if (window != null) {
						// Each pass replaces the buffer contents: it clears the flags, writes the
						// heading, then the current line, and opens the window.
						window.updateLineFlags(0);
						window.appendText(1, "",
								"『ファイナルヒトデ使い・風子』",
								game.getLastMessage());
						window.appendText(1, "",
								this.lines[frame], game.getLastMessage());
						window.open();
						window.clearWindow();
					}
				}

				// frame advances by the frames update(1) reports and is zeroed before it can
				// overflow int.
				frame += this.update(1);
				if (frame > 2147483646) {
					frame = 0;
				}

				this.yieldNow();
				if (this.isStopRequested()) {
					done = true;
				}
			}
		}

	}
}
