package com.welnodor.Appin.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The promo server is stood in for by MockWebServer on this machine. */
@RunWith(RobolectricTestRunner.class)
public class HttpClientTest {

    /**
     * JUnit builds a new instance per test, so each test gets its own server. tearDown shuts it
     * down.
     */
    private final MockWebServer mServer = new MockWebServer();
    private HttpClient mClient;

    static class Result<T> implements HttpClient.RequestCallback<T> {
        final CountDownLatch done = new CountDownLatch(1);
        boolean success;
        T data;

        @Override
        public void onResult(boolean success, T data) {
            this.success = success;
            this.data = data;
            done.countDown();
        }

        Result<T> await() throws InterruptedException {
            // Lets the test wait for the callback. Past 20 seconds the test fails rather than
            // hanging.
            assertTrue(done.await(20, TimeUnit.SECONDS));
            return this;
        }
    }

    @Before
    public void setUp() throws Exception {
        mServer.start();
        Context context = RuntimeEnvironment.getApplication();
        mClient = new HttpClient(context, "key123");
        // Every request path resolves against the mock server's URL.
        mClient.setBaseUrl(mServer.url("/").toString());
    }

    @After
    public void tearDown() throws Exception {
        mServer.shutdown();
    }

    @Test
    public void getSendsQueryAndHeadersAndHandsOnTheBody() throws Exception {
        mServer.enqueue(new MockResponse().setBody("hello"));
        // The space in "x y" checks that query values are encoded and come back decoded.
        JSONObject query = new JSONObject().put("a", 1).put("b", "x y");

        Result<String> result = new Result<>();
        mClient.runGetRequest("/items", query, result);

        assertTrue(result.await().success);
        assertEquals("hello", result.data);
        RecordedRequest request = mServer.takeRequest();
        assertEquals("GET", request.getMethod());
        assertEquals("1", request.getRequestUrl().queryParameter("a"));
        assertEquals("x y", request.getRequestUrl().queryParameter("b"));
        assertEquals("Android", request.getHeader("X-Client-Type"));
        // This is the application id, the package of R, not the Java package of these classes.
        assertEquals("stylistapp.killapps.appclosestopper", request.getHeader("X-Client-App"));
        // The key given to the HttpClient constructor.
        assertEquals("key123", request.getHeader("X-Authorization-Key"));
    }

    @Test
    public void postSendsTheJsonBody() throws Exception {
        mServer.enqueue(new MockResponse().setBody("{}"));

        Result<String> result = new Result<>();
        mClient.runPostRequest("/promos/approvals", new JSONObject().put("status", "ok"), result);

        assertTrue(result.await().success);
        RecordedRequest request = mServer.takeRequest();
        assertEquals("POST", request.getMethod());
        assertEquals("/promos/approvals", request.getPath());
        assertEquals("{\"status\":\"ok\"}", request.getBody().readUtf8());
    }

    @Test
    public void refusedConnectionReportsFailure() throws Exception {
        // Shut down before the request, so the connection is refused.
        mServer.shutdown();

        Result<String> result = new Result<>();
        mClient.runGetRequest("/settings", result);

        assertFalse(result.await().success);
        // A failed request hands on no data.
        assertNull(result.data);
    }

    @Test
    public void settingsComeBackParsedAndNonJsonFails() throws Exception {
        SettingsController controller = new SettingsController(RuntimeEnvironment.getApplication(), mClient);
        // Responses are served in enqueue order: the first call gets the JSON, the second the
        // plain text.
        mServer.enqueue(new MockResponse().setBody("{\"adsCacheTimeout\":12,\"settingsCacheTimeout\":34}"));
        mServer.enqueue(new MockResponse().setBody("not json"));

        Result<SettingsRessource> parsed = new Result<>();
        controller.getSettings(parsed);
        assertTrue(parsed.await().success);
        assertEquals(12, parsed.data.getAdsCacheTimeout());
        assertEquals(34, parsed.data.getSettingsCacheTimeout());
        assertEquals("/settings", mServer.takeRequest().getPath());

        Result<SettingsRessource> broken = new Result<>();
        controller.getSettings(broken);
        // A body that is not JSON fails, even though the HTTP call itself succeeded.
        assertFalse(broken.await().success);
    }
}
