/*
 * Native function that forwards an amount and a currency code to the wrapper's purchase logging,
 * which drops negative amounts and null codes.
 */
package au.dorderix.mobile.ane.social.facebook.functions;

import android.util.Log;

import au.dorderix.mobile.ane.social.facebook.FacebookSDKContext;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

public class FacebookSDKLogPurchase implements FREFunction
{
    @Override
    public FREObject call(FREContext freContext, FREObject[] freObjects)
    {
        FacebookSDKContext facebookCtx = (FacebookSDKContext)freContext;
        try
        {
            // An unknown currency code makes Currency.getInstance throw IllegalArgumentException,
            // which reaches the catch here and is only logged.
            facebookCtx.getFacebookSDK().logPurchase(freObjects[0].getAsDouble(), freObjects[1].getAsString());
        }
        catch (Exception e)
        {
            Log.e("dorderix.FBLogPurchase", "Error: " + e.getMessage());
        }
        return null;
    }

}
