/*
 * Native function that selects all images on the gallery controller, passing args[0] as an integer
 * argument. It returns null and dispatches any failure.
 */
package au.dorderix.mobile.ane.ui.media.functions;

import au.dorderix.mobile.ane.ui.media.GalleryControllerContext;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

public class ImageSelectionSelectAll implements FREFunction
{
	private static String TAG = "dorderix.ImageSelectionSelectAll";
	
	@Override
	public FREObject call(FREContext context, FREObject[] args)
	{
		GalleryControllerContext controllerContex = (GalleryControllerContext)context;
		
		try
		{
			// A missing args[0] or a non-integer value throws here and is dispatched with TAG.
			controllerContex.getController().selectAllImages(args[0].getAsInt());
		}
		catch (Exception e)
		{
			controllerContex.dispatchException(e, TAG);
		}
		
		return null;
	}
}
