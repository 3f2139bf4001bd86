/*
 * Shows a static help screen listing the function names, constants and operators to type in
 * expressions, with x as the independent variable and x and y for ODE systems. onCreate only
 * inflates the layout and sets this text on the forr TextView.
 */
package com.privelor.numericalmethodstools;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

public class formulas extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_formulas);
        TextView formula = (TextView) findViewById(R.id.forr);
        // The list is a single literal built in code, so changing the help text means editing this
        // string.
        formula.setText(
                "\nUse 'x' to independent variable. In system ODE use 'x' and 'y' to define the system.  \n \n" +
                "sin(x) \n" +
                "cos(x)\n" +
                "tan(x) \n" +
                "sec(x) \n" +
                "ctan \n" +
                "ctan(x) \n" +
                "cosec(x) \n" +
                "asin(x) \n" +
                "acos(x) \n" +
                "atan(x) \n\n" +
                "√x = sqrt(x) \n " +
                "ln(x) \n" +
                "π = pi \n" +
                "log(a,x) a = base \n " +
                "'+' Addition \n " +
                "'-' Subtraction \n " +
                "'/' Division \n " +
                "'*' multiplication  \n" +
                "'^' Exponent " );




    }
}
