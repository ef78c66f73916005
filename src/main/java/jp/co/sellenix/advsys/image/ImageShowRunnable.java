/*
 * Posted by ImageLoader to LoadSaveActivity's handler, it starts a SaveImageTask for its one
 * request on that thread, bound to LoadSaveActivity.instance and the target view; a null view
 * starts nothing.
 */
package jp.co.sellenix.advsys.image;

import android.widget.ImageView;

import jp.co.sellenix.advsys.backup.SaveSlot;
import jp.co.sellenix.advsys.ui.LoadSaveActivity;

final class ImageShowRunnable implements Runnable {
	private final ImageView view;
	private final SaveSlot request;
	final ImageLoader loader;

	ImageShowRunnable(ImageLoader instance, ImageView v, SaveSlot r) {
		loader = instance;
		view = v;
		request = r;
	}

	@Override
	public final void run() {
		if (view != null) {
			new SaveImageTask(LoadSaveActivity.instance, view).execute(new SaveSlot[] { request });
		}
	}
}
