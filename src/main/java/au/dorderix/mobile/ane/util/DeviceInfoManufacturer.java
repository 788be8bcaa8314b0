/*
 * Returns Build.MANUFACTURER to ActionScript as a string, ignoring the arguments; null comes back
 * if creating the FREObject throws.
 */
package au.dorderix.mobile.ane.util;

import android.os.Build;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

public class DeviceInfoManufacturer implements FREFunction 
{

	public DeviceInfoManufacturer() 
	{
	}

	@Override
	public FREObject call(FREContext ctx, FREObject[] args) 
	{
		FREObject res = null;
		try
		{
			res = FREObject.newObject(Build.MANUFACTURER);
		}
		catch(Exception e)
		{
			// Nothing
		}
		return res;
	}

	
}
