package jp.co.sellenix.androidlib;

/**
 * View ids of the config list rows.
 */
public final class y {
	public static final int y = R.id.config_header;
	public static final int a = R.id.config_label;
	public static final int n = R.id.config_check;
	public static final int m = R.id.config_seek;
}
