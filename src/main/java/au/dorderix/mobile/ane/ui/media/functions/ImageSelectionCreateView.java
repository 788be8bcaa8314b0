/*
 * Native function that copies layout and behaviour settings from an ActionScript object into the
 * gallery controller's config and then builds the gallery view. args[0] holds the named config
 * properties and args[1] is a boolean passed to createGalleryView.
 */
package au.dorderix.mobile.ane.ui.media.functions;

import au.dorderix.mobile.ane.ui.media.GalleryControllerContext;
import au.dorderix.mobile.ane.ui.media.GalleryDisplayConfig;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

public class ImageSelectionCreateView implements FREFunction
{
	private static String TAG = "dorderix.ImageSelectionCreateView";
	
	@Override
	public FREObject call(FREContext context, FREObject[] args)
	{
		GalleryControllerContext controllerContext = (GalleryControllerContext)context;
		
		try
		{
			// The controller's existing config is edited in place rather than replaced, so it must
			// already exist. A null config makes the first assignment throw, and that exception is
			// dispatched.
			GalleryDisplayConfig config = controllerContext.getController().getConfig();
			
			// Every property is read with a typed getter, so a value of the wrong type throws and
			// aborts the whole update partway through.
			FREObject freconfig = args[0];
			config.x = freconfig.getProperty("x").getAsInt();
			config.y = freconfig.getProperty("y").getAsInt();
			config.width = freconfig.getProperty("width").getAsInt();
			config.height = freconfig.getProperty("height").getAsInt();
			config.margin = freconfig.getProperty("margin").getAsInt();
			config.thumbSize = freconfig.getProperty("thumbSize").getAsInt();
			config.imagesPerRow = freconfig.getProperty("imagesPerRow").getAsInt();
			config.imagesSpacing = freconfig.getProperty("imagesSpacing").getAsInt();
			config.previewMargin = freconfig.getProperty("previewMargin").getAsInt();
			config.previewCloseMargin = freconfig.getProperty("previewCloseMargin").getAsInt();
			config.previewBackgroundColor = freconfig.getProperty("previewBackgroundColor").getAsInt();
			// The alpha is read as a double, unlike the integer fields. In the next line the
			// thumbnail colour is ORed with 0xFF000000, so 0x336699 becomes 0xFF336699, which is a
			// negative int.
			config.previewBackgroundAlpha = freconfig.getProperty("previewBackgroundAlpha").getAsDouble();
			// force a fully opaque alpha channel on the RGB colour
			config.thumbnailBackground = freconfig.getProperty("thumbnailBackground").getAsInt() | 0xff << 24;
			config.screenWidth = freconfig.getProperty("screenWidth").getAsInt();
			config.screenHeight = freconfig.getProperty("screenHeight").getAsInt();
			
			config.disableSelection = freconfig.getProperty("disableSelection").getAsBool();
			config.selectionMode = freconfig.getProperty("selectionMode").getAsInt();
			
			// The view is created only after every config field is written, so it is built from
			// these values. Any failed read jumps to the catch and skips creation.
			controllerContext.getController().createGalleryView(args[1].getAsBool());
		}
		catch (Exception e)
		{
			controllerContext.dispatchException(e, TAG);
		}
		
		return null;
	}
}
