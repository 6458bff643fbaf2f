/*
 * Provides a matrix calculator screen that reads matrices A and B typed as text such as
 * (1,2),(3,4) and applies Apache Commons Math operations to them. Every action first parses A
 * through parseMatr into the shared matr1/matrA fields. Button actions and spinner picks then
 * compute a result. Binary operations parse B the same way into matr2/matrB. publicResult writes
 * each result both as nested text into the answer field and as a flat grid of cells, rounded by
 * the preferences that applyPrefs loads once at creation.
 */
package pro.selnemex.calcularor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Spinner;

import java.util.LinkedList;

import org.apache.commons.math3.exception.DimensionMismatchException;
import org.apache.commons.math3.exception.MathArithmeticException;
import org.apache.commons.math3.exception.MaxCountExceededException;
import org.apache.commons.math3.linear.EigenDecomposition;
import org.apache.commons.math3.linear.LUDecomposition;
import org.apache.commons.math3.linear.MatrixDimensionMismatchException;
import org.apache.commons.math3.linear.MatrixUtils;
import org.apache.commons.math3.linear.NonSquareMatrixException;
import org.apache.commons.math3.linear.QRDecomposition;
import org.apache.commons.math3.linear.RealMatrix;
import org.apache.commons.math3.linear.SingularMatrixException;

import pro.selnemex.Alerts;
import pro.selnemex.CalculFix;

/**
 * Every action rebuilds the matrix fields from the current text, so they only hold the last parsed
 * input and are never read across actions.
 */
public class MatrixActivity extends Activity {

	private EditText			et1;
	private EditText			et2;
	private EditText			etOtvet;
	private double[][] matr1;
	private double[][] 		matr2;	
	private RealMatrix		matrA;	
	private RealMatrix		matrB;
	/**
	 * Loaded only in onCreate, so a changed preference takes effect the next time the activity is
	 * created.
	 */
	private boolean			roundNum;
	private Integer			roundCol;
	private Spinner spinner;
	GridView gv1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_matrix);
		et1 = findViewById(R.id.edit_matrix_1);
		et2 = findViewById(R.id.edit_matrix_2);
		etOtvet = findViewById(R.id.etOtvetMatr);
		gv1 = findViewById(R.id.gridView1);
		// Must run before any result is shown, since publicResult and eigen pass roundNum and
		// roundCol to the formatter.
		applyPrefs();
		// The listener passes the touch to the view's normal handling and then hides the soft
		// keyboard. Returning true consumes the event, so the answer field can be selected but
		// never opens the keyboard.
		OnTouchListener tList = new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				v.onTouchEvent(event);
				InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm != null) imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				return true;
			}
		};
		etOtvet.setOnTouchListener(tList);
		spinner = findViewById(R.id.spinner_decompoz);
		ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, getResources().getStringArray(R.array.array_decompoz));
		spinner.setAdapter(spinnerAdapter);
		// The selected position is passed as is, so the order of R.array.array_decompoz must match
		// the cases in onDecompozClick.
		spinner.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
				onDecompozClick(pos);
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {}
		});
		
	}
	private void onDecompozClick(int pos) {
		// Position 0 picks nothing, so A is not parsed for it.
		if (pos == 0) return;
		try {
			matr1 = parseMatr(et1.getText().toString());
			matrA = MatrixUtils.createRealMatrix(matr1);
		} catch (NumberFormatException e) {
			Alerts.showAlert(getResources().getString(R.string.error_matrix) + ": A",
					getResources().getString(R.string.error_matrix_mess), this); 
			return;
		}
		// Positions 1 to 7 give L and U of LU, Q and R of QR, then V, D and VT of the eigen
		// decomposition. Each case reports a non-square matrix with its own alert and iteration or
		// arithmetic failures with a generic one.
		switch (pos) {
		case 0:
			break;
		case 1://L
			try {
				publicResult(new LUDecomposition(matrA).getL());
			} catch (NonSquareMatrixException e) {
				Alerts.showAlert(getResources().getString(R.string.error_matrix_non_square), "", this);
			} catch (MaxCountExceededException | MathArithmeticException e) {
				Alerts.showAlert("error", "", this);
			}
			break;
		case 2://U
			try {
				publicResult(new LUDecomposition(matrA).getU());
			} catch (NonSquareMatrixException e) {
				Alerts.showAlert(getResources().getString(R.string.error_matrix_non_square), "", this);
			} catch (MaxCountExceededException | MathArithmeticException e) {
				Alerts.showAlert("error", "", this);
			}
			break;
		case 3://Q
			try {
				publicResult(new QRDecomposition(matrA).getQ());
			} catch (NonSquareMatrixException e) {
				Alerts.showAlert(getResources().getString(R.string.error_matrix_non_square), "", this);
			} catch (MaxCountExceededException | MathArithmeticException e) {
				Alerts.showAlert("error", "", this);
			}
			break;
		case 4://R
			try {
				publicResult(new QRDecomposition(matrA).getR());
			} catch (NonSquareMatrixException e) {
				Alerts.showAlert(getResources().getString(R.string.error_matrix_non_square), "", this);
			} catch (MaxCountExceededException | MathArithmeticException e) {
				Alerts.showAlert("error", "", this);
			}
			break;
		case 5://V
			try {
				publicResult(new EigenDecomposition(matrA).getV());
			} catch (NonSquareMatrixException e) {
				Alerts.showAlert(getResources().getString(R.string.error_matrix_non_square), "", this);
			} catch (MaxCountExceededException | MathArithmeticException e) {
				Alerts.showAlert("error", "", this);
			}
			break;
		case 6://D
			try {
				publicResult(new EigenDecomposition(matrA).getD());
			} catch (NonSquareMatrixException e) {
				Alerts.showAlert(getResources().getString(R.string.error_matrix_non_square), "", this);
			} catch (MaxCountExceededException | MathArithmeticException e) {
				Alerts.showAlert("error", "", this);
			}
			break;
		case 7://VT
			try {
				publicResult(new EigenDecomposition(matrA).getVT());
			} catch (NonSquareMatrixException e) {
				Alerts.showAlert(getResources().getString(R.string.error_matrix_non_square), "", this);
			} catch (MaxCountExceededException | MathArithmeticException e) {
				Alerts.showAlert("error", "", this);
			}
			break;
		}
	}
	/**
	 * Opens the matrix editor prefilled with the current text of A or B. Request code 1 belongs to
	 * A and 2 to B, and onActivityResult relies on the same pairing to write the edited text back.
	 */
	public void onButtonClickedAdd(View view) {
		Intent addMatrix;
		switch (view.getId()) {
		case R.id.add_matrix_A:
			addMatrix = new Intent(MatrixActivity.this, AddMatrixActivity.class);
			addMatrix.putExtra("matr", et1.getText().toString());
			startActivityForResult(addMatrix, 1);
			break;
		case R.id.add_matrix_B:
			addMatrix = new Intent(MatrixActivity.this, AddMatrixActivity.class);
			addMatrix.putExtra("matr", et2.getText().toString());
			startActivityForResult(addMatrix, 2);
			break;
		}
	}
	/**
	 * A non-square or singular A (inverse, solve) is caught here; the operations on B catch their
	 * own parse and dimension errors.
	 */
	public void onButtonClicked(View view) {
		try {
			// A is parsed for every button, including those that only use B later. A parse failure
			// alerts and stops before any operation runs.
			matr1 = parseMatr(et1.getText().toString());
			matrA = MatrixUtils.createRealMatrix(matr1);
		} catch (NumberFormatException e) {
			Alerts.showAlert(getResources().getString(R.string.error_matrix) + ": A",
					getResources().getString(R.string.error_matrix_mess), this); 
			return;
		}
		RealMatrix rm = null;
		try {
			switch (view.getId()) {
			case R.id.button_invert://////////////////////////////////inverse
				rm = new LUDecomposition(matrA).getSolver().getInverse();
				publicResult(rm);
				break;
			case R.id.button_det://////////////////////////////////determinant
				// The determinant is wrapped in a 1×1 matrix so that publicResult can show it like
				// any other result.
				double[][] mm = new double[1][1];
				mm[0][0] = new LUDecomposition(matrA).getDeterminant();
				rm = MatrixUtils.createRealMatrix(mm);
				publicResult(rm);
				break;
			case R.id.button_eigen:////////////////eigen values
				eigen();
				break;
			case R.id.button_solve:///////////////////////////////solve
				solve();
				break;
			case R.id.button_trans:///////////////transponation
				rm = matrA.transpose();
				publicResult(rm);
				break;
			case R.id.button_plus_matrix://////////////////////////////////plus
				plusMinProizv(1);
				break;
			case R.id.button_minus_matrix:////////////////////////minus
				plusMinProizv(2);
				break;
			case R.id.button_proizv_matrix:///////////////////////multiply
				plusMinProizv(3);
				break;
			}
		} catch (NonSquareMatrixException e) {
			Alerts.showAlert(getResources().getString(R.string.error_matrix_non_square), "", this);
		} catch (SingularMatrixException e) {
			Alerts.showAlert(getResources().getString(R.string.error_matrix_singular), "", this);
		}
	}
	/**
	 * ind selects 1 for A+B, 2 for A−B and 3 for A×B. Add and subtract need equal dimensions.
	 * Multiply needs A's column count to equal B's row count, so a 2×3 times a 3×1 gives 2×1. Any
	 * mismatch shows the dimension alert instead of a result.
	 */
	private void plusMinProizv(int ind) {
		try {
			matr2 = parseMatr(et2.getText().toString());
			matrB = MatrixUtils.createRealMatrix(matr2);
			switch (ind) {
			case 1:////////plus
				publicResult(matrA.add(matrB));
				break;
			case 2:////////minus
				publicResult(matrA.subtract(matrB));
				break;
			case 3:////////multiply
				publicResult(matrA.multiply(matrB));
				break;
			}
		} catch (NumberFormatException e) {
			Alerts.showAlert(getResources().getString(R.string.error_matrix) + ": B",
					getResources().getString(R.string.error_matrix_mess), this); 
		} catch (MatrixDimensionMismatchException | DimensionMismatchException e) {
			Alerts.showAlert(R.string.error_matrix_dim, R.string.error_matrix_dim_mess, this);
		}
	}
	private void eigen() {
		// The two header strings fill the first row of the two-column grid. Each eigenvalue then
		// adds a value cell and its vector cell, giving one row per eigenvalue.
		LinkedList<String> list = new LinkedList<String>();
		list.add(getResources().getString(R.string.eigenvalues));
		list.add(getResources().getString(R.string.eigenvectors));
		double[] imVal = new EigenDecomposition(matrA).getImagEigenvalues();
		double[] realVal = new EigenDecomposition(matrA).getRealEigenvalues();
		for (int i = 0; i < realVal.length; i++) {
			// The value is built as real part, "+", imaginary part and "i". It is formatted with
			// fixed arguments rather than the rounding preferences.
			list.add(CalculFix.formatRes(String.valueOf(realVal[i]) + "+" + String.valueOf(imVal[i]) + "i", true, 5));
			double[] vector = new EigenDecomposition(matrA).getEigenvector(i).toArray();
			String sVector = "(";
			// Every component but the last is followed by ", ", and the last one closes the
			// parenthesis, giving text such as (0.7, 0.7).
			for (int j = 0; j < vector.length - 1; j++) {
				sVector += CalculFix.formatReal(String.valueOf(vector[j]), roundNum, roundCol) + ", ";
			}
			sVector += CalculFix.formatReal(String.valueOf(vector[vector.length - 1]), roundNum, roundCol) + ")";
			list.add(sVector);
		}
		// Eigen results appear only in the grid, so the answer text is cleared to avoid showing an
		// older result beside them.
		etOtvet.setText("");
		gv1.setNumColumns(2);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, list);
		gv1.setAdapter(adapter);
	
	}
	private void solve() {
		try {
			matr2 = parseMatr(et2.getText().toString());
			matrB = MatrixUtils.createRealMatrix(matr2);
			// B is the right-hand side, so its row count must equal A's. A singular A is not
			// caught here and reaches the SingularMatrixException handler in onButtonClicked.
			RealMatrix matrResult = new QRDecomposition(matrA).getSolver().solve(matrB);////////////solve
			publicResult(matrResult);
		} catch (NumberFormatException e) {
			Alerts.showAlert(getResources().getString(R.string.error_matrix) + ": B",
					getResources().getString(R.string.error_matrix_mess), this); 
		} catch (DimensionMismatchException e) {
			Alerts.showAlert(R.string.error_matrix_dim, R.string.error_matrix_dim_mess, this);
		}
	}
	private void publicResult(RealMatrix matr) {
		// Setting the column count to the matrix width makes the flat cell array wrap into the
		// matrix's rows.
		gv1.setNumColumns(matr.getColumnDimension());
		String[] array = new String[matr.getColumnDimension() * matr.getRowDimension()];
		
        String res = "(";
        for (int i = 0; i < matr.getRowDimension(); i++) {
        	res += "(";
        	for (int j = 0; j < matr.getColumnDimension(); j++) {
        		// Cells are stored row by row at index columns*i+j. For a 2×3 matrix, entry (1,2)
        		// lands at 3*1+2 = 5.
        		array[matr.getColumnDimension()*i + j] = CalculFix.formatReal(String.valueOf(matr.getEntry(i, j)), roundNum, roundCol);
        		res += array[matr.getColumnDimension()*i + j] + ", ";
        	}
        	// Drops the trailing ", " after each row's last cell. The later cut drops the one
        	// after the last row, so [[1,2],[3,4]] becomes ((1, 2), (3, 4)).
        	res = res.substring(0, res.length() - 2);
        	res += "), ";
        }
        res = res.substring(0, res.length() - 2);
        res += ")";
        etOtvet.setText(res);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, array);
		gv1.setAdapter(adapter);
	
	}
	/**
	 * Rows are counted from the "),(" separators and cells from the commas. The column count is
	 * cells divided by rows. For "(1,2),(3,4)" the joins give "(1,2,3,4)" with rows1 = 1 and el1 =
	 * 3, so (3+1)/(1+1) = 2 columns.
	 */
	private double[][] parseMatr(String sM1) {
		int rows1 = 0;
		int el1 = 0;
		String s = sM1.replaceAll(" ", "");
		// Each "),(" is replaced by a plain comma so that, after the parentheses are stripped, all
		// cells form one comma list.
		while (s.indexOf("),(") > -1) {
			s = s.substring(0, s.indexOf("),(")) + "," + s.substring(s.indexOf("),(") + 3);
			rows1++;
		}
		char[] cM1 = s.toCharArray();
		for (int i = 0; i < cM1.length; i++)
			if (cM1[i] == ',')
				el1++;		
		s = s.replace("(", "").replace(")", "");
		// A cell count that does not divide evenly by the row count is rejected with the same
		// exception that Double.valueOf throws for non-numeric text, so callers handle both with
		// one catch.
		if ((el1 + 1) % (rows1 + 1) != 0)
			throw new NumberFormatException();
		// The added trailing comma lets every cell, including the last, be cut off up to the next
		// comma.
		s += ",";
		double[][] matr = new double[rows1 + 1][(el1+1) / (rows1 + 1)];
		for (int i = 0; i < rows1 + 1; i++) {
			for (int j = 0; j < (el1+1) / (rows1 + 1); j++) {
				matr[i][j] = Double.valueOf(s.substring(0, s.indexOf(',')));
				s = s.substring(s.indexOf(',') + 1);
			}
		}
		return matr;
	}
	private void applyPrefs(){
		SharedPreferences sharedPref = this.getSharedPreferences("pro.selnemex.calcularor_preferences", Context.MODE_PRIVATE);
		roundNum = sharedPref.getBoolean("calc_enabled_round", true); 
		try {
			// The count is stored as a string with a default of "5". Text that does not parse
			// falls back to Integer.MAX_VALUE.
			roundCol = Integer.valueOf(sharedPref.getString("calc_col_num_round", "5"));
		} catch (NumberFormatException e) {
			roundCol = Integer.MAX_VALUE;
		}
	}
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// проверяем то, что пришло нам в requestCode
	    // и код успешности выполнения операции
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 1:
				// получаем пришедшее значение
				et1.setText(data.getStringExtra("matr"));
				break;
			case 2:
				// получаем пришедшее значение
				et2.setText(data.getStringExtra("matr"));
				break;
			}
		}
	}
}
