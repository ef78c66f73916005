/*
 * Three boolean states, enabled, visible and dirty, all false at construction and tied to the
 * AdvMachine passed in.
 */
package jp.co.sellenix.advsys;

final class FlagSet {
	final AdvMachine owner;
	
	public boolean enabled;
	
	public boolean visible;
	
	public boolean dirty;
	
	FlagSet(AdvMachine m) {
		this.owner = m;
		this.enabled = false;
		this.visible = false;
		this.dirty = false;
	}
	
}
