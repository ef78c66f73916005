package jp.co.sellenix.clannad;

import android.os.Bundle;
import android.widget.Button;
import android.widget.ImageView;

import jp.co.sellenix.advsys.ui.AdvActivity;
import jp.co.sellenix.androidlib.billing.GplayBillingProvider;
import jp.co.sellenix.androidlib.license.ServerLicenseChecker;
import jp.co.sellenix.androidlib.screen.ScreenBase;
import jp.co.sellenix.clannad.billing.StartupScene;

/**
 * Launcher activity of the game. It sets the licence checker and the billing provider before
 * the base onCreate runs, and gives StartupScene as the root scene.
 */
public final class ClannadActivity extends AdvActivity {
	/**
	 * Store item ids. Entry i is paired with TitleScene's progress flags and with the i-th button
	 * of billcontents_layout; the product number kept in a save is i + 1. The point-system
	 * provider parses them as numbers.
	 */
	public static final String[] productIds = { "1", "2", "3", "4", "5", "6", "7", "8", "9" };
	/** String resources with the product names, in productIds order. */
	public static final int[] productNameIds = {
		R.string.product_name01, R.string.product_name02, R.string.product_name03,
		R.string.product_name04, R.string.product_name05, R.string.product_name06,
		R.string.product_name07, R.string.product_name08, R.string.product_name09,
	};
	/** Purchase buttons of billcontents_layout, in productIds order. */
	public static final int[] buttonIds = {
		R.id.button1, R.id.button2, R.id.button3, R.id.button4, R.id.button5,
		R.id.button6, R.id.button7, R.id.button8, R.id.button10,
	};
	/** Products whose story has been reached, set by the title screen. */
	public static final boolean[] buttonEnabledStates = new boolean[productIds.length];

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Both must exist before the base onCreate, which starts the check and the billing.
		final String key = getString(R.string.license_key);
		checker = new ServerLicenseChecker(this, key);
		billingProvider = new GplayBillingProvider(this, key);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected ScreenBase createScene() {
		return new StartupScene();
	}

	/**
	 * Shows a product's purchase state on its button and icon: bought or refunded items cannot be
	 * bought again. The icon may be missing.
	 */
	public static void setupPurchaseButton(Button button, int purchaseState, ImageView icon) {
		if (purchaseState == 285217352 || purchaseState == 285217896) {
			if (icon != null) {
				icon.setImageResource(R.drawable.billcontents_buyed);
			}
			button.setText(purchaseState == 285217352 ? "購入済み" : "払い戻し済み");
			button.setEnabled(false);
		} else {
			if (icon != null) {
				icon.setImageResource(R.drawable.billcontents_icon);
			}
			button.setText("購入する");
			button.setEnabled(true);
		}
	}
}
