/*
 * Native function that returns the controller's newly selected images converted into an
 * ActionScript vector by ExtensionUtil.
 */
package au.dorderix.mobile.ane.ui.media.functions;

import au.dorderix.mobile.ane.ui.media.GalleryControllerContext;
import au.dorderix.mobile.ane.util.ExtensionUtil;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

public class ImageSelectionGetNewImagesSelected implements FREFunction
{
	private static String TAG = "dorderix.ImageSelectionGetNewImagesSelected";
	
	@Override
	public FREObject call(FREContext context, FREObject[] args)
	{
		GalleryControllerContext controllerContex = (GalleryControllerContext)context;
		
		// There is no try block, so an exception from the controller or the conversion propagates
		// out of call to the runtime. The true flag is passed straight to the converter.
		return ExtensionUtil.galleryImagesToVector(controllerContex.getController().getNewImagesSelected(), true);
	}
}
