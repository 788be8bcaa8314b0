/*
 * Native function that builds a fresh display config holding five bitmaps decoded from file paths
 * in args[0] and hands it to the controller's initialize. Layout fields are filled later by the
 * create-view function, which edits the controller's config in place.
 */
package au.dorderix.mobile.ane.ui.media.functions;

import android.graphics.BitmapFactory;

import au.dorderix.mobile.ane.ui.media.GalleryControllerContext;
import au.dorderix.mobile.ane.ui.media.GalleryDisplayConfig;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

public class ImageSelectionInit implements FREFunction
{
	private static String TAG = "dorderix.ImageSelectionCreate";
	
	@Override
	public FREObject call(FREContext context, FREObject[] args)
	{
		// A new config is built on each call, so calling init again replaces the earlier one.
		GalleryDisplayConfig config = new GalleryDisplayConfig();
		GalleryControllerContext controllerContex = (GalleryControllerContext)context;
		
		try
		{
			FREObject assets = args[0];
			String assetNamePath = assets.getProperty("assetCheckboxNormal").getAsString();
			// BitmapFactory.decodeFile returns null for a path it cannot decode, so a bad asset
			// path leaves a null bitmap instead of throwing.
			config.bmpCheckboxNormal = BitmapFactory.decodeFile(assetNamePath);
			assetNamePath = assets.getProperty("assetCheckboxSelected").getAsString();
			config.bmpCheckboxSelected = BitmapFactory.decodeFile(assetNamePath);
			assetNamePath = assets.getProperty("assetPreviewClose").getAsString();
			config.bmpPreviewClose = BitmapFactory.decodeFile(assetNamePath);
			assetNamePath = assets.getProperty("assetSpinner").getAsString();
			config.bmpSpinner = BitmapFactory.decodeFile(assetNamePath);
			assetNamePath = assets.getProperty("assetShareButton").getAsString();
			config.bmpShareButton = BitmapFactory.decodeFile(assetNamePath);
			
			// initialize runs only after all five assets are read; a failed property read skips it
			// and the exception is dispatched.
			controllerContex.getController().initialize(config);
		}
		catch (Exception e)
		{
			controllerContex.dispatchException(e, TAG);
		}
		
		return null;
	}
}
