/*
 * Builds scenes by id; isAvailable and release only forward to the subclass hooks canCreate and
 * onRelease.
 */
package jp.co.sellenix.advsys.event;

public abstract class SceneFactory {

	public abstract EventScene createScene(int id);

	protected abstract boolean canCreate();

	protected abstract void onRelease();

	public final boolean isAvailable() {
		return canCreate();
	}

	public final void release() {
		onRelease();
	}
}
