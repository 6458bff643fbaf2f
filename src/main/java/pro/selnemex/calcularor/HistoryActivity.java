/*
 * Lists saved calculations from the history content provider in two modes: entries with an empty
 * name, and entries with a name. Selecting a row, by tap or long-press, stores its display text in
 * listRadCheck. The paste actions parse the expression or the answer out of that text and return
 * it to the caller under the "viraj" result extra. The save/delete action either adds a named copy
 * of an unnamed entry or deletes named entries. After each database change, updateArrays rebuilds
 * both string lists and updateList rebinds the adapter for the current mode.
 */
package pro.selnemex.calcularor;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;

import java.util.LinkedList;

import pro.selnemex.Alerts;
import pro.selnemex.CalculProviderMetaData;

public class HistoryActivity extends Activity
{
	private final int MAX_PIN_HISTORY = 19;
	
	private Context context;
	private Button buttonViraj, buttonOtvet, buttonSaveDel;
	private ListView list;
	private RadioButton radioAll;
	/**
	 * lAll rows look like "expr=\nanswer". lPin rows look like "name  expr=\nanswer", with two
	 * spaces after the name. Every parser below depends on these shapes.
	 */
	private LinkedList<String> lAll, lPin;
	private int cAllCount, cPinCount;
	private Cursor cAll, cPin;
	private ArrayAdapter<String> adapter;
	/**
	 * true shows unnamed entries and makes the third button save; false shows named entries and
	 * makes it delete.
	 */
	private boolean allFlag = true;
	/**
	 * Display text of the selected row. Empty means nothing has been chosen yet.
	 */
	private String listRadCheck = "", name;
	private View view;

	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_history);
		context = this;
		buttonViraj = findViewById(R.id.buttonGetViraj);
		buttonOtvet = findViewById(R.id.buttonGetOtvet);
		buttonSaveDel = findViewById(R.id.buttonSaveDel);
		list = findViewById(R.id.HistoryView);
		radioAll = findViewById(R.id.radioAll);
		radioAll.setChecked(true);
		
		list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		registerForContextMenu(list);
		
		updateArrays();
		updateList();
		
		list.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
		    public void onItemClick(AdapterView<?> parent, View v, int position, long id)
		    {
		    	// Rows come from simple_list_item_single_choice, whose item view is a
		    	// CheckedTextView, so the cast gets the row's full text.
		    	listRadCheck = ((CheckedTextView)v).getText().toString();
		    	setEnButtons(true);
		    }//onItemClick
		});//onItemClickListener
		
		buttonViraj.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				pasteViraj();
			}//onClick
		});//onClickListener
		
		buttonOtvet.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				pasteOtvet();
			}//onClick
		});//onClickListener
		
		buttonSaveDel.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				saveDel();
			}//onClick
		});//onClickListener
		
	}//OnCreate
	
	private void pasteOtvet()
	{
		String viraj;
		Intent result = new Intent();
		
		if (listRadCheck.length() == 0)
			result.putExtra("viraj", "");
		else
		{
			if (allFlag)
				viraj = listRadCheck.substring(listRadCheck.indexOf('=')+2);
			else
				viraj = listRadCheck.substring(listRadCheck.indexOf('=')+2);
			// Spaces are removed from the answer before it is returned.
			viraj = viraj.replaceAll(" ", "");
			result.putExtra("viraj", viraj);
		}//else
		setResult(RESULT_OK, result);
		finish();
	}//pasteOtvet
	
	private void pasteViraj()
	{
		String viraj;
		Intent result = new Intent();
		
		if (listRadCheck.length() == 0)
			result.putExtra("viraj", "");
		else
		{
			if (allFlag)
				viraj = listRadCheck.substring(0, listRadCheck.indexOf('='));
			else
				viraj = listRadCheck.substring(listRadCheck.indexOf("  ")+2, listRadCheck.indexOf('=', listRadCheck.indexOf("  ")+2));
			
			result.putExtra("viraj", viraj);
		}//else
		setResult(RESULT_OK, result);
		finish();
	}//pasteViraj
	
	private void saveDel()
	{
		if (listRadCheck.length() != 0)
		{
			if (allFlag)
			{
				view = LayoutInflater.from(this).inflate(R.layout.dialog_save_history, null);
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(R.string.const_name);
				builder.setView(view);
				builder.setPositiveButton("OK", new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						String viraj,otvet;
						name = ((EditText) view.findViewById(R.id.nameItemDialog)).getText().toString();
						
						// Names with a space or '=' are rejected. The delete path cuts the name at
						// the first space, and the pinned row format relies on the two-space
						// separator and '='.
						if (name.indexOf(' ') !=-1 || name.indexOf('=') != -1 || (name.length() == 0))
							Alerts.showAlert(R.string.alert_error, R.string.error_name_hist, context);
						else
							if (!(name.length() == 0))
							{
								viraj = listRadCheck.substring(0, listRadCheck.indexOf('='));
								otvet = listRadCheck.substring(listRadCheck.indexOf('=')+2);
								ContentValues values = new ContentValues();
								values.put("viraj", viraj);
								values.put("otvet", otvet);
								values.put("name", name);
								ContentResolver cR = getContentResolver();
								// Adds a new named row. The unnamed row it was made from stays in
								// the table.
								cR.insert(CalculProviderMetaData.HistoryTableMetaData.CONTENT_URI, values);
								updateArrays();
								updateList();
							}//else
					}//onClick
				});//setPositiveButton
				builder.setNegativeButton("Cancel", null);
				builder.create().show();
			}//if All
			else
			{
				// The name is the text before the first space of a pinned row. The selection
				// matches rows by that name.
				getContentResolver().delete(CalculProviderMetaData.HistoryTableMetaData.CONTENT_URI, "name=?", new String[]{listRadCheck.substring(0, listRadCheck.indexOf(' '))});
				updateArrays();
				updateList();
			}//else
			// Runs as soon as the dialog is shown, not after OK. The dialog's handler reads
			// listRadCheck later, when OK is pressed.
			setEnButtons(false);
		}//if
	}//saveDel
	
	private void updateArrays()
	{
		// cAll gets rows whose name is empty. cPin gets every row and is filtered to non-empty
		// names below.
		cAll = getContentResolver().query(CalculProviderMetaData.HistoryTableMetaData.CONTENT_URI, null, "name=?", new String[]{""}, null);
		cPin = getContentResolver().query(CalculProviderMetaData.HistoryTableMetaData.CONTENT_URI, null, null, null, null);
		
		cAllCount = cAll.getCount();
		cPinCount = cPin.getCount();
		
		lAll = new LinkedList<String>();
		lPin = new LinkedList<String>();
		
		//формирование ListStings для lAll
		for (int i=0; i<cAllCount; i++)
		{
			cAll.moveToPosition(i);
			lAll.add(cAll.getString(cAll.getColumnIndex("viraj")) + "=\n"+ cAll.getString(cAll.getColumnIndex("otvet")));
		}
		
		//формирование ListStrings для lPin
		String name, val;
		for (int i=0; i<cPinCount; i++)
		{
			cPin.moveToPosition(i);
			name = cPin.getString(cPin.getColumnIndex("name"));
			val = name +"  " + cPin.getString(cPin.getColumnIndex("viraj")) + "=\n"+ cPin.getString(cPin.getColumnIndex("otvet"));
			if (name.length()>0)
				lPin.add(val);
		}
		cAll.close();
		cPin.close();
		// Updated to the number of rows that were actually kept as named.
		cPinCount = lPin.size();
	}//updateArrays
	
	public void updateList()
	{
		// A new adapter is bound on each call, which clears the list's selection.
		if (allFlag)
			adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_single_choice, lAll);
		else
			adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_single_choice, lPin);
		
		list.setAdapter(adapter);
	}//updateList
	
	public void onRadHistClicked(View view)
	{
		boolean checked = ((RadioButton) view).isChecked();
		
		switch(view.getId())
		{
			case R.id.radioAll:
				if (checked)
				{
					allFlag = true;
					buttonSaveDel.setText(R.string.button_save);
					// The old selection belongs to the other list, so the buttons stay off until a
					// row is picked again.
					setEnButtons(false);
					updateList();
				}//if
				break;
			case R.id.radioPin:
				if (checked)
				{
					allFlag = false;
					buttonSaveDel.setText(R.string.button_del);
					setEnButtons(false);
					updateList();
				}//if
				break;
		}//switch
	}//onRadHistClicked
	
	private void setEnButtons(boolean b)
	{
		buttonSaveDel.setEnabled(b);
		buttonOtvet.setEnabled(b);
		buttonViraj.setEnabled(b);
	}//setEnButtons
	
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
	{
		// Item ids 200, 201 and 202 match the cases in onContextItemSelected.
		menu.add(200, 200, 200, R.string.button_get_otvet);
		menu.add(200, 201, 200, R.string.button_get_viraj);
		if (!allFlag)
			menu.add(200, 202, 200, R.string.button_del);
		else
			menu.add(200, 202, 200, R.string.button_save);
		AdapterView.AdapterContextMenuInfo mInfo = (AdapterView.AdapterContextMenuInfo) menuInfo;
		// The long-pressed row becomes the selection, so the menu actions work even without a tap
		// first.
		listRadCheck = ((CheckedTextView) mInfo.targetView).getText().toString();
	}
	
	public boolean onContextItemSelected(MenuItem item)
	{
		 switch (item.getItemId())
		 {
		 case 200:
			 pasteOtvet();
			 break;
		 case 201:
			 pasteViraj();
			 break;
		 case 202:
			 saveDel();
			 break;
		 }
		 return false;
	}//onContextItemSelected
	
	
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch(item.getItemId())
		{
			case 200:
				// Deletes only rows with an empty name. Named entries are kept.
				getContentResolver().delete(CalculProviderMetaData.HistoryTableMetaData.CONTENT_URI, "name=?", new String[]{""});
				updateArrays();
				updateList();
				break;
		default:
			super.onOptionsItemSelected(item);
		}//switch
		return false;
	}//onOptionsItemSelected
	
	public boolean onCreateOptionsMenu(Menu menu)
	{
		menu.add(200, 200, 200, R.string.delete_all);
		return true;
	}//onCreateOptionsMenu
	
}//HistoryActivity
