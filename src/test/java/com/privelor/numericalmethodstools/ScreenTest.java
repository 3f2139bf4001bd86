package com.privelor.numericalmethodstools;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Locale;

/** Drives one screen as a user does: type into its fields, pick spinner rows, press buttons, read views. */
@RunWith(RobolectricTestRunner.class)
public abstract class ScreenTest {
    private Locale saved;
    Activity act;

    @Before
    public void englishLocale() {
        saved = Locale.getDefault();
        Locale.setDefault(Locale.ENGLISH);
    }

    @After
    public void restoreLocale() {
        Locale.setDefault(saved);
    }

    void open(Class<? extends Activity> screen) {
        open(screen, new Intent());
    }

    void open(Class<? extends Activity> screen, Intent intent) {
        act = Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Fills the fields named by ids with the values, in order. */
    void type(int[] ids, String... values) {
        for (int i = 0; i < ids.length; i++) type(ids[i], values[i]);
    }

    void type(int id, String value) {
        ((EditText) act.findViewById(id)).setText(value);
    }

    void pick(int spinnerId, int position) {
        ((Spinner) act.findViewById(spinnerId)).setSelection(position);
        idle();
    }

    void click(int id) {
        act.findViewById(id).performClick();
        idle();
    }

    String text(int id) {
        return ((TextView) act.findViewById(id)).getText().toString();
    }

    double number(int id) {
        return Double.parseDouble(text(id));
    }

    /** The view at column col of row row of a table the screen built. */
    View cell(int tableId, int row, int col) {
        return ((ViewGroup) ((ViewGroup) act.findViewById(tableId)).getChildAt(row)).getChildAt(col);
    }

    /** Types each row of values into the fields of the table, from row firstRow and column firstCol on. */
    void fill(int tableId, int firstRow, int firstCol, String[][] rows) {
        for (int r = 0; r < rows.length; r++)
            for (int c = 0; c < rows[r].length; c++)
                ((EditText) cell(tableId, firstRow + r, firstCol + c)).setText(rows[r][c]);
    }

    /** The last click showed "Error" in the view and the "Check input data" toast. */
    void assertInputError(int resultId) {
        if (resultId != 0) assertEquals("Error", text(resultId));
        assertEquals("Check input data", ShadowToast.getTextOfLatestToast());
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
