/*
 * Hands two string arguments, in order, to the FTP manager's downloadFile and returns null;
 * errors, including fewer than two arguments, are logged and swallowed.
 */
package au.dorderix.mobile.ane.net.ftp.functions;

import android.util.Log;

import au.dorderix.mobile.ane.net.ftp.FTPClientManagerContext;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

public class FTPClientDownloadFile implements FREFunction {
	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		try {
			FTPClientManagerContext fctx = (FTPClientManagerContext) context;
			fctx.getManager().downloadFile(args[0].getAsString(), args[1].getAsString());	
		} catch(Exception e) { Log.e("FTPClientDownloadFile", "Error: " + e.getMessage()); }		
		return null;
	}
}
