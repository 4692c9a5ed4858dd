/*
 * Runs the app once as the home screen would and saves a picture of the first visible screen; it
 * asserts nothing and serves as a start command rather than a check. If the launcher opened
 * another activity (the agreements wizard on a first run), that activity is built from the
 * recorded intent and drawn instead. NATIVE graphics mode is needed so drawing into the bitmap
 * produces real pixels.
 */
package ru.lanlaren.whosenumber;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Start command (not a test; surefire's default includes skip it):
 *   mvn -q -o test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 * Robolectric creates the manifest's Application, then the launcher activity starts as the home
 * screen starts it; the screen is drawn into target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        Activity activity = AppStartTest.launch(RuntimeEnvironment.getApplication());
        // On the first run the launcher opens the agreements on top of itself.
        Intent started = shadowOf(activity).getNextStartedActivity();
        // null means the launcher started nothing, so the launcher itself is the screen drawn.
        if (started != null) {
            // The class is resolved by name from the recorded component; asSubclass throws
            // ClassCastException if it is not an Activity.
            activity = Robolectric.buildActivity(Class.forName(started.getComponent().getClassName())
                    .asSubclass(Activity.class), started).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
        }
        View screen = activity.getWindow().getDecorView();
        // createBitmap rejects a zero width or height, so an unlaid-out decor view still yields a
        // 1x1 image instead of an exception.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(screen.getWidth(), 1), Math.max(screen.getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The start.png system property overrides the output path; without it the file lands under
        // target.
        File out = new File(System.getProperty("start.png", "target/start-screen.png"));
        out.getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(out)) {
            // PNG is lossless, so the quality argument of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("Started " + activity.getClass().getName() + ", screen: " + out.getAbsolutePath());
    }
}
