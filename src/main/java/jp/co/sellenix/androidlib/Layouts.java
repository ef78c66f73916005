package jp.co.sellenix.androidlib;

/**
 * Layouts of the font loader, save/load list and help activities.
 */
public final class Layouts {
	public static final int fontLoader = R.layout.font_loader;
	public static final int loadSave =   R.layout.load_save;
	public static final int webview =    R.layout.webview;
}
