/*
 * Static helpers that stand in for a user in the tests: launching screens, tapping, typing,
 * following started activities, returning results, reading dialogs and counting provider rows.
 * Each action ends with idle, because queued main-thread work under Robolectric runs only when the
 * looper is advanced, and without it posted work and dialogs would be missing at the next check.
 * follow and giveBack remove entries from Robolectric's record of started activities, so each
 * started screen can be taken up only once.
 */
package pro.selnemex.calcularor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowActivity;

import pro.selnemex.CalculProviderMetaData;

/** What a user does on the screens, and what they read there. */
final class Ui
{
	private Ui() {}

	/** Lets the main thread run what is due; the clock moves on as between two taps. */
	static void idle()
	{
		// Tasks posted with delays up to 20 ms run here; longer ones stay queued.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
	}

	static <T extends Activity> T start(Class<T> screen, Intent intent)
	{
		// setup runs create, start, post-create, resume and makes the screen visible.
		T activity = Robolectric.buildActivity(screen, intent).setup().get();
		idle();
		return activity;
	}

	static Calcul_1_Activity launch()
	{
		// Passing the launch intent gives the activity the same intent the home screen would.
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
			.getLaunchIntentForPackage("pro.selnemex.calcularor");
		return start(Calcul_1_Activity.class, launch);
	}

	static void tap(Activity activity, int... ids)
	{
		for (int id : ids)
		{
			// An id that is absent from the layout gives a NullPointerException here.
			activity.findViewById(id).performClick();
			idle();
		}
	}

	/** Types an expression into the main field and presses "=", giving what the answer shows. */
	static String calculate(Calcul_1_Activity calc, String expression)
	{
		type(calc, R.id.editText1, expression);
		tap(calc, R.id.buttonRavno);
		return text(calc, R.id.etOtvet);
	}

	static String text(Activity activity, int id)
	{
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	static void type(Activity activity, int id, String text)
	{
		EditText field = activity.findViewById(id);
		field.setText(text);
		// The cursor is put at the end so later input goes after the typed text.
		field.setSelection(text.length());
	}

	/** Opens the screen the activity started, with the intent it gave. */
	static <T extends Activity> T follow(Activity from, Class<T> screen)
	{
		// The intent is peeked first, so a wrong screen fails the test without being consumed, and
		// only a match is removed.
		Intent next = shadowOf(from).peekNextStartedActivity();
		if (next == null || !next.getComponent().getClassName().equals(screen.getName()))
			throw new AssertionError("expected " + screen.getName() + ", started " + next);
		shadowOf(from).getNextStartedActivity();
		return start(screen, next);
	}

	/** Hands the result of a finished screen back to the one that started it for a result. */
	static void giveBack(Activity to, Activity finished)
	{
		ShadowActivity from = shadowOf(finished);
		// Takes the oldest pending start-for-result request; its intent tells Robolectric which
		// request code to answer, and a missing request gives a NullPointerException.
		ShadowActivity.IntentForResult request = shadowOf(to).getNextStartedActivityForResult();
		shadowOf(to).receiveResult(request.intent, from.getResultCode(), from.getResultIntent());
		idle();
	}

	static AlertDialog dialog()
	{
		// Returns the latest dialog even if it has been dismissed, and null if none was shown.
		return (AlertDialog) ShadowAlertDialog.getLatestDialog();
	}

	/** Title and text of the newest alert, or null when none is showing. */
	static String alert()
	{
		AlertDialog d = dialog();
		if (d == null || !d.isShowing())
			return null;
		View view = shadowOf(d).getView();
		// The body is empty when the dialog's view is not a plain TextView, as with custom
		// layouts.
		String body = view instanceof TextView ? ((TextView) view).getText().toString() : "";
		return shadowOf(d).getTitle() + ": " + body;
	}

	/** What an error alert of Alerts.showAlert shows for that message. */
	static String errorAlert(int message)
	{
		return string(R.string.alert_error) + ": " + string(message);
	}

	static String string(int id)
	{
		return RuntimeEnvironment.getApplication().getString(id);
	}

	static void press(AlertDialog dialog, int which)
	{
		dialog.getButton(which).performClick();
		idle();
	}

	/** How many rows of the table match, as the provider gives them. */
	static int rows(Uri table, String where, String... args)
	{
		// A null projection asks for all columns; try-with-resources closes the cursor even if
		// getCount throws.
		try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(table, null, where, args, null))
		{
			return c.getCount();
		}
	}

	static int historyRows(String where, String... args)
	{
		return rows(CalculProviderMetaData.HistoryTableMetaData.CONTENT_URI, where, args);
	}
}
