/*
 * Runnable that shows the created dialog on the UI thread and then records that it has been shown.
 */
package jp.co.sellenix.advsys.mode;

final class DialogShower implements Runnable{
	final NameChangeDialog owner;
	DialogShower(NameChangeDialog dialog){
		owner = dialog;
	}
	public final void run(){
		owner.dialog.show();
		owner.shown = true;
	}
}
