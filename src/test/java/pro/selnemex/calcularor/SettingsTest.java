/*
 * Drives the settings screen from the calculator's menu: it first checks each preference's
 * starting value, then changes some by tapping rows, and reads the effect back on the calculator,
 * the matrix screen and the graph screen. The helpers open and set build on Ui, whose every action
 * ends by idling the main looper. Order matters: a changed setting reaches the calculator only
 * after Ui.giveBack hands the settings result back, so each batch of set calls must be followed by
 * giveBack before anything is computed.
 */
package pro.selnemex.calcularor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import pro.selnemex.GraphImage;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest
{
	private static SettingsActivity open(Calcul_1_Activity calc)
	{
		// The menu click only records the start intent; Ui.follow then builds the settings screen
		// from it.
		shadowOf(calc).clickMenuItem(R.id.action_settings);
		return Ui.follow(calc, SettingsActivity.class);
	}

	/** Taps the row of a setting; a list setting then offers its choices, and one is tapped. */
	private static void set(SettingsActivity settings, String key, int choice)
	{
		ListView rows = settings.getListView();
		ListAdapter adapter = rows.getAdapter();
		// Every row whose key matches is clicked, and the index i serves as both position and id.
		for (int i = 0; i < adapter.getCount(); i++)
			if (key.equals(((Preference) adapter.getItem(i)).getKey()))
				rows.performItemClick(rows.getChildAt(i), i, i);
		Ui.idle();
		// A choice of -1 is used for check boxes, where the row tap alone flips the value and no
		// dialog opens.
		if (choice >= 0)
		{
			// The choice list is the newest AlertDialog, and choice is an index into its entries,
			// so 1 picks the second entry.
			ListView choices = Ui.dialog().getListView();
			choices.performItemClick(choices.getChildAt(choice), choice, choice);
			Ui.idle();
		}
	}


	@Test
	public void settingsAreShownSavedAndRead()
	{
		// AsyncTask work then runs on the calling thread, so its results are in place before the
		// next assertion.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		Calcul_1_Activity calc = Ui.launch();
		SettingsActivity settings = open(calc);
		assertTrue(((CheckBoxPreference) settings.findPreference("calc_enabled_round")).isChecked());
		assertEquals("5", ((ListPreference) settings.findPreference("calc_col_num_round")).getValue());
		assertTrue(((CheckBoxPreference) settings.findPreference("calc_vich_vvod")).isChecked());
		assertTrue(((CheckBoxPreference) settings.findPreference("calc_vibrate")).isChecked());
		assertFalse(((CheckBoxPreference) settings.findPreference("plot_enabled_setka")).isChecked());
		assertEquals("1", ((ListPreference) settings.findPreference("plot_color")).getValue());
		assertEquals("1", ((ListPreference) settings.findPreference("plot_fine")).getValue());

		set(settings, "calc_vich_vvod", -1);
		set(settings, "calc_col_num_round", 1);
		set(settings, "calc_vibrate", -1);
		Ui.giveBack(calc, settings);
		// The default passed here is true, so false can only come from a value the settings screen
		// stored.
		assertFalse(calc.getSharedPreferences("pro.selnemex.calcularor_preferences", 0).getBoolean("calc_vibrate", true));
		Ui.tap(calc, R.id.buttonC, R.id.button2, R.id.buttonPlus, R.id.button1);
		// With calc_vich_vvod unchecked, these taps leave the answer field empty.
		assertEquals("", Ui.text(calc, R.id.etOtvet));
		// Entry 1 of calc_col_num_round yields two decimals, so π reads 3.14.
		assertEquals("3.14", Ui.calculate(calc, "π"));

		shadowOf(calc).clickMenuItem(R.id.item_matrix);
		MatrixActivity matrices = Ui.follow(calc, MatrixActivity.class);
		Ui.type(matrices, R.id.edit_matrix_1, "((3))");
		Ui.tap(matrices, R.id.button_invert);
		// The same rounding reaches the matrix screen: the inverse of 3 is 1/3, shown as 0.33.
		assertEquals("((0.33))", Ui.text(matrices, R.id.etOtvetMatr));

		settings = open(calc);
		set(settings, "calc_enabled_round", -1);
		set(settings, "plot_enabled_setka", -1);
		set(settings, "plot_color", 2);
		Ui.giveBack(calc, settings);
		// With calc_enabled_round unchecked, π prints with every digit of the double.
		assertEquals("3.141592653589793", Ui.calculate(calc, "π"));
		assertEquals("12345678.9", Ui.calculate(calc, "12345678.9"));

		// An expression in x starts the graph screen instead of filling the answer.
		Ui.calculate(calc, "x");
		GraphicActivity graph = Ui.follow(calc, GraphicActivity.class);
		GraphImage graphic = graph.findViewById(R.id.graphic);
		// Entry 2 of plot_color gives Color.BLUE on the graph view.
		assertEquals(Color.BLUE, graphic.colorPlot);
		assertTrue(graphic.setkaFlag);
	}
}
