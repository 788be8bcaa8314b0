/*
 * Binds one FacebookSDK wrapper to this extension context and exposes its operations to the AIR
 * side by name. The constructor passes the context itself to the wrapper, which later asks it for
 * the activity when activating tracking or creating its event logger. Each function object
 * registered in getFunctions casts the calling context back to this class and calls the matching
 * wrapper method.
 */
package au.dorderix.mobile.ane.social.facebook;

import au.dorderix.mobile.ane.ExtensionContext;
import au.dorderix.mobile.ane.DorderixContext;
import au.dorderix.mobile.ane.social.facebook.functions.FacebookSDKEnableDebugging;
import au.dorderix.mobile.ane.social.facebook.functions.FacebookSDKInit;
import au.dorderix.mobile.ane.social.facebook.functions.FacebookSDKLogCartItemAdded;
import au.dorderix.mobile.ane.social.facebook.functions.FacebookSDKLogCheckoutInit;
import au.dorderix.mobile.ane.social.facebook.functions.FacebookSDKLogPurchase;

import com.adobe.fre.FREFunction;

import java.util.HashMap;
import java.util.Map;

public class FacebookSDKContext extends DorderixContext implements ExtensionContext
{     
    private FacebookSDK _facebookSDK;
    
    public FacebookSDKContext() { 
        _facebookSDK = new FacebookSDK(this);
    }
    
    public FacebookSDK getFacebookSDK() {
        return _facebookSDK;
    }
                
    @Override
    public Map<String, FREFunction> getFunctions()
    {
        // A new map is built on each call; the string keys are the names the calling side uses, so
        // renaming one breaks any caller that uses the old name.
        Map<String, FREFunction> functionMap = new HashMap<String, FREFunction>();
        functionMap.put("init", new FacebookSDKInit());
        functionMap.put("logPurchase", new FacebookSDKLogPurchase());
        functionMap.put("enableDebugging", new FacebookSDKEnableDebugging());
        functionMap.put("logItemAddedToCart", new FacebookSDKLogCartItemAdded());
        functionMap.put("logCheckoutInitiated", new FacebookSDKLogCheckoutInit());
        
        return functionMap;
    }
}
