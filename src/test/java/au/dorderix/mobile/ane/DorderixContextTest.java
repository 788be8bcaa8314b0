/*
 * Tests the main context, DorderixContext, through ExtensionHarness under Robolectric. Each test
 * gets a fresh harness bound to a plain set-up activity, calls functions by key and checks their
 * results, the files they create and the status events recorded. Child contexts are checked to
 * need the main one and to report their failures through it.
 */
package au.dorderix.mobile.ane;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.provider.Settings;

import au.dorderix.util.FileUtil;

import com.adobe.fre.FREObject;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

import java.io.File;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class DorderixContextTest {

    private ExtensionHarness host;

    @Before
    public void setUp() {
        // setup takes the activity through create, start and resume, so the functions work against
        // a live activity.
        host = new ExtensionHarness(Robolectric.buildActivity(Activity.class).setup().get());
    }

    @Test
    public void initCreatesTheTempAndMediaCacheFolders() throws Exception {
        // init takes no arguments; afterwards the three folders must exist under the activity's
        // external files dir, and FileUtil.createTempFile must place files in the cache dir.
        host.call("DorderixContext", "init");

        File media = host.activity.getExternalFilesDir(null);
        assertTrue(new File(media, ".ImageAssistantTemporaryThumbs").isDirectory());
        assertTrue(new File(media, ".ImageAssistantTemporaryDesign").isDirectory());
        assertTrue(new File(media, ".ImageAssistantTemporaryUpload").isDirectory());
        assertEquals(host.activity.getCacheDir(), FileUtil.createTempFile().getParentFile());
    }

    @Test
    public void dateFormatterFormatsTheDateWithAndWithoutTheTime() {
        Calendar calendar = Calendar.getInstance();
        // Months are zero based, so MARCH yields the 3 in "3/7/16", and 14:05 shows as "2:05" in
        // twelve-hour form.
        calendar.set(2016, Calendar.MARCH, 7, 14, 5);
        double ms = calendar.getTimeInMillis();

        String date = host.call("DorderixContext", "DateFormatter.format",
                FREObject.newObject(ms), FREObject.newObject(false)).getAsString();
        String dateTime = host.call("DorderixContext", "DateFormatter.format",
                FREObject.newObject(ms), FREObject.newObject(true)).getAsString();

        assertEquals("3/7/16", date);
        assertTrue(dateTime, dateTime.startsWith("3/7/16 2:05"));
        // A string where the time should be gives null rather than an exception.
        assertNull(host.call("DorderixContext", "DateFormatter.format", FREObject.newObject("x")));
    }

    @Test
    public void deviceInfoReportsTheDevice() {
        ShadowBuild.setManufacturer("Acme");
        ShadowBuild.setModel("Rocket 2");
        // ANDROID_ID is written into the settings provider so that androidId has a known value to
        // compare.
        Settings.Secure.putString(host.activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        WifiManager wifi = (WifiManager) host.activity.getSystemService(Context.WIFI_SERVICE);

        assertEquals("Acme", host.call("DorderixContext", "DeviceInfo.manufacturer").getAsString());
        assertEquals("Rocket 2", host.call("DorderixContext", "DeviceInfo.model").getAsString());
        assertEquals("a1b2c3", host.call("DorderixContext", "DeviceInfo.androidId").getAsString());
        // The MAC address is compared with what the shadow WifiManager reports, not with a fixed
        // string.
        assertEquals(wifi.getConnectionInfo().getMacAddress(),
                host.call("DorderixContext", "DeviceInfo.getMacAddress").getAsString());
    }

    @Test
    public void childContextsNeedTheMainContextAndReportExceptionsOnIt() throws Exception {
        // Without the main context the extension gives no ImageAssistant context, and the harness
        // caches nothing, so the later call asks again.
        assertNull(host.context("ImageAssistant"));
        host.context("DorderixContext");

        // No albums were loaded, so getAlbums fails inside the child context.
        assertNull(host.call("ImageAssistant", "getAlbums"));

        // Exactly one event arrives, and on the main context's listener, not the child's; its code
        // is JSON naming the exception class and the function that threw.
        assertEquals(1, host.events.size());
        ExtensionHarness.Event event = host.events.get(0);
        assertEquals("DorderixContext", event.context);
        assertEquals("UNHANDLED_EXCEPTION", event.level);
        JSONObject data = new JSONObject(event.code);
        assertEquals(NullPointerException.class.getName(), data.getString("exception"));
        assertEquals("dorderix.GetAlbumsFunction", data.getString("method"));
    }
}
