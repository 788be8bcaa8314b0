/*
 * Forwards an integer from the first argument to the manager's showAnnotationInfo(). A missing
 * argument or a value that cannot be read as an int throws inside the try, is logged, and null is
 * returned.
 */
package au.dorderix.mobile.ane.location.functions;

import android.util.Log;

import au.dorderix.mobile.ane.location.LocationManagerContext;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

public class LocationManagerShowAnnotationInfo implements FREFunction
{

	@Override
	public FREObject call( FREContext context, FREObject[] args )
	{
		LocationManagerContext ctx = (LocationManagerContext) context;

		try
		{
			ctx.getManager().showAnnotationInfo( args[0].getAsInt() );
		}
		catch ( Exception e )
		{
			Log.e( "LocationManagerShowAnnotationInfo", "Error: " + e.getMessage() );
		}

		return null;
	}

}
