/* Stand-in for the Facebook SDK (an outside sign-in and app events service that can't be had here): only the members FacebookWrapper calls. */
package com.facebook.appevents;

public final class AppEventsConstants {
    public static final String EVENT_NAME_INITIATED_CHECKOUT = "initiated_checkout";
    public static final String EVENT_NAME_PURCHASED = "purchased";

    public static final String EVENT_PARAM_NUM_ITEMS = "num_items";
    public static final String EVENT_PARAM_CURRENCY = "currency";
    public static final String EVENT_PARAM_CONTENT_TYPE = "content_type";
    public static final String EVENT_PARAM_CONTENT_ID = "content_id";

    private AppEventsConstants() {
    }
}
