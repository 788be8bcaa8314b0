/*
 * Native function that switches whether the gallery allows selection, using the boolean in
 * args[0]. It returns null and dispatches any failure through the context.
 */
package au.dorderix.mobile.ane.ui.media.functions;

import au.dorderix.mobile.ane.ui.media.GalleryControllerContext;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

public class ImageSelectionSetSelectionAllowed implements FREFunction
{
	private static String TAG = "dorderix.ImageSelectionSetSelectionAllowed";
	
	@Override
	public FREObject call(FREContext context, FREObject[] args)
	{
		GalleryControllerContext controllerContex = (GalleryControllerContext)context;
		
		try
		{
			// The flag goes straight to the controller, with no view refresh here.
			controllerContex.getController().setSelectionAllowed(args[0].getAsBool());
		}
		catch (Exception e)
		{
			controllerContex.dispatchException(e, TAG);
		}
		
		return null;
	}
}
