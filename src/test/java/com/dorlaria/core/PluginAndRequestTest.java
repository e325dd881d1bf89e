/*
 * Checks two app-wide entry points: a toast raised through PluginsApi, and a BaseApp.sendRequest
 * with a key that has no handler, which is observed through the default EventBus.
 */
package com.dorlaria.core;

import static org.junit.Assert.assertEquals;

import com.dorlaria.AppTest;
import com.dorlaria.app.BaseApp;
import com.dorlaria.atlas.PluginsApi;
import com.dorlaria.request.RequestErrorEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;

/** The plugin toast, and the request pipeline's answer to a key that has no handler. */
public class PluginAndRequestTest extends AppTest {

    @Test
    public void aPluginToastShows() {
        PluginsApi.showToast("来自插件的提示");
        assertEquals("来自插件的提示", waitForToast());
    }

    @Test
    public void aKeyWithNoHandlerEndsInAnErrorEvent() {
        Errors errors = new Errors();
        EventBus.getDefault().register(errors);
        try {
            // The key 12345 has no handler. The userId→1L pair must come back unchanged in the
            // error event's parameters.
            BaseApp.sendRequest(12345, "userId", 1L);
            waitUntil(() -> errors.last != null);
            assertEquals(12345, errors.last.what);
            assertEquals(1L, errors.last.parameters.get("userId"));
        } finally {
            // Unregisters in finally, so a failed assertion does not leave this subscriber on the
            // shared default bus for later tests.
            EventBus.getDefault().unregister(errors);
        }
    }

    public static class Errors {
        /**
         * volatile because the event may be posted on a different thread from the one polling in
         * waitUntil.
         */
        volatile RequestErrorEvent last;

        @Subscribe
        public void onError(RequestErrorEvent event) {
            last = event;
        }
    }
}
