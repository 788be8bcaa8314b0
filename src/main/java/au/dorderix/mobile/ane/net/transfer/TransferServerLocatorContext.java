/*
 * Exposes a single function, search, to ActionScript, while the context keeps the
 * TransferServerLocator it builds at construction, passing itself in, and hands it out through
 * getLocator until dispose.
 */
package au.dorderix.mobile.ane.net.transfer;

import au.dorderix.mobile.ane.DorderixContext;
import au.dorderix.mobile.ane.net.transfer.functions.TransferServerLocatorSearch;

import com.adobe.fre.FREFunction;

import java.util.HashMap;
import java.util.Map;

/**
 * Context for the transfer server search. It owns one locator, closed on dispose.
 */
public class TransferServerLocatorContext extends DorderixContext {

	private TransferServerLocator _locator;

	public TransferServerLocatorContext() {
		_locator = new TransferServerLocator(this);
	}

	public TransferServerLocator getLocator() {
		return _locator;
	}

	@Override
	public Map<String, FREFunction> getFunctions() {
		// A new map holding a new function object is built on each call.
		Map<String, FREFunction> functionMap = new HashMap<String, FREFunction>();
		functionMap.put("search", new TransferServerLocatorSearch());
		return functionMap;
	}

	@Override
	public void dispose() {
		// Clearing the field after close means a second dispose skips close, and getLocator
		// returns null from then on.
		if (_locator != null) {
			_locator.close();
			_locator = null;
		}
	}

}
