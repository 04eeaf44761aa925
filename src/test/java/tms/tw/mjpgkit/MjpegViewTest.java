/*
 * Feeds MjpegView3 a multipart MJPEG stream from a LocalServer and samples what the view draws.
 * Each frame is a solid-colour JPEG, so the centre pixel tells which frame is on screen. In the
 * first test, latches hold the server handler so the test decides when each frame is sent: red
 * first, then blue and green only after playback stops. The second test checks that startPlayback
 * with no source starts no reader thread, and that the reader thread ends once the stream ends.
 */
package tms.tw.mjpgkit;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Canvas;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.concurrent.CountDownLatch;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import tms.tw.publictransit.FreewayInformationHD.LocalServer;
import tms.tw.publictransit.FreewayInformationHD.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class MjpegViewTest {
    @Before
    public void setUp() throws Exception {
        TestSupport.setUp();
    }

    /** One multipart part holding a JPEG of one colour. */
    private static void part(OutputStream out, int color) throws Exception {
        // A solid 8x8 image saved as JPEG at quality 100 keeps each channel near 0 or 255, so the
        // thresholds of 128 in shown tell the colours apart.
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, jpeg);
        // The part header names the "frame" boundary and the JPEG length, but MjpegInputStream
        // ignores both and scans only for the FF D8 and FF D9 markers.
        out.write(("--frame\r\nContent-Type: image/jpeg\r\nContent-Length: " + jpeg.size() + "\r\n\r\n").getBytes());
        jpeg.writeTo(out);
        out.write("\r\n".getBytes());
        // Flushing pushes the part to the client before the handler blocks on a latch; without it
        // the red frame could sit in a buffer while the handler waits.
        out.flush();
    }

    /** Draws the view as the screen would; which colour it shows: 0 red, 1 green, 2 blue, -1 none. */
    private static int shown(MjpegView3 view) {
        Bitmap screen = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(screen));
        int p = screen.getPixel(view.getWidth() / 2, view.getHeight() / 2);
        // Red is checked first, then green, then blue. For example, a pixel of (250, 4, 2) gives
        // 0, and an undrawn black screen gives -1.
        return Color.red(p) > 128 ? 0 : Color.green(p) > 128 ? 1 : Color.blue(p) > 128 ? 2 : -1;
    }

    @Test
    public void showsFramesUntilStopped() throws Exception {
        CountDownLatch stopped = new CountDownLatch(1), end = new CountDownLatch(1);
        LocalServer server = new LocalServer((exchange, n) -> {
            exchange.getResponseHeaders().set("Content-Type", "multipart/x-mixed-replace;boundary=frame");
            exchange.sendResponseHeaders(200, 0);
            OutputStream out = exchange.getResponseBody();
            part(out, Color.RED);
            // The handler blocks here until the test has called stopPlayback, then sends blue and
            // green back to back.
            stopped.await();
            part(out, Color.BLUE);
            part(out, Color.GREEN);
            end.await();
        });
        try {
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            MjpegView3 view = new MjpegView3(activity);
            activity.setContentView(view);
            view.setSource(new MjpegInputStream(new URL(server.url("/video")).openStream()));
            TestSupport.waitFor("red frame", () -> shown(view) == 0);
            // The reader is already blocked waiting for the next frame's bytes when playback is
            // stopped.
            view.stopPlayback();
            stopped.countDown();
            // The frame being read when playback stopped still arrives; the next one is never read.
            TestSupport.waitFor("blue frame", () -> shown(view) == 2);
            // Half a second gives a reader that is still running time to decode and draw green;
            // the view must still show blue.
            Thread.sleep(500);
            assertEquals(2, shown(view));
        } finally {
            // Releasing this latch lets the handler return, so its thread can finish before the
            // server stops.
            end.countDown();
            server.stop();
        }
    }

    /** Reader threads still running. */
    private static long readers() {
        // Matches threads by class name across the whole JVM, so a reader left over from any
        // earlier test would also be counted.
        return Thread.getAllStackTraces().keySet().stream()
                .filter(t -> t.getClass().getName().endsWith("MjpegView3$VideoViewThread")).count();
    }

    @Test
    public void noSourceOrEndedStreamLeavesNoReader() throws Exception {
        LocalServer server = new LocalServer((exchange, n) -> {
            // No Content-Type is set and only one part is sent. When the handler returns the
            // response ends, and the reader's next frame read reaches end of stream.
            exchange.sendResponseHeaders(200, 0);
            part(exchange.getResponseBody(), Color.GREEN);
        });
        try {
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            MjpegView3 view = new MjpegView3(activity);
            activity.setContentView(view);
            view.startPlayback();
            // startPlayback with no source set must not start a reader.
            assertEquals(0, readers());
            view.setSource(new MjpegInputStream(new URL(server.url("/video")).openStream()));
            TestSupport.waitFor("green frame", () -> shown(view) == 1);
            // After the single green frame the next read reaches end of stream, and the reader
            // thread has to exit instead of staying alive.
            TestSupport.waitFor("reader ends with the stream", () -> readers() == 0);
        } finally {
            server.stop();
        }
    }
}
