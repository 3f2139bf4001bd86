/*
 * Checks the direct and iterative solvers of the linear systems screen on small systems with known
 * answers. solve() types the unknown count and presses inteR to build the grid. It then fills each
 * augmented row from column 0, picks the method on listLS and reads column 0 of every row of the
 * result table. x() then keeps the lines beginning with "x". The iterative tests type the
 * tolerance and iteration cap once, before solving.
 */
package com.privelor.numericalmethodstools;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/** Every method of the linear systems screen, typed into the grid it builds. */
public class LinearSystemsTest extends ScreenTest {
    /**
     * Determinant 5, so x = (9 − 5)/5 = 0.8 and y = (10 − 3)/5 = 1.4.
     */
    static final String[][] SYSTEM_2 = {{"2", "1", "3"}, {"1", "3", "5"}};
    /**
     * Diagonally dominant tridiagonal system solved by (1,2,3): 4 − 2 = 2, −1 + 8 − 3 = 4, −2 + 12
     * = 10.
     */
    static final String[][] SYSTEM_3 = {{"4", "-1", "0", "2"}, {"-1", "4", "-1", "4"}, {"0", "-1", "4", "10"}};

    /** Builds the grid for the rows [A | b], solves with the method and returns the lines of the result table. */
    private List<String> solve(int method, String[][] rows) {
        type(R.id.ng, String.valueOf(rows.length));
        click(R.id.inteR);
        fill(R.id.TableRe, 1, 0, rows);
        pick(R.id.listLS, method);
        click(R.id.calcu);
        ViewGroup table = (ViewGroup) act.findViewById(R.id.TableRe2);
        List<String> lines = new ArrayList<>();
        for (int r = 0; r < table.getChildCount(); r++)
            lines.add(((TextView) ((ViewGroup) table.getChildAt(r)).getChildAt(0)).getText().toString());
        return lines;
    }

    /** The solution vector among the result lines ("x1= 0.8" ...). */
    private static double[] x(List<String> lines) {
        List<Double> x = new ArrayList<>();
        // Lines keep their table order, so v[i] comes from the (i+1)-th x line.
        for (String line : lines) if (line.startsWith("x")) x.add(Double.parseDouble(line.substring(line.indexOf("= ") + 2)));
        double[] v = new double[x.size()];
        for (int i = 0; i < v.length; i++) v[i] = x.get(i);
        return v;
    }

    @Test
    public void directMethodsSolve() {
        open(LinearSystems.class);
        for (int method = 0; method < 3; method++)
            assertArrayEquals(new double[] {0.8, 1.4}, x(solve(method, SYSTEM_2)), 1e-12);
        // SYSTEM_2 is solved again only to read the heading method 0 puts on its first line.
        assertEquals("Upper triangular system", solve(0, SYSTEM_2).get(0));
        // a zero first pivot needs a row swap
        for (int method = 1; method < 3; method++)
            assertArrayEquals(new double[] {1, 2}, x(solve(method, new String[][] {{"0", "1", "2"}, {"1", "1", "3"}})), 1e-12);

        // Rows (0,1|2),(1,1|3) mean y = 2 and x + y = 3, so the loop above expects (1,2). Here a
        // word in one cell must abort with the toast.
        solve(0, new String[][] {{"2", "1", "3"}, {"1", "three", "5"}});
        assertInputError(0);
    }

    @Test
    public void gaussJordanShowsNoSolutionForASingularMatrix() {
        open(LinearSystems.class);
        // The rows demand y = 1 and 2y = 4 at once; every x line must then read exactly 0, hence
        // the zero tolerance.
        assertArrayEquals(new double[] {0, 0}, x(solve(2, new String[][] {{"0", "1", "1"}, {"0", "2", "4"}})), 0);
    }

    @Test
    public void iterativeMethodsConverge() {
        open(LinearSystems.class);
        // solve() never touches et or dxtMaxIte, so both iterative methods run with 1e-6 and 100.
        type(new int[] {R.id.et, R.id.dxtMaxIte}, "1e-6", "100");
        for (int method = 3; method < 5; method++) {
            List<String> lines = solve(method, SYSTEM_3);
            // For three unknowns the iteration-count line is the fourth line of the table; with
            // two unknowns in the next test it is the third.
            assertArrayEquals(new double[] {1, 2, 3}, x(lines), 1e-5);
            assertTrue(lines.get(3).startsWith("Solution in "));
        }
        // |1| < |2| in both rows, so no diagonal entry dominates and method 4 reports that on its
        // first line.
        assertEquals("Matrix isn't diagonally dominant", solve(4, new String[][] {{"1", "2", "3"}, {"2", "1", "3"}}).get(0));
    }

    @Test
    public void gaussSeidelStopsOnlyWhenEveryComponentSettles() {
        open(LinearSystems.class);
        type(new int[] {R.id.et, R.id.dxtMaxIte}, "1e-3", "100");
        List<String> lines = solve(3, new String[][] {{"10", "9", "19"}, {"1", "10", "11"}});
        // Traced from a zero start: (1.9, 0.91), (1.081, 0.9919), (1.00729, 0.999271), then
        // (1.000656, 0.999934), where y moved 0.00066 but x still 0.0066; only step 5 cuts x's
        // change to 0.0006, under 1e-3.
        assertEquals("Solution in 5 iterations", lines.get(2));
        assertArrayEquals(new double[] {1, 1}, x(lines), 1e-3);
    }
}
