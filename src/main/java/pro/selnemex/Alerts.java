/*
 * Shows simple modal dialogs from a Context. The resource-id overloads resolve title and message
 * through Resources.getString and pass them to the String overloads. Those put the message in a
 * TextView set as the dialog's custom view. showBuyAlert also adds a Cancel button, and its OK
 * opens the purchase dialog from Buy.startBuy.
 */
package pro.selnemex;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.widget.TextView;

public class Alerts
{
	// показать простое сообщение
	public static void showAlert(int rIdTitle, int rIdMess, Context context)
	{
		Resources res = context.getResources();
		showAlert(res.getString(rIdTitle), res.getString(rIdMess), context);
	}

	public static void showAlert(String title, String message, Context context)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		TextView tvMess = new TextView(context);

		tvMess.setText(message);
		builder.setTitle(title);
		builder.setView(tvMess);
		// A null listener means OK only dismisses the dialog.
		builder.setPositiveButton("OK", null);
		builder.create().show();
	}

	public static void showBuyAlert(int rIdTitle, int rIdMess, Context context)
	{
		Resources res = context.getResources();
		showBuyAlert(res.getString(rIdTitle), res.getString(rIdMess), context);
	}

	/**
	 * context is final so the OK listener can hand it to Buy.startBuy after this method has
	 * returned.
	 */
	public static void showBuyAlert(String title, String message, final Context context)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		TextView tvMess = new TextView(context);

		tvMess.setText(message);
		builder.setTitle(title);
		builder.setView(tvMess);
		builder.setNegativeButton("Cancel", null);
		builder.setPositiveButton("OK",
			new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which)
				{
					Buy.startBuy(context);
				}
			});
		builder.create().show();
	}
}
