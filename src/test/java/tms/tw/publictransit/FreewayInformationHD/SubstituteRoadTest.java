/*
 * Robolectric tests for the SubstituteRoad screen, opened with the same intent the About side menu
 * starts. They check the rows of the road list for each position tab, the direction text and
 * freeway icon of chosen rows, the image page shown after a row is tapped, and what the back key
 * does at each level. row() checks the icon and returns the text, so every call to it is also an
 * assertion.
 */
package tms.tw.publictransit.FreewayInformationHD;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import java.net.URL;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SubstituteRoadTest {
    @Before
    public void setUp() throws Exception {
        TestSupport.setUp();
    }

    static SubstituteRoad open() {
        // WeatherTest.menu yields the exact intent that side menu button SideMenuBtn03 starts,
        // extras included.
        return Robolectric.buildActivity(SubstituteRoad.class, WeatherTest.menu(R.id.SideMenuBtn03)).setup().get();
    }

    /** Direction text, "from -> to" and whether the icon is that freeway's. */
    static String row(SubstituteRoad s, int position, String freeway) {
        View v = TestSupport.row(s.ListLv, position);
        // The expected icon is found by the freeway code's index in FreewaySelectId; a code not in
        // that array gives -1, and the array access below throws.
        int icon = Arrays.asList(s.FreewaySelectId).indexOf(freeway);
        // assertSame compares identity: the row must show the activity's own preloaded bitmap, not
        // an equal copy.
        assertSame(s.FreewayBitmap[icon], ((BitmapDrawable) ((ImageView) v.findViewById(R.id.ListItemImg)).getDrawable()).getBitmap());
        return TestSupport.text(v, R.id.ListItemTv01) + " " + TestSupport.text(v, R.id.ListItemTv02);
    }

    @Test
    public void tabsListRoadsAndATapShowsTheImage() throws Exception {
        SubstituteRoad s = open();
        ListView list = s.ListLv;
        // Before any tab is pressed, the list holds five roads.
        assertEquals(5, list.getAdapter().getCount());
        assertEquals("南下 圓山 -> 機場系統", row(s, 0, "F1"));
        // Pressing the third tab highlights only that tab, with red text on gold; the other two
        // get black text on grey.
        s.PositionBtns[2].performClick();
        for (int i = 0; i < 3; i++) {
            assertEquals(i == 2 ? Color.RED : Color.BLACK, s.PositionTvs[i].getCurrentTextColor());
            assertEquals(Color.parseColor(i == 2 ? "#FFD700" : "#999999"), ((ColorDrawable) s.PositionBtns[i].getBackground()).getColor());
        }
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("北上 九如 -> 田寮", row(s, 1, "F3"));
        // Tapping row 1 of the third tab hides the list and loads an HTML page whose img src is
        // the substitute-road URL filled in with sr10.
        list.performItemClick(null, 1, 1);
        assertEquals(View.VISIBLE, s.webView.getVisibility());
        assertEquals(View.GONE, s.RoadListLayout.getVisibility());
        String html = shadowOf(s.webView).getLastLoadData().data;
        // replaceAll reduces the loaded page to the captured src value.
        String address = html.replaceAll(".*src=\"([^\"]*)\".*", "$1");
        assertEquals(String.format(HttpGetURL.GetUrl_SubstituteRoad(), "sr10"), address);
        assertEquals("image/png", new URL(address).openConnection().getContentType());
        // The first back press returns from the image to the list, and the second leaves for
        // FreewaySelect2.
        s.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        assertEquals(View.GONE, s.webView.getVisibility());
        assertEquals(View.VISIBLE, s.RoadListLayout.getVisibility());
        s.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        assertEquals(FreewaySelect2.class.getName(), shadowOf(s).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void directionTextPerCode() throws Exception {
        SubstituteRoad s = open();
        // Each row's direction word follows its direction code, so one freeway's rows can differ
        // in direction, as rows 1 and 4 do.
        assertEquals("北上 新竹 -> 機場系統", row(s, 1, "F1"));
        assertEquals("西向 八德 -> 大竹", row(s, 4, "F2"));
        s.PositionBtns[1].performClick();
        assertEquals("東向 霧峰系統 -> 國姓", row(s, 2, "F6"));
    }
}
