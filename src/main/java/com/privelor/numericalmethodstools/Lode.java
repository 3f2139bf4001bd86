/*
 * Solves a first-order ODE y' = f(x, y) typed by the user. It steps from an initial point (x0, y0)
 * to a target x using one of five explicit one-step methods chosen in a spinner. onCreateView
 * inflates the layout and wires a button. The click handler parses the expression with mXparser
 * against arguments x and y, reads x0, y0, xf and h, and runs the branch for the spinner position.
 * Each branch steps forward or backward and shortens the last step to land on xf. It appends every
 * visited (x, y) pair to two column TextViews and writes the final y with 12 decimals, while bad
 * numbers or a non-positive step fall into one catch.
 */
package com.privelor.numericalmethodstools;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import org.mariuszgromada.math.mxparser.Argument;
import org.mariuszgromada.math.mxparser.Expression;

public class Lode extends Fragment {
    /**
     * Spinner labels. The position of each entry is the method index tested in the click handler,
     * so reordering this array changes which algorithm each label runs.
     */
    String[] Act1 = {"Euler Method", "Second-Order RK Midpoint Method", "Second-Order RK Heun Method", "Second-Order RK Ralston's Method", "Fourth-Order Runge-Kutta Method"};
    WebView myequation;
    /**
     * Root view from the inflater, kept in a field because the click listener looks up its input
     * and output widgets through it on every press.
     */
    View view;

    /**
     * Fragments need a public no-argument constructor so the framework can re-create them when the
     * hosting activity is restored.
     */
    public Lode() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.activity_lode, container, false);
        final Spinner l1 = (Spinner) view.findViewById(R.id.list1);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, Act1);
        l1.setAdapter(adapter);

        Button button8 = (Button) view.findViewById(R.id.dife);
        button8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Positions 0 to 4 of Act1 select Euler, midpoint, Heun, Ralston and classic RK4
                // in the independent if blocks below.
                int method=l1.getSelectedItemPosition();
                EditText edit = (EditText) view.findViewById(R.id.resul);
                Argument x = new Argument("x");
                Argument yArg = new Argument("y");
                // The right-hand side f(x, y) is parsed once per click. The steps below only
                // change the values of x and yArg before each calculate(), so every slope
                // evaluation reuses this one Expression.
                Expression ex = new Expression(edit.getText().toString(),x,yArg);

                EditText edit2 = (EditText) view.findViewById(R.id.x0);
                EditText edit3 = (EditText) view.findViewById(R.id.y0);
                EditText edit4 = (EditText) view.findViewById(R.id.xdt);
                EditText edit5 = (EditText) view.findViewById(R.id.ht);


                final TextView one = (TextView) view.findViewById(R.id.y);
                final TextView one1 = (TextView) view.findViewById(R.id.ite);
                final TextView two = (TextView) view.findViewById(R.id.x);
                double x0,y,h1,ymid,yold,y1;
                // Resetting the column headers clears the rows appended by the previous click, so
                // each press shows only its own table.
                one1.setText(" x ");
                two.setText(" y ");

                try{
                    x0 = Double.parseDouble(edit2.getText().toString());
                    y1 = Double.parseDouble(edit3.getText().toString());
                    h1 = Double.parseDouble(edit5.getText().toString());
                    // A zero or negative step never carries x to xf, so it is bad input too.
                    if(h1<=0)throw new NumberFormatException();
                    y=y1;
                    double k1,k2,k3,z;
                    // Comparing xf with x0 picks the direction: xf > x0 runs the forward loop and
                    // xf < x0 runs the backward one.
                    double xf = Double.parseDouble(edit4.getText().toString());
                    // An equal target takes no step, so the result starts as the initial y.
                    one.setText(String.format("%.12f", y));
                    // Euler
                    if (method==0){
                        // The loops are do-while and always take at least one step. This direction
                        // test is what keeps them from running when xf equals x0.
                        if( (xf-x0)>0  ){
                            do{
                                // The last step is cut to the remaining distance so x lands on xf.
                                // For example, x0 = 0, xf = 1 and h = 0.3 visit 0.3, 0.6 and 0.9,
                                // then h1 becomes about 0.1 and x ends at 1.
                                if(h1>(xf-x0))h1=(xf-x0);
                                // Each pass appends the point before its step, and the lines after
                                // the loop append the final point, so a run of n steps prints n +
                                // 1 rows.
                                one1.append(String.format("\n %.6f",x0));
                                two.append(String.format("\n %.6f",y));
                                x.setArgumentValue(x0);
                                yArg.setArgumentValue(y);
                                // Euler update y + h f(x, y). With f = y, x0 = 0, y0 = 1, h = 0.5
                                // and xf = 1, the rows are (0, 1), (0.5, 1.5) and (1, 2.25).
                                y1 = y + h1*ex.calculate() ;
                                x0 = x0 + h1 ;
                                y  = y1;
                            }while(x0<xf);
                            one1.append(String.format("\n %.6f",x0));
                            two.append(String.format("\n %.6f",y));
                        }
                        // integrate backwards with a negative step
                        if( (xf-x0)<0  ){
                            // The field is read again and negated to get a negative step. For
                            // example, h = 0.3 from x0 = 1 to xf = 0 gives h1 = -0.3, and x runs
                            // 0.7, 0.4, 0.1, then 0.
                            h1=-Double.parseDouble(edit5.getText().toString());
                            do{
                                // Math.sqrt(Math.pow(d, 2)) is the distance |xf - x0|, so a step
                                // longer than what is left is cut to end on xf, as in the forward
                                // clamp.
                                if(-h1>Math.sqrt(Math.pow((xf-x0),2)))h1=-Math.sqrt(Math.pow((xf-x0),2));
                                one1.append(String.format("\n %.6f",x0));
                                two.append(String.format("\n %.6f",y));
                                x.setArgumentValue(x0);
                                yArg.setArgumentValue(y);
                                y1 = y + h1*ex.calculate() ;
                                x0 = x0 + h1 ;
                                y  = y1;
                            }while(x0>xf);
                            one1.append(String.format("\n %.6f",x0));
                            two.append(String.format("\n %.6f",y));
                        }
                        one.setText(String.format("%.12f", y));
                    }
                    // RK2 midpoint
                    if (method==1){
                        if( (xf-x0)>0  ){
                            do{
                                if(h1>(xf-x0))h1=(xf-x0);
                                one1.append(String.format("\n %.6f",x0));
                                two.append(String.format("\n %.6f",y));
                                x.setArgumentValue(x0);
                                yArg.setArgumentValue(y);
                                // Midpoint: k1 already includes h1. f is evaluated again half a
                                // step ahead with y moved by k1/2, and that slope times h1 is the
                                // step. With f = y, y = 1 and h = 0.5: k1 = 0.5, mid y = 1.25, new
                                // y = 1.625.
                                k1=h1*ex.calculate();
                                x.setArgumentValue(x0+h1*0.5);
                                yArg.setArgumentValue(y+k1*0.5);
                                y=y+h1*ex.calculate();
                                x0=x0+h1;
                            }while(x0<xf);
                            one1.append(String.format("\n %.6f",x0));
                            two.append(String.format("\n %.6f",y));
                             // Methods 1 to 4 set the result inside each branch, so when xf equals
                             // x0 the result field keeps the initial y set above.
                             one.setText(String.format("%.12f", y));
                        }
                        // Each method repeats Euler's backward loop with its own update, so only
                        // the step formula differs from its forward branch.
                        if( (xf-x0)<0  ){
                            h1=-Double.parseDouble(edit5.getText().toString());
                            do{
                                if(-h1>Math.sqrt(Math.pow((xf-x0),2)))h1=-Math.sqrt(Math.pow((xf-x0),2));
                                one1.append(String.format("\n %.6f",x0));
                                two.append(String.format("\n %.6f",y));
                                x.setArgumentValue(x0);
                                yArg.setArgumentValue(y);
                                k1=h1*ex.calculate();
                                x.setArgumentValue(x0+h1*0.5);
                                yArg.setArgumentValue(y+k1*0.5);
                                y=y+h1*ex.calculate();
                                x0=x0+h1;
                            }while(x0>xf);
                            one1.append(String.format("\n %.6f",x0));
                            two.append(String.format("\n %.6f",y));
                            one.setText(String.format("%.12f", y));

                        }
                    }

                    // RK2 Heun
                    if (method==2){
                        if( (xf-x0)>0  ){
                            do{
                                if(h1>(xf-x0))h1=(xf-x0);
                                one1.append(String.format("\n %.6f",x0));
                                two.append(String.format("\n %.6f",y));
                                x.setArgumentValue(x0);
                                yArg.setArgumentValue(y);
                                // Heun: k1 is the raw slope here, not scaled by h1. A predictor y
                                // + h1 k1 at x0 + h1 gives the end slope, and the step uses the
                                // mean of both. With f = y, y = 1 and h = 0.5: predictor 1.5, new
                                // y = 1 + 0.5 (1 + 1.5) / 2 = 1.625.
                                k1=ex.calculate();
                                x.setArgumentValue(x0+h1);
                                yArg.setArgumentValue(y+h1*k1);
                                y=(k1*0.5+ex.calculate()*0.5)*h1+y;
                                x0=x0+h1;
                            }while(x0<xf);
                            one1.append(String.format("\n %.6f",x0));
                            two.append(String.format("\n %.6f",y));
                            one.setText(String.format("%.12f", y));

                        }
                        if( (xf-x0)<0  ){
                            h1=-Double.parseDouble(edit5.getText().toString());
                            do{
                                if(-h1>Math.sqrt(Math.pow((xf-x0),2)))h1=-Math.sqrt(Math.pow((xf-x0),2));
                                one1.append(String.format("\n %.6f",x0));
                                two.append(String.format("\n %.6f",y));
                                x.setArgumentValue(x0);
                                yArg.setArgumentValue(y);
                                k1=ex.calculate();
                                x.setArgumentValue(x0+h1*1);
                                yArg.setArgumentValue(y+h1*k1);
                                y=y+(k1*0.5+ex.calculate()*0.5)*h1;
                                x0=x0+h1;
                            }while(x0>xf);
                            one1.append(String.format("\n %.6f",x0));
                            two.append(String.format("\n %.6f",y));
                            one.setText(String.format("%.12f", y));

                        }
                    }

                    // RK2 Ralston
                    if (method==3){
                        if( (xf-x0)>0  ){
                            do{
                                if(h1>(xf-x0))h1=(xf-x0);
                                one1.append(String.format("\n %.6f",x0));
                                two.append(String.format("\n %.6f",y));
                                x.setArgumentValue(x0);
                                yArg.setArgumentValue(y);
                                // Ralston: the second slope is taken three quarters of the way
                                // through the step, at x0 + 0.75 h1 and y + 0.75 h1 k1. The two
                                // slopes are weighted about one third and two thirds.
                                k1=ex.calculate();
                                x.setArgumentValue(x0+0.75*h1);
                                yArg.setArgumentValue(y+0.75*k1*h1);
                                yold=y+(k1*0.333333333+ex.calculate()*0.6666666)*h1;
                                y=yold;
                                x0=x0+h1;
                            }while(x0<xf);
                            one1.append(String.format("\n %.6f",x0));
                            two.append(String.format("\n %.6f",y));
                            one.setText(String.format("%.12f", y));

                        }
                        if( (xf-x0)<0  ){
                            h1=-Double.parseDouble(edit5.getText().toString());
                            do{
                                if(-h1>Math.sqrt(Math.pow((xf-x0),2)))h1=-Math.sqrt(Math.pow((xf-x0),2));
                                one1.append(String.format("\n %.6f",x0));
                                two.append(String.format("\n %.6f",y));
                                x.setArgumentValue(x0);
                                yArg.setArgumentValue(y);
                                k1=ex.calculate();
                                // With a negative h1, the 0.75 h1 offset moves the second sample
                                // point toward xf, below x0.
                                x.setArgumentValue(x0+0.75*h1);
                                yArg.setArgumentValue(y+0.75*k1*h1);
                                yold=y+(k1*0.333333333+ex.calculate()*0.6666666)*h1;
                                y=yold;
                                x0=x0+h1;
                            }while(x0>xf);
                            one1.append(String.format("\n %.6f",x0));
                            two.append(String.format("\n %.6f",y));
                            one.setText(String.format("%.12f", y));
                        }

                    }

                    // classic fourth-order Runge-Kutta
                    if (method==4){

                        if( (xf-x0)>0  ){
                            do{
                                if(h1>(xf-x0))h1=(xf-x0);
                                one1.append(String.format("\n %.6f",x0));
                                two.append(String.format("\n %.6f",y));
                                x.setArgumentValue(x0);
                                yArg.setArgumentValue(y);
                                // RK4: k1 to k3 are slopes times h1. k2 and k3 both use the
                                // midpoint z, with y shifted by k1/2 and then by k2/2.
                                k1=h1*ex.calculate();
                                z=x0+h1*0.5;
                                x.setArgumentValue(z);
                                yArg.setArgumentValue(y+0.5*k1);
                                k2=h1*ex.calculate();
                                x.setArgumentValue(z);
                                yArg.setArgumentValue(y+0.5*k2);
                                k3=h1*ex.calculate();
                                // x0 is advanced before the fourth evaluation, so the last slope
                                // is taken at the end of the step with y + k3. That slope is
                                // scaled by h1 inline in the sum below.
                                x0=x0+h1;
                                x.setArgumentValue(x0);
                                yArg.setArgumentValue(y+k3);
                                // Weighted sum (k1 + 2 k2 + 2 k3 + k4) / 6. With f = y, y = 1 and
                                // h = 0.5: k1 = 0.5, k2 = 0.625, k3 = 0.65625, k4 = 0.828125, new
                                // y = 1.6484375.
                                y=y+(k1+2*k2+2*k3+h1*ex.calculate())/6.0;
                            }while(x0<xf);
                            one1.append(String.format("\n %.6f",x0));
                            two.append(String.format("\n %.6f",y));
                            one.setText(String.format("%.12f", y));
                        }
                        if( (xf-x0)<0  ){
                            h1=-Double.parseDouble(edit5.getText().toString());
                            do{
                                if(-h1>Math.sqrt(Math.pow((xf-x0),2)))h1=-Math.sqrt(Math.pow((xf-x0),2));
                                one1.append(String.format("\n %.6f",x0));
                                two.append(String.format("\n %.6f",y));
                                x.setArgumentValue(x0);
                                yArg.setArgumentValue(y);
                                k1=h1*ex.calculate();
                                // z lies halfway between x0 and x0 + h1, which is below x0 here
                                // because h1 is negative.
                                z=x0+h1*0.5;
                                x.setArgumentValue(z);
                                yArg.setArgumentValue(y+0.5*k1);
                                k2=h1*ex.calculate();
                                x.setArgumentValue(z);
                                yArg.setArgumentValue(y+0.5*k2);
                                k3=h1*ex.calculate();
                                x0=x0+h1;
                                x.setArgumentValue(x0);
                                yArg.setArgumentValue(y+k3);
                                ymid=y+(k1+2*k2+2*k3+h1*ex.calculate())/6.0;
                                y=ymid;
                            }while(x0>xf);
                            one1.append(String.format("\n %.6f",x0));
                            two.append(String.format("\n %.6f",y));
                            one.setText(String.format("%.12f", y));
                        }
                    }

                } catch (Exception e) {                    one.setText("Error");
                    // Blank or non-numeric fields and a step of zero or less end here. The result
                    // field shows Error and a long toast asks the user to check the input.
                    Toast toast = Toast.makeText(getActivity().getBaseContext(), "Check input data", Toast.LENGTH_LONG);
                    toast.show();}
            }
        }

        );

        // The returned root is the same object kept in the view field, which the listener keeps
        // using after onCreateView has returned.
        return view;
    }
}
