/*
 * Native function that passes the string in its first argument to the context's locator to search;
 * it always returns null.
 */
package au.dorderix.mobile.ane.net.transfer.functions;

import android.util.Log;

import au.dorderix.mobile.ane.net.transfer.TransferServerLocatorContext;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

public class TransferServerLocatorSearch implements FREFunction {

	@Override
	public FREObject call(FREContext context,
			FREObject[] args) {
		TransferServerLocatorContext locatorCtx = (TransferServerLocatorContext) context;
		try {
			
			locatorCtx.getLocator().search(args[0].getAsString());
			
		}catch (Exception e) {
			// Any failure inside the call, such as a missing first argument, is only logged and
			// never reaches the caller.
			Log.e("TransferServerLocatorSearch", "Error: "+e.getMessage());
		}
		return null;
	}

}
