package com.ixrevex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * Starts the app: mvn -q test -Dtest=RunApp [-Dapp.hold=SECONDS] (not matched by surefire's default includes).
 * Runs the screen in Robolectric (created, started, resumed, visible), prints its view tree and writes
 * target/screens/app.png; with -Dapp.hold=N it keeps it running N seconds (-1: until Ctrl+C), refreshing
 * target/screens/live.png every second. The backend stand-in must be running (README).
 * Until the launcher MainLoading compiles, this starts the deepest screen that does: LoginActivity.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class RunApp {
    @Test
    public void run() throws Exception {
        long hold = Long.getLong("app.hold", 0L);
        try (ActivityController<LoginActivity> c = Robolectric.buildActivity(LoginActivity.class).setup()) {
            Activity a = c.get();
            dump(a.getWindow().getDecorView(), "");
            capture(a, "app");
            System.out.println("App is RESUMED and visible: " + a.getWindow().getDecorView().isShown()
                    + (hold != 0 ? " - holding " + (hold < 0 ? "until Ctrl+C" : hold + "s") : ""));
            long end = hold < 0 ? Long.MAX_VALUE : System.currentTimeMillis() + hold * 1000;
            while (System.currentTimeMillis() < end) {
                for (int i = 0; i < 10; i++) {
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                    Thread.sleep(100);
                }
                capture(a, "live");
            }
        }
    }

    /** Draws the window into target/screens/NAME.png. */
    static void capture(Activity a, String name) throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        View decor = a.getWindow().getDecorView();
        Bitmap bmp = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bmp));
        File dir = new File("target/screens");
        dir.mkdirs();
        try (OutputStream os = new FileOutputStream(new File(dir, name + ".png"))) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
    }

    private static void dump(View v, String indent) {
        String id = v.getId() != View.NO_ID && v.getId() > 0 ? safeName(v) : "";
        String text = v instanceof android.widget.TextView ? " \"" + ((android.widget.TextView) v).getText() + "\"" : "";
        System.out.println(indent + v.getClass().getSimpleName() + id + text + " [" + v.getWidth() + "x" + v.getHeight() + "]");
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) dump(g.getChildAt(i), indent + "  ");
        }
    }

    private static String safeName(View v) {
        try { return " #" + v.getResources().getResourceEntryName(v.getId()); } catch (Exception e) { return ""; }
    }
}
