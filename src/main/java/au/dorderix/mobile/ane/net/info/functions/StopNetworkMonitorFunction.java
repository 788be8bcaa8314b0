/*
 * Stops the network monitor on request, which does nothing when none is running; failures are
 * logged at debug level and null is returned.
 */
package au.dorderix.mobile.ane.net.info.functions;

import android.util.Log;

import au.dorderix.mobile.ane.net.info.NetworkAssistant;
import au.dorderix.mobile.ane.net.info.NetworkAssistantContext;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

public class StopNetworkMonitorFunction implements FREFunction {
	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		NetworkAssistantContext networkCtx = (NetworkAssistantContext) context;
		NetworkAssistant assistant = networkCtx.getAssistant();

		try {
			// A null assistant after the context is disposed ends up here as a logged exception.
			assistant.stopNetworkMonitor();
		} catch (Exception e) {
			Log.d("dorderix.StopNetworkMonitorFunction", "" + e.getMessage());
		}

		return null;
	}
}
