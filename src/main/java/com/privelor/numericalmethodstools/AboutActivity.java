/*
 * Shows an About screen with the app's label and version, read from the installed package when the
 * screen is created; Up returns to MainActivity.
 */
package com.privelor.numericalmethodstools;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.TextView;

/**
 * Shows the app's name and version, both read from the installed package.
 */
public class AboutActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        Toolbar appbar = (Toolbar) findViewById(R.id.appbar);
        // The toolbar must be installed as the action bar before getSupportActionBar is used on
        // the next line.
        setSupportActionBar(appbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        TextView name = (TextView) findViewById(R.id.about_name);
        TextView version = (TextView) findViewById(R.id.about_version);
        PackageManager pm = getPackageManager();
        try {
            PackageInfo info = pm.getPackageInfo(getPackageName(), 0);
            name.setText(info.applicationInfo.loadLabel(pm));
            // getString substitutes versionName as the single format argument of the version
            // resource.
            version.setText(getString(R.string.version, info.versionName));
        } catch (PackageManager.NameNotFoundException e) {
            // If the package lookup fails, the name falls back to the app_name string and the
            // version text keeps whatever the layout gives it.
            name.setText(R.string.app_name);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up opens MainActivity and closes this screen, as the other screens do.
        if (item.getItemId() == android.R.id.home) {
            startActivity(new Intent(this, MainActivity.class));
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
