/*
 * Native function that commits the gallery controller's pending selections. It takes no arguments
 * and returns null.
 */
package au.dorderix.mobile.ane.ui.media.functions;

import au.dorderix.mobile.ane.ui.media.GalleryControllerContext;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

public class ImageSelectionCommitSelections implements FREFunction
{
	private static String TAG = "dorderix.ImageSelectionCommitSelections";
	
	@Override
	public FREObject call(FREContext context, FREObject[] args)
	{
		GalleryControllerContext controllerContex = (GalleryControllerContext)context;
		
		try
		{
			// No view refresh follows the commit here, unlike the select-all cancel and deselect
			// functions.
			controllerContex.getController().commitSelections();
		}
		catch (Exception e)
		{
			// The exception is passed to the context's dispatcher tagged with this class's TAG.
			controllerContex.dispatchException(e, TAG);
		}
		
		return null;
	}
}
