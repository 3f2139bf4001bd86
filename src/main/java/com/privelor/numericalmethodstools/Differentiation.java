/*
 * Builds the numerical differentiation screen. onCreate sets up the toolbar with an up arrow,
 * requests a child-directed ad and fills the method spinner. The button listener parses the typed
 * function with mXparser using the argument x, evaluates it at x0+h, x0 and x0-h, and combines
 * those values with the selected formula. A one-item options menu opens the formulas page, and the
 * up arrow returns to MainActivity.
 */
package com.privelor.numericalmethodstools;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import org.mariuszgromada.math.mxparser.Argument;
import org.mariuszgromada.math.mxparser.Expression;

/**
 * Screen that estimates f'(x) of a typed function at a point x with step h, using the
 * finite-difference formula picked in the spinner.
 */
public class Differentiation extends AppCompatActivity {
    /**
     * The order here sets the spinner positions that onClick compares against: 0 forward, 1
     * backward, 2 centred.
     */
    String[] methods = {"Forward Difference", "Backward Difference", "Centred Difference"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_differentiation);
        Toolbar myToolbar = (Toolbar) findViewById(R.id.appbar);
        setSupportActionBar(myToolbar);
        // The up arrow arrives in onOptionsItemSelected as android.R.id.home, which menuChoice
        // handles.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        AdView adView = (AdView) findViewById(R.id.adView);
        // tagForChildDirectedTreatment(true) marks this ad request as child-directed.
        AdRequest adRequest = new AdRequest.Builder()
                .tagForChildDirectedTreatment(true)
                .build();
        adView.loadAd(adRequest);

        Button btn = (Button) findViewById(R.id.dife);
        final Spinner spin = (Spinner) findViewById(R.id.list1);
        // The adapter lists methods in array order, so each spinner position equals that method's
        // index.
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, methods);
        spin.setAdapter(adapter);

        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Read on every click, so the method chosen at press time is used.
                int selectedMethod = spin.getSelectedItemPosition();
                EditText fx = (EditText) findViewById(R.id.fx);
                EditText xt = (EditText) findViewById(R.id.xt);
                EditText ht = (EditText) findViewById(R.id.ht);
                TextView den = (TextView) findViewById(R.id.TR);
                // The Argument is bound to the Expression, so calling setArgumentValue and then
                // calculate re-evaluates f at the new point.
                Argument x = new Argument("x");
                Expression e = new Expression(fx.getText().toString(), x);
                try {
                    double x0 = Double.parseDouble(xt.getText().toString());
                    double h = Double.parseDouble(ht.getText().toString());
                    // Stays 0 if no position matches; with nothing selected the position is -1,
                    // and 0.000000 would be shown.
                    double d = 0;
                    // All three samples are taken whatever the method, even though each formula
                    // uses only two of them.
                    x.setArgumentValue(x0 + h);
                    double fr = e.calculate();
                    x.setArgumentValue(x0);
                    double f0 = e.calculate();
                    x.setArgumentValue(x0 - h);
                    double fl = e.calculate();
                    // f = x^3 at x = 2, h = 0.01: forward 12.0601, backward 11.9401, centred 12.0001.
                    if (selectedMethod == 0) {
                        d = (fr - f0) / h;
                    }
                    if (selectedMethod == 1) {
                        d = (f0 - fl) / h;
                    }
                    if (selectedMethod == 2) {
                        d = (fr - fl) / (2 * h);
                    }
                    // mXparser gives NaN instead of throwing for an expression it cannot parse
                    // (and h = 0 gives 0/0), so that is reported as bad input too.
                    if (Double.isNaN(d)) {
                        throw new NumberFormatException();
                    }
                    // Infinite results pass the NaN check and are displayed as Infinity.
                    den.setText(String.format("%.6f", d));
                } catch (Exception ex) {
                    // Reached by a parse failure of x or h, and by the exception thrown for a NaN
                    // result.
                    den.setText("Error");
                    Toast.makeText(getBaseContext(), "Check input data", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        createMenu(menu);
        // Returning true makes the menu visible.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return menuChoice(item);
    }

    private void createMenu(Menu menu) {
        // Item id 0 is the id that menuChoice matches to open the formulas page; 'a' is its
        // alphabetic shortcut.
        menu.add(0, 0, 0, "Formulas").setAlphabeticShortcut('a');
    }

    private boolean menuChoice(MenuItem item) {
        switch (item.getItemId()) {
            case 0: {
                // jj 3 makes moreapps load derivative_formulas.html.
                Intent intent = new Intent(this, moreapps.class);
                intent.putExtra("jj", 3);
                startActivity(intent);
                return true;
            }
            // Up starts MainActivity and finishes this activity, so it does not stay on the back
            // stack above it.
            case android.R.id.home:
                Intent i = new Intent(this, MainActivity.class);
                startActivity(i);
                finish();
                break;
        }
        // Reached by the home case and by any item not handled above.
        return false;
    }
}
