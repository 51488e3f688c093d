package com.ixrevex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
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
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the app: mvn -q test -Dtest=RunApp [-Dapp.hold=SECONDS] (not matched by surefire's default includes).
 * Runs the screen in Robolectric (created, started, resumed, visible), prints its view tree and writes
 * target/screens/app.png; with -Dapp.hold=N it keeps it running N seconds (-1: until Ctrl+C), refreshing
 * target/screens/live.png every second. The backend stand-in must be running (README).
 * It starts the launcher MainLoading, accepts the agreement, picks a channel in the guide on a first run (as a
 * user does) and follows the started activities to the main screen's bookshelf.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class RunApp {
    @Test
    public void run() throws Exception {
        // 0 means no hold, and a negative value holds until interrupted.
        long hold = Long.getLong("app.hold", 0L);
        Activity a = Robolectric.buildActivity(MainLoading.class).setup().get();
        Dialog agreement = ShadowDialog.getLatestDialog();
        // The agreement dialog appears only until it has been accepted, so it may be missing or
        // already hidden.
        if (agreement != null && agreement.isShowing()) agreement.findViewById(R.id.btnOk).performClick();
        a = follow(a);
        if (a instanceof GuideActivity) {
            // The loop gives up after 100 rounds, about 10 s of real time, and then clicks the
            // button anyway.
            for (int i = 0; i < 100 && MApplication.maleList == null; i++) idle(); // fetched by the splash
            a.findViewById(R.id.ivMale).performClick();
            a = follow(a);
        }
        // Twenty rounds give about 2 s of both looper time and real time.
        for (int i = 0; i < 20; i++) idle(); // the shelf and its covers load in the background
        dump(a.getWindow().getDecorView(), "");
        capture(a, "app");
        System.out.println("App is RESUMED and visible: " + a.getWindow().getDecorView().isShown()
                + (hold != 0 ? " - holding " + (hold < 0 ? "until Ctrl+C" : hold + "s") : ""));
        long end = hold < 0 ? Long.MAX_VALUE : System.currentTimeMillis() + hold * 1000;
        while (System.currentTimeMillis() < end) {
            // Ten rounds between captures give about one capture per second.
            for (int i = 0; i < 10; i++) idle();
            capture(a, "live");
        }
    }

    private static void idle() throws InterruptedException {
        // The looper clock moves 100 ms to run delayed posts such as the splash delay, and the
        // real 100 ms sleep lets background threads finish and post their results.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Thread.sleep(100);
    }

    /** Runs the main looper until the activity starts the next one (splash delay, guide list), then starts that. */
    private static Activity follow(Activity a) throws Exception {
        Intent next = null;
        for (int i = 0; i < 100 && next == null; i++) {
            idle();
            next = shadowOf(a).getNextStartedActivity();
        }
        if (next == null) throw new AssertionError(a.getClass().getSimpleName() + " started nothing");
        // Only explicit intents can be followed, because the class comes from the intent's
        // component.
        return Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                .setup().get();
    }

    /** Draws the window into target/screens/NAME.png. */
    static void capture(Activity a, String name) throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        View decor = a.getWindow().getDecorView();
        // The window must already be laid out; at w360dp-h640dp-xhdpi the decor is 720x1280 px.
        Bitmap bmp = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bmp));
        File dir = new File("target/screens");
        dir.mkdirs();
        try (OutputStream os = new FileOutputStream(new File(dir, name + ".png"))) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
    }

    private static void dump(View v, String indent) {
        // Views without an id (NO_ID is -1) get no name.
        String id = v.getId() != View.NO_ID && v.getId() > 0 ? safeName(v) : "";
        String text = v instanceof android.widget.TextView ? " \"" + ((android.widget.TextView) v).getText() + "\"" : "";
        System.out.println(indent + v.getClass().getSimpleName() + id + text + " [" + v.getWidth() + "x" + v.getHeight() + "]");
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) dump(g.getChildAt(i), indent + "  ");
        }
    }

    private static String safeName(View v) {
        // Ids with no resource entry, such as generated ones, throw here and print without a name.
        try { return " #" + v.getResources().getResourceEntryName(v.getId()); } catch (Exception e) { return ""; }
    }
}
