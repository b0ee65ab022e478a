/*
 * Drives the chain of screens by hand: each activity a screen starts is built and set up in turn
 * until one starts nothing, and that last screen is the one reported. Its visible texts go to
 * standard output and its drawing to one PNG file.
 */
package com.sytalor.sosbutton;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sytalor.sosbutton.ui.main.SplashActivity;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import server.StubServer;

/**
 * The app's host for README's start command (not a test): starts the launcher under Robolectric
 * against the server stand-in, follows the screens it opens, prints the texts the screen shows
 * and saves a screenshot to target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        StubServer server = new StubServer();
        System.setProperty("sosbutton.server", server.start());
        Activity screen = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next;
        // Stops at the first screen that starts no activity, or whose intent names no explicit
        // component, since only a component can be turned into a class.
        while ((next = shadowOf(screen).getNextStartedActivity()) != null && next.getComponent() != null) {
            Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            screen = Robolectric.buildActivity(type, next).setup().get();
            // Idling the main looper lets work posted by the new screen run, which may start the
            // next one.
            shadowOf(Looper.getMainLooper()).idle();
        }
        View root = screen.getWindow().getDecorView();
        System.out.println("Screen: " + screen.getClass().getSimpleName());
        print(root);
        // The decor view has a size only after setup has laid it out; a zero width or height would
        // make createBitmap throw.
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        // FileOutputStream does not create the target folder, so it must already exist.
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        server.stop();
    }

    private static void print(View view) {
        // A hidden view is skipped together with all of its children, and empty texts are not
        // printed.
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}
