package jp.co.sellenix.advsys.advconfig;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

/**
 * 設定パネルのアニメーション
 */
public final class ConfigAnimations {

	private ConfigAnimations() {
	}

	/**
	 * 設定パネルを閉じる時のフェードアウト.
	 * The caller attaches the listener that removes the panel when it ends.
	 */
	public static Animation createHideAnimation() {
		Animation animation = new AlphaAnimation(1.0f, 0.0f);
		animation.setDuration(300);
		return animation;
	}
}
