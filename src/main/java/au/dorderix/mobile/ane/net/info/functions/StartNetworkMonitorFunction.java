/*
 * Starts the assistant's one-shot network monitor from ActionScript; a call while a monitor is
 * active has no effect, errors are logged at debug level, and null is returned.
 */
package au.dorderix.mobile.ane.net.info.functions;

import android.util.Log;

import au.dorderix.mobile.ane.net.info.NetworkAssistant;
import au.dorderix.mobile.ane.net.info.NetworkAssistantContext;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

public class StartNetworkMonitorFunction implements FREFunction {
	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		// The cast sits outside the try, so a context of another class throws to the caller.
		NetworkAssistantContext networkCtx = (NetworkAssistantContext) context;
		NetworkAssistant assistant = networkCtx.getAssistant();

		try {
			assistant.startNetworkMonitor();
		} catch (Exception e) {
			Log.d("dorderix.StartNetworkMonitorFunction", "" + e.getMessage());
		}

		return null;
	}
}
