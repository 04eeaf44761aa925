/*
 * Tests the route-list page's ad area and its app-launch and error-text helpers. setUp opens
 * FreewaySelect2 and waits for its five routes. Tests then feed banner replies through the page's
 * BannerRequest, one of them served by LocalServer, switch the connection off, and tap dialog
 * buttons. adViewShown reports whether the ad area currently shows an AdView. tap presses a button
 * on the newest dialog and drains the main looper so that the button's action has run.
 */
package tms.tw.publictransit.FreewayInformationHD;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.ByteArrayOutputStream;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    FreewaySelect2 a;

    @Before
    public void setUp() throws Exception {
        TestSupport.setUp();
        a = Robolectric.buildActivity(FreewaySelect2.class).setup().get();
        TestSupport.waitFor("routes", () -> a.RoadList.getCount() == 5);
    }

    /**
     * True only when AdLayout is visible and the last child of AdLayout2 is an AdView, so an
     * AdView added after other views still counts.
     */
    private boolean adViewShown() {
        ViewGroup slot = a.findViewById(R.id.AdLayout2);
        return a.findViewById(R.id.AdLayout).getVisibility() == View.VISIBLE && slot.getChildCount() > 0
                && slot.getChildAt(slot.getChildCount() - 1) instanceof AdView;
    }

    private static AlertDialog tap(int button) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(button).performClick();
        // The click posts its work to the main looper; idling runs it before the caller looks at
        // the result.
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    @Test
    public void bannerAnswerShowsBannerThenTheAdView() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(4, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        LocalServer server = new LocalServer((x, n) -> LocalServer.send(x, 200, png.toByteArray()));
        try {
            MainActivity_new.BannerRequest banner = a.new BannerRequest();
            // The reply's fields are joined by "_,": a leading 1, the image address on the local
            // server, and the link to open. The server answers every request with the 4 by 2 PNG
            // made above.
            banner.finish("1_," + server.url("/b.png") + "_,http://shop.example/?b=1");
            banner.updateview();
            ImageView img = a.findViewById(R.id.AdImg);
            TestSupport.waitFor("banner", () -> img.getVisibility() == View.VISIBLE);
            assertEquals(View.VISIBLE, a.findViewById(R.id.AdLayout).getVisibility());
            assertEquals(4, ((BitmapDrawable) img.getDrawable()).getBitmap().getWidth());
            img.performClick();
            Intent open = shadowOf(a).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, open.getAction());
            // The opened link keeps its own query and gets SystemName and AppName appended with
            // "&".
            assertEquals("http://shop.example/?b=1&SystemName=Android&AppName=i68", open.getDataString());
            // Once eight seconds of main-looper time have passed, the banner must be gone and an
            // AdView shown in its place.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
            assertEquals(View.GONE, img.getVisibility());
            assertTrue(adViewShown());
        } finally {
            server.stop();
        }
    }

    @Test
    public void noBannerShowsTheAdViewAndOfflineHidesTheAdArea() throws Exception {
        // A click on the first route row, then a wait until an AdView shows in the ad area.
        a.RoadList.performItemClick(TestSupport.row(a.RoadList, 0), 0, 0);
        TestSupport.waitFor("ad view", this::adViewShown);
        assertTrue(a.isOnline());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // A banner reply short of its image and link is not taken.
        MainActivity_new.BannerRequest banner = a.new BannerRequest();
        banner.finish("1_,http://127.0.0.1:1/b.png");
        banner.updateview();
        assertTrue(adViewShown());

        // With no active network, isOnline turns false, and AdEvent must hide the whole ad area
        // and raise the network dialog with this title and message.
        shadowOf((ConnectivityManager) a.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        a.AdEvent();
        assertEquals(View.GONE, a.findViewById(R.id.AdLayout).getVisibility());
        assertFalse(a.isOnline());
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("網路異常", shadowOf(alert).getTitle().toString());
        assertEquals("網路不佳連線失敗,請稍候再試", shadowOf(alert).getMessage().toString());
    }

    @Test
    public void startAppOpensOrOffersInstallAndAdErrorReasons() throws Exception {
        // For the app's own package StartAPP asks whether to open it, and the negative button
        // starts Instructions. For a package that is not installed it asks to install, and the
        // same button opens the given market link. In both cases the negative button is the one
        // that goes ahead.
        a.StartAPP(a.getPackageName(), "market://details?id=x", "國道");
        assertEquals("是否開啟國道", shadowOf(tap(DialogInterface.BUTTON_NEGATIVE)).getMessage().toString());
        assertEquals(Instructions.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        a.StartAPP("com.example.absent", "market://details?id=absent", "X");
        assertEquals("APP尚未安裝，是否前往安裝", shadowOf(tap(DialogInterface.BUTTON_NEGATIVE)).getMessage().toString());
        assertEquals("market://details?id=absent", shadowOf(a).getNextStartedActivity().getDataString());

        assertEquals("Internal error", a.getErrorReason(AdRequest.ERROR_CODE_INTERNAL_ERROR));
        assertEquals("Invalid request", a.getErrorReason(AdRequest.ERROR_CODE_INVALID_REQUEST));
        assertEquals("Network Error", a.getErrorReason(AdRequest.ERROR_CODE_NETWORK_ERROR));
        assertEquals("No fill", a.getErrorReason(AdRequest.ERROR_CODE_NO_FILL));
        // A code outside the four known ones, such as 99, gives an empty reason.
        assertEquals("", a.getErrorReason(99));
    }
}
