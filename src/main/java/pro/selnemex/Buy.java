package pro.selnemex;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;

import pro.selnemex.calcularor.R;

public class Buy
{
	/**
	 * APP_VERSION is set to one of these two codes.
	 */
	public final static int FREE_VERSION = 0;
	public final static int PRO_VERSION = 1;
	// измените эту переменную когда нужно
	public final static int APP_VERSION = PRO_VERSION;

	public final static String BUY_URI = "pro.selnemex.calcularor";
	public final static String OCENKA_URI = "pro.selnemex.calcularor";

	/**
	 * Numeric caps kept as public constants; nothing in this class checks them.
	 */
	public final static int MAX_CONST_COUNT = 9;
	public final static int MAX_ALL_HISTORY = 100;
	public final static int MAX_PIN_HISTORY = 19;
	public final static int MAX_MATR_COUNT = 9;

	public static void startBuy(final Context context)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(R.string.buy_error);
		LayoutInflater li = LayoutInflater.from(context);
		View buyDialogView = li.inflate(R.layout.buy_dialog, null);
		builder.setView(buyDialogView);
		final Context cont = context;
		builder.setPositiveButton("OK",
			new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which)
				{
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse("market://details?id=" + OCENKA_URI));
					cont.startActivity(intent);
				}
			});
		builder.setNegativeButton("Cancel", null);
		builder.create().show();
	}
}
