/*
 * Checks that the rating menu item and the buy dialog both open the app's market listing, that the
 * buy dialog's negative button closes it without starting anything, and that the positive button
 * of an alert from Alerts.showBuyAlert leads on to the buy dialog.
 */
package pro.selnemex.calcularor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import pro.selnemex.Alerts;
import pro.selnemex.Buy;

@RunWith(RobolectricTestRunner.class)
public class StoreTest
{
	/**
	 * Both paths must give an ACTION_VIEW intent carrying the market URI for this package.
	 */
	private static void assertOpensListing(Intent intent)
	{
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("market://details?id=pro.selnemex.calcularor", intent.getDataString());
	}

	@Test
	public void rateItemAndBuyDialogOpenTheListing()
	{
		Calcul_1_Activity calc = Ui.launch();
		shadowOf(calc).clickMenuItem(R.id.item_ocenka);
		// getNextStartedActivity removes the intent it returns, so the assertNull further down
		// sees only activities started after this point.
		assertOpensListing(shadowOf(calc).getNextStartedActivity());

		Buy.startBuy(calc);
		// Idling lets the dialog the call posted actually show before it is read.
		Ui.idle();
		AlertDialog buy = Ui.dialog();
		assertEquals(Ui.string(R.string.buy_error), shadowOf(buy).getTitle());
		assertNotNull(buy.findViewById(R.id.scrollView1));
		Ui.press(buy, DialogInterface.BUTTON_NEGATIVE);
		assertFalse(buy.isShowing());
		assertNull(shadowOf(calc).getNextStartedActivity());

		Alerts.showBuyAlert(R.string.buy_error, R.string.buy_1, calc);
		Ui.idle();
		// Ui.alert joins title and message with ": ", so this is the buy_error title over the
		// buy_1 message.
		assertEquals(Ui.string(R.string.buy_error) + ": " + Ui.string(R.string.buy_1), Ui.alert());
		Ui.press(Ui.dialog(), DialogInterface.BUTTON_POSITIVE);
		// The positive button opened a new dialog, which is now the newest, and it holds the
		// scrollView1 layout.
		buy = Ui.dialog();
		assertNotNull(buy.findViewById(R.id.scrollView1));
		Ui.press(buy, DialogInterface.BUTTON_POSITIVE);
		assertOpensListing(shadowOf(calc).getNextStartedActivity());
	}
}
