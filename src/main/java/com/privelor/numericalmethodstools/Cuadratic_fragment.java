/*
 * Shows a formula page from the app's assets in a WebView and, on each press of the calc button,
 * reads three points and an x from EditTexts. It evaluates the parabola through those points at x
 * and writes the value, or "Error" with a toast, into the result TextView. The inflated view is
 * kept in a field because the click listener looks up every input through it.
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
 * Quadratic interpolation: the parabola through (x0,y0), (x1,y1) and (x2,y2), evaluated at x.
 */
public class Cuadratic_fragment extends Fragment {
    /**
     * Held so that the click listener, which runs after onCreateView has returned, can still reach
     * the input fields and the result view.
     */
    View view;
    WebView myequation;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_cuadratic, container, false);
        myequation = (WebView)view. findViewById(R.id.formula) ;
        WebSettings webSettings = myequation.getSettings();
        webSettings.setBuiltInZoomControls(true);
        // The asset page loads with JavaScript and built-in pinch-zoom turned on.
        webSettings.setJavaScriptEnabled(true);
        myequation.loadUrl("file:///android_asset/formulas3.html");

        Button cuadraticcal = (Button)view.findViewById(R.id.calcu);
        cuadraticcal.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                double x0,x1,x2,y0,y1,y2,x,y;
                // Fetched before the try because the catch also writes "Error" into it.
                TextView  res= (TextView) view.findViewById(R.id.resu);
                // A field that does not parse makes the catch show "Error" and the toast.
                try{
                    // Fields are parsed in order, and the first empty or non-numeric one throws
                    // NumberFormatException. Later fields are then not read, and y is never
                    // computed.
                    x0=Double.parseDouble(((EditText) view.findViewById(R.id.x0)).getText().toString());
                    x1=Double.parseDouble(((EditText) view.findViewById(R.id.x1)).getText().toString());
                    x2=Double.parseDouble(((EditText) view.findViewById(R.id.x2)).getText().toString());
                    y0=Double.parseDouble(((EditText) view.findViewById(R.id.y0)).getText().toString());
                    y1=Double.parseDouble(((EditText) view.findViewById(R.id.y1)).getText().toString());
                    y2=Double.parseDouble(((EditText) view.findViewById(R.id.y2)).getText().toString());
                    x=Double.parseDouble(((EditText) view.findViewById(R.id.xx)).getText().toString());
                    // Lagrange form of the parabola. For example, (1,1), (2,4), (3,9) at x=2.5
                    // give 6.25. Equal x values give Infinity or NaN, not "Error".
                    y=y0*(x-x1)*(x-x2)/((x0-x1)*(x0-x2))
                     +y1*(x-x0)*(x-x2)/((x1-x0)*(x1-x2))
                     +y2*(x-x0)*(x-x1)/((x2-x0)*(x2-x1));
                    // Shows the result to 4 decimal places.
                    res.setText(String.format("%.4f", y));
                } catch (Exception e)
                {   res.setText("Error");
                    // getActivity() gives the hosting activity as the toast's context while the
                    // fragment is attached.
                    Toast.makeText(getActivity(), "Check input data", Toast.LENGTH_LONG).show();
                }
            }
        });
        // The same view kept in the field becomes the fragment's UI.
        return view;
    }
}
