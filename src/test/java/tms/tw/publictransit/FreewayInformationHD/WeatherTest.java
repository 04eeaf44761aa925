/*
 * Robolectric tests for WeatherDesc, the five-day county forecast screen, reached from a list row
 * with a CountyId extra or from the side menu, where the county comes from the device location.
 * locate and menu are helpers reused by other screens' tests: one feeds a GPS fix to the location
 * manager, the other captures the intent a side menu button starts. Each test waits on the main
 * looper until the fifth day's temperature is filled in, then checks names, temperatures, icons,
 * day labels and what the back key does.
 */
package tms.tw.publictransit.FreewayInformationHD;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;

import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import tms.tw.webkit.AsyncHttpRequest;

@RunWith(RobolectricTestRunner.class)
public class WeatherTest {
    @Before
    public void setUp() throws Exception {
        TestSupport.setUp();
    }

    /** Grants location and gives the GPS a fix at 圓山 (臺北市). */
    static void locate() {
        // FreewayRowsTest.fix builds a location at the given latitude and longitude, and
        // simulateLocation hands it to the location manager's shadow.
        shadowOf(FreewayRowsTest.locations()).simulateLocation(FreewayRowsTest.fix(25.0760, 121.5220, 0, 0));
    }

    /** The side menu entry of a page: the intent it starts. */
    static Intent menu(int button) {
        // About is built only to host the side menu; the clicked button's intent is taken from the
        // shadow and not launched, so callers build the target activity with it.
        Activity about = Robolectric.buildActivity(About.class).setup().get();
        about.findViewById(button).performClick();
        return shadowOf(about).getNextStartedActivity();
    }

    @Test
    public void rowWeatherShowsCountyFiveDaysAndTappedDay() throws Exception {
        locate();
        Intent row = new Intent(RuntimeEnvironment.getApplication(), WeatherDesc.class).putExtra("CountyId", "66000");
        WeatherDesc w = Robolectric.buildActivity(WeatherDesc.class, row).setup().get();
        // The weather arrives asynchronously, so the checks start only once index 4, the last of
        // the five days, has text.
        TestSupport.waitFor("weather", () -> w.TempListTvs[4].getText().length() > 0);
        assertEquals("臺中市", w.CountyNameTv.getText().toString());
        // Day labels are checked against a calendar stepped one day per row: row 0 must be 今天, and
        // later rows use WeeksArray at DAY_OF_WEEK − 1, since Calendar numbers Sunday as 1.
        Calendar day = Calendar.getInstance();
        for (int i = 0; i < 5; i++) {
            assertTrue(w.TempListTvs[i].getText().toString().matches("\\d+℃"));
            assertTrue(w.WeatherListImgs[i].getDrawable() instanceof BitmapDrawable);
            assertEquals(i == 0 ? "今天" : w.WeeksArray[day.get(Calendar.DAY_OF_WEEK) - 1], w.DaysListTvs[i].getText().toString());
            day.add(Calendar.DATE, 1);
        }
        // Tapping the fourth day copies its label, its temperature and the very same drawable into
        // the large display.
        w.WeatherBtns[3].performClick();
        assertEquals(w.DaysListTvs[3].getText(), w.DaysTv.getText());
        assertEquals(w.TempListTvs[3].getText(), w.TempTv.getText());
        assertSame(w.WeatherListImgs[3].getDrawable(), w.WeatherImg.getDrawable());
        // When the screen was opened from a row, back only finishes it and starts no other
        // activity.
        w.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        assertTrue(w.isFinishing());
        assertNull(shadowOf(w).getNextStartedActivity());
    }

    @Test
    public void weatherCodesPickTheirIconGroup() throws Exception {
        Intent row = new Intent(RuntimeEnvironment.getApplication(), WeatherDesc.class).putExtra("CountyId", "10200");
        WeatherDesc w = Robolectric.buildActivity(WeatherDesc.class, row).setup().get();
        TestSupport.waitFor("weather", () -> w.TempListTvs[4].getText().length() > 0);
        assertEquals("宜蘭縣", w.CountyNameTv.getText().toString());
        // A crafted answer fed straight to the screen's WeatherRequest replaces the server's
        // forecast. Each record starts with a weather code, and the expected icon group per code
        // is 24→0, 28→4, 42→2, 25→3 and 36→1, as indexes into WeatherBitmap.
        AsyncHttpRequest weather = TravelTimeTest.request(w, "WeatherRequest");
        weather.finish("24,晴,31,t|28,陰,20,t|42,雪,-2,t|25,多雲,25,t|36,雨,22,t|1,晴,30,t|1,晴,30,t");
        weather.updateview();
        int[] groups = {0, 4, 2, 3, 1};
        for (int i = 0; i < 5; i++) {
            assertSame(w.WeatherBitmap[groups[i]], ((BitmapDrawable) w.WeatherListImgs[i].getDrawable()).getBitmap());
        }
        // The large display shows the first record's temperature and description; the third day's
        // -2 keeps its minus sign.
        assertEquals("31℃ 晴 -2℃", w.TempTv.getText() + " " + w.SynopticTv.getText() + " " + w.TempListTvs[2].getText());
    }

    @Test
    public void menuWeatherLooksUpLocationCounty() throws Exception {
        locate();
        Intent intent = menu(R.id.SideMenuBtn07);
        WeatherDesc w = Robolectric.buildActivity(WeatherDesc.class, intent).setup().get();
        TestSupport.waitFor("weather", () -> w.TempListTvs[4].getText().length() > 0);
        // Opened from the menu with no CountyId, the screen looks up the county of the GPS fix,
        // 63000.
        assertEquals("63000", w.CountyId);
        assertEquals("臺北市", w.CountyNameTv.getText().toString());
        // Extras without a county id also look up the location's county.
        WeatherDesc other = Robolectric.buildActivity(WeatherDesc.class, new Intent(intent).putExtra("from", "menu")).setup().get();
        TestSupport.waitFor("county", () -> other.CountyId.equals("63000"));
        w.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        // Back from a menu-opened screen starts FreewaySelect2, unlike the row-opened case, which
        // only finishes.
        assertEquals(FreewaySelect2.class.getName(), shadowOf(w).getNextStartedActivity().getComponent().getClassName());
    }
}
