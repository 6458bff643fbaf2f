/*
 * Works the matrix screen through its text fields, buttons, result grid and decomposition spinner,
 * using two 2x2 matrices with known results. The tests cover determinant, inverse, transpose, sum,
 * difference, product, solving, eigenvalues and the factors of each decomposition. Others check
 * the alert text for a non-square matrix, mismatched sizes, an unreadable entry and a singular
 * matrix. The last test uses the matrix editor to size a grid, fill it, hand it back, and save,
 * load and delete named matrices through the provider.
 */
package pro.selnemex.calcularor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MatrixTest
{
	private static MatrixActivity open()
	{
		Calcul_1_Activity calc = Ui.launch();
		shadowOf(calc).clickMenuItem(R.id.item_matrix);
		return Ui.follow(calc, MatrixActivity.class);
	}

	/**
	 * Each button writes its result as text into the answer field, which is read straight after
	 * the tap.
	 */
	private static String result(MatrixActivity matrices, int button)
	{
		Ui.tap(matrices, button);
		return Ui.text(matrices, R.id.etOtvetMatr);
	}

	private static AddMatrixActivity edit(MatrixActivity matrices, int button)
	{
		Ui.tap(matrices, button);
		return Ui.follow(matrices, AddMatrixActivity.class);
	}

	private static void rows(AddMatrixActivity editor, String rows)
	{
		Ui.type(editor, R.id.rowsEdit, rows);
		editor.findViewById(R.id.rowsEdit).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		Ui.idle();
	}

	private static void pick(Spinner list, int position)
	{
		list.setSelection(position, false);
		Ui.idle();
	}

	@Test
	public void operationsAndDecompositions()
	{
		MatrixActivity matrices = open();
		assertNull(Ui.alert());
		Ui.type(matrices, R.id.edit_matrix_1, "((1, 2), (3, 4))");
		Ui.type(matrices, R.id.edit_matrix_2, "((5, 6), (7, 8))");
		// Even the scalar determinant is shown as a 1x1 matrix: 1*4 - 2*3 = -2.
		assertEquals("((-2.0))", result(matrices, R.id.button_det));
		assertEquals("((-2.0, 1.0), (1.5, -0.5))", result(matrices, R.id.button_invert));
		assertEquals("((1.0, 3.0), (2.0, 4.0))", result(matrices, R.id.button_trans));
		assertEquals("((6.0, 8.0), (10.0, 12.0))", result(matrices, R.id.button_plus_matrix));
		assertEquals("((-4.0, -4.0), (-4.0, -4.0))", result(matrices, R.id.button_minus_matrix));
		assertEquals("((19.0, 22.0), (43.0, 50.0))", result(matrices, R.id.button_proizv_matrix));
		// Solving A·X = B gives X = A⁻¹B. The first row is (-2*5 + 1*7, -2*6 + 1*8) = (-3, -4) and
		// the second is (1.5*5 - 0.5*7, 1.5*6 - 0.5*8) = (4, 5).
		assertEquals("((-3.0, -4.0), (4.0, 5.0))", result(matrices, R.id.button_solve));
		GridView grid = matrices.findViewById(R.id.gridView1);
		// The grid holds the result's cells row by row, so item 0 is the top-left cell.
		assertEquals("-3.0", grid.getAdapter().getItem(0));

		// For eigenvalues the field is left empty. The grid holds six items instead, with a label
		// first and the values further on.
		assertEquals("", result(matrices, R.id.button_eigen));
		assertEquals(6, grid.getAdapter().getCount());
		assertEquals(Ui.string(R.string.eigenvalues), grid.getAdapter().getItem(0));
		// These are the eigenvalues of ((1, 2), (3, 4)), (5 ± √33) / 2, which are about -0.37228
		// and 5.37228.
		assertEquals("-0.37228", grid.getAdapter().getItem(2));
		assertEquals("5.37228", grid.getAdapter().getItem(4));

		Spinner decompositions = matrices.findViewById(R.id.spinner_decompoz);
		// Position 0 has no factor. The LU factors follow pivoting on the row with 3, and 2 -
		// 4*(2/3) = 2/3 appears as 0.66666. The entries that are plain letters are checked only
		// for a 2x2 shape, since their exact values are not compared.
		String[] factors = {"", "((1.0, 0.0), (0.33333, 1.0))", "((3.0, 4.0), (0.0, 0.66666))", "Q", "R", "V",
			"((-0.37228, 0.0), (0.0, 5.37228))", "VT"};
		for (int position = 1; position < factors.length; position++)
		{
			pick(decompositions, position);
			String shown = Ui.text(matrices, R.id.etOtvetMatr);
			if (factors[position].startsWith("("))
				assertEquals(factors[position], shown);
			else
				assertTrue(shown, shown.matches("\\(\\(-?[0-9.]+, -?[0-9.]+\\), \\(-?[0-9.]+, -?[0-9.]+\\)\\)"));
		}
		assertNull(Ui.alert());
	}

	@Test
	public void badMatricesShowAlerts()
	{
		MatrixActivity matrices = open();
		Ui.type(matrices, R.id.edit_matrix_1, "((1, 2))");
		Ui.tap(matrices, R.id.button_det);
		// Each alert reads as a title, ": " and a detail. Here the detail is empty.
		assertEquals(Ui.string(R.string.error_matrix_non_square) + ": ", Ui.alert());

		Ui.type(matrices, R.id.edit_matrix_1, "((1, 2), (3, 4))");
		Ui.type(matrices, R.id.edit_matrix_2, "((1, 2, 3))");
		Ui.tap(matrices, R.id.button_plus_matrix);
		assertEquals(Ui.string(R.string.error_matrix_dim) + ": " + Ui.string(R.string.error_matrix_dim_mess), Ui.alert());

		Ui.type(matrices, R.id.edit_matrix_1, "((1, x))");
		Ui.tap(matrices, R.id.button_trans);
		// A cell that does not parse names the matrix it came from, here "A: ".
		assertEquals(Ui.string(R.string.error_matrix) + ": A: " + Ui.string(R.string.error_matrix_mess), Ui.alert());

		Ui.type(matrices, R.id.edit_matrix_1, "((1, 2), (2, 4))");
		Ui.tap(matrices, R.id.button_invert);
		assertEquals(Ui.string(R.string.error_matrix_singular) + ": ", Ui.alert());
		Ui.dialog().dismiss();
		// The second singular case goes through the solve button rather than inverse, with a 2x1
		// right-hand side.
		Ui.type(matrices, R.id.edit_matrix_1, "((1, 0), (0, 0))");
		Ui.type(matrices, R.id.edit_matrix_2, "((1), (2))");
		Ui.tap(matrices, R.id.button_solve);
		assertEquals(Ui.string(R.string.error_matrix_singular) + ": ", Ui.alert());
	}

	@Test
	public void editorBuildsSavesAndDeletesMatrices()
	{
		MatrixActivity matrices = open();
		AddMatrixActivity editor = edit(matrices, R.id.add_matrix_A);
		GridView cells = editor.findViewById(R.id.gridView2);
		// A row count of 0 still gives a grid of four cells.
		rows(editor, "0");
		assertEquals(4, cells.getCount());
		// The soft keyboard opening for the first cell lays the grid out again.
		cells.requestLayout();
		Ui.idle();
		String[] typed = {"3", "-1", "2.5", "6"};
		for (int i = 0; i < 4; i++)
			((EditText) cells.getChildAt(i)).setText(typed[i]);
		// Growing to three rows keeps the typed cells and adds a row of zeros, which shows up as
		// "(0, 0)" in the result.
		rows(editor, "3");
		assertEquals(6, cells.getCount());
		Ui.tap(editor, R.id.buttonAddMatr);
		Ui.giveBack(matrices, editor);
		assertEquals("((3, -1), (2.5, 6), (0, 0))", Ui.text(matrices, R.id.edit_matrix_1));

		editor = edit(matrices, R.id.add_matrix_A);
		Ui.tap(editor, R.id.buttonSaveMatr);
		AlertDialog save = Ui.dialog();
		((EditText) save.findViewById(R.id.nameItemDialog)).setText("m1");
		Ui.press(save, DialogInterface.BUTTON_POSITIVE);

		editor = edit(matrices, R.id.add_matrix_B);
		Spinner saved = editor.findViewById(R.id.spinner_matrix);
		// The saved-matrix spinner has a first entry that is no matrix, followed by "m1".
		assertEquals(2, saved.getCount());
		pick(saved, 1);
		// Choosing a saved matrix loads its size into the row field before it is handed back.
		assertEquals("3", Ui.text(editor, R.id.rowsEdit));
		Ui.tap(editor, R.id.buttonAddMatr);
		Ui.giveBack(matrices, editor);
		assertEquals("((3, -1), (2.5, 6), (0, 0))", Ui.text(matrices, R.id.edit_matrix_2));

		editor = edit(matrices, R.id.add_matrix_B);
		Ui.tap(editor, R.id.buttonDelMatr);
		AlertDialog delete = Ui.dialog();
		// The delete dialog has its own spinner. Choosing entry 1 and confirming removes "m1", so
		// only the first entry is left.
		pick((Spinner) shadowOf(delete).getView(), 1);
		Ui.press(delete, DialogInterface.BUTTON_POSITIVE);
		assertEquals(1, ((Spinner) editor.findViewById(R.id.spinner_matrix)).getCount());
	}
}
