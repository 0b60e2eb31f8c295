/*
 * Starts a MockWebServer and makes it the JVM's HTTP proxy, so the app's plain-HTTP calls to any
 * host reach it; a dispatcher answers each request by URL path from a table that the test fills
 * with answer or fail. take and waitFor run the main looper while they poll, since the app queues
 * its work and receives its answers on that looper.
 */
package in.dormeno;

import android.os.Looper;
import android.view.View;

import in.dormeno.model.ConfigManager;
import in.dormeno.model.bean.EnvConfig;

import java.io.IOException;
import java.net.URI;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The API for a test: a MockWebServer that the JVM's proxy setting points the app's fixed hosts
 * at, answering each path with what the test set.
 */
public class TestApi {

    public final MockWebServer server = new MockWebServer();
    /**
     * Concurrent because the server's threads read it while the test thread adds answers.
     */
    private final Map<String, MockResponse> answers = new ConcurrentHashMap<>();

    public TestApi() throws IOException {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                MockResponse answer = answers.get(URI.create(request.getRequestLine().split(" ")[1]).getPath());
                // Paths with no answer set get a 404, which Volley reports as an error with that
                // status.
                return answer != null ? answer : new MockResponse().setResponseCode(404);
            }
        });
        server.start();
        // The http.proxy properties apply to plain HTTP, which is what the app's fixed hosts use.
        System.setProperty("http.proxyHost", server.getHostName());
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
    }

    /** The env config as the splash leaves it, for the screens that come after it. */
    public void envConfigLoaded() {
        EnvConfig env = new EnvConfig();
        env.setQuinHost("http://quin.example/");
        ConfigManager.getInstance().setEnvConfig(env);
    }

    public void answer(String path, String json) {
        answers.put(path, new MockResponse().setHeader("Content-Type", "application/json; charset=utf-8").setBody(json));
    }

    public void fail(String path) {
        // A 500 reaches ApiClient callers as onError with code 500.
        answers.put(path, new MockResponse().setResponseCode(500));
    }

    /** The next request that reached the server, while the main looper runs. */
    public RecordedRequest take() throws InterruptedException {
        RecordedRequest request = null;
        // Up to 400 polls of 25 ms, about 10 s, idling the looper before each one so queued app
        // work can send its request.
        for (int i = 0; i < 400 && request == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            request = server.takeRequest(25, TimeUnit.MILLISECONDS);
        }
        assertTrue("no request reached the API", request != null);
        return request;
    }

    /** A tap, and the main looper run after it, as between two taps of a person. */
    public static void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (the app's answers come back on it). */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Up to 200 rounds with a 25 ms sleep each, about 5 s, before the assertion fails.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }
}
