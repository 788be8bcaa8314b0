/*
 * Returns the device's Settings.Secure ANDROID_ID to ActionScript as a string, or null if the
 * lookup or the conversion throws.
 */
package au.dorderix.mobile.ane.util;

import android.provider.Settings;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

public class DeviceInfoAndroidId implements FREFunction 
{

	public DeviceInfoAndroidId() 
	{
	}

	@Override
	public FREObject call(FREContext ctx, FREObject[] args) 
	{
		FREObject res = null;
		try
		{
			res = FREObject.newObject(Settings.Secure.getString(ctx.getActivity().getContentResolver(), Settings.Secure.ANDROID_ID));
		}
		catch(Exception e)
		{
			// Nothing
		}
		return res;
	}

	
}
