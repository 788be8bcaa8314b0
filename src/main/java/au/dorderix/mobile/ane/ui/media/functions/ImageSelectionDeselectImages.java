/*
 * Native function that deselects a given set of online images and device photos, then redraws the
 * gallery view once. args[0] carries an array of album ids, an object mapping each album id to an
 * array of image ids, and an array of device photo paths.
 */
package au.dorderix.mobile.ane.ui.media.functions;

import au.dorderix.mobile.ane.ui.media.GalleryControllerContext;
import au.dorderix.mobile.ane.ui.media.GalleryViewController;

import com.adobe.fre.FREArray;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

public class ImageSelectionDeselectImages implements FREFunction
{
	private static String TAG = "dorderix.ImageSelectionDeselectImages";
	
	@Override
	public FREObject call(FREContext context, FREObject[] args)
	{
		GalleryControllerContext controllerContex = (GalleryControllerContext)context;
		
		try
		{
			FREArray onlineAlbums = (FREArray)args[0].getProperty("onlineAlbums");
			FREObject onlineImages = args[0].getProperty("onlineImages");
			FREArray devicePhotos = (FREArray)args[0].getProperty("devicePhotos");
			
			GalleryViewController controller = controllerContex.getController();
			
			// The online images are handled only when both the album list and the id map are
			// present. Device photos are handled independently below.
			if (onlineImages != null & onlineAlbums != null)
			{
				// Iterates from the last index down to 0. An empty array starts at -1 and runs no
				// iterations; the index is a long because getLength returns long.
				for (long i = onlineAlbums.getLength() - 1; i > -1; --i)
				{
					String albumId = onlineAlbums.getObjectAt(i).getAsString();
					
					if (albumId != null)
					{
						// Looks up this album's image id array by using the album id as the
						// property name. For example, albums ["a1"] with {a1:["i1","i2"]}
						// deselects i2 then i1, both in album a1.
						FREArray list = (FREArray)onlineImages.getProperty(albumId);
						
						if (list != null)
						{
							for (long y = list.getLength() - 1; y > -1; --y)
							{
								String imageId = list.getObjectAt(y).getAsString();
								
								if (imageId != null)
									controller.deselectImage(imageId, albumId, true);
							}
						}
					}
				}
			}
			
			if (devicePhotos != null)
			{
				for (long i = devicePhotos.getLength() - 1; i > -1; --i)
				{
					// Device photos are identified only by their full-size location, deselected
					// through the two-argument overload.
					String fullSizeLocation = devicePhotos.getObjectAt(i).getAsString();
					
					if (fullSizeLocation != null)
						controller.deselectImage(fullSizeLocation, false);
				}
			}
			
			// The view is refreshed once after all deselections rather than after each one.
			controller.updateViewDisplay(false);
		}
		catch (Exception e)
		{
			controllerContex.dispatchException(e, TAG);
		}
		
		return null;
	}
}
