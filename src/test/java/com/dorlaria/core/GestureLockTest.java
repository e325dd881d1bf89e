/*
 * Exercises the gesture app lock for zhangsan. A gesture set from settings needs more than three
 * dots and must be drawn twice the same way. Once set, bringing MainActivity back after the lock
 * time starts GestureUnLockActivity, which finishes only on the saved pattern. A screen-on
 * broadcast also starts the lock screen. The close button turns the lock off, and the forget link
 * signs out. draw turns dot numbers into touch events on the pad, and tip reads the prompt text.
 */
package com.dorlaria.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.dorlaria.AppTest;
import com.dorlaria.R;
import com.dorlaria.app.BaseApp;
import com.dorlaria.mine.ActionConstans;
import com.dorlaria.mine.GestureUnLockActivity;
import com.dorlaria.sie.activity.MainActivity;
import com.dorlaria.sie.activity.SIESettingActivity;
import com.dorlaria.utils.AppLockManager;
import com.dorlaria.utils.AppLockUtils;
import com.dorlaria.utils.GestureLockUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The gesture app lock: set from settings, asked for when the app comes back after the lock time. */
public class GestureLockTest extends AppTest {

    @Test
    public void aGestureSetInSettingsLocksTheAppAfterTheLockTimeAndOnlyTheRightGestureUnlocksIt() {
        signIn("zhangsan", "123456");
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(main.get()).clickMenuItem(R.id.item_main_setting);
        // Each screen is built from the intent the previous one started, taken with
        // waitForStarted.
        SIESettingActivity settings = Robolectric.buildActivity(SIESettingActivity.class, waitForStarted(main.get())).setup().get();
        settings.findViewById(R.id.rl_setting_gesture).performClick();
        GestureUnLockActivity set = Robolectric.buildActivity(GestureUnLockActivity.class, waitForStarted(settings)).setup().get();
        ((RadioButton) set.findViewById(R.id.gesture_time_1)).setChecked(true);
        // Three dots is too short and only changes the tip. The five-dot pattern 0,1,2,5,8 is then
        // asked for again, and the matching second draw saves it.
        draw(set, 0, 1, 2);
        assertEquals(set.getString(R.string.gesture_set_too_short), tip(set));
        draw(set, 0, 1, 2, 5, 8);
        assertEquals(set.getString(R.string.gesture_set_again), tip(set));
        draw(set, 0, 1, 2, 5, 8);
        assertEquals(set.getString(R.string.gesture_set_success), ShadowToast.getTextOfLatestToast());
        assertTrue(GestureLockUtil.getInstance().isLocked("zhangsan"));
        assertEquals(60, AppLockManager.getInstance().getCheckLockTime("zhangsan"));

        // the app goes to the background and comes back: locked until the gesture is drawn once
        main.pause().stop().restart().start().resume();
        // Returning from the background after the lock time starts the unlock screen.
        Intent lock = waitForStarted(main.get());
        assertEquals(GestureUnLockActivity.class.getName(), lock.getComponent().getClassName());
        GestureUnLockActivity unlock = Robolectric.buildActivity(GestureUnLockActivity.class, lock).setup().get();
        // A partial pattern is wrong and keeps the screen open; the full saved pattern finishes
        // it.
        draw(unlock, 0, 1, 2, 5);
        assertEquals(unlock.getString(R.string.gesture_wrong), tip(unlock));
        assertFalse(unlock.isFinishing());
        draw(unlock, 0, 1, 2, 5, 8);
        assertTrue(unlock.isFinishing());

        // back again within the lock time: no lock screen
        main.pause().stop().restart().start().resume();
        // Within the lock time the return starts nothing.
        assertNull(shadowOf(main.get()).getNextStartedActivity());

        // away longer than the lock time (one second here, where a phone waits a minute): locked again
        AppLockManager.getInstance().setMaxUncheckLockTime(1);
        main.pause().stop();
        // Waits in real time until the one-second limit has passed, so the next resume counts as
        // coming back after the lock time.
        waitUntil(() -> AppLockManager.getInstance().isTimeToLock());
        main.restart().start().resume();
        assertEquals(GestureUnLockActivity.class.getName(), waitForStarted(main.get()).getComponent().getClassName());
    }

    @Test
    public void turningTheScreenOnShowsTheLockScreenUntilTheGestureIsDrawn() {
        signIn("zhangsan", "123456");
        // "01258" is the same pattern the first test draws, saved here without the settings
        // screen.
        GestureLockUtil.getInstance().saveGesture("zhangsan", "01258");
        AppLockUtils.isCurrentRunningForeground = true;   // the app was in front when the screen went off

        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));

        // Idling the main looper delivers the screen-on broadcast, so its receiver has started the
        // lock screen before the check.
        shadowOf(Looper.getMainLooper()).idle();
        Intent lock = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(GestureUnLockActivity.class.getName(), lock.getComponent().getClassName());
        // The lock screen started this way carries isFinishActivity set to true.
        assertTrue(lock.getBooleanExtra("isFinishActivity", false));
    }

    @Test
    public void aSetGestureCanBeTurnedOff() {
        signIn("zhangsan", "123456");
        GestureLockUtil.getInstance().saveGesture("zhangsan", "01258");
        // EXTRA_SET_GESTURE opens the screen in set mode, where the close button turns the lock
        // off.
        GestureUnLockActivity set = Robolectric.buildActivity(GestureUnLockActivity.class,
                new Intent().putExtra(GestureUnLockActivity.EXTRA_SET_GESTURE, true)).setup().get();

        set.findViewById(R.id.gesture_close).performClick();

        assertEquals(set.getString(R.string.gesture_closed), ShadowToast.getTextOfLatestToast());
        assertFalse(AppLockManager.getInstance().isLocked("zhangsan"));
    }

    @Test
    public void forgettingTheGestureSignsOutToTheLoginScreen() {
        signIn("zhangsan", "123456");
        GestureLockUtil.getInstance().saveGesture("zhangsan", "01258");
        GestureUnLockActivity unlock = Robolectric.buildActivity(GestureUnLockActivity.class).setup().get();

        unlock.findViewById(R.id.gesture_forget).performClick();

        Intent login = shadowOf(unlock).getNextStartedActivity();
        // Forgetting opens the login action with isUnlockGesture, after the current user and the
        // saved gesture are both cleared.
        assertEquals(ActionConstans.ACTION_LOGIN, login.getAction());
        assertTrue(login.getBooleanExtra("isUnlockGesture", false));
        assertNull(BaseApp.getInstance().getCurrentUser());
        assertFalse(GestureLockUtil.getInstance().isLocked("zhangsan"));
    }

    private static String tip(GestureUnLockActivity activity) {
        return ((TextView) activity.findViewById(R.id.gesture_tip)).getText().toString();
    }

    /** Drags a finger over the given dots (0-8, row by row) of the 3x3 pad. */
    private static void draw(GestureUnLockActivity activity, int... dots) {
        View pad = activity.findViewById(R.id.gesture_view);
        // Each cell is a third of the pad's smaller side, so the dots sit on a square grid from
        // the pad's top-left corner.
        float cell = Math.min(pad.getWidth(), pad.getHeight()) / 3f;
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < dots.length; i++) {
            // Dot d sits at the centre of column d % 3 and row d / 3. On a 300-pixel pad the cell
            // is 100, so dot 5 lands at x = 100 × 2.5 = 250 and y = 100 × 1.5 = 150.
            float x = cell * (dots[i] % 3 + 0.5f);
            float y = cell * (dots[i] / 3 + 0.5f);
            pad.dispatchTouchEvent(MotionEvent.obtain(t, t, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y, 0));
        }
        // Every event shares time t, and the stroke ends with ACTION_UP.
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 0, 0, 0));
    }
}
