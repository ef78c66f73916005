/*
 * Drives a message window through the NONE, OPEN, TEXT and CLOSE phases. open and close start a
 * fade whose per-frame step comes from the Position's x and y; updateFrame, called each frame,
 * advances that fade and then the per-line text fades in MessageState. appendText and
 * updateLineFlags change line contents and report dirty lines, and each change reaches the
 * subclass through onStateChanged.
 */
package jp.co.sellenix.advsys.message;

import jp.co.sellenix.advsys.save.SaveData;
import jp.co.sellenix.androidlib.util.Logger;

public abstract class MessageWindow {
	private Position position;
	private WindowPhase phase;
	private int textSpeed;
	private MessageState state;
	private boolean dirtyFlags[];

	public MessageWindow() {
		position = null;
		phase = WindowPhase.NONE;
		textSpeed = 25;
		state = new MessageState(this);
		dirtyFlags = new boolean[4];
		// Called from the constructor, before a subclass's own field initializers run; a null
		// result falls back to a Position at 0,0, which makes open and close instant.
		position = createPosition();
		if (position == null) {
			position = new Position(this);
		}
	}

	protected abstract Position createPosition();
	protected abstract void onPageIndexChanged(int newIndex);
	protected abstract void onStateChanged(MessageState newState);
	protected abstract void onDirtyChanged(boolean[] newDirtyFlags, MessageState newState);
	protected abstract int getTextLength(int index);
	public abstract boolean isReady();

	public final void setOrigin(int originX, int originY) {
		state.originX = originX;
		state.originY = originY;
	}

	public final void setCursorEnabled(boolean flag) {
		state.setCursorEnabled(flag);
	}

	public final void close(boolean immediate) {
		if (position.y <= 0 || immediate) {
			state.opacity = 0.0F;
		}
		if (state.opacity <= 0.0F) {
			state.opacity = 0.0F;
			phase = WindowPhase.NONE;
		} else {
			phase = WindowPhase.CLOSE;
		}
		state.setCursorEnabled(false);
		onStateChanged(state);
	}

	public final void resetOrigin() {
		setOrigin(0, 0);
	}

	public final void setPageIndex(int newIndex) {
		onPageIndexChanged(newIndex);
	}

	public final void setTextSpeed(int speed) {
		// Negative speeds become 0.
		textSpeed = speed < 0 ? 0 : speed;
	}

	public final boolean isAllEmpty() {
		boolean flag = true;
		int length = state.lines.length;
		for (int i = 0; i < length && flag; i++) {
			flag &= state.lines[i].isEmpty();
		}
		return flag;
	}

	public final void open() {
		boolean hasChanges = false;
		int length = state.lines.length;
		for (int i = 0; i < length; i++) {
			TextLine line = state.lines[i];
			hasChanges = false;
			int localTextSpeed = textSpeed;
			int start = line.drawStart;
			// Looks for a character between drawStart and drawEnd that is mid-fade, alpha 1 to
			// 254; if one exists the current fade is left running.
			for (; start < line.drawEnd && start < line.charAlpha.length; start++) {
				short visibility = line.charAlpha[start];
				if (visibility > 0 && visibility < 0xff) {
					hasChanges = true;
					break;
				}
			}
			// drawEnd jumps to the full text length, while characters before opaqueEnd are forced
			// fully opaque.
			line.drawEnd = line.message != null ? line.textLength : 0;
			line.visibleEnd = line.opaqueEnd;
			for (start = 0; start < line.opaqueEnd
					&& start < line.charAlpha.length; start++) {
				line.charAlpha[start] = 0xff;
			}
			// With nothing mid-fade, a new fade segment starts at the first character not yet
			// opaque.
			if (!hasChanges) {
				line.drawStart = line.opaqueEnd;
				line.typewriter.startFade(localTextSpeed);
			}
		}
		state.setCursorEnabled(false);
		if (position.x <= 0) {
			state.opacity = 1.0F;
		}
		if (state.opacity >= 1.0F) {
			state.opacity = 1.0F;
			phase = WindowPhase.TEXT;
		} else {
			phase = WindowPhase.OPEN;
		}
		onStateChanged(state);
	}

	/**
	 * Clears every line when index is 0 or less, otherwise only the given
	 * 1-based line, and marks cleared lines that had content as dirty.
	 */
	public final void updateLineFlags(int index) {
		// All flags are cleared first, so only lines reset in this call report as dirty.
		int i = 0;
		for (int length = dirtyFlags.length; i < length; i++) {
			dirtyFlags[i] = false;
		}
		if (index <= 0) {
			state.keepOpen = false;
			for (int j = 0, length = state.lines.length; j < length; j++) {
				dirtyFlags[j] = state.lines[j].reset();
			}
		} else {
			int lineIndex = index - 1;
			// A line number past the last line resets nothing but still notifies the subclass.
			if (lineIndex < state.lines.length) {
				dirtyFlags[lineIndex] = state.lines[lineIndex].reset();
			}
		}
		state.setCursorEnabled(false);
		onDirtyChanged(dirtyFlags, state);
		onStateChanged(state);
	}

	public final void show() {
		setCursorEnabled(true);
	}

	/**
	 * Window frame type from the script (MSGFRAMETYPE); subclasses that draw frames override it.
	 */
	public boolean setWindowType(int type) {
		return true;
	}

	public final boolean updateFrame() {
		state.frameSpeed = SaveData.getInstance().settings.textSpeedLevel;
		switch (phase) {
			case OPEN:
			if (position.x <= 0) {
				state.opacity = 1.0F;
			} else if (isReady()) {
				// With x = 100 the step is 100/3/100, about 0.33, so opacity reaches 1.0 in about
				// three frames.
				state.opacity += 100.0F / 3.0F / (float) position.x;
			}
			if (state.opacity >= 1.0F) {
				state.opacity = 1.0F;
				phase = WindowPhase.TEXT;
			}break;

			case CLOSE:
			if (position.y <= 0) {
				state.opacity = 0.0F;
			} else {
				state.opacity -= 100.0F / 3.0F / (float) position.y;
			}
			if (state.opacity <= 0.0F) {
				state.opacity = 0.0F;
				state.clearLines();
				phase = WindowPhase.NONE;
			}break;

			default:
			break;
		}
		switch (phase) {
			case OPEN:
				break;
			// Has no break: after moving to NONE when no line is fading, it falls into default and
			// still runs updateLines when ready; CLOSE and NONE reach default too, OPEN does not.
			case TEXT:
				if (!state.hasVisibleLines()) {
					phase = WindowPhase.NONE;
				}
			default:
				if (!isReady()) {
					Logger.debug("MsgWindowBase::frameExe() : Wait for text setting");
				} else {
					state.updateLines();
				}
		}
		onStateChanged(state);
		return true;
	}

	/**
	 * Busy during a fade in or out or while the subclass is not ready; otherwise only while some
	 * line is still fading.
	 */
	public final boolean isBusy() {
		boolean flag = true;
		if (phase != WindowPhase.OPEN && phase != WindowPhase.CLOSE
				&& isReady()) {
			flag = state.hasVisibleLines();
		}
		return flag;
	}

	/**
	 * Finishes text fades and snaps opacity to where the current transition was heading before
	 * returning to NONE.
	 */
	public final void clearWindow() {
		state.clearLines();
		switch (phase) {
			case OPEN:
				state.opacity = 1.0F;
				break;

			case CLOSE:
				state.opacity = 0.0F;
				break;

			default:
				break;
		}
		phase = WindowPhase.NONE;
		onStateChanged(state);
	}

	public final float getOpacity() {
		return state.opacity;
	}

	public final int appendText(int index, String name, String message,
			boolean append) {
		int length = 0;
		TextLine currentLine = null;
		int i = 0;
		state.keepOpen = append;
		if (index > 0) {
			index--;
			if (index < state.lines.length) {
				if (name == null) {
					name = "";
				}
				if (message == null) {
					message = "";
				}
				currentLine = state.lines[index];
				if (currentLine.name.length() != 0
						&& currentLine.name.compareTo(name) != 0) {
					currentLine.started = false;
					currentLine.startLength = 0;
				}
				// startLength keeps the message length from before this append, and started
				// becomes true only if the subclass already reports text for this line.
				if (!currentLine.started) {
					currentLine.started = getTextLength(index) != 0;
					currentLine.startLength = currentLine.message.length();
				}
				currentLine.name = name.length() > 0 ? name : currentLine.name;
				currentLine.message += message;
				i = 0;
				int j = dirtyFlags.length;
				for (; i < j; i++) {
					dirtyFlags[i] = false;
				}
				dirtyFlags[index] = true;
				// Measured before and after onDirtyChanged, so the result is how much the
				// subclass's text length grew: 10 before and 25 after returns 15; an out-of-range
				// index returns 0.
				length = getTextLength(index);
				onDirtyChanged(dirtyFlags, state);
				currentLine.textLength = getTextLength(index);
				length = currentLine.textLength - length;
				onStateChanged(state);
			}
		}
		return length;
	}

}
