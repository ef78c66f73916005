package jp.co.sellenix.androidlib;

/**
 * Layouts of the directory list rows and of the name dialog.
 */
public final class LayoutIds {
	public static final int select_directory_path =   R.layout.dir_path_row;
	public static final int select_directory_parent = R.layout.dir_parent_row;
	public static final int select_directory_entry =  R.layout.dir_entry_row;
	public static final int nameDialog =              R.layout.name_dialog;
}
