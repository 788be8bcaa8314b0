/*
 * Native function callable from ActionScript that asks the gallery controller to cancel its
 * display. It ignores its arguments and always returns null, passing any failure back through the
 * context's exception dispatcher.
 */
package au.dorderix.mobile.ane.ui.media.functions;

import au.dorderix.mobile.ane.ui.media.GalleryControllerContext;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

public class ImageSelectionCancelDisplay implements FREFunction
{
	private static String TAG = "dorderix.ImageSelectionCancelDisplay";
	
	@Override
	public FREObject call(FREContext context, FREObject[] args)
	{
		// The cast sits outside the try, so registering this function on any other context type
		// throws ClassCastException out of call.
		GalleryControllerContext controllerContex = (GalleryControllerContext)context;
		
		try
		{
			controllerContex.getController().cancelDisplay();
		}
		catch (Exception e)
		{
			// TAG identifies this function as the source of the exception.
			controllerContex.dispatchException(e, TAG);
		}
		
		return null;
	}
}
