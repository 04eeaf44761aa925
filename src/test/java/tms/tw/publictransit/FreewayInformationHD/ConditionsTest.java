/*
 * Tests Conditions, the screen for one freeway section's events. The first test opens it from
 * FreewaySelect2 rows in both directions and checks the section's ends, crossing and weather
 * icons, line colour, event list and the back key. The second test builds it from a hand-made
 * intent to check the speed-to-colour thresholds, and closing by the title button or by a long
 * enough swipe to the right. Row and image helpers come from FreewayRowsTest, so these checks
 * depend on the same local server data.
 */
package tms.tw.publictransit.FreewayInformationHD;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tms.tw.publictransit.FreewayInformationHD.FreewayRowsTest.bg;
import static tms.tw.publictransit.FreewayInformationHD.FreewayRowsTest.res;
import static tms.tw.publictransit.FreewayInformationHD.FreewayRowsTest.row;
import static tms.tw.publictransit.FreewayInformationHD.TestSupport.text;

import android.content.Intent;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ConditionsTest {
    @Before
    public void setUp() throws Exception {
        TestSupport.setUp();
    }

    /**
     * The four line drawables, indexed green, yellow, red, gray; the speed picks the index.
     */
    static final int[] LINE = {R.drawable.conditionline_green, R.drawable.conditionline_yellow,
            R.drawable.conditionline_red, R.drawable.conditionline_gray};

    /** The weather icon Conditions shows for the codes the server sends. */
    static int weatherIcon(int code) {
        // For example, codes 4 and 12 both map to icon_weather_03, and any code other than 1, 2, 4
        // or 12 maps to icon_weather_04.
        return switch (code) {
            case 1 -> R.drawable.icon_weather_01;
            case 2 -> R.drawable.icon_weather_05;
            case 4, 12 -> R.drawable.icon_weather_03;
            default -> R.drawable.icon_weather_04;
        };
    }

    static Conditions tap(FreewaySelect2 a, int row, int icon) {
        row(a, row).findViewById(icon).performClick();
        // The click only records the intent it starts, so Conditions is built from that recorded
        // intent and set up here.
        return Robolectric.buildActivity(Conditions.class, shadowOf(a).getNextStartedActivity()).setup().get();
    }

    static String ends(Conditions c) {
        View v = c.conditionLayout;
        // This produces text such as "汐止系統 13.9 KM - 圓山 23.3 KM": start name and miles, then end
        // name and miles.
        return text(v, R.id.StartFreewayNameTv) + " " + text(v, R.id.StartFreewayMilesTv) + " - "
                + text(v, R.id.EndFreewayNameTv) + " " + text(v, R.id.EndFreewayMilesTv);
    }

    static View item(Conditions c, int i) {
        return TestSupport.row(c.conditionLayout.findViewById(R.id.ContentLv), i);
    }

    @Test
    public void eventDetailsOfEitherDirection() throws Exception {
        FreewaySelect2 a = FreewayRowsTest.open(0).get();
        // The speed is read from the list row before opening, so the expected line colour comes
        // from the same value the list showed.
        String southSpeed = text(row(a, 2), R.id.LeftSpeedTv);
        Conditions c = tap(a, 2, R.id.LeftConditionsImg);
        Intent in = c.getIntent();
        View v = c.conditionLayout;
        assertEquals("國道1號", text(v, R.id.TitleTv));
        assertEquals("汐止系統 13.9 KM - 圓山 23.3 KM", ends(c));
        assertEquals(R.drawable.f3, res(v, R.id.StartCrossImg));
        assertEquals(weatherIcon(in.getIntExtra("Start_weather", 0)), res(v, R.id.StartWeatherImg));
        assertEquals(weatherIcon(in.getIntExtra("End_weather", 0)), res(v, R.id.EndWeatherImg));
        int speed = Integer.parseInt(southSpeed);
        // For example, a speed of 65 fails the test for 80 but passes the test for 60, so it gives
        // index 1, the yellow line.
        assertEquals(LINE[speed >= 80 ? 0 : speed >= 60 ? 1 : 2], bg(v, R.id.Line));
        assertEquals(2, c.showdata.size());
        String[] texts = {"汐止系統-圓山南下內側車道事故處理中", "汐止系統-圓山南下車多壅塞"};
        int[] icons = {R.drawable.big_condition2, R.drawable.big_condition3};
        for (int i = 0; i < 2; i++) {
            String time = c.showdata.get(i).get("happenedTime");
            // The time cell shows the prefix followed by happenedTime with its first 11 characters
            // dropped.
            assertEquals("發布時間：" + time.substring(11), text(item(c, i), R.id.TimeTv));
            assertEquals(texts[i], text(item(c, i), R.id.ContentTv));
            assertEquals(icons[i], res(item(c, i), R.id.ConditionIv));
        }
        // onKeyDown must return true for the back key as well as finish the activity.
        assertTrue(c.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(c.isFinishing());

        // northbound: the section starts at 台中 and ends at 苗栗
        Conditions n = tap(a, 7, R.id.RightConditionsImg);
        assertEquals("台中 178.6 KM - 苗栗 132.0 KM", ends(n));
        assertEquals(1, n.showdata.size());
        assertEquals("台中-苗栗北上外側車道施工", text(item(n, 0), R.id.ContentTv));
        assertEquals(R.drawable.big_condition4, res(item(n, 0), R.id.ConditionIv));
    }

    static Conditions open(int speed) {
        // The event list is empty and the section is fixed, so only the Speed extra changes
        // between calls.
        Intent in = new Intent().putExtra("arrayList", new ArrayList<HashMap<String, String>>())
                .putExtra("dir", "left").putExtra("check", "F1-03S").putExtra("title", "國道1號")
                .putExtra("SelectFreeway", "F1").putExtra("Speed", speed);
        return Robolectric.buildActivity(Conditions.class, in).setup().get();
    }

    static void touch(Conditions c, int action, float x) {
        long now = SystemClock.uptimeMillis();
        // Each call sends a single event at y = 300; a swipe is a down followed by an up at
        // another x.
        c.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, 300, 0));
    }

    @Test
    public void lineColoursAndClosing() {
        int[] speeds = {80, 79, 60, 59, 0, -1};
        // These are boundary values: 80 is green, 79 and 60 are yellow, 59 and 0 are red, and -1
        // is gray.
        int[] colour = {0, 1, 1, 2, 2, 3};
        for (int k = 0; k < speeds.length; k++)
            assertEquals("speed " + speeds[k], LINE[colour[k]], bg(open(speeds[k]).conditionLayout, R.id.Line));

        Conditions c = open(90);
        c.conditionLayout.findViewById(R.id.TitleLeftBtn).performClick();
        assertTrue(c.isFinishing());

        c = open(90);
        int width = c.vWidth;
        touch(c, MotionEvent.ACTION_DOWN, width / 2f); // a leftward swipe keeps it
        touch(c, MotionEvent.ACTION_UP, 10);
        touch(c, MotionEvent.ACTION_DOWN, 10); // a short swipe to the right too
        // width / 5 * 2 uses integer division. For a width of 480 that is 192: a move to the right
        // of exactly 192 keeps the screen open, and the 193 below closes it.
        touch(c, MotionEvent.ACTION_UP, 10 + width / 5 * 2);
        assertFalse(c.isFinishing());
        touch(c, MotionEvent.ACTION_DOWN, 10);
        touch(c, MotionEvent.ACTION_UP, 11 + width / 5 * 2);
        assertTrue(c.isFinishing());
    }
}
