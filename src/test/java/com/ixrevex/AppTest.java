/*
 * Base for the app's Robolectric tests. Once per class it starts the Python server in stubs/server
 * and reads the port from its first output line. A daemon thread then reads the later lines and
 * collects SMS codes into sms. Before each test, the app's three server URLs are pointed at that
 * server. waitFor alternates looper runs with real sleeps so work on the app's own threads can
 * finish, and smsCode uses it to wait for one code and take it.
 */
package com.ixrevex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.PixelFormat;
import android.os.Looper;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Base of the job tests: the backend stand-in on a free port, the app's server settings pointed at it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public abstract class AppTest {
    private static Process server;
    private static String base;
    /** SMS codes the server printed, by phone. */
    protected static final Map<String, String> sms = new ConcurrentHashMap<>();

    @BeforeClass
    public static void startServer() throws Exception {
        // Port 0 is passed so the server picks a free one; its stderr goes to the test output.
        server = new ProcessBuilder("python3", "stubs/server/server.py", "--port", "0")
                .redirectError(ProcessBuilder.Redirect.INHERIT).start();
        BufferedReader out = new BufferedReader(new InputStreamReader(server.getInputStream(), StandardCharsets.UTF_8));
        base = "http://127.0.0.1:" + out.readLine().split(" ")[1] + "/";
        Thread reader = new Thread(() -> {
            try {
                for (String line; (line = out.readLine()) != null; ) {
                    String[] f = line.split(" ");
                    // Lines of the form "SMS phone code"; a later code for the same phone replaces
                    // an earlier one not yet taken.
                    if (f[0].equals("SMS")) sms.put(f[1], f[2]);
                }
            } catch (Exception ignored) {
            }
        });
        reader.setDaemon(true);
        reader.start();
    }

    @AfterClass
    public static void stopServer() {
        server.destroy();
    }

    @Before
    public void pointAtServer() {
        MApplication.WebUrl = base;
        MApplication.WebMUrl = base;
        MApplication.WebImgUrl = base;
    }

    /** Runs the main looper (and waits for the app's worker threads) until the condition holds. */
    protected static void waitFor(BooleanSupplier condition) {
        // Gives up after ten seconds of wall time. Each round advances the main looper's clock by
        // 50 ms and then sleeps 20 ms of real time.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        // One last idle runs the tasks posted by the step that made the condition true.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Each step that an activity stacks with add() hides the one below it. */
    protected static void assertEachStepCoversTheLast(FragmentActivity activity) {
        List<Fragment> steps = activity.getSupportFragmentManager().getFragments();
        assertTrue(steps.size() > 1);
        for (Fragment step : steps.subList(1, steps.size()))
            assertEquals(PixelFormat.OPAQUE, step.getView().getBackground().getOpacity());
    }

    /** The SMS code the server sent to the phone. */
    protected static String smsCode(String phone) {
        waitFor(() -> sms.containsKey(phone));
        // Removed, so a later call for the same phone waits for a new code.
        return sms.remove(phone);
    }
}
