/*
 * One line of message text: speaker name, message, and a 256-entry per-character alpha table whose
 * drawStart, drawEnd, opaqueEnd and visibleEnd bounds the window and MessageState move as the text
 * fades in.
 */
package jp.co.sellenix.advsys.message;

import jp.co.sellenix.androidlib.util.LinearCurve;

public final class TextLine {
	final MessageWindow window;
	public String name;
	public String message;
	public int textLength;
	public boolean started;
	public short charAlpha[];
	public int drawStart;
	public int drawEnd;
	public int opaqueEnd;
	public int visibleEnd;
	public int startLength;
	public LinearCurve typewriter;

	public TextLine(MessageWindow window) {
		this.window = window;
		name = "";
		message = "";
		textLength = 0;
		message = "";
		name = "";
		textLength = 0;
		started = false;
		charAlpha = new short[256];
		for (int i = 0; i < charAlpha.length; i++) {
			charAlpha[i] = 0;
		}
		drawStart = 0;
		drawEnd = 0;
		opaqueEnd = 0;
		visibleEnd = 0;
		startLength = 0;
		typewriter = new LinearCurve(256);
	}

	/**
	 * A null name or message counts as empty.
	 */
	public final boolean isEmpty() {
		boolean flag = true;
		if (name == null ? false : name.length() > 0)
			flag = false;
		if (message != null)
			if (message.length() > 0)
				flag = false;
		return flag;
	}

	/**
	 * Returns whether the line had a name or message before it was wiped.
	 */
	public final boolean reset() {
		boolean hasChanges = !isEmpty();
		message = "";
		name = "";
		started = false;
		textLength = 0;
		for (int i = 0; i < charAlpha.length; i++) {
			charAlpha[i] = 0;
		}
		drawStart = drawEnd = opaqueEnd = startLength = visibleEnd = 0;
		return hasChanges;
	}

	public final boolean hasPartialChars() {
		boolean hasChanges;
		if (drawEnd > 0) {
			// Clamped to the last table entry, so a drawEnd of 300 checks entry 255.
			int index = drawEnd - 1;
			if (index >= charAlpha.length) {
				index = charAlpha.length - 1;
			}
			hasChanges = charAlpha[index] < 0xff;
		} else {
			hasChanges = false;
		}
		return hasChanges;
	}
}
