/*
 * Shows one View as a full-size child of the owner's root FrameLayout. While that view is shown, a
 * background thread repeatedly posts an optional task to the UI message handler. show adds the
 * view, pushes an AppState UI reference and starts the thread; hide removes the view, pops the
 * reference and joins the thread. suspend and restore use the pending flag to hide the view for a
 * while and then show it again, and attach swaps in a new view and task.
 */
package jp.co.sellenix.advsys.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import jp.co.sellenix.androidlib.AppState;

/**
 * オーバレイViewを管理する。
 */
final class AdvOverlay {
	final AdvActivity owner;
	protected View view;
	protected Runnable task;
	boolean shown;
	/**
	 * Set by suspend and cleared by restore; while it is set, isActive stays true even though the
	 * view has been removed.
	 */
	boolean pending;
	/**
	 * Volatile because the runner thread reads it in its loop while hide sets it from the calling
	 * thread.
	 */
	volatile boolean stopRequested;
	Thread thread;

	/**
	 * コンストラクタ。
	 *
	 * @param owner_ オーバレイが属するAdvActivity
	 */
	public AdvOverlay(final AdvActivity owner_) {
		owner = owner_;
		view = null;
		task = null;
		shown = false;
		pending = false;
		stopRequested = false;
		thread = null;
        runner = new AdvOverlayRunnable(this);
        view = null;
        task = null;
        thread = null;
        stopRequested = false;
        shown = false;
	}


	/**
	 * コンストラクタ。
	 *
	 * @param owner_ オーバレイが属するAdvActivity
	 * @param r_ オーバレイとして表示するView
	 * @param v_ 表示中に定期実行するタスク
	 */
	public AdvOverlay(final AdvActivity owner_, final View r_, final Runnable v_) {
		owner = owner_;
		view = null;
		task = null;
		shown = false;
		pending = false;
		stopRequested = false;
		thread = null;
        runner = new AdvOverlayRunnable(this);
        view = r_;
        shown = false;
        task = v_;
	}

	/**
	 * 指定オーバレイを表示する。<br>
	 * 表示済みなら表示フラグのみ立てる。
	 */
	public final void show() {
		final View r = view;
		final FrameLayout layout = owner.getRoot();

		if (layout == null || r == null) {
			return;
		}

		final int idx = layout.indexOfChild(r);
		// The branch is entered when the view is not in the layout yet, or is in it but not
		// VISIBLE.
		if (idx < 0 || r.getVisibility() != View.VISIBLE) {
			// A view that is already in the layout but not visible is left as is, so the
			// visibility test below fails and nothing else changes.
			if (idx < 0) {
				layout.addView(r, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
				r.setVisibility(View.VISIBLE);
			}

			// 必要ならUIイベント処理タスクを起動する。
			if (r.getVisibility() == View.VISIBLE) {
				// Each time the view becomes shown, one UI reference is pushed; hide pops exactly
				// one when it removes the view.
				AppState.pushUiRef();
				shown = true;

				// A thread is started only if none exists, so calling show twice does not start a
				// second runner.
				if (runner != null && thread == null) {
					stopRequested = false;
					thread = new Thread(runner, "BillingUIThread");
					thread.start();
				}
			}
		}
		else {
			// すでに表示済み
			shown = true;
		}
	}

	/**
	 * オーバレイの新規追加。オーバレイViewをいったんHideし、当該Viewに置き換える。
	 *
	 * @param r_ オーバレイとして表示するView
	 * @param v_ 表示中に定期実行するタスク
	 *
	 */
	public final void attach(final View r_, final Runnable v_) {
		// isActive also covers a suspended overlay, but hide returns early for a removed view, so
		// pending stays true and a later restore shows the new view.
		if (isActive()) {
			hide();
		}

		view = r_;
		task = v_;
	}

	/**
	 * 指定オーバレイを非表示にする。
	 * <p>表示中でなければ何もしない。
	 */
	public final void hide() {
		final View r = view;
		final FrameLayout layout = owner.getRoot();

		// Returns without changing flags or UI references unless the view is currently in the
		// layout and visible.
		if (layout == null || layout.indexOfChild(r) < 0 || r.getVisibility() != View.VISIBLE) {
			return;
		}

		r.setVisibility(View.INVISIBLE);
		layout.removeView(r);

		shown = false;


		AppState.popUiRef();
		// イベント処理スレッドが存在すれば、停止し終了を待機する。
		if (thread != null) {
			// join blocks the caller until the runner sees the flag; because the runner sleeps 150
			// ms per pass, the wait can last about that long.
			stopRequested = true;
			try {
				thread.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			// Clearing the thread and the flag lets the next show start a fresh runner.
			thread = null;
			stopRequested = false;
		}
	}



	/**
	 * オーバレイが活性かを判定する。
	 *
	 * @return 活性なら真、しからざれば偽を返す。
	 */
	public final boolean isActive() {
		return shown || pending;
	}


	/**
	 * {@link #suspend()}で一時的にHideされているオーバレイを復帰する。
	 */
	public final void restore() {
		if (pending) {
			show();
			// pending is cleared after show, which itself never reads pending.
			pending = false;
		}
	}


	/**
	 * 表示中のオーバレイを一時的に非表示にする。
	 */
	public final void suspend() {
		if (shown) {
			// pending is set before hide so that isActive still reports true once the view is
			// gone.
			pending = true;
			hide();
		}
	}

	/**
	 * Assigned in both constructors; show starts a thread only when this is non-null.
	 */
	public Runnable runner;

}
