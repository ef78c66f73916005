/*
 * Holds the state of the name-entry dialog, which the task thread and the UI thread share.
 * createDialog posts DialogCreator, bindDialog wires the buttons and text watchers and posts
 * DialogShower, and the task polls isActive and getResult. The watchers hold the edited text;
 * validate checks it against the owner's FlagMap and can raise a confirmation alert through
 * showError, whose answer lands in okChosen, cancelChosen and dismissPending. OK sets confirmed,
 * while the default button or a cancel sets dismissed.
 */
package jp.co.sellenix.advsys.mode;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import jp.co.sellenix.androidlib.AppState;
import jp.co.sellenix.androidlib.ResourceIds;
import jp.co.sellenix.androidlib.ViewIds;

final class NameChangeDialog
implements android.content.DialogInterface.OnCancelListener, android.content.DialogInterface.OnDismissListener, android.view.View.OnClickListener
{
	final NameChangeTask owner;
	
	NameTextWatcher nameWatcher, readingWatcher;
	final String defaultName, defaultReading;
	
	/**
	 * Indices 0 to 5 are the clash warnings that validate picks; 6 and 7 wrap the default name in
	 * the voice-off confirmation.
	 */
	private final String messages[] =
	{
		"同じ苗字の主要人物がいますがこのままでよろしいですか？",	//0
		"同じ名前の主要人物がいますがこのままでよろしいですか？",	//1
		"同じ苗字と名前の主要人物がいますがこのままでよろしいですか？",	//2
		"同じ苗字のちょい役がいますがこのままでよろしいですか？",	//3
		"同じ名前のちょい役がいますがこのままでよろしいですか？",	//4
		"同じ苗字と名前のちょい役がいますがこのままでよろしいですか？",	//5
		"名前を「",	//6
		"」以外に変更するとボイスがオフになります。ボイスの出力をオフにしてもよろしいですか？",	//7
		"ボイスの出力をオンにするには、主人公の名前を「",	//8
		"」へ戻す必要があります。名前を初期化してもよろしいですか？"	//9
	};

	private volatile boolean pending;
	private volatile boolean dirty;
	volatile boolean dismissed;	// ダイアログが閉じられたか
	volatile boolean shown;		// ダイアログが表示されたか。表示されているかとは違う。
	volatile boolean confirmed;	// ダイアログでOKがクリックされたか

	boolean handled;	// ダイアログはイベント処理したか
	
	EditText readingField;
	EditText nameField;
	View dialogView;

	
	/**
	 * Text for the next alert, read by AlertShower when it runs on the UI thread.
	 */
	public String pendingMessage;
	public boolean okChosen;
	public boolean cancelChosen;
	/**
	 * True while an alert is up and no button has been chosen; the alert's dismiss listener treats
	 * it still being true as a cancel.
	 */
	public boolean dismissPending;
	
	private View.OnClickListener okListener;
	private View.OnClickListener resetListener;
	private View.OnClickListener clearListener;
	
	/**
	 * Created by createDialog; the dialog itself is set later by DialogCreator on the UI thread.
	 */
	public AlertDialog.Builder builder;
	public AlertDialog dialog;


	public NameChangeDialog(NameChangeTask t){
		pending = false;
		dirty = false;
		dismissed = false;
		shown = false;
		confirmed = false;

		readingField = null;
		nameField = null;
		
		nameWatcher = null;
		readingWatcher = null;
		
		pendingMessage = new String();
		dismissPending = false;
		
		cancelChosen = okChosen = false;
		
		okListener = new OkClickListener(this);
		resetListener = new DefaultClickListener(this);
		clearListener = new ClearClickListener(this);
		
		builder = null;
		dialog = null;

		owner = t;
		// 元の名前
		defaultName = new String(AppState.appContext.getResources().getString(ResourceIds.defaultName));
		defaultReading = new String(AppState.appContext.getResources().getString(ResourceIds.defaultReading));
		
		nameWatcher = new NameTextWatcher(t, t.originalName);
		readingWatcher = new NameTextWatcher(t, t.originalReading);
	}
	

	/**
	 * Restarts the search one past each hit, so overlapping matches count: one space searched in
	 * three spaces counts 3. The loop bound caps the count at the text length.
	 */
	private static int countOccurrences(String text, String sub)
	{
		int cnt = 0, idx = 0;
		for(int n = 0; n < text.length(); n++)
		{
			idx = text.indexOf(sub, idx);
			if(idx == -1) break;
			idx++;
			cnt++;
		}
		return cnt;
	}

	/*
	 * 警告を表示する
	 */
	private void showError(String str)
	{
		// The choice flags are reset before posting so an answer from an earlier alert is not
		// read; the alert appears later on the UI thread.
		pendingMessage = str;
		dismissPending = true;
		cancelChosen = false;
		okChosen = false;
		AppState.messageHandler.post(new AlertShower(this));
	}

	/**
	 * Clearing shown lets isActive go false once the dialog reports it is no longer showing.
	 */
	final void dismissDialog(){
		if(dialog != null){
			dialog.dismiss();
			shown = false;
		}
	}

	public final void createDialog()
	{
		// Only the builder is prepared here; the layout and dialog are made by DialogCreator, so
		// isDialogCreated stays false until that has run.
		builder = new AlertDialog.Builder(AppState.activity);
		builder.setTitle(AppState.appContext.getResources().getString(ResourceIds.nameDialogTitle));
		builder.setMessage(AppState.appContext.getResources().getString(ResourceIds.nameDialogMessage));
		builder.setCancelable(false);
		dialog = null;
		
		handled = false;
		
		AppState.messageHandler.post(new DialogCreator(this));
	}
	/**
	 * 名前入力ダイアログを閉じて破棄する
	 */
	public final void closeDialog(){
		// Drops both references, so isDialogCreated is false afterwards and a later createDialog
		// starts fresh.
		if(dialog != null){
			dialog.dismiss();
			dialog = null;
		}
		builder = null;
	}
	
	public final boolean isNameDefault(){
		// Both parts must match the resource defaults exactly.
		return (nameWatcher.getText().compareTo(defaultName) == 0) && (readingWatcher.getText().compareTo(defaultReading) == 0);
	}
	
	/*
	 * 現在入力中の苗字を提供
	 */
	public final String getName(){
		return nameWatcher.getText();
	}
	
	/*
	 * 現在入力中の名前を提供
	 */
	public final String getReading(){
		return readingWatcher.getText();
	}
	public final boolean isDialogCreated(){
		return (dialog != null);
	}
	public final boolean isDialogShowing(){
		return (dialog != null) ? dialog.isShowing() : false;
	}

	public final boolean bindDialog(){
		// Must follow DialogCreator, since dialogView and dialog are set there; returns false
		// until then.
		if(dialog == null) return false;
		dialog.setOnCancelListener(this);
		dialog.setOnDismissListener(this);
		((Button)dialogView.findViewById(ViewIds.okButton)).setOnClickListener(okListener);
		((Button)dialogView.findViewById(ViewIds.defaultButton)).setOnClickListener(resetListener);
		((Button)dialogView.findViewById(ViewIds.clearButton)).setOnClickListener(clearListener);
		// 名前初期設定
		readingField = (EditText)dialogView.findViewById(ViewIds.readingEdit);
		nameField = (EditText)dialogView.findViewById(ViewIds.nameEdit);
		// The fields are filled before the watchers are attached, so this setText is not recorded
		// as an edit.
		nameField.setText(nameWatcher.getText());
		readingField.setText(readingWatcher.getText());
		// イベントリスナ登録
		nameField.addTextChangedListener(nameWatcher);
		readingField.addTextChangedListener(readingWatcher);

		// Outcome flags are reset here, so each binding starts with no result.
		dismissed = confirmed = false;
		handled = false;

		AppState.messageHandler.post(new DialogShower(this));
		
		return true;
	}
	public final boolean isActive(){
		// Inactive when there is no dialog, or when it is neither showing nor marked shown, e.g.
		// after dismissDialog has cleared shown and the window has gone.
		return !((dialog == null) || (!dialog.isShowing() && !shown));
	}
	public final int getResult(){
		// 1000 means closed by OK, 1001 closed without OK, and 1002 anything else, such as still
		// shown. OkClickListener sets confirmed true and dismissed false, and dismissDialog clears
		// shown, giving 1000.
		if(!shown && confirmed && !dismissed) return 1000;
		if(!shown && !confirmed && dismissed) return 1001;
		return 1002;
	}
	public final void close(){
		dismissDialog();
	}
	
	
	public final boolean validate(){
		// v1 and v2 hold the FlagMap flags for name and reading, with 0 meaning no match.
		int v1 = 0;
		int v2 = 0;

		String curName = nameWatcher.getText();
		// An empty name falls back to the resource default and counts as no clash.
		if(curName == null || curName.length() == 0){
			nameWatcher.setText(defaultName);
			v1 = 0;
		}else{
			int res = owner.flagMap.getFlags(curName);
			if(res == 0){
				// 全角・半角スペースしか入力していない予感
				if((countOccurrences(curName, " ") + countOccurrences(curName, "　")) == curName.length()){
					// Reached when every character is a half-width or full-width space; two
					// full-width spaces count 2 for a length of 2.
					nameWatcher.setText(defaultName);
				}
				v1 = 0;
			}else{
				v1 = res;
			}
		}

		String curReading = readingWatcher.getText();
		if(curReading == null || curReading.length() == 0){
			readingWatcher.setText(defaultReading);
			v2 = 0;
		}else{
			// The reading goes through the same steps as the name, with its own default.
			int res = owner.flagMap.getFlags(curReading);
			if(res == 0){
				if((countOccurrences(curReading, " ") + countOccurrences(curReading, "　")) == curReading.length()){
					readingWatcher.setText(defaultReading);
				}
				v2 = 0;
			}else{
				v2 = res;
			}
		}
		
		// With no clash, a name that differs from the default still needs confirmation: showError
		// posts the alert and false keeps OK from closing the dialog.
		if((v1 == 0) && (v2 == 0)){
			if(!isNameDefault()){
				// 変更してた
				showError(new StringBuilder().append(messages[6]).append(defaultName).append(defaultReading).append(messages[7]).toString());
				return false;
			}
			return true;
		}
		// 入力した名前重複・入力した苗字重複・該当するモブ指名有り
		int messageId =
			(v1 == 1 && v2 == 1) ? 2 :
			(v1 == 4 && v2 == 8) ? 5 :
			(v1 == 1) ? 0 :
			(v2 == 1) ? 1 :
			(v1 == 4) ? 3 :
			(v2 == 8) ? 4 : 2;
		// Both flagged 1 picks 2, name 4 with reading 8 picks 5, then name 1 picks 0, reading 1
		// picks 1, name 4 picks 3 and reading 8 picks 4; any other mix, e.g. name 8 with reading
		// 0, falls back to 2.
		showError(messages[messageId]);
		return false;
	}
	

	/**
	 * Sets handled so the dismiss that follows a cancel leaves the flags alone.
	 */
	@Override
	public final void onCancel(DialogInterface dialog) {
		handled = true;				// ダイアログはイベント処理済み
		dismissed = true;			// ダイアログはキャンセルされてクローズされた
		shown = false;				// ダイアログは表示されていない
	}

	/**
	 * Required by View.OnClickListener; the buttons use their own listeners instead.
	 */
	@Override
	public final void onClick(View v) {
	}

	/**
	 * Covers dismissals that no button or cancel handled, recording them as closed without OK.
	 */
	@Override
	public final void onDismiss(DialogInterface dialog) {
		if(!handled){				// キャンセル時には呼び出されない！
			dismissed = true;		// ダイアログはキャンセルされてクローズされた
			shown = false;			// ダイアログは表示されていない
		}
	}
}
