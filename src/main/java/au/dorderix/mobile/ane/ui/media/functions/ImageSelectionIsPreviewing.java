/*
 * Native function that reports whether the gallery controller is previewing, returned to
 * ActionScript as a boolean.
 */
package au.dorderix.mobile.ane.ui.media.functions;

import android.util.Log;

import au.dorderix.mobile.ane.ui.media.GalleryControllerContext;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

public class ImageSelectionIsPreviewing implements FREFunction
{
	@Override
	public FREObject call(FREContext context, FREObject[] args)
	{
		GalleryControllerContext controllerContex = (GalleryControllerContext)context;
		FREObject result = null;
		
		try
		{
			// If isPreviewing returns null, booleanValue throws; the exception is logged, and the
			// method returns null rather than a boolean.
			result = FREObject.newObject(controllerContex.getController().isPreviewing().booleanValue());
		}
		catch (Exception e)
		{
			Log.e("ImageSelectionIsPreviewing", "Error: " + e.getMessage());
		}
		
		return result;
	}
}
