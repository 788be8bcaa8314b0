package au.dorderix.mobile.ane.net.cookies;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;

import java.util.HashMap;
import java.util.Map;

/**
 * Context of type com.mmp.ClearCookiesANE. It stands alone: it needs no main context.
 */
public class ClearCookiesExtensionContext extends FREContext {

	@Override
	public Map<String, FREFunction> getFunctions() {
		Map<String, FREFunction> functionMap = new HashMap<String, FREFunction>();
		functionMap.put("clearCookies", new ClearCookiesFunction());
		return functionMap;
	}

	@Override
	public void dispose() {
	}

}
