/*
 * One menu entry: its label, the screen it launches, and whether the bottom bar may stop it.
 */
package jp.co.sellenix.clannad.billing;

import jp.co.sellenix.androidlib.screen.ScreenBase;

final class MenuItem {
	String name;
	ScreenBase subScene;
	boolean loops;
}
