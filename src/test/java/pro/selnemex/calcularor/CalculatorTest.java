/*
 * Drives the main calculator screen under Robolectric through the shared Ui helpers. The tests tap
 * keys, type expressions and read the answer field, and check how answers are formatted and
 * rounded. They also cover complex results, operator precedence and the error text. Other tests
 * check the alert shown for a graph expression that cannot be parsed, and the history limit of one
 * hundred rows.
 */
package pro.selnemex.calcularor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;

@RunWith(RobolectricTestRunner.class)
public class CalculatorTest
{
	@Test
	public void startsWithKeypadAndMenu()
	{
		Calcul_1_Activity calc = Ui.launch();
		assertEquals("", Ui.text(calc, R.id.editText1));
		RoboMenu menu = new RoboMenu(calc);
		assertTrue(calc.onCreateOptionsMenu(menu));
		assertEquals(Ui.string(R.string.item_history), menu.findItem(R.id.item_history).getTitle());
		assertNotNull(menu.findItem(R.id.item_matrix));
		assertNotNull(menu.findItem(R.id.item_ocenka));
		assertNotNull(menu.findItem(R.id.action_settings));
	}

	@Test
	public void keypadCalculates()
	{
		Calcul_1_Activity calc = Ui.launch();
		// The answer field is filled while keys are tapped, before equals is pressed.
		Ui.tap(calc, R.id.button1, R.id.buttonPlus, R.id.button2, R.id.buttonProizv, R.id.button3);
		assertEquals("1+2*3", Ui.text(calc, R.id.editText1));
		assertEquals("7.0", Ui.text(calc, R.id.etOtvet));
		// Equals copies the answer into the input field and writes exactly one history row.
		Ui.tap(calc, R.id.buttonRavno);
		assertEquals("7.0", Ui.text(calc, R.id.etOtvet));
		assertEquals("7.0", Ui.text(calc, R.id.editText1));
		assertEquals(1, Ui.historyRows(null));

		assertEquals("8.0", Ui.calculate(calc, "2^3"));
		assertEquals("0.0", Ui.calculate(calc, "0^2"));
		// This expects the real cube from Complex.pow, not a complex root of -3.
		assertEquals("-27.0", Ui.calculate(calc, "(-3)^3"));

		Ui.tap(calc, R.id.buttonC);
		// Division by zero and a trailing operator both show the error text, not a number.
		Ui.tap(calc, R.id.button1, R.id.buttonDelen, R.id.button0, R.id.buttonRavno);
		assertEquals(Ui.string(R.string.errorOtvet), Ui.text(calc, R.id.etOtvet));
		Ui.tap(calc, R.id.buttonC, R.id.button1, R.id.buttonPlus, R.id.buttonRavno);
		assertEquals(Ui.string(R.string.errorOtvet), Ui.text(calc, R.id.etOtvet));

		Ui.tap(calc, R.id.buttonC);
		assertEquals("", Ui.text(calc, R.id.editText1));
		assertEquals("", Ui.text(calc, R.id.etOtvet));
		// Back removes only the last character, so "12" becomes "1".
		Ui.tap(calc, R.id.button1, R.id.button2, R.id.buttonBack);
		assertEquals("1", Ui.text(calc, R.id.editText1));

		// The key toggles between degrees and radians, and its label shows the mode now in force.
		Ui.tap(calc, R.id.buttonRadDeg);
		assertEquals(Ui.string(R.string.button_deg), Ui.text(calc, R.id.buttonRadDeg));
		Ui.tap(calc, R.id.buttonRadDeg);
		assertEquals(Ui.string(R.string.button_rad), Ui.text(calc, R.id.buttonRadDeg));
		assertNull(Ui.alert());
	}


	@Test
	public void roundingKeepsTheFirstDigitsAfterThePoint()
	{
		Calcul_1_Activity calc = Ui.launch();
		// Each of these constants is shown with five digits after the point.
		assertEquals("3.14159", Ui.calculate(calc, "π"));
		assertEquals("2.71828", Ui.calculate(calc, "e"));
		assertEquals("1.41421", Ui.calculate(calc, "sqrt(2)"));
		Ui.tap(calc, R.id.buttonC);
		Ui.type(calc, R.id.editText1, "123456789*100");
		Ui.tap(calc, R.id.button0);
		// 123456789*1000 is 123456789000. The live answer is expected to keep its first six digits
		// and to group thousands with spaces.
		assertEquals("123 456 000 000.0", Ui.text(calc, R.id.etOtvet));
		assertEquals("-15000000.0", Ui.calculate(calc, "0-15000000"));
		assertEquals("-0.00015", Ui.calculate(calc, "0-0.00015"));
		assertEquals("-10.0", Ui.calculate(calc, "0-9.99999999"));
	}

	@Test
	public void complexResults()
	{
		Calcul_1_Activity calc = Ui.launch();
		// The real power of -8 to a third is NaN. The principal complex root 1+1.73205i is shown
		// instead.
		assertEquals("1.0+1.73205i", Ui.calculate(calc, "(-8)^(1/3)"));
		assertEquals("-1.0", Ui.calculate(calc, "i^2"));
		assertEquals("2.0", Ui.calculate(calc, "(1+i)*(1-i)"));
		// A zero real part is dropped from the text, just as a zero imaginary part is dropped for
		// i^2.
		assertEquals("-2.0i", Ui.calculate(calc, "4/(2i)"));
		assertEquals(Ui.string(R.string.errorOtvet), Ui.calculate(calc, "lg(i)"));
		assertEquals("3.0", Ui.calculate(calc, "lg(1000)"));
	}

	@Test
	public void minusAndDivisionReadLeftToRight()
	{
		Calcul_1_Activity calc = Ui.launch();
		assertEquals("5.0", Ui.calculate(calc, "10-2-3"));
		assertEquals("-2.0", Ui.calculate(calc, "1-1-1-1"));
		assertEquals("-2.0", Ui.calculate(calc, "3-2*2-1"));
		assertEquals("2.0", Ui.calculate(calc, "100/10/5"));
		// The steps are 3*4 = 12 and 6/2^1 = 3, then 2+12-3 = 11.
		assertEquals("11.0", Ui.calculate(calc, "2+3*4-6/2^1"));
		assertEquals("0.125", Ui.calculate(calc, "2^-3"));
		assertEquals("-4.0", Ui.calculate(calc, "8/-2"));
		// Unary minus binds looser than the power, so this is -(2^2).
		assertEquals("-4.0", Ui.calculate(calc, "-2^2"));
	}

	@Test
	public void unparsableGraphExpressionShowsAlert()
	{
		Calcul_1_Activity calc = Ui.launch();
		// An expression that uses x is sent to the graph. If it cannot be parsed, the error alert
		// appears and no activity starts.
		for (String expression : new String[] {"x+", "(x"})
		{
			Ui.calculate(calc, expression);
			assertEquals(Ui.errorAlert(R.string.error_viraj), Ui.alert());
			Ui.dialog().dismiss();
		}
		assertNull(shadowOf(calc).getNextStartedActivity());
		assertEquals("3.0", Ui.calculate(calc, "1+2"));
	}

	@Test
	public void historyKeepsTheNewestHundred()
	{
		Calcul_1_Activity calc = Ui.launch();
		// Each pass adds one history row, 105 rows in all.
		for (int i = 1; i <= 105; i++)
			Ui.calculate(calc, i + "+0");
		// Only the newest 100 unpinned rows are kept, so rows 1 to 5 are removed and row 6 is the
		// oldest left.
		assertEquals(100, Ui.historyRows("name=?", ""));
		assertEquals(0, Ui.historyRows("viraj=?", "5+0"));
		assertEquals(1, Ui.historyRows("viraj=?", "6+0"));
		assertEquals(1, Ui.historyRows("viraj=?", "105+0"));
	}
}
