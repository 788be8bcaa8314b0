/*
 * Native function that passes three strings from args[0], args[1] and args[2] to the gallery
 * controller's updateImage. It returns null and only logs failures.
 */
package au.dorderix.mobile.ane.ui.media.functions;

import android.util.Log;

import au.dorderix.mobile.ane.ui.media.GalleryControllerContext;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

public class ImageSetImageThumbnail implements FREFunction
{
	@Override
	public FREObject call(FREContext context, FREObject[] args)
	{
		GalleryControllerContext controllerContex = (GalleryControllerContext)context;
		
		try
		{
			// All three arguments must be present strings; any failed conversion throws before
			// updateImage runs.
			controllerContex.getController().updateImage(args[0].getAsString(), args[1].getAsString(), args[2].getAsString());
		}
		catch (Exception e)
		{
			Log.e("ImageSetImageThumbnail", "Error: " + e.getMessage());
		}
		
		return null;
	}
}
