package jp.co.sellenix.androidlib;

/**
 * Layouts of the config list rows: header, item, check, option and seek bar.
 */
public final class z {
	public static final int n = R.layout.config_header;
	public static final int b = R.layout.config_item;
	public static final int c = R.layout.config_check;
	public static final int l = R.layout.config_option;
	public static final int i = R.layout.config_seek;
}
