/*
 * Launches the app as a launcher would and prints a summary of the home screen instead of
 * asserting anything. It asks the package manager for the launch intent, loads the activity class
 * named there and builds it through Robolectric. It then writes the application class, that
 * activity, the toolbar title and each row of the home list to standard output. The test fails
 * only if one of these steps throws.
 */
package com.privelor.numericalmethodstools;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app under Robolectric as a launcher would, from the manifest's MAIN/LAUNCHER entry,
 * and prints what the home screen shows. Run it with:
 * mvn -B -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // asSubclass throws ClassCastException at once if the launch entry names something other
        // than an Activity.
        Class<? extends Activity> launcher =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity home = Robolectric.buildActivity(launcher, launch).setup().get();

        StringBuilder out = new StringBuilder("\n");
        out.append(app.getClass().getSimpleName()).append(" started ")
                .append(launcher.getSimpleName()).append('\n');
        out.append("[").append(((Toolbar) home.findViewById(R.id.appbar)).getTitle()).append("]\n");
        ListAdapter rows = ((ListView) home.findViewById(R.id.list)).getAdapter();
        // Each row prints its adapter item id right-aligned in two columns, then the item's
        // toString.
        for (int i = 0; i < rows.getCount(); i++) {
            out.append(String.format("%2d  %s%n", rows.getItemId(i), rows.getItem(i)));
        }
        System.out.println(out);
    }
}
