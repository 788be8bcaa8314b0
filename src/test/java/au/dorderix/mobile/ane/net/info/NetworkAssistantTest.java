/*
 * Checks the NetworkAssistant queries and its monitor against Robolectric's shadow
 * ConnectivityManager, which the test sets to report a Wi-Fi, mobile or absent active network. The
 * three query answers are read as one space-separated string. The monitor is driven by sending
 * connectivity broadcasts and idling the main looper so the receiver runs before the checks.
 */
package au.dorderix.mobile.ane.net.info;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import au.dorderix.mobile.ane.ExtensionHarness;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class NetworkAssistantTest {

    private ExtensionHarness host;
    private ShadowConnectivityManager connectivity;

    @Before
    public void setUp() {
        host = new ExtensionHarness(Robolectric.buildActivity(Activity.class).setup().get());
        host.context("DorderixContext");
        connectivity = shadowOf(host.activity.getSystemService(ConnectivityManager.class));
    }

    /**
     * A negative type means no active network; any other value gives a connected network of that
     * type.
     */
    private void network(int type) {
        connectivity.setActiveNetworkInfo(type < 0 ? null : ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    private String state() {
        return host.call("NetworkAssistant", "isNetworkAvailable") + " "
                + host.call("NetworkAssistant", "isNetworkConnected") + " "
                + host.call("NetworkAssistant", "isMobileNetwork");
    }

    private void broadcast(boolean noConnectivity) {
        host.activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
                .putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, noConnectivity));
        // Idling the main looper delivers the broadcast to any registered receiver before the
        // caller looks at the events.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theQueriesFollowTheActiveNetwork() {
        network(ConnectivityManager.TYPE_WIFI);
        // The order is available, connected, mobile; Wi-Fi counts as connected but not mobile.
        assertEquals("true true false", state());
        network(ConnectivityManager.TYPE_MOBILE);
        assertEquals("true true true", state());
        network(-1);
        assertEquals("false false false", state());
    }

    @Test
    public void theMonitorReportsTheNextConnectionOnceAndNoneOnceStopped() {
        host.call("NetworkAssistant", "startNetworkMonitor");
        network(-1);
        // A lost connection sends no event.
        broadcast(true);
        assertEquals(0, host.events.size());
        network(ConnectivityManager.TYPE_WIFI);
        broadcast(false);
        // Two broadcasts with a network give a single connectionUpdated event, so the monitor
        // reports the next connection only once.
        broadcast(false);
        assertEquals(1, host.codes("NetworkAssistant.connectionUpdated").size());

        host.call("NetworkAssistant", "startNetworkMonitor");
        // Starting again and then stopping leaves nothing listening: the later broadcast adds
        // nothing to the one earlier event.
        host.call("NetworkAssistant", "stopNetworkMonitor");
        broadcast(false);
        assertEquals(1, host.events.size());
    }
}
