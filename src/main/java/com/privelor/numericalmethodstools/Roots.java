/*
 * Runs one of four root-finding methods (bisection, secant, false position, Newton-Raphson) on a
 * function the user types. It shows each iteration as a table row, the final estimate as text, and
 * a graph of the function with the estimate marked in red. The spinner position, 0 to 3 in the
 * order of the methods array, drives both the input labels through cambioLabels and the branch the
 * calculate button takes. Each click clears the table, writes a header with titulosTabla and
 * parses the text fields. It then iterates with mXparser objects, adds rows through resurtInTable,
 * and samples the function at eleven points for the plot. The view fields are shared state filled
 * by the listeners, and both table helpers need tblResults assigned before they run.
 */
package com.privelor.numericalmethodstools;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.jjoe64.graphview.GraphView;
import com.jjoe64.graphview.series.DataPoint;
import com.jjoe64.graphview.series.LineGraphSeries;
import com.jjoe64.graphview.series.PointsGraphSeries;

import org.mariuszgromada.math.mxparser.Argument;
import org.mariuszgromada.math.mxparser.Expression;
import org.mariuszgromada.math.mxparser.Function;

import static java.lang.Math.abs;
import static java.lang.Math.pow;

public class Roots extends AppCompatActivity {
    private WebView articleContent;

    /**
     * Spinner labels. Only the selected position picks the branch in onClick and in cambioLabels,
     * so the order must stay 0 bisection, 1 secant, 2 false position, 3 Newton-Raphson.
     */
    String methods[] = {"Bisection Method", "The secant Method", "False position", "Newton-Raphson Method"};
    /**
     * Looked up on every spinner selection just before cambioLabels uses them; they stay null
     * until the first selection.
     */
    EditText inputA,inputB;
    TextView labelA,labelB;
    /**
     * Assigned on each button click before titulosTabla or resurtInTable add rows to it.
     */
    TableLayout tblResults;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_roots);
        AdView mAdView = (AdView) findViewById(R.id.adView);
        // The request is tagged for child-directed treatment before it is built and loaded into
        // the banner.
        AdRequest adRequest = new AdRequest.Builder().tagForChildDirectedTreatment(true).build();
        mAdView.loadAd(adRequest);
        Toolbar toolbar = (Toolbar) findViewById(R.id.appbar);
        setSupportActionBar(toolbar);
        // Shows the up arrow, whose android.R.id.home click is handled in menuChoice.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Button inte = (Button) findViewById(R.id.inteR);
        Spinner methodsl = (Spinner) findViewById(R.id.list1);
        ArrayAdapter<String> adapter1 = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, methods);
        methodsl.setAdapter(adapter1);
        // On each selection the four label and input views are fetched and rewritten for the
        // chosen method. The fields onClick reads therefore mean a and b for positions 0 to 2, but
        // f'(x) and x0 for position 3.
        methodsl.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                labelA = (TextView) findViewById(R.id.aa);
                labelB = (TextView) findViewById(R.id.bb);
                inputA = (EditText) findViewById(R.id.at);
                inputB = (EditText) findViewById(R.id.bt);
                int method = adapterView.getSelectedItemPosition();
                cambioLabels(method);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        }
        );

        inte.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position read at click time selects one of four independent blocks below;
                // any other position runs none of them.
                int method = methodsl.getSelectedItemPosition();
                double a, b, err;
                double x0, x1, x2, fx0, fx1, f1, delta;
                int maxIteration;
                DataPoint[] dp;
                EditText result = (EditText) findViewById(R.id.resul);
                EditText et1 = (EditText) findViewById(R.id.at);
                EditText et2 = (EditText) findViewById(R.id.bt);
                EditText et3 = (EditText) findViewById(R.id.et);
                EditText et4 = (EditText) findViewById(R.id.dxtMaxIte);
                TextView res1 = (TextView) findViewById(R.id.TR);
                tblResults = (TableLayout) findViewById(R.id.tblResults);
                // Clearing first leaves only this run's header and rows in the table.
                tblResults.removeAllViews();
                // One Argument named x is shared by the Expressions of methods 0 to 2. Each
                // calculate uses whatever value was last set on it, so setArgumentValue must come
                // before every evaluation.
                Argument x = new Argument("x");
                GraphView graph = (GraphView) findViewById(R.id.graph);
                graph.getGridLabelRenderer().setVerticalAxisTitle("f(x)");//etiqueta eje y
                graph.getGridLabelRenderer().setHorizontalAxisTitle("x");//etiqueta eje x
                graph.getViewport().setScrollable(true);//permite hacer scroll en la grafica
                graph.getViewport().setScrollableY(true);//permite hacer scroll en la grafica con y
                graph.getViewport().setScalable(true);//permite hacer zoom en la grafica
                graph.getViewport().setScalableY(true);//permite hacer zoom en la grafica con y
                // With manual x bounds, the min and max that each branch sets later decide the
                // visible x range.
                graph.getViewport().setXAxisBoundsManual(true);//fija manualmente los limites del eje x
                graph.getGridLabelRenderer().setPadding(50);
                if (method == 0) {
                    // The header is written before parsing, so it stays in the table even when
                    // parsing fails.
                    titulosTabla(method);
                    try {
                        Expression e = new Expression(result.getText().toString(), x);
                        // An empty or non-numeric field makes parseDouble or parseInt throw, which
                        // lands in the catch below.
                        a = Double.parseDouble(et1.getText().toString());
                        b = Double.parseDouble(et2.getText().toString());
                        err = Double.parseDouble(et3.getText().toString());
                        maxIteration = Integer.parseInt(et4.getText().toString());
                        double rx = (a + b) * 0.5d;
                        x.setArgumentValue(b);
                        // fa1 is f at the original b; the loop compares the sign of f at each
                        // midpoint with it to decide which end to move.
                        double fa1 = e.calculate();
                        x.setArgumentValue(a);
                        double fa = e.calculate();
                        x.setArgumentValue(b);
                        double fb = e.calculate();

                        // Equal signs at both ends mean no bracketed sign change. A product of
                        // zero, meaning a root at an end, still proceeds. The graph below is drawn
                        // in either case, with the red point at the midpoint of [a, b].
                        if ((fa * fb) > 0) {
                            Toast.makeText(getBaseContext(), "Can't do bisection with those values", Toast.LENGTH_LONG).show();
                            res1.setText("Error");
                        } else {
                            // the interval is narrowed on copies so the graph keeps the original bounds
                            x0 = a;
                            x1 = b;
                            double err1 = abs(x1 - x0);
                            int iteration = 0;
                            // Runs until the bracket width is within err or maxIteration steps are
                            // done.
                            while (err1 > err && iteration < maxIteration) {
                                iteration++;
                                // If the loop never runs (|b - a| already within err, or
                                // maxIteration of zero or less), rx keeps the midpoint of [a, b]
                                // and that value is shown and marked on the graph.
                                rx = (x0 + x1) * 0.5d;
                                x.setArgumentValue(rx);
                                double fr = e.calculate();
                                resurtInTable(iteration, x0, x1, rx, fr);
                                // f(x1) keeps the sign of f(b), because x1 only ever takes
                                // midpoints of that sign, so a match means the sign change lies in
                                // [x0, rx]. Example: f = x^2 - 4, a = 0, b = 5 gives f(b) = 21.
                                // Then rx = 2.5 has f = 2.25 > 0, so x1 = 2.5. Next rx = 1.25 has
                                // f = -2.4375, so x0 = 1.25.
                                if ((e.calculate() * fa1) > 0) {
                                    x1 = rx;
                                } else {
                                    x0 = rx;
                                }
                                err1 = abs(x1 - x0);
                            }
                            x.setArgumentValue(x0);
                            e.calculate();
                            x.setArgumentValue(x1);
                            e.calculate();
                            // Shows the last midpoint with eight decimals; String.format uses the
                            // default locale, so the decimal separator follows the device.
                            res1.setText(String.format("%.8f", rx));
                        }

                        graph.removeAllSeries();

                        // The plot range spans the original inputs whichever order they were typed
                        // in.
                        graph.getViewport().setMinX(Math.min(a, b));
                        graph.getViewport().setMaxX(Math.max(a, b));
                        dp = new DataPoint[11];
                        // The square root of the square is |b - a|. Eleven samples spaced a tenth
                        // of it start at the smaller bound, as the graph needs rising x. Example:
                        // a = 0, b = 5 gives a step of 0.5 and x = 0, 0.5, ..., 5.
                        double limit = Math.sqrt((pow(b - a, 2)));
                        double incremento = limit / 10;
                        double aux = Math.min(a, b);
                        for (int i = 0; i <= 10; i++) {
                            x.setArgumentValue(aux);
                            double fa2 = e.calculate();
                            dp[i] = new DataPoint(aux, fa2);
                            aux += incremento;
                        }
                        LineGraphSeries<DataPoint> series = new LineGraphSeries<>(dp);
                        graph.addSeries(series);
                        // x is set back to the estimate because the sampling loop moved it; the
                        // red marker needs f at rx.
                        x.setArgumentValue(rx);
                        DataPoint[] dprx = {new DataPoint(rx, e.calculate())};
                        PointsGraphSeries<DataPoint> seriesrx = new PointsGraphSeries<DataPoint>(dprx);
                        seriesrx.setColor(Color.RED);
                        graph.addSeries(seriesrx);


                    } catch (Exception et) {
                        // Any exception from parsing, iterating or plotting ends up here; rows
                        // already added stay in the table under the header.
                        res1.setText("Error");
                        Toast.makeText(getBaseContext(), "Check input data", Toast.LENGTH_LONG).show();
                    }
                }
                if (method == 1) {
                    titulosTabla(method);
                    try {
                        Expression e = new Expression(result.getText().toString(), x);
                        a = Double.parseDouble(et1.getText().toString());
                        b = Double.parseDouble(et2.getText().toString());
                        err = Double.parseDouble(et3.getText().toString());
                        maxIteration = Integer.parseInt(et4.getText().toString());
                        // fo starts at b, so with no iterations the value shown and marked is b.
                        double fo = b;
                        x.setArgumentValue(a);
                        double fa1 = e.calculate();
                        x.setArgumentValue(b);
                        double fb = e.calculate();
                        // x is still b here, so fa gets the same value as fb as the loop's
                        // starting value.
                        double fa = e.calculate();
                        // As in bisection, equal signs at a and b stop the method, but the graph
                        // is still drawn with the marker at b.
                        if ((fa1 * fb) > 0.0) {
                            Toast.makeText(getBaseContext(), "Can't do The secant with those values", Toast.LENGTH_LONG).show();
                            res1.setText("Error");
                        } else {
                            x0 = a;
                            x1 = b;
                            int iteration = 0;
                            // fa holds f(x1) of the current iteration
                            while ((abs(fa) > err) && (iteration < maxIteration)) {
                                iteration++;
                                x.setArgumentValue(x0);
                                fx0 = e.calculate();
                                // Secant step through (x0, f(x0)) and (x1, f(x1)). Example: f =
                                // x^2 - 4, a = 0, b = 5 gives 5 - (0 - 5)*21/(-4 - 21) = 5 - 4.2 =
                                // 0.8, with f(0.8) = -3.36. If f(x0) equals fa, double division
                                // gives an infinite or NaN value rather than throwing.
                                fo = x1 - ((x0 - x1) * fa) / (fx0 - fa);
                                x.setArgumentValue(fo);
                                double fr2 = e.calculate();
                                resurtInTable(iteration, x0, x1, fo, fr2);
                                // Shifts the pair so the old x1 becomes x0 and the new point
                                // becomes x1, with fa updated to f(fo) for the loop test. No
                                // bracket is kept, unlike false position.
                                x0 = x1;
                                x.setArgumentValue(fo);
                                fa = e.calculate();
                                x1 = fo;
                            }
                            res1.setText(String.format("%.8f", fo));
                        }
                        graph.removeAllSeries();
                        graph.getViewport().setMinX(Math.min(a, b));
                        graph.getViewport().setMaxX(Math.max(a, b));
                        dp = new DataPoint[11];
                        // Same eleven-sample plot over [min(a, b), max(a, b)] as in bisection.
                        double limit = Math.sqrt((pow(a - b, 2)));
                        double incremento = limit / 10;
                        double aux = Math.min(a, b);
                        for (int i = 0; i <= 10; i++) {
                            x.setArgumentValue(aux);
                            double fa2 = e.calculate();
                            dp[i] = new DataPoint(aux, fa2);
                            aux += incremento;
                        }
                        LineGraphSeries<DataPoint> series = new LineGraphSeries<>(dp);
                        graph.addSeries(series);
                        x.setArgumentValue(fo);
                        DataPoint[] dprx = {new DataPoint(fo, e.calculate())};
                        PointsGraphSeries<DataPoint> seriesrx = new PointsGraphSeries<DataPoint>(dprx);
                        seriesrx.setColor(Color.RED);
                        graph.addSeries(seriesrx);
                    } catch (Exception et) {
                        res1.setText("Error");
                        Toast.makeText(getBaseContext(), "Check input data", Toast.LENGTH_LONG).show();
                    }
                }
                if (method == 2) {
                    titulosTabla(method);
                    try {
                        Expression e = new Expression(result.getText().toString(), x);
                        a = Double.parseDouble(et1.getText().toString());
                        b = Double.parseDouble(et2.getText().toString());
                        err = Double.parseDouble(et3.getText().toString());
                        maxIteration = Integer.parseInt(et4.getText().toString());
                        x.setArgumentValue(a);
                        double fa = e.calculate();
                        x.setArgumentValue(b);
                        double fb = e.calculate();
                        e.calculate();
                        // fo starts at b, the value shown and marked if no step runs.
                        double fo = b;

                        if ((fa * fb) > 0) {
                            Toast.makeText(getBaseContext(), "Can't do The secant with those values", Toast.LENGTH_LONG).show();
                            res1.setText("Error");
                        } else {
                            x0 = a;
                            x1 = b;
                            int iteration = 0;
                            // An exception thrown during the iterations is reported by a toast
                            // only. fo keeps its last value and is still shown and plotted.
                            try {
                                // the stop test evaluates f at the last point set on x
                                while ((abs(e.calculate()) > err) && (iteration < maxIteration)) {
                                    iteration++;
                                    x.setArgumentValue(x0);
                                    fx0 = e.calculate();
                                    x.setArgumentValue(x1);
                                    fx1 = e.calculate();
                                    // Same secant formula as method 1, but on the bracketing pair.
                                    // Example: f = x^2 - 4, a = 0, b = 5 gives first fo = 0.8.
                                    // f(0.8) = -3.36 differs in sign from f(5) = 21, so x0 = 0.8.
                                    // The next fo = 5 - (0.8 - 5)*21/(-3.36 - 21), about 1.3793.
                                    fo = x1 - ((x0 - x1) * fx1) / (fx0 - fx1);
                                    x.setArgumentValue(fo);
                                    double fr2 = e.calculate();
                                    resurtInTable(iteration, x0, x1, fo, fr2);
                                    // Replacing the end whose f has the same sign as f(fo) keeps a
                                    // sign change between x0 and x1.
                                    if ((fx1 * e.calculate()) > 0) {
                                        x1 = fo;
                                    } else {
                                        x0 = fo;
                                    }
                                }
                            } catch (Exception e2) {
                                Toast.makeText(getBaseContext(), "Error", Toast.LENGTH_LONG).show();
                            }
                            res1.setText(String.format("%.8f", fo));
                        }
                        graph.removeAllSeries();
                        graph.getViewport().setMinX(Math.min(a, b));
                        graph.getViewport().setMaxX(Math.max(a, b));

                        dp = new DataPoint[11];
                        double limit = Math.sqrt((pow(a - b, 2)));
                        double incremento = limit / 10;
                        double aux = Math.min(a, b);
                        for (int i = 0; i <= 10; i++) {
                            x.setArgumentValue(aux);
                            double fa2 = e.calculate();
                            dp[i] = new DataPoint(aux, fa2);
                            aux += incremento;
                        }
                        LineGraphSeries<DataPoint> series = new LineGraphSeries<>(dp);
                        graph.addSeries(series);
                        x.setArgumentValue(fo);
                        DataPoint[] dprx = {new DataPoint(fo, e.calculate())};
                        PointsGraphSeries<DataPoint> seriesrx = new PointsGraphSeries<DataPoint>(dprx);
                        seriesrx.setColor(Color.RED);
                        graph.addSeries(seriesrx);
                    } catch (Exception et) {
                        res1.setText("Error");
                        Toast.makeText(getBaseContext(), "Check input data", Toast.LENGTH_LONG).show();
                    }
                }
                if (method == 3) {
                    titulosTabla(method);
                    try {
                        // f is built from the function field with parameter x and evaluated
                        // directly through f.calculate(value), so this branch does not use the
                        // shared Argument.
                        Function f = new Function("f", result.getText().toString(), "x");
                        Expression o = new Expression("f(x)", f);
                        // In this mode the a field holds the derivative text, relabelled f'(x) by
                        // cambioLabels. The derivative is supplied by the user, not computed.
                        Function g = new Function("df", et1.getText().toString(), "x");
                        Expression oo = new Expression("df(x)", g);
                        maxIteration = Integer.parseInt(et4.getText().toString());
                        int iteration = 1;

                        Expression e = new Expression("", x);
                        err = Double.parseDouble(et3.getText().toString());


                        // The b field holds the starting point x0. a and b are never read here, so
                        // the graph range comes from x0 and the result instead.
                        x1 = Double.parseDouble(et2.getText().toString());
                        e.setExpressionString(result.getText().toString());
                        // iteration starts at 1, so table rows are numbered from 1 and at most
                        // maxIteration steps run.
                        while ((abs(f.calculate(x1)) > err) && (iteration <= maxIteration)) {
                            fx1 = f.calculate(x1);
                            f1 = g.calculate(x1);
                            // Newton step size f(x)/f'(x); a zero derivative gives an infinite or
                            // NaN delta rather than an exception. Example: f = x^2 - 4, f' = 2*x,
                            // x0 = 5 gives delta = 21/10 = 2.1 and x1 = 2.9. Next delta =
                            // 4.41/5.8, about 0.7603, so x1 is about 2.1397.
                            delta = fx1 / f1;
                            // The row's columns are x, f(x), f'(x) and the step, matching the
                            // Newton header from titulosTabla.
                            resurtInTable(iteration, x1, fx1, f1, delta);
                            x1 = x1 - delta;
                            iteration++;
                        }
                        res1.setText(String.format("%.8f", x1));
                        // x2 re-reads the starting point so the plot can span from it to the final
                        // estimate.
                        x2 = Double.parseDouble(et2.getText().toString());
                        graph.removeAllSeries();
                        dp = new DataPoint[11];
                        double limit = 0;
                        // limit is |x1 - x2|, the distance from start to final estimate. When no
                        // step ran it is zero, and all eleven samples then fall on one x.
                        if (x1 <= x2) {
                            limit = pow(pow(x2 - x1, 2), 0.5);
                        }
                    if(x1>x2){
                        limit=pow(pow(x1-x2,2),0.5);
                    }
                        // min is the left edge and max the right edge of a window centred on the
                        // final x. Example: start 5, final 2 gives limit 3 and a window from -1
                        // to 5.
                        double max=x1+limit;
                        double min=x1-limit;
                        graph.getViewport().setMinX(min);//asigna el valor inicial del eje x
                        graph.getViewport().setMaxX(max);//asigna el valor final del eje x
                        // The width is twice the distance, so samples are a fifth of the distance
                        // apart. With the window from -1 to 5 the width is 6 and the samples are
                        // 0.6 apart.
                        limit=pow(pow(max-min, 2),0.5);//calcula la totalidad del eje x
                        double incremento=limit/10;
                        for (int i=0;i<=10;i++){
                            double fa1 = f.calculate(min);//calcula la funcion f(x) sustituendo la x por un componente de xi
                            dp[i]=new DataPoint(min,fa1);//agrega al dp el punto x,f(x)
                            min+= incremento;
                        }
                        LineGraphSeries<DataPoint> series=new LineGraphSeries<>(dp);//se crea la serie para agregar el dp(puntos de la fucnion evaluada) que sera lo que graficara
                        graph.addSeries(series);//agrega el dp a la grafica
                        DataPoint[] dprx={new DataPoint(x1,f.calculate(x1))};//se evalua la raiz en la funcion y se agregan a dprx sus valores
                        PointsGraphSeries<DataPoint> seriesrx= new PointsGraphSeries<DataPoint>(dprx);// crea una serie para los datos de dprx para agregarlo a la grafica
                        seriesrx.setColor(Color.RED);//indica el color de los la serie seriesrx
                        graph.addSeries(seriesrx);//agrega la serie seriesrx a la grafica
                    } catch (Exception et) {
                        res1.setText("Error");
                        Toast.makeText(getBaseContext(), "Check input data", Toast.LENGTH_LONG).show();
                    }
                }
            }
        });
    }

    /**
     * Adds the single menu item and returns true so the menu is shown.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu){
        super.onCreateOptionsMenu(menu);
        createMenu(menu);
        return true;
    }

    /**
     * Delegates to menuChoice without calling the superclass, so its return value is the result.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        return menuChoice(item);
    }

    /**
     * Item id 0 is the id that menuChoice matches in its first case.
     */
    private void createMenu(Menu menu){
        MenuItem mnu1 = menu.add(0, 0, Menu.NONE,"Bisection MATLAB code");//permite agregar una opcion al dropdown
        {
            mnu1.setAlphabeticShortcut('a');

        }
    }

    /**
     * Returns true only for item id 0. The up button starts MainActivity and finishes this
     * activity, then falls through to return false, as every other id does.
     */
    private boolean menuChoice(MenuItem item){
        switch (item.getItemId()){
            case 0://matlab
                Intent j=new Intent(this, moreapps.class);
                j.putExtra("jj",1);
                startActivity(j);
                Toast.makeText(this, "Bisection MATLAB code",Toast.LENGTH_LONG).show();
                return true;
            case android.R.id.home:
                Intent i= new Intent(this,MainActivity.class);
                startActivity(i);//ir a la clase seleccionada
                // finish closes this activity after MainActivity is started, so pressing back does
                // not return to it.
                finish();//cerrar clase
             break;
        }
        return false;
    }

    /**
     * Relabels the two input fields for the method position. Positions 0 to 2 set identical a and
     * b labels and hints with signed decimal entry on the a field. Position 3 turns the a field
     * into text entry for f'(x) and the b field into x0. The a field's input type is set in every
     * case, so switching back from Newton restores numeric entry. labelA, labelB, inputA and
     * inputB must be looked up first.
     */
    public void cambioLabels(int method){
        if(method==0){
            labelA.setText("a =");
            inputA.setHint("0");
            inputA.setInputType(InputType.TYPE_CLASS_NUMBER|InputType.TYPE_NUMBER_FLAG_SIGNED|InputType.TYPE_NUMBER_FLAG_DECIMAL);
            labelB.setText("b = ");
            inputB.setHint("5");
        }
        if(method==1){
            labelA.setText("a = ");
            inputA.setHint("0");
            inputA.setInputType(InputType.TYPE_CLASS_NUMBER|InputType.TYPE_NUMBER_FLAG_SIGNED|InputType.TYPE_NUMBER_FLAG_DECIMAL);
            labelB.setText("b = ");
            inputB.setHint("5");
        }
        if(method==2){
            labelA.setText("a = ");
            inputA.setHint("0");
            inputA.setInputType(InputType.TYPE_CLASS_NUMBER|InputType.TYPE_NUMBER_FLAG_SIGNED|InputType.TYPE_NUMBER_FLAG_DECIMAL);
            labelB.setText("b = ");
            inputB.setHint("5");
        }
        if(method==3){
            labelA.setText("f'(x) = ");
            inputA.setInputType(InputType.TYPE_CLASS_TEXT);
            inputA.setHint("2*x");
            // Enabled state is set only here; the other positions leave it as it was.
            labelB.setEnabled(true);
            inputB.setEnabled(true);
            labelB.setText("x0 = ");
            inputB.setHint("5");
        }
    }

    /**
     * Appends one five-cell row to tblResults: the iteration count, then four values with eight
     * decimals. For methods 0 to 2 callers pass bracket ends, estimate and f(estimate); Newton
     * passes x, f(x), f'(x) and the step. The order follows titulosTabla's header, and tblResults
     * must already be assigned by the click handler.
     */
    public void resurtInTable(int iter, double a, double b, double c, double fc){//a llenar la tabla con datos
        TableRow fila=new TableRow(this);//el this es que clase se le agrega el TableRow ya que es una contexto
        TextView text;
        text= new TextView(this);//crea y con el this se crea en que clase se creara
        text.setText(Integer.toString(iter));//pone el nuero de iteracion
        text.setGravity(Gravity.CENTER);//centra el texto
        text.setPadding(2,0,2,0);//agrega relleno alrededor del texto
        text.setBackgroundResource(R.drawable.border2);// se agrega el diseño de la tabla como fondo a la columna
        fila.addView(text);//agrega el texto a la fila, el addview es el queva agregando columna por columna

        text= new TextView(this);
        text.setText(" "+String.format("%.8f",a)+" ");
        text.setGravity(Gravity.CENTER);
        text.setPadding(10,0,10,0);
        text.setBackgroundResource(R.drawable.border2);
        fila.addView(text);

        text= new TextView(this);
        text.setText(" " + String.format("%.8f",b)+" ");
        text.setGravity(Gravity.CENTER);
        text.setBackgroundResource(R.drawable.border2);
        fila.addView(text);

        text= new TextView(this);
        text.setText(" " + String.format("%.8f", c)+" ");
        text.setGravity(Gravity.CENTER);
        text.setBackgroundResource(R.drawable.border2);
        fila.addView(text);

        text= new TextView(this);
        // The format string carries its own leading space, so this cell gets two spaces on the
        // left.
        text.setText(" " + String.format(" %.8f", fc)+" ");
        text.setGravity(Gravity.CENTER);
        text.setBackgroundResource(R.drawable.border2);
        fila.addView(text);

        tblResults.addView(fila);
    }

    /**
     * Adds the header row with the same five columns resurtInTable fills. Position 3 gets Newton
     * headings, and every other position gets the bracket headings a, b, x, f(x).
     */
    public void titulosTabla(int method){
        TableRow fila=new TableRow(this);//el this es que clase se le agrega el TableRow ya que es una contexto
        TextView text;
        text= new TextView(this);//crea y con el this se crea en que clase se creara
        text.setText(" Iterations");//numero de iteracion
        text.setGravity(Gravity.CENTER);//centra el texto
        text.setBackgroundResource(R.drawable.border2);// se agrega el diseño de la tabla como fondo a la columna
        fila.addView(text);//agrega el texto a la fila, el addview es el queva agregando columna por columna

        text= new TextView(this);
        if(method==3){
            text.setText("x");
        }else  {
            text.setText("a");
        }
        text.setGravity(Gravity.CENTER);
        text.setBackgroundResource(R.drawable.border2);
        fila.addView(text);

        text= new TextView(this);
        if(method==3){
            text.setText("f(x)");
        }else  {
            text.setText("b");
        }
        text.setGravity(Gravity.CENTER);
        text.setBackgroundResource(R.drawable.border2);
        fila.addView(text);

        text= new TextView(this);
        if (method==3){
            text.setText("f'(x)");
        }else{
            text.setText("x");
        }
        text.setGravity(Gravity.CENTER);
        text.setBackgroundResource(R.drawable.border2);
        fila.addView(text);

        text= new TextView(this);
        if(method==3){
            text.setText("f(x)/f'(x)");
        }else{
            text.setText("f(x)");
        }

        text.setGravity(Gravity.CENTER);
        text.setBackgroundResource(R.drawable.border2);
        fila.addView(text);

        tblResults.addView(fila);
    }
}
