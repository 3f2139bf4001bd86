/*
 * Fragment for linear interpolation between two points. It shows a formula page in a WebView and
 * subscripted labels, and on a button press it reads x1, f(x1), x2, f(x2) and the target x. It
 * writes the interpolated value, or "Error" with a toast when any field fails to parse.
 */
package com.privelor.numericalmethodstools;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

public class Lineal_Fragment extends Fragment {
    View view;
    WebView myequation;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_lineal_, container, false);
        myequation = (WebView)view. findViewById(R.id.formula) ;
        WebSettings webSettings = myequation.getSettings();
        webSettings.setBuiltInZoomControls(true);
        webSettings.setJavaScriptEnabled(true);
        // Formula page loaded from app assets, with JavaScript enabled for its rendering.
        myequation.loadUrl("file:///android_asset/formulas.html");
        TextView  xo= (TextView)view.findViewById(R.id.X1);
        // Html.fromHtml renders the sub tags so the labels show subscripted indices.
        xo.setText(Html.fromHtml(" x<sub>1</sub>= "));
        TextView  yo= (TextView)view.findViewById(R.id.Y1);
        yo.setText(Html.fromHtml(" f(x<sub>1</sub>)= "));
        TextView  xa= (TextView)view.findViewById(R.id.X2);
        xa.setText(Html.fromHtml(" x<sub>2</sub>= "));
        TextView  ya= (TextView)view.findViewById(R.id.Y2);
        ya.setText(Html.fromHtml(" f(x<sub>2</sub>)= "));

        Button linealcal = (Button)view.findViewById(R.id.lineal);
        linealcal.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                double x0, x1,y0,y1,x,y;
                EditText  ix= (EditText) view.findViewById(R.id.x1);
                EditText  fx=(EditText) view.findViewById(R.id.x2);
                EditText  xint= (EditText) view.findViewById(R.id.xx);
                EditText  iy= (EditText) view.findViewById(R.id.y1);
                EditText  iyy= (EditText) view.findViewById(R.id.y2);
                TextView  ey= (TextView) view.findViewById(R.id.yx);
                try{
                    x0 =Double.parseDouble ( ix.getText().toString() );
                    x1=Double.parseDouble (fx.getText().toString() );
                    y0=Double.parseDouble (iy.getText().toString() );
                    y1=Double.parseDouble (iyy.getText().toString() );
                    x=Double.parseDouble (xint.getText().toString() );
                    // Straight-line formula through both points. Example: (1,2) and (3,6) at x=2
                    // gives 2+2*1=4. Equal x values do not throw; double division yields Infinity
                    // or NaN, which is printed as is.
                    y=y0+((y1-y0)/(x1-x0))*(x-x0);
                    // Prints the result with four decimals.
                    ey.setText(String.format("%.4f", y));
                } catch (Exception e)
                {   ey.setText("Error");
                    Toast.makeText(getActivity(), "Check input data", Toast.LENGTH_LONG).show();
                }
             }
        });
        return view;
    }
}
