package com.dorlaria.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.dorlaria.AppTest;
import com.dorlaria.R;
import com.dorlaria.app.BaseApp;
import com.dorlaria.mine.ActionConstans;
import com.dorlaria.mine.GestureUnLockActivity;
import com.dorlaria.sie.activity.MainActivity;
import com.dorlaria.utils.AppLockManager;
import com.dorlaria.utils.GestureLockUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The gesture app lock: set from settings, asked for when the app comes back after the lock time. */
public class GestureLockTest extends AppTest {

    @Test
    public void aSetGestureLocksTheAppAndOnlyTheRightGestureUnlocksIt() {
        signIn("zhangsan", "123456");
        GestureUnLockActivity set = Robolectric.buildActivity(GestureUnLockActivity.class,
                new Intent().putExtra(GestureUnLockActivity.EXTRA_SET_GESTURE, true)).setup().get();
        draw(set, 0, 1, 2);
        assertEquals(set.getString(R.string.gesture_set_too_short), tip(set));
        draw(set, 0, 1, 2, 5, 8);
        assertEquals(set.getString(R.string.gesture_set_again), tip(set));
        draw(set, 0, 1, 2, 5, 8);
        assertEquals(set.getString(R.string.gesture_set_success), ShadowToast.getTextOfLatestToast());
        assertTrue(GestureLockUtil.getInstance().isLocked("zhangsan"));

        // the app goes to the background and comes back once the lock time is over
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        main.pause().stop().restart().start().resume();
        Intent lock = waitForStarted(main.get());
        assertEquals(GestureUnLockActivity.class.getName(), lock.getComponent().getClassName());

        GestureUnLockActivity unlock = Robolectric.buildActivity(GestureUnLockActivity.class, lock).setup().get();
        draw(unlock, 0, 1, 2, 5);
        assertEquals(unlock.getString(R.string.gesture_wrong), tip(unlock));
        assertFalse(unlock.isFinishing());
        draw(unlock, 0, 1, 2, 5, 8);
        assertTrue(unlock.isFinishing());
        assertFalse(AppLockManager.getInstance().isTimeToLock());

        // back again within the lock time: no lock screen
        main.pause().stop().restart().start().resume();
        assertNull(shadowOf(main.get()).getNextStartedActivity());
    }

    @Test
    public void forgettingTheGestureSignsOutToTheLoginScreen() {
        signIn("zhangsan", "123456");
        GestureLockUtil.getInstance().saveGesture("zhangsan", "01258");
        GestureUnLockActivity unlock = Robolectric.buildActivity(GestureUnLockActivity.class).setup().get();

        unlock.findViewById(R.id.gesture_forget).performClick();

        Intent login = shadowOf(unlock).getNextStartedActivity();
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
        float cell = Math.min(pad.getWidth(), pad.getHeight()) / 3f;
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < dots.length; i++) {
            float x = cell * (dots[i] % 3 + 0.5f);
            float y = cell * (dots[i] / 3 + 0.5f);
            pad.dispatchTouchEvent(MotionEvent.obtain(t, t, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y, 0));
        }
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 0, 0, 0));
    }
}
