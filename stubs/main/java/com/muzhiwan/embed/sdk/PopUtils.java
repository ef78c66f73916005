package com.muzhiwan.embed.sdk;

import android.app.Activity;

/**
 * Stand-in for the ad SDK's pop-up window helper: ads are not rebuilt here, so every call does
 * nothing.
 */
public final class PopUtils {
	private PopUtils() {
	}

	public static void showWindow(Activity activity) {
	}

	public static void hideWindow(Activity activity) {
	}

	public static void xiaozemaliya(Activity activity) {
	}
}
