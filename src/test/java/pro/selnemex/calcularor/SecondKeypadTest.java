/*
 * Drives the second keypad, which opens from the main calculator and carries its expression along.
 * A tapped function, or a chosen constant, ends the keypad and appears in the main field after an
 * implied "*". The tests cover the hyperbolic toggle and its inverse functions, the back and clear
 * keys, and adding and deleting constants stored through the provider. They also check that a
 * constant keeps all its digits, and that duplicate, reserved or malformed names and values that
 * are not numbers are refused.
 */
package pro.selnemex.calcularor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import pro.selnemex.CalculProviderMetaData.ConstTableMetaData;

@RunWith(RobolectricTestRunner.class)
public class SecondKeypadTest
{
	private static Activitiy_calcul_2 next(Calcul_1_Activity calc)
	{
		Ui.tap(calc, R.id.buttonNext);
		return Ui.follow(calc, Activitiy_calcul_2.class);
	}

	/**
	 * The add screen is returned so a caller can check whether it finished or stayed open with an
	 * error.
	 */
	private static ActivityAddConst addConst(Activitiy_calcul_2 keypad, String name, String value)
	{
		Ui.tap(keypad, R.id.buttonAddConst);
		ActivityAddConst add = Ui.follow(keypad, ActivityAddConst.class);
		Ui.type(add, R.id.nameConst, name);
		Ui.type(add, R.id.znachConst, value);
		Ui.tap(add, R.id.buttonAddConst2);
		return add;
	}

	@Test
	public void functionsAndConstantsReachTheMainKeypad()
	{
		Calcul_1_Activity calc = Ui.launch();
		Ui.tap(calc, R.id.button2);
		Activitiy_calcul_2 keypad = next(calc);
		assertEquals("2", Ui.text(keypad, R.id.editText1));
		Ui.tap(keypad, R.id.ButtonHyp);
		// The hyperbolic key relabels the trigonometric keys, and a second tap brings back the
		// plain labels.
		assertEquals(Ui.string(R.string.button_sinh), Ui.text(keypad, R.id.ButtonSin));
		assertEquals(Ui.string(R.string.button_tgh), Ui.text(keypad, R.id.ButtonTg));
		Ui.tap(keypad, R.id.ButtonHyp);
		assertEquals(Ui.string(R.string.button_cos), Ui.text(keypad, R.id.ButtonCos));
		Ui.tap(keypad, R.id.ButtonSin);
		assertTrue(keypad.isFinishing());
		Ui.giveBack(calc, keypad);
		EditText field = calc.findViewById(R.id.editText1);
		// After a number, an implied "*" goes before the function, and the cursor sits at the end,
		// after position 6.
		assertEquals("2*sin(", field.getText().toString());
		assertEquals(6, field.getSelectionStart());

		Ui.tap(calc, R.id.buttonC, R.id.button2);
		keypad = next(calc);
		ActivityAddConst add = addConst(keypad, "k", "2.5");
		assertTrue(add.isFinishing());
		assertNull(Ui.alert());
		keypad.onBackPressed();
		Ui.giveBack(calc, keypad);
		keypad = next(calc);
		Spinner list = keypad.findViewById(R.id.constList);
		// The constant spinner has a first entry that is no constant, so "k" is entry 1.
		assertEquals(2, list.getCount());
		list.setSelection(1, false);
		Ui.idle();
		Ui.giveBack(calc, keypad);
		assertEquals("2*k", Ui.text(calc, R.id.editText1));
		Ui.tap(calc, R.id.buttonRavno);
		// With k stored as 2.5, "2*k" evaluates to 5.0.
		assertEquals("5.0", Ui.text(calc, R.id.etOtvet));

		keypad = next(calc);
		Ui.tap(keypad, R.id.buttonBack);
		// Back removes only the last character of "5.0".
		assertEquals("5.", Ui.text(keypad, R.id.editText1));
		Ui.tap(keypad, R.id.buttonC);
		assertEquals("", Ui.text(keypad, R.id.editText1));
		// C clears the field but leaves the keypad open.
		assertFalse(keypad.isFinishing());
		Ui.tap(keypad, R.id.buttonDelConst);
		AlertDialog delete = Ui.dialog();
		Spinner names = (Spinner) shadowOf(delete).getView();
		names.setSelection(1, false);
		Ui.idle();
		Ui.press(delete, DialogInterface.BUTTON_POSITIVE);
		assertEquals(0, Ui.rows(ConstTableMetaData.CONTENT_URI, null));
		assertEquals(1, ((Spinner) keypad.findViewById(R.id.constList)).getCount());
	}

	@Test
	public void hypArcsinAndArccosInsertFunctionsThatEvaluate()
	{
		Calcul_1_Activity calc = Ui.launch();
		Activitiy_calcul_2 keypad = next(calc);
		Ui.tap(keypad, R.id.ButtonHyp, R.id.ButtonArcsin);
		Ui.giveBack(calc, keypad);
		// In hyperbolic mode the arcsine key inserts asinh. asinh(1) = ln(1 + √2) ≈ 0.88137.
		assertEquals("0.88137", Ui.calculate(calc, Ui.text(calc, R.id.editText1) + "1)"));
		keypad = next(calc);
		Ui.tap(keypad, R.id.buttonC, R.id.ButtonHyp, R.id.ButtonArccos);
		Ui.giveBack(calc, keypad);
		assertEquals("acosh(", Ui.text(calc, R.id.editText1));
		// acosh(2) = ln(2 + √3) ≈ 1.31695.
		assertEquals("1.31695", Ui.calculate(calc, "acosh(2)"));
		// asinh(i) = ln(i + √0) = ln(i) = πi/2, shown as 1.57079i.
		assertEquals("1.57079i", Ui.calculate(calc, "asinh(i)"));
		assertEquals(Ui.string(R.string.errorOtvet), Ui.calculate(calc, "acosh(0.5)"));
		assertEquals("0.52359", Ui.calculate(calc, "asin(0.5)"));
	}

	@Test
	public void storedConstantsKeepAllTheirDigits()
	{
		Calcul_1_Activity calc = Ui.launch();
		addConst(next(calc), "c", "299792458");
		// 299792458 - 299792000 = 458 comes out exactly only if every digit of the stored value is
		// kept.
		assertEquals("458.0", Ui.calculate(calc, "c-299792000"));
	}

	@Test
	public void badConstantNamesAndValuesAreRefused()
	{
		Activitiy_calcul_2 keypad = next(Ui.launch());
		addConst(keypad, "k", "1");
		String nameError = Ui.errorAlert(R.string.errorAddConstName);
		// These names are refused: one already stored, a function name, a name starting with a
		// digit, an empty name, and the graph variable x.
		for (String name : new String[] {"k", "sin", "1a", "", "x"})
		{
			ActivityAddConst add = addConst(keypad, name, "2");
			assertEquals(name, nameError, Ui.alert());
			assertFalse(add.isFinishing());
			Ui.dialog().dismiss();
		}
		ActivityAddConst add = addConst(keypad, "m", "abc");
		assertEquals(Ui.errorAlert(R.string.errorAddConstNum), Ui.alert());
		assertFalse(add.isFinishing());
		// None of the refused inputs is written, so only "k" remains in the table.
		assertEquals(1, Ui.rows(ConstTableMetaData.CONTENT_URI, null));
	}
}
