/*
 * Reads the MAC address from the Wi-Fi service's current connection info, logs it at debug level
 * and returns it to ActionScript as a string.
 */
package au.dorderix.mobile.ane.util;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

public class GetMacAddressFunction implements FREFunction
{
	private static final String TAG = "GetMacAddressFunction";
	
	@Override
	public FREObject call( FREContext context, FREObject[] args )
	{
		FREObject obj = null;
		
		WifiManager wifiMan = (WifiManager) context.getActivity().getSystemService( Context.WIFI_SERVICE );
		WifiInfo wifiInfo = wifiMan.getConnectionInfo();

		String macAddress = wifiInfo.getMacAddress();
		Log.d(TAG, "Found MAC address: " + macAddress);
		try
		{
			// Only the conversion to FREObject is guarded here; a failure there returns null.
			obj = FREObject.newObject(macAddress);
		}
		catch (Exception e)
		{
		}
		
		return obj;
	}
}
