/*
 * Runs the launch path once: checks the application class, runs the welcome screen until it starts
 * the login screen, signs in, builds the main screen, and saves a PNG of it under
 * target/screenshots.
 */
package com.dorlaria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.dorlaria.app.BaseApp;
import com.dorlaria.sie.activity.LoginActivity;
import com.dorlaria.sie.activity.MainActivity;
import com.dorlaria.sie.activity.WelcomeActivity;
import com.dorlaria.sie.app.VPApp;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/** The start as a new user meets it: the manifest's application, the splash, sign-in, the main screen. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartAppTest extends AppTest {

    @Test
    public void startsSignsInAndReachesTheMainScreen() throws Exception {
        // Robolectric builds the application named in the manifest, so BaseApp's instance must be
        // a VPApp.
        assertTrue(BaseApp.getInstance() instanceof VPApp);
        Activity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // idleFor moves the looper clock 4 seconds ahead, running anything posted with a delay up
        // to that point, such as the welcome screen's start of the next activity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        Intent next = shadowOf(welcome).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());

        signIn("zhangsan", "123456");
        // The main screen is built directly; signIn only checks that the login screen started it.
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        screenshot(main, new File("target/screenshots/start.png"));
    }

    static void screenshot(Activity activity, File file) throws Exception {
        View root = activity.getWindow().getDecorView();
        // Each side is raised to at least 1, because createBitmap rejects a zero width or height;
        // a view not yet laid out gives a 1x1 image.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        // Under the NATIVE graphics mode set on the class, draw renders real pixels into the
        // bitmap.
        root.draw(new Canvas(bitmap));
        // Missing parent folders are created; PNG is lossless, so the quality value 100 has no
        // effect on the output.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
