/*
 * Plots expressions from the calculator and checks the GraphicActivity view under Robolectric. The
 * helpers draw the GraphImage onto a bitmap, read the masToch array of x,y pairs, and type limits
 * into the limit fields. The tests cover redrawing after a limit changes, zooming by ten percent
 * and dragging the view. They also check tick labels, degree mode, and invalid limits that leave
 * the last plot untouched.
 */
package pro.selnemex.calcularor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import pro.selnemex.GraphImage;

@RunWith(RobolectricTestRunner.class)
public class GraphTest
{
	@Before
	public void drawInPlace()
	{
		// The plot's AsyncTask works on the calling thread, so each redraw is done once idle.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	/**
	 * Tapping the angle key before calculating switches to degrees, so trigonometric plots take x
	 * in degrees.
	 */
	private static GraphicActivity plot(String expression, boolean degrees)
	{
		Calcul_1_Activity calc = Ui.launch();
		if (degrees)
			Ui.tap(calc, R.id.buttonRadDeg);
		Ui.calculate(calc, expression);
		return Ui.follow(calc, GraphicActivity.class);
	}

	private static Canvas draw(GraphImage graphic)
	{
		// The bitmap has the view's own size, so drawing uses the view's current width and height.
		Canvas canvas = new Canvas(Bitmap.createBitmap(graphic.getWidth(), graphic.getHeight(), Bitmap.Config.ARGB_8888));
		graphic.draw(canvas);
		return canvas;
	}

	private static GraphImage graph(GraphicActivity screen)
	{
		GraphImage graphic = screen.findViewById(R.id.graphic);
		draw(graphic);
		return graphic;
	}

	/** The texts drawn on the graph, title first, then the x and the y tick labels. */
	private static String labels(GraphImage graphic)
	{
		// ShadowCanvas records every text drawn, in order, so the title comes first and then the
		// tick labels.
		ShadowCanvas drawn = shadowOf(draw(graphic));
		StringBuilder texts = new StringBuilder();
		for (int i = 0; i < drawn.getTextHistoryCount(); i++)
			texts.append(drawn.getDrawnTextEvent(i).text).append('|');
		return texts.toString();
	}

	private static void enter(GraphicActivity screen, int field, String value)
	{
		Ui.type(screen, field, value);
		// Enter commits the value typed into a limit field. Idling lets the redraw finish.
		screen.findViewById(field).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		Ui.idle();
	}

	private static String limits(GraphicActivity screen)
	{
		return Ui.text(screen, R.id.mX) + " " + Ui.text(screen, R.id.pX) + " "
			+ Ui.text(screen, R.id.mY) + " " + Ui.text(screen, R.id.pY);
	}

	/** Every defined point drawn lies on the function, and the points span the x limits. */
	private static void assertPlots(GraphImage graphic, java.util.function.DoubleUnaryOperator f, float from, float to)
	{
		// masToch holds x,y pairs in turn. Float.MAX_VALUE as y marks a point where the function
		// has no value, and such points are skipped.
		float[] points = graphic.masToch;
		assertEquals(from, points[0], 1e-4);
		// The last x may overshoot the upper limit, but it must not stop short of it.
		assertTrue(points[points.length - 2] >= to);
		int defined = 0;
		for (int i = 0; i < points.length; i += 2)
			if (points[i + 1] != Float.MAX_VALUE)
			{
				assertEquals(f.applyAsDouble(points[i]), points[i + 1], 1e-3);
				defined++;
			}
		assertTrue(defined > 50);
	}

	@Test
	public void plotsAndRedraws()
	{
		GraphicActivity screen = plot("x^2", false);
		GraphImage graphic = graph(screen);
		assertEquals("x^2", graphic.funcName);
		assertPlots(graphic, x -> x * x, -10, 10);

		enter(screen, R.id.pX, "5");
		assertPlots(graph(screen), x -> x * x, -10, 5);

		int zoomIn = Resources.getSystem().getIdentifier("zoomIn", "id", "android");
		int zoomOut = Resources.getSystem().getIdentifier("zoomOut", "id", "android");
		enter(screen, R.id.pX, "10");
		Ui.tap(screen, zoomIn);
		// Zooming in shrinks each limit by ten percent, from ±10 to ±9. Zooming out grows it by
		// ten percent, from ±9 to 9*1.1 = ±9.9.
		assertEquals("-9.0 9.0 -9.0 9.0", limits(screen));
		Ui.tap(screen, zoomOut);
		assertEquals("-9.9 9.9 -9.9 9.9", limits(screen));
		assertPlots(graph(screen), x -> x * x, -9.9f, 9.9f);

		long now = SystemClock.uptimeMillis();
		MotionEvent drag = MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 100, 100, 0);
		// The batch adds a second position, a tenth of the view's width to the right, so the event
		// carries a real move.
		drag.addBatch(now + 10, 100 + graphic.width / 10f, 100, 1, 1, 0);
		graphic.dispatchTouchEvent(drag);
		Ui.idle();
		assertNotEquals("-9.9 9.9 -9.9 9.9", limits(screen));
		// A tenth of the width should move the x window by 0.2 of its 19.8 span. mX goes from -9.9
		// to -13.86 and the y limits stay where they are.
		assertEquals(-9.9 - 19.8 * 0.2, Double.parseDouble(Ui.text(screen, R.id.mX)), 1e-3);
		assertEquals(-9.9, Double.parseDouble(Ui.text(screen, R.id.mY)), 1e-3);

		float[] before = graph(screen).masToch;
		// A click recomputes the points into a new array, so the reference differs.
		graphic.performClick();
		Ui.idle();
		assertNotEquals(before, graph(screen).masToch);

		Ui.tap(screen, R.id.setkaFlag);
		assertTrue(graph(screen).setkaFlag);
		assertNull(Ui.alert());

		enter(screen, R.id.mX, "-1");
		enter(screen, R.id.pX, "1");
		String labels = labels(graphic);
		// With limits -1 and 1, the x ticks are expected every 0.2, starting one step inside the
		// lower limit.
		assertTrue(labels, labels.startsWith("f(x) = x^2|-0.8|-0.6|-0.4|-0.2|0.0|0.2|0.4|0.6|0.8|1.0|"));

		assertPlots(graph(plot("sin(x)", false)), Math::sin, -10, 10);
		// In degree mode the plotted values must match sin of x converted to radians.
		assertPlots(graph(plot("sin(x)", true)), x -> Math.sin(Math.toRadians(x)), -10, 10);
	}

	@Test
	public void badLimitsKeepTheGraph()
	{
		GraphicActivity screen = plot("x", false);
		float[] drawn = graph(screen).masToch;
		String error = Ui.errorAlert(R.string.error_granici);
		// An empty value, a lone minus, a lone point, and a lower limit above the upper one are
		// each refused.
		for (String[] bad : new String[][] {{"", "10"}, {"-", "10"}, {".", "10"}, {"5", "1"}})
		{
			// The upper limit is typed first. Enter on the lower field then checks both values
			// together.
			Ui.type(screen, R.id.pX, bad[1]);
			enter(screen, R.id.mX, bad[0]);
			assertEquals(error, Ui.alert());
			Ui.dialog().dismiss();
			// assertSame shows that the refused limits did not rebuild the point array.
			assertSame(drawn, graph(screen).masToch);
		}
	}
}
