/*
 * Runs the app in Robolectric as a device would: it opens the launcher screen, then keeps pumping
 * the main looper and opening each activity the app starts, until no intent is pending and the run
 * time is over.
 */
package in.dormeno;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part, for starting the app (README): launches the manifest's launcher activity, runs
 * the main looper, and starts and prints each activity that the app opens. Not part of the test
 * suite: run it with scripts/start.sh, which starts the API stand-in first.
 */
@RunWith(RobolectricTestRunner.class)
public class AppHost {

    /**
     * Seconds to keep running, taken from the app.runSeconds system property, or 30 if it is
     * unset.
     */
    private static final long RUN_SECONDS = Long.getLong("app.runSeconds", 30);

    @Test
    public void run() throws InterruptedException {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        long end = System.currentTimeMillis() + RUN_SECONDS * 1000;
        // Keeps going past the deadline while an intent is pending, so a chain of screens is
        // always opened in full.
        while (intent != null || System.currentTimeMillis() < end) {
            if (intent != null) {
                open(intent);
            }
            // 100 ms of looper time, then 100 ms of real sleep, so Volley's worker threads can
            // answer network calls.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
            // The next intent any activity started, or null when there is none; with time left, a
            // null just means another idle round.
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
    }

    private static void open(Intent intent) {
        try {
            // Only explicit intents work here: the component's class name is loaded and must be an
            // Activity.
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            System.out.println("opened: " + type.getName());
            Robolectric.buildActivity(type, intent).setup();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
