/*
 * Checks that the FacebookSDK functions initialise the Facebook SDK, turn on debugging with
 * app-event logging, and pass purchases, cart additions and checkout starts to AppEventsLogger.
 * What the logger records is read from Robolectric's ShadowLog under AppEventsLogger.TAG, keeping
 * only the messages that begin with event.
 */
package au.dorderix.mobile.ane.social.facebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import au.dorderix.mobile.ane.ExtensionHarness;

import com.adobe.fre.FREObject;
import com.facebook.FacebookSdk;
import com.facebook.LoggingBehavior;
import com.facebook.appevents.AppEventsLogger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FacebookSDKTest {

    /**
     * Other messages under the same tag are skipped, so the count covers logged events only.
     */
    private static List<String> loggedEvents() {
        List<String> events = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(AppEventsLogger.TAG)) {
            if (item.msg.startsWith("event ")) events.add(item.msg);
        }
        return events;
    }

    @Test
    public void initAndTheLogFunctionsReachTheLogger() {
        ExtensionHarness host = new ExtensionHarness(Robolectric.buildActivity(Activity.class).setup().get());
        host.context("DorderixContext");

        host.call("FacebookSDK", "init");
        // The isDebugEnabled and APP_EVENTS checks below depend on this call.
        host.call("FacebookSDK", "enableDebugging");
        host.call("FacebookSDK", "logPurchase", FREObject.newObject(12.5), FREObject.newObject("AUD"));
        // A negative amount is not logged: four logging calls, one of them negative, give exactly
        // three events.
        host.call("FacebookSDK", "logPurchase", FREObject.newObject(-1.0), FREObject.newObject("AUD"));
        // Arguments in order: price, content type, content id and currency; the log shows them as
        // value, content_type, content_id and currency.
        host.call("FacebookSDK", "logItemAddedToCart", FREObject.newObject(4.0),
                FREObject.newObject("photo book"), FREObject.newObject("pb-20"), FREObject.newObject("AUD"));
        host.call("FacebookSDK", "logCheckoutInitiated", FREObject.newObject(30.0),
                FREObject.newObject(3), FREObject.newObject("USD"));

        assertTrue(FacebookSdk.isInitialized());
        assertTrue(FacebookSdk.isDebugEnabled());
        assertTrue(FacebookSdk.isLoggingBehaviorEnabled(LoggingBehavior.APP_EVENTS));
        List<String> events = loggedEvents();
        assertEquals(3, events.size());
        // Each message is matched on its start only, for example the 12.5 AUD purchase as
        // purchased value=12.5 with currency AUD.
        assertTrue(events.get(0), events.get(0).startsWith("event purchased value=12.5 params={currency=AUD}"));
        assertTrue(events.get(1), events.get(1).startsWith(
                "event added_to_cart value=4.0 params={content_id=pb-20, content_type=photo book, currency=AUD}"));
        // The item count 3 is logged as num_items beside the currency.
        assertTrue(events.get(2), events.get(2).startsWith(
                "event initiated_checkout value=30.0 params={currency=USD, num_items=3}"));
    }
}
