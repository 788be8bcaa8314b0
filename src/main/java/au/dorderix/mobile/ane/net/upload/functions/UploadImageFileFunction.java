/*
 * Native function that reads an id, a file path, an upload URL and a wait-for-response flag from
 * its first four arguments, then starts an upload with them that replaces any running one; it
 * always returns null.
 */
package au.dorderix.mobile.ane.net.upload.functions;

import android.util.Log;

import au.dorderix.mobile.ane.net.upload.ImageUploaderContext;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

public class UploadImageFileFunction implements FREFunction {

	private static String TAG = "dorderix.UploadImageFile";
	
	@Override
	public FREObject call(FREContext context, FREObject[] args) {
        Log.i( TAG, "calling upload function" );
        ImageUploaderContext uploaderContext = (ImageUploaderContext)context;
        
        try {
        	String id = args[0].getAsString();
        	String filePath = args[1].getAsString();
        	String uploadUrl = args[2].getAsString();
        	boolean waitForResponse = args[3].getAsBool();
        	uploaderContext.getUploader().uploadImageFile(id, filePath, uploadUrl, waitForResponse);
        } catch (Exception e) {
        	// A missing or wrongly typed argument stops the call before any upload starts, and the
        	// error is reported through the context.
        	uploaderContext.dispatchException(e, TAG);
        }
        
        return null;
	}
	
	
}
