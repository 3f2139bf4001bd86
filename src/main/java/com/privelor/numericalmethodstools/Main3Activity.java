/*
 * Shows a list of five interpolation methods. Tapping one saves its position under the key index
 * in the private ListItem preferences and then starts MainInt, with nothing put on the Intent
 * itself.
 */
package com.privelor.numericalmethodstools;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.google.android.gms.ads.InterstitialAd;

public class Main3Activity extends AppCompatActivity {
    private ListView listView;
    /**
     * Preferences file ListItem, opened in onCreate and written on each tap.
     */
    SharedPreferences listItem;

    /**
     * Labels in list order. The stored index is the position in this array.
     */
    String[] Act1 = {"Lineal","Bilineal","Quadratic","Lagrange Polynomial","Cubic Spline"};
    private InterstitialAd mInterstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main3);

        listItem=getSharedPreferences("ListItem",MODE_PRIVATE);

        listView = (ListView) findViewById(R.id.list);

        final ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,android.R.layout.simple_list_item_1, Act1);
        listView.setAdapter(adapter);
        Toolbar myChildToolbar =
                (Toolbar) findViewById(R.id.my_toolbar);
        setSupportActionBar(myChildToolbar);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent,  View view, int position, long id) {
                SharedPreferences.Editor LiItemEditor = listItem.edit();
                LiItemEditor.putInt("index",position);
                // commit() writes synchronously, so the index is stored before MainInt is started.
                LiItemEditor.commit();
                Intent myIntent = new Intent(Main3Activity.this, MainInt.class);
                Main3Activity.this.startActivity(myIntent);
            }
        });
       }
}
