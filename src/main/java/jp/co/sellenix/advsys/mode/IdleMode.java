/*
 * Shared singleton controller whose per-tick update draws nothing.
 */
package jp.co.sellenix.advsys.mode;

final class IdleMode
extends ModeController
{
	static IdleMode instance = new IdleMode();
	
	protected IdleMode(){}

	@Override
	protected final void update(){
	}
}
