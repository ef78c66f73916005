/*
 * Holds a start and an end value and stores ratio's share of the gap between them, truncated
 * toward zero. For example, start 10, end 50 and ratio 0.25 give an amount of 10.
 */
package jp.co.sellenix.clannad.event;

final class Tween {
	int start;// :I
	int end;// :I
	float ratio;// :F
	int amount;// :I

	public Tween(int start, int end, float ratio) {
		this.start = start;
		this.end = end;
		this.ratio = ratio;
		this.amount = (int) ((this.end - this.start) * ratio);
	}
}
