/*
 * Screen that adds a user constant: on button press it checks the typed name and value, then
 * inserts a row into the constant table and closes. The name is checked against a fixed set of
 * reserved names, the function keys held by CalculNew and the constants already stored. The
 * constant-table cursor opened in onCreate backs both the CalculNew instance and that duplicate
 * check, so it stays open for the activity's life and is closed in onDestroy.
 */
package pro.selnemex.calcularor;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;

import pro.selnemex.Alerts;
import pro.selnemex.CalculNew;
import pro.selnemex.CalculProviderMetaData.ConstTableMetaData;

public class ActivityAddConst extends Activity {

	private EditText nameConst, commentConst, znachConst;
	private Button buttonAddConst;
	private Cursor c;
	private CalculNew calc;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_const);

		nameConst = findViewById(R.id.nameConst);
		commentConst = findViewById(R.id.commentConst);
		znachConst = findViewById(R.id.znachConst);
		buttonAddConst = findViewById(R.id.buttonAddConst2);
		
		c = this.getContentResolver().query(ConstTableMetaData.CONTENT_URI, null, null, null, null);
		calc = new CalculNew(c);

		buttonAddConst.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The name is lower-cased before every check and is stored in that form, so "Pi"
				// is tested and saved as "pi".
				String constName = nameConst.getText().toString().toLowerCase();
				String constComment = commentConst.getText().toString();
				String constZnach = znachConst.getText().toString();

				// Any character outside a–z rejects the name, so digits, spaces and underscores
				// all fail; an empty name passes this loop and is caught by the length test below.
				char[] cSt = constName.toCharArray();
				for (int i = 0; i < cSt.length; i++) {
					if (cSt[i] < 'a' || cSt[i] > 'z') {
						Alerts.showAlert(R.string.alert_error, R.string.errorAddConstName, ActivityAddConst.this);
						return;
					}
				}
				if (constName.length() == 0 || constName.compareTo("x") == 0
						|| constName.compareTo("p") == 0 || constName.compareTo("e") == 0
						|| constName.compareTo("ep") == 0 || constName.compareTo("pe") == 0) {
					Alerts.showAlert(R.string.alert_error, R.string.errorAddConstName, ActivityAddConst.this);
					return;
				}
				for (int i = 0; i < calc.funcList.size(); i++) {
					String fKey = calc.funcList.get(i);
					// Only the part after the first '&' is compared; an entry with no '&' gives
					// indexOf -1, so the whole entry is used.
					fKey = fKey.substring(fKey.indexOf('&') + 1);
					if (constName.compareTo(fKey) == 0) {
						Alerts.showAlert(R.string.alert_error, R.string.errorAddConstName, ActivityAddConst.this);
						return;
					}
				}
				
				for (int i = 0; i < c.getCount(); i++) {
					c.moveToPosition(i);
					// Stored names are lower-cased before comparing, so an existing "PI" also
					// blocks "pi".
					if (c.getString(c.getColumnIndex("name")).toLowerCase().compareTo(constName) == 0) {
						Alerts.showAlert(R.string.alert_error, R.string.errorAddConstName, ActivityAddConst.this);
						return;
					}
				}
				if (constZnach.length() == 0 || !calc.checkNum(constZnach.trim())) {
					Alerts.showAlert(R.string.alert_error, R.string.errorAddConstNum, ActivityAddConst.this);
					return;
				}
				// checkNum runs on the trimmed text; Double.valueOf also ignores surrounding
				// whitespace, so the stored number is the same one that was checked.
				double dConstZnach = Double.valueOf(constZnach);
				ContentValues values = new ContentValues();
				values.put("name", constName);
				values.put("comment", constComment);
				values.put("znach", dConstZnach);
				ContentResolver contentResolver = getContentResolver();
				contentResolver.insert(ConstTableMetaData.CONTENT_URI, values);
				finish();
			}
		});
		
	}
	
	@Override
	protected void onDestroy() {
		c.close();
		super.onDestroy();
	}
	
	private final int MAX_CONST_COUNT = 9;
}
