/*
 * Holds the base, picture and calendar image paths and the picture clip offset chosen by
 * CalendarScene, with paths starting empty.
 */
package jp.co.sellenix.clannad.event;

final class CalendarInfo {
	final CalendarScene owner;
	String baseFileName;
	String imageFileName;
	String calFileName;
	int offsetX;
	int offsetY;

	CalendarInfo(CalendarScene calendarscene) {
		owner = calendarscene;
		baseFileName = new String();
		imageFileName = new String();
		calFileName = new String();
	}
}
