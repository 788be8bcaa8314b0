/*
 * Native function that cancels a select-all on the gallery controller and then refreshes the view.
 * It takes no arguments and always returns null.
 */
package au.dorderix.mobile.ane.ui.media.functions;

import au.dorderix.mobile.ane.ui.media.GalleryControllerContext;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

public class ImageSelectionCancelSelectAll implements FREFunction
{
	private static String TAG = "dorderix.ImageSelectionCancelSelectAll";
	
	@Override
	public FREObject call(FREContext context, FREObject[] args)
	{
		GalleryControllerContext controllerContex = (GalleryControllerContext)context;
		
		try
		{
			controllerContex.getController().cancelSelectAll();
			// The redraw must follow the cancel so the view shows the changed selection state. If
			// cancelSelectAll throws, the redraw is skipped and the exception is dispatched
			// instead.
			controllerContex.getController().updateViewDisplay(false);
		}
		catch (Exception e)
		{
			controllerContex.dispatchException(e, TAG);
		}
		
		return null;
	}
}
