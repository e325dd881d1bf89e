/*
 * A screen that either unlocks the app with a drawn gesture or records a new one, chosen by the
 * EXTRA_SET_GESTURE boolean. GestureView turns each touch stroke into a string of point indices
 * and passes it to onCheckGesture or onSetGesture. Both store and compare gestures through
 * GestureLockUtil, keyed by the current userCode. AppLockManager is told about a successful unlock
 * and about the lock timer. The forget and close buttons share onClick, which first clears the
 * stored gesture and the timer.
 */
package com.dorlaria.mine;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.dorlaria.R;
import com.dorlaria.app.BaseApp;
import com.dorlaria.utils.AppLockManager;
import com.dorlaria.utils.GestureLockUtil;
import com.dorlaria.utils.VLoginUtil;

/**
 * 手势密码页面。
 * 解锁：画对 → AppLockManager.unLockSuccess() 并关闭；画错 → 提示；忘记 → 退出登录，打开登录页（isUnlockGesture）。
 * 设置（EXTRA_SET_GESTURE 为 true，由设置页打开）：画两次相同手势并选择离开多久后验证，或关闭手势密码。
 */
public class GestureUnLockActivity extends Activity implements View.OnClickListener {

    public static final String EXTRA_SET_GESTURE = "isSetGesture";

    /** 设置手势时至少连接的点数 */
    private static final int MIN_POINTS = 4;

    private TextView tvTip;
    private RadioGroup rgLockTime;
    /**
     * Read once in onCreate; it fixes the mode for the whole life of the activity.
     */
    private boolean isSetGesture;
    /**
     * The first drawing during setup, kept until the second drawing matches it or differs.
     */
    private String firstGesture;
    /**
     * null when no user is logged in; passed unchanged to GestureLockUtil and AppLockManager.
     */
    private String userCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gesture_unlock);
        isSetGesture = getIntent().getBooleanExtra(EXTRA_SET_GESTURE, false);
        userCode = BaseApp.getInstance().getCurrentUser() == null ? null : BaseApp.getInstance().getCurrentUser().userCode;
        tvTip = (TextView) findViewById(R.id.gesture_tip);
        rgLockTime = (RadioGroup) findViewById(R.id.gesture_lock_time);
        GestureView gestureView = (GestureView) findViewById(R.id.gesture_view);
        gestureView.setOnGestureListener(new GestureView.OnGestureListener() {
            @Override
            public void onGesture(String gesture) {
                if (isSetGesture) {
                    onSetGesture(gesture);
                } else {
                    onCheckGesture(gesture);
                }
            }
        });
        View tvForget = findViewById(R.id.gesture_forget);
        View btnClose = findViewById(R.id.gesture_close);
        tvForget.setOnClickListener(this);
        btnClose.setOnClickListener(this);
        if (isSetGesture) {
            tvTip.setText(R.string.gesture_set_first);
            tvForget.setVisibility(View.GONE);
            // Close is shown only when isLocked reports a stored gesture for this user, so there
            // is something to turn off.
            btnClose.setVisibility(GestureLockUtil.getInstance().isLocked(userCode) ? View.VISIBLE : View.GONE);
        } else {
            tvTip.setText(R.string.gesture_draw);
            rgLockTime.setVisibility(View.GONE);
            btnClose.setVisibility(View.GONE);
        }
    }

    private void onCheckGesture(String gesture) {
        // A match unlocks and finishes; a mismatch only changes the hint and leaves the screen
        // open for another try.
        if (GestureLockUtil.getInstance().checkGesture(userCode, gesture)) {
            AppLockManager.getInstance().unLockSuccess();
            finish();
        } else {
            tvTip.setText(R.string.gesture_wrong);
        }
    }

    private void onSetGesture(String gesture) {
        // Length equals the number of points because each point is one digit: 0125 (four points)
        // passes, while 012 is rejected and firstGesture is left untouched.
        if (gesture.length() < MIN_POINTS) {
            tvTip.setText(R.string.gesture_set_too_short);
        } else if (firstGesture == null) {
            firstGesture = gesture;
            tvTip.setText(R.string.gesture_set_again);
        } else if (!firstGesture.equals(gesture)) {
            // A mismatch discards the first drawing, so setup starts again from the first draw.
            firstGesture = null;
            tvTip.setText(R.string.gesture_set_not_same);
        } else {
            // The radio choice maps to minutes: gesture_time_1 gives 1, gesture_time_5 gives 5,
            // and anything else, including nothing checked, gives 30. The value is passed to
            // AppLockManager in seconds, e.g. 5 becomes 300.
            int minutes = rgLockTime.getCheckedRadioButtonId() == R.id.gesture_time_1 ? 1
                    : rgLockTime.getCheckedRadioButtonId() == R.id.gesture_time_5 ? 5 : 30;
            GestureLockUtil.getInstance().saveGesture(userCode, gesture);
            AppLockManager.getInstance().setMaxUncheckLockTime(minutes * 60);
            AppLockManager.getInstance().openUncheckLockTimer(userCode, minutes * 60);
            Toast.makeText(this, R.string.gesture_set_success, Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        // Both buttons remove the gesture and stop the timer before they branch.
        GestureLockUtil.getInstance().clearGesture(userCode);
        AppLockManager.getInstance().closeUncheckLockTimer(userCode);
        if (v.getId() == R.id.gesture_close) {
            Toast.makeText(this, R.string.gesture_closed, Toast.LENGTH_SHORT).show();
        } else {
            // 忘记手势：重新用密码登录
            VLoginUtil.logout();
            // NEW_TASK with CLEAR_TASK replaces the current task, so the login screen opens with
            // no locked screens left under it. It also receives isUnlockGesture=true.
            Intent intent = new Intent(ActionConstans.ACTION_LOGIN);
            intent.putExtra("isUnlockGesture", true);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }
        finish();
    }

    @Override
    public void onBackPressed() {
        // In setup mode back works normally; on the unlock screen the whole task is sent to the
        // background instead.
        if (isSetGesture) {
            super.onBackPressed();
        } else {
            // 解锁前不能返回到被锁的页面
            moveTaskToBack(true);
        }
    }

    /**
     * 3×3 的手势点阵，抬手时回调依次经过的点序号（0~8）
     */
    public static class GestureView extends View {

        /**
         * gesture holds the visited point indices as digits in order, e.g. "0367".
         */
        public interface OnGestureListener {
            void onGesture(String gesture);
        }

        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        /**
         * The points of the current stroke in visit order; the indexOf check keeps each index in
         * it at most once.
         */
        private final StringBuilder gesture = new StringBuilder();
        private OnGestureListener listener;
        /**
         * The last touch position, used to draw the trailing line from the last point to the
         * finger.
         */
        private float touchX, touchY;

        public GestureView(Context context, AttributeSet attrs) {
            super(context, attrs);
            paint.setStrokeWidth(8);
        }

        public void setOnGestureListener(OnGestureListener listener) {
            this.listener = listener;
        }

        /**
         * The side of one grid cell: the smaller view dimension divided by three, so the grid
         * stays square and starts at the top-left corner.
         */
        private float cell() {
            return Math.min(getWidth(), getHeight()) / 3f;
        }

        private float centerX(int i) {
            // Point i is in column i % 3 and row i / 3; e.g. point 5 is column 2, row 1, centred
            // at (2.5 × cell, 1.5 × cell).
            return cell() * (i % 3 + 0.5f);
        }

        private float centerY(int i) {
            return cell() * (i / 3 + 0.5f);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            touchX = event.getX();
            touchY = event.getY();
            int action = event.getActionMasked();
            if (action == MotionEvent.ACTION_DOWN) {
                // A new touch starts a new stroke.
                gesture.setLength(0);
            }
            if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
                for (int i = 0; i < 9; i++) {
                    // A point joins the stroke when the finger is within a third of a cell from
                    // its centre and the point is not already in it; in a 300 px view the cell is
                    // 100 and the hit radius is about 33.
                    if (Math.hypot(touchX - centerX(i), touchY - centerY(i)) < cell() / 3
                            && gesture.indexOf(String.valueOf(i)) < 0) {
                        gesture.append(i);
                    }
                }
            } else if (action == MotionEvent.ACTION_UP) {
                String result = gesture.toString();
                // Cleared before the callback so the grid redraws empty; a tap that hit no point
                // reports nothing.
                gesture.setLength(0);
                if (result.length() > 0 && listener != null) {
                    listener.onGesture(result);
                }
            }
            invalidate();
            // Consumes every event so that MOVE and UP keep arriving after DOWN.
            return true;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            for (int i = 0; i < 9; i++) {
                // Visited points are drawn blue and the rest gray; the radius is a sixth of a
                // cell.
                paint.setColor(gesture.indexOf(String.valueOf(i)) >= 0 ? Color.rgb(0x2e, 0x7d, 0xd2) : Color.GRAY);
                canvas.drawCircle(centerX(i), centerY(i), cell() / 6, paint);
            }
            paint.setColor(Color.rgb(0x2e, 0x7d, 0xd2));
            for (int i = 1; i < gesture.length(); i++) {
                // Subtracting '0' turns each character back into an index, which works because
                // indices 0–8 are single digits.
                int from = gesture.charAt(i - 1) - '0';
                int to = gesture.charAt(i) - '0';
                canvas.drawLine(centerX(from), centerY(from), centerX(to), centerY(to), paint);
            }
            // While a stroke is in progress, draws a line from the last point to the finger.
            if (gesture.length() > 0) {
                int last = gesture.charAt(gesture.length() - 1) - '0';
                canvas.drawLine(centerX(last), centerY(last), touchX, touchY, paint);
            }
        }
    }
}
