/*
 * Robolectric tests for FreewayRoughTravelInfo, which compares travel times between a start county
 * and a destination county picked from two lists. Invalid pairs are refused with a dialog, and a
 * valid pair fills a road list and two hour:minute totals. The screen's private request class is
 * built by reflection and driven directly, finish first and updateview after, so parsing can be
 * checked without the network. The first test instead goes through the real flow with a GPS fix
 * and server answers, waiting on the main looper for results.
 */
package tms.tw.publictransit.FreewayInformationHD;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static tms.tw.publictransit.FreewayInformationHD.TestSupport.row;
import static tms.tw.publictransit.FreewayInformationHD.TestSupport.text;

import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.lang.reflect.Constructor;
import java.util.HashMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import tms.tw.webkit.AsyncHttpRequest;

@RunWith(RobolectricTestRunner.class)
public class TravelTimeTest {
    @Before
    public void setUp() throws Exception {
        TestSupport.setUp();
    }

    /** Builds a private request class of an activity, as the activity itself would. */
    static AsyncHttpRequest request(Object activity, String name) throws Exception {
        // Takes the first declared constructor of the nested class activity$name and passes the
        // activity as its only argument, which fits an inner class whose constructor takes just
        // its outer instance.
        Constructor<?> c = Class.forName(activity.getClass().getName() + "$" + name).getDeclaredConstructors()[0];
        c.setAccessible(true);
        return (AsyncHttpRequest) c.newInstance(activity);
    }

    static String search(FreewayRoughTravelInfo t) {
        t.SearchBtn.performClick();
        // Reads the newest alert dialog, so each search must raise a fresh dialog; otherwise the
        // previous dialog's message is read again.
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    static int colour(View row, int id) {
        // Gives the resource id the row's image was created from, so colours are compared as
        // drawable ids such as traffic_green.
        return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void locationCountyPreselectedThenSearchShowsBothRoutes() throws Exception {
        // The GPS fix is set before the activity starts, so the screen can map it to county 63000.
        WeatherTest.locate();
        FreewayRoughTravelInfo t = Robolectric.buildActivity(FreewayRoughTravelInfo.class,
                WeatherTest.menu(R.id.SideMenuBtn02)).setup().get();
        // The county comes from a location lookup, so the test waits for LocationId instead of
        // reading it right after setup.
        TestSupport.waitFor("location", () -> t.LocationId == 63000);
        // Both lists hold 18 counties: row 1, the located county, shows its image and orange text,
        // while row 0 shows no image.
        for (ListView list : new ListView[] {t.FromListLv, t.DestListLv}) {
            assertEquals(18, list.getAdapter().getCount());
            assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.ListItemImg).getVisibility());
            assertEquals(View.GONE, row(list, 0).findViewById(R.id.ListItemImg).getVisibility());
            assertEquals(t.getResources().getColor(R.color.orange), ((TextView) row(list, 1).findViewById(R.id.ListItemTv01)).getCurrentTextColor());
        }
        // Only the destination is picked; the start stays the preselected county.
        t.DestListLv.performItemClick(null, 7, 7);
        t.SearchBtn.performClick();
        assertEquals(View.VISIBLE, t.RoadContentListLayout.getVisibility());
        // The totals read -- until the answer arrives, so the wait ends when the second total
        // changes.
        TestSupport.waitFor("travel", () -> !t.RoadHourTv02.getText().toString().equals("--"));
        ListView road = t.RoadListLv;
        assertEquals("臺北市", text(row(road, 0), R.id.FreewayNameTv));
        assertEquals("臺中市", text(row(road, road.getAdapter().getCount() - 1), R.id.FreewayNameTv));
        // Each expected total sums field 2 or field 3 over the TravelDatas entries whose field 1
        // is 2, then splits it into hours and minutes: 135 becomes 2:15, and 65 becomes 1:5, with
        // no zero padding.
        int first = 0, second = 0;
        for (HashMap<Integer, Object> m : t.TravelDatas) {
            if ((int) m.get(1) == 2) {
                first += (Integer) m.get(2);
                second += (Integer) m.get(3);
            }
        }
        assertEquals(first / 60 + ":" + first % 60, t.RoadHourTv01.getText() + ":" + t.RoadMinTv01.getText());
        assertEquals(second / 60 + ":" + second % 60, t.RoadHourTv02.getText() + ":" + t.RoadMinTv02.getText());
        View speed = row(road, 1);
        assertEquals(t.TravelDatas.get(1).get(2) + "Min", text(speed, R.id.LeftTimeTv));
        assertEquals(t.TravelDatas.get(1).get(3) + "Min", text(speed, R.id.RightTimeTv));
        // Back from the road list returns to the picker and resets the totals to --.
        t.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        assertEquals(View.GONE, t.RoadContentListLayout.getVisibility());
        assertEquals(View.VISIBLE, t.RoughLayout.getVisibility());
        assertEquals("--", t.RoadHourTv01.getText().toString());
    }

    @Test
    public void eachRefusedPairIsNamed() throws Exception {
        // Built with no intent and no location fix, so nothing is preselected and the first search
        // has neither end chosen.
        FreewayRoughTravelInfo t = Robolectric.buildActivity(FreewayRoughTravelInfo.class).setup().get();
        assertEquals("請選擇出發地", search(t));
        t.FromListLv.performItemClick(null, 8, 8);
        assertEquals("請選擇目的地", search(t));
        t.DestListLv.performItemClick(null, 8, 8);
        assertEquals("出發地和目的地不可相同", search(t));
        // Each of these pairs, in either order, gets the same refusal message, and the road list
        // stays hidden throughout.
        int[][] pairs = {{8, 9}, {9, 8}, {13, 14}, {14, 13}};
        for (int[] p : pairs) {
            t.FromListLv.performItemClick(null, p[0], p[0]);
            t.DestListLv.performItemClick(null, p[1], p[1]);
            assertEquals("查無可比較路況", search(t));
        }
        assertEquals(View.GONE, t.RoadContentListLayout.getVisibility());
    }

    @Test
    public void twoRoutesParseIntoOneListWithTotalsAndColours() throws Exception {
        FreewayRoughTravelInfo t = Robolectric.buildActivity(FreewayRoughTravelInfo.class).setup().get();
        AsyncHttpRequest travel = request(t, "TravelRequest");
        // Routes are separated by & and records by |. The left times come from the F1 records'
        // fourth field and the right times from F3's, so 30+105 = 135 shows as 2:15 and 40+50 = 90
        // as 1:30. Speeds of 95.0 give green, 79.9 and 60 give yellow, and 59.9 gives red.
        travel.finish("F1,63000,23,30,10,95.0,0|F1,68000,50,105,30,79.9,1|F1,66000,170&"
                + "F3,63000,20,40,10,59.9,0|F3,68000,50,50,30,60,1|F3,66000,170&");
        // finish runs on the request's thread: the shown list changes only in updateview.
        assertEquals("載入中...", text(row(t.RoadListLv, 0), R.id.FreewayNameTv));
        // updateview moves the parsed data into the list: five rows, with counties at even
        // positions and time comparisons between them.
        travel.updateview();
        assertEquals(5, t.TravelDatas.size());
        String[] names = {"臺北市", "桃園市", "臺中市"};
        for (int i = 0; i < 3; i++) {
            assertEquals(names[i], text(row(t.RoadListLv, i * 2), R.id.FreewayNameTv));
        }
        View a = row(t.RoadListLv, 1), b = row(t.RoadListLv, 3);
        assertEquals("30Min 40Min 105Min 50Min", text(a, R.id.LeftTimeTv) + " " + text(a, R.id.RightTimeTv)
                + " " + text(b, R.id.LeftTimeTv) + " " + text(b, R.id.RightTimeTv));
        assertEquals(R.drawable.traffic_green, colour(a, R.id.LeftSpeedImg));
        assertEquals(R.drawable.traffic_red, colour(a, R.id.RightSpeedImg));
        assertEquals(R.drawable.traffic_yellow, colour(b, R.id.LeftSpeedImg));
        assertEquals(R.drawable.traffic_yellow, colour(b, R.id.RightSpeedImg));
        assertEquals("2:15 1:30", t.RoadHourTv01.getText() + ":" + t.RoadMinTv01.getText() + " "
                + t.RoadHourTv02.getText() + ":" + t.RoadMinTv02.getText());
    }
}
