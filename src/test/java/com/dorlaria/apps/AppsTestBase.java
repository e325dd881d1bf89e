/*
 * Test helpers for the apps-area screens, built on Robolectric. home() signs in, builds
 * MainActivity and returns only once its list holds the expected number of rows. The other helpers
 * work on any screen whose list has the id recycler_view: row() scrolls a position into view and
 * returns its item view, and tile(), scrollToEnd() and the tests all build on it. Refresh and
 * scroll callbacks are reached through reflection, because the views would otherwise need touch
 * gestures. homeController is shared static state that each home() call overwrites.
 */
package com.dorlaria.apps;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.chinasie.vchatplus.project012.R;
import com.dorlaria.AppTest;
import com.dorlaria.sie.activity.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/** Helpers of the apps-area tests: the apps home as MainActivity shows it, rows, taps. */
abstract class AppsTestBase extends AppTest {
    /**
     * The controller of the most recent home() call, so a test can drive that home's lifecycle
     * later (for example, destroying it to count observers).
     */
    static ActivityController<MainActivity> homeController;

    /** Signs in and returns the apps home (MainActivity's first tab) once its rows have come. */
    static MainActivity home(String account, int rows) {
        signIn(account, "123456");
        homeController = Robolectric.buildActivity(MainActivity.class).setup().visible();
        MainActivity main = homeController.get();
        RecyclerView grid = main.findViewById(R.id.recycler_view);
        // The row count must match exactly. A home that settles on more or fewer rows never
        // satisfies this condition.
        waitUntil(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == rows);
        return main;
    }

    /** The activity an intent (explicit or by action) resolves to, built and shown. */
    static <T extends Activity> T open(Class<T> type, Activity from, Intent intent) {
        // The class is looked up through the package manager, so an intent that names only an
        // action is checked against what it would really launch, not just against its component.
        assertEquals(type.getName(), intent.resolveActivity(from.getPackageManager()).getClassName());
        return Robolectric.buildActivity(type, intent).setup().visible().get();
    }

    /**
     * Scrolls first because findViewHolderForAdapterPosition only returns holders for laid-out
     * rows. The position is an adapter position, so header rows count too.
     */
    static View row(Activity screen, int position) {
        RecyclerView rv = screen.findViewById(R.id.recycler_view);
        rv.scrollToPosition(position);
        waitUntil(() -> rv.findViewHolderForAdapterPosition(position) != null);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The home tile showing an app name. */
    static View tile(Activity home, String name) {
        RecyclerView rv = home.findViewById(R.id.recycler_view);
        // Scrolls through every position in turn. Rows without a txt_app_title (ticker, news) fail
        // the null check and are skipped. The first matching title wins.
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            View v = row(home, i);
            TextView title = v.findViewById(R.id.txt_app_title);
            // contentEquals compares against the CharSequence directly, so spans in the title do
            // not stop a match.
            if (title != null && name.contentEquals(title.getText())) {
                return v;
            }
        }
        throw new AssertionError("no tile " + name);
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    static Intent started(Activity from) {
        return waitForStarted(from);
    }

    /**
     * Calls the layout's private listener directly, which is the same onRefresh a pull gesture
     * ends in. It relies on the support library keeping the field name mListener.
     */
    static void pullToRefresh(Activity screen) throws Exception {
        Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
        f.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) f.get(screen.findViewById(R.id.swipe_refresh_layout))).onRefresh();
    }

    /** Scrolls a list to its last row and lets it come to rest, as a fling does. */
    static void scrollToEnd(Activity screen) throws Exception {
        RecyclerView rv = screen.findViewById(R.id.recycler_view);
        // Reaching the last position through row() lays it out. The reflective call then tells
        // scroll listeners that scrolling has stopped, which is the event load-more logic reacts
        // to.
        row(screen, rv.getAdapter().getItemCount() - 1);
        Method m = RecyclerView.class.getDeclaredMethod("dispatchOnScrollStateChanged", int.class);
        m.setAccessible(true);
        m.invoke(rv, RecyclerView.SCROLL_STATE_IDLE);
    }

    static void offline() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network info, connectivity checks in the app see no connection for the
        // rest of the test.
        shadowOf(cm).setActiveNetworkInfo(null);
    }

    /**
     * Formats a string resource with the given arguments, so toasts can be compared to the app's
     * own text.
     */
    static String s(int id, Object... args) {
        return RuntimeEnvironment.getApplication().getString(id, args);
    }
}
