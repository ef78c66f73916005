/*
 * Holds the shared drawing state of one message window: four text lines, origin, opacity and the
 * wait cursor. updateLines is the per-frame step that advances each line's fade and decides when
 * the cursor appears; clearLines ends all fades at once.
 */
package jp.co.sellenix.advsys.message;

import jp.co.sellenix.androidlib.util.Logger;

public final class MessageState {
	final MessageWindow window;
	public boolean keepOpen;
	public int frameSpeed;
	public TextLine lines[];
	private boolean cursorEnabled;
	public int originX;
	public int originY;
	public float opacity;
	public boolean cursorShown;
	public int cursorTimer;

	public MessageState(MessageWindow window) {
		keepOpen = false;
		frameSpeed = 1;
		lines = null;
		cursorEnabled = false;
		originX = 0;
		originY = 0;
		keepOpen = false;
		opacity = 0.0F;
		this.window = window;
		lines = new TextLine[4];
		for (int i = 0, length = lines.length; i < length; i++) {
			lines[i] = new TextLine(window);
		}
		cursorShown = false;
		originY = 0;
		originX = 0;
		cursorTimer = 0;
	}

	/**
	 * For each line still fading, writes every drawn character's alpha from the line's curve at
	 * its offset from drawStart, moving visibleEnd to the last character above 0 and opaqueEnd to
	 * the last at 255 or more.
	 */
	public final void updateLines() {
		int numlines = lines.length;
		for (int i = 0; i < numlines; i++) {
			TextLine line = lines[i];
			if(line.hasPartialChars() && line.opaqueEnd < line.drawEnd){
				line.typewriter.tick();
				for(int j = line.drawStart; j < line.drawEnd && j < line.charAlpha.length; j++){
					short alpha = (short)line.typewriter.valueAt(j - line.drawStart);
					int iend = j + 1;
					line.charAlpha[j] = alpha;
					if(alpha > 0 && line.visibleEnd < iend){
						line.visibleEnd = iend;
					}
					if(alpha >= 255 && iend > line.opaqueEnd){
						line.opaqueEnd = iend;
					}
				}
			}
		}
		// Wraps to 0 when it would reach Integer.MAX_VALUE rather than overflowing.
		cursorTimer = (cursorTimer + 1) % 0x7fffffff;
		if(!cursorEnabled){
			cursorShown = false;
		} else if(!cursorShown && !hasVisibleLines()){
			Logger.debug("MsgWindowBase::State::frameExe() : show wait cursor");
			cursorShown = true;
			cursorTimer = 0;
		}
	}

	final void setCursorEnabled(boolean enabled) {
		cursorEnabled = enabled;
			if(cursorEnabled == false){
				cursorShown = false;
			}
	}

	/**
	 * True while any line's last drawn character is below full alpha, which is how callers tell
	 * text is still appearing.
	 */
	public final boolean hasVisibleLines() {
		boolean flag = false;
		for (int i = 0, length = lines.length; i < length && !flag; i++) {
			flag |= lines[i].hasPartialChars();
		}
		return flag;
	}

	/**
	 * Makes every drawn character fully opaque and moves both ends to drawEnd, finishing all fades
	 * in one step.
	 */
	public final void clearLines() {
		int length = lines.length;
		for (int i = 0; i < length; i++) {
			TextLine line = lines[i];
			for (int j = 0; j < line.drawEnd && j < line.charAlpha.length; j++) {
				line.charAlpha[j] = 0xff;
			}
			line.opaqueEnd = line.visibleEnd = line.drawEnd;
		}
	}
}
