/*
 * Native function that shows or hides the gallery according to the boolean in args[0]. It returns
 * null and only logs errors to the Android log.
 */
package au.dorderix.mobile.ane.ui.media.functions;

import android.util.Log;

import au.dorderix.mobile.ane.ui.media.GalleryControllerContext;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

public class ImageSelectionSetVisibility implements FREFunction
{
	@Override
	public FREObject call(FREContext context, FREObject[] args)
	{
		GalleryControllerContext controllerContex = (GalleryControllerContext)context;
		
		try
		{
			// A missing or non-boolean args[0] throws, and that exception is only logged.
			controllerContex.getController().setVisibility(args[0].getAsBool());
		}
		catch (Exception e)
		{
			Log.e("ImageSelectionSetVisibility", "Error: " + e.getMessage());
		}
		
		return null;
	}
}
