/*
 * Reads an image path, album id, maximum width, maximum height and compression quality, and hands
 * them to the media store browser's processImageForUpload. Unlike design and thumbnail processing,
 * the upload sizes arrive with each call rather than through InitialiseFunction. Errors are
 * dispatched and null is returned.
 */
package au.dorderix.mobile.ane.imageassistant.functions;

import au.dorderix.mobile.ane.imageassistant.ImageAssistant;
import au.dorderix.mobile.ane.imageassistant.ImageAssistantContext;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

public class ProcessImageForUploadFunction implements FREFunction {
	private static String TAG = "dorderix.ProcessImageForUploadFunction";

	/** {@inheritDoc} **/
	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		// This gives us the ImageAssistant environment in which all of our image processing functions will live
		ImageAssistantContext iac = (ImageAssistantContext)context;
		ImageAssistant assistant = iac.getAssistant();
		
		try {
			String imagePath = args[0].getAsString();
			String albumId = args[1].getAsString();
			// args[2] to args[4] must convert to integers. Any conversion failure throws before
			// processing starts and is dispatched below.
			int newMaxWidth = args[2].getAsInt();
			int newMaxHeight = args[3].getAsInt();
			int compressionQuality = args[4].getAsInt();
			
			assistant.browser.processImageForUpload(imagePath, albumId, newMaxWidth, newMaxHeight, compressionQuality);
		} catch (Exception e) {
			iac.dispatchException(e, TAG);
		}		

		return null;
	}
}
