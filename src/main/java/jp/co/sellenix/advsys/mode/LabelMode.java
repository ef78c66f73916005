/*
 * Singleton controller that shows a text label for the active mode, with rollback taking
 * precedence over skip and skip over auto.
 */
package jp.co.sellenix.advsys.mode;

import jp.co.sellenix.androidlib.AppState;
import jp.co.sellenix.androidlib.graphics.TextArea;

/**
 * A/S/B のラベルを全角文字で表示する
 *
 */
final class LabelMode
extends ModeController
{
	static LabelMode instance = new LabelMode();
	
	TextArea label;					// ラベル用文字エリア
	String text;	// ラベル文字列

	protected LabelMode(){
		label = null;
		text = "";
	}

	@Override
	protected final void update(){
		if(label == null){
			// Created lazily on the first update after construction or after hide.
			label = new TextArea(24, AppState.viewport.getDesignHeight() - 96 - 10, 0, 800, 24);
		}
		label.setPriority(getTopOffset());
		
		String str = "";
		boolean en = true;
		if(isRollback()){
			str = "Ｂａｃｋ";
		}else if(isSkip()){
			str = "Ｓｋｉｐ";
		}else if(isAuto()){
			str = "Ａｕｔｏ";
			// The auto label is disabled while the message window is closed; the other labels,
			// including the empty one, stay enabled.
			en = isMsgWinOpened();
		}
		// ラベルを変更する際は、全文字のアルファを 255 へ設定
		if(!text.equals(str)){
			// Text and alpha are reset only when the label changes, not on every frame.
			text = str;
			label.setText(text);
			label.setAllCharAlpha(255);
		}
		label.setEnabled(en);
	}

	public final void hide(){
		if(label != null) label.release();
		label = null;
		text = "";
	}
}
