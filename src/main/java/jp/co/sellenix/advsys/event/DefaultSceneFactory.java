/*
 * Fallback factory shared through the static instance: it creates no scene for any id, reports it
 * can create, and releases nothing.
 */
package jp.co.sellenix.advsys.event;

public final class DefaultSceneFactory extends SceneFactory {

	public static DefaultSceneFactory	instance	= new DefaultSceneFactory();

	protected DefaultSceneFactory() {
	}

	@Override
	public final EventScene createScene(int id) {
		return null;
	}

	@Override
	protected final boolean canCreate() {
		return true;
	}

	@Override
	protected final void onRelease() {
	}
}
