/*
 * Exposes the manager's init() as an extension function: it casts the context, calls init(), logs
 * any exception instead of throwing it, and returns null to the caller.
 */
package au.dorderix.mobile.ane.location.functions;

import android.util.Log;

import au.dorderix.mobile.ane.location.LocationManagerContext;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

public class LocationManagerInit implements FREFunction
{
	@Override
	public FREObject call( FREContext context, FREObject[] args )
	{
		LocationManagerContext ctx = (LocationManagerContext) context;
		
		try
		{
			ctx.getManager().init();
		}
		catch ( Exception e )
		{
			Log.e( "LocationManagerCreate", "Error: " + e.getMessage() );
		}
		
		return null;
	}

}
