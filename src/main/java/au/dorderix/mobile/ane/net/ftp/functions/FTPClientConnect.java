/*
 * Forwards an ActionScript call to the FTP manager's connect method, passing seven positional
 * arguments read as string, int, string, string, string, bool and bool.
 */
package au.dorderix.mobile.ane.net.ftp.functions;

import android.util.Log;

import au.dorderix.mobile.ane.net.ftp.FTPClientManagerContext;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

public class FTPClientConnect implements FREFunction {
	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		try {
			FTPClientManagerContext fctx = (FTPClientManagerContext) context;
			// Too few arguments, a wrong argument type or a context of another class each throw
			// inside the try and are only logged, so the caller always gets null.
			fctx.getManager().connect(
						args[0].getAsString(), args[1].getAsInt(), args[2].getAsString(),
						args[3].getAsString(), args[4].getAsString(), args[5].getAsBool(), args[6].getAsBool()
					);	
		} catch(Exception e) { Log.e("FTPClientConnect", "Error: " + e.getMessage()); }		
		return null;
	}
}
