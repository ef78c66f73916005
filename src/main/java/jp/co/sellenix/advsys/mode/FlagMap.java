/*
 * Maps name strings to integer flags from two tables: primary entries read as 1, secondary entries
 * as 4 or 8, unknown keys as 0. A key present in both tables yields 1 because getFlags checks
 * primary first.
 */
package jp.co.sellenix.advsys.mode;

public class FlagMap{
	protected java.util.HashMap primary;
	protected java.util.HashMap secondary;
	
	public FlagMap(){
		primary = new java.util.HashMap();
		secondary = new java.util.HashMap();
	}
	public final int getFlags(String key){
		if(primary.containsKey(key)) return ((Integer)primary.get(key)).intValue();	// 1
		if(secondary.containsKey(key)) return ((Integer)secondary.get(key)).intValue();	// 4|8
		return 0;
	}
	public final void setPrimary(String[] pri, String[] sec){
		primary.clear();
		if(pri != null){
			for(int i = 0, sz = pri.length; i < sz; i++){
				primary.put(pri[i], 1);
			}
		}
		secondary.clear();
		if(sec != null){
			for(int i = 0, sz = sec.length; i < sz; i++){
				primary.put(sec[i], 1);
			}
		}
	}
	/**
	 * Clears only the secondary table; a key listed in both arrays ends as 8 because the sec loop
	 * runs second.
	 */
	public final void setSecondary(String[] pri, String[] sec){
		secondary.clear();
		if(pri != null){
			for(int i = 0, sz = pri.length; i < sz; i++){
				secondary.put(pri[i], 4);
			}
		}
		if(sec != null){
			for(int i = 0, sz = sec.length; i < sz; i++){
				secondary.put(sec[i], 8);
			}
		}
	}
}
