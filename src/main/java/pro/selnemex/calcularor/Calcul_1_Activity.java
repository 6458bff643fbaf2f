/*
 * Runs a calculator screen. Keypad buttons feed characters to generOtvet, which splices them into
 * the expression field at the cursor, then rebuilds a CalculNew from the constants table and shows
 * a live result. The equals button evaluates the whole expression and writes expression and answer
 * to the history provider, trimming it first with delPosl. It then either replaces the expression
 * with the result or, when CalculFix.checkGraph returns true, opens GraphicActivity. Preferences
 * read by applyPrefs control rounding, live results and vibration. Other screens send text back
 * through onActivityResult.
 */
package pro.selnemex.calcularor;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import pro.selnemex.Alerts;
import pro.selnemex.Buy;
import pro.selnemex.CalculFix;
import pro.selnemex.CalculNew;
import pro.selnemex.CalculProviderMetaData;

public class Calcul_1_Activity extends Activity {

	private CalculNew calc;
	private Button buttonNext;
	private Button buttonC;
	private Button buttonRavno;
	private Button buttonBack;
	private Button buttonRadDeg;
	/**
	 * Passed to every vichislit call and to GraphicActivity. buttonRadDeg flips it and shows
	 * R.string.button_rad while it is true.
	 */
	private boolean radFlag;
	private EditText et;
	private EditText etOtvet;
	public static String sViraj;
	
	/**
	 * Limit checked by delPosl: at this many matching history rows, one row is deleted before each
	 * insert.
	 */
	public final int MAX_ALL_HISTORY = 100;
	/**
	 * Sentinels passed to generOtvet: '&' deletes and '$' only re-evaluates. Any string whose
	 * first char is one of these is treated as a command and is never inserted.
	 */
	private final char BACK_INDICATOR = '&';
	private final char UPDATE_INDICATOR = '$';
	
	public boolean roundNum;
	/**
	 * Comes from a string preference; becomes Integer.MAX_VALUE when that string is not an
	 * integer.
	 */
	public int roundCol;
	public boolean vichVvod;
	/**
	 * When false, the answer field is not refreshed while typing, only on equals.
	 */
	public boolean vibrFlag;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_calcul_1_);
		this.radFlag = true;
		
		this.et = findViewById(R.id.editText1);
		this.etOtvet = findViewById(R.id.etOtvet);
		
		// Let the fields react to touches but keep the soft keyboard hidden
		View.OnTouchListener tList = new View.OnTouchListener(){

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The field still gets its normal touch handling, so cursor and selection move.
				// Returning true marks the event consumed after the keyboard is hidden.
				v.onTouchEvent(event);
				InputMethodManager imm = (InputMethodManager)v.getContext()
                .getSystemService(INPUT_METHOD_SERVICE);
				if (imm != null) {
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				}
				return true;
			}	
		};
		
		this.et.setOnTouchListener(tList);
		this.etOtvet.setOnTouchListener(tList);
		
	
		buttonNext = findViewById(R.id.buttonNext);
		buttonC = findViewById(R.id.buttonC);
		buttonRavno = findViewById(R.id.buttonRavno);
		buttonBack = findViewById(R.id.buttonBack);
		buttonRadDeg = findViewById(R.id.buttonRadDeg);
		
		// Runs before any listener is attached, so the first key press already sees the rounding,
		// live-result and vibration settings.
		applyPrefs();
		
		View.OnClickListener listener = new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// '+', '*', '/', '%' and ')' are ignored on an empty field. '-' and '(' are
				// allowed, so an expression can start with a sign or a bracket.
				switch (v.getId()){
				case R.id.buttonOtkr:
					generOtvet('(');
					break;
				case R.id.buttonProcent:
					if(et.getText().length() != 0) generOtvet('%');
					break;
				case R.id.button1:
					generOtvet('1');
					break;
				case R.id.button4:
					generOtvet('4');
					break;
				case R.id.button7:
					generOtvet('7');
					break;
				case R.id.buttonTochka:
					generOtvet('.');
					break;
				case R.id.buttonZakr:
					if(et.getText().length() != 0) generOtvet(')');
					break;
				case R.id.buttonX:
					generOtvet('x');
					break;
				case R.id.button2:
					generOtvet('2');
					break;
				case R.id.button5:
					generOtvet('5');
					break;
				case R.id.button8:
					generOtvet('8');
					break;
				case R.id.button0:
					generOtvet('0');
					break;
				case R.id.button3:
					generOtvet('3');
					break;
				case R.id.button6:
					generOtvet('6');
					break;
				case R.id.button9:
					generOtvet('9');
					break;
				case R.id.buttonPlus:
					if(et.getText().length() != 0) generOtvet('+');
					break;
				case R.id.buttonMinus:
					generOtvet('-');
					break;
				case R.id.buttonProizv:
					if(et.getText().length() != 0) generOtvet('*');
					break;
				case R.id.buttonDelen:
					if(et.getText().length() != 0) generOtvet('/');
					break;
					
				}
				
			}
			
		};
		
		findViewById(R.id.button1).setOnClickListener(listener);
		findViewById(R.id.button2).setOnClickListener(listener);
		findViewById(R.id.button3).setOnClickListener(listener);
		findViewById(R.id.button4).setOnClickListener(listener);
		findViewById(R.id.button5).setOnClickListener(listener);
		findViewById(R.id.button6).setOnClickListener(listener);
		findViewById(R.id.button7).setOnClickListener(listener);
		findViewById(R.id.button8).setOnClickListener(listener);
		findViewById(R.id.button9).setOnClickListener(listener);
		findViewById(R.id.button0).setOnClickListener(listener);
		findViewById(R.id.buttonPlus).setOnClickListener(listener);
		findViewById(R.id.buttonMinus).setOnClickListener(listener);
		findViewById(R.id.buttonDelen).setOnClickListener(listener);
		findViewById(R.id.buttonProizv).setOnClickListener(listener);
		findViewById(R.id.buttonProcent).setOnClickListener(listener);
		findViewById(R.id.buttonX).setOnClickListener(listener);
		findViewById(R.id.buttonOtkr).setOnClickListener(listener);
		findViewById(R.id.buttonZakr).setOnClickListener(listener);
		findViewById(R.id.buttonTochka).setOnClickListener(listener);
		
		buttonNext.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				vibrate();
				Intent startCalc2 = new Intent(Calcul_1_Activity.this, Activitiy_calcul_2.class);
				// The text and the current selection go to the second keypad; with request code 1
				// its reply replaces the whole expression in onActivityResult.
				startCalc2.putExtra("et", et.getText().toString());
				startCalc2.putExtra("sel", new int[] {et.getSelectionStart(), et.getSelectionEnd()});
				startActivityForResult(startCalc2, 1);
				
			}
			
		});
		
		buttonBack.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				if (et.getText().toString().length() != 0){
					generOtvet(BACK_INDICATOR);
				}
			}
			
		});
		
		buttonC.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				vibrate();
				et.setText("");
				etOtvet.setText("");
			}
			
		});
		
		buttonRadDeg.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// After the label changes, UPDATE_INDICATOR recomputes the live result in the new
				// angle mode without editing the text.
				radFlag = !radFlag;
				if (radFlag) {
					buttonRadDeg.setText(R.string.button_rad);
				} else {
					buttonRadDeg.setText(R.string.button_deg);
				}
				generOtvet(UPDATE_INDICATOR);
			}
			
		});
		
		buttonRavno.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				vibrate();
											
				Cursor c = getContentResolver().query(CalculProviderMetaData.ConstTableMetaData.CONTENT_URI, null, null, 
						null, null);
				// A fresh evaluator is built on each press from the current constants, so edits to
				// that table take effect immediately.
				calc = new CalculNew(c);							
				
				if(!CalculFix.checkGraph(et.getText().toString())){
					
					String otvet = calc.vichislit(et.getText().toString(), radFlag);
					
					// vichislit reports failure as the strings "null" or "NaN"; either one shows
					// errorOtvet and saves nothing to history.
					if ((otvet.compareTo("null") != 0) &&(otvet.compareTo("NaN") != 0)){
						
						etOtvet.setText(CalculFix.formatExpr(otvet, roundNum, roundCol));
						
						ContentValues values = new ContentValues();
						values.put("viraj", et.getText().toString());
						values.put("otvet", etOtvet.getText().toString());

						ContentResolver cR = getContentResolver();
						// Trimming runs before the insert. With 100 matching rows one is removed and
						// one is added, so the count stays at 100.
						delPosl();
						
						cR.insert(CalculProviderMetaData.HistoryTableMetaData.CONTENT_URI, values);
						
						// The formatted result becomes the new expression with the cursor at its
						// end, so the next key continues from the answer.
						et.setText(CalculFix.formatExpr(otvet, roundNum, roundCol));
						et.setSelection(et.getText().length());
						
					}else{
						etOtvet.setText(R.string.errorOtvet);
					}
				}else{
					
					// Graph expressions are only test-evaluated at 0.0 to catch syntax errors. The
					// saved answer is whatever the answer field already shows.
					Object otvets = calc.vichislitForX(et.getText().toString(), 0.0, true);
					
					if (otvets == null){
						Alerts.showAlert(R.string.alert_error, R.string.error_viraj, Calcul_1_Activity.this);
					}else{
						ContentValues values = new ContentValues();
						values.put("viraj", et.getText().toString());
						values.put("otvet", etOtvet.getText().toString());

						ContentResolver cR = getContentResolver();
						
						delPosl();
						
						cR.insert(CalculProviderMetaData.HistoryTableMetaData.CONTENT_URI, values);
						
						Intent startGraph = new Intent(Calcul_1_Activity.this, GraphicActivity.class);
						startGraph.putExtra("viraj", et.getText().toString());
						startGraph.putExtra("radFlag", radFlag);
						startActivity(startGraph);
					}
				}
				
				}

			
		});
		
	}
	
	/**
	 * Reads history rows matching the name filter. When there are MAX_ALL_HISTORY or more, it
	 * takes createItem from the cursor's last row and deletes every row with that value, so
	 * several rows go at once if they share it.
	 */
	public void delPosl(){
		Cursor cPin = getContentResolver().query(CalculProviderMetaData.HistoryTableMetaData.CONTENT_URI, null, "name=?", new String[]{""}, null);
		
		if (cPin.getCount() >= MAX_ALL_HISTORY){
			
			cPin.moveToPosition(cPin.getCount() - 1);
			long minTime = cPin.getLong(cPin.getColumnIndex("createItem"));
			getContentResolver().delete(CalculProviderMetaData.HistoryTableMetaData.CONTENT_URI, "createItem=?",
					new String[] { String.valueOf(minTime) });
			
		}
		cPin.close();
	}

	public void generOtvet(char c){
		generOtvet(String.valueOf(c));
	}
	
	/**
	 * Edits the expression for the given key, then re-evaluates it. Insert, delete and '$' all
	 * reach the evaluation step at the end.
	 */
	public void generOtvet(String s){
		vibrate();
		
		// An empty string changes nothing and skips evaluation, though vibrate has already run.
		if (s.length() != 0) {
			char cEnter = s.toCharArray()[0];

			String et1 = et.getText().toString();

			int selStart = et.getSelectionStart();
			int selEnd = et.getSelectionEnd();

			if ((cEnter != UPDATE_INDICATOR) & (cEnter != BACK_INDICATOR)) {
				// The typed text replaces the selection. For example, "12+3" with "+3" selected
				// (2..4) and "5" typed gives "125" with the cursor at 3.
				String first = et1.substring(0, selStart);
				String third = et1.substring(selEnd);

				// Insert an implicit multiplication before x when it follows an operand
				if (s.compareTo("x") == 0) {
					if (first.length() != 0) {
						if (!checkOper(first.toCharArray()[first.length() - 1])) {
							s = "*" + s;
						}
					} 
					
				}

				String text = first + s + third;

				et.setText(text);

				// The offset counts the added '*' as well, so the cursor lands right after the x.
				et.setSelection(selStart + s.length());
			} else {
				if(cEnter == BACK_INDICATOR){
					// Nothing happens at position 0. A plain cursor removes one char ("123" with
					// the cursor at 3 becomes "12", cursor 2); a selection removes just that
					// range.
					if (selStart != 0){
						String first;
						if (selStart == selEnd){
							first = et1.substring(0, selStart-1);
						}else{
							first = et1.substring(0, selStart);
						}
						
						String third = et1.substring(selEnd);
						String text = first + third;
						et.setText(text);
						
						if(selStart == selEnd){
							et.setSelection(selStart - 1);
						}else{
							et.setSelection(selStart);
						}
						
					}
				}
			}


			// Graph expressions are not evaluated live; the answer field shows graphOtvet instead.
			if(!CalculFix.checkGraph(et.getText().toString())){
				Cursor c = getContentResolver().query(CalculProviderMetaData.ConstTableMetaData.CONTENT_URI, null, null, 
						null, null);
				calc = new CalculNew(c);
				
				String otvet = calc.vichislit(et.getText().toString(), radFlag);
				
				// On an error result the answer field keeps its previous text.
				if((otvet.compareTo("null") != 0) && (otvet.compareTo("NaN") != 0)){
					
					if (vichVvod){
						etOtvet.setText(CalculFix.formatRes(otvet, roundNum, roundCol));
					}
				}
			}else{
				if (vichVvod){
				etOtvet.setText(R.string.graphOtvet);
				}
			}
		
		}
		
	}
	
	/**
	 * Chars after which an x needs no '*'. ')' and digits are not listed, so ")x" becomes ")*x".
	 */
	private boolean checkOper(char c){
		return (( c == '+') || (c == '-') || (c == '*') || (c == '/') || (c == '^') || (c == '%') || (c == '('));
	}
	
	/**
	 * Reads four settings from the shared preferences file, with defaults true, true, true and
	 * "5". Called at creation and again after the settings screen returns.
	 */
	private void applyPrefs(){
		
		this.roundNum = getSharedPreferences("pro.selnemex.calcularor_preferences", MODE_PRIVATE).getBoolean("calc_enabled_round", true);
		this.vichVvod = getSharedPreferences("pro.selnemex.calcularor_preferences", MODE_PRIVATE).getBoolean("calc_vich_vvod", true);
		this.vibrFlag = getSharedPreferences("pro.selnemex.calcularor_preferences", MODE_PRIVATE).getBoolean("calc_vibrate", true);
		
		try{
			this.roundCol = Integer.valueOf(
					getSharedPreferences("pro.selnemex.calcularor_preferences", MODE_PRIVATE).getString("calc_col_num_round","5"));
		}catch (NumberFormatException nfe){
			this.roundCol = Integer.MAX_VALUE;
		}
		
	}
	
	/**
	 * A 25 ms pulse on each key press, skipped when the vibration setting is off.
	 */
	private void vibrate(){
		if (vibrFlag){
			Vibrator vibrator = (Vibrator)getSystemService(Context.VIBRATOR_SERVICE);
			vibrator.vibrate(25);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Code 1 is the second keypad and code 2 is history. Code 3 is settings, which reloads
		// preferences whatever its result.
		if (requestCode == 1) {
			
            if (resultCode == RESULT_OK) {
                String result = data.getStringExtra("res");
                et.setText(result);
                // If no "sel" extra is sent, the cursor goes to the end of the returned text.
                et.setSelection(data.getIntExtra("sel", result.length()));
                generOtvet(UPDATE_INDICATOR);
            }
            
		}else if (requestCode == 2){
	         if (resultCode == RESULT_OK) {
	                String result = data.getStringExtra("viraj");
	                // A history expression is inserted at the cursor like typed text, with the
	                // same implicit-'*' and sentinel handling.
	                generOtvet(result);
	            }
		}else if (requestCode == 3){
			applyPrefs();
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.calcul_1_, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
	    switch (item.getItemId()) {
	        case R.id.item_history:
	        	Intent history = new Intent(this, HistoryActivity.class);
	        	startActivityForResult(history, 2);
	            return true;
	         // Only the history item returns true here. Matrix, rating, settings and id 300 break
	         // out and end with false.
	         case R.id.item_matrix:
	            Intent matrix = new Intent(this, MatrixActivity.class);
	            startActivity(matrix);
	            break;
	         case R.id.item_ocenka:
	           Intent goToMarket = new Intent(Intent.ACTION_VIEW)
	                    .setData(Uri.parse("market://details?id=pro.selnemex.calcularor"));
	             startActivity(goToMarket);
	             break;
	        case R.id.action_settings:
                Intent intent = new Intent().setClass(this,SettingsActivity.class);
                startActivityForResult(intent, 3);
	             break;  
	        case 300:
	        	Buy.startBuy(this);
	        	break; 
	        default:
	            return super.onOptionsItemSelected(item);
	    }
	    
	    return false;
    }

}
