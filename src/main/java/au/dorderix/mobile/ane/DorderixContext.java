/*
 * Root extension context that maps function names to native handlers and sends results back as
 * status events. Subclasses override getFunctions. The root context is kept in _staticContext:
 * either this instance, once getFunctions runs, or the one handed in through setStaticContext.
 * dispatchException always reports through that root, while dispatchEvent sends on the context it
 * is called on.
 */
package au.dorderix.mobile.ane;

import au.dorderix.mobile.ane.util.DateFormatterFormat;
import au.dorderix.mobile.ane.util.DeviceInfoAndroidId;
import au.dorderix.mobile.ane.util.DeviceInfoManufacturer;
import au.dorderix.mobile.ane.util.DeviceInfoModel;
import au.dorderix.mobile.ane.util.GetMacAddressFunction;
import au.dorderix.mobile.ane.util.InitExtensionFunction;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;

import java.util.HashMap;
import java.util.Map;

public class DorderixContext extends FREContext implements ExtensionContext {

	private DorderixContext _staticContext;

	public void setStaticContext(DorderixContext context) {
		_staticContext = context;
	}

	/**
	 * Extension context Methods
	 */

	@Override
	public Map<String, FREFunction> getFunctions() {
		Map<String, FREFunction> functionMap = new HashMap<String, FREFunction>();

		// Base functions
		_staticContext = this;
		functionMap.put("init", new InitExtensionFunction());

		// DateFormatter functions
		functionMap.put("DateFormatter.format", new DateFormatterFormat());

		// DeviceInfo functions
		functionMap.put("DeviceInfo.getMacAddress", new GetMacAddressFunction());
		functionMap.put("DeviceInfo.manufacturer", new DeviceInfoManufacturer());
		functionMap.put("DeviceInfo.model", new DeviceInfoModel());
		functionMap.put("DeviceInfo.androidId", new DeviceInfoAndroidId());

		return functionMap;
	}

	@Override
	public void dispose() {
	}

	@Override
	public final void dispatchEvent(String eventType, DorderixEventData data) {
		// The JSON text becomes the status code and the event type becomes the level; a null
		// payload is sent as the text "null".
		dispatchStatusEventAsync(data == null ? "null" : data.toString(), eventType);
	}

	@Override
	public final void dispatchException(Exception error, String fromMethod) {
		DorderixEventData data = new DorderixEventData()
				.put("exception", error.getClass().getName())
				.put("details", error.getMessage())
				.put("method", fromMethod);

		error.printStackTrace();
		_staticContext.dispatchStatusEventAsync(data.toString(), "UNHANDLED_EXCEPTION");
	}

}
