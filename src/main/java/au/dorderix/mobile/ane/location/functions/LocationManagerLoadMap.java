/*
 * Builds a MapConfig from the first argument's map rectangle, close-button rectangle and
 * annotation array, then hands it to the manager's loadMap(). Each annotation becomes a
 * MarkerOptions carrying its position, title and snippet. Any exception while reading or loading
 * is logged and swallowed, and null is returned either way.
 */
package au.dorderix.mobile.ane.location.functions;

import android.util.Log;

import au.dorderix.mobile.ane.location.LocationManagerContext;
import au.dorderix.mobile.ane.ui.maps.MapConfig;

import com.adobe.fre.FREArray;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;

public class LocationManagerLoadMap implements FREFunction
{
	@Override
	public FREObject call( FREContext context, FREObject[] args )
	{
		LocationManagerContext ctx = (LocationManagerContext) context;

		try
		{
			// Every property must be readable; the first read or cast that throws jumps to the
			// catch, so loadMap is never called with a partly filled config.
			FREObject config = args[0];
			MapConfig mapConfig = new MapConfig();
			mapConfig.x = config.getProperty( "x" ).getAsInt();
			mapConfig.y = config.getProperty( "y" ).getAsInt();
			mapConfig.width = config.getProperty( "width" ).getAsInt();
			mapConfig.height = config.getProperty( "height" ).getAsInt();
			mapConfig.closeButtonX = config.getProperty( "closeButtonX" ).getAsInt();
			mapConfig.closeButtonY = config.getProperty( "closeButtonY" ).getAsInt();
			mapConfig.closeButtonWidth = config.getProperty( "closeButtonWidth" ).getAsInt();
			mapConfig.closeButtonHeight = config.getProperty( "closeButtonHeight" ).getAsInt();
			
			FREArray annotations = (FREArray) config.getProperty( "annotations" );
			long length = annotations.getLength();
			LatLng latLng;
			MarkerOptions markerOptions;
			FREObject annotation;
			mapConfig.annotations = new ArrayList<MarkerOptions>();
			// Markers are added in array order, so annotation i becomes list element i; an empty
			// array gives an empty list rather than null.
			for( long i = 0; i < length; i++ )
			{
				annotation = annotations.getObjectAt( i );
				latLng = new LatLng( annotation.getProperty( "latitude" ).getAsDouble(), annotation.getProperty( "longitude" ).getAsDouble() );
				markerOptions = new MarkerOptions().position( latLng )
						.title( annotation.getProperty( "title" ).getAsString() )
						.snippet( annotation.getProperty( "snippet" ).getAsString() );
				
				mapConfig.annotations.add( markerOptions );
			}
			ctx.getManager().loadMap( mapConfig );
		}
		catch ( Exception e )
		{
			Log.e( "LocationManagerLoadMap", "Error: " + e.getMessage() );
		}

		return null;
	}

}
