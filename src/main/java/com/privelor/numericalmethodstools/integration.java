/*
 * Numerically integrates a function of x that the user types, over bounds a and b, with one of
 * four rules chosen from a spinner, then plots that function. onCreate only wires up the toolbar,
 * the banner ad and the spinner; the button's click handler does all the work. It parses the
 * expression into an mXparser Expression bound to a single Argument x, and each rule sets x and
 * calls calculate once per sample point. Every rule writes its total to the result view, and all
 * but Simpson's also list each subinterval's area in two text columns. Bad input ends in one catch
 * that shows "Error".
 */
package com.privelor.numericalmethodstools;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.jjoe64.graphview.GraphView;
import com.jjoe64.graphview.series.DataPoint;
import com.jjoe64.graphview.series.LineGraphSeries;

import java.util.Arrays;

import org.mariuszgromada.math.mxparser.Argument;
import org.mariuszgromada.math.mxparser.Expression;

public class integration extends AppCompatActivity {
    WebView webView;
    /**
     * The order fixes the spinner positions the click handler tests: 0 rectangle, 1 midpoint, 2
     * trapezoid, 3 Simpson.
     */
    String[] methods = {"Rectangle Method", "Midpoint Method", "Trapezoidal Method", "Simpson's Method"};
    /**
     * getMetrics fills this once in onCreate; the click handler reads the same values later, so
     * they reflect the display at creation.
     */
    DisplayMetrics displayMetrics = new DisplayMetrics();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_integration);
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int height = displayMetrics.heightPixels;
        int width = displayMetrics.widthPixels;
        Log.d("myTag", String.valueOf(width));

        //log the height of the screen in pixels

        Log.d("myTag2", String.valueOf(height));

        Toolbar myToolbar = (Toolbar) findViewById(R.id.appbar);
        setSupportActionBar(myToolbar);
        // The up arrow this enables reaches menuChoice as android.R.id.home.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        AdView adView = (AdView) findViewById(R.id.adView);
        // Marks the banner's ad request as child-directed before loading it.
        AdRequest adRequest = new AdRequest.Builder()
                .tagForChildDirectedTreatment(true)
                .build();
        adView.loadAd(adRequest);

        Button btn=(Button)findViewById(R.id.inte);

        final  Spinner spin = (Spinner)findViewById(R.id.list1);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this,android.R.layout.simple_list_item_1,methods);
        spin.setAdapter(adapter);

        spin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                int getVal = adapterView.getSelectedItemPosition();
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });


        btn.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View view) {
                // The rule is read fresh on each click, and the position maps directly onto the
                // order of the methods array.
                int selectedMethod =spin.getSelectedItemPosition();
                EditText fx=(EditText)findViewById(R.id.fx);
                EditText at=(EditText)findViewById(R.id.at);
                EditText bt=(EditText)findViewById(R.id.bt);
                EditText nt=(EditText)findViewById(R.id.nt);
                TextView den=(TextView)findViewById(R.id.TR);
                TextView iterat=(TextView)findViewById(R.id.ite);
                TextView error=(TextView)findViewById(R.id.x);
                // One Argument is shared by every branch, so each sample must set its value before
                // calculate is called.
                Argument x = new Argument("x");
                GraphView graph=(GraphView)findViewById(R.id.graph);
                graph.getViewport().setXAxisBoundsManual(true);
                // setText resets both columns to their headers, so rows from an earlier click do
                // not pile up under the newly appended ones.
                iterat.setText("Intervals");
                error.setText(" Value");

                int height = displayMetrics.heightPixels;


                int width = displayMetrics.widthPixels;


                // Only the name x is declared to the parser, so the typed function may use x as
                // its one variable.
                Expression e = new Expression(fx.getText().toString(),x);

                try{
                // parseDouble throws NumberFormatException on empty or non-numeric text; the catch at
                // the end reports it.
                final double k=Double.parseDouble(at.getText().toString());
                final double m=Double.parseDouble(bt.getText().toString());
                // A whole count only: 4.5 would give width (b-a)/4.5 but five passes, past b.
                double interval=Integer.parseInt(nt.getText().toString());

                // Taking min and max lets the x-axis span the range correctly even when b is typed
                // smaller than a.
                graph.getViewport().setMinX(Math.min(k,m));
                graph.getViewport().setMaxX(Math.max(k,m));

                graph.getGridLabelRenderer().setPadding(50);
                int iteration=0;






                // Every branch starts from sum 0. When b is less than a the step is negative, so
                // the total is signed: a=2, b=0 gives the negative of the a=0, b=2 result.
                double MP,f,sum=0;
                if(selectedMethod==0){
                    // Left-endpoint rule. For a=0, b=2, n=4 the step is 0.5 and f is sampled at 0,
                    // 0.5, 1 and 1.5, each value times 0.5. For n of 0 or less the loop never runs
                    // and 0.000000 is shown.
                    double deltaXvalues=(m-k)/interval;

                    for (int i=0;i<interval;i++) {

                        x.setArgumentValue(k +i*deltaXvalues);
                        MP= e.calculate() * deltaXvalues;
                        sum=sum+MP;
                        iteration++;
                        // Appends one row per subinterval: its number in the left column and its
                        // slice area, to eight decimals, in the right.
                        iterat.append(String.format("\n"+iteration ));
                        error.append(String.format("\n %.8f",MP));

                    }

                    den.setText(String.format("%.6f", sum));
                    graph.removeAllSeries();
                    // Eleven plot points from the smaller bound, stepping |b-a|/10; for a=0, b=2 the
                    // step is 0.2 and the last x is 2.0. sqrt(pow(...)) is the absolute value, so
                    // points always step rightwards, as the graph needs.
                    DataPoint[] yr = new DataPoint[11];
                    double x1=Math.min(k,m);

                    for(int i=0;i<11;i++){
                        x.setArgumentValue(x1);
                        f=e.calculate();
                        yr[i]=new DataPoint(x1,f);
                        x1=x1+((Math.sqrt(Math.pow((k-m),2))/10));
                    }
                    LineGraphSeries<DataPoint> points = new LineGraphSeries<>(yr);
                    graph.addSeries(points);
                }
                if(selectedMethod==1){
                    double deltaXvalues=(m-k)/interval;

                    int MPiteration=0;


                    for (int i=0;i<interval;i++) {

                        // Shifting by half a step samples the centre of each slice; for a=0, b=2,
                        // n=4 that is 0.25, 0.75, 1.25 and 1.75.
                        x.setArgumentValue(k +(i+0.5)*deltaXvalues);
                        MP= e.calculate() * deltaXvalues;
                        MPiteration++;
                        iterat.append(String.format("\n"+MPiteration ));
                        error.append(String.format("\n %.8f",MP));
                        sum=sum+MP;

                    }

                    den.setText(String.format("%.6f", sum));
                    graph.removeAllSeries();
                    DataPoint[] yr = new DataPoint[11];
                    double x1=Math.min(k,m);

                    for(int i=0;i<11;i++){
                        x.setArgumentValue(x1);
                        f=e.calculate();
                        yr[i]=new DataPoint(x1,f);
                        x1=x1+((Math.sqrt(Math.pow((k-m),2))/10));
                    }
                    LineGraphSeries<DataPoint> points = new LineGraphSeries<>(yr);
                    graph.addSeries(points);
                }
                if(selectedMethod==2){
                    double deltaXvalues=(m-k)/interval;
                    int Titeration=0;

                    for (int i=0;i<interval;i++) {

                        // Each slice is the mean of f at its two ends times the step. For f=x²,
                        // a=0, b=2, n=2 the slices are (0+1)·0.5=0.5 and (1+4)·0.5=2.5, for a
                        // total of 3.
                        x.setArgumentValue(k +i*deltaXvalues);
                        double T1= e.calculate();
                        x.setArgumentValue(k +(i+1)*deltaXvalues);
                        double T2= e.calculate();
                        T1=T1+T2;
                        T1=deltaXvalues*0.5*T1;
                        sum=sum+T1;
                        Titeration++;
                        iterat.append(String.format("\n"+Titeration ));
                        error.append(String.format("\n %.8f",T1));

                    }

                    den.setText(String.format("%.6f", sum));
                    graph.removeAllSeries();
                    DataPoint[] yr = new DataPoint[11];
                    double x1=Math.min(k,m);

                    for(int i=0;i<11;i++){
                        x.setArgumentValue(x1);
                        f=e.calculate();
                        yr[i]=new DataPoint(x1,f);
                        x1=x1+((Math.sqrt(Math.pow((k-m),2))/10));
                    }
                    LineGraphSeries<DataPoint> points = new LineGraphSeries<>(yr);
                    graph.addSeries(points);
                }
                if(selectedMethod==3) {
                    double deltaXvalues = (m - k) / interval;
                    // Fewer than three subintervals, or equal bounds, stop here with NaN and a
                    // toast, leaving the graph as it was; n=2 is refused even though it is even.
                    if (interval < 3 || deltaXvalues == 0) {

                        den.setText("NaN");
                        Toast.makeText(getBaseContext(), "Need at least 3 subintervals", Toast.LENGTH_SHORT).show();
                    }
                    else if ((interval % 2) == 0) {
                        x.setArgumentValue(k);
                        e.calculate();
                        x.setArgumentValue(m);
                        e.calculate();

                        // Applies the 1/3 rule over consecutive pairs of subintervals, with
                        // weights 1, 4, 1 times step/3. For n=4, i takes 0 and 2, covering points
                        // 0–2 and 2–4; the bound i < n-1 stops before a pair would run past b.
                        for (int i = 0; i < interval - 1; i += 2) {
                            x.setArgumentValue((i * deltaXvalues + k));
                            double s1 = e.calculate();
                            x.setArgumentValue(((i + 1) * deltaXvalues + k));
                            double s15 = e.calculate();
                            x.setArgumentValue(((i + 2) * deltaXvalues + k));
                            double s2 = e.calculate();
                            sum = sum + (s1 + s15 * 4 + s2) * deltaXvalues / 3;

                        }


                        den.setText(String.format("%.6f", sum));
                        graph.removeAllSeries();
                        DataPoint[] yr = new DataPoint[11];
                        double x1=Math.min(k,m);

                        for(int i=0;i<11;i++){
                            x.setArgumentValue(x1);
                            f=e.calculate();
                            yr[i]=new DataPoint(x1,f);
                            x1=x1+((Math.sqrt(Math.pow((k-m),2))/10));
                        }
                        LineGraphSeries<DataPoint> points = new LineGraphSeries<>(yr);
                        graph.addSeries(points);

                    }


                    else {
                        // Simpson's 3/8 rule on the first three subintervals, 1/3 rule on the rest
                            x.setArgumentValue(k);
                            // Weights 1, 3, 3, 1 over the first four points, scaled by 3·step/8
                            // below. This leaves an even number of subintervals for the 1/3 loop:
                            // for n=5, two remain.
                            double sum1  = e.calculate();
                            x.setArgumentValue(k+deltaXvalues);
                            sum1  = e.calculate()*3 + sum1;
                            x.setArgumentValue(k+deltaXvalues*2);
                            sum1  = e.calculate()*3 + sum1;
                            x.setArgumentValue(k+deltaXvalues*3);
                            sum1  = e.calculate() + sum1;

                        double sum2  = (deltaXvalues*3*sum1)/8;

                        // From point 3 the pairs continue as in the even branch. For n=5, i is 3
                        // only, covering points 3–5; for n=3 the loop never runs and the 3/8 part
                        // alone is the result.
                        for (int i = 3; i < interval - 1; i += 2) {
                            x.setArgumentValue((i * deltaXvalues + k));
                            double s1 = e.calculate();
                            x.setArgumentValue(((i + 1) * deltaXvalues + k));
                            double sqw = e.calculate();
                            x.setArgumentValue(((i + 2) * deltaXvalues + k));
                            double s2 = e.calculate();
                            sum2 = sum2 + (s1 + sqw * 4 + s2) * deltaXvalues / 3;
                        }
                            // This branch keeps its total in sum2; sum is never added to here.
                            den.setText(String.format("%.6f", sum2));
                        graph.removeAllSeries();
                        DataPoint[] yr = new DataPoint[11];
                        double x1=Math.min(k,m);

                        for(int i=0;i<11;i++){
                            x.setArgumentValue(x1);
                            f=e.calculate();
                            yr[i]=new DataPoint(x1,f);
                            x1=x1+((Math.sqrt(Math.pow((k-m),2))/10));
                        }
                        LineGraphSeries<DataPoint> points = new LineGraphSeries<>(yr);
                        graph.addSeries(points);


                    }
                }
                final double[] values=new double[50];
                final double[] yValues=new double[50];
                double x1=k;

                for(int i=0;i<50;i++){


                    x.setArgumentValue(x1); //set in expression
                    f=e.calculate();
                    values[i]=x1;
                    yValues[i]=f;
                    x1=x1+((Math.sqrt(Math.pow((k-m),2))/50));

                }
                String first=Arrays.toString(values);
                String first2=Arrays.toString(yValues);

                }catch(Exception ex){
                    // Any exception in the try, including a number-parsing failure, shows "Error"
                    // in place of the result, while the column headers set before the try remain.
                    den.setText("Error");
                    Toast.makeText(getBaseContext(), "Check input data", Toast.LENGTH_LONG).show();
                }
            }
        });

    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        createMenu(menu);
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return menuChoice(item);
    }

    private  boolean menuChoice(MenuItem item){
        int id = item.getItemId();
        // The up arrow opens MainActivity and finishes this activity; the method returns false in
        // every case, including this one.
        if (id== android.R.id.home ){
            Intent i = new Intent(this,MainActivity.class);
            startActivity(i);
            finish();
        }
        return false;
    }
    private void createMenu(Menu menu) {
    }
}
