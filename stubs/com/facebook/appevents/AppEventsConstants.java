// Stand-in for the Facebook SDK's AppEventsConstants: an analytics service, not rebuilt here.
// Own names for the events and parameters that the extension logs.
package com.facebook.appevents;

public final class AppEventsConstants {
    public static final String EVENT_NAME_ADDED_TO_CART = "added_to_cart";
    public static final String EVENT_NAME_INITIATED_CHECKOUT = "initiated_checkout";
    public static final String EVENT_NAME_PURCHASED = "purchased";
    public static final String EVENT_PARAM_CONTENT_TYPE = "content_type";
    public static final String EVENT_PARAM_CONTENT_ID = "content_id";
    public static final String EVENT_PARAM_CURRENCY = "currency";
    public static final String EVENT_PARAM_NUM_ITEMS = "num_items";

    private AppEventsConstants() {
    }
}
