/*
 * Holds one slot: an event id that is Integer.MIN_VALUE when empty, a 64-int array shared with its
 * scene, and the scene. Empty slots count as done.
 */
package jp.co.sellenix.advsys.event;

final class EventSlot {

	public int				eventId;
	public int[]			data;
	public EventScene		scene;
	final EventManager		owner;

	public EventSlot(EventManager manager) {
		owner = manager;
		eventId = Integer.MIN_VALUE;
		data = null;
		scene = null;
		data = new int[64];
	}

	public final boolean isActive() {
		return eventId != Integer.MIN_VALUE
				&& scene != null;
	}

	public final boolean isDone() {
		return !isActive() || !scene.isStarted();
	}
}
