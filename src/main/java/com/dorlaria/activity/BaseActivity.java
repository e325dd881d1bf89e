/*
 * Common base for the app's screens. onCreate has the subclass fill two maps from request key to
 * public method name, then registers on EventBus. Request events are then routed on the main
 * thread to the named method by reflection. The class also reports each lifecycle step to BaseApp,
 * passes restart and stop to AppLockUtils, and owns a lazily built progress dialog. It sets up the
 * up arrow whenever content is set and packs varargs into Intent extras for navigation. onDestroy
 * undoes the EventBus registration.
 */
package com.dorlaria.activity;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.dorlaria.app.BaseApp;
import com.dorlaria.beans.gen.MpMsgHis;
import com.dorlaria.chat.bean.LogoutEvent;
import com.dorlaria.request.RequestCompleteEvent;
import com.dorlaria.request.RequestErrorEvent;
import com.dorlaria.utils.AppLockUtils;
import com.dorlaria.utils.LogUtils;
import com.dorlaria.utils.NetworkUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;

/**
 * 所有页面的基类：请求结果分发（requestCompleteListener / requestErrorListener 里登记的方法名）、
 * 遮罩、标题、页面跳转、退出登录、网络变化、应用锁
 */
public abstract class BaseActivity extends AppCompatActivity {

    /** 请求 key → 成功时调用的 public 方法名（参数 HashMap） */
    protected HashMap<Integer, String> requestCompleteListener = new HashMap<Integer, String>();
    /** 请求 key → 失败时调用的 public 方法名（参数 RequestErrorEvent） */
    protected HashMap<Integer, String> requestErrorListener = new HashMap<Integer, String>();

    /**
     * Built on the first showMask and reused afterwards; it stays null until then, which hideMask
     * tolerates.
     */
    private ProgressDialog maskDialog;

    /** 网络变化广播，子类需要时自行注册，收到后调用 notifyNetworkChanged */
    protected BroadcastReceiver mNetworkStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Sticky broadcasts replay the last state when the receiver is registered. Skipping
            // them means notifyNetworkChanged fires only for changes after registration.
            if (!isInitialStickyBroadcast()) {
                notifyNetworkChanged(NetworkUtils.checkNet(context));
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before EventBus registration, so both maps are filled before any request event can
        // be delivered.
        registerRequestHandler();
        // EventBus throws if the same subscriber registers twice, hence the check.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        BaseApp.getInstance().onBaseActivtiyCreate(this);
    }

    /** 登记本页面关心的请求：requestCompleteListener.put(key, "方法名") */
    protected abstract void registerRequestHandler();

    /**
     * Both setContentView overloads run initTitle, so subclasses get the up arrow and their
     * createCenterTitle text right after inflating.
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        initTitle();
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        initTitle();
    }

    private void initTitle() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        createCenterTitle();
    }

    /** 标题，子类重写后调用 createCenterTitle(CharSequence) */
    protected void createCenterTitle() {
    }

    protected void createCenterTitle(CharSequence centerTextStr) {
        setTitle(centerTextStr);
    }

    /** 标题栏返回 */
    protected void closeCurrentPage() {
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow enabled in initTitle arrives as android.R.id.home and goes to
        // closeCurrentPage, which subclasses may override.
        if (item.getItemId() == android.R.id.home) {
            closeCurrentPage();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * 请求结果分发：key 在 requestCompleteListener / requestErrorListener 中登记时，调用同名 public 方法
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(Object event) {
        // Receives every posted event type and ignores all but the two request events. The what
        // key picks the method name; an unregistered key gives null, and invokeListener returns at
        // once.
        if (event instanceof RequestCompleteEvent) {
            RequestCompleteEvent complete = (RequestCompleteEvent) event;
            invokeListener(requestCompleteListener.get(complete.what), complete.response);
        } else if (event instanceof RequestErrorEvent) {
            RequestErrorEvent error = (RequestErrorEvent) event;
            invokeListener(requestErrorListener.get(error.what), error);
        }
    }

    private void invokeListener(String methodName, Object arg) {
        if (methodName == null) {
            return;
        }
        // Scans public methods, inherited ones included, and invokes the first with the right
        // name, one parameter and a parameter type that accepts arg. Example: put(5, "onLoaded")
        // with a HashMap response calls onLoaded(HashMap). A null arg matches any one-parameter
        // overload.
        for (Method method : getClass().getMethods()) {
            if (method.getName().equals(methodName) && method.getParameterTypes().length == 1
                    && (arg == null || method.getParameterTypes()[0].isInstance(arg))) {
                try {
                    method.invoke(this, arg);
                } catch (InvocationTargetException e) {
                    // An exception thrown inside the handler is rethrown as a RuntimeException
                    // wrapping its cause, so it surfaces on the main thread instead of being
                    // logged.
                    throw new RuntimeException(e.getCause());
                } catch (IllegalAccessException e) {
                    LogUtils.e("BaseActivity.invokeListener:" + methodName + " " + e);
                }
                // Only the first matching method runs, even when invoking it failed with an access
                // error.
                return;
            }
        }
        // Reached when a key is registered but no compatible public method exists, for example
        // when the method is private or takes another type.
        LogUtils.e("BaseActivity.invokeListener: no method " + methodName + " for " + arg);
    }

    /** 退出登录：默认关闭当前页面 */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLogoutEvent(LogoutEvent event) {
        // Every open screen that does not override this closes on logout, since each one is a
        // registered subscriber.
        finish();
    }

    /** 推送消息，返回 true 表示已处理 */
    public boolean handlePushMsg(List<MpMsgHis> msg) {
        return false;
    }

    /** 网络变化 */
    protected void notifyNetworkChanged(boolean hasNetwork) {
    }

    public void showMask() {
        showMask(null, null);
    }

    public void showMask(String title, String msg) {
        // No dialog is created or shown while the activity is finishing.
        if (isFinishing()) {
            return;
        }
        if (maskDialog == null) {
            maskDialog = new ProgressDialog(this);
            maskDialog.setCancelable(false);
        }
        // Title and message are set on every call, so showMask() clears any text left by an
        // earlier showMask(title, msg).
        maskDialog.setTitle(title);
        maskDialog.setMessage(msg);
        // Repeated calls update the dialog that is already visible instead of showing it again.
        if (!maskDialog.isShowing()) {
            maskDialog.show();
        }
    }

    public void hideMask() {
        if (maskDialog != null && maskDialog.isShowing()) {
            maskDialog.dismiss();
        }
    }

    public void toast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * 页面跳转；params 为 key/value 交替，requestCode>0 时 startActivityForResult
     */
    public void toActivity(Class<?> clz, int requestCode, Object... params) {
        Intent intent = new Intent(this, clz);
        if (params != null) {
            // Elements are read as key, value pairs, and a trailing odd element is dropped.
            // Example: (A.class, 0, "id", 7L, "name", "x", "extra") puts id as a long, puts name
            // as a String, and ignores "extra".
            for (int i = 0; i + 1 < params.length; i += 2) {
                String key = params[i].toString();
                Object value = params[i + 1];
                // Serializable is tested last because the boxed types are Serializable too and
                // would otherwise miss their typed putExtra. Values matching none of the types,
                // null included, are skipped.
                if (value instanceof String) {
                    intent.putExtra(key, (String) value);
                } else if (value instanceof Long) {
                    intent.putExtra(key, (Long) value);
                } else if (value instanceof Integer) {
                    intent.putExtra(key, (Integer) value);
                } else if (value instanceof Boolean) {
                    intent.putExtra(key, (Boolean) value);
                } else if (value instanceof Float) {
                    intent.putExtra(key, (Float) value);
                } else if (value instanceof Double) {
                    intent.putExtra(key, (Double) value);
                } else if (value instanceof java.io.Serializable) {
                    intent.putExtra(key, (java.io.Serializable) value);
                }
            }
        }
        // A code of zero or below starts the activity without expecting a result.
        if (requestCode > 0) {
            startActivityForResult(intent, requestCode);
        } else {
            startActivity(intent);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        BaseApp.getInstance().onBaseActivtiyResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        BaseApp.getInstance().onBaseActivtiyPause(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        AppLockUtils.isRunningForegroun4OnRestart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        AppLockUtils.isRunningForegroun4OnStop(this);
        BaseApp.getInstance().onBaseActivtiyStop(this);
    }

    @Override
    protected void onDestroy() {
        // The mask is dismissed and EventBus unregistered before super.onDestroy, so neither the
        // dialog nor event delivery outlives the activity.
        hideMask();
        EventBus.getDefault().unregister(this);
        BaseApp.getInstance().onBaseActivtiyDestory(this);
        super.onDestroy();
    }
}
