/*
 * Native function that disposes the gallery view through the controller, returning null and
 * dispatching any failure through the context.
 */
package au.dorderix.mobile.ane.ui.media.functions;

import au.dorderix.mobile.ane.ui.media.GalleryControllerContext;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

public class ImageSelectionDisposeView implements FREFunction
{
	private static String TAG = "dorderix.ImageSelectionDisposeView";
	
	@Override
	public FREObject call(FREContext context, FREObject[] args)
	{
		GalleryControllerContext controllerContex = (GalleryControllerContext)context;
		
		try
		{
			// Takes no arguments, so args is never read.
			controllerContex.getController().disposeGalleryView();
		}
		catch (Exception e)
		{
			controllerContex.dispatchException(e, TAG);
		}
		
		return null;
	}
}
