/*
 * Asks the FTP manager to disconnect, ignores any arguments, and returns null.
 */
package au.dorderix.mobile.ane.net.ftp.functions;

import android.util.Log;

import au.dorderix.mobile.ane.net.ftp.FTPClientManagerContext;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

public class FTPClientDisconnect implements FREFunction {
	
	public FTPClientDisconnect() { 
	}
	
	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		try {
			FTPClientManagerContext fctx = (FTPClientManagerContext) context;
			fctx.getManager().disconnect();	
		} catch(Exception e) { 
			e.printStackTrace();
			Log.e("FTPClientDisconnect", "Error: " + e.getMessage()); }
		return null;
	}
}
