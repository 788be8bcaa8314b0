// Stand-in for the Facebook SDK's AppEventsLogger: an analytics service, not rebuilt here. Own code.
// Each event is written to Android's log under the tag TAG instead of being sent anywhere.
package com.facebook.appevents;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.TreeSet;

public class AppEventsLogger {

    public static final String TAG = "FacebookAppEvents";

    private static volatile boolean _appActive;

    private final String _packageName;

    private AppEventsLogger(Context context) {
        _packageName = context.getPackageName();
    }

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger(context);
    }

    public static void activateApp(Application application) {
        // Only sets the active flag and logs a line, whereas the SDK's activateApp also starts
        // tracking the application's activities.
        markAppActive(application.getPackageName() + " activated");
    }

    /** Called by the lifecycle tracker and activateApp. */
    public static void markAppActive(String reason) {
        _appActive = true;
        Log.i(TAG, "app active: " + reason);
    }

    public static boolean isAppActive() {
        return _appActive;
    }

    public void logEvent(String eventName, double valueToSum, Bundle parameters) {
        Log.i(TAG, "event " + eventName + " value=" + valueToSum + " params=" + describe(parameters)
                + " app=" + _packageName);
    }

    public void logPurchase(BigDecimal purchaseAmount, Currency currency) {
        Bundle parameters = new Bundle();
        parameters.putString(AppEventsConstants.EVENT_PARAM_CURRENCY, currency.getCurrencyCode());
        logEvent(AppEventsConstants.EVENT_NAME_PURCHASED, purchaseAmount.doubleValue(), parameters);
    }

    private static String describe(Bundle parameters) {
        StringBuilder text = new StringBuilder("{");
        if (parameters != null) {
            for (String key : new TreeSet<String>(parameters.keySet())) {
                if (text.length() > 1) text.append(", ");
                text.append(key).append('=').append(parameters.get(key));
            }
        }
        return text.append('}').toString();
    }
}
