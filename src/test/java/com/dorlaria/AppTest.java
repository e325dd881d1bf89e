/*
 * Base class of the Robolectric tests. Before each test it makes sure a StandInServer owned by the
 * current test class is running, then writes its host and upload URL into the system properties
 * and into UrlConstants. After each test it unregisters the ended app's activities and
 * VTinkerManager from the static EventBus, resets the main-thread poster flag, clears
 * DAOHelper.DATABASE_NAME, and cancels and stops the HTTP queue, so nothing from one test reaches
 * the next. Subclasses use waitUntil, and the helpers built on it, to run the main looper while
 * requests complete, and signIn to reach a signed-in state through the real login screen.
 */
package com.dorlaria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.chinasie.vchatplus.project012.R;
import com.dorlaria.app.BaseApp;
import com.dorlaria.beans.gen.MpUsers;
import com.dorlaria.db.DAOHelper;
import com.dorlaria.request.UrlConstants;
import com.dorlaria.sie.activity.LoginActivity;
import com.dorlaria.sie.activity.MainActivity;
import com.dorlaria.tinker.util.VTinkerManager;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Map;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

/**
 * Base of the app's tests: the application is the one the manifest names; the stand-in server is
 * started in-process on 127.0.0.1 (a fresh one for each test class) and the app's host setting points at it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /**
     * Static, so it outlives a single test: every test of one class reuses it, and a test of
     * another class replaces it.
     */
    protected static StandInServer server;
    /**
     * The class that started the server. It is compared with getClass(), so each subclass gets its
     * own server while the tests of one class share it.
     */
    private static Class<?> serverOwner;

    @Before
    public void pointAppAtServer() throws Exception {
        // a request of the last test that ended after its @After posted to the cleared looper too
        releaseMainThreadPoster();
        // Only the first test run of each class starts a server, after stopping the one left by
        // the previous class.
        if (serverOwner != getClass()) {
            if (server != null) {
                server.stop();
            }
            // Port 0 lets the server take a free port, which port() reports below; the data path
            // is relative to the working directory.
            server = StandInServer.start(0, new File("stubs/server/data"));
            serverOwner = getClass();
        }
        // The same host and upload URL are set both as properties and in UrlConstants, so code
        // reading either one sees this test's server.
        System.setProperty("mp.host", server.mpHost());
        System.setProperty("mp.upload.url", "http://127.0.0.1:" + server.port() + "/upload");
        // the application was built before this method ran: give it the setting it would have read
        UrlConstants.MP_HOST = System.getProperty("mp.host");
        UrlConstants.MP_UPLOAD_URL = System.getProperty("mp.upload.url");
    }

    /**
     * EventBus is one static bus for the whole run, while Robolectric builds a new application and main looper
     * for each test: drop the screens and the hot-patch manager of the ended test's app, and the main-thread poster's
     * flag of a delivery that the cleared looper will never run.
     */
    @After
    public void releaseEventBus() throws Exception {
        // EventBus keeps its subscribers in the private typesBySubscriber map; the keys are copied
        // into a list first, because unregister removes entries from that map.
        EventBus bus = EventBus.getDefault();
        for (Object subscriber : new ArrayList<>(((Map<?, ?>) field(bus, "typesBySubscriber")).keySet())) {
            // Only activities and VTinkerManager are unregistered; any other subscriber stays
            // registered across tests.
            if (subscriber instanceof Activity || subscriber instanceof VTinkerManager) {
                bus.unregister(subscriber);
            }
        }
        releaseMainThreadPoster();
    }

    /**
     * Clears the private handlerActive flag of EventBus's mainThreadPoster by reflection; if
     * either private name changes, getDeclaredField throws and the test fails.
     */
    private static void releaseMainThreadPoster() throws Exception {
        Object poster = field(EventBus.getDefault(), "mainThreadPoster");
        Field active = poster.getClass().getDeclaredField("handlerActive");
        active.setAccessible(true);
        active.setBoolean(poster, false);
    }

    /** ORMLite keeps the open database in a static, as a phone's process does until it ends: the next test's app opens its own. */
    @After
    public void forgetDatabase() {
        // Cleared after every test, so the next test's app opens its own database.
        DAOHelper.DATABASE_NAME = null;
    }

    /** A reply to the ended test's request would otherwise land in the next test's app and database. */
    @After
    public void dropRequests() {
        // The always-true filter cancels every pending request, and stop then halts the queue.
        BaseApp.getInstance().getHttpManager().cancelAll(request -> true);
        BaseApp.getInstance().getHttpManager().stop();
    }

    /**
     * Looks only at fields declared on the owner's own class; an inherited field is not found and
     * NoSuchFieldException is thrown.
     */
    private static Object field(Object owner, String name) throws Exception {
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    /** Runs the main looper (Volley and EventBus deliver there) until the condition holds, at most 15 s. */
    protected static void waitUntil(BooleanSupplier condition) {
        // Uses a wall-clock deadline: a condition still false after 15000 ms fails the test.
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            // idle runs everything already queued on the main looper before each check of the
            // condition.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                // The 20 ms pause gives background threads, such as the network dispatcher and the
                // server, time to post new work for the next idle.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("condition not met in time");
    }

    /** The text of the next toast, once one shows; the next call waits for a newer one. */
    protected static String waitForToast() {
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        String text = ShadowToast.getTextOfLatestToast();
        // Clearing the recorded toasts makes the next call wait for a newer one instead of
        // returning this same text.
        ShadowToast.reset();
        return text;
    }

    /** The next activity that the given one starts. */
    protected static Intent waitForStarted(Activity from) {
        // The one-element array lets the lambda hand out the intent it found, since a lambda
        // cannot assign a local variable.
        Intent[] next = new Intent[1];
        // getNextStartedActivity consumes the intent, so the value seen by the check is kept
        // rather than fetched a second time.
        waitUntil(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Signs in on the login screen as a user would and returns the signed-in user. */
    protected static MpUsers signIn(String account, String password) {
        // A fresh login screen on every call; setup takes it through creation to a resumed,
        // visible state.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_login_account)).setText(account);
        ((EditText) login.findViewById(R.id.et_login_pwd)).setText(password);
        // The click starts the login; waitForStarted then runs the looper until the screen starts
        // its next activity.
        login.findViewById(R.id.btn_login_login).performClick();
        Intent main = waitForStarted(login);
        // Fails unless the screen started next is MainActivity.
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // The user is read from the app's current state, not from the login reply.
        return BaseApp.getInstance().getCurrentUser();
    }
}
