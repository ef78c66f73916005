/*
 * Decodes a save slot's thumbnail in the background and shows it on the UI thread. doInBackground
 * returns the cached bitmap if there is one; otherwise it reads the image size from the path in
 * the request's title, decodes at a reduced sample size and caches the result, even when null.
 * onPostExecute sets the bitmap on the view when allowed, or sets ImageLoader.enabled so the
 * loader stops waiting.
 */
package jp.co.sellenix.advsys.image;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import jp.co.sellenix.advsys.backup.SaveSlot;
import jp.co.sellenix.advsys.ui.LoadSaveActivity;
import jp.co.sellenix.androidlib.util.TaggedLog;

public final class SaveImageTask extends AsyncTask {
	public static int thumbWidth = 208;
	public static int thumbHeight = 112;
	public static String saveDirectory = "/sdcard/cg/";
	public static String[] saveFileNames = { "save0.png", "save1.png",
			"save2.png", "save3.png", "save4.png", "save5.png", "save6.png",
			"save7.png", "save8.png", "save9.png", "save10.png", "save11.png" };
	/**
	 * One scratch buffer, shared by every instance through inTempStorage.
	 */
	private static byte[] decodeBuffer = new byte[64 * 256];
	private Activity activity;
	private TaggedLog logger;
	private ImageView imageView;
	private int currentId;

	@Override
	protected final Object doInBackground(Object... args) {
		SaveSlot request = ((SaveSlot[]) args)[0];
		currentId = request.slot;
		String filename;
		Bitmap picture = BitmapCache.getBitmap(request.slot);
		if (picture == null && (filename = request.title) != null) {
			// First pass reads only the image size
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			options.inDither = false;
			options.inPurgeable = true;
			options.inSampleSize = 1;
			options.inScaled = false;
			options.mCancel = false;
			options.inTempStorage = decodeBuffer;
			BitmapFactory.decodeFile(filename, options);
			// For the 208x112 target, a 640x480 image gives 640/208+1 = 4 and 480/112+1 = 5, so
			// the sample size is 5; an image smaller than the target on both sides gives 1.
			int nw = options.outWidth / thumbWidth + 1;
			int nh = options.outHeight / thumbHeight + 1;
			int n = Math.max(nw, nh);
			options.inJustDecodeBounds = false;
			options.inDither = false;
			options.inPurgeable = true;
			options.inScaled = false;
			options.mCancel = false;
			options.inTempStorage = decodeBuffer;
			options.inSampleSize = n;
			picture = BitmapFactory.decodeFile(filename, options);
			if (picture == null) {
				logger.error("サムネイルファイルの読み込みに失敗");
			}
			// The null from a failed decode is cached too; getBitmap still returns null for it, so
			// a later request tries again.
			BitmapCache.putBitmap(this.currentId, picture);
		}
		return picture;
	}

	public SaveImageTask(Activity activity2, ImageView v) {
		logger = new TaggedLog("SaveDateImageView");
		activity = activity2;
		imageView = v;
		currentId = -1;
	}

	@Override
	protected final void onPostExecute(Object result) {
		Bitmap bitmap = (Bitmap) result;
		logger.error("onPostExecute()");
		// The bitmap is shown only if the slot is still in range and the view was not rebound to
		// another slot meanwhile; a null view or bitmap sets enabled again, which ends the loader's
		// wait for this slot.
		if (imageView != null && bitmap != null) {
			if (LoadSaveActivity.isInRange(currentId)
					&& (ImageLoader.isViewFor(currentId, imageView))) {
				imageView.setImageBitmap(bitmap);
			}
		} else {
			ImageLoader.enabled = true;
		}
	}

}
