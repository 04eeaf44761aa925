package tms.tw.publictransit.FreewayInformationHD;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import freewayserver.FreewayServer;
import tms.tw.manager.log_Manager;

/** Shared by the tests: the stand-in server, a fresh preference singleton, waiting for work. */
public final class TestSupport {
    private TestSupport() {
    }

    /** Starts the stand-in server and drops log_Manager's singleton, which holds the last test's preferences. */
    public static void setUp() throws Exception {
        FreewayServer.start();
        // The static field is looked up by name, so renaming it makes this throw
        // NoSuchFieldException. set(null, …) works only because the field is static.
        Field instance = log_Manager.class.getDeclaredField("log_Manager");
        instance.setAccessible(true);
        instance.set(null, null);
        AngleCheck.clearcameradata();
    }

    /** The view of a list's row, as the list's adapter makes it. */
    static View row(ListView list, int position) {
        // A null convertView makes the adapter build a new row, so the row shows the adapter's
        // current data.
        return list.getAdapter().getView(position, null, list);
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Runs the main looper until the condition holds (background threads and HTTP work go on meanwhile). */
    public static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        // Ten-second limit. The condition is checked after each drain and before the deadline
        // test, so one that holds on the last round still passes. fail throws and ends the loop.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            // The pause lets other threads progress between drains.
            Thread.sleep(20);
        }
    }
}
