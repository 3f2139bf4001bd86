/*
 * Builds a bilinear interpolation screen. onCreateView inflates the layout, loads a formula page
 * into a WebView and wires the calculate button. The button's listener reads ten numbers from the
 * input fields, evaluates the interpolation and writes the result to a text view. The inflated
 * view is kept in a field so the listener can look up the fields through it on every click, which
 * means edited values are read fresh each time.
 */
package com.privelor.numericalmethodstools;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Bilinear interpolation of f at (x, y) from its values at the four corners (x1,y1), (x1,y2),
 * (x2,y1) and (x2,y2).
 */
public class Bilineal_fragment extends Fragment {
    /**
     * Set once in onCreateView; the click listener later finds the input and result fields through
     * it.
     */
    View view;
    WebView myequation;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_bilineal, container, false);
        myequation = (WebView)view. findViewById(R.id.formula) ;
        WebSettings webSettings = myequation.getSettings();
        webSettings.setBuiltInZoomControls(true);
        // JavaScript is turned on before loadUrl so that the page's scripts run as it loads.
        webSettings.setJavaScriptEnabled(true);
        myequation.loadUrl("file:///android_asset/formulas2.html");

        Button bilinealcal = (Button)view.findViewById(R.id.calcu);
        bilinealcal.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // All ten inputs must parse before f is computed, so a partly filled form never
                // produces a number.
                double x1,x2,y1,y2,q11,q12,q21,q22,x,y,f;
                TextView  res= (TextView) view.findViewById(R.id.resu);
                // An empty or non-numeric field makes parseDouble throw NumberFormatException,
                // which the catch turns into "Error" plus a toast.
                try{
                    x1=Double.parseDouble(((EditText) view.findViewById(R.id.x1)).getText().toString());
                    x2=Double.parseDouble(((EditText) view.findViewById(R.id.x2)).getText().toString());
                    y1=Double.parseDouble(((EditText) view.findViewById(R.id.y1)).getText().toString());
                    y2=Double.parseDouble(((EditText) view.findViewById(R.id.y2)).getText().toString());
                    q11=Double.parseDouble(((EditText) view.findViewById(R.id.q11)).getText().toString());
                    q12=Double.parseDouble(((EditText) view.findViewById(R.id.q12)).getText().toString());
                    q21=Double.parseDouble(((EditText) view.findViewById(R.id.q21)).getText().toString());
                    q22=Double.parseDouble(((EditText) view.findViewById(R.id.q22)).getText().toString());
                    x=Double.parseDouble(((EditText) view.findViewById(R.id.xx)).getText().toString());
                    y=Double.parseDouble(((EditText) view.findViewById(R.id.yy)).getText().toString());
                    // Each corner value weighted by the area of the opposite sub-rectangle. For
                    // example, corners 1, 2, 3, 4 on the unit square give 2.5 at the centre.
                    // Equal x1 and x2 (or y1 and y2) give Infinity or NaN, not "Error".
                    f=(q11*(x2-x)*(y2-y)+q21*(x-x1)*(y2-y)+q12*(x2-x)*(y-y1)+q22*(x-x1)*(y-y1))
                            /((x2-x1)*(y2-y1));
                    // Four decimals, so the centre example shows as 2.5000; String.format follows
                    // the default locale, so the decimal separator may be a comma.
                    res.setText(String.format("%.4f", f));
                } catch (Exception e)
                {   res.setText("Error");
                    Toast.makeText(getActivity(), "Check input data", Toast.LENGTH_LONG).show();
                }
            }
        });
        return view;
    }
}
