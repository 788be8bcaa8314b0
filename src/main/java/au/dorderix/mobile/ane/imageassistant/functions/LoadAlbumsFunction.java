/*
 * Asks the shared assistant's media store browser to load albums. It reads no arguments,
 * dispatches any exception through the context and returns null.
 */
package au.dorderix.mobile.ane.imageassistant.functions;

import au.dorderix.mobile.ane.imageassistant.ImageAssistant;
import au.dorderix.mobile.ane.imageassistant.ImageAssistantContext;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

/**
 * Loads albums into the media store storage.
 *
 */
public class LoadAlbumsFunction implements FREFunction {

	@Override
	public FREObject call(FREContext context, FREObject[] freObjects) {
		ImageAssistantContext iac = (ImageAssistantContext)context;
		
		try {
			// The assistant is fetched inside the try, so even a failure to obtain it is
			// dispatched rather than thrown to the caller.
			ImageAssistant assistant = iac.getAssistant();
			assistant.browser.loadAlbums();
		} catch (Exception ex) {
			iac.dispatchException(ex, "LoadAlbumsFunction");
		}
		
		return null;
	}
}
