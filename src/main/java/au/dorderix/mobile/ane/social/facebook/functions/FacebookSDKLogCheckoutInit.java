/*
 * Native function that logs a checkout-started event from three arguments: the total value, the
 * item count and the currency code.
 */
package au.dorderix.mobile.ane.social.facebook.functions;

import android.util.Log;

import au.dorderix.mobile.ane.social.facebook.FacebookSDKContext;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

public class FacebookSDKLogCheckoutInit implements FREFunction
{
    @Override
    public FREObject call(FREContext freContext, FREObject[] freObjects)
    {
        FacebookSDKContext facebookCtx = (FacebookSDKContext)freContext;
        try
        {
            // getAsInt requires the second argument to be an integer value; a failed read or a
            // missing argument is caught and logged, and the event is skipped.
            facebookCtx.getFacebookSDK().logCheckoutInitiated(freObjects[0].getAsDouble(), freObjects[1].getAsInt(), freObjects[2].getAsString());
        }
        catch (Exception e)
        {
            Log.e("dorderix.FBLogCheckout", "Error: " + e.getMessage());
        }
        return null;
    }
}
