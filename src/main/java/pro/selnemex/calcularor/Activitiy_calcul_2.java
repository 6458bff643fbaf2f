/*
 * Secondary calculator keypad that edits an expression passed in the intent extras "et" (text) and
 * "sel" (selection start and end). Function, constant and operator buttons call updateResult,
 * which inserts text at the cursor, returns the new text and cursor as "res" and "sel" with
 * RESULT_OK, and finishes. Backspace and clear edit the field in place and keep the screen open.
 * User constants come from a content provider into a spinner that updateSpinner rebuilds on create
 * and on every resume; they are added through ActivityAddConst or deleted through a dialog.
 */
package pro.selnemex.calcularor;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import pro.selnemex.CalculProviderMetaData;

public class Activitiy_calcul_2 extends Activity {
	public String spinnerConstName;
	public int spinnerConstPos;
	public boolean hypFlag;
	private EditText et;
	private Spinner spinnerConst;
	private Button buttonSin,buttonCos,buttonArcsin,buttonArccos,buttonTg,buttonE,buttonPi,buttonI,buttonArctg,buttonLn,buttonLg,buttonAbs,buttonSqrt,buttonPow,buttonExp,buttonC,buttonAddConst,buttonDelConst,buttonBack;
	private ToggleButton tButtonHyp;
	private ArrayAdapter<CharSequence> adapter;
	/**
	 * Number of stored constants from the latest updateSpinner query, passed on to
	 * ActivityAddConst.
	 */
	private int countConst;
	/**
	 * Sentinel passed to updateResult to mean backspace rather than text to insert.
	 */
	private final String BACK_INDICATOR = "back_indic7589436205444983";
	@SuppressLint("CutPasteId")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_activitiy_calcul_2);
		et = findViewById(R.id.editText1);
		et.setText(getIntent().getStringExtra("et"));
		// sel must hold at least two indexes within the text, or setSelection throws.
		et.setSelection(getIntent().getIntArrayExtra("sel")[0], 
				getIntent().getIntArrayExtra("sel")[1]);
		spinnerConst = findViewById(R.id.constList);
		buttonSin = findViewById(R.id.ButtonSin);
		buttonCos = findViewById(R.id.ButtonCos);
		buttonArcsin = findViewById(R.id.ButtonArcsin);
		buttonArccos = findViewById(R.id.ButtonArccos);
		buttonTg = findViewById(R.id.ButtonTg);
		buttonE = findViewById(R.id.ButtonE);
		buttonPi = findViewById(R.id.ButtonPi);
		buttonI = findViewById(R.id.ButtonI);
		buttonArctg = findViewById(R.id.ButtonArctg);
		buttonLn = findViewById(R.id.ButtonLn);
		buttonLg = findViewById(R.id.ButtonLg);
		buttonAbs = findViewById(R.id.ButtonAbs);
		buttonSqrt = findViewById(R.id.ButtonSqrt);
		buttonPow = findViewById(R.id.ButtonPow);
		buttonExp = findViewById(R.id.ButtonExp);
		buttonC = findViewById(R.id.buttonC);
		buttonBack = findViewById(R.id.buttonBack);
		buttonAddConst = findViewById(R.id.buttonAddConst);
		buttonDelConst = findViewById(R.id.buttonDelConst);
		tButtonHyp = findViewById(R.id.ButtonHyp);
		
		// Forwards the touch to the field so the cursor still moves, then hides the soft keyboard
		// and consumes the event, leaving input to the on-screen buttons.
		View.OnTouchListener tList = new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				v.onTouchEvent(event);
				InputMethodManager imm = (InputMethodManager)(v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE));
				if(imm != null){
				  imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				}
				return true;
			}
		};
		et.setOnTouchListener(tList);
		
		buttonSin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!hypFlag)
					updateResult("sin(");
				else 
					updateResult("sinh(");
			}
		});
		buttonCos.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!hypFlag)
					updateResult("cos(");
				else 
					updateResult("cosh(");
			}
		});
		buttonArcsin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!hypFlag)
					updateResult("asin(");
				else 
					updateResult("asinh(");
			}
		});
		buttonArccos.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!hypFlag)
					updateResult("acos(");
				else 
					updateResult("acosh(");
			}
		});
		buttonTg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!hypFlag)
					updateResult("tan(");
				else 
					updateResult("tanh(");
			}
		});
		buttonE.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				updateResult("e");
			}
		});
		buttonI.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				updateResult("i");
			}
		});
		buttonArctg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				updateResult("atan(");
			}
		});
		buttonPi.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				updateResult("π");
			}
		});
		buttonLn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				updateResult("ln(");
			}
		});
		buttonLg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				updateResult("lg(");
			}
		});
		buttonAbs.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				updateResult("abs(");
			}
		});
		buttonSqrt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				updateResult("sqrt(");
			}
		});
		buttonPow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				updateResult("^");
			}
		});
		buttonExp.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				updateResult("E");
			}
		});
		// Only the sin, cos and tg labels change; the arcsin and arccos buttons still insert
		// asinh( and acosh( while the flag is set.
		tButtonHyp.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				vibrate();
				hypFlag = isChecked;
				if(hypFlag){
					buttonSin.setText(R.string.button_sinh);
					buttonCos.setText(R.string.button_cosh);
					buttonTg.setText(R.string.button_tgh);
				}else{
					buttonSin.setText(R.string.button_sin);
					buttonCos.setText(R.string.button_cos);
					buttonTg.setText(R.string.button_tg);
				}
			}
		});
		buttonBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An empty field is skipped, so no vibration or edit happens.
				if(et.getText().toString().length()!= 0){
					updateResult(BACK_INDICATOR);
				}
			}
		});
		buttonC.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				vibrate();
				
				// Clears in place without setting a result or finishing.
				et.setText("");
			}
		});
		buttonAddConst.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent addConst = new Intent(Activitiy_calcul_2.this, ActivityAddConst.class);
				addConst.putExtra("count", countConst);
				startActivity(addConst);
			}
		});
		buttonDelConst.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(Activitiy_calcul_2.this);
				builder.setTitle(R.string.const_name);

				final Spinner spinner = new Spinner(Activitiy_calcul_2.this);
				// updateSpinner also replaces the adapter and countConst fields with this dialog's
				// list.
				updateSpinner(spinner);
				builder.setView(spinner);
				// Set up the buttons
				builder.setPositiveButton(R.string.button_del_const, new DialogInterface.OnClickListener() { 
				    @Override
				    public void onClick(DialogInterface dialog, int which) {
				    	// Position 0 is the header row. Rows read "name value\ncomment", so the
				    	// text up to the first space is the name used in the delete; the main
				    	// spinner is then rebuilt.
				    	if(spinner.getSelectedItemPosition() != 0){
							View view = spinner.getSelectedView();
							String constName = ((TextView)view).getText().toString().substring(0, 
									((TextView)view).getText().toString().indexOf(' '));
						    
						    getContentResolver().delete(CalculProviderMetaData.ConstTableMetaData.CONTENT_URI, "name=?", new String[] {constName});
					        updateSpinner(spinnerConst);
				    	}
				    }
				});
				builder.setNegativeButton("Cancel", null);

				builder.create().show();
			}
		});
		
		updateSpinner(spinnerConst);
		spinnerConst.setOnItemSelectedListener(new constOnItemSelectedListener(this, adapter));
		// Reapplies the incoming text and selection after the listeners and spinner are set up.
		et.setText(getIntent().getStringExtra("et"));
		et.setSelection(getIntent().getIntArrayExtra("sel")[0], 
				getIntent().getIntArrayExtra("sel")[1]);
	}
	
	private void updateSpinner(Spinner spinner){
		Cursor c = getContentResolver().query(CalculProviderMetaData.ConstTableMetaData.CONTENT_URI, null,null,null,null);
		// Slot 0 holds the header, and each constant fills the next slot as name, space, value,
		// newline, comment; e.g. g, 9.81 and gravity give "g 9.81\ngravity".
		CharSequence[] nameList = new CharSequence[c.getCount()+1];
		// The trailing space lets the selection listener cut the header to "Constants", which
		// updateResult ignores, so an initial header selection inserts nothing.
		nameList[0] = "Constants ";
		for(int rowNum = 0; rowNum < c.getCount(); rowNum++){
			c.moveToPosition(rowNum);
			nameList[rowNum+1] = c.getString(c.getColumnIndex("name")) + " " +
					c.getString(c.getColumnIndex("znach")) + "\n" +
					c.getString(c.getColumnIndex("comment"));
		}
		adapter = new ArrayAdapter<CharSequence>(this,
			R.layout.spinner_const_item, nameList);
		spinner.setAdapter(adapter);
		countConst = c.getCount();
		c.close();
	}

	
	
	public class constOnItemSelectedListener implements android.widget.AdapterView.OnItemSelectedListener {

		Activity mLocalContext;
		ArrayAdapter<CharSequence> mLocalAdapter;
		 
		public constOnItemSelectedListener (Activity c, ArrayAdapter<CharSequence> ad)  {
			mLocalContext = c;
			mLocalAdapter = ad;
		}
		@Override
		public void onItemSelected(AdapterView<?> parent, View v, int position,
				long id) {
			// The constant's name is the text before the first space; it is inserted like any
			// other token, which closes this screen.
			spinnerConstPos = position;
			spinnerConstName = ((TextView)v).getText().toString().substring(0, 
					((TextView)v).getText().toString().indexOf(' '));

			updateResult(spinnerConstName);
		}
		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
		
	}
	
	public void updateResult(String cS){
		String etValue = et.getText().toString();
		int selectionStart = et.getSelectionStart();
		int selectionEnd = et.getSelectionEnd();
		// Any other token replaces the selection and ends the screen; "Constants" from the spinner
		// header is ignored.
		if((cS.compareTo("Constants") != 0) && (cS.compareTo(BACK_INDICATOR) != 0)){
            String etStart = etValue.substring(0,selectionStart);
			String etFinish = etValue.substring(selectionEnd);
            // Implicit multiplication puts a star before the token unless the cursor is at the
            // start, the token is ^ or E, or the previous character is an operator or "(". For
            // example, "2" + "sin(" gives "2*sin(", and "(" + "π" stays "(π".
            if(etStart.length()!= 0 && cS.compareTo("^")!= 0 && cS.compareTo("E")!= 0 && !(checkOper(etStart.toCharArray()[etStart.length()-1]))){
                cS = "*"+cS;
            }
            
    		etValue = etStart + cS + etFinish;
    		
    		et.setText(etValue);
    		// The cursor lands just after the inserted text, star included.
    		et.setSelection(selectionStart + cS.length());

			Intent result = new Intent();
			result.putExtra("res", et.getText().toString());
			result.putExtra("sel", et.getSelectionStart());
			setResult(RESULT_OK, result);
			
			finish();
		}else if(cS.compareTo(BACK_INDICATOR) == 0){
			vibrate();
			
			// At position 0 nothing is deleted. A collapsed cursor removes the one character
			// before it, and a selection removes just the selected text; e.g. "abc" with the
			// cursor at 2 becomes "ac" with the cursor at 1.
			if(selectionStart !=0){
				String etStart = selectionStart == selectionEnd?etValue.substring(0,selectionStart-1):
					etValue.substring(0,selectionStart);
				String etFinish = etValue.substring(selectionEnd);
				
				etValue = etStart + etFinish;
				
				et.setText(etValue);
				if(selectionStart == selectionEnd){
					et.setSelection(selectionStart - 1);
				}else{
					et.setSelection(selectionStart);
				}
			}
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Rebuilds the list so a constant added in ActivityAddConst appears on return.
		updateSpinner(spinnerConst);
	}
	
	private boolean checkOper(char c){
        // '(' counts as an operator, so nothing is starred right after an opening parenthesis,
        // while ')' does not, so "(2)" + "sin(" gives "(2)*sin(".
        return c == '+' || c == '-' || c == '*' || c == '/' 
                || c == '^' || c == '%' || c == '(';
    }
	
	private void vibrate(){
		// Vibrates for 25 ms unless the calc_vibrate preference is off; only the hyp toggle, clear
		// and backspace call it.
		if(getSharedPreferences("pro.selnemex.calcularor_preferences", MODE_PRIVATE).getBoolean("calc_vibrate", true)){
        	((Vibrator)getSystemService(Context.VIBRATOR_SERVICE)).vibrate(25);
        }
	}

}
