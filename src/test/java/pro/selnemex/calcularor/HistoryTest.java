/*
 * Checks the history screen opened from the calculator's menu. It lists rows newest first and
 * selects a row by clicking it. It hands the expression or the answer back to the calculator, and
 * pins a row under a name. The tests also filter pinned rows, delete them, use the long-click
 * action list, and clear the unpinned rows from the menu. They check the provider's rows through
 * Ui.historyRows, and check that pin names containing spaces or '=', or empty names, are refused.
 */
package pro.selnemex.calcularor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HistoryTest
{
	/**
	 * The calculator is cleared after computing, so any text found in the field later was handed
	 * back from history.
	 */
	private static Calcul_1_Activity calculate(String... expressions)
	{
		Calcul_1_Activity calc = Ui.launch();
		for (String expression : expressions)
			Ui.calculate(calc, expression);
		Ui.tap(calc, R.id.buttonC);
		return calc;
	}

	private static HistoryActivity open(Calcul_1_Activity calc)
	{
		shadowOf(calc).clickMenuItem(R.id.item_history);
		return Ui.follow(calc, HistoryActivity.class);
	}

	private static ListView rows(HistoryActivity history)
	{
		return history.findViewById(R.id.HistoryView);
	}

	private static void choose(HistoryActivity history, int position)
	{
		ListView list = rows(history);
		// A click on a row selects it. The action buttons then work on that row.
		list.performItemClick(list.getChildAt(position), position, position);
		Ui.idle();
	}

	private static void save(HistoryActivity history, String name)
	{
		Ui.tap(history, R.id.buttonSaveDel);
		AlertDialog dialog = Ui.dialog();
		((EditText) dialog.findViewById(R.id.nameItemDialog)).setText(name);
		Ui.press(dialog, DialogInterface.BUTTON_POSITIVE);
	}

	private static String row(HistoryActivity history, int position)
	{
		return rows(history).getAdapter().getItem(position).toString();
	}

	@Test
	public void listsPinsAndHandsBack()
	{
		Calcul_1_Activity calc = calculate("1+2", "3*4");
		HistoryActivity history = open(calc);
		assertEquals(2, rows(history).getCount());
		// Each row reads as the expression, "=", a newline and the answer. The newest row is at
		// position 0.
		assertEquals("3*4=\n12.0", row(history, 0));
		assertEquals("1+2=\n3.0", row(history, 1));
		choose(history, 0);
		Ui.tap(history, R.id.buttonGetViraj);
		Ui.giveBack(calc, history);
		assertEquals("3*4", Ui.text(calc, R.id.editText1));

		Ui.tap(calc, R.id.buttonC);
		history = open(calc);
		choose(history, 0);
		Ui.tap(history, R.id.buttonGetOtvet);
		Ui.giveBack(calc, history);
		assertEquals("12.0", Ui.text(calc, R.id.editText1));

		history = open(calc);
		choose(history, 1);
		save(history, "fav");
		// The pin filter shows only named rows, and the same button then deletes instead of
		// saving.
		Ui.tap(history, R.id.radioPin);
		assertEquals(Ui.string(R.string.button_del), Ui.text(history, R.id.buttonSaveDel));
		assertEquals(1, rows(history).getCount());
		assertEquals("fav  1+2=\n3.0", row(history, 0));
		choose(history, 0);
		Ui.tap(history, R.id.buttonGetViraj);
		// The handed-back text travels in the result intent under the "viraj" extra.
		assertEquals("1+2", shadowOf(history).getResultIntent().getStringExtra("viraj"));

		history = open(calc);
		Ui.tap(history, R.id.radioPin);
		choose(history, 0);
		// Deleting in the pinned view removes the row from the provider, not only from the list.
		Ui.tap(history, R.id.buttonSaveDel);
		assertEquals(0, rows(history).getCount());
		assertEquals(0, Ui.historyRows("name=?", "fav"));

		Ui.tap(history, R.id.radioAll);
		// At this point only "3*4" is left. The long click offers three actions, and the first one
		// hands back its answer, 12.0, and closes the screen.
		rows(history).getChildAt(0).performLongClick();
		Ui.idle();
		ListView actions = Ui.dialog().getListView();
		assertEquals(3, actions.getCount());
		assertEquals(Ui.string(R.string.button_save), actions.getAdapter().getItem(2).toString());
		actions.performItemClick(actions.getChildAt(0), 0, 0);
		Ui.idle();
		assertTrue(history.isFinishing());
		assertEquals("12.0", shadowOf(history).getResultIntent().getStringExtra("viraj"));

		history = open(calc);
		choose(history, 0);
		save(history, "keep");
		// The menu item with id 200 removes every unpinned row, so only the pinned "keep" row
		// remains.
		shadowOf(history).clickMenuItem(200);
		assertEquals(0, rows(history).getCount());
		assertEquals(0, Ui.historyRows("name=?", ""));
		assertEquals(1, Ui.historyRows(null));
	}

	@Test
	public void badPinNamesAreRefused()
	{
		HistoryActivity history = open(calculate("1+2"));
		// A name with a space, a name with '=' and an empty name all raise the same error, and no
		// row is written.
		for (String name : new String[] {"my fav", "a=b", ""})
		{
			choose(history, 0);
			save(history, name);
			assertEquals(Ui.errorAlert(R.string.error_name_hist), Ui.alert());
			Ui.dialog().dismiss();
		}
		assertEquals(1, Ui.historyRows(null));
	}
}
