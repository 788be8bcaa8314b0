/*
 * Checks that TransferServerLocator.search sends its query as a UDP datagram to PORT_DCM and
 * reports the first reply as a Located event, or reports Unavailable when nothing answers. A
 * responder thread on loopback plays the server, and the results are read through Await because
 * the search runs in the background.
 */
package au.dorderix.mobile.ane.net.transfer;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import au.dorderix.mobile.ane.ExtensionHarness;
import au.dorderix.mobile.ane.net.Await;

import com.adobe.fre.FREObject;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

@RunWith(RobolectricTestRunner.class)
public class TransferServerLocatorTest {

    private ExtensionHarness host;

    @Before
    public void setUp() {
        host = new ExtensionHarness(Robolectric.buildActivity(Activity.class).setup().get());
        host.context("DorderixContext");
    }

    @Test
    public void searchReportsTheFirstReply() throws Exception {
        // The responder binds the locator's port on loopback so it receives the query;
        // try-with-resources closes it so the port is free afterwards.
        try (DatagramSocket responder = new DatagramSocket(TransferServerLocator.PORT_DCM,
                InetAddress.getByName("127.0.0.1"))) {
            // Answers a single query with "server for " plus the query text, sent back to the
            // sender's address; any error, such as the socket closing, is ignored.
            Thread thread = new Thread(() -> {
                try {
                    DatagramPacket query = new DatagramPacket(new byte[256], 256);
                    responder.receive(query);
                    byte[] reply = ("server for " + new String(query.getData(), 0, query.getLength())).getBytes();
                    responder.send(new DatagramPacket(reply, reply.length, query.getSocketAddress()));
                } catch (Exception e) {
                }
            });
            thread.start();
            host.call("TransferServerLocator", "search", FREObject.newObject("where?"));

            // The reply comes back as the details field of the Located event: the query where?
            // gives server for where?.
            String located = Await.events(host, "TransferServerLocator.Located", 1).get(0);
            assertEquals("server for where?", new JSONObject(located).getString("details"));
        }
    }

    @Test
    public void searchWithNoServerIsUnavailable() throws Exception {
        // Nothing is bound to the port here, so no reply comes.
        host.call("TransferServerLocator", "search", FREObject.newObject("where?"));

        assertEquals(1, Await.events(host, "TransferServerLocator.Unavailable", 1).size());
        // Unavailable is the only event sent, so no Located event comes with the failure.
        assertEquals(1, host.events.size());
    }
}
