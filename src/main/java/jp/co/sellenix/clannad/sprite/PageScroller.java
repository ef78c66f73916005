/*
 * Pages sprite groups horizontally in response to touch, keys and a button navigator. handleInput
 * is called once per frame and turns flick or drag flags, per-frame drag movement and key presses
 * into page moves; updateScroll plays the ScrollAnimator step by step and snaps all pages when it
 * ends. offsetX is the shared horizontal shift of every page, and page i rests at -(pageWidth *
 * i), e.g. -1600 for page 2 at the default width 800. Pages come from addPage and touch targets
 * from addHandler(s); reset empties both, and subclasses override the three hook methods.
 */
package jp.co.sellenix.clannad.sprite;

import java.util.ArrayList;

import jp.co.sellenix.androidlib.AppState;
import jp.co.sellenix.androidlib.input.TouchManager;
import jp.co.sellenix.androidlib.touch.TouchEvent;
import jp.co.sellenix.androidlib.util.ButtonNavigator;
import jp.co.sellenix.androidlib.util.Logger;

public class PageScroller {
	// ページの横幅
	public int pageWidth = 800;
	// 現在のページインデックス
	public int pageIndex = 0;
	// ドラッグ中？
	public boolean dragging = false;
	
	/**
	 * Raised by addPage to the largest loadId seen and never lowered.
	 */
	private int maxPageSize = 8;
	// 起動用タッチするスプライトたち
	private ArrayList handlers = new ArrayList(); // Sprite*
	/**
	 * handlers are touch targets tested in insertion order by handleTouch, where the first hit
	 * wins; pages holds one SpriteGroup per page, indexed by pageIndex.
	 */
	private ArrayList pages = new ArrayList(); // SpriteGroup*
	// スクローラ
	private ScrollAnimator scroller = new ScrollAnimator();
	
	// 現在の移動量
	public float offsetX = 0.0f;
	public float offsetY = 0.0f;
	
	/**
	 * Last accepted drag value; handleInput subtracts it from the next input and zeroes it on
	 * frames without drag input.
	 */
	private float lastInputX = 0.0f;
	private float lastInputY = 0.0f;
	
	// UI実装側でオーバーライドする
	public void onPageChange(int toPageIndex) {}
	// UI実装側でオーバーライドする
	public void onPageSettled(int fromPageIndex) {}
	// UI実装側でオーバーライドする
	public void onScrollBegin() {}
	
	public PageScroller() {
		this.pageIndex = 0;
		this.offsetX = 0.0f;
		this.offsetY = 0.0f;
	}
	
	public final void addHandler(Sprite sprite) {
		if (sprite != null) {
			handlers.add(sprite);
		}
	}
	
	public final void setCurrentPageActive(boolean state) {
		// Throws when no page has been added, since it indexes pages directly.
		SpriteGroup pageGroup = (SpriteGroup)pages.get(pageIndex);
		pageGroup.setVisible(state);
	}
	
	public final void addHandlers(Sprite[] sprites) {
		if (sprites != null) {
			final int handlerCount = sprites.length;
			if (sprites != null && sprites.length >= 0 + handlerCount) {
				for (int j=0; j<handlerCount; j++) {
					if (sprites[j] != null) {
						handlers.add(sprites[j]);
					}
				}
			}
		}
	}
	
	// @param sprites 子ページ
	public final void addPage(Sprite[] sprites, int saveId, int loadId, int chkNo) {
		pages.add(new SpriteGroup(sprites, saveId, loadId, chkNo));
		if (maxPageSize < loadId) {
			maxPageSize = loadId;
		}
	}
	  
	// 任意ページにスプライトを追加する
	// @param page ページ
	// @param sprite スプライト
	public final boolean routeToPage(int page, Sprite sprite) {
		// Accepts only indices up to the last page; returns false for a null sprite or a larger
		// index, otherwise the group's own add result.
		if (sprite != null && (page <= (pages.size()-1))) {
			SpriteGroup pageGroup = (SpriteGroup)pages.get(page);
			return pageGroup.add(sprite);
		}
		return false;
	}
	
	private void setPrevPageActive(boolean state) {
		// The first page has no previous group, so nothing changes there.
		if (pageIndex != 0) {
			SpriteGroup pageGroup = (SpriteGroup)pages.get(pageIndex-1);
			pageGroup.setVisible(state);
		}
	}

	public final void setNextPageActive(boolean state) {
		if (!isLastPage()) {
			SpriteGroup pageGroup = (SpriteGroup)pages.get(pageIndex+1);
			if (pageGroup != null) {
				pageGroup.setVisible(state);
			}	
		}
	}
	
    // 開放
	public final void reset() {
		// Each group is cleared before the list is emptied and each handler sprite is reset;
		// dragging, the animator and the last input values keep their state.
		int pageSize = pages.size();
		for (int i=0; i<pageSize; i++) {
			SpriteGroup pageGroup = (SpriteGroup)pages.get(i);
			pageGroup.clear();
		}
		pages.clear();
		int handlerCount = handlers.size();
		for (int j=0; j<handlerCount; j++) {
			Sprite handlerSp = (Sprite)handlers.get(j);
			handlerSp.reset();
		}
		handlers.clear();
		pageIndex = 0;
		offsetX = 0.0f;
		offsetY = 0.0f;
	}

    // 次のページへ移動する
	public final void scrollToNext(boolean instant) {
		if (isLastPage()) {
			return; 
		}
		// instant=true skips the guard against an ongoing drag or animation; otherwise the call is
		// ignored while either is active.
		if (instant || ((!dragging) && !scroller.isRunning())) {
			if ((pageIndex+1) < pages.size()) {
				scroller.stop();
				// Animates from the current offset to the next page's rest position over
				// fpsToFrameCount(500) frames; e.g. width 800 on page 1 goes from -800 to -1600.
				// pageIndex advances at once, so updateScroll snaps to the new page at the end,
				// and rewind is what activates the animator.
				scroller.start((int)offsetX, -(pageWidth *(pageIndex+1)), AppState.fpsToFrameCount(500)); 
				pageIndex++;
				scroller.rewind();
				
				// onPageChange then receives the index of the page just left (pageIndex-1 after
				// the increment).
				setCurrentPageActive(true);
				// ページ変更を通知する
				onPageChange(pageIndex-1);
			}
		}
		return;
	}

    // 前のページへ移動する
	public final void scrollToPrev(boolean instant) {
		if (isFirstPage()) {
			return; 
		}
		if (instant || ((!dragging) && !scroller.isRunning())) {
			if (pageIndex != 0) {
				scroller.stop();
				// Mirrors scrollToNext toward the previous page; onPageSettled receives the index
				// of the page just left.
				scroller.start((int)offsetX, -(pageWidth *(pageIndex-1)), AppState.fpsToFrameCount(500)); 
				pageIndex--;
				scroller.rewind();
				
				setCurrentPageActive(true);
				// ページ変更を通知する
				onPageSettled(pageIndex+1);
			}
		}
		return;
	}
	
	// 移動時
    public final boolean isScrolling() {
    	// A drag counts as scrolling until updateScroll clears dragging at the end of the snap
    	// animation.
    	return (dragging || scroller.isRunning());
    }

    // 現在の位置が先端ページ
	public final boolean isFirstPage() {
		return (pageIndex == 0);
	}
	
    // 現在の位置が末端ページ
	public final boolean isLastPage() {
		// False when there are no pages, because pageIndex 0 never equals -1.
		return ((pages != null) && (pageIndex == (pages.size()-1)));
	}
	
	// ページ数
	public final int getPageCount() {
		return (pages == null) ? 0 : pages.size();
	}
	
	private int handleTouch(int x, int y) {
		// Returns the id of the first handler whose hitTest passes, after calling its onTouched;
		// -1 when none is hit.
		int lastId = -1;
		final int count = handlers.size();
		for (int i=0; i<count; i++) {
			Sprite sprite = (Sprite)handlers.get(i);
			if (sprite.hitTest(x, y)) {
				lastId = sprite.getId();
				sprite.onTouched(x, y);
				break;
			}
		}
		return lastId;
	}

    // スクロール制御
	protected void updatePageStates() {
		// Runs when an animation ends: fires onScrollBegin, then makes the previous and next
		// groups visible where they exist; on the first or last page the missing side is skipped.
		onScrollBegin();
		if (isFirstPage()) {
			setPrevPageActive(false);
		}
		else {
			setPrevPageActive(true);
		}
		if (isLastPage()) {
			setNextPageActive(false);
		}
		else {
			setNextPageActive(true);
		}
	}

    // スクロール
	private void updateScroll() {
		// lastWidth is the current page's distance from page 0 and nextWidth is its rest offset;
		// pageIndex is already the target here, because scrollToNext/Prev and the drag snap below
		// update it when the animation starts.
		final int lastWidth = pageWidth * pageIndex;
		final int nextWidth = -(pageWidth * pageIndex);
		if (scroller.isRunning()) {
			// Every page moves by the constant step each frame and offsetX follows. At the end,
			// all groups get the exact rest translation and offsetX takes the animator's end
			// value, which removes float drift.
			final int scrollWidth = scroller.advance();
			final float step = scroller.getStepSize();
			final int pageCount = pages.size();
			for (int i=0; i<pageCount; i++) {
				final SpriteGroup pageGroup = (SpriteGroup)(pages.get(i));
				pageGroup.move(step, 0.0f);
			}
			offsetX += step;
			if (scroller.hasReachedEnd()) {
				for (int i=0; i<pageCount; i++) {
					final SpriteGroup pageGroup = (SpriteGroup)(pages.get(i));
					pageGroup.setTranslationX(nextWidth);
				}
				offsetX = scrollWidth;
				dragging = false;
				updatePageStates();
			}
		}
		else {
			// A drag with no running animation is resolved once into a snap animation; after
			// rewind the animator is running, so this branch is skipped until it finishes.
			if (dragging) {
				if (offsetX < 0.0f) {
					scroller.stop();
					final int scaledOffsetX = (int)offsetX;
					// Dragged left more than a quarter page past the current rest: e.g. width 800
					// on page 0 at offsetX -250 gives 250 - 0 > 200, so it animates to -800 and
					// moves to page 1; on the last page it springs back.
					if (Math.abs(scaledOffsetX) - lastWidth > (pageWidth/4)) {
						if ((pageIndex + 1) < pages.size()) {
							scroller.start(scaledOffsetX, -(pageWidth * (pageIndex + 1)), AppState.fpsToFrameCount(500));
							pageIndex++;
						}
						else {
	            			scroller.start(scaledOffsetX, -lastWidth, AppState.fpsToFrameCount(500));
						}
					}
					else {
	            		// Dragged right by more than a quarter page: e.g. on page 2 (rest -1600)
	            		// at -1350, -1350 + 1600 = 250 > 200, so it goes to page 1; on page 0 the
	            		// target is 0, and small drags spring back to the current rest.
	            		if (scaledOffsetX + lastWidth > (pageWidth/4)) {
							if (pageIndex == 0) {
	            				scroller.start(scaledOffsetX, lastWidth, AppState.fpsToFrameCount(500));
							}
							else {
								scroller.start(scaledOffsetX, -(pageWidth * (pageIndex-1)), AppState.fpsToFrameCount(500)); 
								pageIndex--;
							}
	            		}
	            		else {
	            			scroller.start(scaledOffsetX, -lastWidth, AppState.fpsToFrameCount(500));
	            		}
					}
					scroller.rewind();
				}
				else if (offsetX >= 0.0f) {
				    // With a non-negative offset, page 1 animates to page 0; other pages animate
				    // toward lastWidth or -lastWidth, which is 0 on page 0.
				    if (pageIndex == 1) {
				    	scroller.start((int)offsetX, -(pageWidth * (pageIndex - 1)), AppState.fpsToFrameCount(500));
				    	pageIndex--;
				    	if (pageIndex < 0) {
				    		pageIndex = 0;
				    	}
				    }
				    else {
					    if (pageIndex == 0) {
				    	    scroller.start((int)offsetX, lastWidth, AppState.fpsToFrameCount(500));
					    }
					    else {
				    	    scroller.start((int)offsetX, -lastWidth, AppState.fpsToFrameCount(500));
					    }
				    }
					scroller.rewind();
				}
			}
		}
	}

    // スクロール制御メインループ
	public int handleInput(ButtonNavigator buttonNav) {
		// Returns the id picked this frame through the navigator's selection or a touched handler;
		// it returns -1 while scrolling, on page moves or when nothing is picked.
		int chkNo = -1;
		if (buttonNav == null) {
			return chkNo;
		}

		buttonNav.updateInput();
		int groupCount = pages.size();
		if (groupCount != 0) {
			((SpriteGroup)pages.get(pageIndex)).releaseAll();
		}
		final int count = handlers.size();
		for (int i=0; i<count; i++) {
			((Sprite)handlers.get(i)).release();
		}
		
		// 次ページ＆前ページ
		TouchEvent touchState = TouchManager.getInstance().getState();
		// A flick flag moves back one page and a drag flag forward one, both with instant=true so
		// they apply even mid-animation; resetting the flags makes each gesture act once.
		if (touchState.flags.flicked) {
			buttonNav.select(-1);
			buttonNav.resetDefaultIndex();
        	scrollToPrev(true);
			touchState.flags.reset();
			return -1;
		}
        else if (touchState.flags.dragged) {
			buttonNav.select(-1);
			buttonNav.resetDefaultIndex();
        	scrollToNext(true);
			touchState.flags.reset();
			return -1;
        }
		// スクロール更新
		int dragX;
		// Horizontal movement counts only when the tracker's mmX exceeds 1 in magnitude; totalX is
		// taken and the tracker reset, so each frame reads fresh movement.
		if (Math.abs(touchState.tracker.mmX) > 1.0f) {
			dragX = (int)touchState.tracker.totalX;
			touchState.tracker.reset();
		}
		else {
			dragX = 0;
		}
		final int dragY = 0;
		if (dragX != 0) {
			float inputX = dragX;
			float inputY = dragY;
			// Manual dragging is ignored while an animation runs.
			if (!scroller.isRunning() && (!((Math.abs(inputX) < 1.0f) && (Math.abs(inputY) < 1.0f)))) {
				final float diffX = inputX - lastInputX;
				final float diffY = inputY - lastInputY;
				// A jump of more than 100 from the last accepted input is discarded for this frame
				// without moving any page.
				if ((diffX > 100.0f) || (diffX < -100.0f)) {
					buttonNav.select(-1);
					return -1;
				}
				Logger.debug("all[" + offsetX + "] -> input[" + diffX + "]");
				int pageGroupCount = pages.size();
				for (int i=0; i<pageGroupCount; i++) {
					SpriteGroup pageGroup = (SpriteGroup)pages.get(i);
					pageGroup.move(diffX, diffY);
				}
				dragging = true;
				offsetX += diffX;
				offsetY += diffY;
				lastInputX = inputX;
				lastInputY = inputY;
			}
			buttonNav.select(-1);
			return -1;
		}

		// Zeroed on frames with no drag input, so the first difference of the next drag is its raw
		// value.
		lastInputX = 0.0f;
		lastInputY = 0.0f;
        // Animation and drag-release snapping run only on frames without drag input; while an
        // animation runs, no key or selection input is handled.
        updateScroll();
        if (scroller.isRunning()) {
			return -1; 
		}
		// 前のページ
    	if (AppState.frameScheduler.isNewlyHeld(1024)) {
    		// Button code 1024 pages back and 2048 forward; either returns -1 even when already on
    		// the first or last page.
    		if (!isFirstPage()) {
				buttonNav.select(-1);
				buttonNav.resetDefaultIndex();
				scrollToPrev(false);
			}
			return -1;
		} 
		// 次のページ
		else if (AppState.frameScheduler.isNewlyHeld(2048)) {
			if (!isLastPage()) {
				buttonNav.select(-1);
				buttonNav.resetDefaultIndex();
				scrollToNext(false);
			}
			return -1;
		} 
		else {
			// キーパッドによる操作
			chkNo = buttonNav.getSelected();
			// A keypad selection returns its id only if the current page's triggerAt accepts it;
			// otherwise the stick position is hit-tested against the handlers.
			if ((chkNo != -1) && buttonNav.hasSelection()) {
				SpriteGroup currentPage = (SpriteGroup)pages.get(pageIndex);
				boolean result = currentPage.triggerAt(chkNo);
				if (result) {
				    return chkNo;
				}
			}
			// タッチ位置による操作
			if (buttonNav.hasStick()) {
				int x = (int)(buttonNav.getStickX());
				int y = (int)(buttonNav.getStickY());
				chkNo = handleTouch(x, y);
				if (chkNo == -1) {
					buttonNav.select(-1);
				}
			}
		}
		// 選択されたIDを返却
		return chkNo;
	}
}
