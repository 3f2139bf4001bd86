/*
 * Drives the root-finding, differentiation, integration, special-function and syntax screens
 * through the ScreenTest helpers. Each test opens one activity, then repeats a cycle: pick a
 * method on list1, type the input fields, press the action button and read the text the screen
 * wrote. Results are compared as exact strings, so they fix both the numbers and the decimal
 * places each screen prints. Each screen's bad-input path is checked by leaving a field empty or
 * non-numeric and expecting the shared input error.
 */
package com.privelor.numericalmethodstools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TableLayout;

import com.jjoe64.graphview.GraphView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Roots, differentiation, integration and special functions, each through its own screen, and the syntax page. */
public class CalculusScreensTest extends ScreenTest {
    /**
     * Order of the values root() types: expression, at, bt, tolerance, iteration cap; at and bt
     * take the interval ends except under Newton, where they take f'(x) and x0.
     */
    static final int[] ROOT_FIELDS = {R.id.resul, R.id.at, R.id.bt, R.id.et, R.id.dxtMaxIte};
    static final int[] INTEGRAL_FIELDS = {R.id.fx, R.id.at, R.id.bt, R.id.nt};

    /**
     * pick and click both idle the main looper, so the screen's work has finished by the time TR
     * is read.
     */
    private String root(int method, String... input) {
        pick(R.id.list1, method);
        type(ROOT_FIELDS, input);
        click(R.id.inteR);
        return text(R.id.TR);
    }

    /**
     * Same cycle as root() with the expression, the two limits and the subinterval count.
     */
    private String integral(int method, String... input) {
        pick(R.id.list1, method);
        type(INTEGRAL_FIELDS, input);
        click(R.id.inte);
        return text(R.id.TR);
    }

    /**
     * Lets a test tell whether a run drew only the curve or also added a marker series.
     */
    private int series() {
        return ((GraphView) act.findViewById(R.id.graph)).getSeries().size();
    }

    @Test
    public void rootsFindTheRootWithEachMethod() {
        open(Roots.class);
        // Bisection on [0,5] gives midpoints 2.5, 1.25, 1.875, 2.1875, … and after 13 halvings
        // reaches 2.0001220703125, when the width 5/2^13 ≈ 0.00061 is below 0.001.
        assertEquals("2.00012207", root(0, "x^2-4", "0", "5", "0.001", "100"));
        // the header row and one row per halving
        assertEquals(14, ((TableLayout) act.findViewById(R.id.tblResults)).getChildCount());
        // the curve and the root marked on it
        assertEquals(2, series());
        assertEquals("2.00006582", root(1, "x^2-4", "0", "5", "0.001", "100"));
        assertEquals("1.99984642", root(2, "x^2-4", "0", "5", "0.001", "100"));
        // Newton: the first field holds f'(x), the second x0
        assertEquals("2.00000518", root(3, "x^2-4", "2*x", "5", "0.001", "100"));
        // The digits differ per method, so the result is parsed and compared with a 1e-6 margin
        // against the fixed point of cosine.
        for (int method = 0; method < 3; method++)
            assertEquals(0.7390851, Double.parseDouble(root(method, "cos(x)-x", "0", "1", "1e-7", "100")), 1e-6);
        assertEquals(0.7390851, Double.parseDouble(root(3, "cos(x)-x", "-sin(x)-1", "1", "1e-7", "100")), 1e-6);

        // Leaving bt empty must give the input error rather than a run on half an interval.
        root(0, "x^2-4", "0", "", "0.001", "100");
        assertInputError(R.id.TR);
    }

    @Test
    public void differentiationAppliesEachDifferenceFormula() {
        open(Differentiation.class);
        int[] fields = {R.id.fx, R.id.xt, R.id.ht};
        // The expected values equal forward, backward and central differences of x^3 at 2 with h =
        // 0.01: (8.120601 − 8)/0.01 = 12.0601, (8 − 7.880599)/0.01 = 11.9401, and 0.240002/0.02 =
        // 12.0001.
        String[] expected = {"12.060100", "11.940100", "12.000100"};
        for (int method = 0; method < 3; method++) {
            pick(R.id.list1, method);
            type(fields, "x^3", "2", "0.01");
            click(R.id.dife);
            assertEquals(expected[method], text(R.id.TR));
            // For sin at 0 every formula rounds to 1 at six places, e.g. sin(0.001)/0.001 ≈
            // 0.99999983.
            type(fields, "sin(x)", "0", "0.001");
            click(R.id.dife);
            assertEquals("1.000000", text(R.id.TR));
        }
        // Only h is replaced; the other fields still hold sin(x) and 0, so the error comes from
        // the step alone.
        type(R.id.ht, "h");
        click(R.id.dife);
        assertInputError(R.id.TR);
    }

    @Test
    public void integrationAppliesEachRule() {
        open(integration.class);
        // For x^2 on [0,2] with h = 0.5: left sum 0.5·(0+0.25+1+2.25) = 1.75, midpoints
        // 0.5·(0.0625+0.5625+1.5625+3.0625) = 2.625, trapezoids 2.75, Simpson (0.5/3)·(0+1+2+9+4)
        // = 16/6.
        String[] expected = {"1.750000", "2.625000", "2.750000", "2.666667"};
        for (int method = 0; method < 4; method++) {
            assertEquals(expected[method], integral(method, "x^2", "0", "2", "4"));
            // the trapezoid lists each subinterval's share
            if (method == 2) assertEquals(" Value\n 0.06250000\n 0.31250000\n 0.81250000\n 1.56250000", text(R.id.x));
        }
        // odd count: 3/8 rule on the first three subintervals, 1/3 rule on the last two
        assertEquals("0.200373", integral(3, "x^4", "0", "1", "5"));
        // Integration draws the curve only, with no second series as the roots screen adds.
        assertEquals(1, series());
    }

    @Test
    public void simpsonWithAnEvenCountRedrawsTheGraph() {
        open(integration.class);
        integral(0, "x^2", "0", "2", "4");
        // Simpson is exact for cubics, so x^3 over [0,2] gives 2^4/4 = 4; the earlier x^2 curve
        // peaked at 4, so a highest y of 2^3 = 8 shows the series was replaced.
        assertEquals("4.000000", integral(3, "x^3", "0", "2", "4"));
        // the curve of x^3, not the x^2 drawn before
        assertEquals(8, ((GraphView) act.findViewById(R.id.graph)).getSeries().get(0).getHighestValueY(), 0);
    }

    @Test
    public void integrationReportsAnEmptyOrNonNumericField() {
        open(integration.class);
        // Each case breaks a different field under a different method: an empty lower limit, a
        // word as upper limit, an empty count.
        integral(0, "x^2", "", "2", "4");
        assertInputError(R.id.TR);
        integral(2, "x^2", "0", "two", "4");
        assertInputError(R.id.TR);
        integral(3, "x^2", "0", "2", "");
        assertInputError(R.id.TR);
    }

    @Test
    public void simpsonWithTooFewSubintervalsReportsNaN() {
        open(integration.class);
        // A single subinterval gives NaN and the screen's own toast instead of the generic input
        // error.
        assertEquals("NaN", integral(3, "x^2", "0", "2", "1"));
        assertEquals("Need at least 3 subintervals", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void specialFunctionsEvaluate() {
        open(special.class);
        type(R.id.vx, "5");
        click(R.id.gamma);
        // Gamma(5) = 4! = 24, printed with an upper-case E and ten decimals.
        assertEquals("2.4000000000E+01", text(R.id.resul));
        type(R.id.vx, "0.5");
        click(R.id.gamma);
        // Gamma(0.5) = √π.
        assertEquals("1.7724538509E+00", text(R.id.resul));

        type(new int[] {R.id.bx, R.id.by}, "2", "3");
        click(R.id.beta);
        // B(2,3) = Γ(2)Γ(3)/Γ(5) = 1·2/24 = 1/12; this field prints a lower-case e, unlike the
        // gamma field.
        assertEquals("8.3333333333e-02", text(R.id.bres));

        type(R.id.besx, "1");
        // besx stays at 1 while the spinner switches the function; each switch is followed by its
        // own click to refresh Jres.
        pick(R.id.list1, 0);
        click(R.id.besel);
        assertEquals("9.460830703672e-01", text(R.id.Jres));
        pick(R.id.list1, 1);
        click(R.id.besel);
        assertEquals("3.374039229010e-01", text(R.id.Jres));

        type(new int[] {R.id.Lx, R.id.Ln}, "0.5", "2");
        click(R.id.lague);
        // Matches L2(x) = (x² − 4x + 2)/2 at 0.5: (0.25 − 2 + 2)/2 = 0.125.
        assertEquals("1.250000000000e-01", text(R.id.Lres));
        type(new int[] {R.id.Hx, R.id.Hn}, "1", "3");
        click(R.id.Her);
        // Matches H3(x) = 8x³ − 12x at 1: 8 − 12 = −4.
        assertEquals("-4.000000000000e+00", text(R.id.Hres));

        // A word in the gamma field must put the input error into resul.
        type(R.id.vx, "five");
        click(R.id.gamma);
        assertInputError(R.id.resul);
    }

    @Test
    public void formulasListsTheExpressionSyntax() {
        open(formulas.class);
        String list = text(R.id.forr);
        // Only substrings are checked, so the rest of the syntax page can change without breaking
        // the test.
        assertTrue(list.contains("Use 'x' to independent variable"));
        assertTrue(list.contains("√x = sqrt(x)"));
        assertTrue(list.contains("log(a,x) a = base"));
    }
}
