/*
 * Lists four ODE solver choices. Tapping a row starts MainODE with an "index" extra equal to the
 * row position (0 to 3) and shows a short toast with that row's label. The options menu holds a
 * single "Formulas" item, which opens moreapps with "jj" set to 4. The toolbar's up arrow starts
 * MainActivity and closes this screen.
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
import android.widget.ListView;
import android.widget.Toast;

/**
 * Menu of ODE solver screens. Each row opens MainODE, which shows its fragment.
 */
public class MenuODE extends AppCompatActivity {
    /**
     * The order of these labels matters: a row's position becomes the index sent to MainODE, so
     * reordering them changes which solver each row opens.
     */
    String Act1[]={"Single ODE","Two coupled system ODE","Three coupled system ODE","Single Second Order ODE"};
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu_ode);
        Toolbar appbar = (Toolbar) findViewById(R.id.appbar);

// At this point tell Android that you want your Toolbar (appbar),
// to take on the role actually being used as an AppBar
        setSupportActionBar(appbar);

// We want the App Icon (which is in the toolbar) to be Tappable
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        ListView list= (ListView) findViewById(R.id.list);

        list.setAdapter(new ArrayAdapter(this, android.R.layout.simple_list_item_1, Act1));

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // Build Intent for showing details screen
                int position1=(int)parent.getItemIdAtPosition(position);
                // For an ArrayAdapter the item id equals the row position, so position1 equals
                // position; tapping the third row gives 2 and sends index 2.
                if(position1==0){
                    Intent intent = new Intent(MenuODE.this, MainODE.class).putExtra("index", 0);
                    startActivity(intent);
                    Toast.makeText(MenuODE.this,"Single ODE", Toast.LENGTH_SHORT).show();

                }
                if(position1==1){
                    Intent intent = new Intent(MenuODE.this, MainODE.class).putExtra("index", 1);
                    startActivity(intent);
                    Toast.makeText(MenuODE.this,"Two coupled system ODE", Toast.LENGTH_SHORT).show();

                }
                if(position1==2){
                    Intent intent = new Intent(MenuODE.this, MainODE.class).putExtra("index", 2);
                    startActivity(intent);
                    Toast.makeText(MenuODE.this,"Three coupled system ODE", Toast.LENGTH_SHORT).show();

                }
                if(position1==3){
                    Intent intent = new Intent(MenuODE.this, MainODE.class).putExtra("index", 3);
                    startActivity(intent);
                    Toast.makeText(MenuODE.this,"Single Second Order ODE", Toast.LENGTH_SHORT).show();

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



    private void createMenu(Menu menu) {

        // Item id 0 is the value that case 0 in menuChoice matches, so the two must change
        // together.
        menu.add(0,0,0,"Formulas").setAlphabeticShortcut('a');
    }

    private boolean menuChoice(MenuItem item) {
        int id = item.getItemId();
        switch(id) {

            // Returning true marks the item as handled; the home case instead breaks and falls
            // through to return false, even after it has started MainActivity.
            case 0: {
                Intent intent = new Intent(this, moreapps.class);
                intent.putExtra("jj",4);

                startActivity(intent);

                return true;

            }

            case android.R.id.home:


                Intent Kloss = new Intent(this, MainActivity.class);
                startActivity(Kloss);
                // finish removes this screen from the back stack, so pressing Back from
                // MainActivity does not come back to this menu.
                finish();
                break;
        }
        return false;
    }

}
