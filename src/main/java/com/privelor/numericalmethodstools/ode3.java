/*
 * Solves a system of three first-order ODEs, where the three typed expressions in x, y1, y2 and y3
 * are the derivatives of y1, y2 and y3. It marches a fixed step from a start x to a target x by
 * Euler, midpoint or fourth-order Runge-Kutta, as picked in a spinner. onCreateView inflates the
 * layout, fills the spinner and attaches a click listener that does all the work. The listener
 * parses the inputs and steps the state toward the target, forward or backward. It appends one x,
 * y1, y2, y3 row per step to four column TextViews and writes the final values to three answer
 * fields.
 */
package com.privelor.numericalmethodstools;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import org.mariuszgromada.math.mxparser.Argument;
import org.mariuszgromada.math.mxparser.Expression;

public class ode3 extends Fragment {

    /**
     * Kept as a field so the click listener, which runs long after onCreateView returns, can look
     * up the fields of this same inflated layout.
     */
    View view;

    //These are elements on the list
    String[] Act1= {
        "Euler Method",
        "Second-Order Runge-Kutta Method (Midpoint Method)",
        "Fourth-Order Runge-Kutta Method",

    };




    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // attachToRoot is false because the fragment returns the view and the framework attaches
        // it to the container itself.
        view=inflater.inflate(R.layout.activity_ode3, container, false);

        final Spinner methodSpinner=(Spinner)view.findViewById(R.id.list1);
        // Spinner positions follow the order of Act1: 0 is Euler, 1 is midpoint, 2 is fourth-order
        // Runge-Kutta. The ii checks below depend on this order, so reordering or inserting
        // entries would run the wrong method.
        methodSpinner.setAdapter(new ArrayAdapter(getActivity(),
                android.R.layout.simple_list_item_1,
                Act1));

        Button dife = (Button)view.findViewById(R.id.dife);
        // Every click looks up and re-reads all fields, so edits made since the previous run take
        // effect.
        dife.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                int ii= methodSpinner.getSelectedItemPosition();

                EditText funA = (EditText) view.findViewById(R.id.resul);
                EditText funB = (EditText) view.findViewById(R.id.resul2);
                EditText funC = (EditText) view.findViewById(R.id.resul3);
                // The four Arguments are shared by all three Expressions, so one setArgumentValue
                // call changes that variable in fa, fb and fc at once. The typed formulas must use
                // exactly these names. fa, fb and fc advance y1, y2 and y3 respectively, as the
                // update steps below show.
                Argument xA = new Argument("x");
                Argument y1A = new Argument("y1");
                Argument y2A = new Argument("y2");
                Argument y3A = new Argument("y3");
                Expression fa = new Expression(funA.getText().toString(), xA, y1A, y2A, y3A);
                Expression fb = new Expression(funB.getText().toString(), xA, y1A, y2A, y3A);
                Expression fc = new Expression(funC.getText().toString(), xA, y1A, y2A, y3A);

                //These are for input values.
                EditText x0i=(EditText)view.findViewById(R.id.x0);
                EditText y0i=(EditText)view.findViewById(R.id.y1);
                EditText y10i=(EditText)view.findViewById(R.id.y2);
                EditText y20i=(EditText)view.findViewById(R.id.y3);
                EditText xti=(EditText)view.findViewById(R.id.xdt);
                EditText hi=(EditText)view.findViewById(R.id.ht);

                //These are for output.
                TextView ans=(TextView)view.findViewById(R.id.Y1);
                TextView ans2=(TextView)view.findViewById(R.id.Y2);
                TextView ans3=(TextView)view.findViewById(R.id.Y3);
                // x_head, y_head, y1_head and y2_head hold the x, y1, y2 and y3 columns, as the
                // header texts set just below show.
                TextView x_head=(TextView)view.findViewById(R.id.ite);
                TextView y_head=(TextView)view.findViewById(R.id.x);
                TextView y1_head=(TextView)view.findViewById(R.id.y);
                TextView y2_head=(TextView)view.findViewById(R.id.yy);

                // setText replaces the whole text, which clears the rows of any earlier run before
                // new rows are appended.
                x_head.setText(" x ");
                y_head.setText(" y1 ");
                y1_head.setText(" y2 ");
                y2_head.setText(" y3 ");

                try {
                    double x0,h,y0,y10,y20,xt;
                    // y0, y10 and y20 hold the current values of y1, y2 and y3. Each method
                    // updates them step by step in place.
                    x0 = Double.parseDouble(x0i.getText().toString());
                    y0 = Double.parseDouble(y0i.getText().toString());
                    y10 = Double.parseDouble(y10i.getText().toString());
                    y20 = Double.parseDouble(y20i.getText().toString());
                    // The step size comes from the ht field and the target x from the xdt field,
                    // through the hi and xti variables respectively.
                    h=Double.parseDouble(hi.getText().toString());
                    // A zero or negative step never carries x0 to xt, so it is bad input too.
                    if (h <= 0) throw new NumberFormatException();
                    xt=Double.parseDouble(xti.getText().toString());

                    // An equal target takes no step, so the answers start as the initial values.
                    ans.setText(String.format("%.12f",y0));
                    ans2.setText(String.format("%.12f",y10));
                    ans3.setText(String.format("%.12f",y20));

                    //1>  For Euler Method.......................................................
                    if(ii==0) {

                        // With no distance to cover no row is added, so the table shows only
                        // headers.
                        if(xt == x0){
                        }
                        else if (xt > x0) {
                            // A do-while runs at least once, which is correct here because xt > x0
                            // means at least one step is needed.
                            do{
                                // Shortens only the last step so that x lands on xt. For x0 = 0,
                                // xt = 1 and h = 0.4, x goes to 0.4, then 0.8, then h becomes
                                // about 0.2 and x reaches 1.
                                if (h > xt - x0) {
                                    h = xt - x0;
                                }
                                // The row is appended before the step, so it shows the state at
                                // the start of the step. The state after the last step is appended
                                // once after the loop, giving one more row than steps.
                                x_head.append(String.format("\n %.6f", x0));
                                y_head.append(String.format("\n %.6f", y0));
                                y1_head.append(String.format("\n %.6f", y10));
                                y2_head.append(String.format("\n %.6f", y20));
                                // All four arguments are set from the current state before any
                                // expression is evaluated, so the three slopes all use the same
                                // point.
                                xA.setArgumentValue(x0);
                                y1A.setArgumentValue(y0);
                                y2A.setArgumentValue(y10);
                                y3A.setArgumentValue(y20);
                                // Euler takes the increment as slope times step. For y1' = y1, y1
                                // = 1 and h = 0.5, the increment is 0.5, so y1 becomes 1.5 at x =
                                // 0.5 and 2.25 at x = 1.
                                double y1i=fa.calculate()*h;
                                double y2i=fb.calculate()*h;
                                double y3i=fc.calculate()*h;
                                // The state variables change only after all three increments
                                // exist. The arguments already hold the old values, so the order
                                // of these three updates does not matter.
                                y0 = y0 + y1i;
                                y10= y10 + y2i;
                                y20=y20 + y3i;
                                x0 = x0 + h;
                            } while (x0 < xt);
                        x_head.append(String.format("\n %.6f", x0));
                        y_head.append(String.format("\n %.6f", y0));
                        y1_head.append(String.format("\n %.6f", y10));
                        y2_head.append(String.format("\n %.6f", y20));
                        }else if(xt<x0){
                            // The step is read again and negated, so x0 + h walks down toward xt.
                            // The earlier h <= 0 check already ensures the typed value is
                            // positive.
                            h=-Double.parseDouble(hi.getText().toString());
                            do{
                                // Math.sqrt(Math.pow(xt - x0, 2.0)) is |xt - x0|, so the last step
                                // is clamped to the remaining distance. For x0 = 1, xt = 0 and h =
                                // 0.4, x goes to 0.6, then 0.2, then h becomes -0.2 and x reaches
                                // 0.
                                if (Math.abs(h) > Math.sqrt(Math.pow(xt-x0,2.0))) {
                                        h=-Math.sqrt(Math.pow(xt-x0,2.0));
                                }
                                x_head.append(String.format("\n %.6f", x0));
                                y_head.append(String.format("\n %.6f", y0));
                                y1_head.append(String.format("\n %.6f", y10));
                                y2_head.append(String.format("\n %.6f", y20));
                                xA.setArgumentValue(x0);
                                y1A.setArgumentValue(y0);
                                y2A.setArgumentValue(y10);
                                y3A.setArgumentValue(y20);
                                double y1i=fa.calculate()*h;
                                double y2i=fb.calculate()*h;
                                double y3i=fc.calculate()*h;
                                y0 = y0 + y1i;
                                y10= y10 + y2i;
                                y20=y20 + y3i;
                                x0 = x0 + h;

                            } while (x0 > xt);
                            x_head.append(String.format("\n %.6f", x0));
                            y_head.append(String.format("\n %.6f", y0));
                            y1_head.append(String.format("\n %.6f", y10));
                            y2_head.append(String.format("\n %.6f", y20));
                        }
                        // Reached after either direction of the Euler branch, and after the equal
                        // case, where it just rewrites the initial values.
                        ans.setText(String.format("%.12f",y0));
                        ans2.setText(String.format("%.12f",y10));
                        ans3.setText(String.format("%.12f",y20));
                    }

                    //2>  For RK2................................................................
                    if (ii == 1) {
                        // Unlike Euler, the midpoint and RK4 methods only write the answer fields
                        // inside the moving branches. An equal target leaves the initial values
                        // set above.
                        if(xt == x0){
                        }else if (xt > x0) {
                                do{
                                    if (h > xt - x0) {
                                        h = xt - x0;
                                    }
                                x_head.append(String.format("\n %.6f", x0));
                                y_head.append(String.format("\n %.6f", y0));
                                y1_head.append(String.format("\n %.6f", y10));
                                y2_head.append(String.format("\n %.6f", y20));
                                    xA.setArgumentValue(x0);
                                    y1A.setArgumentValue(y0);
                                    y2A.setArgumentValue(y10);
                                    y3A.setArgumentValue(y20);
                                    // The first stage is the Euler increment, h times the slope at
                                    // the start of the step.
                                    double y1i = fa.calculate() * h;
                                    double y2i = fb.calculate() * h;
                                    double y3i = fc.calculate() * h;
                                        // The second evaluation is at the midpoint, half a step in
                                        // x and half the first increment in each y. For y1' = y1,
                                        // y1 = 1 and h = 0.5, the midpoint y1 is 1.25, the
                                        // increment is 0.625 and y1 becomes 1.625.
                                        xA.setArgumentValue(x0 + 0.5 * h);
                                        y1A.setArgumentValue(y0 + 0.5 * y1i);
                                        y2A.setArgumentValue(y10 + 0.5 * y2i);
                                        y3A.setArgumentValue(y20 + 0.5 * y3i);
                                        // The midpoint increments overwrite the first-stage ones,
                                        // which served only to locate the midpoint. Only the
                                        // midpoint slope advances the state.
                                        y1i = fa.calculate() * h;
                                        y2i = fb.calculate() * h;
                                        y3i = fc.calculate() * h;
                                        y0 = y0 + y1i;
                                        y10 = y10 + y2i;
                                        y20 = y20 + y3i;
                                        x0 = x0 + h;
                                } while (x0 < xt);
                                x_head.append(String.format("\n %.6f", x0));
                                y_head.append(String.format("\n %.6f", y0));
                                y1_head.append(String.format("\n %.6f", y10));
                                y2_head.append(String.format("\n %.6f", y20));
                                ans.setText(String.format("%.12f",y0));
                                ans2.setText(String.format("%.12f",y10));
                                ans3.setText(String.format("%.12f",y20));
                        } else if(xt<x0){
                            // Same negated and clamped step as in the Euler branch. With a
                            // negative h, x0 + 0.5 * h still lies halfway between x0 and the next
                            // x.
                            h=-Double.parseDouble(hi.getText().toString());
                            do{
                                if (Math.abs(h) > Math.sqrt(Math.pow(xt-x0,2.0))) {
                                    h=-Math.sqrt(Math.pow(xt-x0,2.0));
                                }
                                x_head.append(String.format("\n %.6f", x0));
                                y_head.append(String.format("\n %.6f", y0));
                                y1_head.append(String.format("\n %.6f", y10));
                                y2_head.append(String.format("\n %.6f", y20));
                                xA.setArgumentValue(x0);
                                y1A.setArgumentValue(y0);
                                y2A.setArgumentValue(y10);
                                y3A.setArgumentValue(y20);
                                double y1i=fa.calculate()*h;
                                double y2i=fb.calculate()*h;
                                double y3i=fc.calculate()*h;
                                // As in the forward branch, all three midpoint arguments are set
                                // from the first-stage increments before any second evaluation.
                                xA.setArgumentValue(x0 + 0.5 * h);
                                y1A.setArgumentValue(y0 + 0.5 * y1i);
                                y2A.setArgumentValue(y10 + 0.5* y2i);
                                y3A.setArgumentValue(y20 + 0.5* y3i);
                                y1i=fa.calculate()*h;
                                y2i=fb.calculate()*h;
                                y3i=fc.calculate()*h;

                                y0 = y0 + y1i;
                                y10= y10 + y2i;
                                y20=y20 + y3i;
                                x0 = x0 + h;

                            } while (x0 > xt);
                            x_head.append(String.format("\n %.6f", x0));
                            y_head.append(String.format("\n %.6f", y0));
                            y1_head.append(String.format("\n %.6f", y10));
                            y2_head.append(String.format("\n %.6f", y20));
                            ans.setText(String.format("%.12f",y0));
                            ans2.setText(String.format("%.12f",y10));
                            ans3.setText(String.format("%.12f",y20));
                        }

                    }
                        //3>  For RK4................................................................
                        if (ii == 2) {
                            if(xt == x0){
                            }else if (xt > x0) {
                                do{
                                    if (h > xt - x0) {
                                        h = xt - x0;
                                    }
                                    x_head.append(String.format("\n %.6f", x0));
                                    y_head.append(String.format("\n %.6f", y0));
                                    y1_head.append(String.format("\n %.6f", y10));
                                    y2_head.append(String.format("\n %.6f", y20));
                                    xA.setArgumentValue(x0);
                                    y1A.setArgumentValue(y0);
                                    y2A.setArgumentValue(y10);
                                    y3A.setArgumentValue(y20);
                                    // Unlike the Euler and midpoint branches, k, l and m hold raw
                                    // slopes for y1, y2 and y3. The step h is applied when each
                                    // stage's arguments are built and in the final weighted sum.
                                    double k1=fa.calculate();
                                    double l1=fb.calculate();
                                    double m1=fc.calculate();
                                    // The second stage evaluates at x0 + h/2 with each y moved
                                    // half a step along its first slope.
                                    xA.setArgumentValue(x0 + 0.5*h);
                                    y1A.setArgumentValue(y0 + 0.5*h*k1);
                                    y2A.setArgumentValue(y10+ 0.5*h*l1);
                                    y3A.setArgumentValue(y20+ 0.5*h*m1);
                                    double k2=fa.calculate();
                                    double l2=fb.calculate();
                                    double m2=fc.calculate();
                                    // The third stage is again at x0 + h/2 but moves along the
                                    // second-stage slopes k2, l2 and m2.
                                    xA.setArgumentValue(x0 + 0.5*h);
                                    y1A.setArgumentValue(y0 + 0.5*h*k2);
                                    y2A.setArgumentValue(y10+ 0.5*h*l2);
                                    y3A.setArgumentValue(y20+ 0.5*h*m2);
                                    double k3=fa.calculate();
                                    double l3=fb.calculate();
                                    double m3=fc.calculate();
                                    // The fourth stage evaluates at the full step, moving along
                                    // the third-stage slopes.
                                    xA.setArgumentValue(x0+h);
                                    y1A.setArgumentValue(y0 + k3*h);
                                    y2A.setArgumentValue(y10+ l3*h);
                                    y3A.setArgumentValue(y20+ m3*h);
                                    double k4=fa.calculate();
                                    double l4=fb.calculate();
                                    double m4=fc.calculate();
                                    // Weights 1, 2, 2, 1 over 6. For y1' = y1, y1 = 1 and h = 1,
                                    // the slopes are 1, 1.5, 1.75 and 2.75, so y1 becomes 1 +
                                    // 10.25/6, about 2.708333.
                                    y0=y0+ h*(k1+2*k2+2*k3+k4)/6;
                                    y10=y10+ h*(l1+2*l2+2*l3+l4)/6;
                                    y20=y20+ h*(m1+2*m2+2*m3+m4)/6;
                                    x0=x0+h;
                                } while (x0 < xt);
                                x_head.append(String.format("\n %.6f", x0));
                                y_head.append(String.format("\n %.6f", y0));
                                y1_head.append(String.format("\n %.6f", y10));
                                y2_head.append(String.format("\n %.6f", y20));
                                ans.setText(String.format("%.12f",y0));
                                ans2.setText(String.format("%.12f",y10));
                                ans3.setText(String.format("%.12f",y20));

                            } else if(xt<x0){

                                // Same negated and clamped step as in the other backward branches.
                                // The stage formulas below are unchanged because h carries the
                                // sign.
                                h=-Double.parseDouble(hi.getText().toString());
                                do{
                                    if (Math.abs(h) > Math.sqrt(Math.pow(xt-x0,2.0))) {
                                        h=-Math.sqrt(Math.pow(xt-x0,2.0));
                                    }
                                    x_head.append(String.format("\n %.6f", x0));
                                    y_head.append(String.format("\n %.6f", y0));
                                    y1_head.append(String.format("\n %.6f", y10));
                                    y2_head.append(String.format("\n %.6f", y20));
                                    xA.setArgumentValue(x0);
                                    y1A.setArgumentValue(y0);
                                    y2A.setArgumentValue(y10);
                                    y3A.setArgumentValue(y20);
                                    double k1=fa.calculate();
                                    double l1=fb.calculate();
                                    double m1=fc.calculate();
                                    xA.setArgumentValue(x0 + 0.5*h);
                                    y1A.setArgumentValue(y0 + 0.5*h*k1);
                                    y2A.setArgumentValue(y10+ 0.5*h*l1);
                                    y3A.setArgumentValue(y20+ 0.5*h*m1);
                                    double k2=fa.calculate();
                                    double l2=fb.calculate();
                                    double m2=fc.calculate();
                                    xA.setArgumentValue(x0 + 0.5*h);
                                    y1A.setArgumentValue(y0 + 0.5*h*k2);
                                    y2A.setArgumentValue(y10+ 0.5*h*l2);
                                    y3A.setArgumentValue(y20+ 0.5*h*m2);
                                    double k3=fa.calculate();
                                    double l3=fb.calculate();
                                    double m3=fc.calculate();
                                    xA.setArgumentValue(x0+h);
                                    y1A.setArgumentValue(y0 + k3*h);
                                    y2A.setArgumentValue(y10+ l3*h);
                                    y3A.setArgumentValue(y20+ m3*h);
                                    double k4=fa.calculate();
                                    double l4=fb.calculate();
                                    double m4=fc.calculate();
                                    // A negative h makes every stage point and the weighted update
                                    // move x and the y values downward.
                                    y0=y0+ h*(k1+2*k2+2*k3+k4)/6;
                                    y10=y10+ h*(l1+2*l2+2*l3+l4)/6;
                                    y20=y20+ h*(m1+2*m2+2*m3+m4)/6;
                                    x0=x0+h;
                                } while (x0 > xt);
                                x_head.append(String.format("\n %.6f", x0));
                                y_head.append(String.format("\n %.6f", y0));
                                y1_head.append(String.format("\n %.6f", y10));
                                y2_head.append(String.format("\n %.6f", y20));
                                ans.setText(String.format("%.12f",y0));
                                ans2.setText(String.format("%.12f",y10));
                                ans3.setText(String.format("%.12f",y20));
                            }
                        }

                } catch (Exception e) {
                    // All parsing happens before the first row is appended, so a bad number leaves
                    // only the headers. All three answer fields show Error.
                    ans.setText("Error");
                    ans2.setText("Error");
                    ans3.setText("Error");
                    // The toast is built from the hosting activity's base context at click time.
                    Toast.makeText(getActivity().getBaseContext(), "Check input data", Toast.LENGTH_LONG).show();
                }

            }});
        // The inflated layout becomes the fragment's view. The click listener and the view field
        // both refer to it.
        return view;
    }
}
