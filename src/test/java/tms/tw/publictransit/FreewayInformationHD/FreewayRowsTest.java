/*
 * Tests the rows of one freeway in FreewaySelect2 against the local server's data. It checks
 * interchange names and miles, speed colours for each direction, weather bitmaps, event and camera
 * icons, the three-minute refresh, the jump to a crossing freeway, and the highlight of the
 * nearest interchange moved by simulated GPS fixes. The static helpers open, row, res, bg and
 * weather are also used by CctvTest and ConditionsTest, so changing them changes those tests too.
 * Speeds map to colour indexes by the same thresholds everywhere: 80 or more is green, 60 or more
 * is yellow, 0 or more is red, and below 0 is gray.
 */
package tms.tw.publictransit.FreewayInformationHD;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tms.tw.publictransit.FreewayInformationHD.TestSupport.text;

import android.Manifest;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.ImageView;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class FreewayRowsTest {
    @Before
    public void setUp() throws Exception {
        TestSupport.setUp();
    }

    /** The freeway list, then a tap on the freeway at pos; waits for its rows and cameras. */
    static ActivityController<FreewaySelect2> open(int pos) throws Exception {
        // setup runs the whole lifecycle up to resumed, which starts the route list load.
        ActivityController<FreewaySelect2> c = Robolectric.buildActivity(FreewaySelect2.class).setup();
        FreewaySelect2 a = c.get();
        TestSupport.waitFor("freeways", () -> a.RoadList.getCount() == 5);
        // A null view is enough here; the activity's choice depends on the position.
        a.RoadList.performItemClick(null, pos, pos);
        // The wait needs both the rows and the camera data, since camera icons and the tests below
        // depend on cameradata.
        TestSupport.waitFor("rows", () -> a.ListLvs.getCount() > 4 && !a.cameradata.isEmpty());
        return c;
    }

    static View row(FreewaySelect2 a, int i) {
        return TestSupport.row(a.ListLvs, i);
    }

    static int res(View v, int id) {
        ImageView iv = v.findViewById(id);
        // Returns -1 for a hidden image, otherwise the id of the drawable resource it was made
        // from, so results compare directly with R.drawable values.
        return iv.getVisibility() == View.GONE ? -1 : shadowOf(iv.getDrawable()).getCreatedFromResId();
    }

    static int bg(View v, int id) {
        // Background resources are compared by id in the same way, so a drawable built in code
        // would not match.
        return shadowOf(v.findViewById(id).getBackground()).getCreatedFromResId();
    }

    static android.graphics.Bitmap weather(View row) {
        return ((BitmapDrawable) ((ImageView) row.findViewById(R.id.WeatherImg)).getDrawable()).getBitmap();
    }

    /** The row's weather icon for the codes the server sends. */
    static int weatherIcon(int code) {
        // Maps a server weather code to an index into a.WeatherBitmap; for example, codes 2 and 4
        // both give index 3, and any unlisted code gives 1.
        return switch (code) {
            case 1 -> 0;
            case 2, 4 -> 3;
            case 7 -> 4;
            default -> 1;
        };
    }

    /**
     * Both arrays run green, yellow, red, gray, in the same order as LINE in ConditionsTest.
     */
    static final int[] SOUTH = {R.drawable.south_green, R.drawable.south_yellow, R.drawable.south_red, R.drawable.south_gray};
    static final int[] NORTH = {R.drawable.north_green, R.drawable.north_yellow, R.drawable.north_red, R.drawable.north_gray};

    @Test
    public void freewayRows() throws Exception {
        FreewaySelect2 a = open(0).get();
        assertEquals("國道1號", a.TitleTv.getText().toString());
        // The pattern accepts the time with or without a space after the label.
        assertTrue(a.TitleUpDateTv.getText().toString().matches("更新時間 ?\\d\\d:\\d\\d:\\d\\d"));
        assertEquals("南下北上", a.LeftTv.getText() + "" + a.RightTv.getText());
        assertEquals(13, a.ListLvs.getCount());
        assertEquals("基隆端0.0 KM", text(row(a, 0), R.id.FreewayNameTv) + text(row(a, 0), R.id.FreewayMilesTv));
        assertEquals("圓山23.3 KM", text(row(a, 2), R.id.FreewayNameTv) + text(row(a, 2), R.id.FreewayMilesTv));
        // The loop starts at 1, so row 0 is checked only for its name and miles.
        for (int i = 1; i < 13; i++) {
            View r = row(a, i);
            assertTrue(Arrays.asList(a.WeatherBitmap).contains(weather(r)));
            int south = Integer.parseInt(text(r, R.id.LeftSpeedTv)), north = Integer.parseInt(text(r, R.id.RightSpeedTv));
            // For example, a southbound speed of 72 gives index 1, south_yellow.
            assertEquals(SOUTH[south >= 80 ? 0 : south >= 60 ? 1 : 2], bg(r, R.id.LeftSpeedTv));
            assertEquals(NORTH[north >= 80 ? 0 : north >= 60 ? 1 : 2], bg(r, R.id.RightSpeedTv));
        }
        // the weather codes of rows 1 and 2 travel with the event icon's intent
        row(a, 2).findViewById(R.id.LeftConditionsImg).performClick();
        android.content.Intent events = shadowOf(a).getNextStartedActivity();
        // assertSame requires the row to show the very bitmap object held in WeatherBitmap, not an
        // equal copy.
        assertSame(a.WeatherBitmap[weatherIcon(events.getIntExtra("Start_weather", 0))], weather(row(a, 1)));
        assertSame(a.WeatherBitmap[weatherIcon(events.getIntExtra("End_weather", 0))], weather(row(a, 2)));
        assertEquals(R.drawable.conditions2, res(row(a, 2), R.id.LeftConditionsImg));
        assertEquals(R.drawable.condition4, res(row(a, 7), R.id.RightConditionsImg));
        assertEquals(View.VISIBLE, row(a, 2).findViewById(R.id.SouthCCTVImg).getVisibility());

        // the rows are fetched again every 3 minutes
        Object shown = a.ListLvs.getAdapter().getItem(1);
        // After 170 seconds the item is still the same; 10 more seconds make 180, three minutes,
        // after which the fetch replaces it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(170));
        assertSame(shown, a.ListLvs.getAdapter().getItem(1));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        TestSupport.waitFor("refresh", () -> a.ListLvs.getAdapter().getItem(1) != shown);

        // 機場系統 crosses 國道2號: its icon switches to that freeway, an east-west one
        row(a, 3).findViewById(R.id.FreewayImg).performClick();
        assertEquals("國道2號", a.TitleTv.getText().toString());
        TestSupport.waitFor("F2 rows", () -> text(row(a, 0), R.id.FreewayNameTv).equals("大園端"));
        assertEquals("機場系統8.6 KM", text(row(a, 3), R.id.FreewayNameTv) + text(row(a, 3), R.id.FreewayMilesTv));
        // The direction labels switch to the east-west pair for the east-west freeway.
        assertEquals("向東向西", a.LeftTv.getText() + "" + a.RightTv.getText());
    }

    @Test
    public void eventCountsCctvShiftAndSpeedBounds() throws Exception {
        FreewaySelect2 a = open(0).get();
        // two southbound events end at 圓山 (orders 1 and 2, causes 2 and 3), one northbound starts at 台中
        for (int i = 0; i < 13; i++) {
            View r = row(a, i);
            assertEquals("left " + i, i == 2 ? R.drawable.conditions2 : -1, res(r, R.id.LeftConditionsImg));
            assertEquals("right " + i, i == 7 ? R.drawable.condition4 : -1, res(r, R.id.RightConditionsImg));
            // each row shows the cameras of the section that ends at it: those listed on the row before
            assertEquals("south " + i, i == 2 || i == 3 || i == 12, r.findViewById(R.id.SouthCCTVImg).getVisibility() == View.VISIBLE);
            // Northbound cameras show only on rows 2 and 7.
            assertEquals("north " + i, i == 2 || i == 7, r.findViewById(R.id.NorthCCTVImg).getVisibility() == View.VISIBLE);
        }
        row(a, 2).findViewById(R.id.SouthCCTVImg).performClick();
        // The camera tap's intent carries the id of the section that ends at row 2.
        assertEquals("F1-02S", shadowOf(a).getNextStartedActivity().getStringArrayExtra("SearchCCTVId")[0]);

        Object info = a.ListLvs.getAdapter().getItem(1);
        int[] speeds = {80, 79, 60, 59, 0, -1};
        int[] colour = {0, 1, 1, 2, 2, 3};
        for (int k = 0; k < speeds.length; k++) {
            for (String f : new String[] {"LeftSpeed", "RightSpeed"}) {
                // LeftSpeed and RightSpeed are private int fields of the row item, so reflection
                // sets them; fetching the row view again binds the new values.
                java.lang.reflect.Field field = info.getClass().getDeclaredField(f);
                field.setAccessible(true);
                field.setInt(info, speeds[k]);
            }
            View r = row(a, 1);
            assertEquals("south " + speeds[k], SOUTH[colour[k]], bg(r, R.id.LeftSpeedTv));
            assertEquals("north " + speeds[k], NORTH[colour[k]], bg(r, R.id.RightSpeedTv));
            // A negative speed shows as "--" rather than the number.
            assertEquals(speeds[k] < 0 ? "--" : "" + speeds[k], text(r, R.id.LeftSpeedTv));
        }
    }

    static Location fix(double lat, double lon, float kmh, float bearing) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lon);
        // Location speed is in metres per second, so 36 km/h becomes 10.
        l.setSpeed(kmh / 3.6f);
        l.setBearing(bearing);
        l.setTime(System.currentTimeMillis());
        // Time and elapsed-realtime are both set, so the platform treats the fix as complete and
        // can deliver it.
        l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        return l;
    }

    static LocationManager locations() {
        Context app = RuntimeEnvironment.getApplication();
        // The permissions are granted before any activity starts, so FreewaySelect2 can request
        // location updates when it sets up.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        return lm;
    }

    @Test
    public void nearestInterchangeIsBoxedAndTheBoxMoves() throws Exception {
        LocationManager lm = locations();
        // The fix is simulated before the list opens, so the nearest row can be chosen as soon as
        // the rows arrive.
        shadowOf(lm).simulateLocation(fix(25.0760, 121.5220, 0, 0)); // at 圓山
        FreewaySelect2 a = open(0).get();
        TestSupport.waitFor("nearest", () -> bg(row(a, 2), R.id.ItemBagImg) == R.drawable.bag_item_2);
        // The list scrolls so that the row just above the nearest one, row 1, is at the top.
        assertEquals(1, a.ListLvs.getFirstVisiblePosition());
        for (int i = 0; i < 13; i++)
            if (i != 2) assertTrue(bg(row(a, i), R.id.ItemBagImg) != R.drawable.bag_item_2 && bg(row(a, i), R.id.ItemBagImg) != R.drawable.bag_item_3);

        // a minute later, at 機場系統 (a crossing row): the box moves there and the crossing icon stays
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The clock moves one second before the second fix and a minute after it, giving the gap
        // the comment above describes.
        shadowOf(lm).simulateLocation(fix(25.0155, 121.2550, 0, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        TestSupport.waitFor("moved", () -> bg(row(a, 3), R.id.ItemBagImg) == R.drawable.bag_item_3);
        // Once the box moves, the old nearest row shows bag_item_0 and the row above it
        // bag_item_1; the crossing row itself uses bag_item_3 in place of bag_item_2.
        assertEquals(R.drawable.bag_item_0, bg(row(a, 2), R.id.ItemBagImg));
        assertEquals(R.drawable.bag_item_1, bg(row(a, 1), R.id.ItemBagImg));
        assertEquals(View.VISIBLE, row(a, 3).findViewById(R.id.FreewayImg).getVisibility());
        // The scroll follows the box, so row 2 is now the first visible row.
        assertEquals(2, a.ListLvs.getFirstVisiblePosition());
    }
}
