/*
 * Solves small initial value problems on each of the four MainODE fragments with several methods
 * and compares the printed values digit for digit. solve() starts MainODE with the list row in the
 * "index" extra, picks the method, fills the fields and presses dife. Later picks and clicks reuse
 * the values already typed. rejectsSteps() runs every method in the spinner with zero and negative
 * steps and expects the input error each time.
 */
package com.privelor.numericalmethodstools;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;

/** The four ODE fragments as MainODE hosts them; target x 1, step 0.5. */
public class OdeScreensTest extends ScreenTest {

    /** Opens the ODE screen MenuODE starts for the list row, fills its fields and solves with the method. */
    private void solve(int row, int method, int[] fields, String... values) {
        open(MainODE.class, new Intent().putExtra("index", row));
        pick(R.id.list1, method);
        type(fields, values);
        click(R.id.dife);
    }

    /**
     * Every method rejects a step that never carries x from 0 to the target: zero, or of the wrong sign.
     * A run still appending rows when the test's timeout interrupts it fails the test.
     */
    private void rejectsSteps(int row, int resultId, int[] fields, String... values) {
        open(MainODE.class, new Intent().putExtra("index", row));
        ((TextView) act.findViewById(R.id.ite)).addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            public void afterTextChanged(Editable s) {
                // Thread.interrupted() reads and clears the flag the timeout sets, so a stepping
                // loop that keeps updating the ite view ends in a failure instead of running on.
                if (Thread.interrupted()) throw new AssertionError("still stepping at the timeout");
            }
        });
        // The count is read from the spinner, so every method it lists is covered.
        for (int method = 0; method < ((Spinner) act.findViewById(R.id.list1)).getCount(); method++)
            for (String[] targetAndStep : new String[][] {{"1", "0"}, {"1", "-0.5"}, {"-1", "0"}, {"-1", "-0.5"}}) {
                // Each target/step pair replaces only xdt and ht; the other fields keep the values
                // typed just before.
                pick(R.id.list1, method);
                type(fields, values);
                type(new int[] {R.id.xdt, R.id.ht}, targetAndStep);
                click(R.id.dife);
                assertInputError(resultId);
            }
    }

    private String[] results(int... ids) {
        String[] r = new String[ids.length];
        for (int i = 0; i < ids.length; i++) r[i] = text(ids[i]);
        return r;
    }

    @Test
    public void singleOde() {
        int[] fields = {R.id.resul, R.id.x0, R.id.y0, R.id.xdt, R.id.ht};
        solve(0, 0, fields, "y", "0", "1", "1", "0.5");
        // Euler on y' = y with h = 0.5 multiplies by 1.5 per step: 1, 1.5, 2.25.
        assertEquals("2.250000000000", text(R.id.y));
        assertEquals(" x \n 0.000000\n 0.500000\n 1.000000", text(R.id.ite));
        assertEquals(" y \n 1.000000\n 1.500000\n 2.250000", text(R.id.x));
        // Method 4 matches the classic RK4 factor per step, 1 + (0.5/6)·(1 + 2·1.25 + 2·1.3125 +
        // 1.65625) = 1.6484375, squared over two steps to 2.71734619140625.
        pick(R.id.list1, 4);
        click(R.id.dife);
        assertEquals("2.717346191406", text(R.id.y));

        // An empty step must put the error into y.
        type(R.id.ht, "");
        click(R.id.dife);
        assertInputError(R.id.y);
    }

    @Test
    public void twoCoupledOdes() {
        int[] fields = {R.id.resul, R.id.resul2, R.id.x0, R.id.y1, R.id.y2, R.id.xdt, R.id.ht};
        solve(1, 2, fields, "y2", "-y1", "0", "0", "1", "1", "0.5");
        // y1' = y2, y2' = −y1 from (0,1) follows sin x and cos x; the values are close to sin 1 =
        // 0.841471 and cos 1 = 0.540302.
        assertArrayEquals(new String[] {"0.841037326389", "0.540588378906"}, results(R.id.Y1, R.id.Y2));
        // Euler: (0,1) → (0.5, 1) → (1, 0.75).
        pick(R.id.list1, 0);
        click(R.id.dife);
        assertArrayEquals(new String[] {"1.000000000000", "0.750000000000"}, results(R.id.Y1, R.id.Y2));
    }

    @Test
    public void threeCoupledOdes() {
        int[] fields = {R.id.resul, R.id.resul2, R.id.resul3, R.id.x0, R.id.y1, R.id.y2, R.id.y3, R.id.xdt, R.id.ht};
        solve(2, 2, fields, "y2", "y3", "x", "0", "1", "0", "0", "1", "0.5");
        // The exact solution is y3 = x²/2, y2 = x³/6, y1 = 1 + x⁴/24, which gives 0.5, 0.1666… and
        // 1.041666… at x = 1; these are reproduced exactly.
        assertArrayEquals(new String[] {"1.041666666667", "0.166666666667", "0.500000000000"}, results(R.id.Y1, R.id.Y2, R.id.Y3));
    }

    @Test
    public void secondOrderOde() {
        int[] fields = {R.id.resul, R.id.x0, R.id.y1, R.id.y2, R.id.xdt, R.id.ht};
        // y'' = −y with y(0) = 0, y'(0) = 1 is the coupled pair above, so method 2 prints the same
        // digits.
        solve(3, 2, fields, "-y", "0", "0", "1", "1", "0.5");
        assertArrayEquals(new String[] {"0.841037326389", "0.540588378906"}, results(R.id.Y1, R.id.Y2));
        // For this linear equation, any two-stage second-order step gives (0.5, 0.875) after one
        // step and (0.875, 0.515625) after two.
        pick(R.id.list1, 1);
        click(R.id.dife);
        assertArrayEquals(new String[] {"0.875000000000", "0.515625000000"}, results(R.id.Y1, R.id.Y2));
    }

    /**
     * The 30 s limit covers the whole sweep over all four screens.
     */
    @Test(timeout = 30000)
    public void stepThatNeverReachesTheTargetIsBadInput() {
        rejectsSteps(0, R.id.y, new int[] {R.id.resul, R.id.x0, R.id.y0}, "y", "0", "1");
        rejectsSteps(1, R.id.Y1, new int[] {R.id.resul, R.id.resul2, R.id.x0, R.id.y1, R.id.y2}, "y2", "-y1", "0", "0", "1");
        rejectsSteps(2, R.id.Y1, new int[] {R.id.resul, R.id.resul2, R.id.resul3, R.id.x0, R.id.y1, R.id.y2, R.id.y3},
                "y2", "y3", "x", "0", "1", "0", "0");
        rejectsSteps(3, R.id.Y1, new int[] {R.id.resul, R.id.x0, R.id.y1, R.id.y2}, "-y", "0", "0", "1");
    }
}
