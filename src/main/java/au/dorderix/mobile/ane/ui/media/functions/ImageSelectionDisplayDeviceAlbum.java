/*
 * Native function that makes the gallery controller show the device album named by the string in
 * args[0]. It returns null and only logs failures to the Android log.
 */
package au.dorderix.mobile.ane.ui.media.functions;

import android.util.Log;

import au.dorderix.mobile.ane.ui.media.GalleryControllerContext;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

public class ImageSelectionDisplayDeviceAlbum implements FREFunction
{
	@Override
	public FREObject call(FREContext context, FREObject[] args)
	{
		GalleryControllerContext controllerContex = (GalleryControllerContext)context;
		
		try
		{
			// A missing args[0] or a non-string value throws here, which leads to the log call
			// below.
			controllerContex.getController().displayDeviceAlbum(args[0].getAsString());
		}
		catch (Exception e)
		{
			Log.e("ImageSelectionDisplayDeviceAlbum", "Error: " + e.getMessage());
		}
		
		return null;
	}
}
