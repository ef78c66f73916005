/*
 * Tracks one run state with its start and end times, pause and wait flags and a counter; reset
 * restores NONE and zeros.
 */
package jp.co.sellenix.advsys;

final class StateInfo {
	public RunState state;
	public long startTime;
	public long endTime;
	public boolean paused;
	public boolean waiting;
	public int count;
	
	public StateInfo() {
		this.reset();
	}
	
	public final void reset() {
		this.state = RunState.NONE;
		this.startTime = 0L;
		this.endTime = 0L;
		this.paused = false;
		this.waiting = false;
		this.count = 0;
	}
}
