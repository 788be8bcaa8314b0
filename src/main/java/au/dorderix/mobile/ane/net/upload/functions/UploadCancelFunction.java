/*
 * Native function that cancels the running upload when its id matches the string in the first
 * argument; it always returns null.
 */
package au.dorderix.mobile.ane.net.upload.functions;

import android.util.Log;

import au.dorderix.mobile.ane.net.upload.ImageUploaderContext;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

public class UploadCancelFunction implements FREFunction {

	private static String TAG = "dorderix.UploadCancel";
	
	@Override
	public FREObject call(FREContext context, FREObject[] args) {
        Log.i( TAG, "calling cancel upload function" );
        ImageUploaderContext uploadContext = (ImageUploaderContext) context;
        
        try {
        	String id = args[0].getAsString();
        	uploadContext.getUploader().cancelUpload(id);
        } catch (Exception e) {
        	// Errors such as a missing argument or an already disposed uploader are reported
        	// through the context rather than thrown.
        	uploadContext.dispatchException(e, TAG);
        }
        return null;
	}

}
