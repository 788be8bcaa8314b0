/*
 * Reads a resize request from the properties of a single AS3 object and passes the values to the
 * shared ImageAssistant. The assistant creates its ImageResizer on first use and reuses it
 * afterwards. Unlike the other image functions, this one does not go through the media store
 * browser. Errors are dispatched through the context and null is returned.
 */
package au.dorderix.mobile.ane.imageassistant.functions;

import android.util.Log;

import au.dorderix.mobile.ane.imageassistant.ImageAssistant;
import au.dorderix.mobile.ane.imageassistant.ImageAssistantContext;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

/**
 * Basic resize of any image without loading it from the android Media Scanner 
 *
 */
public class ResizeImageFunction implements FREFunction {
	private static String TAG = "dorderix.ResizeImageFunction";

	/** {@inheritDoc} **/
	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		Log.i(TAG, "calling the method");
		
		ImageAssistantContext iac = (ImageAssistantContext)context;
		ImageAssistant assistant = iac.getAssistant();
		
		try {
			// ResizeParams
			FREObject resizeParams = args[0];
			
			// Property names must match the AS3 object exactly. Note that destinationPath, width
			// and height are renamed here to destPath, newMaxWidth and newMaxHeight.
			String sourcePath = resizeParams.getProperty("sourcePath").getAsString();
			String destPath = resizeParams.getProperty("destinationPath").getAsString();			
			int scaleMode = resizeParams.getProperty("scaleMode").getAsInt();		
			int newMaxWidth = resizeParams.getProperty("width").getAsInt();
			int newMaxHeight = resizeParams.getProperty("height").getAsInt();
			int compressionQuality = resizeParams.getProperty("compressionQuality").getAsInt();
			
			Log.i(TAG, "About to resize....");
			// Every value is read before resizing begins, so a bad property prevents any resize
			// from starting.
			assistant.resizeImage(sourcePath, destPath, scaleMode, newMaxWidth, newMaxHeight, 
					compressionQuality);
		} catch (Exception e) {
			iac.dispatchException(e, TAG);
		}		

		return null;
	}
	
	
	
}
