/*
 * Runs one scene outside an EventManager: its coroutine resets the scene, starts it on the default
 * coroutine manager and yields until it ends, then stops it and waits again before returning.
 */
package jp.co.sellenix.advsys.event;

import jp.co.sellenix.androidlib.coroutine.CoRoutineManager;
import jp.co.sellenix.androidlib.screen.ScreenBase;

public final class SceneThread extends ScreenBase {

	EventScene	scene	= null;

	public SceneThread(EventScene scene) {
		super(null);
		this.scene = scene;
	}

	@Override
	protected final void execute3() {
		if (scene != null) {
			scene.waitForStop();
			scene.resetState();
			if (scene.start(CoRoutineManager.DEFAULT)) {
				for (; scene.isStarted() && canRun(); yieldNow());
				scene.stop();
				for (; scene.isStarted() && canRun(); yieldNow());
				scene.waitForStop();
			}
		}
	}
}
