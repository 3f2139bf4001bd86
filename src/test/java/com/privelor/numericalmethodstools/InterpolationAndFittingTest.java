/*
 * Runs each interpolation method on MainInt and each model on the curve-fitting screen, using
 * points whose answer is known in closed form. MainInt chooses its fragment from the "index" int
 * in the "ListItem" preferences, so interpolation() writes that value before every launch. The
 * Lagrange and fitting tests first type a point count and press inteR to build the point table,
 * then fill it from row 1, column 1. The fitting test reads the equation the screen loads into its
 * WebView and inspects the two graph series it draws.
 */
package com.privelor.numericalmethodstools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.SeekBar;

import com.jjoe64.graphview.GraphView;
import com.jjoe64.graphview.series.BaseSeries;
import com.jjoe64.graphview.series.LineGraphSeries;
import com.jjoe64.graphview.series.PointsGraphSeries;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Iterator;

/** The interpolation fragments as MainInt hosts them, and curve fitting. */
public class InterpolationAndFittingTest extends ScreenTest {

    /** Opens MainInt on the fragment the interpolation list stores under "index". */
    private void interpolation(int index) {
        // commit() writes synchronously, so the value is stored before the activity is built and
        // reads it.
        RuntimeEnvironment.getApplication().getSharedPreferences("ListItem", 0).edit().putInt("index", index).commit();
        open(MainInt.class);
    }

    /**
     * Every call overwrites all the listed fields, so an earlier case leaves nothing behind in
     * them.
     */
    private String calculate(int buttonId, int resultId, int[] fields, String... values) {
        type(fields, values);
        click(buttonId);
        return text(resultId);
    }

    @Test
    public void linearInterpolation() {
        interpolation(0);
        int[] fields = {R.id.x1, R.id.y1, R.id.x2, R.id.y2, R.id.xx};
        // The line through (1,2) and (3,6) has slope 2, so x = 2 gives 4; in the next case, slope
        // 2 from (0,1) gives 1 + 2·0.5 = 2.
        assertEquals("4.0000", calculate(R.id.lineal, R.id.yx, fields, "1", "2", "3", "6", "2"));
        assertEquals("2.0000", calculate(R.id.lineal, R.id.yx, fields, "0", "1", "2", "5", "0.5"));
        // An empty x2 must put the error into yx.
        calculate(R.id.lineal, R.id.yx, fields, "0", "1", "", "5", "0.5");
        assertInputError(R.id.yx);
    }

    @Test
    public void bilinearInterpolation() {
        interpolation(1);
        int[] fields = {R.id.x1, R.id.x2, R.id.y1, R.id.y2, R.id.q11, R.id.q12, R.id.q21, R.id.q22, R.id.xx, R.id.yy};
        // With corner values 1 to 4, the centre (0.5, 0.5) takes their mean, 10/4 = 2.5.
        assertEquals("2.5000", calculate(R.id.calcu, R.id.resu, fields, "0", "1", "0", "1", "1", "2", "3", "4", "0.5", "0.5"));
        // f = x*y is bilinear, so it is reproduced exactly
        assertEquals("3.0000", calculate(R.id.calcu, R.id.resu, fields, "0", "2", "0", "4", "0", "0", "0", "8", "1", "3"));
    }

    @Test
    public void quadraticInterpolation() {
        interpolation(2);
        int[] fields = {R.id.x0, R.id.y0, R.id.x1, R.id.y1, R.id.x2, R.id.y2, R.id.xx};
        // Points of y = x² give 2.5² = 6.25; the second set lies on (x − 1)², so x = 3 gives 4.
        assertEquals("6.2500", calculate(R.id.calcu, R.id.resu, fields, "1", "1", "2", "4", "3", "9", "2.5"));
        assertEquals("4.0000", calculate(R.id.calcu, R.id.resu, fields, "0", "1", "1", "0", "2", "1", "3"));
    }

    @Test
    public void lagrangeInterpolationOfDegreeThreeAndTwo() {
        interpolation(3);
        type(R.id.ng, "4");
        // The point table exists only after inteR is pressed with ng set, so fill must come after
        // this click.
        click(R.id.inteR);
        fill(R.id.TableRe, 1, 1, new String[][] {{"0", "1"}, {"1", "3"}, {"2", "2"}, {"3", "5"}});
        type(R.id.x, "1.5");
        // In Newton form: 1 + 2·1.5 − 1.5·(1.5·0.5) + (7/6)·(1.5·0.5·(−0.5)) = 4 − 1.125 − 0.4375
        // = 2.4375; without the last term this is 2.875, the degree-2 value.
        assertEquals("2.43750000", calculate(R.id.calcu, R.id.resu, new int[] {R.id.N}, "3"));
        // degree 2 uses the first three points only
        assertEquals("2.87500000", calculate(R.id.calcu, R.id.resu, new int[] {R.id.N}, "2"));
    }

    @Test
    public void naturalSplineInterpolation() {
        interpolation(4);
        int[] fields = {R.id.xs, R.id.ys, R.id.xx};
        // Points are given as comma lists. The natural spline through (0,0),(1,1),(2,0) has end
        // second derivatives 0 and 4M1 = 6·(0 − 2 + 0), so M1 = −3 and S(x) = −0.5x³ + 1.5x on
        // [0,1], giving 0.6875 at 0.5. Collinear points give the line, 1 + 2·1.5 = 4.
        assertEquals("0.6875", calculate(R.id.calcu, R.id.resu, fields, "0,1,2", "0,1,0", "0.5"));
        assertEquals("4.0000", calculate(R.id.calcu, R.id.resu, fields, "0,1,2", "1,3,5", "1.5"));
    }

    /** Builds the point table, fits with the model at the spinner position and returns the equation page. */
    private String fit(int model, String[][] points) {
        type(R.id.ng, String.valueOf(points.length));
        click(R.id.inteR);
        fill(R.id.TableRe, 1, 1, points);
        pick(R.id.list1, model);
        click(R.id.calcu);
        // The equation is the HTML last passed to loadDataWithBaseURL, as recorded by the
        // Robolectric shadow.
        return shadowOf((WebView) act.findViewById(R.id.formula)).getLastLoadDataWithBaseURL().data;
    }

    /**
     * Counts a series' points by iterating over its whole x range, lowest to highest.
     */
    private static int count(BaseSeries<?> s) {
        int n = 0;
        for (Iterator<?> it = s.getValues(s.getLowestValueX(), s.getHighestValueX()); it.hasNext(); it.next()) n++;
        return n;
    }

    @Test
    public void curveFittingGivesEachModelAndDrawsIt() {
        open(ajuste_curva.class);
        type(R.id.ng, "3");
        // pressed before the table is built
        click(R.id.calcu);
        // Passing 0 skips the result-view check, so only the toast is asserted.
        assertInputError(0);

        // Least squares on (1,2),(2,3),(3,5),(4,6): the means are 2.5 and 4, Σdx·dy = 7 and Σdx² =
        // 5, so the slope is 1.4 and the intercept 4 − 1.4·2.5 = 0.5, printed without its leading
        // zero.
        assertTrue(fit(0, new String[][] {{"1", "2"}, {"2", "3"}, {"3", "5"}, {"4", "6"}}).contains("$$y=1.4000x+.5000$$"));
        GraphView graph = (GraphView) act.findViewById(R.id.graph);
        assertEquals(2, graph.getSeries().size());
        PointsGraphSeries<?> points = (PointsGraphSeries<?>) graph.getSeries().get(0);
        assertEquals(4, count(points));
        assertEquals(1, points.getLowestValueX(), 0);
        assertEquals(6, points.getHighestValueY(), 0);
        LineGraphSeries<?> curve = (LineGraphSeries<?>) graph.getSeries().get(1);
        assertEquals(100, count(curve));
        // The drawn line, 100 samples, starts at the smallest data x, so its lowest y is 1.4·1 +
        // 0.5 = 1.9.
        assertEquals(1.9, curve.getLowestValueY(), 1e-9);

        assertTrue(fit(0, new String[][] {{"0", "-1"}, {"1", "1"}, {"2", "3"}}).contains("$$y=2.0000x-1.0000$$"));
        // 1, 3, 7, 13 lie on x² + x + 1, so the quadratic fit is exact.
        assertTrue(fit(1, new String[][] {{"0", "1"}, {"1", "3"}, {"2", "7"}, {"3", "13"}}).contains("$$y=1.0000x^2+1.0000x+1.0000$$"));
        // the bar sets degree 3
        ((SeekBar) act.findViewById(R.id.seekbar1)).setProgress(1);
        // 1, 4, 15, 40 lie on x³ + x² + x + 1.
        assertTrue(fit(1, new String[][] {{"0", "1"}, {"1", "4"}, {"2", "15"}, {"3", "40"}}).contains("$$y=1.0000x^3+1.0000x^2+1.0000x+1.0000$$"));
        // Doubling y fits 2^x = e^{x·ln 2}, and ln 2 ≈ 0.6931.
        assertTrue(fit(2, new String[][] {{"0", "1"}, {"1", "2"}, {"2", "4"}, {"3", "8"}}).contains("$$y=1.0000e^{.6931x}$$"));
        // y = 1 + log₂x = 1 + ln(x)/ln 2, and 1/ln 2 ≈ 1.4427.
        assertTrue(fit(3, new String[][] {{"1", "1"}, {"2", "2"}, {"4", "3"}, {"8", "4"}}).contains("$$y=1.4427ln(x)+1.0000$$"));
    }
}
