package au.dorderix.mobile.ane.imageassistant.functions;

import au.dorderix.mobile.ane.imageassistant.ImageAssistant;
import au.dorderix.mobile.ane.imageassistant.ImageAssistantContext;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

public class CreateAlbumThumbnailFunction implements FREFunction {
	private static String TAG = "dorderix.CreateAlbumThumbnailFunction";

	/** {@inheritDoc} **/
	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		// This gives us the ImageAssistant environment in which all of our image processing functions will live
		ImageAssistantContext iac = (ImageAssistantContext)context;
		ImageAssistant assistant = iac.getAssistant();
		
		try {
			// args[0] is the album id. Errors, including a missing argument, go through
			// dispatchException instead of being thrown, and null is returned.
			String albumId = args[0].getAsString();
			assistant.browser.fetchAlbumThumbnail(albumId);
		} catch (Exception e) {
			iac.dispatchException(e, TAG);
		}		

		return null;
	}
}
