/*
 * Native function that logs an added-to-cart event from four arguments: the price as a number,
 * then the content type, content id and currency code as strings.
 */
package au.dorderix.mobile.ane.social.facebook.functions;

import android.util.Log;

import au.dorderix.mobile.ane.social.facebook.FacebookSDKContext;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

public class FacebookSDKLogCartItemAdded implements FREFunction
{
    @Override
    public FREObject call(FREContext freContext, FREObject[] freObjects)
    {
        FacebookSDKContext facebookCtx = (FacebookSDKContext)freContext;
        try
        {
            // Fewer than four arguments, or ones of the wrong type, throw inside the try and are
            // only logged, so no event is recorded and null is returned.
            facebookCtx.getFacebookSDK().logItemAddedToCart(freObjects[0].getAsDouble(), freObjects[1].getAsString(), freObjects[2].getAsString(), freObjects[3].getAsString());
        }
        catch (Exception e)
        {
            Log.e("dorderix.FBLogItemAdded", "Error: " + e.getMessage());
        }
        return null;
    }
}
