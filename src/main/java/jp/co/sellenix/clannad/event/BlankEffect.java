/*
 * Event scene that loads and keeps nothing; on its turn it only raises and drops the ready flag,
 * then switches toggle 2 off.
 */
package jp.co.sellenix.clannad.event;

import jp.co.sellenix.advsys.event.EventScene;

public final class BlankEffect extends EventScene {
	@Override
	public final int parseData(byte[] data) {
		return 0;
	}

	@Override
	public final boolean resetState() {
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
		this.setReady(false);
		this.setToggle(2, false);
	}
}
