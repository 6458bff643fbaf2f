/*
 * Editor for a matrix held as text of the form "((a, b), (c, d))", shown as a grid of editable
 * cells. Text arrives from the launching intent or the saved state and is parsed by parseMatr into
 * dMatr with rows and cols. It is then flattened row-major into matr and rendered by Adapter.
 * Going the other way, updateMatr reads the cells back, and the same text form is rebuilt for the
 * activity result, for saving, for rotation and for resizing. Named matrices are stored in the
 * matrix table as "name" and "znach" and listed in spinners as "name=znach", so picking one
 * reloads the grid.
 */
package pro.selnemex.calcularor;

import android.app.Activity;
import android.app.AlertDialog.Builder;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnKeyListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TextView;

import pro.selnemex.Alerts;
import pro.selnemex.CalculProviderMetaData.MatrixTableMetaData;

public class AddMatrixActivity extends Activity {
	private GridView gv;
	private EditText et1, et2;
	private int rows = 2, cols = 2;
	private Spinner spinner;
	private View viewDial;
	private String name;
	private String[] matr;
	/**
	 * Shape and cells used when no text has parsed yet; dMatr, rows and cols change together only
	 * when parseMatr succeeds, so they agree.
	 */
	private String[][] dMatr = { { "0", "0" }, { "0", "0" } };
	private String matr1;
	/**
	 * Outer activity captured for the dialog listeners, where this refers to the listener.
	 */
	private Context context = this;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_matrix);
		gv = findViewById(R.id.gridView2);
		et1 = findViewById(R.id.rowsEdit);
		et2 = findViewById(R.id.colsEdit);
		spinner = findViewById(R.id.spinner_matrix);
		spinner.setOnItemSelectedListener(new OnItemSelectedListener() {
			
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Position 0 is the "Matrix " placeholder; for other entries the text after the
				// first '=' is the stored matrix, so "m1=((1, 2))" reloads as "((1, 2))".
				if (position != 0) {
					update(((TextView) view).getText().toString().substring(((TextView) view).getText().toString().indexOf('=') + 1));
				}
			}
			public void onNothingSelected(AdapterView<?> parent) { }
		});
		et1.setOnKeyListener(new keyEnterList());
		et2.setOnKeyListener(new keyEnterList());

		String sMatr = getIntent().getStringExtra("matr");
		// Saved state wins over the intent extra, so a rotated screen keeps the edited grid rather
		// than the matrix it was opened with.
		if (savedInstanceState != null) {
			sMatr = savedInstanceState.getString("matr");
		}
		update(sMatr);
	}
	
//	Сохранение параметров при смене ориентации экрана
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Cells are read back first so unsaved typing survives; each value is followed by ", " and
		// the last two characters of each row and of the whole are cut, giving "((1, 2), (3, 4))"
		// for a 2×2 grid.
		updateMatr();
		matr1 = "(";
		for (int i = 0; i < rows; i++) {
			matr1 += "(";
			for (int j = 0; j < cols; j++) {
				matr1 += matr[i * cols + j] + ", ";
			}
			matr1 = matr1.substring(0, matr1.length() - 2) + "), ";
		}
		matr1 = matr1.substring(0, matr1.length() - 2) + ")";
		outState.putString("matr", matr1);
	}
	
//	Обновление информации о матрице
	private void update(String sMatr) {
		// A string that fails to parse leaves dMatr, rows and cols as they were, so the grid shows
		// the previous matrix.
		try {
			dMatr = parseMatr(sMatr);
		} catch (NumberFormatException e) { }
		matr = new String[rows * cols];
		for (int i = 0; i < rows; i++) {
			for (int j = 0; j < cols; j++) {
				matr[i * cols + j] = dMatr[i][j];
			}
		}
		et1.setText(String.valueOf(rows));
		et2.setText(String.valueOf(cols));
		updateGrid();
		updateSpinner(spinner);
	}
	
//	Нажатие на кнопку
	public void onButtonAdd(View view) {
		// The grid is serialized into matr1 before the switch, so the add result and the save
		// dialog both use the cells as they are at the click.
		updateMatr();
		matr1 = "(";
		for (int i = 0; i < rows; i++) {
			matr1 += "(";
			for (int j = 0; j < cols; j++) {
				matr1 += matr[i * cols + j] + ", ";
			}
			matr1 = matr1.substring(0, matr1.length() - 2) + "), ";
		}
		matr1 = matr1.substring(0, matr1.length() - 2) + ")";
		switch (view.getId()) {
//		Добавляем матрицу
		case R.id.buttonAddMatr:
			Intent data = new Intent().putExtra("matr", matr1);
			setResult(RESULT_OK, data);
			finish();
			break;
//		Сохраняем матрицу
		case R.id.buttonSaveMatr:
			viewDial = LayoutInflater.from(this).inflate(R.layout.dialog_save_history, null);
			Builder builder = new Builder(this);
			builder.setTitle(R.string.const_name);
			builder.setView(viewDial);
			builder.setPositiveButton("OK", new OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					name = ((EditText) viewDial.findViewById(R.id.nameItemDialog)).getText().toString();
					// Names with '=' are refused because spinner entries are split at the first
					// '=' to separate the name from the matrix.
					if (name.length() == 0 || name.indexOf('=') != -1) {
						Alerts.showAlert(R.string.alert_error, R.string.error_name_hist, context);
					} else {
						ContentValues values = new ContentValues();
						values.put("name", name);
						values.put("znach", matr1);
						ContentResolver cR = getContentResolver();
						cR.insert(MatrixTableMetaData.CONTENT_URI, values);
						updateSpinner(spinner);
					}
				}
			});
			builder.setNegativeButton("Cancel", null);
			builder.create().show();
			break;
//		Удаляем матрицу
		case R.id.buttonDelMatr:
			Builder builderDel = new Builder(context);
			builderDel.setTitle(R.string.const_name);
			// A fresh spinner filled from the table; the selected entry's text up to its first '='
			// is the name passed to the delete.
			final Spinner spinnerDel = new Spinner(context);
			updateSpinner(spinnerDel);
			builderDel.setView(spinnerDel);
			builderDel.setPositiveButton(R.string.button_del_const, new OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (spinnerDel.getSelectedItemPosition() != 0) {
						View mView = spinnerDel.getSelectedView();
						String name = ((TextView) mView).getText().toString().substring(0, ((TextView) mView).getText().toString().indexOf('='));
						getContentResolver().delete(MatrixTableMetaData.CONTENT_URI, "name=?", new String[] { name });
						updateSpinner(spinner);
					}
				}
			});
			builderDel.setNegativeButton("Cancel", null);
			builderDel.create().show();
			break;
		}
	}
	
//	Обновление данных сетки
	private void updateDim() {
		updateMatr();
		// New sizes come from the edit fields, which keyEnterList has checked for being non-empty
		// and non-zero. The top-left overlap of the old grid is kept and new cells are "0":
		// growing 2×2 to 3×2 keeps both rows and adds (0, 0).
		int row = Integer.valueOf(et1.getText().toString());
		int col = Integer.valueOf(et2.getText().toString());
		String[] m = new String[row * col];
		for (int i = 0; i < row; i++) {
			for (int j = 0; j < col; j++) {
				if (i < rows && j < cols) {
					m[i * col + j] = matr[i * cols + j];
				} else {
					m[i * col + j] = "0";
				}
			}
		}
		matr1 = "(";
		for (int i = 0; i < row; i++) {
			matr1 += "(";
			for (int j = 0; j < col; j++) {
				matr1 += m[i * col + j] + ", ";
			}
			matr1 = matr1.substring(0, matr1.length() - 2) + "), ";
		}
		matr1 = matr1.substring(0, matr1.length() - 2) + ")";
		// Going through update reparses the text, which is what sets rows and cols to the new
		// shape.
		update(matr1);
	}
	
//	Обновление данных сетки матрицы
	private void updateMatr() {
		// Rebuilds matr from the current adapter cells, so each serializing path calls it before
		// reading matr after the user has typed.
		matr = new String[gv.getAdapter().getCount()];
		for (int i = 0; i < gv.getAdapter().getCount(); i++) {
			matr[i] = ((Adapter) gv.getAdapter()).getString(i);
		}
	}
	
//	Обновление информации сетки
	private void updateGrid() {
		gv.setNumColumns(cols);
		gv.setAdapter(new Adapter(this));
	}
	
//	 Преобразование строки в двумерный массив
	private String[][] parseMatr(String sM1) {
		// Worked example: "((1, 2), (3, 4))" loses its spaces and its one "),(" becomes ",",
		// giving rows1 = 1 and "((1,2,3,4))" with three commas, so el1 = 3 and the shape is 2 rows
		// of 4 / 2 = 2. Each element is passed to Double.valueOf only so that non-numbers throw
		// NumberFormatException; the text itself is kept. rows and cols are set only after every
		// element has passed.
		int rows1 = 0, el1 = 0;
		String s = sM1;
		s = s.replaceAll(" ", "");
		while (s.indexOf("),(") > -1) {
			s = s.substring(0, s.indexOf("),(")) + "," + s.substring(s.indexOf("),(") + 3);
			rows1 += 1;
		}
		char[] cM1 = s.toCharArray();
		for (int i = 0; i < cM1.length; i++) {
			if (cM1[i] == ',') {
				el1 += 1;
			}
		}
		s = s.replace("(", "");
		s = s.replace(")", "");
		if ((el1 + 1) % (rows1 + 1) != 0)
			throw new NumberFormatException();
		// The trailing comma lets every element, including the last, be cut at the next ','.
		String s2 = s + ",";
		String[][] matr = new String[rows1 + 1][(el1 + 1) / (rows1 + 1)];
		for (int i = 0; i < rows1 + 1; i++) {
			for (int j = 0; j < (el1 + 1) / (rows1 + 1); j++) {
				Double.valueOf(s2.substring(0, s2.indexOf(',')));
				matr[i][j] = s2.substring(0, s2.indexOf(','));
				s2 = s2.substring(s2.indexOf(',') + 1);
			}
		}
		rows = rows1 + 1;
		cols = (el1 + 1) / (rows1 + 1);
		return matr;
	}
	
//	Обновление spinner-а
	private void updateSpinner(Spinner spinner) {
		// Serves both the main spinner and the delete dialog's spinner; position 0 holds the
		// "Matrix " placeholder, so stored rows sit at position + 1.
		Cursor c = getContentResolver().query(MatrixTableMetaData.CONTENT_URI, null, null, null, null);
		CharSequence[] nameList = new CharSequence[c.getCount() + 1];
		nameList[0] = "Matrix ";
		String name;
		for (int rowNum = 0; rowNum < c.getCount(); rowNum++) {
			c.moveToPosition(rowNum);
			name = c.getString(c.getColumnIndex("name"));
			name += "=" + c.getString(c.getColumnIndex("znach")); 
			nameList[rowNum + 1] = name;
		}
		c.close();
		ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(this, R.layout.spinner_const_item, nameList);
		spinner.setAdapter(adapter);
	}

//	Адепрер для сетки
	class Adapter extends BaseAdapter {
		private Context context;
		/**
		 * One EditText per cell, created on first display and reused afterwards, so once a cell is
		 * shown its text lives here rather than in matr.
		 */
		private EditText[] et;

		public Adapter(Context cont) {
			this.context = cont;
			et = new EditText[matr.length];
		}

		@Override
		public int getCount() {
			return matr.length;
		}

		@Override
		public Object getItem(int location) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int location, View rowGroup, ViewGroup parent) {
			View rowView;
			// The EditText kept for a cell is the one shown, whether or not a recycled view is
			// offered, so what was typed stays. Only a cell without one is inflated from matr.
			if (et[location] != null) {
				rowView = et[location];
			} else {
				et[location] = (EditText) LayoutInflater.from(this.context).inflate(R.layout.matrix_grid, null);
				et[location].setText(matr[location]);
				rowView = et[location];
			}
			return rowView;
		}
		
		public String getString(int pos) {
			// A cell that was never displayed has no EditText and counts as "0".
			return et[pos] == null ? "0" : et[pos].getText().toString();
		}
	}
	
//	Нажатие Enter внутри edit
	class keyEnterList implements OnKeyListener {
		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			// Acts on any non-UP action of Enter. Empty or zero sizes put the current rows and
			// cols back into the fields. Returning false leaves the key event unconsumed.
			if (KeyEvent.ACTION_UP != event.getAction()) {
				if (keyCode == KeyEvent.KEYCODE_ENTER) {
					if (et1.getText().length() == 0 || et2.getText().length() == 0) {
						et1.setText(String.valueOf(rows));
						et2.setText(String.valueOf(cols));
						return false;
					}
					if (Integer.valueOf(et1.getText().toString()) == 0
							|| Integer.valueOf(et2.getText().toString()) == 0) {
						et1.setText(String.valueOf(rows));
						et2.setText(String.valueOf(cols));
						return false;
					}
					updateDim();
				}
			}
			return false;
		}
	}
}
