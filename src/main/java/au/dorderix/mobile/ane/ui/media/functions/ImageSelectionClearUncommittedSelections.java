/*
 * Native function that tells the gallery controller to drop selections that have not been
 * committed. It ignores its arguments and returns null; failures go to the context's exception
 * dispatcher with this TAG.
 */
package au.dorderix.mobile.ane.ui.media.functions;

import au.dorderix.mobile.ane.ui.media.GalleryControllerContext;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

public class ImageSelectionClearUncommittedSelections implements FREFunction
{
	private static String TAG = "dorderix.ImageSelectionClearUncommittedSelections";
	
	@Override
	public FREObject call(FREContext context, FREObject[] args)
	{
		GalleryControllerContext controllerContex = (GalleryControllerContext)context;
		
		try
		{
			controllerContex.getController().clearUncommittedSelections();
		}
		catch (Exception e)
		{
			// The exception is handed to the context, so the ActionScript side can react rather
			// than getting a silent null.
			controllerContex.dispatchException(e, TAG);
		}
		
		return null;
	}
}
