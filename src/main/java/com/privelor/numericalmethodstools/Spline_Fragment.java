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

import org.apache.commons.math3.analysis.interpolation.SplineInterpolator;
import org.apache.commons.math3.analysis.polynomials.PolynomialSplineFunction;

/**
 * Natural cubic spline through a table of points, typed as comma-separated x and y lists,
 * evaluated at x.
 */
public class Spline_Fragment extends Fragment {
    View view;
    WebView myequation;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_spline, container, false);
        myequation = (WebView)view. findViewById(R.id.formula) ;
        WebSettings webSettings = myequation.getSettings();
        webSettings.setBuiltInZoomControls(true);
        webSettings.setJavaScriptEnabled(true);
        myequation.loadUrl("file:///android_asset/formulas5.html");

        Button splinecal = (Button)view.findViewById(R.id.calcu);
        splinecal.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditText  xs= (EditText) view.findViewById(R.id.xs);
                EditText  ys= (EditText) view.findViewById(R.id.ys);
                EditText  xint= (EditText) view.findViewById(R.id.xx);
                TextView  res= (TextView) view.findViewById(R.id.resu);
                // A value that does not parse, lists of different lengths, fewer than 3 points,
                // x values not strictly increasing, or x outside the table all throw, and the
                // catch shows "Error" and the toast.
                try{
                    String[] sx = xs.getText().toString().split(",");
                    String[] sy = ys.getText().toString().split(",");
                    double[] nx = new double[sx.length];
                    double[] ny = new double[sy.length];
                    for (int i=0;i<sx.length;i++) nx[i]=Double.parseDouble(sx[i]);
                    for (int i=0;i<sy.length;i++) ny[i]=Double.parseDouble(sy[i]);
                    double x=Double.parseDouble(xint.getText().toString());
                    // Natural spline: zero second derivative at both ends. For example, (0,0),
                    // (1,1), (2,0) at x=0.5 give 0.6875.
                    PolynomialSplineFunction spline = new SplineInterpolator().interpolate(nx, ny);
                    // Shows the result to 4 decimal places.
                    res.setText(String.format("%.4f", spline.value(x)));
                } catch (Exception e)
                {   res.setText("Error");
                    Toast.makeText(getActivity(), "Check input data", Toast.LENGTH_LONG).show();
                }
            }
        });
        return view;
    }
}
