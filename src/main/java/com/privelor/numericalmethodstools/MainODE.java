package com.privelor.numericalmethodstools;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

/**
 * Hosts one ODE fragment in flContent, picked by the int extra "index" that MenuODE sends: 0 Lode,
 * 1 ode2, 2 ode3, 3 SecOde.
 */
public class MainODE extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_ode);
        AdView mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().tagForChildDirectedTreatment(true)
                .build();
        mAdView.loadAd(adRequest);
        Toolbar appbar = (Toolbar) findViewById(R.id.appbar);
        setSupportActionBar(appbar);
        // The up arrow arrives as android.R.id.home in menuChoice.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // A fresh start only: a recreated activity keeps the fragment the system restored.
        if (savedInstanceState == null) cargarFragment(getIntent().getIntExtra("index", 0));
    }

    public void cargarFragment(int index) {
        // A missing extra gives 0, so Lode is the default. Any value outside 0 to 3 leaves
        // flContent empty.
        Fragment fragment = null;
        if (index == 0) fragment = new Lode();
        if (index == 1) fragment = new ode2();
        if (index == 2) fragment = new ode3();
        if (index == 3) fragment = new SecOde();
        if (fragment != null) {
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            // replace, not add, so flContent never holds more than one fragment.
            fragmentTransaction.replace(R.id.flContent, fragment);
            fragmentTransaction.commit();
        }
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

    private void createMenu(Menu menu) {
        // Item id 0 (second argument) is the value that case 0 in menuChoice matches on.
        menu.add(0, 0, 0, "Formulas").setAlphabeticShortcut('a');
    }

    private boolean menuChoice(MenuItem item) {
        switch (item.getItemId()) {
            case 0: {
                // jj 4 makes moreapps load ODE_formulas.html, as from MenuODE.
                Intent intent = new Intent(this, moreapps.class);
                intent.putExtra("jj", 4);
                startActivity(intent);
                return true;
            }
            // Up opens MainActivity and finishes this screen.
            case android.R.id.home:
                Intent Kloss = new Intent(this, MainActivity.class);
                startActivity(Kloss);
                finish();
                break;
        }
        return false;
    }
}
