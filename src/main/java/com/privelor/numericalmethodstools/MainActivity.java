/*
 * Home screen. It loads a banner ad and an interstitial ad, fills the main list from
 * CustomListAdapter and opens one topic activity per tapped item. The adapter's item id, not the
 * position, chooses the target, with ids 0 to 9 each mapped to one activity. The toolbar menu
 * offers sharing a text message, an about screen and two entries that open moreapps. It also has
 * one entry that shows the interstitial if it has loaded.
 */
package com.privelor.numericalmethodstools;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

public class MainActivity extends AppCompatActivity {
    /**
     * Interstitial created and first loaded in onCreate, reloaded whenever one is closed, and
     * shown only from the setting3 menu item.
     */
    private InterstitialAd mInterstitialAd;

    String[] Act1 = {"Root equations", "Interpolation", "Curve Fitting", "Linear Systems", "Numerical differentiation","Numerical Integration","Special functions","Ordinary Differential Equations"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        AdView mAdView = (AdView) findViewById(R.id.adView);

        AdRequest adRequest = new AdRequest.Builder().tagForChildDirectedTreatment(true)

                .build();
        mAdView.loadAd(adRequest);

        mInterstitialAd = new InterstitialAd(this);

        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");

        // Loading starts at once so an ad may be ready by the time the menu item is chosen.
        // setting3 checks isLoaded() before calling show().
        mInterstitialAd.loadAd(new AdRequest.Builder().build());
        mInterstitialAd.setAdListener(new AdListener() {

            @Override

            public void onAdClosed() {

                // An interstitial can be shown only once, so a new one is requested after each
                // close to keep one ready for the next tap.
                mInterstitialAd.loadAd(new AdRequest.Builder().build());

            }

        });

        Toolbar myChildToolbar =
                (Toolbar) findViewById(R.id.appbar);
        setSupportActionBar(myChildToolbar);
        ListView listView = (ListView) findViewById(R.id.list);
        listView.setAdapter(new CustomListAdapter(this));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter's item id selects the screen. Because the targets are a chain of
                // ifs, an id outside 0 to 9 does nothing.
                int x = (int) parent.getItemIdAtPosition(position);

                if (x == 0) {
                    Intent i = new Intent(MainActivity.this, Roots.class);
                    startActivity(i);
                    // Only the Roots entry finishes this activity, so pressing Back from Roots
                    // does not return to this list, while the other entries do.
                    finish();
                }
                if (x == 1) {
                    Intent i = new Intent(MainActivity.this, Main3Activity.class);
                    startActivity(i);
                }
                    if (x == 2) {
                        Intent i = new Intent(MainActivity.this, ajuste_curva.class);
                        startActivity(i);
                    }

                    if (x == 3) {
                        Intent i = new Intent(MainActivity.this, LinearSystems.class);
                        startActivity(i);
                    }
                    if (x == 4) {
                        Intent i = new Intent(MainActivity.this, Differentiation.class);
                        startActivity(i);
                    }
                    if (x == 5) {
                        Intent i = new Intent(MainActivity.this, integration.class);
                        startActivity(i);
                    }
                        if (x == 6) {
                            Intent i = new Intent(MainActivity.this, special.class);
                            startActivity(i);
                        }

                        if (x == 7) {
                            Intent i = new Intent(MainActivity.this, MenuODE.class);
                            startActivity(i);
                        }
                            if (x == 8) {
                                Intent i = new Intent(MainActivity.this, formulas.class);
                                startActivity(i);
                                // These last two entries also show a short toast right after the
                                // new activity is started.
                                Toast.makeText(MainActivity.this, "Formulas Supported", Toast.LENGTH_SHORT).show();
                            }

                                if (x == 9) {
                                    Intent i = new Intent(MainActivity.this, moreapps.class);
                                    startActivity(i);
                                    Toast.makeText(MainActivity.this, "More Apps", Toast.LENGTH_SHORT).show();
                                }




            }
        });

    }

    // call the inflater to insert the items in the toolbar
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.main, menu);

        return true;

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // switch statement to define which toolbar item was pressed

        // The itemId represents the id of the selected option

        switch (item.getItemId()) {

            case R.id.menu_item_share:

                // The shared message is built from constant strings only and does not depend on
                // any state.
                String concat = "A useful numerical methods app:\n" +

                        "https://play.google.com/store/apps/details?id=com.example.numericalmethodstools&hl=es_419" + "\n- " + "Sample Studio";

                Intent share = new Intent();

                share.setAction(Intent.ACTION_SEND);

                share.putExtra(android.content.Intent.EXTRA_TEXT, concat);

                share.setType("text/plain");

                // createChooser lets the user pick the receiving app each time, even when a
                // default handler exists for ACTION_SEND.
                startActivity(Intent.createChooser(share, "Share with"));

                return true;

            case R.id.setting4:

                Intent intent = new Intent(this, AboutActivity.class);

                startActivity(intent);



                return true;

            case R.id.setting:
                    Intent intent2 = new Intent(this, moreapps.class);
                    // Apart from the toast text, this extra jj = 2 is the only difference from the
                    // setting2 entry, which starts moreapps with no extra.
                    intent2.putExtra("jj",2);
                    startActivity(intent2);
                    Toast.makeText(this, "Formulas Supported", Toast.LENGTH_SHORT).show();


                return true;
            case R.id.setting2:
                    Intent intent1 = new Intent(this, moreapps.class);
                    startActivity(intent1);
                    Toast.makeText(this, "More Apps", Toast.LENGTH_SHORT).show();



                return true;
            case R.id.setting3:
                    // show() is called only after isLoaded(). Otherwise the tap only writes a
                    // debug log and nothing appears.
                    if (mInterstitialAd.isLoaded()) {
                        mInterstitialAd.show();
                    } else {
                        Log.d("TAG", "The interstitial wasn't loaded yet.");
                    }


                return true;



            default:

                // Ids not handled here are passed to the superclass so its default menu handling
                // still applies.
                return super.onOptionsItemSelected(item);

        }

    }

}
