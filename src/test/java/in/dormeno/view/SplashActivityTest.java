/*
 * Checks the start-up sequence of SplashActivity. It first sends a GET for the environment config
 * to the fixed API host, then a GET for the app config to the quin_host named in that answer, and
 * keeps both results in ConfigManager. Once both have arrived and the fade has had its time,
 * PlayerActivity is started and the splash finishes. A failure at either step shows the retry
 * button and starts nothing, and retry begins again from the environment config.
 */
package in.dormeno.view;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import in.dormeno.TestApi;
import in.dormeno.game.R;
import in.dormeno.model.ConfigManager;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static in.dormeno.TestApi.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    /**
     * quin_host is the host the second request must go to, and use_direct is checked later exactly
     * as stored.
     */
    private static final String ENV = "{\"code\":0,\"data\":{\"quin_host\":\"http://quin.example/\",\"use_direct\":true}}";
    private static final String CONFIG = "{\"code\":0,\"data\":{\"notice\":\"hi\"}}";

    private TestApi api;

    @Before
    public void setUp() throws Exception {
        api = new TestApi();
    }

    private static void playFade() {
        // Five seconds of main-looper time, advanced by hand, is taken as the whole fade; the
        // tests look for the next activity only after it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
    }

    @Test
    public void loadsEnvThenAppConfigAndOpensPlayerAfterTheFade() throws Exception {
        api.answer("/env_config/", ENV);
        api.answer("/config/", CONFIG);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();

        assertEquals("GET http://api.example/env_config/ HTTP/1.1", api.take().getRequestLine());
        // This request's host comes from quin_host in the first answer, which shows the answer was
        // applied before the app config was fetched.
        assertEquals("GET http://quin.example/config/ HTTP/1.1", api.take().getRequestLine());
        playFade();
        waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        assertEquals("http://quin.example/", ConfigManager.getInstance().getEnvConfig().getQuinHost());
        assertTrue(ConfigManager.getInstance().getEnvConfig().isUseDirect());
        assertEquals("hi", ConfigManager.getInstance().getConfig().getString("notice"));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void envConfigFailureShowsRetryWhichStartsAgainFromTheEnvConfig() throws Exception {
        api.fail("/env_config/");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        View retry = splash.findViewById(R.id.bt_retry);
        waitFor(() -> retry.getVisibility() == View.VISIBLE);
        // Drains the failed request so that the next take sees the retried one.
        api.take();

        api.answer("/env_config/", ENV);
        api.answer("/config/", CONFIG);
        retry.performClick();
        // Retry hides itself at once and asks for the environment config again, not just the app
        // config.
        assertEquals(View.GONE, retry.getVisibility());
        assertEquals("GET http://api.example/env_config/ HTTP/1.1", api.take().getRequestLine());
        playFade();
        waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        assertEquals(PlayerActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void appConfigFailureShowsRetryAndOpensNothing() throws Exception {
        api.answer("/env_config/", ENV);
        api.fail("/config/");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        View retry = splash.findViewById(R.id.bt_retry);
        // Even with the fade played out, a failed app config leaves nothing started.
        playFade();
        waitFor(() -> retry.getVisibility() == View.VISIBLE);
        assertNull(shadowOf(splash).getNextStartedActivity());
    }
}
