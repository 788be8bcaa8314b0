/*
 * Exercises the NotificationsManager extension context through ExtensionHarness: registration with
 * a sender id, push messages delivered as events in the foreground or as a system notification in
 * the background, and local notifications. Setup registers the host activity as the package's
 * launcher, so the notification's content intent can be checked against it. AsyncTask work is made
 * to run inline, and the call and push helpers idle the main looper so that posted results reach
 * the harness's event list before any assertion. The NotificationsManager context is disposed
 * after each test.
 */
package au.dorderix.mobile.ane.gcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;

import au.dorderix.mobile.ane.ExtensionHarness;

import com.adobe.fre.FREObject;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NotificationsManagerTest {

    /**
     * Event code used for each push delivered to the app.
     */
    private static final String RECEIVED = "NotificationsManager.NotificationReceived";

    private ExtensionHarness host;
    private NotificationManager notifications;

    @Before
    public void setUp() {
        host = new ExtensionHarness(Robolectric.buildActivity(Activity.class).setup().get());
        // The DorderixContext context is created before any NotificationsManager call.
        host.context("DorderixContext");
        // The AIR app's launch activity, as Android registers it for the package.
        ShadowPackageManager packages = shadowOf(host.activity.getPackageManager());
        ComponentName launcher = new ComponentName(host.activity.getPackageName(), Activity.class.getName());
        // The activity is registered with a MAIN/LAUNCHER filter so it resolves as the launch
        // activity that the notification is expected to open.
        packages.addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        packages.addIntentFilterForActivity(launcher, filter);
        notifications = (NotificationManager) host.activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // AsyncTask work runs in the calling thread; its result is posted to the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void tearDown() {
        host.context("NotificationsManager").dispose();
    }

    private void call(String function, FREObject... args) {
        host.call("NotificationsManager", function, args);
        // Idling runs the results posted to the main looper, so they are already in host.events
        // when the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void push(String aps) {
        // Builds a GCM-style receive broadcast from sender 4711; a null aps leaves the payload out
        // entirely.
        Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("from", "4711");
        if (aps != null) intent.putExtra("aps", aps);
        host.activity.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static JSONObject json(String code, String key) throws Exception {
        // The event payload holds the message as a JSON string under key, so it is parsed twice:
        // once for the outer object, once for the inner string.
        return new JSONObject(new JSONObject(code).getString(key));
    }

    private Notification shown() {
        // Null when no notification with GCMUtil.NOTIFICATION_ID is currently posted.
        return shadowOf(notifications).getNotification(GCMUtil.NOTIFICATION_ID);
    }

    @Test
    public void registersWithTheSenderAndFailsWithoutServicesOrSender() throws Exception {
        call("init");
        // No Play services package is installed yet, and the failure is expected in the events
        // straight after the call.
        host.call("NotificationsManager", "register", FREObject.newObject("4711"));
        assertEquals(1, host.codes("NotificationsManager.RegistrationFailed").size());

        PackageInfo services = new PackageInfo();
        services.packageName = "com.google.android.gms";
        services.applicationInfo = new ApplicationInfo();
        services.applicationInfo.packageName = services.packageName;
        // Installing a package named com.google.android.gms is what lets the next register
        // succeed.
        shadowOf(host.activity.getPackageManager()).installPackage(services);
        call("register", FREObject.newObject("4711"));
        List<String> complete = host.codes("NotificationsManager.RegistrationComplete");
        assertEquals(1, complete.size());
        assertFalse(new JSONObject(complete.get(0)).getString("registrationId").isEmpty());

        // An empty sender id fails even with services present, bringing the failure count to two.
        call("register", FREObject.newObject(""));
        assertEquals(2, host.codes("NotificationsManager.RegistrationFailed").size());

        call("unregister");
        // unregister adds no event, so the total is two failures plus one completion.
        assertEquals(3, host.events.size());
    }

    @Test
    public void pushIsAnEventInTheForegroundAndANotificationInTheBackground() throws Exception {
        // Sent before init, yet the assertions after init expect it as one received event carrying
        // sender and aps.
        push("{\"alert\":\"Early\"}");
        call("init");
        List<String> received = host.codes(RECEIVED);
        assertEquals(1, received.size());
        JSONObject message = json(received.get(0), "message");
        assertEquals("4711", message.getString("from"));
        assertEquals("Early", new JSONObject(message.getString("aps")).getString("alert"));

        call("presentLocalNotification", FREObject.newObject("Local"), FREObject.newObject(false));
        // In the foreground the push becomes an event, and afterwards no notification with that id
        // is showing.
        push("{\"alert\":\"Now\"}");
        assertEquals(2, host.codes(RECEIVED).size());
        assertNull(shown());

        call("setBackgroundFlag", FREObject.newObject(true));
        // In the background, a push without aps posts no notification.
        push(null);
        assertNull(shown());
        push("{\"alert\":\"Quiet\"}");
        assertEquals("Quiet", shadowOf(shown()).getContentText().toString());
        // Without a sound key in aps the notification has no sound; "default" at the next push
        // gives it one.
        assertNull(shown().sound);
        push("{\"alert\":\"Hello\",\"sound\":\"default\"}");
        assertEquals("Hello", shadowOf(shown()).getContentText().toString());
        assertNotNull(shown().sound);
        Intent opens = shadowOf(shown().contentIntent).getSavedIntent();
        assertEquals(Activity.class.getName(), opens.getComponent().getClassName());
        // Background pushes add no events, so the count is still the two foreground ones.
        assertEquals(2, host.codes(RECEIVED).size());

        call("setBackgroundFlag", FREObject.newObject(false));
        // Back in the foreground, exactly one event appears, the one carrying the Hello push; the
        // repeated false call adds nothing, and the notification is cleared.
        call("setBackgroundFlag", FREObject.newObject(false));
        received = host.codes(RECEIVED);
        assertEquals(3, received.size());
        assertTrue(received.get(2).contains("Hello"));
        assertNull(shown());
    }

    @Test
    public void localNotificationIsPresentedAndCleared() {
        // Passing true gives the local notification a sound, which the assertion below checks.
        call("presentLocalNotification", FREObject.newObject("Your order is ready"), FREObject.newObject(true));
        assertEquals("Your order is ready", shadowOf(shown()).getContentText().toString());
        assertNotNull(shown().sound);

        call("clearLocalNotification");
        assertNull(shown());
    }
}
