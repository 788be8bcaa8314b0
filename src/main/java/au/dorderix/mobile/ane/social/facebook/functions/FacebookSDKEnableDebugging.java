/*
 * Native function that turns on Facebook SDK debug output together with app-event logging. It
 * ignores its arguments, logs any Exception instead of passing it to the runtime, and always
 * returns null.
 */
package au.dorderix.mobile.ane.social.facebook.functions;

import android.util.Log;

import au.dorderix.mobile.ane.social.facebook.FacebookSDKContext;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

public class FacebookSDKEnableDebugging implements FREFunction
{
    @Override
    public FREObject call(FREContext freContext, FREObject[] freObjects)
    {
        // The cast sits outside the try, so registering this function on another context type
        // throws ClassCastException to the caller.
        FacebookSDKContext facebookCtx = (FacebookSDKContext)freContext;
        try
        {
            facebookCtx.getFacebookSDK().enableDebugging();
        }
        catch (Exception e)
        {
            Log.e("dorderix.FBEnableDebug", "Error: " + e.getMessage());
        }
        return null;
    }

}
