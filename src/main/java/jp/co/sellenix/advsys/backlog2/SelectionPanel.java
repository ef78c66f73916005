/*
 * Shows up to four choice text rows, a title bar and a cursor sprite for a backlog entry, and
 * works out their size and place on screen. initialize builds the parts, and loadChoices fills the
 * rows from BacklogData, measures them, then calls layout and shows them. reset hides the parts
 * and release frees them. The left, top, panelHeight and lineText fields are shared between these
 * methods, so loadChoices has to run after initialize.
 */
package jp.co.sellenix.advsys.backlog2;

import jp.co.sellenix.advsys.backlog.BacklogData;
import jp.co.sellenix.advsys.backlog.BacklogTask;
import jp.co.sellenix.advsys.save.SaveData;
import jp.co.sellenix.androidlib.AppState;
import jp.co.sellenix.androidlib.graphics.Sprite;
import jp.co.sellenix.androidlib.graphics.TextArea;
import jp.co.sellenix.androidlib.graphics.Texture;

/** <p>選択肢パネルクラス
*/
final class SelectionPanel {
	private static final int PARTS_MARGIN = 15;
	private static final int CHOICE_Y_SPACE = 14;

	TextArea[] items = null;
	String     lineText = null;
	
	Sprite titleBar = null;
	Sprite cursor = null;
	
	/**
	 * A value of -1 means no choice is loaded; reset sets it back to -1.
	 */
	private int selectedIndex = -1;
	
	private int left = 0;
	private int top = 0;
	
	private int maxItemWidth = 0;
	private int panelHeight = 0;

	private int focus = -1;

	/** コンストラクタ
	*/
	SelectionPanel() {
	}

	/** 破棄処理
	*/
	public void release() {
		if (titleBar != null) {
			titleBar.release();
			titleBar = null;
		}
		
		if (cursor != null) {
			cursor.release();
			cursor = null;
		}
		
		if (items != null) {
			for (int i = 0, n = items.length; i < n; i++) {
				if (items[i] != null) {
					items[i].release();
				}
				items[i] = null;
			}
			items = null;
		}
	}
	
	/** フォーカスを設定します。
	*/
	public void setFocus(int index) {
		focus = index;
	}

	/** 位置を設定します。
	*/
	public void layout(int x, int y) {
		left = x;
		top = y;
		// Rows start PARTS_MARGIN below top. CHOICE_Y_SPACE goes only before a row after the first
		// with nonzero height. Example: top 100 and heights 28, 0, 28, 0 put the rows at 115, 143,
		// 157 and 185, and the title bar at 200.
		y += PARTS_MARGIN;
		if (items != null) {
			for (int i = 0, n = items.length; i < n; i++) {
				if (items[i] != null) {
					int h = items[i].getTextHeight();
					if (i > 0 && h > 0)  {
						y += CHOICE_Y_SPACE;
					}
					
					items[i].setPosition(63, y);
					y += h;
				}
			}
		}
		y += PARTS_MARGIN;
		
		if (titleBar != null) {
			titleBar.setPosition(-10, y);
		}
		
		if (cursor != null) {
			// The cursor is centred within panelHeight below top. It is pushed off screen to x
			// Integer.MAX_VALUE unless the entry has line text.
			y = (panelHeight - cursor.getHeight()) / 2;
			int px = hasText() ? 10 : Integer.MAX_VALUE;
			cursor.setPosition(px, y + top);
		}
	}
	
	public void setVisible(boolean enabled) {
		if (items != null) {
			for (int i = 0, n = items.length; i < n; i++) {
				if (items[i] != null) {
					items[i].setEnabled(enabled);
				}
			}
		}
		if (titleBar != null) {
			titleBar.setEnabled(enabled);
		}
		if (cursor != null) {
			cursor.setEnabled(enabled);
		}
	}
	
	
	/** 選択肢データをロードします。
	*/
	public boolean loadChoices(int selectedIndex, BacklogData data) {
		if (items != null) {
			reset();
			this.selectedIndex = selectedIndex;
			int n = items.length;
			maxItemWidth = 0;
			// The start height is the title bar height minus 2 (or 1 without a bar) plus both
			// margins. Row heights and gaps are added as in layout. Example: a 4 high bar and two
			// rows of 28 give 2+30+28+28+14=102.
			panelHeight = (titleBar == null) ? 1 : (titleBar.getHeight() - 2);
			panelHeight += PARTS_MARGIN * 2;
			for (int i = 0; i < n; i++) {
				TextArea v = items[i];
				if (v != null) {
					String head = data.getName(i);
					String body = data.getValue(i);
					if (head == null) {
						head = "";
					}
					if (body == null) {
						body = "";
					}
					// A null name or value counts as empty, and the active task may rewrite the
					// joined text.
					String text = head + body;

					BacklogTask task = NormalBacklogTask.activeTask;
					if (task != null) {
						text = task.convertMessage(text);
					}
					v.setText(text);
					v.setAllCharAlpha(255);
					v.setEnabled(true);

					int w = v.getTextWidth();
					int h = v.getTextHeight();

					if (w > maxItemWidth) {
						maxItemWidth = w;
					}
					panelHeight += h;
					if (i > 0 && h > 0) {
						panelHeight += CHOICE_Y_SPACE;
					}
					
				}
			}
			
			// This must be set before layout, because hasText decides where the cursor goes.
			lineText = data.getText();
	
			// reset hid everything, so the parts are placed again at the stored position and
			// enabled.
			layout(this.left, this.top);
			setVisible(true);

			return true;
		}
		// False is returned only when initialize has not yet created the rows.
		return false;
	}
	
	/** 選択肢の表示部品を生成します。
	*/
	public boolean initialize(Texture texture, int layer) {
		int screenWidth = AppState.viewport.getDesignWidth();
		int screenHeight = AppState.viewport.getDesignHeight();
		// Releasing first frees the sprites of any earlier initialize call.
		release();
		items = new TextArea[4];
		for (int i = 0; i < items.length; i++) {
			// The row width leaves room for the x offset of 63 used in layout. Each row waits
			// below the screen until layout places it.
			TextArea v = new TextArea(28, left, top, screenWidth - 63 - 28, screenHeight);
			items[i] = v;
			v.enableClip();
			v.setPosition(0, screenHeight + 100);
			v.setPriority(layer);
		}
		if (texture != null) {
			titleBar = new Sprite();
			titleBar.setTexture(texture, layer);
			titleBar.setClip(3, 44, 16, 4);
			// The bar is 20 wider than the screen and is drawn at x -10, so it overhangs each edge
			// by 10.
			titleBar.setSize(screenWidth + 20, 4);
			cursor = new Sprite();
			cursor.setTexture(texture, layer);
			cursor.setClip(22, 1, 38, 37);
			cursor.setPosition(screenWidth + 10, 0);
		} else {
			// テクスチャが無い場合は半透明の白い矩形で代用
			titleBar = new Sprite();
			titleBar.initSize(screenWidth + 20, 4, layer);
			titleBar.setColor(255, 255, 255, 160);
			cursor = new Sprite();
			cursor.initSize(38, 37, layer);
			cursor.setColor(255, 255, 255, 160);
			cursor.setPosition(screenWidth + 10, 0);
		}
		return true;
	}
	
	/** リセットします。
	*/
	public void reset() {
		selectedIndex = -1;
		panelHeight = 0;
		maxItemWidth = 0;
		lineText = null;
		
		if (items != null) {
			for (int i = 0, n = items.length; i < n; i++) {
				if (items[i] != null) {
					items[i].clear();;
				}
			}
		}
		if (titleBar != null) {
			// Moving the sprites to x Integer.MAX_VALUE keeps them off screen until the next
			// layout.
			titleBar.setPosition(Integer.MAX_VALUE, 0);
		}
		if (cursor != null) {
			cursor.setPosition(Integer.MAX_VALUE, 0);
		}
		setVisible(false);
	}


	/** セリフの有無を返します。
	*/
	public boolean hasText() {
		return (lineText != null && lineText.length() > 0);
	}
	
	/** セリフ再生を行います。
	*/
	public void playVoice() {
		// With no line text, any playing voice is stopped. Otherwise the line plays only when
		// messageWindowVisible is on.
		if (!hasText()) {
			AppState.soundManager.voicePlayer.stop();
		}
		else {
			if (SaveData.getInstance().settings.messageWindowVisible) {
				AppState.soundManager.playVoice(lineText);
			}
		}
	}
	
	/** 選択済み番号を返します。
	*/
	public int getSelectedIndex() {
		return selectedIndex;
	}
	/** フォーカスインデックスを返します。
	*/
	public int getFocus() {
		return focus;
	}
	/** X座標を返します。
	*/
	public int getLeft() {
		return left;
	}
	/** Y座標をを返します。
	*/
	public int getTop() {
		return top;
	}
	/** 項目の最大幅を返します。
	*/
	public int getMaxItemWidth() {
		return maxItemWidth;
	}
	
	/** パネルの高さを返します。
	*/
	public int getPanelHeight() {
		return panelHeight;
	}
}
