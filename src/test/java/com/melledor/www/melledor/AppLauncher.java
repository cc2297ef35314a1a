/*
 * Boots the app the way a launcher tap does, then keeps building whichever activity the current
 * one starts, passing on its intent, until a screen starts nothing within five seconds. That last
 * screen's window is drawn into a bitmap of its own size and written out as a PNG; native graphics
 * mode makes the drawing produce real pixels.
 */
package com.melledor.www.melledor;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as its launcher does: MyApplication, then SplashActivity from the LAUNCHER intent,
 * with the stand-in server running. It follows each screen that the app starts until one settles,
 * and saves that screen to target/launcher-screen.png. Run: mvn test -Dtest=AppLauncher
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppLauncher extends AppTest {

    @Test
    public void launch() throws Exception {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        Activity screen = Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
        Intent started;
        while ((started = nextStarted(screen)) != null) {
            System.out.println("Started " + started.getComponent().getShortClassName());
            // The class is resolved by name from the started component, so any screen in the app
            // can be followed, each built with the exact intent it was given.
            screen = Robolectric.buildActivity(Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class), started).setup().get();
        }
        View root = screen.getWindow().getDecorView();
        // Width and height come from the layout done under the configured screen size;
        // createBitmap throws if either is 0.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/launcher-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Settled on " + screen.getLocalClassName() + ": target/launcher-screen.png");
    }

    /** The next screen the activity starts within five seconds, or null once it has settled. */
    private static Intent nextStarted(Activity activity) throws InterruptedException {
        // Polls every 20 ms for up to 5000 ms, draining the main looper each time so that posted
        // work and arrived server answers get their chance to start a screen.
        for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            ShadowLooper.idleMainLooper();
            Intent intent = shadowOf(activity).getNextStartedActivity();
            if (intent != null) {
                return intent;
            }
        }
        return null;
    }
}
