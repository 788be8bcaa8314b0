/*
 * Native function that replaces the gallery image at index args[0] with a StoredPhoto built from
 * the ActionScript object in args[1]. The photo takes its id, originalUrl, optional thumbUrl and
 * orientation from that object and is flagged as available on the AS3 side.
 */
package au.dorderix.mobile.ane.ui.media.functions;

import android.util.Log;

import au.dorderix.mobile.ane.imageassistant.store.StoredPhoto;
import au.dorderix.mobile.ane.ui.media.GalleryControllerContext;
import au.dorderix.mobile.ane.ui.media.GalleryViewController;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

public class ImageSelectionUpdateImageAt implements FREFunction
{
	
	@Override
	public FREObject call(FREContext context, FREObject[] args)
	{
		GalleryControllerContext controllerContex = (GalleryControllerContext)context;
		
		try
		{
			int index = args[0].getAsInt();
			FREObject image = args[1];
			
			GalleryViewController galleryController = controllerContex.getController();
			
			// The thumbUrl property is optional; when it is absent, null is passed as the
			// thumbnail location.
			FREObject objUrl = image.getProperty("thumbUrl");
			StoredPhoto storedPhoto = new StoredPhoto(image.getProperty("id").getAsString(),
											image.getProperty("originalUrl").getAsString(), 
											objUrl != null ? objUrl.getAsString() : null, 0);
			
			// The photo is marked as having a thumbnail only when it reports a non-null thumb
			// location.
			if (storedPhoto.getThumbLocation() != null)
				storedPhoto.setThumbnailExists(true);
			
			// The orientation property is required; a missing value throws before the update,
			// leaving the image at that index unchanged.
			storedPhoto.setOrientation(image.getProperty("orientation").getAsInt());
			storedPhoto.isAS3Available = true;

			// Nothing is refreshed here after the update, unlike the album-loading function, which
			// calls updateViewDisplay.
			galleryController.updateImageAtIndex(storedPhoto, index);
		}
		catch (Exception e)
		{
			Log.e("dorderix.ImageSelectionRemoveImageAt", "Error: " + e.getMessage());
		}
		
		return null;
	}
}
