/*
 * Pairs a debug menu label with the scene it runs, null meaning none, and records the owning menu.
 */
package jp.co.sellenix.clannad.billing;

import jp.co.sellenix.androidlib.screen.ScreenBase;

final class MenuItem2 {
	final DebugMenuScene owner;
	String label;
	ScreenBase scene;

	MenuItem2(DebugMenuScene inOwner, String inLabel, ScreenBase inScene) {
		owner = inOwner;
		label = inLabel;
		scene = inScene;
	}
}
