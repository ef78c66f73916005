/*
 * Screen task that runs the name dialog as a polled state machine on its own thread. It refreshes
 * the saved names, creates and binds the dialog, waits until it shows and then until it closes,
 * and on an OK result stores the new names and writes the save file. Each pass yields, and a stop
 * request or the runner halting ends the loop; after the loop the dialog is closed, waited on and
 * released.
 */
package jp.co.sellenix.advsys.mode;

import jp.co.sellenix.advsys.save.SaveData;
import jp.co.sellenix.androidlib.AppState;
import jp.co.sellenix.androidlib.screen.ScreenBase;
import jp.co.sellenix.androidlib.util.Logger;

/**
 * 名前変更
 */
public final class NameChangeTask
extends ScreenBase
{
	
	NameChangeDialog dialog;
	String originalName;
	String originalReading;
	
	public FlagMap flagMap;
	
	public NameChangeTask(ScreenBase prev, FlagMap fm){
		super(prev);
		originalName = new String(SaveData.getInstance().getTitle());
		originalReading = new String(SaveData.getInstance().getSubtitle());
		dialog = new NameChangeDialog(this);
		// A null map gives an empty FlagMap, so every name validates as no clash.
		if(fm == null) flagMap = new FlagMap();
		else flagMap = fm;
	}
	@Override
	protected final void execute3(){
		boolean completed = false;
		for(int s = 0; canRun() && !completed; ){
			switch(s){
			case 0:
				originalName = SaveData.getInstance().getTitle();
				originalReading = SaveData.getInstance().getSubtitle();
				dialog.createDialog();
				s++;
				break;
			case 1:
				if(dialog.isDialogCreated()){
					dialog.bindDialog();
					
					s++;
				}
				break;
			case 2:
				if(dialog.isDialogShowing()) s++;
				break;
			case 3:
				if(!dialog.isActive()) s++;
				break;
			case 4:
				if(dialog.getResult() == 1000){	// 変更した
					if(AppState.debugMode) AppState.messageHandler.post(new NameChangeToast(this));
					
					Logger.info("名前変更\u3000苗字[" + dialog.getName() + "] 名前[" + dialog.getReading() + "] 状態[" + (dialog.isNameDefault() ? "デフォルト]" : "名前変更済み]"));

					// The message window setting follows whether the names are back at their
					// defaults.
					SaveData.getInstance().settings.messageWindowVisible = dialog.isNameDefault();
					SaveData.getInstance().setNames(dialog.getName(), dialog.getReading());
					
					SaveData.getInstance().writeFile();
				}
				completed = true;
				break;
			}
			yieldNow();
			if(isStopRequested()) break;
		}
		/// クローズさせる
		dialog.close();
		/// クローズ待ち
		while(dialog.isActive()){
			yieldNow();
		}
		/// クローズ処理
		dialog.closeDialog();
	}

}
