/*
 * Resets the "mails" and "mailAccounts" server tables from a seed file before every test, and
 * gives the mail tests helpers that build screens under Robolectric, read list rows, text and
 * recipient tags off them, drive scrolling and pull-to-refresh, and look up mail rows by owner and
 * folder. A test reaches a screen as the app would: it clicks on the previous screen, takes the
 * intent that screen started through started, and passes it to open, which checks where it
 * resolves before building the activity. Helpers that read list rows poll with waitUntil, since a
 * row exists only once the RecyclerView has laid it out.
 */
package com.dorlaria.mail;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorlaria.AppTest;
import com.dorlaria.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/** Helpers of the mail tests: screens reached as the app joins them, and the stand-in's mailboxes. */
abstract class MailTestBase extends AppTest {

    /** Each test starts from the seeded mailboxes. */
    @Before
    public void reseedMailboxes() throws Exception {
        // The seed is read and parsed anew for each test, so rows a test edits or removes never
        // leak into the next test's seed; the relative path resolves against the JVM's working
        // directory.
        JsonObject seed = JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs/server/data/mail.json")),
                StandardCharsets.UTF_8)).getAsJsonObject();
        for (String name : new String[]{"mails", "mailAccounts"}) {
            // The array from server.table is emptied and refilled in place rather than replaced,
            // so anything already holding that array sees the reseeded rows.
            JsonArray table = server.table(name);
            while (table.size() > 0) {
                table.remove(table.size() - 1);
            }
            table.addAll(seed.getAsJsonArray(name));
        }
    }

    static <T extends Activity> T build(Class<T> type, Intent intent) {
        // setup() takes the activity through create, start and resume, and visible() attaches its
        // window so views can be laid out and clicked; with the null intent several tests pass,
        // Robolectric makes a default one for the class.
        return Robolectric.buildActivity(type, intent).setup().visible().get();
    }

    /** The activity that an intent (explicit or by action) resolves to, built and shown. */
    static <T extends Activity> T open(Class<T> type, Activity from, Intent intent) {
        // Robolectric does not create the activity an intent starts, so open first proves the
        // intent reaches the expected class through the package manager (an action intent needs a
        // matching manifest filter), then builds that class itself from the same intent.
        assertEquals(type.getName(), intent.resolveActivity(from.getPackageManager()).getClassName());
        return build(type, intent);
    }

    /** The mailbox rows (stand-in state) of a user's folder. */
    static List<JsonObject> mails(long owner, String folder) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement e : server.table("mails")) {
            JsonObject m = e.getAsJsonObject();
            // Owner and folder must both match exactly, e.g. mails(3, "INBOX") gives owner 3's
            // inbox rows only, in table order.
            if (m.get("owner").getAsLong() == owner && m.get("folder").getAsString().equals(folder)) {
                rows.add(m);
            }
        }
        return rows;
    }

    static JsonObject mail(String id) {
        // Null when no row has that id, which the delete test in SentListTest waits for.
        return server.find("mails", "id", id);
    }

    static boolean hasSubject(long owner, String folder, String subject) {
        for (JsonObject m : mails(owner, folder)) {
            if (m.get("subject").getAsString().equals(subject)) {
                return true;
            }
        }
        return false;
    }

    static View row(Activity list, int position) {
        RecyclerView rv = list.findViewById(R.id.recycler_view);
        // A RecyclerView only holds view holders for laid-out positions, so the list is scrolled
        // there first and the holder read once it appears.
        rv.scrollToPosition(position);
        waitUntil(() -> rv.findViewHolderForAdapterPosition(position) != null);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** Scrolls the list to its footer and lets it come to rest, as a user's fling does. */
    static void scrollToEnd(Activity list) throws Exception {
        RecyclerView rv = list.findViewById(R.id.recycler_view);
        // The last adapter item is the footer, which is why rows in SentListTest subtracts one.
        rv.scrollToPosition(rv.getAdapter().getItemCount() - 1);
        waitUntil(() -> rv.getLayoutManager().findViewByPosition(rv.getAdapter().getItemCount() - 1) != null);
        // A jump by scrollToPosition reports no change of scroll state, so the private dispatcher
        // is called to tell the scroll listeners the list has come to rest, as after a fling.
        Method m = RecyclerView.class.getDeclaredMethod("dispatchOnScrollStateChanged", int.class);
        m.setAccessible(true);
        m.invoke(rv, RecyclerView.SCROLL_STATE_IDLE);
    }

    /** A pull on the list's SwipeRefreshLayout. */
    static void pullToRefresh(Activity list) throws Exception {
        // Calling the private listener's onRefresh runs what a pull would trigger, without the
        // gesture or spinner.
        Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
        f.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) f.get(list.findViewById(R.id.refresh_layout))).onRefresh();
    }

    /** The texts of a recipient field's tags, each followed by ';'. */
    static String tags(Activity edit, int id) {
        LinearLayout tags = edit.findViewById(id);
        StringBuilder text = new StringBuilder();
        // Example: tags "王五" and "li.si-2@mail-box.dorlaria.com" give
        // "王五;li.si-2@mail-box.dorlaria.com;", no tags give "". Every child must be a TextView.
        for (int i = 0; i < tags.getChildCount(); i++) {
            text.append(((TextView) tags.getChildAt(i)).getText()).append(';');
        }
        return text.toString();
    }

    static Intent started(Activity from) {
        // Takes the next started intent off the shadow's queue and removes it, so a second call
        // returns a later start or null.
        return shadowOf(from).getNextStartedActivity();
    }
}
