/*
 * Copies drawable resource ids from the generated R class into public constants, so other code can
 * refer to these names instead of R directly.
 */
package jp.co.sellenix.androidlib;

/**
 * Drawables of the save/load list and the dialog icon.
 */
public final class Drawables {
	public static final int icon =           R.drawable.icon;
	public static final int loadBackground = R.drawable.load_background;
	public static final int loadForeground = R.drawable.load_foreground;
	public static final int saveBackground = R.drawable.save_background;
	public static final int saveForeground = R.drawable.save_foreground;
	public static final int slotDivider =    R.drawable.slot_divider;
}
