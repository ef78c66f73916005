/*
 * Runs an in-game purchase screen for one product as a scene event. On its turn it reads the
 * product index from slot data and asks the billing provider whether that product is still
 * buyable. If it is, it inflates and shows a content view, then drives a state machine in a loop
 * until a case sets flush, canRun fails or a stop is requested. The loop never touches views
 * directly: each dialog is posted to AppState.messageHandler as a Runnable, and the loop then
 * yields until the static purchasing flag is cleared and reads the answer from purchaseResult.
 * These statics are the only link between the loop and the dialogs, so a dialog the loop waits on
 * must clear purchasing, or the wait ends only on a stop request.
 */
package jp.co.sellenix.clannad.event;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import jp.co.sellenix.advsys.AdvMachine;
import jp.co.sellenix.advsys.backup.SaveDataManager;
import jp.co.sellenix.advsys.event.EventScene;
import jp.co.sellenix.advsys.ui.AdvActivity;
import jp.co.sellenix.androidlib.AppState;
import jp.co.sellenix.androidlib.billing.BillingProvider;
import jp.co.sellenix.androidlib.billing.ItemInfo;
import jp.co.sellenix.androidlib.util.Logger;
import jp.co.sellenix.clannad.ClannadActivity;
import jp.co.sellenix.clannad.R;

// 課金コンテンツ購入ページ
public final class BillingPage
  extends EventScene
{
  // 初回の初期化フラグ
  boolean checked;
  // ループ初回フラグ
  boolean checkedOnce;
  // マシンの状態
  int state;
  // 購入対象商品のID
  static int productIndex = 0;
  // ダイアログ表示中フラグ
  public static boolean purchasing = false;
  // ダイアログの結果
  public static boolean purchaseResult = false;
  // UIの状態
  public static boolean inputEnabled = true;
  // コンテンツビュー
  View contentView = null;
  // 確認ダイアログ
  public static AlertDialog exitDialog = null;
  // ブラウザ起動確認ダイアログ
  public static AlertDialog browserDialog = null;
  // 表示用テキスト情報
  public static String statusText = null;
  // 商品情報の取得状態
  public static boolean hasPrice = false;
  // 商品情報を再取得するかどうか
  public static boolean skipWait = false;
  // コイン情報
  public static int priceValue = 0;
  // 必要ポイント
  public static int requiredPoints = 350;

  /**
   * Nothing is read from the scene data; the product comes from the slot data in waitForTurn.
   */
  @Override
  public final int parseData(byte[] data) {
    return 0;
  }

  /**
   * Prepares the page for a fresh run; checked is cleared so the next waitForTurn reads the
   * product index again, and state returns to 0.
   */
  @Override
  public final boolean resetState() {
    // waitForStop sets layer ZERO and unpauses, so the layer and pause settings below must come
    // after it or they would be overwritten.
    waitForStop();
    checked = false;
    checkedOnce = false;
    state = 0;
    statusText = new String();
    priceValue = 0;
    requiredPoints = 350;
    skipWait = false;
    setLayer(AdvMachine.TWO);
    setPaused(true);
    SaveDataManager.saveSuspendData();
    return true;
  }

  /**
   * Tears the page down: posts a task that closes the browser and exit dialogs and hides the menu,
   * then restores layer ZERO, unpauses, and turns sound effects back on after case 1 muted them.
   */
  @Override
  public final void waitForStop() {
    // コンテンツが居れば消す
    if (null != contentView) {
      AppState.messageHandler.post(new DismissDialogsTask(this));
      // DismissDialogsTask does not read contentView, so clearing it at once is fine; it also
      // makes updateButtons, reached through ContentsRefresher, return early.
      contentView = null;
    }
    // レイヤーを戻す
    setLayer(AdvMachine.ZERO);
    setPaused(false);
    AdvMachine am = getGame();
    if (null != am) {
      //SEを有効に
      am.getSoundState().setSeEnabled(true);
    }
  }

  @Override
  public final boolean restoreData(byte[] data) {
    return true;
  }

  /**
   * Called on the event's turn. The main loop runs inside this call, so it returns only after the
   * product is found not buyable or the loop ends.
   */
  @Override
  public final void waitForTurn() {
    // UI準備
    setReady(true);

    // ------------------------パラメータ取得
    // 引数としてproduct_idを渡す(インデックス)
    if (false == checked) {
      // Slot data, when present, is marked type 3 and its element 16 gives the index into
      // productIds; data needs at least 17 elements or this throws. Without slot data, index 1 is
      // used.
      int data[] = this.getSlotData();
      if (null != data) {
        // type 3
        data[0] = 3;
        productIndex = data[16];
      } else {
        // 取り合えず1を入れておく
        productIndex = 1;
      }
      Logger.info("Event81 CheckBill id["+productIndex+"] sku["+ClannadActivity.productIds[productIndex]+"]");
      // Later turns reuse the same index until resetState clears this flag.
      checked = true;
    }
    boolean flush = false;

    boolean downLoaded = false;
    boolean spaceWarning = false;
    long sizeToDownload = 0;
    // Free space is checked only when hasTextFile(1) says the content is missing; spaceWarning
    // true means there is enough space, and false later brings up the storage dialog in case 1.
    // sizeToDownload is only logged.
    downLoaded = AdvActivity.hasTextFile(1);
    // ダウンロード済みなら空き容量警告は出さない
    if (downLoaded == false) {
      spaceWarning = AdvActivity.ensureDownloadSpace();
      sizeToDownload = AdvActivity.getDownloadSize(1);
    } else {
      spaceWarning = true;
    }
    Logger.info("Event81 DownLoad:"+downLoaded+" 空き容量警告:"+spaceWarning+" ダウンロードに必要な容量["+sizeToDownload+"]");

    // BillingService取得
    BillingProvider bp = AppState.activity.billingProvider;
    // Billing stays disabled unless version 2 details are fetched below. The check that follows
    // skips all UI when the code is one of the two that queryInt treats as purchased or refunded.
    bp.setEnabled(false);
    // 購入済み・払い戻し済みなら出ない
    if (false == queryInt(bp.resolveCode(ClannadActivity.productIds[productIndex])))
    {
      // 課金対象でないのでループを抜ける
      setReady(false);
    } else {
      // 初期化
      statusText = AppState.activity.getText(ClannadActivity.productNameIds[productIndex]).toString();
      priceValue = 0;
      requiredPoints = 350;
      skipWait = false;
      // Only version 2 fetches product details. For any other version hasPrice stays false, yet
      // case 1 still proceeds because it accepts any version other than 2.
      final int billingVersion = bp.getVersion();
      hasPrice = false;
      if (null != AppState.activity.billingProvider) {
        // 課金バージョン2の場合のみ商品情報を取得する
        if (2 == billingVersion) {
          bp.setEnabled(true);
          // The communication-error text stays unless item details arrive. Example: getExtra
          // returning -1 keeps hasPrice false, so case 1 later shows the network error dialog.
          statusText = "通信エラー";
          int extra = bp.getExtra();
          if (-1 == extra) {
            // 基準コインを入手できず
            hasPrice = false;
          } else {
            // 所持コインを記憶
            priceValue = extra;
            if (bp.isItemValid(ClannadActivity.productIds[productIndex])) {
              ItemInfo iv = bp.getItemDetails(ClannadActivity.productIds[productIndex]);
              hasPrice = true;
              // 必要コイン数を入手
              requiredPoints = iv.status;
              // Overrides the 350 default. Example: payload "A" with status 500 gives statusText
              // "A  必要ポイント[ 500 ]".
              statusText = iv.payload + "  必要ポイント[ " + iv.status + " ]";
            }
          }
        }
      }

      // コンテンツ動的表示
      final LayoutInflater li = (LayoutInflater) AppState.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      // The view is inflated without a parent and bound to the activity's menu along with a
      // ContentsRefresher for this page.
      contentView = li.inflate(R.layout.billone_contents_layout, null);
      // Alpha 192 of 255 gives a mostly opaque dark backdrop.
      contentView.setBackgroundColor(Color.argb(192, 16, 16, 16));
      contentView.setDrawingCacheEnabled(false);
      final AdvActivity adAct = (AdvActivity) AppState.activity;
      adAct.bindMenuView(contentView, new ContentsRefresher(this));
      // The second argument is the billing version; ShowContentsTask passes it unchanged to
      // PointShortageButtonListener.
      AppState.messageHandler.post(new ShowContentsTask(this, billingVersion));

      // 停止要求が来ていたらループに入らない
      if (isStopRequested() == false) {
        // 初回フラグ
        if (false == checkedOnce) {
          checkedOnce = true;
        }
        setReady(false);

        // ループ抜ける時の目印
        flush = false;

        // メインループ
        while (this.canRun() && flush == false) {
          // State paths: 0 chooses a route; 1 runs the warning and storage dialogs; 11 posts the
          // purchase start and 9 waits for the view; 2 waits for setup or a purchased or refunded
          // code; 3 handles the download and ends; 4 and 5 run the confirmation; 10 shows the
          // in-progress dialog and ends; 12 refetches details and returns to 1. No case handles
          // 99, so the loop only updates and yields there until stopped.
          switch (state) {
          case 0:
            if (bp != null) {
              // Provider state 20592 leads to case 10. Otherwise code 285246024, or any code
              // queryInt accepts, leads to 1, and a purchased or refunded code leads to 2.
              if (bp.getState() == 20592) {
                // 購入中！
                state = 10;
              } else {
                int targetSKUState = bp.resolveCode(ClannadActivity.productIds[productIndex]);
                if (targetSKUState == 285246024) {
                  state++;
                } else {
                  if (queryInt(targetSKUState) == true) {
                    // 購入済み・払い戻し済みでない場合は次へ
                    state++;
                  } else {
                    state = 2;
                  }
                }
              }
            }
            break;
          case 1:
            // Goes ahead when the version is not 2 or details were fetched; version 2 without
            // details takes the network error branch.
            if (AppState.activity.billingProvider.getVersion() != 2 ||
                hasPrice == true) {
              bp.setEnabled(false);

              // マシンの状態をロールバックする
              AdvMachine am = getGame();
              if (null != am) {
                am.requestRollback();
                // SEを無効に
                am.getSoundState().setSeEnabled(false);
              }

              // ダイアログを出す
              purchasing = true;
              purchaseResult = false;
              AppState.messageHandler.post(new BillingWarningDialogTask(this));

              // The wait also ends on a stop request or when canRun fails.
              while (purchasing) {
                this.yieldNow();
                if (isStopRequested() || this.canRun() == false) {
                  break;
                }
              }

              if (purchaseResult) {
                // 空き容量が足りないケース
                if (spaceWarning == false) {
                  purchasing = true;
                  purchaseResult = false;
                  AppState.messageHandler.post(new BillingStorageDialogTask(this));
                  while (purchasing) {
                    this.yieldNow();
                    if (isStopRequested() || this.canRun() == false) {
                      break;
                    }
                  }
                  // 購入しないなら終了
                  if (purchaseResult == false) {
                    break;
                  }
                }
                // Accepted: case 11 posts the purchase start dialog.
                state = 11;
              } else {
                state = 99;
              }
            } else {
              // 商品情報が取得できなかったのでエラーダイアログを表示する
              purchasing = true;
              purchaseResult = false;
              AppState.messageHandler.post(new BillingNetworkErrorDialogTask(this));
              while (purchasing) {
                this.yieldNow();
                if (isStopRequested() || this.canRun() == false) {
                  break;
                }
              }
              // Retry chosen: case 12 refetches product details, then comes back to case 1.
              if (purchaseResult) {
                // 商品情報を取得し直す
                state = 12;
              } else {
                state = 99;
              }
            }
            break;
          case 2:
            if (skipWait) {
              state = 12;
            } else {
            // Setup counts as done once the view is INVISIBLE and the menu is no longer active;
            // state 4 then asks for confirmation.
            if (contentView != null &&
                contentView.getVisibility() == View.INVISIBLE) {
              // 出し入れ中でないのでセットアップ完了
              if (adAct.isMenuActive() == false) {
                // 初期化完了したので
                state = 4;
              }
            }
            // 購入済み・払い戻し済みになったら次へ
            int targetSKUState = bp.resolveCode(ClannadActivity.productIds[productIndex]);
            if (queryInt(targetSKUState) == false) {
              state = 3;
            }
            }
            break;
          case 3:
            // ダウンロード中か済みならスルーしていい
            if (AdvActivity.hasTextFile(1) == false) {
              AdvActivity.renameOrgToTxt(1);
              // ダウンロードのダイアログを表示する
              purchasing = true;
              AppState.messageHandler.post(new BillingDownloadDialogTask(this));
              while (purchasing) {
                this.yieldNow();
                if (isStopRequested() || this.canRun() == false) {
                  break;
                }
              }
              flush = true;
            } else {
              flush = true;
            }
            break;
          case 4:
            // Confirmation: ExitConfirmTask's buttons set purchaseResult, and case 5 polls without
            // blocking until ExitDismissListener clears purchasing.
            purchasing = true;
            purchaseResult = false;
            // 確認ダイアログの開始
            AppState.messageHandler.post(new ExitConfirmTask(this));
            state++;
            break;
          case 5:
            if (!purchasing) {
              // Yes goes to 11 (purchase start); no goes back to 0 to check the product code
              // again.
              if (purchaseResult) {
                state = 11;
              } else {
                state = 0;
              }
            }
            break;
          // Same handshake as 4 and 5, using AbortConfirmTask.
          case 6:
            purchasing = true;
            purchaseResult = false;
            // 中断終了ダイアログの開始
            AppState.messageHandler.post(new AbortConfirmTask(this));
            state++;
            break;
          case 7:
            // Yes posts message 99 through AppState; no goes back to 0.
            if (!purchasing) {
              if (purchaseResult) {
                AppState.postEmptyMessage(99);
              } else {
                state = 0;
              }
            }
            break;
          case 9:
            // After the purchase start dialog, waits for the content view to become VISIBLE before
            // case 2 checks the product code.
            if (contentView.getVisibility() == View.VISIBLE) {
              // 初期化完了したので
              state = 2;
            }
            break;
          case 10:
            // 購入処理中のダイアログを表示
            purchasing = true;
            purchaseResult = false;
            // Reached while the provider reports a purchase in progress; the loop ends after this
            // dialog whatever the answer.
            AppState.messageHandler.post(new BillingInfoDialogTask(this));
            while (purchasing) {
              this.yieldNow();
              if (isStopRequested() || this.canRun() == false) {
                break;
              }
            }
            // ダイアログの後はUIを表示しない
            flush = true;
            break;
          case 11:
            // purchasing is cleared rather than set, so nothing waits on BillingStartDialogTask;
            // case 9 moves on once the view is visible.
            purchasing = false;
            AppState.messageHandler.post(new BillingStartDialogTask(this));
            state = 9;
            break;
          // 商品情報の再取得
          case 12:
            // 初期化
            statusText = AppState.activity.getText(ClannadActivity.productNameIds[productIndex]).toString();
            hasPrice = false;
            priceValue = 0;
            requiredPoints = 350;
            if (null != AppState.activity.billingProvider) {
              // 課金バージョン2の場合のみ商品情報を取得する
              if (2 == billingVersion) {
                bp.setEnabled(true);
                int extra = bp.getExtra();
                statusText = "通信エラー";
                if (-1 == extra) {
                  // 基準コインを入手できず
                  hasPrice = false;
                } else {
                  // 所持コインを記憶
                  priceValue = extra;
                  skipWait = false;
                  if (bp.isItemValid(ClannadActivity.productIds[productIndex])) {
                    final ItemInfo iv = bp.getItemDetails(ClannadActivity.productIds[productIndex]);
                    // 必要コイン数を入手
                    hasPrice = true;
                    requiredPoints = iv.status;
                    statusText = iv.payload + "  必要ポイント[ " + iv.status + " ]";
                  }
                }
                // Posted only for version 2; for other versions the new statusText is not copied
                // to the view.
                AppState.messageHandler.post(new ProductNameUpdater(this));
              }
            }
            // 戻した
            state = 1;
            break;
          }

          // update(3) runs once per pass whatever the state; a stop request sets flush, so the
          // loop ends after this pass.
          this.update(3);

          yieldNow();
          if (isStopRequested()) {
            flush = true;
          }
        } // ~while : メインループ終了
      }
    }
  }

  // 購入済み・払い戻し済みでなければtrue
  private static boolean queryInt(int status) {
    // Returns false only for the codes updateButtons labels purchased (285217352) and refunded
    // (285217896); any other code, including unknown ones, counts as still buyable.
    if (status != 285217352 &&
        status != 285217896) {
      return true;
    }
    return false;
  }

  // 購入状態に合わせて表示を更新する
  public static void updateButtons(View rootView) {

    // 表示できるタイミングまでの間のガードコード
    if ((null == rootView) || (null == AppState.activity)) {
      // Returns before the view or activity exist, and after waitForStop has cleared contentView.
      return;
    }

    // The icon may be absent from the layout and is null-checked; the purchase button is used
    // without a check.
    ImageView icon = (ImageView)
      rootView.findViewById(R.id.imageView1);

    Button purchaseButton = (Button)
      rootView.findViewById(R.id.button1);

    // Purchased and refunded show the done icon and disable the button. Code 285217313 and any
    // other code both show the buy icon and enable the button.
    int targetSKUState =
      AppState.activity.billingProvider.resolveCode(ClannadActivity.productIds[productIndex]);

    if (targetSKUState == 285217352) {
     if (null != icon) {
       icon.setImageResource(R.drawable.billcontents_buyed);
     }
     purchaseButton.setEnabled(false);
     purchaseButton.setText("購入済み");
    } else
    if (targetSKUState == 285217313) {
      if (null != icon) {
        icon.setImageResource(R.drawable.billcontents_icon);
      }

      purchaseButton.setText("購入する");
      purchaseButton.setEnabled(true);
    } else
    if (targetSKUState == 285217896) {
      if (null != icon) {
        icon.setImageResource(R.drawable.billcontents_buyed);
      }
      purchaseButton.setText("払い戻し済み");
      purchaseButton.setEnabled(false);
    } else {
      if (null != icon) {
        icon.setImageResource(R.drawable.billcontents_icon);
      }

      purchaseButton.setText("購入する");
      purchaseButton.setEnabled(true);
    }
  }
}
