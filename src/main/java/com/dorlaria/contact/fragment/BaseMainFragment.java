/*
 * Base fragment that turns EventBus request results into calls on its own public methods by name.
 * Subclasses fill requestCompleteListener and requestErrorListener in registerRequestHandler, and
 * onCreate runs that before registering with EventBus. Each incoming RequestCompleteEvent or
 * RequestErrorEvent is looked up by its what code. The named one-argument method is then invoked
 * by reflection, with the response or with the error event itself.
 */
package com.dorlaria.contact.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.dorlaria.request.RequestCompleteEvent;
import com.dorlaria.request.RequestErrorEvent;
import com.dorlaria.utils.LogUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;

/**
 * 主页面各 tab 及选人页签的基类：与 BaseActivity 一样按 requestCompleteListener / requestErrorListener
 * 登记的方法名分发请求结果
 */
public class BaseMainFragment extends Fragment {

    /**
     * Maps a request code to the name of a public one-argument method; a code with no entry is
     * ignored.
     */
    protected HashMap<Integer, String> requestCompleteListener = new HashMap<Integer, String>();
    protected HashMap<Integer, String> requestErrorListener = new HashMap<Integer, String>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fill the maps before registering, so no event can arrive while they are still empty.
        registerRequestHandler();
        EventBus.getDefault().register(this);
    }

    /** 登记本页面关心的请求：requestCompleteListener.put(key, "方法名") */
    protected void registerRequestHandler() {
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(Object event) {
        if (event instanceof RequestCompleteEvent) {
            invokeListener(requestCompleteListener.get(((RequestCompleteEvent) event).what), ((RequestCompleteEvent) event).response);
        } else if (event instanceof RequestErrorEvent) {
            invokeListener(requestErrorListener.get(((RequestErrorEvent) event).what), event);
        }
    }

    private void invokeListener(String methodName, Object arg) {
        // Skips codes this page never registered, and fragments already detached from their
        // activity.
        if (methodName == null || getActivity() == null) {
            return;
        }
        // getMethods sees only public methods, inherited ones included, and the first one-argument
        // match wins. An exception thrown by the handler itself is rethrown unchecked with its
        // cause.
        for (Method method : getClass().getMethods()) {
            if (method.getName().equals(methodName) && method.getParameterTypes().length == 1) {
                try {
                    method.invoke(this, arg);
                } catch (InvocationTargetException e) {
                    throw new RuntimeException(e.getCause());
                } catch (IllegalAccessException e) {
                    LogUtils.e("BaseMainFragment.invokeListener:" + methodName + " " + e);
                }
                return;
            }
        }
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
