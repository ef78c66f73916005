/*
 * Reads the device's scaled edge slop from ViewConfiguration when constructed and keeps it in a
 * private final field, alongside the given context and gesture sink.
 */
package jp.co.sellenix.androidlib.input;

import android.content.Context;
import android.view.ViewConfiguration;

/**
 * 画面端のスロップ値を保持する検出器.
 */
public final class EdgeDetector {
	private final Context context;
	private final float edgeSlop;
	private final GestureSink listener;
	
	public EdgeDetector(Context context, GestureSink listener) {
		final ViewConfiguration configuration = ViewConfiguration.get(context);
		edgeSlop = configuration.getScaledEdgeSlop();
		
		this.context = context;
		this.listener = listener;
	}
}
