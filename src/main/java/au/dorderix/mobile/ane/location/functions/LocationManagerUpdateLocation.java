/*
 * Asks the manager to refresh its location; arguments are ignored, failures are logged instead of
 * propagated, and null is returned, so the extension caller gets no value back.
 */
package au.dorderix.mobile.ane.location.functions;

import android.util.Log;

import au.dorderix.mobile.ane.location.LocationManagerContext;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

public class LocationManagerUpdateLocation implements FREFunction
{

	@Override
	public FREObject call( FREContext context, FREObject[] args )
	{
		LocationManagerContext ctx = (LocationManagerContext) context;

		try
		{
			ctx.getManager().updateLocation();
		}
		catch ( Exception e )
		{
			Log.e( "LocationManagerUpdateLocation", "Error: " + e.getMessage() );
		}

		return null;
	}

}
