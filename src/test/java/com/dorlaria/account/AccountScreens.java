/*
 * Test helpers shared by the account tests. openFromMainMenu taps a main-menu item and builds the
 * activity it starts. menuItem rebuilds an activity's options menu to read an item's current
 * state. tapInLatestDialog searches the latest dialog's views depth-first for an exact text and
 * clicks it, running the main looper before and after.
 */
package com.dorlaria.account;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.dorlaria.sie.activity.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** Steps the account tests share: reaching a screen from the main menu, tapping a dialog's or sheet's item by its text. */
final class AccountScreens {

    /** Opens the screen behind a main-menu item (the user must be signed in) and returns it, set up. */
    static <T extends Activity> T openFromMainMenu(int itemId, Class<T> screen) {
        // Each call builds a new main screen, so its menu reflects the current signed-in state.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(itemId);
        // The started intent is passed on unchanged, so the screen receives the same extras a real
        // tap would give it.
        Intent intent = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** The activity's options-menu item as the menu shows it now (created and prepared by the activity). */
    static MenuItem menuItem(Activity activity, int itemId) {
        // A PopupMenu's menu serves as an empty Menu for the activity to fill.
        Menu menu = new PopupMenu(activity, activity.getWindow().getDecorView()).getMenu();
        // Create, then prepare, in the framework's order, so a title switched in
        // onPrepareOptionsMenu, such as edit versus save, is the one returned.
        activity.onCreateOptionsMenu(menu);
        activity.onPrepareOptionsMenu(menu);
        return menu.findItem(itemId);
    }

    /** Taps the view showing this text in the latest dialog (an action sheet or a PublicDialog). */
    static void tapInLatestDialog(String text) {
        // The first idle lets a dialog posted by the previous tap appear; the idle after the click
        // runs the effects of the tap.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        View view = find(dialog.getWindow().getDecorView(), text);
        assertNotNull("no \"" + text + "\" in the dialog", view);
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View find(View view, String text) {
        // Matches the whole text exactly; the search is depth-first, and the first match in child
        // order wins.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private AccountScreens() {
    }
}
