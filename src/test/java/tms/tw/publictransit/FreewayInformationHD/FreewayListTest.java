/*
 * Tests FreewaySelect2's route chooser. It shows five routes with their icons and names. Each pick
 * moves that route to the front and records it under "CommonlyUsed", so the order survives into a
 * new activity. A pull-to-refresh puts back the default order and empties the record. Back from a
 * route's rows, by title button or by back key, returns to the chooser.
 */
package tms.tw.publictransit.FreewayInformationHD;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FreewayListTest {
    /**
     * setUp replaces this activity, including the second call partway through the second test.
     */
    FreewaySelect2 a;

    @Before
    public void setUp() throws Exception {
        TestSupport.setUp();
        a = Robolectric.buildActivity(FreewaySelect2.class).setup().get();
    }

    /** Waits for the route list in this order (ids) and returns the names shown. */
    private List<String> list(String ids) throws Exception {
        // The ids must match the expected order as well as the count, because the list can show
        // five routes before the reorder has happened.
        TestSupport.waitFor("list " + ids, () -> a.FreewaySelectLayout.getVisibility() == View.VISIBLE
                && a.ListLayouts.getVisibility() == View.GONE
                && a.RoadList.getCount() == 5 && String.join(" ", a.FreewaySelectId).equals(ids));
        List<String> names = new ArrayList<>();
        for (int i = 0; i < 5; i++) {
            names.add(TestSupport.text(TestSupport.row(a.RoadList, i), R.id.Roadname));
        }
        return names;
    }

    private void pick(int position, String name) throws Exception {
        // The click passes the real row view and position, as a tap on that row would.
        a.RoadList.performItemClick(TestSupport.row(a.RoadList, position), position, position);
        assertEquals(View.VISIBLE, a.ListLayouts.getVisibility());
        assertEquals(View.GONE, a.FreewaySelectLayout.getVisibility());
        assertEquals(name, a.TitleTv.getText().toString());
        // The section rows load in the background, so the check waits until at least one is
        // present.
        TestSupport.waitFor("rows of " + name, () -> a.ListLvs.getCount() > 0);
    }

    @Test
    public void routesWithIconsAndNames() throws Exception {
        assertEquals(List.of("國道1號", "國道2號", "國道3號", "國道5號", "國道6號"), list("F1 F2 F3 F5 F6"));
        int[] icons = {R.drawable.f1, R.drawable.f2, R.drawable.f3, R.drawable.f5, R.drawable.f6};
        for (int i = 0; i < 5; i++) {
            ImageView icon = TestSupport.row(a.RoadList, i).findViewById(R.id.RoadIcon);
            // sameAs compares pixels with the bitmap decoded from each route's drawable, because
            // the icon is a BitmapDrawable with no resource id to compare.
            assertTrue(((BitmapDrawable) icon.getDrawable()).getBitmap()
                    .sameAs(BitmapFactory.decodeResource(a.getResources(), icons[i])));
        }
    }

    @Test
    public void picksRiseLatestFirstAndRefreshClearsThem() throws Exception {
        list("F1 F2 F3 F5 F6");
        pick(2, "國道3號");
        a.TitleLeftBtn.performClick();
        assertEquals(a.getString(R.string.Title_FreewaySelect), a.TitleTv.getText().toString());
        list("F3 F1 F2 F5 F6");
        pick(3, "國道5號");
        // The back key leaves a route's rows just as the title button does.
        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        list("F5 F3 F1 F2 F6");
        // Picking 國道3號 again moves it to the front without adding a second copy, giving F3 F5 F1
        // F2 F6.
        pick(1, "國道3號");
        a.TitleLeftBtn.performClick();
        assertEquals(List.of("國道3號", "國道5號", "國道1號", "國道2號", "國道6號"), list("F3 F5 F1 F2 F6"));
        // The record keeps each id once, with the oldest pick first and the latest last; the
        // chooser shows it in reverse.
        assertEquals("[{ID=F5}, {ID=F3}]", a.mSharedPreferencesModule.getArrayList("CommonlyUsed").toString());

        // A new activity reads the saved record, so the last order shows again without any new
        // pick.
        setUp();
        list("F3 F5 F1 F2 F6");
        // A finished pull calls the layout's refresh listener (its end animation does not run here).
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(a.mSwipeRefreshLayout)).onRefresh();
        list("F1 F2 F3 F5 F6");
        // Besides restoring the default order, the refresh writes an empty record.
        assertEquals("[]", a.mSharedPreferencesModule.getArrayList("CommonlyUsed").toString());
    }
}
