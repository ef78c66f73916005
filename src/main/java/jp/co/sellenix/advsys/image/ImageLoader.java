/*
 * Runs a background loop that hands save-slot thumbnail requests to the UI thread one at a time.
 * enqueue fills a request list and a parallel view list, both guarded by lock, plus a view-to-slot
 * map. Each pass drops requests whose slot left the displayed range, takes the oldest, clears
 * enabled and posts an ImageShowRunnable, then waits until the slot's bitmap is cached or
 * SaveImageTask sets enabled back; stopLoop ends the loop and empties all three collections.
 */
package jp.co.sellenix.advsys.image;

import android.widget.ImageView;

import java.util.ArrayList;
import java.util.HashMap;

import jp.co.sellenix.advsys.backup.SaveSlot;
import jp.co.sellenix.advsys.ui.LoadSaveActivity;
import jp.co.sellenix.androidlib.util.Logger;

public final class ImageLoader extends Thread {
	private static ArrayList requests = new ArrayList();
	private static ArrayList views = new ArrayList();
	/**
	 * Maps each view to the slot it was last enqueued for; dequeuing leaves the entry in place, so
	 * isViewFor still answers after the request is taken.
	 */
	private static HashMap viewRequests = new HashMap();
	public static Object lock = new Object();
	public static boolean enabled = true;
	private volatile boolean looping = true;

	/**
	 * Removes the same position from both lists, keeping requests and views aligned by index.
	 */
	private static void removePending(int index) {
		synchronized (ImageLoader.lock) {
			requests.remove(index);
			views.remove(index);
		}
	}

	public static void removeView(ImageView view) {
		synchronized (ImageLoader.lock) {
			viewRequests.remove(view);
		}
	}

	/**
	 * A repeat of the same slot for the same view is skipped, so a view is not queued twice for
	 * one slot.
	 */
	public static void enqueue(SaveSlot request, ImageView view) {
		synchronized (ImageLoader.lock) {
			if (!isViewPending(request.slot, view)) {
				requests.add(request);
				views.add(view);
				viewRequests.put(view, request.slot);
			}
		}
	}

	public static boolean isViewFor(int index, ImageView view) {
		synchronized (ImageLoader.lock) {
			if (viewRequests.containsKey(view)) {
				int i = ((Integer) viewRequests.get(view)).intValue();
				return i == index ? true : false;
			}
		}
		return false;
	}

	private static int indexOfRequest(int index) {
		synchronized (ImageLoader.lock) {
			for (int i = 0; i < requests.size(); i++) {
				if (((SaveSlot) requests.get(i)).slot == index) {
					return i;
				}
			}
		}
		return -1;
	}

	public static synchronized void disable() {
		enabled = false;
	}

	/**
	 * Only the first queued request for the slot, by list order, is compared.
	 */
	private static boolean isViewPending(int index, ImageView view) {
		ImageView pendingView = null;
		synchronized (ImageLoader.lock) {
			int i = ImageLoader.indexOfRequest(index);
			if (i >= 0) {
				pendingView = (ImageView) views.get(i);
				if (pendingView != null) {
					return pendingView.equals(view);
				}
			}
		}
		return false;
	}

	private static synchronized boolean isEnabled() {
		return enabled;
	}

	public final void stopLoop() {
		looping = false;
	}

	@Override
	public final void run() {
		SaveSlot request = null;
		looping = true;
		while (looping) {
			if (LoadSaveActivity.getRangeLength() != 0) {
				// Drop pending requests whose slot is no longer in the displayed range
				synchronized (ImageLoader.lock) {
					boolean removed = false;
					int i = 0;
					// Trace with slots 3, 9, 4 where 9 is out of range: slot 3 kept, i becomes 1;
					// slot 9 removed, i stays 1 with size 2; slot 4 kept, i becomes 2 and equals
					// size, ending the loop.
					do {
						if (ImageLoader.requests.size() <= 0) {
							break;
						}
						removed = false;
						if (LoadSaveActivity.isInRange(((SaveSlot) ImageLoader.requests
								.get(i)).slot) == false) {
							removed = true;
							Logger.error("Bitmapキャッシュ削除"
									+ "["
									+ ((SaveSlot) ImageLoader.requests.get(i)).slot
									+ "]");
							BitmapCache
									.removeBitmap(((SaveSlot) ImageLoader.requests.get(i)).slot);
							ImageLoader.removePending(i);
						}
						if (!removed) {
							i++;
						}
						if (ImageLoader.requests.size() == i) {
							break;
						}
					} while (true);
				}
			}
			ImageView view = null;
			synchronized (ImageLoader.lock) {
				if (requests.size() > 0) {
					request = (SaveSlot) requests.get(0);
					view = (ImageView) views.get(0);
					ImageLoader.removePending(0);
				} else {
					request = null;
				}
			}
			if (request != null) {
				// Cleared before posting so the wait below ends only when the task sets it back or
				// the bitmap is cached.
				ImageLoader.disable();
				if (LoadSaveActivity.handler != null) {
					LoadSaveActivity.handler.post(new ImageShowRunnable(this,
							view, request));
					// Wait until the bitmap is cached or the flag is set again
					while (looping
							&& BitmapCache.getBitmap(request.slot) == null) {
						try {
							if (ImageLoader.isEnabled()) {
								break;
							}
							Thread.sleep(100);
							Thread.yield();
						} catch (InterruptedException e) {
							Logger.error(e.getMessage() + e);
						}
					}
				}
				// Goes straight to the next request without the idle sleep.
				continue;
			}
			try {
				Thread.sleep(100);
				Thread.yield();
			} catch (InterruptedException e) {
			}
		}
		// Runs once looping is false, leaving no stale requests or view bindings behind.
		synchronized (ImageLoader.lock) {
			requests.removeAll(requests);
			views.removeAll(views);
			viewRequests.clear();
		}
	}
}
