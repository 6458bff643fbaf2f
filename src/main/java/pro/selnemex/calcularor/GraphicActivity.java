/*
 * Plots one expression, received through the launching intent, over a rectangle whose four bounds
 * are kept in text fields. Every change goes through redraw: Enter in a bound field, a tap, a drag
 * or a zoom button. redraw checks the fields and replaces the running DrawGraph task with a new
 * one. Before it starts, DrawGraph copies the bounds and expression into the GraphImage view. It
 * then samples the function off the UI thread into an interleaved x,y float array and gives that
 * array to the view. Panning and zooming compute new bounds from the view's own bound fields, not
 * from the text fields.
 */
package pro.selnemex.calcularor;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ZoomControls;

import java.util.LinkedList;

import pro.selnemex.Alerts;
import pro.selnemex.CalculNew;
import pro.selnemex.CalculProviderMetaData;
import pro.selnemex.GraphImage;

public class GraphicActivity extends Activity
{
	private Context context;
	/**
	 * Read from the intent with a default of true and passed unchanged to every calculator call.
	 */
	private boolean radFlag;
	/**
	 * Expression text from the "viraj" extra. It is evaluated at each sampled x and also set as
	 * the view's funcName.
	 */
	private String sViraj;
	private EditText mX,pX,mY,pY;
	private GraphImage graphic;
	private CheckBox setkaFlag;
	/**
	 * The one sampling task in flight. redraw cancels it before starting a replacement, so a
	 * superseded result never gets to onPostExecute.
	 */
	private DrawGraph tDraw;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_graphic);
		
		context = this;
		
        mX = findViewById(R.id.mX);
        pX = findViewById(R.id.pX);
        mY = findViewById(R.id.mY);
        pY = findViewById(R.id.pY);
        
        sViraj = getIntent().getStringExtra("viraj");
        radFlag = getIntent().getBooleanExtra("radFlag", true);
        
        setkaFlag = findViewById(R.id.setkaFlag);
        graphic = findViewById(R.id.graphic);
        // Must run after setkaFlag and graphic are found, since it writes to both.
        applyPrefs();

        // The fifth argument is the y value written at both ends of a detected vertical asymptote,
        // the one GraphImage reads as a jump.
        tDraw = new DrawGraph(Float.valueOf(mX.getText().toString()),Float.valueOf(pX.getText().toString()),Float.valueOf(mY.getText().toString()),Float.valueOf(pY.getText().toString()),graphic.IND_ASIMP,radFlag);
        tDraw.execute();
        
		View.OnKeyListener updGran = new View.OnKeyListener()
		{
			public boolean onKey(View v, int keyCode, KeyEvent event)
			{
				// Returning false lets the field still handle the key itself.
				if (keyCode == KeyEvent.KEYCODE_ENTER)
				{
					redraw();
				}
				return false;
			}//onKey
		}; //onKeyListener
		pX.setOnKeyListener(updGran);
		mX.setOnKeyListener(updGran);
		pY.setOnKeyListener(updGran);
		mY.setOnKeyListener(updGran);
		
		setkaFlag.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked)
			{
				graphic.setkaFlag = isChecked;
				graphic.invalidate();
			}//onCheckedChanged
			
		});//setOnCheckedChangeListener
		
		graphic.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				redraw();
			}//onClick
		});//setOnClickListener
		
		graphic.setOnTouchListener(new View.OnTouchListener()
		{
			public boolean onTouch(View v, MotionEvent event)
			{
				// The drag delta needs an earlier sample in the same event batch, so a move with
				// no history is ignored.
				if (event.getHistorySize() != 0)
				switch (event.getAction())
				{
					case MotionEvent.ACTION_MOVE:
						float newX = event.getX() - event.getHistoricalX(event.getHistorySize()-1);
						// The order is reversed for y because screen y grows downward while graph
						// y grows upward.
						float newY = event.getHistoricalY(event.getHistorySize()-1) - event.getY();
						
						newX = newX/graphic.width;
						newY = newY/graphic.height;
						
						// The finger's fraction of the view is scaled to graph units, then
						// doubled. For example, a range of -10..10, a 400 px wide view and a 20 px
						// drag to the right give newX = 0.05 and otnX = 20 * 0.05 * 2 = 2.
						float otnX = (graphic.pX - graphic.mX)*newX*2;
						float otnY = (graphic.pY - graphic.mY)*newY*2;
						
						// Both bounds move by the same amount, so the visible width stays the
						// same: the example above turns -10..10 into -12..8.
						pX.setText(String.valueOf(graphic.pX-otnX));
						mX.setText(String.valueOf(graphic.mX-otnX));
						pY.setText(String.valueOf(graphic.pY-otnY));
						mY.setText(String.valueOf(graphic.mY-otnY));
						
						redraw();
						break;
				}
				// Returning false leaves the event to the view, so a plain tap still reaches the
				// click listener and redraws.
				return false;
			}//onTouch
		});//setOnTouchListener
		
		ZoomControls zoomGraph = findViewById(R.id.zoomPlot);
		zoomGraph.setOnZoomInClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Each side moves inward by a twentieth of the range: -10..10 gives plusX = 1 and
				// the new range -9..9.
				float plusX = Math.abs(graphic.pX-graphic.mX)/20;
				float plusY = Math.abs(graphic.pY-graphic.mY)/20;
				pX.setText(String.valueOf(graphic.pX-plusX));
				mX.setText(String.valueOf(graphic.mX+plusX));
				pY.setText(String.valueOf(graphic.pY-plusY));
				mY.setText(String.valueOf(graphic.mY+plusY));
				redraw();
			}//onClick
		});//setOnZoomInClickListener
		
		zoomGraph.setOnZoomOutClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Mirror of zoom in: -10..10 widens to -11..11.
				float plusX = Math.abs(graphic.pX-graphic.mX)/20;
				float plusY = Math.abs(graphic.pY-graphic.mY)/20;
				pX.setText(String.valueOf(graphic.pX+plusX));
				mX.setText(String.valueOf(graphic.mX-plusX));
				pY.setText(String.valueOf(graphic.pY+plusY));
				mY.setText(String.valueOf(graphic.mY-plusY));
				redraw();
			}//onClick
		});//setOnZoomOutClickListener
	}//onCreate
	
	/**
	 * Float.valueOf would throw on a field with no digit (empty, "-", "." or "-."), so those are
	 * rejected first. The minimum must also be strictly below the maximum.
	 */
	private void redraw()
	{
		if (mX.getText().toString().matches("-?\\.?") || pX.getText().toString().matches("-?\\.?") ||
		    mY.getText().toString().matches("-?\\.?") || pY.getText().toString().matches("-?\\.?"))
			Alerts.showAlert(R.string.alert_error, R.string.error_granici, context);
		else if (Double.valueOf(mX.getText().toString())>=Double.valueOf(pX.getText().toString()) ||
				 Double.valueOf(mY.getText().toString())>=Double.valueOf(pY.getText().toString())) 
			Alerts.showAlert(R.string.alert_error, R.string.error_granici, context);
		else
		{
			// Runs only after both checks pass, so the Float.valueOf calls below see parseable,
			// ordered bounds.
			tDraw.cancel(true);
			tDraw = new DrawGraph(Float.valueOf(mX.getText().toString()),Float.valueOf(pX.getText().toString()),Float.valueOf(mY.getText().toString()),Float.valueOf(pY.getText().toString()),graphic.IND_ASIMP,radFlag);
			tDraw.execute();
		}
			
	}//redraw
	
	private final class DrawGraph extends AsyncTask <Void,Void,float[]>
	{
		/**
		 * A snapshot of the bounds taken at construction, so background sampling does not read the
		 * UI fields.
		 */
		private float fmX, fmY, fpX, fpY, ind_asimp;
		private boolean radF;
		
		public DrawGraph(float fmX,float fpX,float fmY,float fpY,float ind_asimp,boolean radInd)
		{
			this.fmX=fmX;
			this.fpX=fpX;
			this.fmY=fmY;
			this.fpY=fpY;
			this.ind_asimp=ind_asimp;
			radF=radInd;
		}//DrawGraph
		
		@Override
		protected float[] doInBackground(Void... v)
		{
			// colLines sets the uniform step (range/200) of the first scan. colVer counts how many
			// sampled y values were defined.
			int i,colLines=200,colVer=0;
			
			// The constants table is read through the content provider, and the cursor is given to
			// the calculator.
			Cursor c = getContentResolver().query(CalculProviderMetaData.ConstTableMetaData.CONTENT_URI,null,null,null,null);
			CalculNew calc = new CalculNew(c);
			
			Double y;
			// Flat list of pairs: x at even indices, y at the next odd index. Index i is therefore
			// point i/2.
			LinkedList<Float> masToch = new LinkedList<Float>();
			i=0;
			do
			{//ищем точку на оси схемы которая в функции определена.
				// i is always even here, so i/2 is the point number and this x is fmX plus that
				// many uniform steps.
				masToch.add(fmX+(i/2)*(fpX-fmX)/colLines);
				y = calc.vichislitForX(sViraj, masToch.get(i), radF);
				// An undefined value is stored as Float.MAX_VALUE, so the list stays in strict x,y
				// pairs.
				if (y == null || y.isNaN())
					masToch.add(Float.MAX_VALUE); //функция не определена
				else
				{
					masToch.add(y.floatValue());
					colVer++;//Количество раз оказавшееся в интервале
				}//else
				i+=2;
			}//do
			while(fmX+(i/2)*(fpX-fmX)/colLines < fpX && colVer < 2);//пока не больше fpX и не два раза в интервале
			
			//min_questInd = промежуток/количество точек/2(тут в два раза больше точек)/индекс качества
			float minProm = (fpX-fmX)/colLines/2/Float.valueOf(getSharedPreferences("pro.selnemex.calcularor_preferences", Context.MODE_PRIVATE).getString("plot_fine", "1"));
			float maxProm = minProm*5;
			float normOtnosh, normY, normX;
			// Continues from the entries the first scan left. It reads the last two points, which
			// that scan always supplies, because its condition still holds after the first point.
			for (int j=i;;j+=2)
			{//заполнение промежутка
				//определ. коэф. сокращения следующего промежутка
				normX = Math.abs(masToch.get(j-2)-masToch.get(j-4));
				normY = Math.abs(masToch.get(j-1) - masToch.get(j-3));
				// The next step shrinks as the last segment gets steeper. If the last dx is 0.25
				// and dy is 0.1, the step is 0.125. A flat segment (dy = 0) gives infinity, which
				// is clamped to maxProm. A jump to or from MAX_VALUE gives minProm.
				normOtnosh = normX/normY/20;
				if (normOtnosh < minProm)
					normOtnosh = minProm;
				else
					if (normOtnosh > maxProm)
						normOtnosh = maxProm;
				//установка Х
				masToch.add(masToch.get(j-2)+normOtnosh);
				//нахождение У
				y = calc.vichislitForX(sViraj, masToch.get(j), radF);
				if (y == null || y.isNaN())
					masToch.add(Float.MAX_VALUE);
				else
					masToch.add(y.floatValue());
				
				// Stops once the newest x reaches or passes fpX, so the last point may lie just
				// beyond the right bound.
				if (!(masToch.get(masToch.size()-2) < fpX))
					break;	
			}
			
			float[] gmasToch = new float[masToch.size()];
			for (int j=0; j<masToch.size(); j++)
				gmasToch[j] = masToch.get(j).floatValue();
			
			//правка асимптот
			float tochM1,tochP1,tochP3,tochP5;
			// Looks at the y values of four points in a row. The bound keeps j+5 inside the array,
			// and starting at 2 keeps j-1 at the first y.
			for (int j=2; j<gmasToch.length-5; j+=2)
			{
				//четыре точки
				tochM1=gmasToch[j-1]; //y левее гран. точки
				tochP1=gmasToch[j+1]; //y на гран. точке
				tochP3=gmasToch[j+3]; //y на снроссавоб точке
				tochP5=gmasToch[j+5]; //y правее гран. точки
				
				//если одна гран. точка + одна снроссавб между ними включ границы.
				if (Math.abs(tochM1-tochP1)+Math.abs(tochP3-tochP5) < Math.abs(tochP1-tochP3) && 
				    (tochM1 - tochP1)*(tochP1 - tochP3) < 0 && (tochP3 - tochP5)*(tochP1 - tochP3) < 0 && Math.abs(tochP1-tochP3) > 10)
				{
					// The condition matched a large jump between the middle two points that goes
					// against the slope on both sides. For a run like 20, 50, -50, -20, the rises
					// are 30 and 30 with a drop of 100, so the curve climbed toward +infinity. The
					// ends of the jump become +ind_asimp and -ind_asimp.
					if (tochM1<tochP1)//если ушло в +бесконечность (значит здесь нечего проверять дальше точки(левая гран. + прав. снроссавоб))
					{
						gmasToch[j+1] = ind_asimp; //!!! меняются границы вертикальн. пробелов
						gmasToch[j+3] = -ind_asimp;
					}//if
					else //если ушло в -бесконечность
					{
						gmasToch[j+1] = -ind_asimp;
						gmasToch[j+3] = ind_asimp;
					}//else
				}//if
			}//for
			
			return gmasToch;
		}//doInBackground
		
		protected void onPreExecute()
		{
			// Runs on the UI thread before sampling, so the view redraws at once with the new
			// bounds. Its previous point array is kept until onPostExecute replaces it.
			graphic.mX = Float.valueOf(mX.getText().toString());
			graphic.pX = Float.valueOf(pX.getText().toString());
			graphic.mY = Float.valueOf(mY.getText().toString());
			graphic.pY = Float.valueOf(pY.getText().toString());
			graphic.funcName = sViraj;
			graphic.invalidate();//перерисовка экрана;
		}//onPreExecute
		
		protected void onPostExecute(float[] masToch)
		{
			// Called only for a task that was not cancelled, so a newer redraw is never
			// overwritten by an older result.
			graphic.masToch = masToch;
			graphic.invalidate();
		}//onPostExecute
	}//Async TASK
	
	private void applyPrefs()
	{
		SharedPreferences prefs = getSharedPreferences("pro.selnemex.calcularor_preferences", Context.MODE_PRIVATE);
		
		setkaFlag.setChecked(prefs.getBoolean("plot_enabled_setka", false));
		graphic.setkaFlag = setkaFlag.isChecked();
		
		// The stored string "1" to "5" picks the colour. Any other number leaves colorPlot as it
		// was.
		switch (Integer.valueOf(prefs.getString("plot_color", "1")))
		{
		
			case 1:
				graphic.colorPlot = Color.RED;
				break;
			case 2:
				graphic.colorPlot = Color.GREEN;
				break;
			case 3:
				graphic.colorPlot = Color.BLUE;
				break;
			case 4:
				graphic.colorPlot = Color.WHITE;
				break;
			case 5:
				graphic.colorPlot = Color.YELLOW;
				break;
		
		}//switch
	}//applyPrefs
}//graphic activity
