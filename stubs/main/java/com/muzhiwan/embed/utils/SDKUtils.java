package com.muzhiwan.embed.utils;

import android.app.Activity;

/**
 * Stand-in for the ad SDK's utilities: ads are not rebuilt here, so the call does nothing and the
 * activity keeps its own uncaught-exception handler.
 */
public final class SDKUtils {
	private SDKUtils() {
	}

	public static void setUnCaughtHandler(Activity activity) {
	}
}
