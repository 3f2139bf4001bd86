/*
 * Shows one bundled HTML page in a WebView, chosen by an integer intent extra, beneath a
 * child-directed banner ad.
 */
package com.privelor.numericalmethodstools;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class moreapps extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_moreapps);
        AdView adView = (AdView) findViewById(R.id.adView);
        // This is the same child-directed ad request that the integration screen builds.
        AdRequest adRequest = new AdRequest.Builder()
                .tagForChildDirectedTreatment(true)
                .build();
        adView.loadAd(adRequest);
        // If the extra "jj" is missing it defaults to 0, which loads the spread page; any value
        // outside 0 to 4 loads no page at all.
        int webv= getIntent().getIntExtra("jj",0);
        WebView app=(WebView)findViewById(R.id.sp);
        WebSettings webaccess=app.getSettings();
        // The loaded pages get built-in zoom controls and are allowed to run JavaScript.
        webaccess.setBuiltInZoomControls(true);
        webaccess.setJavaScriptEnabled(true);
        if(webv==0){

            app.loadUrl("file:///android_asset/spread.html");

        }
        if(webv==1){

            app.loadUrl("file:///android_asset/Raices_bisection.html");

        }
        if(webv==2){

            app.loadUrl("file:///android_asset/formulas_supported.html");

        }
        if(webv==3){

            app.loadUrl("file:///android_asset/derivative_formulas.html");

        }
        if(webv==4){

            app.loadUrl("file:///android_asset/ODE_formulas.html");

        }
    }

}
