/*
 * Checks that SharedPreferencesModule returns fixed defaults for absent keys and round-trips ints,
 * strings, maps, lists and JSON values through the "share" preferences file, and that log_Manager
 * is a single shared instance that writes plain strings into that same file. The second module
 * built in the first test proves that the values come back from storage. Each test runs
 * TestSupport.setUp first, then uses an activity as the Context.
 */
package tms.tw.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.content.Context;
import android.util.Base64;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import tms.tw.publictransit.FreewayInformationHD.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class PreferencesTest {
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        TestSupport.setUp();
        // The activity that has been set up supplies the Context whose "share" file both the
        // module and the test's raw reads use.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void valuesRoundTripThroughTheStore() throws Exception {
        SharedPreferencesModule module = new SharedPreferencesModule(activity);
        // Absent keys give 0 for an int. For strings, getStringZero defaults to "0" and
        // getStringOne to "1". Collections and JSON values come back empty rather than null.
        assertEquals(0, module.getInt("n"));
        assertEquals("0", module.getStringZero("s"));
        assertEquals("1", module.getStringOne("s"));
        assertEquals(0, module.getHashMap("m").size());
        assertEquals(0, module.getArrayList("a").size());
        assertEquals(0, module.getJSONObject("o").length());
        assertEquals(0, module.getJSONArray("j").length());

        HashMap<String, String> map = new HashMap<>();
        map.put("Id", "F1");
        map.put("Name", "國道一號");
        ArrayList<HashMap<String, String>> list = new ArrayList<>();
        // The same map object goes in five times, so the later equality check passes only if all
        // five entries read back hold the same two pairs.
        for (int i = 0; i < 5; i++) {
            list.add(map);
        }
        module.putInt("n", 7);
        module.putString("s", "高速公路");
        module.putHashMap("m", map);
        module.putArrayList("a", list);
        module.putJSONObject("o", new JSONObject(map));
        module.putJSONArray("j", new JSONArray("[1,\"二\"]"));

        // Strings are stored Base64-encoded; the list's JSON is long enough to wrap into lines.
        String raw = activity.getSharedPreferences("share", Context.MODE_PRIVATE).getString("s", null);
        // Decoding the raw value as Base64 and then UTF-8 gives the original text back, so the
        // file holds the encoded form and not the plain string.
        assertEquals("高速公路", new String(Base64.decode(raw, Base64.DEFAULT), "UTF-8"));
        // A fresh module holds none of the first object's state, so each value checked below must
        // come from the preferences file.
        module = new SharedPreferencesModule(activity);
        assertEquals(7, module.getInt("n"));
        assertEquals("高速公路", module.getStringZero("s"));
        assertEquals("高速公路", module.getStringOne("s"));
        assertEquals(map, module.getHashMap("m"));
        assertEquals(list, module.getArrayList("a"));
        assertEquals("國道一號", module.getJSONObject("o").getString("Name"));
        // Comparing the text exactly checks that both element order and the mix of number and
        // string survive.
        assertEquals("[1,\"二\"]", module.getJSONArray("j").toString());
    }

    @Test
    public void logManagerKeepsPlainStringsInOneInstance() {
        log_Manager manager = log_Manager.getIntance(activity);
        // The same object comes back even for another activity that has not been set up.
        assertSame(manager, log_Manager.getIntance(Robolectric.buildActivity(Activity.class).get()));
        // "Voice" reads "1" before anything has written it.
        assertEquals("1", manager.getString("Voice"));
        manager.setString("Voice", "0");
        // The raw read is "0", not an encoded string, so log_Manager writes unencoded values into
        // the file the module uses.
        assertEquals("0", activity.getSharedPreferences("share", Context.MODE_PRIVATE).getString("Voice", null));
        assertEquals("0", manager.getString("Voice"));
    }
}
