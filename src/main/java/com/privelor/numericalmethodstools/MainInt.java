package com.privelor.numericalmethodstools;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

/**
 * Hosts one interpolation fragment in flContent, picked by the "index" value stored in the
 * "ListItem" preferences.
 */
public class MainInt extends AppCompatActivity  {
    SharedPreferences listItem;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_int);
        AdView mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().tagForChildDirectedTreatment(true)//AQUI COLOCAMOS LAS CARACTERISTICA PARA LOS NIÑOS
                .build();
        mAdView.loadAd(adRequest);

        // Must be assigned before cargarFragment runs at the end of onCreate, which reads it.
        listItem= getSharedPreferences("ListItem",MODE_PRIVATE);
        Toolbar appbar = (Toolbar) findViewById(R.id.appbar);

// At this point tell Android that you want your Toolbar (appbar),
// to take on the role actually being used as an AppBar
        setSupportActionBar(appbar);

// We want the App Icon (which is in the toolbar) to be Tappable
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Runs on a fresh start only: a recreated activity keeps the fragment the system restored,
        // with what the user typed.
        if (savedInstanceState == null) cargarFragment();
    }
    public void cargarFragment(){//CARGA EL LAYOUT de acuerdo al tipo de operacion seleccionado
            // A missing key gives 0, so the linear fragment is the default. Any value outside 0 to
            // 4 leaves flContent empty.
            int listitem=  listItem.getInt("index", 0);
        if(listitem==0){
        Lineal_Fragment lineal=new Lineal_Fragment();
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            // replace, not add, so flContent never holds more than one fragment, even when this
            // method runs again.
            fragmentTransaction.replace(R.id.flContent,lineal);
            fragmentTransaction.commit();

    }
        if(listitem==1){
            Bilineal_fragment bilineal_fragment=new Bilineal_fragment();
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.flContent,bilineal_fragment);
            fragmentTransaction.commit();
        }
        if(listitem==2){
            Cuadratic_fragment cuadratic_fragment=new Cuadratic_fragment();
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.flContent,cuadratic_fragment);
            fragmentTransaction.commit();
        }
        if(listitem==3){
            Lagrange_fragment lagrange_fragment=new Lagrange_fragment();
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.flContent,lagrange_fragment);
            fragmentTransaction.commit();
        }
        if(listitem==4){
            Spline_Fragment spline=new Spline_Fragment();
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.flContent,spline);
            fragmentTransaction.commit();
        }

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        createMenu(menu);
        // Returning true lets the options menu be shown, even though createMenu adds no items
        // here.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return menuChoice(item);
    }



    private void createMenu(Menu menu) {
    }

    private boolean menuChoice(MenuItem item) {
        int id = item.getItemId();
        switch(id) {

            case 0: {
                Intent intent = new Intent(this, moreapps.class);
                intent.putExtra("jj",1);

                startActivity(intent);
                Toast.makeText(this,"Bisection MATLAB code",Toast.LENGTH_LONG).show();
                return true;
            }

            // The Up arrow enabled in onCreate lands here. This case opens MainActivity and
            // finishes this screen, so back does not return to it. It then falls through to return
            // false.
            case android.R.id.home:


                Intent Kloss = new Intent(this, MainActivity.class);
                startActivity(Kloss);
                finish();
                break;
        }
        return false;
    }}
