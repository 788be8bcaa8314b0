/*
 * Native function that asks the gallery controller to hide the selected images, returning null.
 */
package au.dorderix.mobile.ane.ui.media.functions;

import au.dorderix.mobile.ane.ui.media.GalleryControllerContext;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

public class ImageSelectionHideSelectedImages implements FREFunction
{
	@Override
	public FREObject call(FREContext context, FREObject[] args)
	{
		GalleryControllerContext controllerContex = (GalleryControllerContext)context;
		
		// Unguarded, so any exception from the controller leaves call directly.
		controllerContex.getController().hideSelectedImages();
		
		return null;
	}
}
