/*
 * Reads the thumbnail and design sizes from the caller and stores them through the shared
 * ImageAssistant, which passes both to its media store browser. Errors go to the context's
 * exception dispatch, and the call returns null.
 */
package au.dorderix.mobile.ane.imageassistant.functions;

import au.dorderix.mobile.ane.imageassistant.ImageAssistant;
import au.dorderix.mobile.ane.imageassistant.ImageAssistantContext;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

/**
 * Initialises the {@link ImageAssistant} with configuration settings.
 *
 */
public class InitialiseFunction implements FREFunction {
	private static String TAG = "dorderix.InitialiseFunction";

	/** {@inheritDoc} **/
	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		ImageAssistantContext iac = (ImageAssistantContext)context;
		ImageAssistant assistant = iac.getAssistant();
		
		try {
			// Both sizes are read before initialise runs, so a bad second argument leaves the
			// earlier sizes untouched.
			int thumbnailSize = args[0].getAsInt();
			int designSize = args[1].getAsInt();
						
			assistant.initialise(thumbnailSize, designSize);
		} catch (Exception e) {
			iac.dispatchException(e, TAG);
		}		

		return null;
	}
}
