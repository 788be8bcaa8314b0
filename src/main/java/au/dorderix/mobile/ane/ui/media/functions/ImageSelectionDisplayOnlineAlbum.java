/*
 * Native function that switches the gallery to an online album and loads its images. args[0] is
 * the album id, args[2] a boolean for displayOnlineAlbum, and args[1] an array of image objects.
 * The album is displayed first, then one StoredPhoto per entry is added, and the view is refreshed
 * once at the end.
 */
package au.dorderix.mobile.ane.ui.media.functions;

import android.util.Log;

import au.dorderix.mobile.ane.imageassistant.store.StoredPhoto;
import au.dorderix.mobile.ane.ui.media.GalleryControllerContext;
import au.dorderix.mobile.ane.ui.media.GalleryViewController;

import com.adobe.fre.FREArray;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

public class ImageSelectionDisplayOnlineAlbum implements FREFunction
{
	@Override
	public FREObject call(FREContext context, FREObject[] args)
	{
		GalleryControllerContext controllerContex = (GalleryControllerContext)context;
		
		try
		{
			GalleryViewController controller = controllerContex.getController();
			// The album is selected before any image is added, so the added images are attached
			// after the switch.
			controller.displayOnlineAlbum(args[0].getAsString(), args[2].getAsBool());
			FREArray album = (FREArray)args[1];
			long len = album.getLength();
			Log.d("dorderix.ImageSelectionDisplayOnlineAlbum", "Album length: " + len);
			
			for (long i = 0; i < len; ++i)
			{
				FREObject obj = album.getObjectAt(i);
				// thumbUrl stays null when the entry has no thumbUrl property.
				String thumbUrl = null;
				StoredPhoto storedPhoto = null;
				
				if (obj != null)
				{
					FREObject objUrl = obj.getProperty("thumbUrl");
					
					if (objUrl != null)
						thumbUrl = objUrl.getAsString();
					
					// The size argument is 0. The id and originalUrl properties are required, and
					// a missing one throws and stops the loop.
					storedPhoto = new StoredPhoto(obj.getProperty("id").getAsString(),
													obj.getProperty("originalUrl").getAsString(),
													thumbUrl, 0);
					
					if (storedPhoto.getThumbLocation() != null)
						storedPhoto.setThumbnailExists(true);
					
					// Photos built from ActionScript data are flagged as available on the AS3
					// side.
					storedPhoto.isAS3Available = true;
				}
				
				// A null array entry still leads to a call with a null photo, so addOnlineImage is
				// called once for each array index.
				controller.addOnlineImage(storedPhoto);
			}
			
			controller.updateViewDisplay(true);
		}
		catch (Exception e)
		{
			Log.e("dorderix.ImageSelectionDisplayOnlineAlbum", "Error: " + e.getMessage());
		}
		
		return null;
	}
}
