/*
 * Computes special functions from user input on an Android screen: each of five buttons reads its
 * own text fields, evaluates one function and writes the value into its own result view, or shows
 * "Error" and a toast when parsing throws. Gamma and Beta values, and the factorials inside the
 * series, come from the shared static GammaLn by exponentiating its logarithm. A spinner picks
 * whether the series button computes Si(x) or Ci(x), and that selection is read again at click
 * time. Laguerre and Hermite polynomials come from three-term recurrences, and the toolbar's up
 * arrow returns to MainActivity.
 */
package com.privelor.numericalmethodstools;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class special extends AppCompatActivity {
    /**
     * Sums the power series of the Bessel function of the first kind of order nu, taking k! and
     * Gamma(k+nu+1) as exp(GammaLn). Terms are added until one is at most 1e-10 in size, and the
     * term that ends the loop is still included. Example: x = 0, nu = 0 gives term 1 at k = 0
     * (Math.pow(0,0) is 1), then 0 at k = 1, so the result is 1.
     */
    public static double BessekJ(double x,double nu){
        int k=0;
        double sum=0.0,term;
        do{
            term=Math.pow(-1,k)*Math.pow((0.5*x),(2*k+nu))/Math.exp(GammaLn(k+1))/Math.exp(GammaLn(k+nu+1));
            sum=sum+term;
            k++;
        }while (Math.abs(term)>1.e-10);
        return sum;


    }
    // Lanczos approximation of ln(Gamma(x))
    public static double GammaLn(double x){
        // Fourteen coefficients, one per loop pass below, where cof[j] is divided by x + j + 1.
        double[] cof={57.1562356658629235,-59.5979603554754912,
        14.1360979747417471,-0.49191381609762019,.339946499848118887e-4,
                .465236289270485756e-4,-.983744753048795646e-4,.158088703224912494e-3,
                -.210264441724104883e-3,.217439618115212643e-3,-.164318106536763890e-3,
                .844182239838527433e-4,-.261908384015814087e-4,.368991826595316234e-5};

        double ser=0.9999999999999971,stp=2.5066282746310007,gln;

        double tmp,x1;
        int j;



        x1=x;
        // The same shifted value is used in the log and then subtracted, so tmp = (x + 0.5)·ln(x +
        // 5.2421875) − (x + 5.2421875).
        tmp=x1+5.2421875;
        tmp=(x1+0.5)*Math.log(tmp)-tmp;
        // x1 is incremented before each division, so the denominators run from x + 1 to x + 14.
        for (j=0;j<14;j++){
            x1++;
            ser+=cof[j]/x1;
        }
        // The final division uses the original x, not x1. Example: x = 5 gives about ln 24, so exp
        // of the result is about 24.
        gln=tmp+Math.log(stp*ser/x);
        return gln;
    }
    /**
     * Spinner labels; their order fixes which index the series button treats as Si (0) and Ci (1).
     */
    String[] methods={"Si(x)","Ci(x)"};
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_special);
        // The request is tagged for child-directed treatment before it is loaded into the banner.
        final AdView mAdView = (AdView) findViewById(R.id.adView);
        AdRequest request = new AdRequest.Builder()
                .tagForChildDirectedTreatment(true)
                .build();

        mAdView.loadAd(request);
        Toolbar appBar= (Toolbar) findViewById(R.id.appbar);
        // Making the toolbar the action bar lets its up arrow arrive in onOptionsItemSelected as
        // android.R.id.home.
        setSupportActionBar(appBar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        final TextView BF=(TextView) findViewById(R.id.BF);
        Button gamma=(Button)findViewById(R.id.gamma);
        Button beta=(Button)findViewById(R.id.beta);
        Button bes=(Button)findViewById(R.id.besel);
        Button lague=(Button)findViewById(R.id.lague);
        Button Her=(Button)findViewById(R.id.Her);
        final Spinner methodsl=(Spinner)findViewById(R.id.list1);
        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item,methods);
        methodsl.setAdapter(spinnerArrayAdapter);
        methodsl.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Only the label changes here; the series button reads the spinner index itself
                // when clicked, so label and computation follow the same selection.
                int select=adapterView.getSelectedItemPosition();
                if (select==0) {
                    BF.setText("Si(x) = ");
                }
                if (select==1) {
                    BF.setText("Ci(x) = ");
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        gamma.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Views are looked up on every click. A negative x only raises a toast and leaves
                // the previous result, while x = 0 passes the check.
                EditText Vx=(EditText)findViewById(R.id.vx);
                TextView res=(TextView)findViewById(R.id.resul);
                double x,sol;
                try{
                    x=Double.parseDouble(Vx.getText().toString());
                    if (x<0){
                        Toast.makeText(getBaseContext(),"x must be > 0",Toast.LENGTH_LONG).show();
                    }else {

                        // For x = 5 this shows about 2.4000000000E+01.
                        sol=Math.exp(GammaLn(x));
                        res.setText(String.format("%.10E",sol));
                    }

                }catch (Exception e){
                    res.setText("Error");
                    Toast.makeText(getBaseContext(),"Check input data",Toast.LENGTH_LONG).show();
                }
            }
        });
        beta.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EditText Vx=(EditText)findViewById(R.id.bx);
                EditText Vy=(EditText)findViewById(R.id.by);
                TextView res=(TextView)findViewById(R.id.bres);
                double x,y,sol;
                try{
                    x=Double.parseDouble(Vx.getText().toString());
                    y=Double.parseDouble(Vy.getText().toString());
                    if (x<0||y<0){
                        Toast.makeText(getBaseContext(),"x and y must be > 0",Toast.LENGTH_LONG).show();
                    }else {

                        // Beta is formed as exp(ln Γ(x) + ln Γ(y) − ln Γ(x+y)), so the three Gamma
                        // values are never formed separately; x = 2, y = 3 gives exp(0 + ln 2 − ln
                        // 24) = 1/12.
                        sol=Math.exp(GammaLn(x)+GammaLn(y)-GammaLn(x+y));
                        res.setText(String.format("%."+10+"e",sol));
                    }
                }catch (Exception e){
                    res.setText("Error");
                    Toast.makeText(getBaseContext(),"Check input data",Toast.LENGTH_LONG).show();
                }
            }
        });
        bes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The spinner index is read at click time; an index other than 0 or 1 leaves the
                // result view unchanged.
                int sel=methodsl.getSelectedItemPosition();
                EditText Vx=(EditText)findViewById(R.id.besx);
                TextView res=(TextView)findViewById(R.id.Jres);
                double x,term,sum,sol=0.0;
                int n;
                try{
                    x=Double.parseDouble(Vx.getText().toString());
                    if (sel==0){

                        n=0;
                        sum=0.0;
                        do {
                            // Si term: (−1)^n x^(2n+1) / ((2n+1)·(2n+1)!), with the factorial
                            // taken as exp(GammaLn(2n+2)). For x = 1 the first terms are 1 and
                            // −1/18, and the loop ends once a term is at most 1e-10 in size.
                            term=Math.pow(-1.0,n)*Math.pow(x,(2.0*n+1))/(2.0*n+1)/Math.exp(GammaLn((2.0*n+2)));
                            sum=sum+term;
                            n++;
                        }while (Math.abs(term)>1.e-10);
                        sol=sum;
                        res.setText(String.format("%.12e",sol));

                    }
                    if (sel==1){
                        n=1;
                        sum=0.0;
                        do {
                            // Ci terms start at n = 1: (−1)^n x^(2n) / (2n·(2n)!), with the
                            // factorial taken as exp(GammaLn(2n+1)); for x = 1 the first term is
                            // −1/4.
                            term=Math.pow(-1.0,n)*Math.pow(x,(2.0*n))/(2.0*n)/Math.exp(GammaLn((2.0*n+1)));
                            sum=sum+term;
                            n++;
                        }while (Math.abs(term)>1.e-10);
                        // The series is completed by adding ln(x) and a fixed constant. For x ≤ 0,
                        // Math.log returns NaN or −Infinity instead of throwing, so no error toast
                        // appears.
                        sol=Math.log(x)+0.5772156649015329+sum;
                        res.setText(String.format("%.12e",sol));

                    }
                }catch (Exception e){
                    res.setText("Error");
                    Toast.makeText(getBaseContext(),"Check input data",Toast.LENGTH_LONG).show();
                }
            }
        });
        lague.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EditText Vx=(EditText)findViewById(R.id.Lx);
                EditText Vn=(EditText)findViewById(R.id.Ln);
                TextView res=(TextView)findViewById(R.id.Lres);
                double x,sol=0.0,Lam0,Lam1,Lam2;
                int n,j;
                try{
                    x=Double.parseDouble(Vx.getText().toString());
                    n=Integer.parseInt(Vn.getText().toString());
                    // Lam2 and Lam0 hold L(j−1) and L(j), starting at L0 = 1 and L1 = 1 − x.
                    Lam2=1.0;
                    Lam0=1.0-x;
                    Lam1=(x*x-4.0*x+2.0)/2.0;
                    // The sign check comes after parsing, so unparsable text fails first with
                    // Error; a negative n returns and leaves the old result.
                    if (n<0){
                        Toast.makeText(getBaseContext(),"n must be >= 0",Toast.LENGTH_LONG).show();
                        return;
                    }
                    if (n==0){
                        res.setText(String.format("%.12e",1.0));
                    }else if (n==1){
                        res.setText(String.format("%.12e",Lam0));
                    }else {
                        j=1;
                        // Each pass applies L(j+1) = ((2j+1−x)·L(j) − j·L(j−1))/(j+1) and shifts
                        // the pair up, so n − 1 passes leave L(n) in Lam1. Example n = 2, x = 1:
                        // ((3−1)·0 − 1·1)/2 = −0.5.
                        while (j<n){
                            Lam1=((2.0*j+1-x)*Lam0-j*Lam2)/(j+1);
                            Lam2=Lam0;
                            Lam0=Lam1;
                            j++;
                        }
                        sol=Lam1;
                        res.setText(String.format("%.12e",sol));
                    }

                }catch (Exception e){
                    res.setText("Error");
                    Toast.makeText(getBaseContext(),"Check input data",Toast.LENGTH_LONG).show();
                }
            }
        });
        Her.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EditText Vx=(EditText)findViewById(R.id.Hx);
                EditText Vn=(EditText)findViewById(R.id.Hn);
                TextView res=(TextView)findViewById(R.id.Hres);
                double x,sol=0.0,Hmu0,Hmu1,Hmu2;
                int n,j;
                try{
                    x=Double.parseDouble(Vx.getText().toString());
                    n=Integer.parseInt(Vn.getText().toString());
                    Hmu2=1.0;
                    // Hmu1 stays fixed at 2x and is the multiplier in every pass, while Hmu2 and
                    // Hmu0 hold H(j−1) and H(j).
                    Hmu1=2.0*x;
                    Hmu0=Hmu1;
                    if (n<0){
                        Toast.makeText(getBaseContext(),"n must be >= 0",Toast.LENGTH_LONG).show();
                        return;
                    }
                    if (n==0){
                        res.setText(String.format("%.12e",1.0));
                    }else if (n==1){
                        res.setText(String.format("%.12e",Hmu1));
                    }else {
                        j=1;
                        // H(j+1) = 2x*H(j) - 2j*H(j-1)
                        while (j<n){
                            // Example n = 2, x = 1: sol = 2·2 − 2·1·1 = 2. After n − 1 passes, sol
                            // holds H(n).
                            sol=Hmu1*Hmu0-2.0*j*Hmu2;
                            j++;
                            Hmu2=Hmu0;
                            Hmu0=sol;
                        }
                        res.setText(String.format("%.12e",sol));
                    }

                }catch (Exception e){
                    res.setText("Error");
                    Toast.makeText(getBaseContext(),"Check input data",Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // createMenu adds nothing, but returning true still lets the options menu be displayed.
        super.onCreateOptionsMenu(menu);
        createMenu(menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return menuChoice(item);
    }

    /**
     * Up navigation starts MainActivity and finishes this screen. Every path returns false,
     * including after home is handled.
     */
    private boolean menuChoice(MenuItem item) {
        switch (item.getItemId()) {
            //HOME BUTTON
            case android.R.id.home:
                startActivity(new Intent(this, MainActivity.class));
                finish();
                break;
        }
        return false;
    }
    private void createMenu(Menu menu) {
    }
}
