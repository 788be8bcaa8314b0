/*
 * Exposes the FTP manager's file upload to ActionScript: the calling context is cast to
 * FTPClientManagerContext and its manager is handed the file path, file name and key.
 */
package au.dorderix.mobile.ane.net.ftp.functions;

import android.util.Log;

import au.dorderix.mobile.ane.net.ftp.FTPClientManagerContext;
import au.dorderix.mobile.ane.util.ExtensionUtil;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

public class FTPClientUploadFile implements FREFunction {
	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		// Any failure, such as fewer than three arguments, a null first argument or a context of
		// another type, is only logged under this class's tag, and the caller gets null either
		// way.
		try {
			FTPClientManagerContext fctx = (FTPClientManagerContext) context;
			// Arguments by position: filePath, fileName, key. A null key goes on as null.
			fctx.getManager().uploadFile(args[0].getAsString(), args[1].getAsString(), ExtensionUtil.getString(args[2], null));
		} catch(Exception e) { Log.e("FTPClientUploadFile", "Error: " + e.getMessage()); }
		return null;
	}
}
