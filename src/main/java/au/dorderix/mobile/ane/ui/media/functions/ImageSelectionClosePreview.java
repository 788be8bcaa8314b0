/*
 * Native function that closes the gallery controller's preview, ignores its arguments and returns
 * null.
 */
package au.dorderix.mobile.ane.ui.media.functions;

import android.util.Log;

import au.dorderix.mobile.ane.ui.media.GalleryControllerContext;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

public class ImageSelectionClosePreview implements FREFunction
{
	@Override
	public FREObject call(FREContext context, FREObject[] args)
	{
		GalleryControllerContext controllerContex = (GalleryControllerContext)context;
		
		try
		{
			controllerContex.getController().closePreview();
		}
		catch (Exception e)
		{
			// Failures here are only written to the Android error log with the message text. They
			// are not dispatched through the context as in the TAG-based functions.
			Log.e("ImageSelectionClosePreview", "Error: " + e.getMessage());
		}
		
		return null;
	}
}
