/*
 * Solves a second-order ODE numerically, given as dy' = f(x, y, dy), by treating it as the
 * first-order system y' = dy and dy' = f. The user picks Euler, midpoint Runge-Kutta or
 * fourth-order Runge-Kutta from a spinner, enters f, the start x with y and dy, a step size and a
 * target x, then presses the button. The click handler reads every field, then steps the state
 * (xc, yc, y1) forward or backward until it reaches the target, appending one table row per step.
 * The final y and dy are shown in two result views, and any parse failure shows "Error".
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

public class SecOde extends Fragment {
    View view;
    WebView myequation;
    /**
     * Spinner labels; the order gives the position that the click handler reads, with 0 for Euler,
     * 1 for midpoint and 2 for fourth-order Runge-Kutta.
     */
    String[] Act1 = new String[]{"Euler Method","Second-Order Runge-Kutta Method (Midpoint Method)","Fourth-Order Runge-Kutta Method"};


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.activity_sec_ode, container, false);
        final Spinner sp1 = view.findViewById(R.id.list1);
        ArrayAdapter ad = new ArrayAdapter(getActivity(), android.R.layout.simple_list_item_1, Act1);
        sp1.setAdapter(ad);
        Button B = (Button) view.findViewById(R.id.dife);
        B.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position picks which of the three method blocks below runs; each block tests
                // its own value, so only one of them ever runs.
                int d1 = sp1.getSelectedItemPosition();
                EditText Ie = SecOde.this.view.findViewById(R.id.resul);

                double x0,y0, y1,xdiff, h;
                // The second-order ODE is solved as the system y' = dy, dy' = user expression
                Argument x = new Argument("x");
                Argument y = new Argument("y");
                Argument dy = new Argument("dy");
                // Evaluates to the current dy argument, which gives the slope of y for the first
                // equation of the system.
                Expression dyexp = new Expression("dy",x,y,dy);
                // The user's f, parsed with x, y and dy as its only declared arguments, so an
                // expression may refer to those three names.
                Expression ifuc =new Expression(Ie.getText().toString(),x,y,dy);
                EditText x01 = SecOde.this.view.findViewById(R.id.x0);
                EditText y11 = SecOde.this.view.findViewById(R.id.y1);
                EditText y21 = SecOde.this.view.findViewById(R.id.y2);
                EditText xdt = SecOde.this.view.findViewById(R.id.xdt);
                EditText ht = SecOde.this.view.findViewById(R.id.ht);
                TextView r1= SecOde.this.view.findViewById(R.id.Y1);
                TextView r2= SecOde.this.view.findViewById(R.id.Y2);
                TextView ite= SecOde.this.view.findViewById(R.id.ite);
                TextView ex= SecOde.this.view.findViewById(R.id.x);
                TextView ey= SecOde.this.view.findViewById(R.id.y);

                // setText replaces the whole column, so each click starts a new table with just
                // these headers before rows are appended.
                ite.setText(" x ");
                ex.setText(" y ");
                ey.setText(" dy ");

                

                try {


                    // Any field that fails to parse throws here, which skips all stepping and
                    // lands in the catch block.
                    x0 = Double.parseDouble(x01.getText().toString());
                    y0 = Double.parseDouble(y11.getText().toString());
                    y1 = Double.parseDouble(y21.getText().toString());
                    h = Double.parseDouble(ht.getText().toString());
                    // A zero or negative step never carries xc to xdiff, so it is bad input too.
                    if (h <= 0) throw new NumberFormatException();
                    xdiff = Double.parseDouble(xdt.getText().toString());




                    double k1x = 0.0, k1y = 0.0 ,k2y = 0.0, k3y = 0.0,k4y = 0.0,k2x = 0.0, k3x = 0.0, k4x = 0.0;

                    // xc and yc are the current x and y, and y1 is reused as the current dy; yc1
                    // holds the y just computed by the latest step.
                    double xc = x0, yc = y0, yc1 = 0.0;

                    if (d1 == 0) {



                        // When the target equals the start, no step runs: the results show the
                        // entered y and dy, and the table keeps only its headers.
                        if(xdiff == x0 ){
                            yc = y0;
                        }
                        else if (xdiff > x0) {

                            // do-while, so at least one step runs once the target lies ahead.
                            do {

                                // Shortens the last step so xc lands on the target; for example,
                                // with x0 = 0, target 0.25 and h = 0.1, the steps are 0.1, 0.1 and
                                // then 0.05.
                                if (h > xdiff-xc) {

                                    h = xdiff-xc;
                                }

                                // Each row records the state at the start of the step, so the
                                // point reached by the last step is appended after the loop.
                                ite.append(String.format("\n %.6f",xc));

                                ex.append(String.format("\n %.6f",yc));

                                ey.append(String.format("\n %.6f",y1));


                                // The expressions read these argument objects, so they must be set
                                // before each calculate call.
                                x.setArgumentValue(xc);
                                y.setArgumentValue(yc);
                                dy.setArgumentValue(y1);

                                k1y = dyexp.calculate();

                                k1x = ifuc.calculate();

                                // Euler update: y moves by the old dy and dy moves by f; with f =
                                // -y, y = 1, dy = 0 and h = 0.1, y stays 1 and dy becomes -0.1.
                                yc1 = yc + k1y * h; // (n+1) value
                                yc = yc1;
                                // Updated after k1y and k1x have both been computed, so both
                                // updates use values from the start of the step.
                                y1 = y1 +  k1x * h;
                                xc = xc + h;

                            } while (xc< xdiff);

                            // Final row for the point reached by the last step.
                            ite.append(String.format("\n %.6f",xc));

                            ex.append(String.format("\n %.6f",yc1));

                            ey.append(String.format("\n %.6f",y1));

                            yc = yc1;


                        }
                        else if (xdiff < x0) {

                            // The step is read again and negated; it was already checked to be
                            // positive, so h is negative here.
                            h = -Double.parseDouble(ht.getText().toString());

                            do {

                                // keep the last backward step from passing xdiff
                                if (h < -Math.sqrt(Math.pow((xdiff-xc), 2))) {

                                    // Example: from x0 = 1 toward 0.75 with step 0.1, h is -0.1,
                                    // -0.1 and then -|0.75 - 0.8| = -0.05.
                                    h = -Math.sqrt(Math.pow((xdiff-xc), 2));

                                }

                                ite.append(String.format("\n %.6f",xc));

                                ex.append(String.format("\n %.6f",yc));

                                ey.append(String.format("\n %.6f",y1));

                                x.setArgumentValue(xc);
                                y.setArgumentValue(yc);
                                dy.setArgumentValue(y1);


                                k1y = dyexp.calculate();

                                k1x = ifuc.calculate();


                                yc1 = yc + k1y * h; // (n+1) value
                                yc = yc1;
                                y1 = y1 +  k1x * h;
                                xc = xc + h;

                            } while (xc>xdiff);

                            ite.append(String.format("\n %.6f",xc));

                            ex.append(String.format("\n %.6f",yc1));

                            ey.append(String.format("\n %.6f",y1));

                            yc = yc1;


                        }

                        // The final y and dy are shown with 12 decimals, while table rows use 6.
                        r1.setText(String.format("%.12f", yc));
                        r2.setText(String.format("%.12f", y1));

                    }

                    if (d1 == 1) {



                        if (xdiff == x0) {
                            yc = y0;
                        }

                        else if (xdiff>x0) {

                            do {

                                if (h > xdiff - xc) {

                                    h = xdiff - xc;
                                }

                                ite.append(String.format("\n %.6f", xc));

                                ex.append(String.format("\n %.6f", yc));

                                ey.append(String.format("\n %.6f", y1));

                                x.setArgumentValue(xc);
                                y.setArgumentValue(yc);
                                dy.setArgumentValue(y1);


                                // Both first-stage increments already include h, so the midpoint
                                // arguments below add only half of each.
                                k1y = dyexp.calculate() * h;

                                k1x = ifuc.calculate() * h;

                                // Midpoint stage: every argument is moved half a step along the
                                // first-stage slopes.
                                x.setArgumentValue(xc + h * 0.5);
                                y.setArgumentValue(yc + k1y * 0.5);
                                dy.setArgumentValue(y1 + k1x * 0.5);

                                k2y = dyexp.calculate() * h;

                                // Unlike k2y, this one is left unscaled and multiplied by h in the
                                // dy update, which gives the same increment.
                                k2x = ifuc.calculate();


                                // The y update uses only the midpoint increment, as the midpoint
                                // method requires.
                                yc1 = yc + k2y; // (n+1) value
                                yc = yc1;
                                y1 = y1 + k2x * h;
                                xc = xc + h;


                            } while (xc < xdiff);

                            ite.append(String.format("\n %.6f", xc));

                            ex.append(String.format("\n %.6f", yc1));

                            ey.append(String.format("\n %.6f", y1));

                            yc = yc1;

                        }
                        else if (xdiff < x0) {

                            h = -Double.parseDouble(ht.getText().toString());

                            do {

                                // keep the last backward step from passing xdiff
                                if (h < -Math.sqrt(Math.pow((xdiff-xc), 2))) {

                                    h = -Math.sqrt(Math.pow((xdiff-xc), 2));

                                }

                                ite.append(String.format("\n %.6f",xc));

                                ex.append(String.format("\n %.6f",yc));

                                ey.append(String.format("\n %.6f",y1));

                                x.setArgumentValue(xc);
                                y.setArgumentValue(yc);
                                dy.setArgumentValue(y1);


                                // Same two-stage scheme as the forward branch; because h is
                                // negative, each increment points backward.
                                k1y = dyexp.calculate() * h;

                                k1x = ifuc.calculate() * h;

                                x.setArgumentValue(xc+h*0.5);
                                y.setArgumentValue(yc + k1y*0.5);
                                dy.setArgumentValue(y1 + k1x*0.5);

                                k2y = dyexp.calculate() * h;

                                k2x = ifuc.calculate();


                                yc1 = yc + k2y; // (n+1) value
                                yc = yc1;
                                y1 = y1 +  k2x * h;
                                xc = xc + h;

                            } while (xc>xdiff);

                            ite.append(String.format("\n %.6f",xc));

                            ex.append(String.format("\n %.6f",yc1));

                            ey.append(String.format("\n %.6f",y1));

                            yc = yc1;


                        }

                        r1.setText(String.format("%.12f", yc));
                        r2.setText(String.format("%.12f", y1));

                    }


                    // Fourth-order Runge-Kutta: here all four slopes are stored unscaled and
                    // multiplied by h only when they are combined.
                    if (d1 == 2) {
                        if (xdiff == x0) {
                            yc = y0;
                        }

                        else if (xdiff>x0) {

                            do {

                                if (h > xdiff - xc) {

                                    h = xdiff - xc;
                                }

                                ite.append(String.format("\n %.6f", xc));

                                ex.append(String.format("\n %.6f", yc));

                                ey.append(String.format("\n %.6f", y1));

                                x.setArgumentValue(xc);
                                y.setArgumentValue(yc);
                                dy.setArgumentValue(y1);

                                k1y = dyexp.calculate();
                                k1x = ifuc.calculate();

                                x.setArgumentValue(xc+h*0.5);
                                // The second stage is evaluated half a step ahead using the
                                // first-stage slopes.
                                y.setArgumentValue(yc + k1y*0.5*h);
                                dy.setArgumentValue(y1 + k1x*0.5*h);

                                k2y = dyexp.calculate();
                                k2x = ifuc.calculate();

                                x.setArgumentValue(xc + h*0.5);
                                // The third stage is again at the midpoint, but uses the
                                // second-stage slopes.
                                y.setArgumentValue(yc + k2y*0.5*h);
                                dy.setArgumentValue(y1 + k2x*0.5*h);

                                k3y = dyexp.calculate();
                                k3x = ifuc.calculate();

                                xc = xc + h; // Increment xc to make x.setArgumentValue(xc) value == to xi+h
                                x.setArgumentValue(xc);
                                // The fourth stage is at the end of the step using the third-stage
                                // slopes; since xc has already advanced, the loop test below sees
                                // the new x.
                                y.setArgumentValue(yc + k3y*h);
                                dy.setArgumentValue(y1 + k3x*h);

                                k4y = dyexp.calculate();
                                k4x = ifuc.calculate();

                                // Weighted average 1:2:2:1 of the four slopes times h; the same
                                // weights update dy.
                                yc1 = yc + (k1y+2*k2y+2*k3y+k4y)*h/6; // (n+1) value
                                yc = yc1;
                                y1 = y1 + (k1x+2*k2x+2*k3x+k4x)*h/6;

                            } while (xc < xdiff);

                            ite.append(String.format("\n %.6f", xc));

                            ex.append(String.format("\n %.6f", yc1));

                            ey.append(String.format("\n %.6f", y1));

                            yc = yc1;

                        }
                        else if (xdiff < x0) {

                            // The step is negated for backward integration; the stages below are
                            // the same as in the forward branch.
                            h = -Double.parseDouble(ht.getText().toString());

                            do {

                                // keep the last backward step from passing xdiff
                                if (h < -Math.sqrt(Math.pow((xdiff-xc), 2))) {

                                    h = -Math.sqrt(Math.pow((xdiff-xc), 2));

                                }

                                ite.append(String.format("\n %.6f",xc));

                                ex.append(String.format("\n %.6f",yc));

                                ey.append(String.format("\n %.6f",y1));

                                x.setArgumentValue(xc);
                                y.setArgumentValue(yc);
                                dy.setArgumentValue(y1);

                                k1y = dyexp.calculate();
                                k1x = ifuc.calculate();

                                x.setArgumentValue(xc+h*0.5);
                                y.setArgumentValue(yc + k1y*0.5*h);
                                dy.setArgumentValue(y1 + k1x*0.5*h);

                                k2y = dyexp.calculate();
                                k2x = ifuc.calculate();

                                x.setArgumentValue(xc + h*0.5);
                                y.setArgumentValue(yc + k2y*0.5*h);
                                dy.setArgumentValue(y1 + k2x*0.5*h);

                                k3y = dyexp.calculate();
                                k3x = ifuc.calculate();

                                // Because xc moves before the fourth stage, the next row and the
                                // while test both use the post-step x.
                                xc = xc + h; // Increment xc to make x.setArgumentValue(xc) value == to xi+h
                                x.setArgumentValue(xc);
                                y.setArgumentValue(yc + k3y*h);
                                dy.setArgumentValue(y1 + k3x*h);

                                k4y = dyexp.calculate();
                                k4x = ifuc.calculate();

                                // With negative h, the weighted increment moves y backward along
                                // the solution.
                                yc1 = yc + (k1y+2*k2y+2*k3y+k4y)*h/6; // (n+1) value
                                yc= yc1;
                                y1 = y1 + (k1x+2*k2x+2*k3x+k4x)*h/6;

                            } while (xc>xdiff);

                            ite.append(String.format("\n %.6f",xc));

                            ex.append(String.format("\n %.6f",yc1));

                            ey.append(String.format("\n %.6f",y1));

                            yc = yc1;


                        }


                        r1.setText(String.format("%.12f", yc));
                        r2.setText(String.format("%.12f", y1));

                    }
                }catch(Exception e){

                    // Catches anything thrown while reading or stepping, including the
                    // NumberFormatException raised for a step that is not positive, and marks both
                    // results as failed.
                    r1.setText("Error");
                    r2.setText("Error");
                    Toast.makeText(getActivity().getBaseContext(),"Check input data",Toast.LENGTH_LONG).show();

                }

            }

        } );
        // The inflated layout is kept in the field because the click handler looks up its inputs
        // and outputs through SecOde.this.view.
        return view;
    }
}
