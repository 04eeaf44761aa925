/*
 * Follows speed-camera alerts end to end. Location readings reach FreewaySelect2, the AngleCheck
 * service decides from GPS broadcasts whether a camera lies ahead, and its ANGLE broadcasts drive
 * the mask, the speed texts, the drawer lock and the spoken or played warnings.
 * alertOnTheWayPastACamera runs the whole path from a simulated provider. run feeds AngleCheck
 * readings directly against an invented camera list, and angle sends the service's broadcast
 * straight to the page. Positions in run are metres turned into degrees at 111000 m per degree.
 */
package tms.tw.publictransit.FreewayInformationHD;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Color;
import android.location.LocationManager;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.view.Gravity;
import android.view.View;

import androidx.drawerlayout.widget.DrawerLayout;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowTextToSpeech;

@RunWith(RobolectricTestRunner.class)
public class SpeedCameraTest {
    /**
     * GPS is the action of a location broadcast that AngleCheck listens to, and ANGLE the action
     * of its answer, whose Type is play, updata or clear.
     */
    static final String GPS = "tms.tw.publictransit.FreewayInformationHD.GPSINFORMATION";
    static final String ANGLE = "tms.tw.publictransit.FreewayInformationHD.ANGLEINFORMATION";
    final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        TestSupport.setUp();
    }

    /**
     * One second of main-looper time after each reading lets broadcasts and posted work run before
     * the checks.
     */
    void drive(LocationManager lm, double lat, double lon, float kmh) {
        shadowOf(lm).simulateLocation(FreewayRowsTest.fix(lat, lon, kmh, 5));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * The left drawer's lock mode, which an alert sets to locked closed and clearing sets back to
     * unlocked.
     */
    static int lock(FreewaySelect2 a) {
        return a.mSlideHolder.getDrawerLockMode(Gravity.LEFT);
    }

    @Test
    public void alertOnTheWayPastACamera() throws Exception {
        LocationManager lm = (LocationManager) app.getSystemService(LocationManager.class);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        ShadowTextToSpeech.addLanguageAvailability(Locale.getDefault());
        FreewaySelect2 a = FreewayRowsTest.open(2).get(); // 國道3號
        // The speech engine reports a successful start, so this alert is checked as spoken text.
        shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        String[] asked = shadowOf(a).getLastRequestedPermission().requestedPermissions;
        shadowOf(app).grantPermissions(asked);
        // Reporting request code 1 with both permissions granted makes the page start AngleCheck,
        // which the test then creates from that intent.
        a.onRequestPermissionsResult(1, asked, new int[] {0, 0});
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(AngleCheck.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService(AngleCheck.class, started).create();

        // northbound towards camera F3-K2 (24.0045, 120.7060, limit 110)
        drive(lm, 23.9990, 120.7056, 120);
        // The first reading is about 610 m short of the camera (0.0055 degrees of latitude),
        // inside the 1000 m radius used above 90 km/h, yet nothing shows: a camera plays only
        // after two readings in a row find it.
        assertEquals(View.GONE, a.MaskLayout.getVisibility());
        drive(lm, 24.0018, 120.7058, 120);
        assertEquals(View.VISIBLE, a.MaskLayout.getVisibility());
        // The second reading plays the alert: limit 110 against 120 km/h, so the speed turns red,
        // the drawer locks, and the spoken distance is the 1000 m radius rather than the real gap.
        assertEquals("110 120", a.LimitSpeedTv.getText() + " " + a.UserSpeedTv.getText());
        assertEquals(Color.RED, a.UserSpeedTv.getCurrentTextColor());
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, lock(a));
        assertEquals("前方1000公尺有測速照相，限速110公里",
                shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText());
        // A slower reading under the limit updates the shown speed to 100 and turns it white.
        drive(lm, 24.0030, 120.7059, 100);
        assertEquals("100", a.UserSpeedTv.getText().toString());
        assertEquals(100, a.gps.getSpeed(), 0.01);
        // The fixes and alerts go to this app alone.
        for (Intent i : shadowOf(app).getBroadcastIntents())
            assertEquals(i.getAction(), app.getPackageName(), i.getPackage());
        assertEquals(Color.WHITE, a.UserSpeedTv.getCurrentTextColor());
        drive(lm, 24.0045, 120.7060, 100); // at the camera: "clear", the mask goes 2 s later
        assertEquals(View.VISIBLE, a.MaskLayout.getVisibility());
        // The earlier drive already idled one second, so this second makes the two after which the
        // mask hides.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, a.MaskLayout.getVisibility());
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, lock(a));
    }

    /**
     * A new AngleCheck with cameras {metres north, metres east, Dir} of 24N 120.7E (limits 50, 60, ...)
     * gets fixes {metres north, metres east, km/h, bearing}; returns what it sends after each fix.
     */
    String run(double[][] cameras, double[]... fixes) {
        // Camera i gets id K plus i, a position offset from 24N 120.7E, its Dir, and limit 50 + 10
        // * i, so camera 1 has limit 60.
        ArrayList<HashMap<String, String>> list = new ArrayList<>();
        for (int i = 0; i < cameras.length; i++) {
            HashMap<String, String> m = new HashMap<>();
            m.put("Id", "K" + i);
            m.put("Lat", "" + (24 + cameras[i][0] / 111000));
            m.put("Lon", "" + (120.7 + cameras[i][1] / 111000));
            m.put("Dir", "" + cameras[i][2]);
            m.put("LimitSpeed", "" + (50 + 10 * i));
            list.add(m);
        }
        ServiceController<AngleCheck> service = Robolectric.buildService(AngleCheck.class).create();
        AngleCheck.setcameradata(list);
        StringBuilder out = new StringBuilder();
        for (double[] f : fixes) {
            // Broadcasts are cleared before each reading so that only the reply to it is read. The
            // last ANGLE broadcast wins, and "-" means none was sent.
            shadowOf(app).clearBroadcastIntents();
            app.sendBroadcast(new Intent(GPS).putExtra("latitude", 24 + f[0] / 111000)
                    .putExtra("longitude", 120.7 + f[1] / 111000).putExtra("speed", f[2]).putExtra("bearing", f[3]));
            shadowOf(Looper.getMainLooper()).idle();
            String sent = "-";
            for (Intent i : shadowOf(app).getBroadcastIntents())
                if (ANGLE.equals(i.getAction()))
                    sent = i.getStringExtra("Type") + (i.getStringExtra("Type").equals("play")
                            ? i.getStringExtra("SpeedLimit") + "@" + i.getStringExtra("distance") : "");
            out.append(sent).append(' ');
        }
        service.destroy();
        return out.toString().trim();
    }

    /**
     * Turns a distance and a compass angle (0 north, 90 east) into the north, east, dir triple
     * that run takes; at(500, 16, 0) gives about 480.6 m north and 137.8 m east.
     */
    static double[] at(double metres, double degrees, double dir) {
        return new double[] {metres * Math.cos(Math.toRadians(degrees)), metres * Math.sin(Math.toRadians(degrees)), dir};
    }

    @Test
    public void angleCheckRules() {
        // Readings at the origin heading north at 80, 100 or 60 km/h. In the first check a camera
        // 800 m north is outside the 500 m radius at 80 km/h, so nothing is sent. At 100 km/h it
        // lies inside 1000 m, and the second such reading plays it with distance 1000.
        double[] stop80 = {0, 0, 80, 0}, stop100 = {0, 0, 100, 0}, stop60 = {0, 0, 60, 0};
        // the radius: 1000 m above 90 km/h, 500 m above 60, else 300 m
        assertEquals("- - - play50@1000", run(new double[][] {{800, 0, 0}}, stop80, stop80, stop100, stop100));
        // Likewise 400 m is beyond 300 m at 60 km/h but inside 500 m at 80 km/h, and the distance
        // sent is the radius, 500, not 400.
        assertEquals("- - - play50@500", run(new double[][] {{400, 0, 0}}, stop60, stop60, stop80, stop80));
        // 250 m is inside the 300 m radius at 60 km/h, so the second reading plays.
        assertEquals("- play50@300", run(new double[][] {{250, 0, 0}}, stop60, stop60));
        // ahead: within 15 degrees of the bearing, either side
        assertEquals("- play60@1000", run(new double[][] {at(500, 16, 0), at(600, 14, 0)}, stop100, stop100));
        // The camera 16 degrees off the bearing is passed over, and the one at 14 degrees plays
        // though it is farther, on either side: camera 1, limit 60. In the next check, cameras
        // facing 91 and 269 degrees are skipped, and the one facing 271, within 90 degrees of
        // bearing 0 going round past 360, plays with limit 70.
        assertEquals("- play60@1000", run(new double[][] {at(500, -16, 0), at(600, -14, 0)}, stop100, stop100));
        // facing the travel direction: within 90 degrees of the bearing
        assertEquals("- play70@1000", run(new double[][] {{500, 0, 91}, {550, 0, 269}, {600, 0, 271}}, stop100, stop100));

        // a camera plays after two fixes in a row find it nearest, once; passing it clears
        double[][] twoCameras = {{500, 0, 0}, {0, 400, 90}};
        // Heading north, camera 0 is found once and sends nothing. Turning east, camera 1 is found
        // once, then again, and plays with limit 60. 100 m along sends updata, and 390 m along, 10
        // m short of it, sends clear.
        assertEquals("- - play60@1000 updata clear", run(twoCameras,
                stop100, new double[] {0, 0, 100, 90}, new double[] {0, 0, 100, 90},
                new double[] {0, 100, 100, 90}, new double[] {0, 390, 100, 90}));
        // moving away clears too, and coming back does not play it again
        assertEquals("- play50@1000 clear -", run(new double[][] {{0, 400, 90}},
                new double[] {0, 0, 100, 90}, new double[] {0, 0, 100, 90},
                new double[] {0, -50, 100, 90}, new double[] {0, 0, 100, 90}));
    }

    /**
     * Sends an ANGLE broadcast as AngleCheck would, with distance fixed at 1000, and lets the main
     * looper deliver it.
     */
    void angle(String type, int limit, int speed) {
        app.sendBroadcast(new Intent(ANGLE).putExtra("Type", type).putExtra("SpeedLimit", "" + limit)
                .putExtra("UserSpeed", "" + speed).putExtra("distance", "1000"));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void receiverShowsTheMaskAndPlaysTheLimitsClip() throws Exception {
        // With speech reporting ERROR, each play alert must play the raw clip named
        // limit_<limit>kmh, checked for 50 to 110 in steps of 10.
        FreewaySelect2 a = FreewayRowsTest.open(0).get();
        shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getOnInitListener().onInit(TextToSpeech.ERROR);
        for (int limit = 50; limit <= 110; limit += 10) {
            shadowOf(a.spool).clearPlayed();
            angle("play", limit, limit + 5);
            assertTrue("clip " + limit, shadowOf(a.spool).wasResourcePlayed(
                    a.getResources().getIdentifier("limit_" + limit + "kmh", "raw", a.getPackageName())));
        }
        // The last alert, 110 at 115 km/h, leaves the speed red and the drawer locked.
        assertEquals("110 115", a.LimitSpeedTv.getText() + " " + a.UserSpeedTv.getText());
        assertEquals(Color.RED, a.UserSpeedTv.getCurrentTextColor());
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, lock(a));
        // updata at the limit turns the speed white; MaskBtnIv then hides the mask and unlocks the
        // drawer.
        angle("updata", 110, 110);
        assertEquals(Color.WHITE, a.UserSpeedTv.getCurrentTextColor());
        assertEquals("110", a.UserSpeedTv.getText().toString());
        a.MaskBtnIv.performClick();
        assertEquals(View.GONE, a.MaskLayout.getVisibility());
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, lock(a));

        a.Voice.performClick(); // voice off: the mask shows, nothing plays
        shadowOf(a.spool).clearPlayed();
        angle("play", 100, 90);
        assertEquals(View.VISIBLE, a.MaskLayout.getVisibility());
        assertFalse(shadowOf(a.spool).wasResourcePlayed(R.raw.limit_100kmh));
        // After clear, the mask hides once two seconds have passed, and the drawer unlocks.
        angle("clear", 0, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(View.GONE, a.MaskLayout.getVisibility());
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, lock(a));
    }
}
