/*
 * Robolectric tests for the request classes of tms.tw.webkit, run against a LocalServer whose
 * handler the test steers through shared fields. failing answers the next N requests with 500,
 * cutting breaks the next N answers off early, and holding parks the handler on a latch; fixed
 * paths select gzip, UTF-8 text, a 404 or a blank first answer. Subclasses record finish,
 * updateview and cancellation in events, and most checks compare that list with the number of
 * requests the server saw, which reveals retries, repeats and stops. AsyncTask-based requests are
 * awaited by idling the main looper, and thread-based ones by join.
 */
package tms.tw.webkit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.GZIPOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import tms.tw.publictransit.FreewayInformationHD.LocalServer;
import tms.tw.publictransit.FreewayInformationHD.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class WebkitTest {
    /**
     * Written from request threads and read by the test thread, hence the copy-on-write list.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();
    /**
     * Number of upcoming requests to answer with 500; getAndDecrement drives it below zero, and
     * any value not above zero means no failure.
     */
    private final AtomicInteger failing = new AtomicInteger();
    /**
     * Same scheme for answers cut short; it is checked before failing, so a cut request does not
     * use up a failure.
     */
    private final AtomicInteger cutting = new AtomicInteger();
    private final CountDownLatch hold = new CountDownLatch(1);
    /**
     * Volatile because the server's handler threads read it while the test thread sets it.
     */
    private volatile boolean holding;
    private byte[] gzip;
    private LocalServer server;

    @Before
    public void setUp() throws Exception {
        TestSupport.setUp();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (GZIPOutputStream out = new GZIPOutputStream(bytes)) {
            out.write("路況".getBytes("UTF-8"));
        }
        gzip = bytes.toByteArray();
        server = new LocalServer((exchange, n) -> {
            String path = exchange.getRequestURI().getPath();
            if (holding) {
                // While holding is set, each request waits here until the latch opens; the latch
                // opens only once, so after that holding no longer delays anything.
                hold.await();
            }
            if (cutting.getAndDecrement() > 0) {
                // The answer breaks off before its declared length.
                exchange.sendResponseHeaders(200, 10);
                exchange.getResponseBody().write("da".getBytes());
                return;
            }
            if (path.equals("/zh-utf8")) {
                exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
            }
            // /missing always gets 404 without using up a failure, because || skips
            // getAndDecrement; other paths get 500 while failing is positive.
            if (path.equals("/missing") || failing.getAndDecrement() > 0) {
                LocalServer.send(exchange, path.equals("/missing") ? 404 : 500, "");
            } else {
                // The body is the gzip bytes for /gzip, the UTF-8 text for /zh and /zh-utf8, a
                // single space for /blank when n is 0, and data otherwise.
                LocalServer.send(exchange, 200, path.equals("/gzip") ? gzip
                        : path.startsWith("/zh") ? "路況" : path.equals("/blank") && n == 0 ? " " : "data");
            }
        });
    }

    @After
    public void tearDown() {
        // Opening the latch before stopping releases any handler still waiting on it.
        hold.countDown();
        server.stop();
    }

    /** Runs the task; what it reported, then how many requests the server saw. */
    private String run(AsyncTask<Void, Void, Void> task) throws Exception {
        // Both lists are cleared first, so the result covers only this task's events and requests.
        events.clear();
        server.got.clear();
        task.execute();
        // Every run here ends with updateview, with or without finish, so that event marks the end
        // of the task.
        TestSupport.waitFor("updateview", () -> events.contains("updateview"));
        return events + " " + server.got.size();
    }

    private AsyncHttpRequest get(String path) {
        return new AsyncHttpRequest(server.url(path)) {
            public void finish(String data) { events.add("finish " + data); }
            public void updateview() { events.add("updateview"); }
            // Lets a stopped task be told apart from one that reached updateview.
            protected void onCancelled() { events.add("cancelled"); }
        };
    }

    @Test
    public void asyncRequestFinishesRetriesAndStops() throws Exception {
        assertEquals("[finish data, updateview] 1", run(get("/a")));
        assertEquals("GET", server.got.get(0).method);
        failing.set(1);
        // A 500 answer skips finish but still calls updateview, and with retries off only one
        // request is sent.
        assertEquals("[updateview] 1", run(get("/a")));
        // With retries on, up to tryMaxCount requests are sent.
        AsyncHttpRequest task = get("/a");
        task.SetIsTryAgain(true);
        failing.set(2);
        // Two failures and then a success take three requests, all within the default limit.
        assertEquals("[finish data, updateview] 3", run(task));
        task = get("/a");
        task.SetIsTryAgain(true);
        task.SetTryMaxCount(2);
        failing.set(9);
        // Nine pending failures with the limit set to 2 stop after two requests, and finish never
        // runs.
        assertEquals("[updateview] 2", run(task));

        // Stopped while the answer is on its way: neither finish nor updateview runs.
        events.clear();
        failing.set(0);
        // The handler now parks before answering; server.got still holds the previous run's two
        // requests, so a size of 3 means this one has arrived.
        holding = true;
        task = get("/a");
        task.execute();
        TestSupport.waitFor("request", () -> server.got.size() == 3);
        // Stop comes while the handler is parked, and only then does the latch open.
        task.Stop();
        hold.countDown();
        TestSupport.waitFor("cancelled", () -> events.contains("cancelled"));
        assertEquals("[cancelled]", events.toString());
    }

    @Test
    public void gzipAndSoapRequests() throws Exception {
        class Gzip extends AsyncHttpRequestGzip {
            Gzip(String path) { super(server.url(path)); }
            public void finish(String data) { events.add("finish " + data); }
            public void updateview() { events.add("updateview"); }
        }
        assertEquals("[finish 路況, updateview] 1", run(new Gzip("/gzip")));
        assertEquals("GET", server.got.get(0).method);
        // /a sends plain text, which fails as gzip: updateview runs without finish.
        assertEquals("[updateview] 1", run(new Gzip("/a")));
        // With retries on, an answer that is not gzip is asked for up to tryMaxCount times.
        Gzip retried = new Gzip("/a");
        retried.SetIsTryAgain(true);
        assertEquals("[updateview] 3", run(retried));

        class Soap extends AsyncSoapRequest {
            /**
             * Posts to /soap with action urn:t#Get and method Get in namespace urn:t, passing one
             * parameter, id = 5.
             */
            Soap() { super(server.url("/soap"), "urn:t#Get", "Get", "urn:t", new String[][] {{"id", "5"}}); }
            public void finish(String data) { events.add("finish " + data); }
            public void updateview() { events.add("updateview"); }
        }
        // A failed SOAP call is sent again only with retries on, each time with one action header.
        failing.set(1);
        assertEquals("[updateview] 1", run(new Soap()));
        Soap soap = new Soap();
        soap.SetIsTryAgain(true);
        failing.set(2);
        assertEquals("[finish data, updateview] 3", run(soap));
        // Index 2 is the third request, the one that succeeded.
        LocalServer.Got got = server.got.get(2);
        assertEquals("POST", got.method);
        assertEquals("[urn:t#Get]", got.headers.get("Soapaction").toString());
        assertTrue(got.headers.getFirst("Content-Type").startsWith("text/xml"));
        // The whole body is passed as the failure message, so a mismatch shows what was sent.
        assertTrue(got.body, got.body.contains("<SOAP-ENV:Body> \n<Get xmlns=\"urn:t\">\n<id>5</id>\n</Get></SOAP-ENV:Body>"));
    }

    private HttpRequest repeating(String path) {
        return new HttpRequest(server.url(path)) {
            public void finish(String data) { events.add("finish " + data); }
            public void updateview() { events.add("updateview"); }
        };
    }

    @Test
    public void threadRequestsRepeatUntilStopped() throws Exception {
        // UTF-8 whether the answer declares no charset or declares utf-8.
        for (String path : new String[] {"/zh", "/zh-utf8"}) {
            // Each BasicHttpRequest is its own thread; the join timeout bounds the wait at five
            // seconds.
            BasicHttpRequest basic = new BasicHttpRequest(server.url(path)) {
                public void finish(String data) { events.add(data); }
            };
            basic.start();
            basic.join(5000);
        }
        assertEquals("[路況, 路況]", events.toString());

        // Pause holds only the request's own thread, until Resume.
        BasicHttpRequest paused = new BasicHttpRequest(server.url("/zh")) {
            public void finish(String data) { Pause(); events.add("resumed " + data); }
        };
        Thread caller = new Thread(paused::Pause);
        caller.start();
        caller.join(2000);
        assertFalse(caller.isAlive());
        events.clear();
        paused.start();
        // The request thread is inside Pause, waiting with a timeout, and events stays empty until
        // Resume.
        TestSupport.waitFor("paused", () -> paused.getState() == Thread.State.TIMED_WAITING);
        assertTrue(events.isEmpty());
        paused.Resume();
        paused.join(5000);
        assertEquals("[resumed 路況]", events.toString());

        // A blank answer is asked for again a second later.
        events.clear();
        server.got.clear();
        // /blank sends a space first and data after, so the second round reaches finish: two
        // requests, one finish and one updateview.
        HttpRequest request = repeating("/blank");
        request.start();
        TestSupport.waitFor("updateview", () -> events.contains("updateview"));
        request.join(5000);
        assertEquals("[finish data, updateview]", events.toString());
        assertEquals(2, server.got.size());

        // A round whose answer breaks off is followed by the next one.
        events.clear();
        server.got.clear();
        // One answer is cut short, then rounds repeat every second; four events mean two complete
        // rounds, and three requests show the cut round added no events.
        cutting.set(1);
        request = repeating("/a");
        request.SetExecSec(1);
        request.start();
        TestSupport.waitFor("two rounds", () -> events.size() == 4);
        // Stop ends the repeat loop, and the thread must be gone within the join timeout.
        request.Stop();
        request.join(5000);
        assertFalse(request.isAlive());
        assertEquals(3, server.got.size());
    }

    @Test
    public void downloadsWriteFiles() throws Exception {
        File dir = Files.createTempDirectory("down").toFile();
        // The saved a.gz must match the gzip body byte for byte, and tmp_a.gz must not be left
        // behind.
        DownFileFromWeb down = new DownFileFromWeb(server.url("/gzip"), dir.getPath(), "a.gz");
        down.start();
        down.join(5000);
        assertArrayEquals(gzip, Files.readAllBytes(new File(dir, "a.gz").toPath()));
        assertFalse(new File(dir, "tmp_a.gz").exists());
        // A failing download is tried three times and never takes the file's name.
        down = new DownFileFromWeb(server.url("/missing"), dir.getPath(), "b.gz");
        down.start();
        down.join(10000);
        // Four requests: one from the first download plus three tries of the failing one, and a
        // 404 never creates b.gz.
        assertEquals(4, server.got.size());
        assertFalse(new File(dir, "b.gz").exists());

        // The temporary download is exposed as FinishTmpFile when updateview runs, must end in
        // .tmp, and is deleted by the test afterwards.
        DownTmpFileFromWeb tmp = new DownTmpFileFromWeb(server.url("/gzip")) {
            public void updateview() { events.add(FinishTmpFile.getName()); }
        };
        tmp.start();
        TestSupport.waitFor("updateview", () -> events.size() == 1);
        assertTrue(events.get(0).endsWith(".tmp"));
        assertArrayEquals(gzip, Files.readAllBytes(tmp.FinishTmpFile.toPath()));
        tmp.FinishTmpFile.delete();
    }
}
