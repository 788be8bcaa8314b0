/*
 * Tells ActionScript whether the current connection is a connected mobile network by comparing the
 * assistant's connection type with the mobile constant; Wi-Fi, other types and no connection all
 * give false.
 */
package au.dorderix.mobile.ane.net.info.functions;

import au.dorderix.mobile.ane.net.info.NetworkAssistant;
import au.dorderix.mobile.ane.net.info.NetworkAssistantContext;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

public class IsMobileNetworkFunction implements FREFunction {
	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		NetworkAssistantContext networkCtx = (NetworkAssistantContext) context;
		NetworkAssistant assistant = networkCtx.getAssistant();

		FREObject object = null;
		try {
			// If the object cannot be created, or the assistant is null after dispose, the
			// exception is dropped and null is returned in place of a boolean.
			object = FREObject.newObject(assistant.getConnectionType() == NetworkAssistant.TYPE_CONNECTION_MOBILE);
		} catch (Exception e) {
		}
		return object;
	}
}
