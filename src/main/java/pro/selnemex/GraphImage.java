/*
 * Plots a function on a custom view by mapping the window mX..pX by mY..pY linearly onto the
 * view's pixels. onDraw stores the canvas and calls draw. draw fills the background and writes the
 * f(x) title. It then runs drawSistKoord before drawGraphFunc, because drawSistKoord computes the
 * offsets and scales that toX and toY use.
 */
package pro.selnemex;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class GraphImage extends View {
	 
	private Paint paint;

	/**
	 * Pixel position of x = 0 from the left edge and of y = 0 from the bottom edge, plus pixels
	 * per unit on each axis; all are recomputed on every draw.
	 */
	private float x0;
	private float y0;
	private float delenieX;
	private float delenieY;
	
	/**
	 * Interleaved x, y pairs in plot units. A y of Float.MAX_VALUE, or two neighbouring y values
	 * of magnitude IND_ASIMP, break the curve.
	 */
	public float masToch[];
	public int width;
	public int height;
	public float mX;
	public float pX;
	public float mY;
	public float pY;
	public final float IND_ASIMP = 10000f;

    public Canvas canvas;
    public String funcName = "";
    public int colorPlot;
    public int colorSetka = 0xff888888;
    public int colorFon = 0xff000000;
    public int colorKoord = 0xffffffff;
    public boolean setkaFlag = false;
 
	public GraphImage(Context context, AttributeSet attrs) {
	    super(context, attrs);
	}
 
	@Override
    public void onDraw(Canvas canv) {
		// draw reads this field, so it only works after onDraw has stored the canvas.
		canvas = canv;
		draw();
	    super.onDraw(canvas);
	 }
	
	public void draw(){
		width = getWidth();
		height = getHeight();
	    canvas.drawColor(colorFon);
	    
	    paint = new Paint();

	    paint.setColor(colorKoord);
	    paint.setTextSize(25f);
	    canvas.drawText("f(x) = " + funcName, 3, 25, paint);
	    
	    drawSistKoord();
	    drawGraphFunc();
	}

	private void drawSistKoord(){
		paint.setColor(colorKoord);
		paint.setStrokeWidth(1);
		// Example: mX = -5, pX = 5, width = 100 gives x0 = 50 and delenieX = 10, so toX(2) = 70;
		// equal bounds would divide by zero.
		x0 = -mX/(pX-mX)*width;
		y0 = -mY/(pY-mY)*height;
		delenieX = width/(pX - mX);
		delenieY = height/(pY - mY);
		float i;
		 
		paint.setTextSize(12f);
		// The tick step is a tenth of the x range. nach snaps the left edge to a multiple of it,
		// toward zero because Java's % keeps the dividend's sign: edge -4.5 with step 1 gives -4.
		float diap = Math.abs(((0-x0)/delenieX-(width-x0)/delenieX)/10);//10 - кол-во точек на экране
		float nach = ((0-x0)/delenieX - (0-x0)/delenieX%diap);
		for(i = nach; i <= (width-x0)/delenieX; i+=diap){
			if(setkaFlag){
				paint.setColor(colorSetka);
				canvas.drawLine(toX(i), 0, toX(i), height, paint);
			}
		paint.setColor(colorKoord);
		// Labels follow the x axis while it is at least 16 px down, which leaves room for the 12
		// px text; otherwise they pin to the nearer edge.
		if(toY(0) >= 16 && toY(0) <= height){
			canvas.drawCircle(toX(i), toY(0), 2, paint);
    		canvas.drawText(podpis(i), toX(i), toY(0)-4, paint);
		}else if(toY(0) > height){//ось Х уходит за нижний край
			canvas.drawCircle(toX(i), height, 2, paint);
    		canvas.drawText(podpis(i), toX(i), height-4, paint);
		}else{//ось Х уходит за верхний край
			canvas.drawCircle(toX(i), 0, 2, paint);
    		canvas.drawText(podpis(i), toX(i), 16, paint);
		}
		}
		
		diap = Math.abs(((-y0)/delenieY + (0-height+y0)/delenieY)/10);//10 - кол-во точек на экране
		nach = ((-y0)/delenieY - (-y0)/delenieY%diap);
		for(i = nach; i <= -((0-height+y0)/delenieY); i+=diap){
			if(setkaFlag){
				paint.setColor(colorSetka);
				canvas.drawLine(0, toY(i), width, toY(i), paint);
			}
		paint.setColor(colorKoord);
		// Keeps room for about eight 8 px characters right of the axis. The tick at 0 gets a dot
		// but no label.
		if(toX(0) >= 0 && toX(0) <= width-8*8){
			canvas.drawCircle(toX(0), toY(i), 2, paint);
				if(i != 0){
					canvas.drawText(podpis(i), toX(0)+4, toY(i), paint);
				}
		}else if(toX(0) < 0){//ось У уходит левее левого края
			canvas.drawCircle(0, toY(i), 2, paint);
			if(i != 0){
				canvas.drawText(podpis(i), 4, toY(i), paint);
			}
		}else{//ось У уходит правее правого края
			canvas.drawCircle(width, toY(i), 2, paint);
				if(i != 0){
					String chislo = podpis(i);
					canvas.drawText(chislo, width-chislo.length()*8, toY(i), paint);
				}
		}
		}

    	
    	paint.setColor(colorKoord);
	    canvas.drawLine(1, height - y0, width, height - y0, paint);
	    canvas.drawLine(x0, 1, x0, height, paint);
 
	    paint.setStyle(Paint.Style.STROKE);
	    canvas.drawRect(0, 0, width-1, height-1, paint);
	}
	
	private void drawGraphFunc(){		
		paint.setColor(colorPlot);
		
		if(masToch == null || masToch.length <= 0){//если точек нет, то не рисуем
			return;
		}
		// Stopping at length-3 keeps i+3 in range, so a single point draws nothing. Segments
		// touching a break are skipped, so no vertical line crosses a discontinuity.
		for(int i=0; i<masToch.length-3; i+=2){
			if(masToch[i+1] == Float.MAX_VALUE || masToch[i+3] == Float.MAX_VALUE || (Math.abs(masToch[i+1]) == IND_ASIMP && Math.abs(masToch[i+3]) == IND_ASIMP)){//не рисуем вертикальную линию разрыва ±бесконечность
				continue;
			}
			canvas.drawLine(toX(masToch[i]), toY(masToch[i+1]), toX(masToch[i+2]), toY(masToch[i+3]), paint);
		}
	}
	
	// Tick label with one digit after the decimal point, e.g. "2.5" from "2.50" and "0.2" from
	// "0.19999997"; an E form such as "1.0E-8" or "1.0E7" is written out first.
	private String podpis(float chislo){
		return new BigDecimal(String.valueOf(chislo)).setScale(1, RoundingMode.HALF_UP).toPlainString();
	}
	
	private float toX(float x){
		return x*delenieX + x0;
	}
	/**
	 * Infinities clamp to the window: +∞ maps to pixel 0 and −∞ to height.
	 */
	private float toY(float y){
		if(y == Float.POSITIVE_INFINITY)
			return toY(pY);
		else if(y == Float.NEGATIVE_INFINITY)
			return toY(mY);
		else
			return height - (y*delenieY + y0);
	}
}
