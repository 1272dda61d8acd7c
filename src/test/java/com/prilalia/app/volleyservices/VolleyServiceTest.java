/*
 * Tests VolleyService through a VolleyResult that records every callback as a string. get issues a
 * session GET and waits until a new entry appears. The first test serves a 500 HTML page from a
 * local JDK server, then stops it so the second call gets no answer; both must reach the caller as
 * an empty JSON object, and no activity may start. The second test checks that further calls add
 * no NetworkDispatcher threads.
 */
package com.prilalia.app.volleyservices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.android.volley.NetworkDispatcher;
import com.prilalia.app.BackendTest;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class VolleyServiceTest extends BackendTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<String> errors = new ArrayList<>();

    private final VolleyService service = new VolleyService(new VolleyResult() {
        @Override
        public void notifySuccess(String requestType, JSONObject response, int requestCode) {
            // Successes are recorded too, so get's wait ends on either outcome.
            errors.add("success " + requestType);
        }

        @Override
        public void notifyError(String requestType, JSONObject error, int requestCode) {
            errors.add(requestType + " " + error + " " + requestCode);
        }
    }, app);

    private void get(String requestType, String url, int requestCode) {
        // The count taken before the call lets the wait detect exactly one new callback.
        int before = errors.size();
        service.getDataVolleyWithSession(requestType, url, "no-session", requestCode);
        waitFor(() -> errors.size() > before);
    }

    @Test
    public void errorsWithoutAJsonBodyReachTheCallerAsAnEmptyObject() throws Exception {
        // Port 0 lets the system pick a free port, which is read back for the URL.
        HttpServer host = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        host.createContext("/text", exchange -> {
            byte[] page = "<html>Internal Server Error</html>".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(500, page.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(page);
            }
        });
        host.start();
        String url = "http://127.0.0.1:" + host.getAddress().getPort() + "/";
        get("TEXT", url + "text", 1);
        // stop(0) closes the server at once, so the next call to the same URL gets no response at
        // all.
        host.stop(0);
        get("NO_ANSWER", url + "text", 3);

        assertEquals(List.of("TEXT {} 1", "NO_ANSWER {} 3"), errors);
        // The error path must start no activity.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void callsShareOneQueueAndStartNoMoreThreads() {
        get("FIRST", server.baseUrl() + "app/fip", 0);
        // The first call creates the queue and its dispatchers; the thread count after it is the
        // baseline.
        long threads = dispatchers();
        for (int i = 0; i < 3; i++) get("MORE", server.baseUrl() + "app/fip", 0);
        assertEquals(threads, dispatchers());
    }

    private static long dispatchers() {
        // Counts the live threads that are NetworkDispatcher instances.
        return Thread.getAllStackTraces().keySet().stream().filter(thread -> thread instanceof NetworkDispatcher).count();
    }
}
