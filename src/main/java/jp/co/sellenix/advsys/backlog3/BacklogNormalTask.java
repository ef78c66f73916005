/*
 * Shows a save/load slot list as a dimmed panel that slides down from the top of the screen with a
 * footer bar at its bottom edge, lets the user scroll and pick a slot, confirms it in a dialog,
 * then slides the panel back up. loadSaveTexture and createSprites build a fixed ring of
 * SaveSlotView objects plus sprites. resetState then assigns slots to views starting from the
 * latest one. waitForTurn runs a per-frame state machine over TransitionType (SlideIn, Normal,
 * DragKnob, SlideOut, ToFinish), yielding each frame. All layout methods share mScrollY, the
 * footer's top y, and the live ring range mFirstView..mLastView. Confirmation runs through
 * SaveConfirmTask on the message handler, and this task polls volatile flags until the dialog's
 * static callbacks clear them.
 */
package jp.co.sellenix.advsys.backlog3;

import jp.co.sellenix.advsys.backup.SaveDataManager;
import jp.co.sellenix.advsys.backup.SaveLoadMode;
import jp.co.sellenix.advsys.backup.SaveLoadTask;
import jp.co.sellenix.advsys.save.SaveData;
import jp.co.sellenix.androidlib.AppState;
import jp.co.sellenix.androidlib.StackEntry;
import jp.co.sellenix.androidlib.d.FrameScheduler;
import jp.co.sellenix.androidlib.graphics.Sprite;
import jp.co.sellenix.androidlib.graphics.Texture;
import jp.co.sellenix.androidlib.touch.TouchEvent;
import jp.co.sellenix.androidlib.screen.ScreenBase;
import jp.co.sellenix.androidlib.util.LinearScroller;
import jp.co.sellenix.androidlib.util.Logger;
import jp.co.sellenix.androidlib.util.Scroller;
import jp.co.sellenix.androidlib.util.SharedInstance;

/**
 * Views form a ring: the live range runs from mFirstView forward, wrapping, to mLastView.
 * mExtraLines counts the slots before the one in mFirstView, and mLastIndex is the slot in
 * mLastView. mSelection is a view index into mEntries, not a slot number. mTransitionDelta is
 * pixels per frame: positive while sliding in, negative while sliding out.
 */
@SuppressWarnings("nls")
public class BacklogNormalTask extends SaveLoadTask implements StackEntry {
  /** アタッチされたテクスチャ */
  private Texture mTexture = null;

  /** 周囲背景を半透明で暗くするスプライト */
  private Sprite mBackground = null;

  /** フッタ画像 */
  private Sprite mFooter = null;

  /** 選択中項目のハイライト */
  private Sprite mHighlight = null;

  /** スクロールノブレール画像 */
  private Sprite mKnobRail = null;

  /** スクロールつまみ画像 */
  private Sprite mKnob = null;

  /** オーバーレイ用スプライト */
  private Sprite mOverlay = null;

  /** セーブスロットビュー */
  private SaveSlotView[] mEntries = null;

  /** 最初のエントリビューのインデックス */
  private int mFirstView = 0;
  /** 最後に有効になっているエントリビューのインデックス */
  private int mLastView = 0;
  /** 先頭ビューに表示しているスロット番号（それより前にあるスロット数） */
  private int mExtraLines = 0;
  /** 最後のビューに表示しているスロット番号 */
  private int mLastIndex = 0;
  /** 画面全体の表示位置 */
  private int mScrollY = 0;

  /** スクロール用 */
  private Scroller mScroller = new Scroller(SharedInstance.instance);

  /** ハイライトのフェード */
  private LinearScroller mFade = new LinearScroller(SharedInstance.instance);

  /** スライド速度の既定値 */
  private int mTransitionPeriod = 0;
  /** 1フレームあたりのスライド量 */
  private int mTransitionDelta = 0;

  /** タッチイベントでドラッグが検知されたか */
  private boolean mDraggingActive = false;
  /** キャンセル指示が行われたか */
  private boolean mDidCancel = false;

  /** ドラッグ開始位置 */
  private float mKnobDragStart;
  /** 前回のドラッグ位置 */
  private float mKnobDragPosition;

  /** タスクの状態 */
  private TransitionType mTransitionType = TransitionType.None;

  /** 背景の透明度 */
  private int mFadeAlphaMin = 0xbf;

  /** 無選択を表す値 */
  private int kNoSelection = -1;
  /** 選択エントリインデックス */
  private int mSelection = kNoSelection; // 0origin

  /** 最新スロットから選択を始めるか */
  private boolean mBringSelectionForward = false;

  /** 最新のセーブスロット番号 */
  private int mCurrentPage = -1;

  /** ダイアログ表示中 */
  volatile boolean mTaskShowReady = false;
  /** タスク終了 */
  volatile boolean mDidTaskFinish = false;

  /** ダイアログで対象とするスロット番号 */
  volatile int mDialogTaskIndex = 0;

  /**
   * コンストラクタ
   *
   * @param localTopState
   *         付随している画面
   */
  public BacklogNormalTask(final ScreenBase localTopState) {
    // 基底クラスの初期化
    super(localTopState);
  }

  /**
   * 画面内に見えている最も上のビューを探す
   *
   * @return ビュー、見つからない場合はnull
   */
  private SaveSlotView findFirstVisibleSlot() {
    // Returns the live view with the smallest origin y whose bottom lies below y=0 and whose top
    // lies above the footer. It returns null when no live view qualifies.
    SaveSlotView result = null;
    final int ybottom = mScrollY;
    // When mScrollY is 0 or less the panel is fully hidden, so nothing counts as visible and null
    // is returned.
    if (ybottom > 0) {
      int scoremin = Integer.MAX_VALUE;
      int viewIndex = mFirstView;
      for (;;) {
        final SaveSlotView view = mEntries[viewIndex];
        final int s0 = view.getOriginY();
        final int s1 = s0 + SaveSlotView.getItemHeight();
        // s1 > 0 drops views lying wholly above the screen, and s0 < ybottom drops views that
        // start at or below the footer line.
        if ( s0 <= scoremin && s1 > 0 ) {
          if ( s0 < ybottom ) {
            scoremin = s0;
            result = view;
          }
        }
        if (viewIndex == mLastView) {
          break;
        }
        // Advances around the ring, so a live range that wraps past the array end is still walked
        // in display order.
        ++viewIndex; viewIndex %= mEntries.length;
      }
    }
    return result;
  }

  /**
   * 選択を消す
   */
  private void clearSelection() {
    mSelection = kNoSelection;
    // A zero-length fade to 0, so the next refreshSlots tick writes alpha 0 to the highlight
    // straight away.
    mFade.start(0, 0, 0);
  }

  /**
   * 最新スロットを表示しているビューインデックスを見つける
   *
   * @return 見つかったときはインデックス(0以上)、見つからなかったときは-1
   */
  private int findCurrentPageSlot() {
    // Scans every view, live or parked, and returns the view index showing slot mCurrentPage. It
    // returns -1 when that slot is not currently loaded into any view.
    final int numViews = mEntries.length;
    for (int i = 0; i < numViews; ++i) {
      if (mEntries[i].getSlot() == mCurrentPage) {
        return i;
      }
    }
    return -1;
  }

  /**
   * 確認ダイアログを表示し、スロットへのセーブまたはロードを行う
   *
   * @param wheel
   *         対象のスロットビュー
   *
   * @return セーブまたはロードに成功した場合true
  */
  private boolean saveOrLoadSlot(final SaveSlotView wheel) {
    // Blocks the calling task until the dialog closes. It returns true only when the user accepted
    // and the save writes or the load succeeded.
    boolean success = false;
    if (wheel != null) {
      final int ordinal = wheel.getSlot();
      if (ordinal < 0 || ordinal >= SaveDataManager.slotCount()) {
        Logger.error("TaskSaveLoadNormal::waitDialog(" + ordinal + ") インデックス範囲外");
      } else {
        // A save needs the snapshot from getSavedData. Without it the dialog is never shown and
        // false is returned.
        if (getMode() == SaveLoadMode.Save && getSavedData() == null) {
          Logger.error("セーブデータが作成されていません");
        } else {
          // The target slot is published before the dialog task is posted, so the dialog can read
          // which slot it is asking about.
          mDialogTaskIndex = ordinal;
          final SaveConfirmTask task = new SaveConfirmTask(this);
          // Both flags are set before posting, so the dialog's callbacks cannot be overwritten by
          // this reset.
          mTaskShowReady = true;
          mDidTaskFinish = false;
          AppState.messageHandler.post(task);
          // ダイアログを待つ
          if (waitForPending()) {
            if (mDidTaskFinish) {
              if (getMode() == SaveLoadMode.Save) {
                success = true;
                // セーブデータを書き込む
                success &= SaveData.getInstance().writeFile();
                if (ordinal >= 0) {
                  success &= SaveDataManager.writeSlot(ordinal, getSavedData());
                }
                // スロット表示を更新する
                wheel.showSlot(ordinal);
                refreshSlots();
                {
                  // スロットの更新完了まで待つ
                  final int duration = AppState.fpsToFrameCount(500);
                  int elapsed = 0;
                  while (canRun() && elapsed < duration && !wheel.update()) {
                    ++elapsed;
                    yieldNow();
                  }
                }
              } else {
                // In Load mode, loadSlot alone decides the result.
                success = SaveDataManager.loadSlot(ordinal);
              }
            }
          }
        }
      }
    }
    return success;
  }

  /**
   * 表示フッター全体を上下に移動させる
   *
   * @param px
   *          新しい位置
   */
  private void setPosition(final int px) {
    // mScrollY is the footer's top edge. The dim background is placed so that its last row sits
    // exactly at px. For example, with a 500-pixel background and px 0, it spans y -499 to 0.
    mScrollY = px;
    if (mFooter != null) {
      mFooter.setPosition(mFooter.getX(), px);
    }
    if (mBackground != null) {
      mBackground.setPosition(mBackground.getX(), px - mBackground.getHeight() + 1);
    }
    // The knob and rail are positioned from mScrollY, so they are re-laid on every panel move.
    layoutKnob();
  }

  /**
   * 表示されているスロットをスクロールさせる
   *
   * @param pixels
   *          移動量（正のとき下方向）
   */
  private void scrollBy(int pixels) {
    // リストが動いたので、最新スロットからの選択開始を解除する
    if (mBringSelectionForward) {
      // Any list movement cancels starting the key selection at the latest slot, so the next
      // selection starts from what is visible instead.
      mBringSelectionForward = false;
    }

    // Shifts every live view by the same amount, walking the ring from first to last.
    int i = mFirstView;
    for (;;) {
      final SaveSlotView be;
      be = mEntries[i];
      final int x = be.getOriginX();
      final int y = be.getOriginY() + pixels;
      be.layout(x, y);
      if (i == mLastView) {
        break;
      }
      ++i;
      i %= mEntries.length;
    }
    // 使用されていないビューを画面外へ移動する
    final int height = AppState.viewport.getDesignHeight();
    // Parks the views outside the live range 100 pixels below the screen. When the ring is full,
    // the next index after mLastView is mFirstView, and nothing is parked.
    i = (mLastView + 1) % mEntries.length;
    for (;;) {
      if (i == mFirstView) {
        break;
      }
      final SaveSlotView be;
      be = mEntries[i];
      final int x = be.getOriginX();
      final int y = height + 100;
      be.layout(x, y);
      ++i;
      i %= mEntries.length;
    }

    // The highlight moves with the list, so it stays on the selected row during scrolling.
    if (mHighlight != null) {
      final int x = mHighlight.getX();
      final int y = mHighlight.getY() + pixels;
      mHighlight.setPosition(x, y);
    }
  }

  /**
   * 指定ビューが画面内に完全に収まっているかを調べる
   *
   * @param focusindex フォーカスインデックス
   *
   * @return 完全に画面内にあるとき、true。
   *         そうでないとき、false。
   */
  private boolean isSlotVisible(final int focusindex) {
    // A view counts as fully visible when its top is at or below y=0 and its bottom is no lower
    // than the footer top. For example, with mScrollY 400 and an item height of 122, a view at
    // y=300 ends at 422 and is not visible. Indices outside the array return false.
    boolean visible = false;
    final int height = AppState.viewport.getDesignHeight();
    final int bottom = mScrollY;
    if (focusindex >= 0 && focusindex < mEntries.length) {
      final SaveSlotView entry = mEntries[focusindex];
      final int s0 = entry.getOriginY();
      final int s1 = s0 + SaveSlotView.getItemHeight();
      if (s0 >= Integer.MIN_VALUE &&
          s1 <= bottom &&
          s0 >= 0) {
        visible = true;
      }
    }
    return visible;
  }

  /**
   * 指定ビューを画面内に収めるように動かす
   *
   * @param focusIndex 指定フォーカスインデックス
   */
  private void ensureSlotVisible(final int focusIndex) {
    // If the view's bottom is past the footer, the list scrolls up by the overlap. For example,
    // mScrollY 400 with a bottom of 450 gives scrollBy(-50). Otherwise a top above the track
    // height scrolls the list down until the top meets the track height.
    final int y0 = mScrollY;
    if (focusIndex >= 0 && focusIndex < mEntries.length) {
      final SaveSlotView entry = mEntries[focusIndex];
      final int s0 = entry.getOriginY();
      final int s1 = s0 + SaveSlotView.getItemHeight();
      final int lower = getTrackHeight();
      if (y0 < s1) {
        // 下に
        scrollBy(y0 - s1);
      } else if (s0 < lower) {
        // 上に
        scrollBy(lower - s0);
      }
    }
  }

  /**
   * スロットビューの状態更新
   */
  private void refreshSlots() {
    // 表示範囲に合わせてスロットを割り当て直す
    rebalanceSlots();
    // 選択ハイライト更新
    if (mHighlight != null) {
      // Advances the highlight fade one step per call and applies its value as alpha. Calling this
      // every frame is what animates the highlight.
      mFade.tick();
      mHighlight.setAlpha(mFade.currentValue());
    }
    // Lets each live view advance its own state. refreshSlots is called from every frame loop,
    // including while the dialog is open.
    int i = mFirstView;
    for (;;) {
      mEntries[i].update();
      if (i == mLastView) {
        break;
      }
      ++i;
      i %= mEntries.length;
    }
  }

  /**
   * ダイアログが閉じられたときに呼ばれ、待機を解除する
   *
   * @param task 対象のタスク
   */
  static void onConfirmClosed(final BacklogNormalTask task) {
    // Releases waitForPending. The dialog must call onConfirmAccepted before this, because the
    // waiter reads mDidTaskFinish immediately after seeing mTaskShowReady go false.
    task.mTaskShowReady = false;
  }

  /**
   * ダイアログで「はい」が選ばれたときに呼ばれる
   *
   * @param task 対象のタスク
   */
  static void onConfirmAccepted(final BacklogNormalTask task) {
    // Marks acceptance. saveOrLoadSlot only writes or loads when this flag is set.
    task.mDidTaskFinish = true;
  }

  /**
   * ダイアログが閉じられるまで待つ
   *
   * @return タスクが継続可能な場合はtrue
   */
  private boolean waitForPending() {
    // Yields frame by frame while the dialog is open and keeps refreshing the slots. It returns
    // false when the task can no longer run, and true once onConfirmClosed clears mTaskShowReady.
    boolean result;
    for (;;) {
      if (!canRun()) {
        result = false;
        break;
      }
      if (!mTaskShowReady) {
        result = true;
        break;
      }
      yieldNow();
      refreshSlots();
    }
    return result;
  }

  /**
   * フッターの高さから2を引いた値を返す
   *
   * @return フッターの高さ（なければ0）
   */
  private int getFooterHeight() {
    // Used both as the footer's drawn band for hit-testing and as the distance the footer travels
    // during slides. It is 0 before sprites exist.
    return (mFooter == null) ? 0 : mFooter.getHeight() - 2;
  }

  /**
   * ノブの動くレールの長さ
   * mKnobRail の高さから2を引いたもの
   *
   * @return 長さ
   */
  private int getTrackHeight() {
    // Gives the top margin used when reflowing the list, and the rail length in layoutKnob. It is
    // 0 when the rail sprite is missing.
    return (mKnobRail == null) ? 0 : mKnobRail.getHeight() - 2;
  }

  /**
   * ノブの表示位置を現在の移動量から計算し
   * つまみ自体を動かす。
   */
  private void layoutKnob() {
    // Places the rail and knob near the panel top. If the rail is longer than the panel's current
    // height (mScrollY), top goes negative so the rail hangs above the screen. For example, a
    // track of 45 with mScrollY 20 gives top -25, the rail at y -27 and the knob at y -17.
    if (mKnobRail != null || mKnob != null) {
      final int length = getTrackHeight();
      final int screenHeight = mScrollY;
      int top = 0;
      // レールが表示領域より長いときは上にはみ出させる
      if (length > screenHeight) {
        top = screenHeight - length;
      }
      if (mKnobRail != null) {
        mKnobRail.setPosition(-5, top - 2);
      }
      if (mKnob != null) {
        mKnob.setPosition(9, top + 8);
      }
    }
  }

  /**
   * ビューエントリの表示状態を調整
   */
  private void relayoutSlots() {
    // Clamps the list so it neither leaves a gap below the last slot nor drops slot 0 below the
    // track. It then updates which views are shown.
    SaveSlotView score = null;
    final int height = AppState.viewport.getDesignHeight();
    final int trackHeight = getTrackHeight();
    final int ybottom = mScrollY;
    // 最後のスロットが表示位置より上にあれば下へ送る
    final int slotCount = SaveDataManager.slotCount();
    final int lastIndex = slotCount - 1;
    // Applies only when the last saved slot is loaded into mLastView. If that view's bottom is
    // above the footer, the whole list moves down so the last slot rests on the footer.
    if (lastIndex >= 0 && lastIndex == mLastIndex) {
      final int bottom = mEntries[mLastView].getOriginY() + SaveSlotView.getItemHeight();
      if (bottom < ybottom) {
        scrollBy(ybottom - bottom);
      }
    }
    // 先頭スロットが表示されているときは、レールの高さより下がらないようにする
    if (mExtraLines == 0) {
      final int ytop0 = mEntries[mFirstView].getOriginY();
      if (ytop0 > trackHeight) {
        scrollBy(-(ytop0 - trackHeight));
      }
    }
    // フッターが画面下端に達している場合は全て表示
    if (mScrollY + getFooterHeight() >= height) {
      final int numViews = mEntries.length;
      for (int i = 0; i < numViews; ++i) {
        mEntries[i].setVisible(true);
      }
    } else {
      // 見えている最も下のビューを探す
      final int ytop = mScrollY;
      // While the panel is still partly open, finds the lowest live view that starts above the
      // footer. If that view reaches past the footer, the list is lifted so its bottom lines up
      // with the footer.
      if (ytop > 0) {
        int scoremax = Integer.MIN_VALUE;
        int viewIndex = mFirstView;
        for (;;) {
          final SaveSlotView view = mEntries[viewIndex];
          final int s0 = view.getOriginY();
          final int s1 = s0 + SaveSlotView.getItemHeight();
          if ( s0 >= scoremax && s1 > 0 ) {
            if ( s0 < ytop) {
              scoremax = s0;
              score = view;
            }
          }
          if (viewIndex == mLastView) {
            break;
          }
          ++viewIndex; viewIndex %= mEntries.length;
        }
      }
      if (score != null) {
        final int s1 = score.getOriginY() + SaveSlotView.getItemHeight();
        if (s1 > ybottom) {
          scrollBy(ybottom - s1);
        }
      }
      // Views starting at or below the footer are hidden so they do not draw over or under it.
      int i = mFirstView;
      for (;;) {
        final SaveSlotView entry = mEntries[i];
        final int s0 = entry.getOriginY();
        entry.setVisible(s0 < ybottom);
        if (i == mLastView) {
          break;
        }
        ++i; i %= mEntries.length;
      }
    }
    layoutKnob();
  }

  /**
   * 画面の上下に必要なだけスロットをビューへ割り当て直す
   */
  private void rebalanceSlots() {
    // Fills slots above the first view until its top passes threshold. For example, height 480 and
    // track 45 give 45 - 160 = -115. It then fills slots below the last view until height +
    // height/3 (640 here) is covered.
    final int height = AppState.viewport.getDesignHeight();
    final int trackingHeight = getTrackHeight();
    final int threshold = trackingHeight - height / 3;
    int extra = mExtraLines;
    int i = mFirstView;
    int s0 = mEntries[i].getOriginY();
    // 先頭に追加する。
    while (s0 >= threshold && extra > 0) {
      // extra is decremented before showSlot, so the new view gets the slot just before the old
      // first one. For example, with mExtraLines 3 it loads slot 2.
      --extra;
      if (i > 0) {
        --i;
      } else {
        i = mEntries.length - 1;
      }
      // Stepping back onto mLastView means the ring is full. The last view is taken over and the
      // tail shrinks by one slot.
      if (i == mLastView) {
        if (mLastView > 0) {
          --mLastView;
        } else {
          mLastView = mEntries.length - 1;
        }
        --mLastIndex;
      }
      final SaveSlotView be = mEntries[i];
      be.showSlot(extra);
      s0 -= SaveSlotView.getItemHeight();
      be.layout(be.getOriginX(), s0);
    }
    mExtraLines = extra;
    mFirstView = i;
    // Appending stops at the last saved slot, whatever the screen space.
    final int maxIndex = SaveDataManager.slotCount() - 1;
    final int clipBottom = height + (height / 3);

    int lastIdx = mLastIndex;
    int lastView = mLastView;
    int s1 = mEntries[lastView].getOriginY() + SaveSlotView.getItemHeight();
    // 末尾に追加する。
    while (s1 < clipBottom && lastIdx < maxIndex) {
      ++lastIdx;
      ++lastView;
      lastView %= mEntries.length;
      // Wrapping onto the first view means the ring is full. The head gives that view up, so
      // mFirstView advances and one more slot counts as being before it.
      if (lastView == mFirstView) {
        // 先頭のビューを再利用する
        mFirstView = ((mFirstView + 1) % mEntries.length);
        ++mExtraLines;
      }
      final SaveSlotView lv = mEntries[lastView];
      lv.showSlot(lastIdx);
      lv.layout(lv.getOriginX(), s1);
      s1 += SaveSlotView.getItemHeight();
    }
    mLastIndex = lastIdx;
    mLastView = lastView;
  }

  /**
   * タスク開始時の初期化
   *
   * @return 初期化に成功し、タスクが継続可能な場合はtrue
   */
  @Override
  protected final boolean resetState() {
    // Runs when the task starts. It lays out slots around the latest save and begins the SlideIn
    // state. It returns false when createSprites has not built the sprites yet.
    final int width = AppState.viewport.getDesignWidth();
    final int height = AppState.viewport.getDesignHeight();
    if ( mBackground == null ||
         mEntries == null ) {
      Logger.error("TaskBacklogNormal::onInit() リソースの初期化が完了していないので、バックログタスクを起動できません");
      return false;
    }

    // Registers this task with pushItem. waitForStop removes it again with removeItem.
    pushItem(this);

    mDidCancel = false;
    // The panel starts fully hidden, with the footer top at y=0.
    setPosition(0);

    final int slotCount = SaveDataManager.slotCount();
    final int latestSlot = SaveDataManager.latestSlot();
    // A negative latestSlot result is treated as slot 0.
    final int lastIndex = (latestSlot >= 0) ? latestSlot : 0; // 有効なラストインデックス

    // 画面の上側に余裕を持たせる
    int ybottom = mScrollY - (height - getTrackHeight()) / 3;
    final int ytotal = mScrollY;

    // 最新スロットから順にビューへ割り当てる
    int index = lastIndex;
    mFirstView = 0;
    mLastView = 0;
    // All slots before the latest one are counted as lying above the first view, so rebalanceSlots
    // can pull them in upward.
    mExtraLines = lastIndex;
    mLastIndex = lastIndex;
    // Places consecutive slots from the latest one until they reach y=0 or the slots run out. With
    // an item height over 145 in the example above, only one view is placed here, and
    // rebalanceSlots fills the rest.
    for (int i = 0; i < mEntries.length; /**/ ) {
      if (ybottom >= ytotal) {
        break;
      }
      if (index < slotCount) {
        final SaveSlotView entry = mEntries[i];
        entry.showSlot(index);
        entry.layout(0, ybottom);
        entry.setFocusIndex(i);
        ybottom += SaveSlotView.getItemHeight();
        mLastView = i;
        mLastIndex = index;
        ++i;
        ++index;
      } else {
        break;
      }
    }
    rebalanceSlots();

    mSelection = -1;
    // mCurrentPage holds the slot used by findCurrentPageSlot when the keys first pick a
    // selection.
    mCurrentPage = lastIndex;

    // 初期状態
    if (mBackground != null) {
      mBackground.setEnabled(true);
    }
    if (mFooter != null) {
      mFooter.setEnabled(true);
    }
    if (mHighlight != null) {
      mHighlight.setAlpha(0);
      mHighlight.setEnabled(true);
    }
    if (mKnobRail != null) {
      mKnobRail.setEnabled(true);
    }
    if (mKnob != null) {
      mKnob.setEnabled(true);
      // The knob gets a mode-specific look: a solid colour when no texture exists, otherwise a
      // clip region of the texture.
      if (getMode() == SaveLoadMode.Save) {
        if (mTexture == null) {
          mKnob.setColor(255, 59, 124);
        } else {
          mKnob.setClip(43, 1, 81, 26);
        }
      } else {
        if (mTexture == null) {
          mKnob.setColor(59, 59, 255);
        } else {
          mKnob.setClip(43, 28, 81, 26);
        }
      }
    }
    if (mOverlay != null) {
      mOverlay.setEnabled(true);
    }
    relayoutSlots();
    // Slide speed in pixels per frame is one sixth of the screen height, with 10 as the floor. For
    // example, height 480 gives 80, so the panel opens in about six frames.
    mTransitionPeriod = (int)(height / 6.0f);
    if (mTransitionPeriod <= 0) {
      mTransitionPeriod = 10;
    }
    mScroller.stop();
    mFade.finish();

    mDraggingActive = false;

    final TouchEvent te = AppState.inputManager.getState();
    if (te.pressed) {
      @SuppressWarnings("unused")
      final float ypos = te.tracker.rawY;
    }
    // A positive delta is required, because the SlideIn state rejects zero or negative values.
    mTransitionDelta = mTransitionPeriod;
    mTransitionType = TransitionType.SlideIn;
    return canRun();
  }

  @Override
  protected void waitForStop() {
      // Reverses resetState's setup by resetting views and disabling sprites. The sprites are
      // kept, so the task can start again without calling createSprites.
      removeItem(this);
      if ( mEntries != null ) {
       for (final SaveSlotView be : mEntries) {
        if (be != null) {
          be.reset();
        }
       }
       }
       if ( mBackground != null ) {
       mBackground.setEnabled(false);
      }
      if ( mFooter != null ) {
       mFooter.setEnabled(false);
      }
      if ( mHighlight != null ) {
        mHighlight.setEnabled(false);
      }
      if ( mKnobRail != null ) {
        mKnobRail.setEnabled(false);
      }
      if ( mKnob != null ) {
       mKnob.setEnabled(false);
      }
      if ( mOverlay != null ) {
       mOverlay.setEnabled(false);
      }
    }

  /**
   * 状態に応じた処理を繰り返す
   */
  @Override
  protected final void waitForTurn() {
    // Outer frame loop. Each pass yields once, then runs the loop for the current state until it
    // changes state or the task stops.
    loop:
    for (;;) {
      if (!canRun()) {
        break;
      }
      yieldNow();
      switch (mTransitionType) {
        // stop() ends the task. The loop then exits once canRun reports false.
        case ToFinish: {
          // タスク終結シーケンスへ移る
          stop();
        } break;

        case SlideIn: {
          // A zero delta is replaced by the negative slide period. A negative delta is kept as is,
          // and the state flips to SlideOut using it.
          if (mTransitionDelta <= 0) {
            Logger.error("スライドスピードが誤った値です");
            if (mTransitionDelta == 0) {
              mTransitionDelta = -mTransitionPeriod;
            }
            mTransitionType = TransitionType.SlideOut;
            break;
          }
          for (;;) {
            if (!canRun()) {
              // Returning to the outer loop lets it see canRun is false and exit.
              continue loop;
            }
            yieldNow();
            refreshSlots();

            final int height = AppState.viewport.getDesignHeight();
            // Moves the footer's bottom edge down by the delta, clamped to the screen height. For
            // example, height 480, footer 40, mScrollY 0 and delta 80 give a bottom of 40, then
            // 120, so mScrollY becomes 80.
            final int initialBot = mScrollY + getFooterHeight();
            final int targetPosition = initialBot + mTransitionDelta;

            int nextPosition = (targetPosition <= height) ? targetPosition : height;
            {
              final int dy = nextPosition - initialBot;
              // Views move by dy first and the footer follows, keeping the list attached to the
              // panel as it slides.
              scrollBy(dy);
              setPosition(dy + mScrollY); // 毎フレーム動く
              relayoutSlots();
            }
            // The slide ends when the footer bottom reaches the screen bottom. Drag and cancel
            // state are cleared before Normal starts.
            if (nextPosition >= height) {
              break;
            }
          }
          mDraggingActive = false;
          mDidCancel = false;
          mTransitionType = TransitionType.Normal;
        } break;
        case SlideOut: {
          // This mirrors SlideIn: only a negative delta is accepted here. A zero delta becomes the
          // positive period and the state flips to SlideIn.
          if (mTransitionDelta >= 0) {
            Logger.error("スライドスピードが誤った値です");
            if (mTransitionDelta == 0) {
              mTransitionDelta = mTransitionPeriod;
            }
            mTransitionType = TransitionType.SlideIn;
            break;
          }
          int initialPosition;
          for (;;) {
            if (!canRun()) {
              break;
            }
            yieldNow();
            refreshSlots();
            initialPosition = getFooterHeight();
            {
              final int nextPosition = mScrollY + mTransitionDelta;
              final int diff = nextPosition - mScrollY;
              scrollBy(diff);
              setPosition(nextPosition);
              relayoutSlots();
            }
            // Finishes when the footer is fully above the screen. For example, a footer of 40 with
            // delta -80 from mScrollY 440 reaches -40 on the sixth frame, and ToFinish follows.
            if (mScrollY <= -initialPosition) {
              mTransitionType =  TransitionType.ToFinish;
              break;
            }
          }
        } break;
        // Moves the whole panel with the finger after a press that began on the footer. The loop
        // ends by handing over to SlideIn or SlideOut.
        case DragKnob: {
          for (;;) {
            if (!canRun()) {
              break;
            }
            yieldNow();
            refreshSlots();
            final int initialPosition = mScrollY;
            final int height = AppState.viewport.getDesignHeight();
            final TouchEvent te = AppState.inputManager.getState();
            if (te.flags.tapped) {
              Logger.info("上フリックにより画面をスライドアウト");
              // The touch velocity divided by 30 becomes the slide speed. SlideOut only accepts a
              // negative result and otherwise flips to SlideIn.
              mTransitionDelta = (int)(te.flags.velocityY / 30.0f);
              mTransitionType = TransitionType.SlideOut;
              break;
            }
            if (te.flags.longPressed) {
              Logger.info("下フリックにより画面をスライドイン");
              mTransitionDelta = (int)(te.flags.velocityY / 30.0f);
              mTransitionType = TransitionType.SlideIn;
              break;
            }
            // 指が離された場合は近い方へスライドする
            if (!te.pressed) {
              Logger.info("指が離されました");
              if (initialPosition < height / 2) {
                mTransitionDelta = -mTransitionPeriod;
                mTransitionType = TransitionType.SlideOut;
              } else {
                mTransitionDelta = mTransitionPeriod;
                mTransitionType = TransitionType.SlideIn;
              }
              break;
            }
            {
              // Finger position is the drag start plus the total travel. The panel moves by the
              // change since the previous frame, and the footer bottom never goes below the screen
              // height.
              final float nxt = mKnobDragStart + te.tracker.totalY;
              final int y = initialPosition + getFooterHeight();
              {
            	int fin = (int)(y + (nxt - mKnobDragPosition));
            	if (fin > height) {
            	fin = height;
            	}
                int dy = fin - y;
                scrollBy(dy);
                setPosition(mScrollY + dy); // 毎フレーム動く
                relayoutSlots();
              }
              mKnobDragPosition = nxt;
            }
          }
        } break;
        case Normal: {
          final int height = AppState.viewport.getDesignHeight();
          // 最新スロットから選択を始められるようにする
          if (mCurrentPage != -1) {
            mBringSelectionForward = true;
          }
          normal:
          for (;;) {
            if (!canRun()) {
              break;
            }
            yieldNow();
            refreshSlots();
            final TouchEvent te = AppState.inputManager.getState();
            final FrameScheduler fs = AppState.frameScheduler;
            // execute2 sets mDidCancel from outside the frame loop. It is handled here by sliding
            // out with any selection removed.
            if (mDidCancel) {
              mTransitionDelta = -mTransitionPeriod;
              mTransitionType = TransitionType.SlideOut;
              clearSelection();
              break;
            }
            // Input code 2 also closes the panel.
            if (fs.isNewlyHeld(2)) {
              mTransitionDelta = -mTransitionPeriod;
              mTransitionType = TransitionType.SlideOut;
              clearSelection();
              break;
            }

            // A touch stops any fling and searches the live views for one whose span contains y.
            // Both ends are inclusive, so a y on a shared edge hits the earlier view in ring
            // order.
            if (te.point.touched) {
              final float x = te.point.x;
              final int y = (int)te.point.y;
              mScroller.stop();
              int index = mFirstView;
              for (;;) {
                final SaveSlotView view = mEntries[index];
                final int s0 = view.getOriginX(), s1 = view.getOriginY(), s2 = view.getTimestamp(), s3 = s1 + SaveSlotView.getItemHeight();
                  if (y < s1 || y > s3) {
                      if (index == mLastView) {
                          break;
                        }
                        ++index;
                        index %= mEntries.length;
                        continue;
                      }
                  final SaveSlotView wheel = view;
                    if (wheel != null) {
                      SaveLoadMode mode = getMode();
                        // In Save mode any slot gets a short flash. In Load mode only a slot
                        // passing isSlotValid does. Either way saveOrLoadSlot runs and decides
                        // what happens.
                        if (mode == SaveLoadMode.Save || (mode == SaveLoadMode.Load && isSlotValid(wheel.getSlot()))) {
                          final int i1 = view.getOriginY();
                            final int i2 = i1 + SaveSlotView.getItemHeight();
                            if (mHighlight != null) {
                                mHighlight.setPosition(0, i1);
                                mHighlight.setSize(AppState.viewport.getDesignWidth(), 122);
                              }
                            mFade.start(128, 0, 500);
                          } else {
                            mFade.start(0, 0, 0);
                          }
                      // saveOrLoadSlot blocks until the dialog closes. On success, break normal
                      // leaves the Normal loop so SlideOut takes over on the next outer pass.
                      if (saveOrLoadSlot(wheel)) {
                          // スライドアウト
                          mTransitionDelta = -mTransitionPeriod;
                          mTransitionType = TransitionType.SlideOut;
                          break normal;
                        }
                    }
                  // Only the first hit view is handled per touch.
                  break;
              }
            } else {
              // Input code 1 confirms the key-selected view in the same way as a touch. mSelection
              // is a view index, so this only works while that view still holds the selected slot.
              if (fs.isNewlyHeld(1) && mSelection != -1) {
            	mScroller.stop();
                final SaveSlotView wheel = mEntries[mSelection];
                if (wheel != null) {
                  SaveLoadMode mode = getMode();
                    if (mode == SaveLoadMode.Save || (mode == SaveLoadMode.Load && isSlotValid(wheel.getSlot()))) {
                      final int i1 = wheel.getOriginY();
                      final int i2 = i1 + SaveSlotView.getItemHeight();
                      if (mHighlight != null) {
                          mHighlight.setPosition(0, i1);
                          mHighlight.setSize(AppState.viewport.getDesignWidth(), 122);
                        }
                      mFade.start(128, 0, 500);
                    } else {
                      mFade.start(0, 0, 0);
                    }
                    if (saveOrLoadSlot(wheel)) {
                        // スライドアウト
                        mTransitionDelta = -mTransitionPeriod;
                        mTransitionType = TransitionType.SlideOut;
                        break;
                      }
                  }
                }
            }
            // Code 128 counts while newly pressed or held, so holding it moves one row per frame.
            // The first press picks either the latest slot's view or the first fully visible view.
            if (fs.isNewlyHeld(128) || fs.isHeld(128)) {
              if (mSelection == -1) {
                if (mBringSelectionForward) {
                  mSelection = findCurrentPageSlot();
                  mFade.start(0, 255, 400);
                } else {
                  mSelection = findFirstVisibleSlot().getFocusIndex();
                  mFade.start(0, 255, 400);
                  while (!isSlotVisible(mSelection)) {
                    mSelection = (mSelection + 1) % mEntries.length;
                  }
                }
              } else {
                // 次
                if (mEntries[mSelection].getSlot() < SaveDataManager.slotCount() - 1) {
                  mSelection = (mSelection + 1) % mEntries.length;
                  if (!isSlotVisible(mSelection)) {
                    ensureSlotVisible(mSelection);
                  }
                }
              }
            }
            // Code 64 is the mirror of 128. It walks backward and stops at slot 0.
            if (fs.isNewlyHeld(64) || fs.isHeld(64)) {
              if (mSelection == -1) {
                if (mBringSelectionForward) {
                  mSelection = findCurrentPageSlot();
                } else {
                  mSelection = findFirstVisibleSlot().getFocusIndex();
                  mFade.start(0, 255, 400);
                  while (!isSlotVisible(mSelection)) {
                    mSelection = (mSelection + 1) % mEntries.length;
                  }
                }
              } else {
                // 前
                if (mEntries[mSelection].getSlot() > 0) {
                  // The ring index wraps backward from 0 to the last array element.
                  mSelection = mSelection > 0 ? mSelection - 1 : mEntries.length - 1;
                  if (!isSlotVisible(mSelection)) {
                    ensureSlotVisible(mSelection);
                  }
                }
              }
            }
            // Any press removes the key selection. On its first frame the press records the drag
            // start, and if it lands within the footer band it hands over to DragKnob instead of
            // scrolling the list.
            if (!te.pressed) {
              mDraggingActive = false;
            } else {
              // 選択されていたら解除
              clearSelection();
              mScroller.stop();
              final int initialPosition = mScrollY;
              final float nxt = te.tracker.rawY;
              if (!mDraggingActive) {
                mKnobDragPosition = nxt;
                mKnobDragStart = nxt;
                // フッター上の押下時は画面ドラッグ処理に移す
                if ( nxt >= initialPosition && nxt <= (initialPosition + getFooterHeight())) {
                  mTransitionType = TransitionType.DragKnob;
                  break;
                }
                mDraggingActive = true;
              }
            }
            // The list scrolls by the change in finger travel since the last frame. For example, a
            // total travel of 30 after 18 scrolls by 12.
            if (mDraggingActive) {
              final float old = mKnobDragStart;
              float nxt = old + te.tracker.totalY;
              final int vec = (int)(nxt - mKnobDragPosition);
              {
                int dy = vec;
                scrollBy(dy);
                mKnobDragPosition = nxt;
                relayoutSlots();
              }
            }
            // tapped or longPressed flags start a fling from the touch velocity. The scroller's
            // value is then applied each frame until it stops.
            if (te.flags.longPressed || te.flags.tapped) {
              mScroller.fling(te.flags.velocityY);
            }
            if ( mScroller.isMoving() ) {
              int diff = (int) (float) mScroller.getPosition();
              scrollBy(diff);
              relayoutSlots();
            }
            mScroller.tick();
            // 選択中のスロットにハイライトを合わせ、点滅させる
            if (mSelection != kNoSelection) {
              final int i1 = mEntries[mSelection].getOriginY();
                final int i2 = i1 + SaveSlotView.getItemHeight();
                if (mHighlight != null) {
                  mHighlight.setPosition(0, i1);
                  mHighlight.setSize(AppState.viewport.getDesignWidth(), 122);
                }
                if (mFade.isDone()) {
                  if (mFade.fromValue() == 255) {
                      mFade.start(0, 255, 400);
                  } else {
                      mFade.start(255, 0, 400);
                    }
                }
              }
          }
        } break;
        default:
          break;
      }
    }
  }

  @Override
  public final void execute2() {
    // Only sets a flag. The Normal state reads it on its next frame and slides the panel out.
    mDidCancel = true;
  }

  /**
   * セーブ画面用テクスチャの読み込みを開始する
   *
   * @return 常にtrue
   */
  public final boolean loadSaveTexture() {
    // Drops any previous sprites and texture first. The texture then loads in the background, and
    // createSprites must be polled until it returns true.
    releaseResources();
    mTexture = new Texture();
    mTexture.loadFile("sys/cg/tex_save.pt2");
    mSelection = kNoSelection;
    return true;
  }

  /**
   * テクスチャの読み込み完了後にスプライト群を構築する
   *
   * @return テクスチャが読み込み中の場合false
   */
  public final boolean createSprites() {
    // Does nothing once mBackground exists. Until then it expects loadSaveTexture to have run,
    // since mTexture is dereferenced here. It returns false while the texture is still loading.
    boolean result = true;
    if (mBackground == null) {
      if (false == mTexture.isLoaded()) {
        result = false;
      } else {
        // When isFailed() is true, mTexture becomes null here, which selects the solid-colour
        // sprites below.
        if (mTexture.isFailed()) {
          mTexture.waitAndRelease();
          mTexture = null;
        }
        // Every sprite layer is derived from getFlags. The top value goes to the background, and
        // fixed offsets below it go to the highlight, items, rail, knob and footer.
        final int slotCount = getFlags();
        int overlaySlot = slotCount - 1;
        int itemSlot = slotCount - 3;
        int trackSlot = slotCount - 5;
        final int width = AppState.viewport.getDesignWidth();
        final int height = AppState.viewport.getDesignHeight();
        // 画面に入る数の2倍のエントリを用意する
        final int totalEntries = ((height / 122 + 1) * 2);
        mEntries = new SaveSlotView[totalEntries];
        for (int i = 0; i < mEntries.length; ++i) {
          final SaveSlotView sv = mEntries[i] = new SaveSlotView();
          sv.build(mTexture, itemSlot);
          sv.setFocusIndex(i);
          // New views start parked below the screen until resetState assigns slots.
          sv.layout(0, height + 100);
        }
        mBackground = new Sprite();
        // The dim layer is 20 pixels larger than the screen and offset by -10, so its edges never
        // show at the sides during slides.
        mBackground.initSize(width + 20, height + 20, slotCount);
        mBackground.setPosition(-10, -10);
        mBackground.setColor(0, 0, 0);
        mBackground.setAlpha(mFadeAlphaMin);
        // テクスチャが無い場合は単色のスプライトを使う
        if (mTexture == null) {
          mKnobRail = new Sprite();
          mKnobRail.initSize(width + 10, 47, trackSlot);
          mKnobRail.setColor(127, 214, 255, 255);
          mKnobRail.setPosition(-5, -1);
          mKnob = new Sprite();
          mKnob.initSize(81, 26, trackSlot - 1);
          mKnob.setColor(255, 59, 124, 255);
          mKnob.setPosition(0, 0);
          mFooter = new Sprite();
          mFooter.initSize(width, 42, trackSlot - 3);
          mFooter.setColor(130,143,159,255);
          mFooter.setPosition(0, height - mFooter.getHeight());
        } else {
          mKnobRail = new Sprite();
          mKnobRail.setTexture(mTexture, trackSlot);
          mKnobRail.setClip(24, 3, 16, 47);
          mKnobRail.setSize(width + 10, 47);
          mKnob = new Sprite();
          mKnob.setTexture(mTexture, trackSlot - 1);
          mFooter = new Sprite();
          mFooter.setTexture(mTexture, trackSlot - 3);
          mFooter.setClip(3, 1, 16, 42);
          mFooter.setSize(width, 42);
          mFooter.setPosition(0, height - mFooter.getHeight());
        }
        mHighlight = new Sprite();
        // The highlight starts transparent, and the zero-length fade keeps refreshSlots writing
        // alpha 0 until a selection starts a real fade.
        mHighlight.initSize(width, height, overlaySlot);
        mHighlight.setColor(255, 255, 255, 0);
        mFade.start(0, 0, 0);
      }
    }
    return result;
  }

  /**
   * スプライトの解放
   */
  public final void releaseResources() {
    // Releases each view and sprite and nulls every reference. After this, resetState fails until
    // loadSaveTexture and createSprites rebuild them.
    if (mEntries != null) {
      for (int i = 0, n = mEntries.length; i < n; ++i) {
        if (mEntries[i] != null) {
          mEntries[i].release();
        }
        mEntries[i] = null;
      }
      mEntries = null;
    }
    if (mBackground != null) {
      mBackground.release();
    }
    mBackground = null;
    if (mFooter != null) {
      mFooter.release();
    }
    mFooter = null;
    if (mKnobRail != null) {
      mKnobRail.release();
    }
    mKnobRail = null;
    if (mKnob != null) {
      mKnob.release();
    }
    mKnob = null;
    if (mHighlight != null) {
      mHighlight.release();
    }
    mHighlight = null;
    if (mOverlay != null) {
      mOverlay.release();
    }
    mOverlay = null;
    if (mTexture != null) {
      // The texture is released last, after the sprites that draw from it.
      mTexture.waitAndRelease();
    }
    mTexture = null;
  }
}
