/*
 * Native function that activates app-event tracking through the context's FacebookSDK wrapper.
 * Unlike the other four functions it catches Throwable, so errors from the SDK are logged as well
 * as exceptions; it always returns null.
 */
package au.dorderix.mobile.ane.social.facebook.functions;

import android.util.Log;

import au.dorderix.mobile.ane.social.facebook.FacebookSDKContext;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

public class FacebookSDKInit implements FREFunction
{
    @Override
    public FREObject call(FREContext freContext, FREObject[] freObjects)
    {
        FacebookSDKContext facebookCtx = (FacebookSDKContext)freContext;
        try
        {
            facebookCtx.getFacebookSDK().init();
        }
        catch (Throwable e)
        {
            Log.e("dorderix.FBSDKInit", "Error: " + e.getMessage());
        }
        return null;
    }

}
