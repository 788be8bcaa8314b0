/*
 * Passes an image path and an album id to the media store browser's processImageThumbnail, using
 * the browser whose thumbnail size InitialiseFunction sets. Any exception is dispatched through
 * the context, and the call returns null.
 */
package au.dorderix.mobile.ane.imageassistant.functions;

import au.dorderix.mobile.ane.imageassistant.ImageAssistant;
import au.dorderix.mobile.ane.imageassistant.ImageAssistantContext;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

public class ProcessImageThumbnailFunction implements FREFunction {
	private static String TAG = "dorderix.GetThumbnailImagePathFunction";

	/** {@inheritDoc} **/
	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		// This gives us the ImageAssistant environment in which all of our image processing functions will live
		ImageAssistantContext iac = (ImageAssistantContext)context;
		ImageAssistant assistant = iac.getAssistant();
		
		try {
			// args[0] is the image path and args[1] the album id, the same order the design
			// function expects.
			String imagePath = args[0].getAsString();
			String albumId = args[1].getAsString();
			assistant.browser.processImageThumbnail(imagePath, albumId);
		} catch (Exception e) {
			iac.dispatchException(e, TAG);
		}		

		return null;
	}
}
