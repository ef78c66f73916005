/*
 * A do-nothing window created on the first getInstance call: it ignores every notification,
 * reports no text length and is always ready, and with the fallback Position its open and close
 * take effect at once.
 */
package jp.co.sellenix.advsys.message;

public final class NullMessageWindow extends MessageWindow {
	private static NullMessageWindow instance = null;

	private NullMessageWindow() {
	}

	@Override
	protected final Position createPosition() {
		return null;
	}

	@Override
	protected final void onPageIndexChanged(int index) {
	}

	@Override
	protected final void onStateChanged(MessageState newState) {
	}

	@Override
	protected final void onDirtyChanged(boolean[] newDirtyFlags, MessageState newState) {
	}

	@Override
	protected final int getTextLength(int index) {
		return 0;
	}

	@Override
	public final boolean isReady() {
		return true;
	}

	public static NullMessageWindow getInstance() {
		if (instance == null) {
			instance = new NullMessageWindow();
		}
		return instance;
	}

}
