/*
 * Base for the mode indicators: it holds the set of active modes and a host machine, and tick runs
 * the subclass update, which reads those flags and getTopOffset. The setters only change the set,
 * and nothing is drawn until the next tick.
 */
package jp.co.sellenix.advsys.mode;

import jp.co.sellenix.advsys.AdvMachine;

public abstract class ModeController{
	private java.util.EnumSet<Mode> modes;
	private AdvMachine host;
	
	public ModeController(){
		modes = java.util.EnumSet.noneOf(Mode.class);
		host = null;
	}
	
	public static ModeController idleInstance(){
		return IdleMode.instance;
	}
	public static ModeController labelInstance(){
		return LabelMode.instance;
	}
	
	private void setMode(Mode m, boolean on){
		if(on){
			modes.add(m);
		}else{
			modes.remove(m);
		}
	}
	
	public final void setHost(AdvMachine adv){
		host = adv;
		// Detaching the host also releases the shared label, whichever instance the call is made
		// on.
		if(adv == null) LabelMode.instance.hide();
	}
	public final void setAuto(boolean on){
		setMode(Mode.Auto, on);
	}
	public final void setSkip(boolean on){
		setMode(Mode.Skip, on);
	}
	protected abstract void update();
	public final void setRollback(boolean on){
		setMode(Mode.Rollback, on);
	}
	public final int getTopOffset(){
		// Without a host the priority is 48; with one it is 16 below the host's getCgRefTime
		// value.
		return (host == null)? 16 * 3 : host.getCgRefTime() - 16;
	}
	public final void setMsgWinOpened(boolean on){
		setMode(Mode.MsgWinOpend, on);
	}
	public final boolean isAuto(){
		return modes.contains(Mode.Auto);
	}

	public final boolean isSkip(){
		return modes.contains(Mode.Skip);
	}
	public final boolean isRollback(){
		return modes.contains(Mode.Rollback);
	}
	public final boolean isMsgWinOpened(){
		return modes.contains(Mode.MsgWinOpend);
	}
	
	public final void tick(){
		update();
	}
	public final void reset(){
		// Clears every mode flag but keeps the host.
		modes.clear();
	}
}
