/*
 * Passes the single string argument to the FTP manager's deleteFile and returns null; any failure,
 * from a missing argument to an error in the manager, is logged and not rethrown.
 */
package au.dorderix.mobile.ane.net.ftp.functions;

import android.util.Log;

import au.dorderix.mobile.ane.net.ftp.FTPClientManagerContext;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

public class FTPClientDeleteFile implements FREFunction {
	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		try {
			FTPClientManagerContext fctx = (FTPClientManagerContext) context;
			fctx.getManager().deleteFile(args[0].getAsString());	
		} catch(Exception e) { Log.e("FTPClientDownloadFile", "Error: " + e.getMessage()); }		
		return null;
	}
}
