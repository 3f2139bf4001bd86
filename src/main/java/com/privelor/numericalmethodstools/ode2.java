/*
 * Solves a system of two first-order ODEs, y1' = f1(x, y1, y2) and y2' = f2(x, y1, y2), from an
 * initial point to a target x. The user picks Euler, midpoint (second-order Runge-Kutta) or
 * classic fourth-order Runge-Kutta in a spinner. Pressing the button reads the two formulas and
 * the numeric fields, then steps x by h toward the target, shortening the last step so it lands on
 * the target. Each visited (x, y1, y2) is appended to three text columns, and the final y1 and y2
 * are shown with 12 decimals. Any parse or input error shows "Error" and a toast instead.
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

/**
 * Fragment whose whole behaviour sits in the click listener built in onCreateView; it keeps no
 * solver state between clicks.
 */
public class ode2 extends Fragment {
    /**
     * Entry order fixes the spinner positions the listener tests: 0 is Euler, 1 is midpoint, 2 is
     * fourth-order Runge-Kutta.
     */
    String Act1[] = {
            "Euler Method",
            "Second-Order Runge-Kutta Method (Midpoint Method)",
            "Fourth-Order Runge-Kutta Method"
    };
    /**
     * Kept as a field so the listener can look up input and output views each time it runs, after
     * onCreateView has returned.
     */
    View view;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.activity_ode2, container, false);
        // Final so the anonymous listener can read the current selection on each click.
        final Spinner methodsl = (Spinner) view.findViewById(R.id.list1);
        ArrayAdapter<String> act1 = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, Act1);
        methodsl.setAdapter(act1);

        Button difer = (Button) view.findViewById(R.id.dife);
        difer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read at click time, so changing the spinner between presses switches the method
                // without rebuilding anything.
                int alg = methodsl.getSelectedItemPosition();
                EditText fx = (EditText) view.findViewById(R.id.resul), fy = (EditText) view.findViewById(R.id.resul2);
                // The argument names are the variable names the user may write in both formulas;
                // each solver step sets their values before evaluating.
                Argument x = new Argument("x");
                Argument y1 = new Argument("y1");
                Argument y2= new Argument("y2");
                // f1x gives the slope of y1 and f2y the slope of y2; both are built from the
                // current text on every click, so edited formulas take effect on the next press.
                Expression f1x = new Expression(fx.getText().toString(), x, y1, y2);
                Expression f2y = new Expression(fy.getText().toString(), x, y1, y2);


                // input fields
                EditText x0 = (EditText) view.findViewById(R.id.x0), y01 = (EditText) view.findViewById(R.id.y1), y02 = (EditText) view.findViewById(R.id.y2),
                        xn = (EditText) view.findViewById(R.id.xdt), hd = (EditText) view.findViewById(R.id.ht);
                TextView y1n = (TextView) view.findViewById(R.id.Y1), y2n = (TextView) view.findViewById(R.id.Y2), iterations = (TextView) view.findViewById(R.id.ite), iterations2 = (TextView) view.findViewById(R.id.x), iterations3 = (TextView) view.findViewById(R.id.y);
                // Resetting the three column headers with setText clears rows left by an earlier
                // click before new rows are appended.
                iterations.setText(" x ");
                iterations2.setText(" y1 ");
                iterations3.setText(" y2 ");
                try{
                    // Each parse can throw on empty or non-numeric text, jumping straight to the
                    // catch block below, so no partial table is produced from bad numbers.
                    double x0n=Double.parseDouble(x0.getText().toString());
                    double y1n0=Double.parseDouble(y01.getText().toString());
                    double y2n0=Double.parseDouble(y02.getText().toString());
                    double h=Double.parseDouble(hd.getText().toString());
                    // A zero or negative step never carries x to xn, so it is bad input too.
                    if (h <= 0) throw new NumberFormatException();
                    // The target is parsed after the step-size check, so a bad step is reported
                    // even when the target field is also bad.
                    double xnl=Double.parseDouble(xn.getText().toString());
                    // The three method blocks are separate ifs on the same index; exactly one
                    // matches for a valid spinner position.
                    if (alg == 0) {
                        //Euler Method
                        if(xnl != x0n) {
                            if (xnl > x0n) {
                                // do-while so at least one step runs; the loop condition is only
                                // checked after x has advanced.
                                do {
                                    // Shortens the final step so x lands on the target, e.g. x0 =
                                    // 0, xn = 1, h = 0.3 gives rows at 0, 0.3, 0.6, 0.9, then a
                                    // step of about 0.1 to reach 1.
                                    if (h > (xnl - x0n)) {
                                        h = (xnl - x0n);
                                    }
                                    // A row is written before the update, so each row is the state
                                    // at the start of its step; the end state is written once
                                    // after the loop.
                                    iterations.append(String.format("\n %.6f", x0n));
                                    iterations2.append(String.format("\n %.6f", y1n0));
                                    iterations3.append(String.format("\n %.6f", y2n0));
                                    // Arguments must hold the old state before calculate; y1 is
                                    // updated first, but f2y still sees the old y1 because the
                                    // argument is not reset until the next pass.
                                    x.setArgumentValue(x0n);
                                    y1.setArgumentValue(y1n0);
                                    y2.setArgumentValue(y2n0);
                                    // Euler update: y += h * slope, e.g. y' = y with y = 1 and h =
                                    // 0.1 gives 1.1.
                                    y1n0 = (y1n0 + (f1x.calculate() * h));
                                    y2n0 = (y2n0 + (f2y.calculate() * h));
                                    x0n = (x0n + h);
                                } while (x0n < xnl);
                                iterations.append(String.format("\n %.6f", x0n));
                                iterations2.append(String.format("\n %.6f", y1n0));
                                iterations3.append(String.format("\n %.6f", y2n0));
                            } else if (xnl < x0n) {
                                // Walking backward uses a negative step of the same size; the
                                // input was already checked positive, so this is always negative.
                                h=-Double.parseDouble(hd.getText().toString());
                                do {
                                    // sqrt(pow(d, 2)) is |d|, the distance left, e.g. x0 = 1, xn =
                                    // 0, h = 0.4 gives rows at 1, 0.6, 0.2, then a step of -0.2 to
                                    // reach 0.
                                    if (Math.abs(h) > Math.sqrt(Math.pow((xnl - x0n), 2))) {
                                        h = -(Math.sqrt(Math.pow((xnl - x0n), 2)));
                                    }
                                    iterations.append(String.format("\n %.6f", x0n));
                                    iterations2.append(String.format("\n %.6f", y1n0));
                                    iterations3.append(String.format("\n %.6f", y2n0));
                                    x.setArgumentValue(x0n);
                                    y1.setArgumentValue(y1n0);
                                    y2.setArgumentValue(y2n0);
                                    y1n0 = (y1n0 + (f1x.calculate() * h));
                                    y2n0 = (y2n0 + (f2y.calculate() * h));
                                    x0n = (x0n + h);
                                } while (x0n > xnl);
                                iterations.append(String.format("\n %.6f", x0n));
                                iterations2.append(String.format("\n %.6f", y1n0));
                                iterations3.append(String.format("\n %.6f", y2n0));
                            }
                        }
                        // The results use 12 decimals, while the table rows use 6.
                        y1n.setText(String.format("%.12f",y1n0));
                        y2n.setText(String.format("%.12f",y2n0));
                    }
                    if (alg == 1){
                        //Second-Order Runge-Kutta Method (Midpoint Method)
                        if(xnl != x0n) {
                            if (xnl > x0n) {
                                do {
                                    if (h > (xnl - x0n)) {
                                        h = (xnl - x0n);
                                    }
                                    iterations.append(String.format("\n %.6f", x0n));
                                    iterations2.append(String.format("\n %.6f", y1n0));
                                    iterations3.append(String.format("\n %.6f", y2n0));
                                    x.setArgumentValue(x0n);
                                    y1.setArgumentValue(y1n0);
                                    y2.setArgumentValue(y2n0);
                                    // k1 is already scaled by h here, unlike in the fourth-order
                                    // block, so the midpoint offsets below use half of k1
                                    // directly.
                                    double kn1y1 = (f1x.calculate() * h);
                                    double kn1y2 = (f2y.calculate() * h);
                                    // Re-points all three arguments at the midpoint of the step
                                    // before the second evaluation.
                                    x.setArgumentValue(x0n+0.5*h);
                                    y1.setArgumentValue(y1n0+0.5*kn1y1);
                                    y2.setArgumentValue(y2n0+0.5*kn1y2);
                                    // The full step uses the midpoint slope, e.g. y' = y with y =
                                    // 1 and h = 0.1 gives k1 = 0.1, midpoint y = 1.05 and new y =
                                    // 1.105.
                                    y1n0 = (y1n0 + ((f1x.calculate() * h)));
                                    y2n0 = (y2n0 + ((f2y.calculate() * h)));
                                    x0n = (x0n + h);
                                } while (x0n < xnl);
                                iterations.append(String.format("\n %.6f", x0n));
                                iterations2.append(String.format("\n %.6f", y1n0));
                                iterations3.append(String.format("\n %.6f", y2n0));
                            } else if (xnl < x0n) {
                                h=-Double.parseDouble(hd.getText().toString());
                                do {
                                    if (Math.abs(h) > Math.sqrt(Math.pow((xnl - x0n), 2))) {
                                        h = -(Math.sqrt(Math.pow((xnl - x0n), 2)));
                                    }
                                    iterations.append(String.format("\n %.6f", x0n));
                                    iterations2.append(String.format("\n %.6f", y1n0));
                                    iterations3.append(String.format("\n %.6f", y2n0));
                                    x.setArgumentValue(x0n);
                                    y1.setArgumentValue(y1n0);
                                    y2.setArgumentValue(y2n0);
                                    // Same as the forward branch, but h is negative, so the
                                    // midpoint lies half a step toward the smaller target.
                                    double kn1y1 = (f1x.calculate() * h);
                                    double kn1y2 = (f2y.calculate() * h);
                                    x.setArgumentValue(x0n+0.5*h);
                                    y1.setArgumentValue(y1n0+0.5*kn1y1);
                                    y2.setArgumentValue(y2n0+0.5*kn1y2);
                                    y1n0 = (y1n0 + ((f1x.calculate() * h)));
                                    y2n0 = (y2n0 + ((f2y.calculate() * h)));
                                    x0n = (x0n + h);
                                } while (x0n > xnl);
                                iterations.append(String.format("\n %.6f", x0n));
                                iterations2.append(String.format("\n %.6f", y1n0));
                                iterations3.append(String.format("\n %.6f", y2n0));
                            }
                        }
                        y1n.setText(String.format("%.12f",y1n0));
                        y2n.setText(String.format("%.12f",y2n0));
                    }
                    if (alg == 2){
                        //Fourth-Order Runge-Kutta Method
                        if(xnl != x0n) {
                            if (xnl > x0n) {
                                do {
                                    if (h > (xnl - x0n)) {
                                        h = (xnl - x0n);
                                    }
                                    iterations.append(String.format("\n %.6f", x0n));
                                    iterations2.append(String.format("\n %.6f", y1n0));
                                    iterations3.append(String.format("\n %.6f", y2n0));

                                    x.setArgumentValue(x0n);
                                    y1.setArgumentValue(y1n0);
                                    y2.setArgumentValue(y2n0);
                                    // Here the k values are raw slopes, not scaled by h; h is
                                    // applied in the offsets below and in the final weighted sum.
                                    double kn1y1 = f1x.calculate();
                                    double kn1y2 = f2y.calculate();

                                    x.setArgumentValue(x0n+0.5*h);
                                    y1.setArgumentValue(y1n0+0.5*kn1y1*h);
                                    y2.setArgumentValue(y2n0+0.5*kn1y2*h);
                                    double kn2y1 = f1x.calculate();
                                    double kn2y2 = f2y.calculate();

                                    // The third stage reuses the midpoint x but moves y with the
                                    // second-stage slope.
                                    x.setArgumentValue(x0n+0.5*h);
                                    y1.setArgumentValue(y1n0+0.5*kn2y1*h);
                                    y2.setArgumentValue(y2n0+0.5*kn2y2*h);
                                    double kn3y1 = f1x.calculate();
                                    double kn3y2 = f2y.calculate();

                                    // The fourth stage evaluates at the end of the step, using the
                                    // third-stage slope.
                                    x.setArgumentValue(x0n+1.0*h);
                                    y1.setArgumentValue(y1n0+1.0*kn3y1*h);
                                    y2.setArgumentValue(y2n0+1.0*kn3y2*h);
                                    double kn4y1 = f1x.calculate();
                                    double kn4y2 = f2y.calculate();

                                    // Weights 1, 2, 2, 1 over 6, e.g. y' = y with y = 1 and h =
                                    // 0.1 gives slopes 1, 1.05, 1.0525 and 1.10525, and new y ≈
                                    // 1.1051708.
                                    y1n0 = (y1n0 + (((kn1y1+(2.0*kn2y1)+(2.0*kn3y1)+kn4y1)*h)/6));
                                    y2n0 = (y2n0 + (((kn1y2+(2.0*kn2y2)+(2.0*kn3y2)+kn4y2)*h)/6));
                                    x0n = (x0n + h);
                                } while (x0n < xnl);
                            } else if (xnl < x0n) {
                                // Re-read and negated for the backward direction, so the value
                                // held in h earlier does not carry over.
                                h=-Double.parseDouble(hd.getText().toString());
                                do {
                                    if (Math.abs(h) > Math.sqrt(Math.pow((xnl - x0n), 2))) {
                                        h = -(Math.sqrt(Math.pow((xnl - x0n), 2)));
                                    }
                                    iterations.append(String.format("\n %.6f", x0n));
                                    iterations2.append(String.format("\n %.6f", y1n0));
                                    iterations3.append(String.format("\n %.6f", y2n0));

                                    x.setArgumentValue(x0n);
                                    y1.setArgumentValue(y1n0);
                                    y2.setArgumentValue(y2n0);
                                    double kn1y1 = f1x.calculate();
                                    double kn1y2 = f2y.calculate();

                                    x.setArgumentValue(x0n+0.5*h);
                                    y1.setArgumentValue(y1n0+0.5*kn1y1*h);
                                    y2.setArgumentValue(y2n0+0.5*kn1y2*h);
                                    double kn2y1 = f1x.calculate();
                                    double kn2y2 = f2y.calculate();

                                    x.setArgumentValue(x0n+0.5*h);
                                    y1.setArgumentValue(y1n0+0.5*kn2y1*h);
                                    y2.setArgumentValue(y2n0+0.5*kn2y2*h);
                                    double kn3y1 = f1x.calculate();
                                    double kn3y2 = f2y.calculate();

                                    x.setArgumentValue(x0n+1.0*h);
                                    y1.setArgumentValue(y1n0+1.0*kn3y1*h);
                                    y2.setArgumentValue(y2n0+1.0*kn3y2*h);
                                    double kn4y1 = f1x.calculate();
                                    double kn4y2 = f2y.calculate();

                                    // The same weighted sum as forward; with negative h it moves
                                    // y1 and y2 backward along x.
                                    y1n0 = (y1n0 + (((kn1y1+(2.0*kn2y1)+(2.0*kn3y1)+kn4y1)*h)/6));
                                    y2n0 = (y2n0 + (((kn1y2+(2.0*kn2y2)+(2.0*kn3y2)+kn4y2)*h)/6));
                                    x0n = (x0n + h);
                                } while (x0n > xnl);
                            }
                        }
                        // Shown whether or not any step ran, so equal start and target give the
                        // initial values.
                        y1n.setText(String.format("%.12f",y1n0));
                        y2n.setText(String.format("%.12f",y2n0));
                        // The end row is written here for both directions and also when start
                        // equals target, so that case shows one row with the initial state.
                        iterations.append(String.format("\n %.6f", x0n));
                        iterations2.append(String.format("\n %.6f", y1n0));
                        iterations3.append(String.format("\n %.6f", y2n0));
                    }
                }
                catch (Exception ex){
                    // The catch handles any exception from the try block, including the step-size
                    // check, and replaces both results; rows already appended stay in the table.
                    y1n.setText("Error");
                    y2n.setText("Error");
                    // The toast is the only hint about what went wrong. The result fields just
                    // show "Error".
                    Toast.makeText(getActivity().getBaseContext(), "Check input data", Toast.LENGTH_LONG).show();
                }
            }
        });
        // The same inflated view stored in the field, which the listener keeps using for lookups.
        return view;
    }
}
