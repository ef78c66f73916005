/*
 * Runnable posted to the UI handler that inflates the name dialog layout, attaches it to the
 * owner's builder and stores the view and the created dialog on the owner; the task polls
 * isDialogCreated to see that it has run.
 */
package jp.co.sellenix.advsys.mode;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import jp.co.sellenix.androidlib.AppState;
import jp.co.sellenix.androidlib.LayoutIds;
import jp.co.sellenix.androidlib.ViewIds;

final class DialogCreator implements Runnable{
	final NameChangeDialog owner;
	DialogCreator(NameChangeDialog dialog){
		owner = dialog;
	}
	public final void run(){
		LayoutInflater inflater = (LayoutInflater)AppState.activity.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View dialogsif = inflater.inflate(LayoutIds.nameDialog, (ViewGroup)AppState.activity.findViewById(ViewIds.dialogRoot));
		owner.builder.setView(dialogsif);
		owner.dialogView = dialogsif;
		// Assigned last, so a non-null dialog means dialogView is already set for bindDialog.
		owner.dialog = owner.builder.create();
	}
}
