/*
 * Asks the manager to unload its map; any exception is logged under this class's tag rather than
 * thrown, and the extension caller always receives null.
 */
package au.dorderix.mobile.ane.location.functions;

import android.util.Log;

import au.dorderix.mobile.ane.location.LocationManagerContext;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

public class LocationManagerUnloadMap implements FREFunction
{

	@Override
	public FREObject call( FREContext context, FREObject[] args )
	{
		LocationManagerContext ctx = (LocationManagerContext) context;
		
		try
		{
			ctx.getManager().unloadMap();
		}
		catch ( Exception e )
		{
			Log.e( "LocationManagerUnloadMap", "Error: " + e.getMessage() );
		}
		
		return null;
	}

}
