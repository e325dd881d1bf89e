/*
 * Shared setup for the contacts tests. openContactTab signs in, starts the main activity, switches
 * to the contacts tab, drains the main looper, and waits until the list holds more than its
 * header. The other helpers read started intents from the activity or application queue, build the
 * next activity from an intent, force a layout on a 1080 by 4000 window, and tick a row's check
 * box.
 */
package com.dorlaria.contact;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.dorlaria.AppTest;
import com.dorlaria.R;
import com.dorlaria.app.BaseApp;
import com.dorlaria.sie.activity.MainActivity;

import org.robolectric.Robolectric;

/** Signs in and opens the contacts tab, which loads the user's contacts from the stand-in into the local database. */
public abstract class ContactTestBase extends AppTest {

    protected static MainActivity openContactTab(String account) {
        signIn(account, "123456");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tab_main_contact).performClick();
        // Runs what the tab switch posted to the main thread before polling starts.
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = (ListView) main.findViewById(R.id.list_contact);
        // More than one item is required, since the header row alone counts as one.
        waitUntil(() -> list.getAdapter().getCount() > 1);
        return main;
    }

    /** The activity the given one started, built and shown. */
    protected static <T extends Activity> T next(Activity from, Class<T> type) {
        // Each call takes one intent off the activity's queue, so a second call returns the next
        // started activity.
        Intent intent = shadowOf(from).getNextStartedActivity();
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The activity started from the application context (user detail). */
    protected static Intent appStarted() {
        return shadowOf((Application) BaseApp.getInstance().getApplicationInstance()).getNextStartedActivity();
    }

    protected static void layout(Activity activity) {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        // Robolectric does not lay views out itself. This forced pass is what creates list
        // children and pager pages.
        root.layout(0, 0, 1080, 4000);
    }

    /** Clicks the check box of a row of a list of TagScanTreeAdapter rows. */
    protected static void tick(ListView list, int position) {
        // Clicks on a freshly built row view from the adapter, so the list needs no layout first.
        list.getAdapter().getView(position, null, list).findViewById(R.id.checkbox_select).performClick();
    }
}
