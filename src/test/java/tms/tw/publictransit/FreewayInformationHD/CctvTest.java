/*
 * Opens the first freeway's rows, taps the southbound camera icon on the third row, and builds
 * CCTVVideo from the intent that tap started. It checks the camera list, the title, the picture
 * URL loaded into the WebView, the timed reload of that picture and the highlight of the picked
 * camera. The finally block destroys the video activity even when an assertion fails.
 */
package tms.tw.publictransit.FreewayInformationHD;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static tms.tw.publictransit.FreewayInformationHD.FreewayRowsTest.row;

import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class CctvTest {
    @Before
    public void setUp() throws Exception {
        TestSupport.setUp();
    }

    @Test
    public void camerasOfASection() throws Exception {
        ActivityController<FreewaySelect2> list = FreewayRowsTest.open(0);
        FreewaySelect2 a = list.get();
        row(a, 2).findViewById(R.id.SouthCCTVImg).performClick(); // 汐止系統 -> 圓山, southbound
        // The list activity is paused before the started activity is built, as the platform would
        // do when one activity starts another.
        list.pause();
        ActivityController<CCTVVideo> video = Robolectric.buildActivity(CCTVVideo.class, shadowOf(a).getNextStartedActivity());
        try {
            CCTVVideo v = video.setup().get();
            // These are the picture URLs the test server gives for the section's two cameras, in
            // list order.
            String first = "http://127.0.0.1:18068/cctv/01F0162S.jpg", second = "http://127.0.0.1:18068/cctv/01F0205S.jpg";
            assertEquals(2, v.ListLv.getCount());
            assertEquals("汐止系統－圓山", v.TitleTv.getText().toString());
            assertEquals(first, shadowOf(v.webView).getLastLoadedUrl());

            // the picture is loaded again every 10 ticks of the clock
            v.webView.loadUrl("about:blank");
            TestSupport.waitFor("reload", () -> first.equals(shadowOf(v.webView).getLastLoadedUrl()));

            // Clicking position 1 switches the WebView to the second camera's picture straight
            // away.
            v.ListLv.performItemClick(null, 1, 1);
            assertEquals(second, shadowOf(v.webView).getLastLoadedUrl());
            TextView picked = TestSupport.row(v.ListLv, 1).findViewById(R.id.ListItemTv01);
            TextView other = TestSupport.row(v.ListLv, 0).findViewById(R.id.ListItemTv01);
            // The picked row turns orange and the other stays darkgray2, so the highlight follows
            // the click and is not stuck on the first row.
            assertEquals(v.getResources().getColor(R.color.orange), picked.getCurrentTextColor());
            assertEquals(v.getResources().getColor(R.color.darkgray2), other.getCurrentTextColor());
        } finally {
            video.pause().stop().destroy(); // ends its clock thread
        }
    }
}
