package jp.co.sellenix.clannad.curve;

import jp.co.sellenix.advsys.AdvMachine;

/**
 * Gives the game's own effects the adventure machine that the ADV scene runs. AdvTask sets it
 * when the machine is built and clears it after the effects are released.
 */
public final class ClannadGame {
	private static AdvMachine machine = null;

	public static AdvMachine getMachine() {
		return machine;
	}

	public static void setMachine(AdvMachine m) {
		machine = m;
	}
}
