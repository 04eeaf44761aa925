/*
 * Exercises the pages reached from the side menu: the substitute-plan web page, the rescue guide
 * with its area and company lists, the news list and the About page. open builds a page from the
 * intent WeatherTest.menu returns for a button id. left reads which activity a page started, and
 * call presses the positive button of the newest dialog and returns the intent it started. Back
 * keys go straight to onKeyDown, to check that a page first unwinds its own inner view and only
 * then starts FreewaySelect2.
 */
package tms.tw.publictransit.FreewayInformationHD;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class PagesTest {
    @Before
    public void setUp() throws Exception {
        TestSupport.setUp();
    }

    static <T extends Activity> T open(Class<T> page, int button) {
        return Robolectric.buildActivity(page, WeatherTest.menu(button)).setup().get();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Gives the class name of the next started activity; if none was started the chained call
     * throws, so use it only after an action that leaves the page.
     */
    static String left(Activity a) {
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    /** Taps the positive button of the latest dialog and returns the call it started. */
    static Intent call(Activity a) {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void planPageWithProgressAndHistory() throws Exception {
        Subituteplan p = open(Subituteplan.class, R.id.SideMenuBtn04);
        // The page must load the substitute-plan address, with the progress bar showing until the
        // web view client reports that loading has finished.
        assertEquals(HttpGetURL.GetUrl_Subituteplan(), shadowOf(p.webView).getLastLoadedUrl());
        assertEquals(View.VISIBLE, p.mProgressBar.getVisibility());
        shadowOf(p.webView).getWebViewClient().onPageFinished(p.webView, HttpGetURL.GetUrl_Subituteplan());
        assertEquals(View.GONE, p.mProgressBar.getVisibility());
        // With two history entries, the first back goes back inside the web view and leaves the
        // page open. After that only one entry is left, so the second back starts FreewaySelect2.
        shadowOf(p.webView).pushEntryToHistory(HttpGetURL.GetUrl_Subituteplan());
        shadowOf(p.webView).pushEntryToHistory(String.format(HttpGetURL.GetUrl_SubstituteRoad(), "sr01"));
        p.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        assertEquals(1, shadowOf(p.webView).getGoBackInvocations());
        assertNull(shadowOf(p).getNextStartedActivity());
        p.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        assertEquals(FreewaySelect2.class.getName(), left(p));
    }

    @Test
    public void rescueAreasCompaniesAndCall() throws Exception {
        TrafficHandle t = open(TrafficHandle.class, R.id.SideMenuBtn05);
        // Two pages: the first carries the fixed title, and the second holds the area list, which
        // exists once page 1 is selected and the looper has idled.
        assertEquals(2, t.mViewPager.getAdapter().getCount());
        assertEquals("緊急狀況處理原則", t.mViewPager.getAdapter().getPageTitle(0));
        assertNotNull(t.mPageViews.get(0).getView());
        t.mViewPager.setCurrentItem(1);
        idle();
        // AreaListLayout, IndustryListLayout, IndustryListLv and the two bitmaps are static in
        // TrafficHandle, read here without an instance.
        ListView areas = (ListView) TrafficHandle.AreaListLayout.findViewById(R.id.ListLv);
        assertEquals(TrafficHandle.RoadServiceArea.size(), areas.getAdapter().getCount());
        View area = TestSupport.row(areas, 0);
        assertEquals("國道1號 基隆端－新竹", TestSupport.text(area, R.id.ListItemTv01) + " " + TestSupport.text(area, R.id.ListItemTv02));
        // The row's button swaps the area list for that area's company list.
        area.findViewById(R.id.ListItemBtn).performClick();
        assertEquals(View.VISIBLE, TrafficHandle.IndustryListLayout.getVisibility());
        assertEquals(View.GONE, TrafficHandle.AreaListLayout.getVisibility());
        View company = TestSupport.row(TrafficHandle.IndustryListLv, 1);
        assertEquals("桃園拖吊服務站 Tel : 0800-000-102", TestSupport.text(company, R.id.ListItemTv01) + " " + TestSupport.text(company, R.id.ListItemTv02));
        // The small-car and big-car icons reuse the shared Bitmap_ok and Bitmap_no objects;
        // assertSame checks that they are the same objects, not copies with equal pixels.
        assertSame(TrafficHandle.Bitmap_ok, bitmap(company, R.id.SmallCarImg));
        assertSame(TrafficHandle.Bitmap_no, bitmap(company, R.id.BigCarImg));
        company.findViewById(R.id.TelBtn).performClick();
        // The phone button raises a dialog, and its positive button places an ACTION_CALL to the
        // company's number.
        Intent dial = call(t);
        assertEquals(Intent.ACTION_CALL + " tel:0800-000-102", dial.getAction() + " " + dial.getData());
        // The first back returns from the company list to the area list; the second leaves for
        // FreewaySelect2.
        t.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        assertEquals(View.VISIBLE, TrafficHandle.AreaListLayout.getVisibility());
        assertEquals(View.GONE, TrafficHandle.IndustryListLayout.getVisibility());
        t.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        assertEquals(FreewaySelect2.class.getName(), left(t));
    }

    @Test
    public void trafficHandleKeepsItsFlagsWhenReopenedAndItsPagesWhenRecreated() throws Exception {
        // The first instance is set up, its SideMenuBtn05 starts a second TrafficHandle, and that
        // one is built from the intent while the first still exists.
        ActivityController<TrafficHandle> first = Robolectric.buildActivity(TrafficHandle.class).setup();
        first.get().findViewById(R.id.SideMenuBtn05).performClick();
        Robolectric.buildActivity(TrafficHandle.class, shadowOf(first.get()).getNextStartedActivity()).setup();
        // Tearing down the first instance must leave the shared Bitmap_ok usable for the second.
        first.pause().stop().destroy();
        assertFalse(TrafficHandle.Bitmap_ok.isRecycled());

        // Recreated, as on a rotation: the pages that the fragment manager restores show again.
        ActivityController<TrafficHandle> turned = Robolectric.buildActivity(TrafficHandle.class).setup().recreate();
        idle();
        // After recreate, the static AreaListLayout must belong to the new activity, and its list
        // must again hold every area.
        assertSame(turned.get(), TrafficHandle.AreaListLayout.getContext());
        ListView areas = (ListView) TrafficHandle.AreaListLayout.findViewById(R.id.ListLv);
        assertEquals(TrafficHandle.RoadServiceArea.size(), areas.getAdapter().getCount());
    }

    /**
     * Reads the bitmap behind an ImageView in a row; the cast throws if the drawable is not a
     * BitmapDrawable.
     */
    static Object bitmap(View row, int id) {
        return ((BitmapDrawable) ((ImageView) row.findViewById(id)).getDrawable()).getBitmap();
    }

    @Test
    public void plistParsesIntoAreasAndCompanies() throws Exception {
        TrafficHandle t = Robolectric.buildActivity(TrafficHandle.class).setup().get();
        String plist;
        try (InputStream in = t.getResources().openRawResource(R.raw.assistance)) {
            plist = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        // Splitting on a marker gives one more piece than there are markers, so length - 1 counts
        // them: two markers give three pieces and a count of 2. Each parsed area must be a map of
        // exactly three entries.
        assertEquals(plist.split("<key>Area</key>").length - 1, TrafficHandle.RoadServiceArea.size());
        int companies = 0;
        for (HashMap<String, Object> area : TrafficHandle.RoadServiceArea) {
            assertEquals(3, area.size());
            for (Object c : (ArrayList<?>) area.get("CompanyInfos")) {
                assertEquals(5, ((HashMap<?, ?>) c).size());
                companies++;
            }
        }
        // Every company map has five entries, and the total must match the number of name keys in
        // the raw plist.
        assertEquals(plist.split("<key>name</key>").length - 1, companies);
        // The second company of the third area is compared field by field, including its smallcar
        // and bigcar values.
        HashMap<?, ?> last = (HashMap<?, ?>) ((ArrayList<?>) TrafficHandle.RoadServiceArea.get(2).get("CompanyInfos")).get(1);
        assertEquals("南投拖吊服務站 0800-000-302 南投縣南投市 0 1", last.get("name") + " " + last.get("freetel") + " "
                + last.get("address") + " " + last.get("smallcar") + " " + last.get("bigcar"));
    }

    @Test
    public void newsListOpensLinkAndBack() throws Exception {
        News n = open(News.class, R.id.SideMenuBtn06);
        // The list is filled after a request, so the test waits for an adapter before counting
        // three rows.
        TestSupport.waitFor("news", () -> n.ListLv.getAdapter() != null);
        assertEquals(3, n.ListLv.getAdapter().getCount());
        View first = TestSupport.row(n.ListLv, 0);
        // The first row must show today's date in yyyy/MM/dd form, followed by its title.
        assertEquals(LocalDate.now().format(DateTimeFormatter.ofPattern("yyyy/MM/dd")) + " 國道5號假日高乘載管制",
                TestSupport.text(first, R.id.ListItemTv01) + " " + TestSupport.text(first, R.id.ListItemTv02));
        n.ListLv.performItemClick(first, 0, 0);
        // The link for row 0 is the news address with Page?Id=0 added.
        String link = HttpGetURL.GetUrl_News() + "Page?Id=0";
        assertEquals(link, shadowOf(n.webView).getLastLoadedUrl());
        // Once the page finishes loading, the web view replaces the list. One back restores the
        // list, and a second back leaves.
        shadowOf(n.webView).getWebViewClient().onPageFinished(n.webView, link);
        assertEquals(View.VISIBLE, n.webView.getVisibility());
        assertEquals(View.GONE, n.ListLayout.getVisibility());
        n.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        assertEquals(View.GONE, n.webView.getVisibility());
        assertEquals(View.VISIBLE, n.ListLayout.getVisibility());
        n.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        assertEquals(FreewaySelect2.class.getName(), left(n));
    }

    /** A failed request (no body) on a fresh page, before the real answer is handled. */
    @Test
    public void noNewsWhenTheRequestBringsNothing() throws Exception {
        // Only create runs, so the page has not yet handled a real reply when its callback is
        // given an empty Result.
        News n = Robolectric.buildActivity(News.class, WeatherTest.menu(R.id.SideMenuBtn06)).create().get();
        // Tries News$1, News$2 and so on, the numbered nested classes of News, and stops at the
        // first one that implements HttpRequest.Callback. The loop ends only by finding one;
        // Class.forName throws at the first number with no class.
        for (int i = 1; ; i++) {
            Class<?> c = Class.forName(News.class.getName() + "$" + i);
            if (HttpRequest.Callback.class.isAssignableFrom(c)) {
                Constructor<?> k = c.getDeclaredConstructors()[0];
                // The constructor is not public, so it is opened before being called with the
                // enclosing News instance.
                k.setAccessible(true);
                ((HttpRequest.Callback) k.newInstance(n)).Action(new HttpRequest.Result());
                break;
            }
        }
        // With no body, the page shows its empty-news text and sets no list adapter.
        assertEquals(View.VISIBLE, n.EmptyTv.getVisibility());
        assertEquals("無最新消息", n.EmptyTv.getText().toString());
        assertNull(n.ListLv.getAdapter());
    }

    @Test
    public void aboutRowsMailAndCall() throws Exception {
        About a = open(About.class, R.id.SideMenuBtn09);
        ListView list = a.ListLv;
        // Six rows; row 4 opens a mail chooser and row 5 a dialog showing the phone number.
        assertEquals(6, list.getAdapter().getCount());
        assertEquals("國道路況資訊", TestSupport.text(TestSupport.row(list, 0), R.id.ListItemTv01));
        list.performItemClick(null, 4, 4);
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the ACTION_SEND intent as EXTRA_INTENT, with the address and the
        // subject.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[] {"service@example.com"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("國道路況資訊(Android) 意見回覆", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        list.performItemClick(null, 5, 5);
        assertEquals("02-55501234", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        Intent dial = call(a);
        assertEquals(Intent.ACTION_CALL + " tel:02-55501234", dial.getAction() + " " + dial.getData());
        a.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        assertEquals(FreewaySelect2.class.getName(), left(a));
    }

    @Test
    public void aboutRowParsingAndClickableRows() throws Exception {
        About a = Robolectric.buildActivity(About.class).setup().get();
        // For each row this builds a mark: T when the value under key 1 equals the orange colour
        // resource, - when there is none, ? otherwise. It is followed by the value under key 3
        // only when the adapter enables that row. Key 2 must be empty in every row.
        int orange = a.getResources().getColor(R.color.orange);
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < a.AboutArray.size(); i++) {
            HashMap<Integer, Object> row = a.AboutArray.get(i);
            assertNull(row.get(2));
            rows.append(Integer.valueOf(orange).equals(row.get(1)) ? "T" : row.get(1) == null ? "-" : "?")
                    .append(a.ListLv.getAdapter().isEnabled(i) ? row.get(3) : "").append(' ');
        }
        // Rows 0 and 3 are orange, and only rows 4 and 5 are enabled, carrying mail and tel; row 5
        // keeps its full phone line under key 4.
        assertEquals("T - - T -mail -tel ", rows.toString());
        assertEquals("客服專線：02-55501234", a.AboutArray.get(5).get(4));
    }
}
