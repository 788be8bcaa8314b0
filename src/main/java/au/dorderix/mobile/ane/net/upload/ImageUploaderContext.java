/*
 * Native extension context that owns one ImageUploader, which it builds with itself so the
 * uploader can dispatch events through it. It exposes two native functions, one to upload and one
 * to cancel.
 */
package au.dorderix.mobile.ane.net.upload;

import au.dorderix.mobile.ane.DorderixContext;
import au.dorderix.mobile.ane.net.upload.functions.UploadCancelFunction;
import au.dorderix.mobile.ane.net.upload.functions.UploadImageFileFunction;

import com.adobe.fre.FREFunction;

import java.util.HashMap;
import java.util.Map;

public class ImageUploaderContext extends DorderixContext {
		
	private ImageUploader _uploader = new ImageUploader(this);
	public ImageUploader getUploader() {
		return _uploader;
	}
	
	@Override
	public Map<String, FREFunction> getFunctions() {				
		Map<String,FREFunction> functionMap = new HashMap<String,FREFunction>();
		functionMap.put( "uploadImageFile", new UploadImageFileFunction() );
		functionMap.put( "cancelUpload", new UploadCancelFunction() );
    	return functionMap;
	}
	
	@Override
	public void dispose() {
		// Disposing cancels any running upload; afterwards getUploader returns null, so a later
		// function call fails and is reported through dispatchException.
		if (_uploader != null) {
			_uploader.dispose();
			_uploader = null;
		}
	}
	

}
