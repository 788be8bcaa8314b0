/*
 * Wraps the assistant's isConnected result in an ActionScript boolean, which is false when there
 * is no active network.
 */
package au.dorderix.mobile.ane.net.info.functions;

import au.dorderix.mobile.ane.net.info.NetworkAssistant;
import au.dorderix.mobile.ane.net.info.NetworkAssistantContext;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

public class IsNetworkConnectedFunction implements FREFunction {
	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		NetworkAssistantContext networkCtx = (NetworkAssistantContext) context;
		NetworkAssistant assistant = networkCtx.getAssistant();

		FREObject object = null;
		try {
			// Any failure, including a null assistant after dispose, leaves the result null.
			object = FREObject.newObject(assistant.isConnected());
		} catch (Exception e) {
		}
		return object;
	}
}
