/*
 * Size figures that EventManager recomputes before each save or restore; all start at zero.
 */
package jp.co.sellenix.advsys.event;

final class SlotHeader {

	final EventManager	owner;
	int					slotCount;
	int					slotDataSize;
	int					entrySize;
	int					totalSize;

	SlotHeader(EventManager manager) {
		owner = manager;
		slotCount = 0;
		slotDataSize = 0;
		entrySize = 0;
		totalSize = 0;
	}
}
