/*
 * Fragment that evaluates a Lagrange interpolating polynomial at a chosen x. One button builds a
 * table of x/y input fields sized by the point count, and the other reads those fields, checks the
 * requested degree and sums the Lagrange terms. The xx and yy arrays are filled by the first
 * button and read by the second, so the table must be built before calculating. Any parsing or
 * indexing failure is reported with a toast.
 */
package com.privelor.numericalmethodstools;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

public class Lagrange_fragment extends Fragment {
    View  view;
    WebView myequation;
    /**
     * Input fields for the data points, created by the table button and read by the calculation.
     */
    EditText xx[], yy[];

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_lagrange, container, false);

        Button createtable = (Button)view.findViewById(R.id.inteR);
        Button calculation = (Button)view.findViewById(R.id.calcu);
        myequation = (WebView)view. findViewById(R.id.formula) ;
        WebSettings webSettings = myequation.getSettings();
        webSettings.setBuiltInZoomControls(true);
        webSettings.setJavaScriptEnabled(true);
        // The WebView shows a formula page from the app assets, with JavaScript enabled for its
        // rendering.
        myequation.loadUrl("file:///android_asset/formulas4.html");

        createtable.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    TableLayout xt = (TableLayout) view.findViewById(R.id.TableRe);
                    // Clears any earlier table so pressing the button again rebuilds it from
                    // scratch.
                    xt. removeAllViews();

                    TableRow tr= new TableRow(getActivity());
                    TextView  tv= new TextView(getActivity());
                    tv.setText("Data ");
                    tv.setTextColor(Color.BLACK);
                    tr.addView(tv);
                    tv= new TextView(getActivity()) ;
                    tv.setText("       x       ");
                    tv.setTextColor(Color.BLACK);
                    tr.addView(tv);
                    tv= new TextView(getActivity()) ;
                    tv.setText("       y       ");
                    tv.setTextColor(Color.BLACK);
                    tr.addView(tv);
                    xt.addView(tr);

                    EditText  cant = (EditText)view.findViewById(R.id.ng);
                    // A non-numeric count throws here and is reported by the catch below.
                    int cantx= Integer.parseInt(cant.getText().toString());
                    TableRow xf[]=new TableRow[cantx];
                    xx= new EditText[cantx];
                    yy= new EditText[cantx];

                    for (int i=0;i<cantx;i++){
                        xf[i]=new  TableRow(getActivity());
                        TextView  ny=new  TextView(getActivity()) ;
                        ny.setText(""+(i+1));
                        ny.setTextColor(Color.BLACK);
                        xf[i].addView(ny);
                        xx[i]=new  EditText(getActivity());
                        yy[i]=new  EditText(getActivity());
                        // Signed decimal numeric keyboard for each coordinate.
                        xx[i].setInputType(InputType.TYPE_CLASS_NUMBER |InputType.TYPE_NUMBER_FLAG_DECIMAL |InputType.TYPE_NUMBER_FLAG_SIGNED);
                        yy[i].setInputType(InputType.TYPE_CLASS_NUMBER |InputType.TYPE_NUMBER_FLAG_DECIMAL |InputType.TYPE_NUMBER_FLAG_SIGNED);
                        xx[i].setId(i);
                        yy[i].setId(i);
                        xx[i].setTextColor(Color.BLACK);
                        yy[i].setTextColor(Color.BLACK);
                        xf[i].addView(xx[i]);
                        xf[i].addView(yy[i]);
                        xt.addView(xf[i]);
                    }

                }  catch (Exception e){
                    Toast.makeText(getActivity(), "Check input data", Toast.LENGTH_LONG).show();
                }
            }
        });

        calculation.setOnClickListener( new View.OnClickListener() {  @Override public void onClick(View v) {
            try {
                EditText  cant = (EditText)view.findViewById(R.id.ng);
                EditText  xi = (EditText)view.findViewById(R.id.x);
                EditText  gra = (EditText)view.findViewById(R.id.N);
                TextView  res =(TextView) view.findViewById(R.id.resu);
                // The count is re-read here; if it now exceeds the built table, or no table exists
                // yet, the array access throws and the catch shows a toast.
                int  cantx= Integer.parseInt(cant.getText().toString());
                double  nx[]=new double[cantx];
                double  ny[]=new double[cantx];

                for (int i=0;i<cantx;i++) {
                    nx[i]=Double.parseDouble ( xx[i].getText().toString());
                    ny[i]=Double.parseDouble ( yy[i].getText().toString());
                }
                // ng is the number of points used, degree plus one; only the first ng rows take
                // part.
                int ng= Integer.parseInt(gra.getText().toString())+1;
                // A degree of n points or more is rejected, so at most all points are used.
                if(ng-1 >= cantx) {
                    Toast.makeText(getActivity(), "Grade must to be less than " +
                            "numeber of data points ", Toast.LENGTH_LONG).show();

                } else {
                    double F=Double.parseDouble ( xi.getText().toString());
                    double Y=0.0;
                    for (int i = 0; i <ng; i++) {
                        double LL=ny[i];
                        // The for body is only the if, so Y+=LL runs once per i after the product
                        // is complete. Example with points (0,1),(1,3),(2,7), degree 2, x=3: the
                        // terms are 1, -9 and 21, so Y=13.
                        for (int j = 0; j < ng; j++)
                            if (i!=j) LL=LL*(F-nx[j])/(nx[i]-nx[j]); Y+=LL;
                    }
                    // Prints the result with eight decimals.
                    res.setText(String.format("%.8f",Y));
                }
            } catch (Exception e)
            { Toast.makeText(getActivity(), "Check input data", Toast.LENGTH_LONG).show(); }
        }
        });
        return view;
    }
}
