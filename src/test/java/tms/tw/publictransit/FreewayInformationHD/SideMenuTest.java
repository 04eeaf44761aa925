/*
 * Checks the drawer of the route-list page. The title button opens and closes it, each menu entry
 * starts its page, and the voice icon flips a stored setting that a new start reads back. start
 * opens FreewaySelect2 and waits for its five routes, and settle advances time so that a drawer
 * slide can complete.
 */
package tms.tw.publictransit.FreewayInformationHD;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.Gravity;
import android.widget.ImageView;

import androidx.drawerlayout.widget.DrawerLayout;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SideMenuTest {
    @Before
    public void setUp() throws Exception {
        TestSupport.setUp();
    }

    private static FreewaySelect2 start() throws Exception {
        FreewaySelect2 a = Robolectric.buildActivity(FreewaySelect2.class).setup().get();
        TestSupport.waitFor("routes", () -> a.RoadList.getCount() == 5);
        return a;
    }

    /** Runs the drawer's slide as frames would: time passes, each frame calls computeScroll. */
    private static void settle(DrawerLayout drawer) {
        // Twenty steps of 50 ms give one second of frames, and each computeScroll carries the
        // drawer's movement on for the time that has passed.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            drawer.computeScroll();
        }
    }

    @Test
    public void titleButtonTogglesDrawerAndEntriesOpenTheirPages() throws Exception {
        FreewaySelect2 a = start();
        a.findViewById(R.id.TitleRightBtn).performClick();
        settle(a.mSlideHolder);
        assertTrue(a.mSlideHolder.isDrawerOpen(Gravity.END));
        a.findViewById(R.id.TitleRightBtn).performClick();
        settle(a.mSlideHolder);
        // isDrawerVisible is false only when no part of the drawer shows, a stricter test than
        // isDrawerOpen being false.
        assertFalse(a.mSlideHolder.isDrawerVisible(Gravity.END));
        int[] entries = {R.id.SideMenuBtn01, R.id.SideMenuBtn02, R.id.SideMenuBtn03, R.id.SideMenuBtn04,
                R.id.SideMenuBtn05, R.id.SideMenuBtn06, R.id.SideMenuBtn07, R.id.SideMenuBtn09};
        Class<?>[] pages = {FreewaySelect2.class, FreewayRoughTravelInfo.class, SubstituteRoad.class,
                Subituteplan.class, TrafficHandle.class, News.class, WeatherDesc.class, About.class};
        // Entries and pages pair by index; the first entry starts FreewaySelect2 again, and after
        // the clicks the page is finishing.
        for (int i = 0; i < 8; i++) {
            a.findViewById(entries[i]).performClick();
            assertEquals(pages[i].getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        }
        assertTrue(a.isFinishing());
    }

    @Test
    public void voiceIconTogglesAndIsReadBackAfterRestart() throws Exception {
        FreewaySelect2 a = start();
        ImageView voice = a.findViewById(R.id.VoiceIv);
        assertEquals(R.drawable.voice_open, shadowOf(voice.getDrawable()).getCreatedFromResId());
        voice.performClick();
        assertEquals(R.drawable.voice_close, shadowOf(voice.getDrawable()).getCreatedFromResId());
        // Voice off is stored as "0" under "Voice" in the "share" preferences.
        assertEquals("0", a.getSharedPreferences("share", 0).getString("Voice", ""));

        // The stored "0" outlasts TestSupport.setUp, so the next page starts with the closed icon,
        // and a tap stores "1".
        TestSupport.setUp();
        FreewaySelect2 b = start();
        ImageView voice2 = b.findViewById(R.id.VoiceIv);
        assertEquals(R.drawable.voice_close, shadowOf(voice2.getDrawable()).getCreatedFromResId());
        voice2.performClick();
        assertEquals(R.drawable.voice_open, shadowOf(voice2.getDrawable()).getCreatedFromResId());
        assertEquals("1", b.getSharedPreferences("share", 0).getString("Voice", ""));
    }
}
