/*
 * Drives the first-run tutorial under Robolectric. It checks the four-page pager, its dot
 * indicators and the finish button, then that finishing stores a flag and opens the route list,
 * and that a later launch goes straight to that list. launch starts the page from the package's
 * own launch intent.
 */
package tms.tw.publictransit.FreewayInformationHD;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import androidx.viewpager.widget.ViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class InstructionsTest {
    @Before
    public void setUp() throws Exception {
        TestSupport.setUp();
    }

    /**
     * Builds Instructions from the intent the package manager gives for launching this package,
     * and takes it through setup before returning it.
     */
    static Activity launch() {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        return Robolectric.buildActivity(Instructions.class, intent).setup().get();
    }

    @Test
    public void tutorialPagesThenFinishOpensListAndNextStartSkipsIt() throws Exception {
        Activity tutorial = launch();
        ViewPager pager = tutorial.findViewById(R.id.myViewPager);
        View finishBtn = tutorial.findViewById(R.id.instruction_iv);
        int[] dots = {R.id.btn01, R.id.btn02, R.id.btn03, R.id.btn04};
        assertEquals(4, pager.getAdapter().getCount());
        assertTrue(tutorial.findViewById(dots[0]).isSelected());
        assertEquals(View.INVISIBLE, finishBtn.getVisibility());
        // The order 1, 2, 3, 0, 3 reaches the last page, jumps back to the first and returns, so
        // the finish button is seen both appearing and hiding. On each page only the dot at that
        // index may be selected, and the button shows only on page 3.
        for (int page : new int[] {1, 2, 3, 0, 3}) {
            pager.setCurrentItem(page);
            for (int i = 0; i < 4; i++) {
                assertEquals(i == page, tutorial.findViewById(dots[i]).isSelected());
            }
            assertEquals(page == 3 ? View.VISIBLE : View.INVISIBLE, finishBtn.getVisibility());
        }
        finishBtn.performClick();
        // Finishing writes "0" under "instructions" in the "share" preferences; the second launch
        // below depends on it.
        assertEquals("0", tutorial.getSharedPreferences("share", 0).getString("instructions", ""));
        assertTrue(tutorial.isFinishing());
        Intent next = shadowOf(tutorial).getNextStartedActivity();
        assertEquals(FreewaySelect2.class.getName(), next.getComponent().getClassName());
        FreewaySelect2 list = Robolectric.buildActivity(FreewaySelect2.class, next).setup().get();
        TestSupport.waitFor("routes", () -> list.RoadList.getCount() == 5);

        // The flag written above must still be read after TestSupport.setUp runs again, since the
        // second launch is expected to finish at once and start the list.
        TestSupport.setUp();
        Activity again = launch();
        assertTrue(again.isFinishing());
        next = shadowOf(again).getNextStartedActivity();
        assertEquals(FreewaySelect2.class.getName(), next.getComponent().getClassName());
    }
}
