/*
 * Runs an in-game purchase check as a backlog task. acceptWindow is called repeatedly and moves
 * the state4 machine one step per call: read the suspend save slot, optionally ask about storage,
 * build the purchase menu, query point balances, then confirm or start a purchase. Steps that need
 * UI post a Runnable to AppState.messageHandler and set busy, and later states poll busy and
 * confirmed, which this package's dialog listeners write. The static fields are shared by every
 * instance and those helpers, so the constructor resets busy and confirmed and canSave rewinds
 * state4. canLoad and waitForStop tear down any dialog or menu view still open.
 */
package jp.co.sellenix.clannad.billing;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;

import jp.co.sellenix.advsys.AdvMachine;
import jp.co.sellenix.advsys.backup.SaveDataManager;
import jp.co.sellenix.advsys.backup.SaveSlot;
import jp.co.sellenix.advsys.backlog3.BacklogNormalTask;
import jp.co.sellenix.advsys.ui.AdvActivity;
import jp.co.sellenix.androidlib.AppState;
import jp.co.sellenix.androidlib.billing.BillingProvider;
import jp.co.sellenix.androidlib.billing.ItemInfo;
import jp.co.sellenix.androidlib.screen.ScreenBase;
import jp.co.sellenix.androidlib.util.Logger;
import jp.co.sellenix.clannad.ClannadActivity;
import jp.co.sellenix.clannad.R;

public final class BillingFlow extends BacklogNormalTask {
    /**
     * Set true before each dialog is posted; the waiting states stay where they are until it is
     * cleared outside this class.
     */
    public static boolean   busy = false;
    /**
     * Answer of the last yes/no dialog: ConfirmClickListener sets it true and CancelClickListener2
     * sets it false; states read it only after busy drops.
     */
    public static boolean   confirmed = false;
    /**
     * Purchase confirmation dialog built by ShowBillingDialogTask; dismissed and nulled by
     * DismissDialogTask and waitForStop.
     */
    public static AlertDialog   dialog = null;
    public static AlertDialog   pointsDialog = null;
    /**
     * Chosen in state 2 by billing version: pointneed_url for version 2, billsupport_url
     * otherwise.
     */
    public static String    helpUrl = null;
    /**
     * Product name, or for version 2 the item payload plus required points; stays "通信エラー" when no
     * item details could be read.
     */
    public static String    message = null;
    /**
     * True only when version-2 item details were read successfully; state 12 shows the network
     * error dialog while it is false.
     */
    public static boolean   hasPoints = false;
    public static boolean   pointsFlag = false;
    public static int       points = 0;
    /**
     * Defaults to 350 and is reset to that in states 2 and 14; only a single-item query replaces
     * it with the item's status value.
     */
    public static int       pointsNeeded = 350;
    /**
     * Menu view inflated in state 2; states 3 and 9 poll its visibility, and canLoad drops it.
     */
    public View         contentView = null;
    /**
     * Index into ClannadActivity's product arrays, taken from the save slot; 68 selects the layout
     * covering the nine products at once.
     */
    public int          itemIndex = 0;
    /**
     * Value canLoad returns; true after the finishing paths of states 0 and 3, false after state
     * 7.
     */
    public boolean      done = false;
    final int[] textViewIds = {
            R.id.textAllView01, R.id.textAllView02, R.id.textAllView03,
            R.id.textAllView04, R.id.textAllView05, R.id.textAllView06,
            R.id.textAllView07, R.id.textAllView08, R.id.textAllView09,
    };
    int                 state4 = 0;
	
	/**
	 * busy and confirmed are static, so leftovers from an earlier instance would otherwise let the
	 * wait states advance at once.
	 */
	public BillingFlow(ScreenBase window) {
		super(window);
		busy = false;
		confirmed = false;
		done = false;
	}

	/**
	 * The parameters shadow the static fields, so the shortfall uses the arguments: 200 held
	 * against 350 needed shows "不足ポイント：150" and then the check_pointneed text. Any shortfall
	 * dialog already open is dismissed first.
	 */
	public final void showNotEnoughPointsDialog(int points, int pointsNeeded) {
        if (BillingFlow.pointsDialog != null) {
            BillingFlow.pointsDialog.dismiss();
        }
        BillingFlow.pointsDialog = null;
        BillingFlow.pointsDialog = new AlertDialog.Builder(AppState.activity)
                .setMessage("不足ポイント：" + (pointsNeeded - points) + "\n" + AppState.appContext.getResources().getText(R.string.check_pointneed))
                .setCancelable(false)
                .setPositiveButton("はい", new PointUrlClickListener(this))
                .setNegativeButton("いいえ", new DialogDismissClickListener(this))
                .create();
        BillingFlow.pointsDialog.setOnDismissListener(new DialogRefClearListener(this));
        BillingFlow.pointsDialog.show();
    }

    public final void fillPurchaseItems(View v) {
        final int[] iconViewIds = {
                R.id.imageView1, R.id.imageView2, R.id.imageView8, R.id.imageView4, R.id.ImageView05,
                R.id.ImageView06, R.id.ImageView07, R.id.ImageView08, R.id.ImageView09,
                R.id.ImageView10, R.id.ImageView11
                };
        // Returns without binding anything when there is no view or no activity.
        if (v == null || AppState.activity == null)
            return;
        if (itemIndex == 68) {
            // Only the first nine of the eleven icon ids are used, paired by position with
            // buttonIds and productIds.
            for (int i = 0; i < 9; ++i) {
                ImageView imgv = (ImageView)v.findViewById(iconViewIds[i]);
                ClannadActivity.setupPurchaseButton(
                    (Button)v.findViewById(ClannadActivity.buttonIds[i]),
                    AppState.activity.billingProvider.resolveCode(ClannadActivity.productIds[i]),
                    imgv
                    );
            }
        } else {
            ImageView imgv = (ImageView)v.findViewById(R.id.imageView1);
            ClannadActivity.setupPurchaseButton(
                (Button)v.findViewById(R.id.button1),
                AppState.activity.billingProvider.resolveCode(ClannadActivity.productIds[itemIndex]),
                imgv
                );
        }
    }


	/**
	 * Each call does at most one step. It returns true only when moving into state 98 or 99; every
	 * later call in those states returns false.
	 */
	@Override
	public final boolean acceptWindow(AdvMachine adv) {
        final BillingProvider billing = AppState.activity.billingProvider;
        
        switch (state4) {
            case 0: {
                // No suspend slot yet: stay in state 0 and return false so the next call retries.
                final SaveSlot slot = SaveDataManager.getSuspendSlot();
                if (slot == null) {
                    return false;
                }
                if (slot.loaded) {
                    // jumpToLabel's result minus one is the product index; a result of 0 gives -1,
                    // which logs and finishes with nothing to buy.
                    final int index = adv.jumpToLabel(slot.data) - 1;
                    if (index >= 0) {
                        Logger.error("購入チェックが必要。Local Value[81][" + index + "]");
                        itemIndex = index;
                        int billingCode = 285246024;
                        // For 68 the loop stops at the first of the nine products that still needs
                        // a purchase; if none does, the last code resolved is tested below and the
                        // flow finishes.
                        if (itemIndex == 68) {
                            for (int productIndex = 0; productIndex < 9; ++productIndex) {
                                billingCode = AppState.activity.billingProvider.resolveCode(ClannadActivity.productIds[productIndex]);
                                if (setPosition(billingCode)) {
                                    break;
                                }
                            }
                        } else {
                            billingCode = AppState.activity.billingProvider.resolveCode(ClannadActivity.productIds[itemIndex]);
                        }
                        
                        // A purchase is still needed: show the load-check dialog and wait in state
                        // 1; otherwise finish with done set.
                        if (setPosition(billingCode)) {
                            busy = true; confirmed = false;
                            AppState.messageHandler.post(new LoadGameCheckDialogRunnable(this));
                            state4 = 1;
                            break;
                        }
                        state4 = 99;
                        done = true;
                        return true;
                    }
                    Logger.error("Local Value[81][" + index + "]");
                    state4 = 99;
                    done = true;
                    return true;
                }
                state4 = 99;
                done = true;
                return true;
            }
            case 1: {
                if (busy)
                    break;
                // Text file 1 is missing and there is no room to download it: ask via the storage
                // dialog and let state 11 act on the answer.
                if (!AdvActivity.hasTextFile(1)) {
                    if (!AdvActivity.ensureDownloadSpace()) {
                        busy = true; confirmed = false;
                        AppState.messageHandler.post(new StorageDialogRunnable(this));
                        state4 = 11;
                        break;
                    }
                    state4 = 2;
                    break;
                }
                state4 = 2;
            }
            break;
            case 2: {
                // State 2 builds the purchase menu: the multi-product layout for 68, the
                // single-product layout for any other index.
                final LayoutInflater inflater = (LayoutInflater)AppState.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                if (itemIndex == 68) {
                    contentView = inflater.inflate(R.layout.billcontents_layout, null);
                } else {
                    contentView = inflater.inflate(R.layout.billone_contents_layout, null);
                }
                // Alpha 192 of 255, so the dark gray covers about three quarters of the scene
                // behind it.
                contentView.setBackgroundColor(Color.argb(192, 16, 16, 16));
                contentView.setDrawingCacheEnabled(false);
                ScrollView sv = (ScrollView)contentView.findViewById(R.id.scrollview1);
                if (sv != null) {
                    sv.setAnimationCacheEnabled(false);
                    // Scrolls to the top so each opening of the menu starts at the first entry.
                    sv.fullScroll(ScrollView.FOCUS_UP);
                }
                ((AdvActivity)AppState.activity).bindMenuView(contentView, new FillItemsRunnable(this));
                // Billing stays disabled while the menu is built; only the version-2 branch below
                // enables it again for the point query.
                billing.setEnabled(false);
                
                final int version = billing.getVersion();
                
                if (itemIndex != 68) {
                    message = AppState.activity.getText(ClannadActivity.productNameIds[itemIndex]).toString();
                }
                if (version == 2) {
                    helpUrl = AppState.appContext.getResources().getString(R.string.pointneed_url);
                } else {
                    helpUrl = AppState.appContext.getResources().getString(R.string.billsupport_url);
                }
                // Point state is cleared on every build, so a second pass through state 11 or 14
                // never keeps stale values.
                points = 0;
                pointsNeeded = 350;
                pointsFlag = false;
                hasPoints = false;
                
                if (AppState.activity.billingProvider != null && version == 2) {
                    billing.setEnabled(true);
                    // Preset error text that remains if getExtra reports -1 or no item details are
                    // valid.
                    message = "通信エラー";
                    int points1 = billing.getExtra();
                    // getExtra returning -1 means no point balance is available, so hasPoints
                    // stays false.
                    if( points1 == -1 ){
                        hasPoints = false;
                    }else{
                        points = points1;
                        if (itemIndex == 68) {
                            // Every item is checked; the result of the last one is kept
                            for (int productIndex = 0; productIndex < 9; ++productIndex) {
                                if (billing.isItemValid(ClannadActivity.productIds[productIndex])) {
                                    ItemInfo itemInfo = billing.getItemDetails(ClannadActivity.productIds[productIndex]);
                                    message = itemInfo.payload + "  必要ポイント[ " + itemInfo.status + " ]";
                                    hasPoints = true;
                                } else {
                                    hasPoints = false;
                                }
                            }
                        }
                        else if (billing.isItemValid(ClannadActivity.productIds[itemIndex])) {
                            ItemInfo itemInfo = billing.getItemDetails(ClannadActivity.productIds[itemIndex]);
                            hasPoints = true;
                            pointsNeeded = itemInfo.status;
                            message = itemInfo.payload + "  必要ポイント[ " + itemInfo.status + " ]";
                        }
                    }
                }
                
                // The buttons are filled on the handler thread; state 12 then picks between the
                // error dialog and starting the purchase.
                AppState.messageHandler.post(new ItemButtonsRunnable(this, version));
                state4 = 12;
                break;
            }
            
            case 3: {
                if (contentView != null) {
                    AdvActivity adv2 = (AdvActivity)AppState.activity;
                    // A hidden view with no active menu means the menu was closed, so ask for
                    // confirmation in state 5. The purchase re-check below still runs in this call
                    // and can override this with state 4.
                    if (contentView.getVisibility() == View.INVISIBLE && !adv2.isMenuActive()) {
                        state4 = 5;
                    }
                }

                int billingCode = 285246024;
                if (itemIndex == 68)
                {
                    for (int productIndex = 0; productIndex < 9; ++productIndex)
                    {
                        billingCode = AppState.activity.billingProvider.resolveCode(ClannadActivity.productIds[productIndex]);
                        if (setPosition(billingCode))
                        {
                            break;
                        }
                    }
                }
                else
                {
                    billingCode = AppState.activity.billingProvider.resolveCode(ClannadActivity.productIds[itemIndex]);
                }
                
                // Once the product no longer needs a purchase, finish through state 4 with done
                // set.
                if (!setPosition(billingCode)) {
                    state4 = 4;
                    done = true;
                }
                break;
            }
            
            case 4:
                // Moves to 98, where the text file is checked before the flow ends.
                state4 = 98;
                return true;
            
            case 5: {
                // Shows the purchase confirmation dialog; state 6 waits for the answer.
                busy = true; confirmed = false;
                AppState.messageHandler.post(new ShowBillingDialogTask(this));
                state4++;
                break;
            }
            
            case 6: {
                if (busy) {
                    break;
                }
                // Yes starts the purchase again through state 10; no ends the flow through state
                // 7.
                if (confirmed) {
                    state4 = 10;
                    break;
                }
                state4 = 7;
                break;
            }
            
            case 7:
                // Ends with done false, so canLoad reports that loading should not go ahead.
                state4 = 99;
                done = false;
                return true;
            
            case 8: {
                if (busy) {
                    break;
                }
                if (confirmed) {
                    // While confirmed stays true this state posts message 99 on every call and
                    // never leaves.
                    AppState.postEmptyMessage(99);
                    break;
                }
                state4 = 10;
                break;
            }
            
            case 9: {
                // 0 is View.VISIBLE: wait until the menu view shows again, then watch it in state
                // 3.
                if (contentView.getVisibility() == 0) {
                    state4 = 3;
                }
                break;
            }
            
            case 10: {
                // Starts the purchase on the handler thread and disables billing, then waits in
                // state 9 for the menu to show.
                AppState.messageHandler.post(new BillingStartRunnable(this));
                billing.setEnabled(false);
                state4 = 9;
            }
            break;
            
            case 11: {
                if (busy) {
                    break;
                }
                // Storage dialog answer: no ends through state 7, yes goes on to build the menu in
                // state 2.
                if (confirmed == false) {
                    state4 = 7;
                    break;
                }
                state4 = 2;
            }
            break;
            
            case 12: {
                // Only version 2 needs point data; other versions go straight to starting the
                // purchase.
                if (AppState.activity.billingProvider.getVersion() == 2) {
                    // Without point information, show an error instead of buying
			        if(hasPoints == false) {
		                busy = true; confirmed = false;
		                AppState.messageHandler.post(new NetworkErrorDialogRunnable(this));
		                state4 = 13;
		                break;
			        }
	                state4 = 10;
	                break;
                }
                state4 = 10;
                break;
            }
            
            case 13: {
                if (busy) {
                    break;
                }
                // Yes retries the point query in state 14; no ends through state 7.
                if (confirmed) {
                    state4 = 14;
                    break;
                }
                state4 = 7;
                break;
            }
            
            case 14: {
                // State 14 repeats the point query from state 2 after the user asked to retry.
                points = 0;
                pointsNeeded = 350;
                pointsFlag = false;
                final int version = billing.getVersion();
                hasPoints = false;
                if (AppState.activity.billingProvider != null) {
			        if (version == 2) {
			            billing.setEnabled(true);
			            message = "通信エラー";
			            int points1 = billing.getExtra();
			            if( points1 == -1 ){
				            hasPoints = false;
			            }else{
			                points = points1;
				        	 if (itemIndex == 68) {
				        		 // Unlike state 2, this loop stops at the first invalid product,
				        		 // so hasPoints ends true only if all nine are valid, and message
				        		 // keeps the last valid product's text.
				        		 for (int productIndex = 0; productIndex < 9; ++productIndex) {
					                   if (!billing.isItemValid(ClannadActivity.productIds[productIndex])) {
			                               hasPoints = false;
			                               break;
					                   }
			                           ItemInfo itemInfo = billing.getItemDetails(ClannadActivity.productIds[productIndex]);
			                           message = itemInfo.payload + "  必要ポイント[ " + itemInfo.status + " ]";
			                           hasPoints = true;
				        		 }
				        	 } else if (billing.isItemValid(ClannadActivity.productIds[itemIndex])) {
				                   ItemInfo itemInfo = billing.getItemDetails(ClannadActivity.productIds[itemIndex]);
				                   hasPoints = true;
				                   pointsNeeded = itemInfo.status;
				                   message = itemInfo.payload + "  必要ポイント[ " + itemInfo.status + " ]";
				        	 }
			            }
			        }
			        
			        // With points, refresh the product list and start the purchase; otherwise
			        // return to state 12, which shows the error dialog again, so retries repeat
			        // until the user answers no.
			        if( hasPoints ){
				        AppState.messageHandler.post(new ProductListUpdater(this));
				        state4 = 10;
				        break;
			        }
		            state4 = 12;
                }
                break;
            }
            
            case 98: {
                // Text file 1 exists, so the flow can end. Otherwise the file is restored with
                // renameOrgToTxt and an error dialog is posted, and the state stays 98 so the next
                // call checks again.
                if (AdvActivity.hasTextFile(1)) {
                    state4 = 99;
                    break;
                }
                AdvActivity.renameOrgToTxt(1);
                AppState.messageHandler.post(new DownloadErrorDialogRunnable(this));
                // Blocks this call, yielding, while busy holds; it leaves early on a stop request
                // or when canRun is false.
                while (busy) {
                    yieldNow();
                    if (isStopRequested() || !canRun()) break;
                }
                break;
            }
            
            default:
                break;
        }
        return false;
	}

	@Override
	protected final void waitForStop()
	{
	    super.waitForStop();
	    
	    // Both shared dialogs are closed and cleared here so neither outlives the stopped task.
	    if (BillingFlow.dialog != null) {
	    	BillingFlow.dialog.dismiss();
	    	BillingFlow.dialog = null;
	    }
	    
	    if (BillingFlow.pointsDialog != null) {
	    	BillingFlow.pointsDialog.dismiss();
	    }
	    BillingFlow.pointsDialog = null;	    
	}

	@Override
	public final boolean canSave() {
        // Saving is always allowed and rewinds the flow so the next run starts from the suspend
        // slot.
        state4 = 0;
        done  = false;
        return true;
	}
	
	@Override
	public final boolean canLoad() {
	    // State 0 means the check hasn't started, so loading is refused.
	    if (state4 == 0) {
	        return false;
	    }
	    
        if (contentView != null) {
            // The menu is closed on the handler thread and the reference dropped here; done then
            // decides whether loading goes ahead.
            AppState.messageHandler.post(new DismissDialogTask(this));
            contentView = null;
        }
        return done;
	}
	
	/** True while the billing code still requires a purchase. */
	private static boolean setPosition(int billingCode)
	{
		// Only these two codes count as no longer needing a purchase; any other code, including an
		// unknown one, returns true.
		switch (billingCode)
		{
		case 285217352:
		case 285217896:
			return false;
		default:
		    return true;
		}
	}
}
