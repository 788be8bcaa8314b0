/*
 * Native function that deselects every image on the gallery controller, passing args[0] through as
 * a boolean flag. It returns null and dispatches any failure.
 */
package au.dorderix.mobile.ane.ui.media.functions;

import au.dorderix.mobile.ane.ui.media.GalleryControllerContext;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

public class ImageSelectionDeselectAll implements FREFunction
{
	private static String TAG = "dorderix.ImageSelectionDeselectAll";
	
	@Override
	public FREObject call(FREContext context, FREObject[] args)
	{
		GalleryControllerContext controllerContex = (GalleryControllerContext)context;
		
		try
		{
			// A missing or non-boolean args[0] throws here, and that exception is dispatched
			// through the context.
			controllerContex.getController().deselectAllImages(args[0].getAsBool());
		}
		catch (Exception e)
		{
			controllerContex.dispatchException(e, TAG);
		}
		
		return null;
	}
}
