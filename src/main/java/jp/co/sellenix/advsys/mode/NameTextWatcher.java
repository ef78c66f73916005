/*
 * Tracks one edit field's text for the name dialog: onTextChanged copies in each change, and
 * setText lets the dialog overwrite it while ignoring null. The edited flag is set on each change
 * and cleared by getText.
 */
package jp.co.sellenix.advsys.mode;

import android.text.Editable;
import android.text.TextWatcher;

import jp.co.sellenix.androidlib.util.Logger;

final class NameTextWatcher
implements TextWatcher
{
	final NameChangeTask owner;
	private String text;
	private boolean edited;
	
	public NameTextWatcher(NameChangeTask task, String defvalue){
		owner = task;
		text = new String();
		edited = false;
		// A null start value leaves the text empty.
		if(defvalue != null) text = defvalue;
	}
	public final String getText(){
		edited = false;
		return text;
	}
	public final void setText(String value){
		if(value != null) text = value;
	}

	@Override
	public void afterTextChanged(Editable s) {
		Logger.info("EDIT[" + s.toString() + "]");
		edited = true;
	}
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		text = s.toString();
	}
}
