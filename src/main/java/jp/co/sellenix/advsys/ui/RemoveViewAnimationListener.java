/*
 * Animation listener that removes a child view from its parent when the animation ends, and then
 * pops one UI reference. It can also turn a started animation into an instant one that holds its
 * end state.
 */
package jp.co.sellenix.advsys.ui;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;

import jp.co.sellenix.androidlib.AppState;
import jp.co.sellenix.androidlib.util.Logger;

final class RemoveViewAnimationListener implements Animation.AnimationListener {

	@Override
	public final void onAnimationEnd(final Animation animation) {
		if (parent == null) {
			return;
		}

		// A child that is no longer in the parent returns early, so popUiRef runs only when a view
		// was actually removed.
		if (parent.indexOfChild(child) < 0) {
			return;
		}

		Logger.error("消した");

		parent.removeView(child);
		
		AppState.popUiRef();
	}

	@Override
	public final void onAnimationRepeat(Animation animation) {
	}

	@Override
	public final void onAnimationStart(Animation animation) {
		// animation終了後も有効にする設定を設定する。
		if (fillOnStart) {
			animation.setFillEnabled(true);
			animation.setFillAfter(true);
			animation.setDuration(0);
			animation.setRepeatCount(0);
		}
	}

	public RemoveViewAnimationListener(final ViewGroup parent, final View child) {
		super();

		this.parent = parent;
		this.child = child;
		fillOnStart = false;
	}

	ViewGroup parent = null;
	View child = null;
	boolean fillOnStart = false;
}
