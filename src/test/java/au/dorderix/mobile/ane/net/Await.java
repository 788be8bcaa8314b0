package au.dorderix.mobile.ane.net;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import au.dorderix.mobile.ane.ExtensionHarness;

import java.util.List;

/** Runs the main looper while the network tests' background work goes on. */
public final class Await {

    /** The codes of that level once there are count of them, or after ten seconds. */
    public static List<String> events(ExtensionHarness host, String level, int count) throws InterruptedException {
        return events(host, level, count, 10000);
    }

    public static List<String> events(ExtensionHarness host, String level, int count, long millis)
            throws InterruptedException {
        long deadline = System.currentTimeMillis() + millis;
        while (host.codes(level).size() < count && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        return host.codes(level);
    }
}
