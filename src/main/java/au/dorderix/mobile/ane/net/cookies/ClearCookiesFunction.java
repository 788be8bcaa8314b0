/*
 * Removes every cookie held by the WebView cookie manager; arguments are ignored and the caller
 * gets null, since out is never assigned.
 */
package au.dorderix.mobile.ane.net.cookies;

import android.webkit.CookieManager;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

public class ClearCookiesFunction implements FREFunction {

	@Override
	public FREObject call( FREContext context, FREObject[] passedArgs ) {
		FREObject out = null;
		CookieManager manager = CookieManager.getInstance();
		
		manager.removeAllCookie();
		return out;
	}

}
