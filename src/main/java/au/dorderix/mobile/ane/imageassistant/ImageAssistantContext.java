package au.dorderix.mobile.ane.imageassistant;

import au.dorderix.mobile.ane.DorderixContext;
import au.dorderix.mobile.ane.imageassistant.functions.CreateAlbumThumbnailFunction;
import au.dorderix.mobile.ane.imageassistant.functions.GetAlbumThumbnailFunction;
import au.dorderix.mobile.ane.imageassistant.functions.GetAlbumsFunction;
import au.dorderix.mobile.ane.imageassistant.functions.GetCacheDirsFunction;
import au.dorderix.mobile.ane.imageassistant.functions.InitialiseFunction;
import au.dorderix.mobile.ane.imageassistant.functions.LoadAlbumsFunction;
import au.dorderix.mobile.ane.imageassistant.functions.ProcessImageForDesignFunction;
import au.dorderix.mobile.ane.imageassistant.functions.ProcessImageForUploadFunction;
import au.dorderix.mobile.ane.imageassistant.functions.ProcessImageThumbnailFunction;
import au.dorderix.mobile.ane.imageassistant.functions.ResizeImageFunction;

import com.adobe.fre.FREFunction;

import java.util.HashMap;
import java.util.Map;

/**
 * Represents the ane context in which we will run our functions.
 *
 */
public class ImageAssistantContext extends DorderixContext {
	// Our image browsing/processing assistant. We also set the extension context here.
	private ImageAssistant _assistant = new ImageAssistant(this);	
	
	/** {@inheritDoc} **/
	@Override
	public Map<String, FREFunction> getFunctions() {
		// Set up a map from AS3 name -> Java function
		Map<String, FREFunction> functionMap = new HashMap<String, FREFunction>();

		// Keys are the names the AS3 side calls. Renaming one here breaks that call unless the
		// ActionScript side changes to match.
		functionMap.put("createAlbumThumbnail", new CreateAlbumThumbnailFunction());
		functionMap.put("getAlbumThumbnail", new GetAlbumThumbnailFunction());
		functionMap.put("loadAlbums", new LoadAlbumsFunction());
		functionMap.put("getAlbums", new GetAlbumsFunction());
		functionMap.put("getCacheDirs", new GetCacheDirsFunction());
		functionMap.put("processImageThumbnail", new ProcessImageThumbnailFunction());
		functionMap.put("processImageForDesign", new ProcessImageForDesignFunction());
		functionMap.put("processImageForUpload", new ProcessImageForUploadFunction());
		functionMap.put("initialise", new InitialiseFunction());
		functionMap.put("resizeImage", new ResizeImageFunction());

		// A new map with new function instances is built on each call. The shown functions keep
		// only a static tag, so nothing is shared between them.
		return functionMap;
	};

	/**
	 * Returns the {@link ImageAssistant} that will be used to browse Android's Media Store.
	 * @return
	 */
	public ImageAssistant getAssistant() {
		// Every function gets this same instance, so sizes set by initialise and albums loaded
		// earlier are visible to later calls.
		return this._assistant;
	}
}
