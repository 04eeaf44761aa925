/*
 * Tests HttpRequest.send and its background form threadSend against a LocalServer. The server adds
 * a "Tag" header to every response, answers 404 for /missing and 200 otherwise, and records each
 * request in server.got. The checks cover method, custom headers, the cookie, the default form
 * Content-Type, the body, and the Result's body and headers. The server is started before and
 * stopped after each test.
 */
package tms.tw.publictransit.FreewayInformationHD;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HttpHelpersTest {
    private LocalServer server;

    @Before
    public void setUp() throws Exception {
        TestSupport.setUp();
        server = new LocalServer((exchange, n) -> {
            exchange.getResponseHeaders().set("Tag", "yes");
            // The response body ends with n, which is 0 for each test's first request, as the
            // "路況0" checks show.
            LocalServer.send(exchange, exchange.getRequestURI().getPath().equals("/missing") ? 404 : 200, "路況" + n);
        });
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void sendPostsHeadersCookieAndBody() {
        HashMap<String, String> headers = new HashMap<>();
        headers.put("X-Key", "k1");
        // The arguments are URL, method, extra headers, request body and cookie; the cookie
        // arrives as the Cookie header.
        HttpRequest.Result result = HttpRequest.send(server.url("/a"), "POST", headers, "a=國道&b=1", "sid=42");
        assertEquals("路況0", result.body);
        // Response header values are lists, so one value prints as "[yes]".
        assertEquals("[yes]", result.headers.get("Tag").toString());
        LocalServer.Got got = server.got.get(0);
        assertEquals("POST", got.method);
        assertEquals("k1", got.headers.getFirst("X-Key"));
        assertEquals("sid=42", got.headers.getFirst("Cookie"));
        // With no Content-Type among the caller's headers, send adds a form-encoded UTF-8 one.
        assertEquals("application/x-www-form-urlencoded; charset=UTF-8", got.headers.getFirst("Content-Type"));
        assertEquals("a=國道&b=1", got.body);

        // A caller's Content-Type is kept; an error status leaves the body null but the headers filled.
        headers.put("Content-Type", "text/plain");
        result = HttpRequest.send(server.url("/missing"), "POST", headers, "x", "sid=42");
        // A 404 leaves body null, yet the response headers are still filled in.
        assertNull(result.body);
        assertEquals("[yes]", result.headers.get("Tag").toString());
        assertEquals("text/plain", server.got.get(1).headers.getFirst("Content-Type"));
    }

    @Test
    public void threadSendCallsBackWithTheResult() throws Exception {
        HashMap<String, String> headers = new HashMap<>();
        headers.put("X-Key", "k2");
        AtomicReference<HttpRequest.Result> result = new AtomicReference<>();
        // The callback gets the Result on another thread; the AtomicReference makes it visible to
        // the test thread.
        HttpRequest.threadSend(server.url("/b"), "GET", headers, "", "sid=7", result::set);
        // The request runs in the background, so the test polls until the callback has stored a
        // result.
        TestSupport.waitFor("callback", () -> result.get() != null);
        assertEquals("路況0", result.get().body);
        assertEquals("GET", server.got.get(0).method);
        assertEquals("k2", server.got.get(0).headers.getFirst("X-Key"));
        assertEquals("sid=7", server.got.get(0).headers.getFirst("Cookie"));
    }
}
