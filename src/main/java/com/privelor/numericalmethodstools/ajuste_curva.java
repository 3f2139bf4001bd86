/*
 * Fits a curve to (x, y) points the user types in and plots it. The user enters a point count and
 * presses the table button to build that many x/y input rows. They then pick one of four models
 * from the spinner, with the seek bar choosing degree 2 or 3 for the polynomial one, and press
 * calculate. The calculate handler reads the rows stored in the xx and yy fields, plots the raw
 * points and calls calculos. That method fits the model by least squares, renders the equation as
 * a jqMath page in the WebView and returns 100 sampled curve points for a line series.
 */
package com.privelor.numericalmethodstools;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.jjoe64.graphview.GraphView;
import com.jjoe64.graphview.series.DataPoint;
import com.jjoe64.graphview.series.LineGraphSeries;
import com.jjoe64.graphview.series.PointsGraphSeries;

import java.text.DecimalFormat;
import java.util.Collections;
import java.util.Vector;

import org.apache.commons.math3.fitting.PolynomialCurveFitter;
import org.apache.commons.math3.fitting.WeightedObservedPoints;

public class ajuste_curva extends AppCompatActivity {

    /**
     * Spinner labels; their positions 0 to 3 are the metodo codes that calculos branches on, so
     * this order must match those branches.
     */
    String[] methods = {"Linear", "Polynomial", "Exponential", "Logarithmic"};
    /**
     * Input cells for x and y, replaced each time the table button rebuilds the grid and read by
     * index in the calculate handler; null until the table is first built.
     */
    EditText[] xx;
    EditText[] yy;
    EditText grad;
    SeekBar seekBar;
    WebView formula;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ajuste_curva);
        Toolbar appBar = (Toolbar) findViewById(R.id.appbar);
        setSupportActionBar(appBar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000");

        AdView mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        Button tableButton = (Button) findViewById(R.id.inteR);
        Button calcButton = (Button) findViewById(R.id.calcu);
        final TableLayout tab = (TableLayout) findViewById(R.id.TableRe);
        // Clears the table container so the activity starts with no input rows until the table
        // button is pressed.
        tab.removeAllViews();
        TableRow row1 = new TableRow(this);

        TextView puntos = new TextView(this);
        final Spinner methodsl = (Spinner) findViewById(R.id.list1);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, methods);
        methodsl.setAdapter(adapter);

        seekBar = (SeekBar) findViewById(R.id.seekbar1);
        seekBar.setProgress(0);
        // With max 1 the bar has only positions 0 and 1; the listener writes 2 or 3 into the grade
        // field, which the calculate handler parses as the polynomial degree.
        seekBar.setMax(1);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Polynomial degree is 2 or 3
                EditText grade = (EditText) findViewById(R.id.grade);
                grade.setText(String.valueOf(progress + 2));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });


        // Rebuilds the input grid as a header row plus one numbered row per point, with signed
        // decimal x and y fields. An empty or non-integer count throws in parseInt and a negative
        // one throws when the arrays are sized, both ending in the toast; a count of zero leaves
        // only the header.
        tableButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    TableLayout tab = (TableLayout) findViewById(R.id.TableRe);
                    tab.removeAllViews();
                    TableRow row0 = new TableRow(ajuste_curva.this);

                    TextView dat = new TextView(ajuste_curva.this);
                    dat.setText("Data ");
                    dat.setTextColor(Color.BLACK);
                    row0.addView(dat);

                    TextView x = new TextView(ajuste_curva.this);
                    x.setText("                   x                   ");
                    x.setTextColor(Color.BLACK);
                    row0.addView(x);

                    TextView y = new TextView(ajuste_curva.this);
                    y.setText("                   y                   ");
                    y.setTextColor(Color.BLACK);
                    row0.addView(y);

                    tab.addView(row0);

                    EditText npt = (EditText) findViewById(R.id.ng);
                    int ngr = Integer.parseInt(npt.getText().toString());

                    final TextView[] data;
                    final TableRow[] rows = new TableRow[ngr];
                    final EditText[] xx, yy;
                    data = new TextView[ngr];
                    xx = new EditText[ngr];
                    yy = new EditText[ngr];
                    for (int index = 0; index < ngr; index++) {
                        rows[index] = new TableRow(ajuste_curva.this);

                        data[index] = new TextView(ajuste_curva.this);
                        String datn = (index + 1) + "";

                        data[index].setText(datn);
                        data[index].setTextColor(Color.BLACK);

                        xx[index] = new EditText(ajuste_curva.this);
                        yy[index] = new EditText(ajuste_curva.this);

                        xx[index].setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                        yy[index].setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                        xx[index].setId(index);
                        yy[index].setId(index);
                        xx[index].setTextColor(Color.BLACK);
                        yy[index].setTextColor(Color.BLACK);

                        rows[index].addView(data[index]);
                        rows[index].addView(xx[index]);
                        rows[index].addView(yy[index]);
                        tab.addView(rows[index]);
                    }
                    // The calculate handler sees the new cells only through these fields; this
                    // runs after every row is built, so a failure partway keeps the previous
                    // arrays.
                    ajuste_curva.this.xx = xx;
                    ajuste_curva.this.yy = yy;

                } catch (Exception e) {
                    Toast.makeText(ajuste_curva.this, "Check input data", Toast.LENGTH_LONG).show();
                }
            }
        });


        methodsl.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Only position 1, Polynomial, enables the seek bar; the other models all fit a
                // straight line, directly or after a log transform, so they never use the degree.
                int metodo = methodsl.getSelectedItemPosition();
                grad = (EditText) findViewById(R.id.grade);
                if (metodo == 1) {
                    seekBar.setEnabled(true);
                } else {
                    seekBar.setEnabled(false);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        // Reads the count and degree afresh, then indexes xx and yy up to that count; if the table
        // was never built, or the count was raised after building it, the read throws and the
        // toast replaces the plot.
        calcButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    GraphView graph = (GraphView) findViewById(R.id.graph);
                    // Cleared first, so a calculation that fails leaves an empty graph rather than
                    // the previous fit.
                    graph.removeAllSeries();
                    EditText npt = (EditText) findViewById(R.id.ng);
                    EditText grad = (EditText) findViewById(R.id.grade);
                    int ngr = Integer.parseInt(npt.getText().toString());
                    int grado = Integer.parseInt(grad.getText().toString());
                    double[] x = new double[ngr];
                    double[] y = new double[ngr];
                    for (int i = 0; i < ngr; i++) {
                        x[i] = Double.parseDouble(xx[i].getText().toString());
                        y[i] = Double.parseDouble(yy[i].getText().toString());
                    }
                    int sel = methodsl.getSelectedItemPosition();
                    DataPoint[] pointEcu = new DataPoint[ngr];
                    for (int i = 0; i < ngr; i++) {
                        pointEcu[i] = new DataPoint(x[i], y[i]);
                    }
                    // Raw data is drawn as unconnected points; the fitted curve is added
                    // afterwards as a line series.
                    PointsGraphSeries<DataPoint> series3 = new PointsGraphSeries<DataPoint>(pointEcu);
                    graph.addSeries(series3);

                    double[][] respu = calculos(sel, grado, ngr, x, y);

                    // calculos always returns 100 rows, so exactly 100 curve points are plotted.
                    DataPoint[] point2 = new DataPoint[100];
                    for (int i = 0; i < 100; i++) {
                        point2[i] = new DataPoint(respu[i][0], respu[i][1]);
                    }
                    LineGraphSeries<DataPoint> series2 = new LineGraphSeries<DataPoint>(point2);
                    graph.addSeries(series2);
                } catch (Exception ex) {
                    Toast m = Toast.makeText(ajuste_curva.this, "Check input data", Toast.LENGTH_LONG);
                    m.show();
                }
            }
        });
    }

        //Menu
        @Override
        public boolean onCreateOptionsMenu(Menu menu) {
            super.onCreateOptionsMenu(menu);
            createMenu(menu);
            return true;
        }


        private void createMenu(Menu menu) {

        }

        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
            return menuChoice(item);
        }

        /**
         * Up navigation starts MainActivity and then finishes this activity so it does not stay
         * underneath.
         */
        private boolean menuChoice(MenuItem item) {
            switch (item.getItemId()) {
                case android.R.id.home:
                    Intent intent = new Intent(this, MainActivity.class);
                    startActivity(intent);
                    finish();
            }
            return false;
        }





    /**
     * Fits the chosen model to the ngr points, shows its equation in the formula WebView and
     * returns a 100 by 2 array of (x, fitted y) samples. metodo follows the methods array, and
     * grado is read only for metodo 1, where degrees 2 and 3 are handled. Samples start at the
     * smallest x and step by (max - min) / 100; for x spanning 0 to 10 the step is 0.1 and the
     * samples are 0, 0.1, ..., 9.9.
     */
    public double[][] calculos(int metodo,int grado,int ngr,double[] x,double[] y){
        formula = (WebView) findViewById(R.id.formula);
        formula.getSettings().setJavaScriptEnabled(true);
        String html;

        double respuesta[][] = new double[100][2];
        // The x values are boxed into a Vector only to find the range with Collections.max and
        // min; with ngr 0 the collection is empty and max throws NoSuchElementException.
        Vector avx = new Vector();
        for (int atr = 0; atr < ngr; atr++) {
            Double val = new Double(x[atr]);
            avx.add(val);
        }

        Double valmax = (Double) Collections.max(avx);
        Double valmin = (Double) Collections.min(avx);
        double max = valmax.doubleValue();
        double min = valmin.doubleValue();
        double pax = (max - min) / 100;
        // The first sample x is set here; each branch fills its y, then walks x forward by pax for
        // the other 99 rows.
        respuesta[0][0]=min;
        /* Ajuste Lineal */
        if(metodo==0){
            WeightedObservedPoints ecuacion = new WeightedObservedPoints();
            for (int ii = 0; ii < ngr; ii++) {
                ecuacion.add(x[ii],y[ii]);
            }
            // A degree-1 fit returns coefficients lowest power first, so ecu[0] is the intercept
            // and ecu[1] the slope.
            double[] ecu=(PolynomialCurveFitter.create(1)).fit(ecuacion.toList());

            System.out.println(ecu[0]);
            System.out.println(ecu[1]);
            System.out.println("  ");

            DecimalFormat p = new DecimalFormat("#.0000");
            String cero = p.format(ecu[0]);
            // A plus is prefixed only for non-negative intercepts because DecimalFormat already
            // writes the minus for negative ones; slope 2 and intercept -1 render as
            // y=2.0000x-1.0000.
            cero = ecu[0] >= 0 ? ("+"+cero):cero;
            String primer = p.format(ecu[1]);

            // The page loads the jqMath stylesheet and scripts from the app assets, which typeset
            // the $$...$$ span as an equation; JavaScript was enabled above for this.
            html = "<html><head><link rel='stylesheet' href='file:///android_asset/mathscribe/jqmath-0.4.3.css'><script src = 'file:///android_asset/mathscribe/jquery-1.4.3.min.js'></script><script src = 'file:///android_asset/mathscribe/jqmath-etc-0.4.6.min.js'></script></head><body>$$y="+primer+"x"+cero+"$$<p></p></body></html>";

            formula.loadDataWithBaseURL("", html, "text/html", "UTF-8", "");


            respuesta[0][1]=(ecu[1]*respuesta[0][0])+ecu[0];
            for(int i=1;i<100;i++){
                respuesta[i][0]= respuesta[i-1][0]+pax;
                respuesta[i][1]=(ecu[1]*respuesta[i][0])+ecu[0];
            }
        }
        /* Ajuste Polinomial */
        if(metodo==1){
            WeightedObservedPoints ecuacion = new WeightedObservedPoints();
            for (int ii = 0; ii < ngr; ii++) {
                ecuacion.add(x[ii],y[ii]);
            }
            // ecu holds grado + 1 coefficients, lowest power first, so degree 2 fills ecu[0] to
            // ecu[2] and degree 3 adds the cubic coefficient in ecu[3].
            double[] ecu=(PolynomialCurveFitter.create(grado)).fit(ecuacion.toList());
            System.out.println(ecu[0]);
            System.out.println(ecu[1]);
            System.out.println(ecu[2]);
            System.out.println("  ");

            /* 2nd degree */
            DecimalFormat p = new DecimalFormat("#.0000");
            if(grado==2){
                // Signs are kept as separate strings because each coefficient is appended straight
                // after the previous term; negative values already carry their minus from the
                // format.
                String signoCero = ecu[0] >= 0 ? "+" : "";
                String signoPrimer = ecu[1] >= 0 ? "+" : "";
                String cero = p.format(ecu[0]);
                String primer = p.format(ecu[1]);

                html = "<html><head><link rel='stylesheet' href='file:///android_asset/mathscribe/jqmath-0.4.3.css'><script src = 'file:///android_asset/mathscribe/jquery-1.4.3.min.js'></script><script src = 'file:///android_asset/mathscribe/jqmath-etc-0.4.6.min.js'></script></head><body>$$y="+p.format(ecu[2])+"x^2"+signoPrimer+primer+"x"+signoCero+cero+"$$<p></p></body></html>";

                formula.loadDataWithBaseURL("", html, "text/html", "UTF-8", "");

                respuesta[0][1]=(ecu[2]*Math.pow(respuesta[0][0],2))+(ecu[1]*respuesta[0][0])+ecu[0];
                for (int i = 1; i < 100; i++) {
                    respuesta[i][0] = respuesta[i - 1][0] + pax;
                    respuesta[i][1] = ((ecu[2] * Math.pow(respuesta[i][0], 2)) + (ecu[1] * respuesta[i][0]) + ecu[0]);
                }
            }
            /* 3rd degree */
            if(grado==3){
                String signoCero = ecu[0] >= 0 ? "+" : "";
                String signoPrimer = ecu[1] >= 0 ? "+" : "";
                String signoSegun = ecu[2] >= 0 ? "+" : "";

                String cero = p.format(ecu[0]);
                String primer = p.format(ecu[1]);
                String segun = p.format(ecu[2]);

                html = "<html><head><link rel='stylesheet' href='file:///android_asset/mathscribe/jqmath-0.4.3.css'><script src = 'file:///android_asset/mathscribe/jquery-1.4.3.min.js'></script><script src = 'file:///android_asset/mathscribe/jqmath-etc-0.4.6.min.js'></script></head><body>$$y="+p.format(ecu[3])+"x^3"+signoSegun+segun+"x^2"+signoPrimer+primer+"x"+signoCero+cero+"$$<p></p></body></html>";

                formula.loadDataWithBaseURL("", html, "text/html", "UTF-8", "");

                respuesta[0][1]=(ecu[3]*Math.pow(respuesta[0][0],3))+(ecu[2]*Math.pow(respuesta[0][0],2))+(ecu[1]*respuesta[0][0])+ecu[0];
                for (int i = 1; i < 100; i++) {
                    respuesta[i][0] = respuesta[i - 1][0] + pax;
                    respuesta[i][1] = (ecu[3]*Math.pow(respuesta[i][0],3))+(ecu[2]*Math.pow(respuesta[i][0],2))+(ecu[1]*respuesta[i][0])+ecu[0];
                }
            }
        }
        /* Ajuste Exponencial*/
        if(metodo==2){
            WeightedObservedPoints ecuacion = new WeightedObservedPoints();
            for (int ii = 0; ii < ngr; ii++) {
                // The model y = A e^{bx} becomes ln y = ln A + b x, so a straight-line fit on (x,
                // ln y) gives ln A in ecu[0] and b in ecu[1]; a y of zero gives an infinite log
                // and a negative y gives NaN.
                ecuacion.add(x[ii],Math.log(y[ii]));
            }
            double[] ecu=(PolynomialCurveFitter.create(1)).fit(ecuacion.toList());

            System.out.println(ecu[0]);
            System.out.println(ecu[1]);
            System.out.println("  ");

            DecimalFormat p = new DecimalFormat("#.0000");
            // The shown coefficient is A = exp(ecu[0]); for example ecu[0] = ln 2 prints 2.0000.
            String cero = p.format(Math.exp(ecu[0]));
            String primer = p.format(ecu[1]);

            html = "<html><head><link rel='stylesheet' href='file:///android_asset/mathscribe/jqmath-0.4.3.css'><script src = 'file:///android_asset/mathscribe/jquery-1.4.3.min.js'></script><script src = 'file:///android_asset/mathscribe/jqmath-etc-0.4.6.min.js'></script></head><body>$$y="+cero+"e^{"+primer+"x}$$<p></p></body></html>";

            formula.loadDataWithBaseURL("", html, "text/html", "UTF-8", "");


            // A is computed once, and each sample is A times e to the power b times x.
            double primero=Math.exp(ecu[0]);
            respuesta[0][1]=Math.exp(ecu[1]*respuesta[0][0])*primero;
            for(int i=1;i<100;i++){
                respuesta[i][0]= respuesta[i-1][0]+pax;
                respuesta[i][1]=Math.exp(ecu[1]*respuesta[i][0])*primero;
            }
        }
        /* Ajuste Logarítmico*/
        if(metodo==3){
            WeightedObservedPoints ecuacion = new WeightedObservedPoints();
            for (int ii = 0; ii < ngr; ii++) {
                // The model y = a + b ln x is a straight-line fit on (ln x, y), giving a in ecu[0]
                // and b in ecu[1]; an x of zero makes the log infinite and a negative x makes it
                // NaN.
                ecuacion.add(Math.log(x[ii]),y[ii]);
            }
            double[] ecu=(PolynomialCurveFitter.create(1)).fit(ecuacion.toList());
            System.out.println(ecu[0]);
            System.out.println(ecu[1]);
            System.out.println("  ");

            DecimalFormat p = new DecimalFormat("#.0000");
            String cero = p.format(ecu[0]);
            cero = ecu[0] >= 0 ? ("+"+cero):cero;
            String primer = p.format(ecu[1]);

            html = "<html><head><link rel='stylesheet' href='file:///android_asset/mathscribe/jqmath-0.4.3.css'><script src = 'file:///android_asset/mathscribe/jquery-1.4.3.min.js'></script><script src = 'file:///android_asset/mathscribe/jqmath-etc-0.4.6.min.js'></script></head><body>$$y="+primer+"ln(x)"+cero+"$$<p></p></body></html>";

            formula.loadDataWithBaseURL("", html, "text/html", "UTF-8", "");


            // Each sample is evaluated at ln of its x, the same transform used for the fit.
            respuesta[0][1]=(ecu[1]*Math.log(respuesta[0][0]))+ecu[0];
            for(int i=1;i<100;i++){
                respuesta[i][0]= respuesta[i-1][0]+pax;
                respuesta[i][1]=(ecu[1]*Math.log(respuesta[i][0]))+ecu[0];
            }
        }
        return respuesta;
    }
}
