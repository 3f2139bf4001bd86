/*
 * Runs the Android app under Robolectric and moves between screens as a user would. open() builds
 * an activity from an intent. tapRow clicks a list row and returns the intent that the click
 * started. follow checks that the intent names the expected activity and builds that activity from
 * it. shown reads the fragment placed in R.id.flContent. The looping tests open a fresh list
 * screen for each case, so a screen finished or changed by one tap does not affect the next.
 */
package com.privelor.numericalmethodstools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** The app as the manifest joins it: start, home rows, home menu, interpolation and ODE lists. */
@RunWith(RobolectricTestRunner.class)
public class AppNavigationTest {

    static <T extends Activity> T open(Class<T> screen, Intent intent) {
        // setup() takes the activity through create, start and resume, so its views and fragments
        // exist when it is returned.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Taps row i of the screen's list (R.id.list) and returns the intent it started. */
    static Intent tapRow(Activity act, int i) {
        ListView list = (ListView) act.findViewById(R.id.list);
        // The row view comes from the list's own adapter, and the click carries the row's position
        // and id, so the list's item listener runs as it would on a real tap.
        list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getItemIdAtPosition(i));
        // Returns null when the tap started nothing.
        return shadowOf(act).getNextStartedActivity();
    }

    /** Follows the intent: the screen it names is created, and is the one expected. */
    static AppCompatActivity follow(Intent intent, Class<?> expected) {
        // The intent must name the expected activity class exactly.
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        // asSubclass fails at once if the expected class is not an AppCompatActivity.
        AppCompatActivity next = (AppCompatActivity) open(expected.asSubclass(AppCompatActivity.class), intent);
        // A screen that finished itself during setup would not count as opened; the simple name
        // serves as the failure message.
        assertFalse(expected.getSimpleName(), next.isFinishing());
        return next;
    }

    static Fragment shown(AppCompatActivity host) {
        return host.getSupportFragmentManager().findFragmentById(R.id.flContent);
    }

    @Test
    public void appStartsOnTheHomeListOfTenTopics() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof NumericalMethodsTools);
        // NumericalMethodsTools.onCreate slept 2 s of the simulated clock
        assertTrue(SystemClock.uptimeMillis() >= 2000);
        MainActivity home = open(MainActivity.class, new Intent());
        ListView list = (ListView) home.findViewById(R.id.list);
        assertEquals(10, list.getCount());
        // Each row's id equals its position, 0 through 9.
        for (int i = 0; i < 10; i++) assertEquals(i, list.getItemIdAtPosition(i));
        // Index 9 is the tenth and last row.
        TextView row = (TextView) list.getAdapter().getView(9, null, list).findViewById(R.id.title);
        assertEquals("More Apps", row.getText().toString());
        assertEquals("Numerical Methods Tools", ((Toolbar) home.findViewById(R.id.appbar)).getTitle());
    }

    @Test
    public void eachHomeRowOpensItsScreen() {
        Class<?>[] screens = {Roots.class, Main3Activity.class, ajuste_curva.class, LinearSystems.class,
                Differentiation.class, integration.class, special.class, MenuODE.class, formulas.class, moreapps.class};
        for (int i = 0; i < screens.length; i++) {
            // The home screen is rebuilt for every row, because tapping row 0 finishes it.
            MainActivity home = open(MainActivity.class, new Intent());
            follow(tapRow(home, i), screens[i]);
            // only Roots closes the home screen
            assertEquals(i == 0, home.isFinishing());
        }
    }

    @Test
    public void homeMenuItemsShareOpenPagesAndAbout() {
        MainActivity home = open(MainActivity.class, new Intent());
        Toolbar bar = (Toolbar) home.findViewById(R.id.appbar);

        // performIdentifierAction returns true only when the menu item was handled.
        assertTrue(bar.getMenu().performIdentifierAction(R.id.menu_item_share, 0));
        Intent chooser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the actual ACTION_SEND intent in its EXTRA_INTENT extra.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("A useful numerical methods app:"));

        bar.getMenu().performIdentifierAction(R.id.setting4, 0);
        Activity about = follow(shadowOf(home).getNextStartedActivity(), AboutActivity.class);
        assertEquals("Numerical Methods Tools", ((TextView) about.findViewById(R.id.about_name)).getText().toString());
        assertEquals("Version 1.0", ((TextView) about.findViewById(R.id.about_version)).getText().toString());

        bar.getMenu().performIdentifierAction(R.id.setting, 0);
        Intent formulas = shadowOf(home).getNextStartedActivity();
        // The extra "jj" = 2 picks formulas_supported.html, the third entry in the page list of
        // the next test.
        assertEquals(2, formulas.getIntExtra("jj", -1));
        Activity page = follow(formulas, moreapps.class);
        assertEquals("file:///android_asset/formulas_supported.html",
                shadowOf((android.webkit.WebView) page.findViewById(R.id.sp)).getLastLoadedUrl());

        bar.getMenu().performIdentifierAction(R.id.setting2, 0);
        Intent more = shadowOf(home).getNextStartedActivity();
        // This item starts moreapps with no "jj" extra at all.
        assertFalse(more.hasExtra("jj"));
        follow(more, moreapps.class);

        // the interstitial never loads: setting3 only logs
        assertTrue(bar.getMenu().performIdentifierAction(R.id.setting3, 0));
        assertNull(shadowOf(home).getNextStartedActivity());
        // The message is the first log entry under the tag "TAG".
        assertEquals("The interstitial wasn't loaded yet.", ShadowLog.getLogsForTag("TAG").get(0).msg);
    }

    @Test
    public void eachPageOfMoreappsIsAnAsset() throws Exception {
        String[] pages = {"spread.html", "Raices_bisection.html", "formulas_supported.html",
                "derivative_formulas.html", "ODE_formulas.html"};
        for (int jj = 0; jj < pages.length; jj++) {
            // The "jj" extra indexes the pages array, so row jj must load pages[jj].
            moreapps page = open(moreapps.class, new Intent().putExtra("jj", jj));
            assertEquals("file:///android_asset/" + pages[jj],
                    shadowOf((android.webkit.WebView) page.findViewById(R.id.sp)).getLastLoadedUrl());
            // Opening the asset throws an IOException if no such file is packaged, so the URL
            // above points at a real asset.
            page.getAssets().open(pages[jj]).close();
        }
    }

    @Test
    public void eachInterpolationEntryShowsItsFragment() {
        Class<?>[] fragments = {Lineal_Fragment.class, Bilineal_fragment.class, Cuadratic_fragment.class,
                Lagrange_fragment.class, Spline_Fragment.class};
        for (int i = 0; i < fragments.length; i++) {
            Main3Activity list = open(Main3Activity.class, new Intent());
            Intent intent = tapRow(list, i);
            // The tap stores the row index under "index" in the private preferences file
            // "ListItem" before MainInt starts.
            assertEquals(i, list.getSharedPreferences("ListItem", 0).getInt("index", -1));
            // Every interpolation row opens MainInt; the fragment it shows must match the row
            // tapped.
            Fragment shown = shown(follow(intent, MainInt.class));
            assertEquals(fragments[i], shown.getClass());
            // A non-null view shows that the fragment created its layout, not just that it was
            // added.
            assertNotNull(shown.getView());
        }
    }

    @Test
    public void eachOdeEntryShowsItsScreen() {
        Class<?>[] fragments = {Lode.class, ode2.class, ode3.class, SecOde.class};
        for (int i = 0; i < fragments.length; i++) {
            MenuODE list = open(MenuODE.class, new Intent());
            // Every ODE row opens MainODE, which must show the fragment belonging to that row.
            Fragment shown = shown(follow(tapRow(list, i), MainODE.class));
            assertEquals(fragments[i], shown.getClass());
            assertNotNull(shown.getView());
        }
    }
}
