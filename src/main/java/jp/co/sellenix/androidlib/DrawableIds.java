package jp.co.sellenix.androidlib;

/**
 * Icons of the directory list: folders and files.
 */
public final class DrawableIds {
	public static final int entry_icon_primary =   R.drawable.folder_icon;
	public static final int entry_icon_secondary = R.drawable.file_icon;
}
