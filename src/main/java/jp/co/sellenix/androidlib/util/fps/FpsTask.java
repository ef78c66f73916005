/*
 * Runs as a screen task that, only in debug mode, shows an on-screen text overlay with the
 * resource count and the last frame rate, refreshing it every 15 loop passes. A static flag
 * guarded by a static lock lets only one instance run the loop at a time across all instances; a
 * second one logs and returns. The overlay is released both on entry and when the loop ends, so
 * none is left after the task stops.
 */
package jp.co.sellenix.androidlib.util.fps;

import android.app.ActivityManager;
import android.content.Context;

import jp.co.sellenix.androidlib.AppState;
import jp.co.sellenix.androidlib.graphics.TextArea;
import jp.co.sellenix.androidlib.screen.ScreenBase;
import jp.co.sellenix.androidlib.util.FullWidthDigits;
import jp.co.sellenix.androidlib.util.Logger;

public final class FpsTask extends ScreenBase {
	/**
	 * Guards running; it is static so the single-display rule spans every FpsTask instance.
	 */
	private static Object lock2 = new Object();
	private static volatile boolean running = false;
	
	TextArea overlay = null;
	private int lineHeight = 0;
	
	private int startY = 0;
	private int startX = 0;

	private static String lookupText(int i) {
		return FullWidthDigits.toFullWidth(i);
	}

	private void resetState() {
		if (overlay != null) {
			overlay.release();
		}
		overlay = null;
	}
	
	public FpsTask(ScreenBase parent, int y) {
		super(parent);
		lineHeight = 26;
		startY = y;
		startX = 0;
		setFlags(0x30);
	}

	@Override
	protected final void execute3() {
		// Clears any overlay left from an earlier run before the debug check, so a non-debug run
		// leaves none.
		resetState();
		if(!AppState.debugMode){ return; }
		
		synchronized(lock2){
			if (running) {
				Logger.info("既にFPS表示用のタスク走っちゃってましたので終了します");
				return;
			}
			running = true;
		}
	
		overlay = new TextArea(lineHeight, startY, startX, AppState.viewport.getDesignWidth(), lineHeight);
		overlay.setPriority(getFlags());
		overlay.setEnabled(true);
		overlay.setText(FullWidthDigits.toFullWidth(0));
		overlay.setAllCharAlpha(255);
		// Counts loop passes modulo 15; starting at 0 makes the first pass update the text at
		// once, then passes 15, 30 and so on.
		int check = 0;

		while (canRun()) {
		    yieldNow();
		    if (check == 0) {
		    	//15フレームに一回更新。
			    String text = new String();
			    
			    ActivityManager actMgr = (ActivityManager)AppState.activity.getSystemService(Context.ACTIVITY_SERVICE);
			    ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
			    actMgr.getMemoryInfo(memInfo);
			    long check1 = memInfo.availMem / 1024;
			    text += "[enter]" + "FreeLinuxHeap>" + check1 + "KB ";
			    
			    long check2 = android.os.Debug.getNativeHeapAllocatedSize();
			    Runtime rt = Runtime.getRuntime();
			    long check3 = rt.totalMemory() - rt.freeMemory();
			    
			    text += "[enter]" + "APP>" + ((check2 + check3) / 1024) + "KB" +
			    		"[enter]" + "Native>" + (check2 / 1024) + "KB" +
			    		"[enter]" + "Java>" + (check3 / 1024) + "KB";
			    
			    // The text shown is the value set on this line: a count of 12 and an fps of 60
			    // give the full-width form of "12/60".
			    text = lookupText(AppState.resourceManager.getCount()) + "/" + lookupText(AppState.lastFps);
			    overlay.setText(text);
			    overlay.setAllCharAlpha(0xFF);
		    }
		    check = (check + 1) % 15;
		}

		// Cleared under the same lock so that a later task can start its own display.
		synchronized(lock2){
			running = false;
		}
		resetState();
	}
}
