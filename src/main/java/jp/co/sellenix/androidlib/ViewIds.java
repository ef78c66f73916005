/*
 * Republishes view ids from the generated R class as public constants for the engine's screens.
 */
package jp.co.sellenix.androidlib;

/**
 * View ids of the engine's activities and dialogs.
 */
public final class ViewIds {
	public static final int fontLoaderText =   R.id.fontLoaderText;
	public static final int saveSlotList =     R.id.saveSlotList;
	public static final int backImage =        R.id.backImage;
	public static final int frontImage =       R.id.frontImage;
	/**
	 * Some constant names differ from their resource names: current_path holds path_text and
	 * parent_directory holds parent_text, so a search for one name misses the other.
	 */
	public static final int current_path =     R.id.path_text;
	public static final int parent_directory = R.id.parent_text;
	public static final int entry_name =       R.id.entry_name;
	public static final int entry_icon =       R.id.entry_icon;
	public static final int webview =          R.id.webview;
	public static final int dialogRoot =       R.id.dialogRoot;
	public static final int okButton =         R.id.okButton;
	public static final int defaultButton =    R.id.defaultButton;
	public static final int clearButton =      R.id.clearButton;
	public static final int readingEdit =      R.id.readingEdit;
	public static final int nameEdit =         R.id.nameEdit;
}
