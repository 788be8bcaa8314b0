/*
 * An extension context that owns one NetworkAssistant and exposes its queries and monitor controls
 * to ActionScript under fixed function names. Each registered function casts the context back to
 * this class and calls getAssistant, so all of them share the single assistant and its receiver.
 */
package au.dorderix.mobile.ane.net.info;

import au.dorderix.mobile.ane.DorderixContext;
import au.dorderix.mobile.ane.net.info.functions.IsMobileNetworkFunction;
import au.dorderix.mobile.ane.net.info.functions.IsNetworkAvailableFunction;
import au.dorderix.mobile.ane.net.info.functions.IsNetworkConnectedFunction;
import au.dorderix.mobile.ane.net.info.functions.StartNetworkMonitorFunction;
import au.dorderix.mobile.ane.net.info.functions.StopNetworkMonitorFunction;

import com.adobe.fre.FREFunction;

import java.util.HashMap;
import java.util.Map;

public class NetworkAssistantContext extends DorderixContext {
	/**
	 * The assistant keeps this context so it can reach the activity and dispatch events.
	 */
	private NetworkAssistant _assistant = new NetworkAssistant(this);

	public NetworkAssistant getAssistant() {
		return _assistant;
	}

	@Override
	public Map<String, FREFunction> getFunctions() {
		Map<String, FREFunction> functionMap = new HashMap<String, FREFunction>();
		functionMap.put("isNetworkAvailable", new IsNetworkAvailableFunction());		
		functionMap.put("isNetworkConnected", new IsNetworkConnectedFunction());
		functionMap.put("isMobileNetwork", new IsMobileNetworkFunction());
		functionMap.put("startNetworkMonitor", new StartNetworkMonitorFunction());
		functionMap.put("stopNetworkMonitor", new StopNetworkMonitorFunction());
		return functionMap;
	}

	@Override
	public void dispose() {
		// Stopping the monitor unregisters any receiver from the activity before the assistant is
		// dropped; after that getAssistant returns null, so later function calls fail inside their
		// try blocks.
		if (_assistant != null) {
			_assistant.stopNetworkMonitor();
			_assistant = null;
		}
	}
}
