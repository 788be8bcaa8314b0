/*
 * Checks that the clearCookies function, called through the harness under com.mmp.ClearCookiesANE,
 * empties the shared WebView cookie store after a cookie has been set for a web address.
 */
package au.dorderix.mobile.ane.net.cookies;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.webkit.CookieManager;

import au.dorderix.mobile.ane.ExtensionHarness;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ClearCookiesTest {

    @Test
    public void clearCookiesEmptiesTheCookieStore() {
        ExtensionHarness host = new ExtensionHarness(Robolectric.buildActivity(Activity.class).setup().get());
        CookieManager cookies = CookieManager.getInstance();
        cookies.setCookie("https://shop.example.com", "session=42");
        // The cookie's presence is asserted first, so an empty store from the start cannot make
        // the final check pass.
        assertTrue(cookies.hasCookies());

        host.call("com.mmp.ClearCookiesANE", "clearCookies");

        assertFalse(cookies.hasCookies());
    }
}
