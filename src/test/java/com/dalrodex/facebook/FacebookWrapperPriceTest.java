/*
 * Logs one purchase event per price text and reads back the value that FacebookWrapper passed on.
 * The value is the third space-separated word of each "logEvent " line under the AppEventsLogger
 * tag.
 */
package com.dalrodex.facebook;

import static org.junit.Assert.assertEquals;

import com.dalrodex.iap_utils.Transaction;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/* The value of a purchase event is the first number in the price text, with a dot or a comma before its fraction. */
@RunWith(RobolectricTestRunner.class)
public class FacebookWrapperPriceTest {

    @Test
    public void priceWithAndWithoutFraction() {
        // Sets up the logger on the Robolectric application before any event is logged.
        FacebookWrapper.initAppEventsLogger(RuntimeEnvironment.getApplication());
        String[] prices = {"¥120", "$4.99", "5 USD", "7,49 €", "free"};
        for (String price : prices) {
            FacebookWrapper.logEvent(FacebookWrapper.EVENT_NAME_PURCHASED, new Transaction("gems", "GPA.1", price, "0", "USD"));
        }
        List<String> values = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AppEventsLogger")) {
            if (item.msg.startsWith("logEvent ")) {
                // For a message like "logEvent purchased 4.99 {...}", index 2 is the value.
                values.add(item.msg.split(" ")[2]);
            }
        }
        // The order follows the prices array: "¥120" gives 120.0, "7,49 €" gives 7.49 with the
        // comma read as the decimal point, and "free" has no number and gives -1.0.
        assertEquals("[120.0, 4.99, 5.0, 7.49, -1.0]", values.toString());
    }
}
