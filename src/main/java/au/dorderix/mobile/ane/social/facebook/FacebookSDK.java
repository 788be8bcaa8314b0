package au.dorderix.mobile.ane.social.facebook;

import android.os.Bundle;
import android.util.Log;

import au.dorderix.mobile.ane.ExtensionContext;

import com.facebook.FacebookSdk;
import com.facebook.LoggingBehavior;
import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.appevents.internal.ActivityLifecycleTracker;

import java.math.BigDecimal;
import java.util.Currency;

public class FacebookSDK 
{
    private ExtensionContext _context;
    private AppEventsLogger _logger;
    
    /**
     * The logger is created on first use from the activity current at that moment, and every later
     * call reuses that same instance.
     */
    private AppEventsLogger getLogger()
    {
        if (_logger == null)
        {
            _logger = AppEventsLogger.newLogger(_context.getActivity());
        }
        
        return _logger;
    }
	
	public FacebookSDK(ExtensionContext context)
	{
	    _context = context;
	}
	
    public void init()
    {
        Log.d("dorderix.FacebookSDK", "init: " + FacebookSdk.isInitialized());

        // The activity already exists when this runs. Its created and resumed events are therefore
        // reported to the tracker by hand, in lifecycle order, after the app itself is activated.
        AppEventsLogger.activateApp(_context.getActivity().getApplication());
        ActivityLifecycleTracker.onActivityCreated(_context.getActivity());
        ActivityLifecycleTracker.onActivityResumed(_context.getActivity());
        
        Log.d("dorderix.FacebookSDK", "App activated");
    }
    
    public void logPurchase(double amount, String currencyCode)
    {
        Log.d("dorderix.FacebookSDK", "logPurchase:" + amount + "," + currencyCode);
        
        // Negative amounts and a null currency are dropped after the debug log. Zero still goes
        // through. An unknown currency code makes Currency.getInstance throw, and the caller
        // handles that.
        if (amount < 0 || currencyCode == null)
        {
            return;
        }
        
        AppEventsLogger logger = getLogger();
        logger.logPurchase(BigDecimal.valueOf(amount), Currency.getInstance(currencyCode));
    }
	
    /**
     * Both setters are static on FacebookSdk, so they affect the whole process and not only this
     * wrapper.
     */
    public void enableDebugging()
    {
        FacebookSdk.setIsDebugEnabled(true);
        FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS);
    }
    
    /**
     * Wrapper for Facebook's AppEventsLogger.logEvent by adding the item to the shopping cart.
     * 
     * @param price Price of the items.
     * @param cartItemDesc The content type string to describe the kind of product/option being purchased.
     * @param cartItemId The identifier of the product/option which is being purchased.
     * @param currencyCode The currency of the price.
     */
    public void logItemAddedToCart(double price, String cartItemDesc, String cartItemId, String currencyCode)
    {
        // Unlike logPurchase, there is no validation here. Null strings go into the bundle
        // unchanged, and the price is sent as the event's value to sum.
        AppEventsLogger logger = getLogger();
        
        Bundle parameters = new Bundle( );
        parameters.putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE, cartItemDesc);
        parameters.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID, cartItemId);
        parameters.putString(AppEventsConstants.EVENT_PARAM_CURRENCY, currencyCode);
        logger.logEvent(AppEventsConstants.EVENT_NAME_ADDED_TO_CART, price, parameters);
    }
    
    /**
     * 
     * @param valueToSum The sum value of all the purchases made during this checkout process.
     * @param numItems Number of items included in a checkout. 
     * @param currencyCode The currency of the value.
     */
    public void logCheckoutInitiated(double valueToSum, int numItems, String currencyCode)
    {
        // No validation here either. The item count goes in as an int parameter, and valueToSum is
        // sent as the event value.
        AppEventsLogger logger = getLogger();
        Bundle parameters = new Bundle( );
        parameters.putInt(AppEventsConstants.EVENT_PARAM_NUM_ITEMS, numItems);
        parameters.putString(AppEventsConstants.EVENT_PARAM_CURRENCY, currencyCode);
        logger.logEvent(AppEventsConstants.EVENT_NAME_INITIATED_CHECKOUT, valueToSum, parameters);
    }
}
