/*
 * Passes an image path and an album id from the caller to the media store browser's
 * processImageForDesign. This is the same browser whose design size InitialiseFunction sets.
 * Errors are dispatched through the context and null is returned.
 */
package au.dorderix.mobile.ane.imageassistant.functions;

import au.dorderix.mobile.ane.imageassistant.ImageAssistant;
import au.dorderix.mobile.ane.imageassistant.ImageAssistantContext;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

public class ProcessImageForDesignFunction implements FREFunction {
	private static String TAG = "dorderix.ProcessImageForDesignFunction";

	/** {@inheritDoc} **/
	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		// This gives us the ImageAssistant environment in which all of our image processing functions will live
		ImageAssistantContext iac = (ImageAssistantContext)context;
		ImageAssistant assistant = iac.getAssistant();
		
		try {
			// Expects args[0] to be the image path and args[1] the album id. Both are read before
			// any processing starts.
			String imagePath = args[0].getAsString();
			String albumId = args[1].getAsString();
			assistant.browser.processImageForDesign(imagePath, albumId);
		} catch (Exception e) {
			iac.dispatchException(e, TAG);
		}		

		return null;
	}
}
