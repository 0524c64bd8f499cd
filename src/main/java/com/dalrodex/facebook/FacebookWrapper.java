/*
 * Reaches the Facebook app events SDK only through reflection, so the app runs whether or not the
 * SDK is present, and lookup or call failures are logged instead of thrown. initAppEventsLogger
 * initializes the SDK and caches a logger instance, which logEvent needs later; activateApp and
 * deactivateApp call static methods on the logger class directly. Class lookups try the older
 * com.facebook package first and then the com.facebook.appevents one, coordinated through the
 * shared isRetryFindClass flag. Event names and parameter keys are not hard-coded but read from
 * static String fields of the SDK's AppEventsConstants class.
 */
package com.dalrodex.facebook;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.dalrodex.iap_utils.Transaction;
import com.dalrodex.utils.L;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FacebookWrapper {

    private static final String TAG = FacebookWrapper.class.getSimpleName();

    /**
     * Package names tried only after the older names below fail to load.
     */
    private static final String APP_EVENTS_LOGGER_CLASS_NAME_V2 = "com.facebook.appevents.AppEventsLogger";
    private static final String APP_EVENTS_CONSTANTS_CLASS_NAME_V2 = "com.facebook.appevents.AppEventsConstants";

    private static final String APP_EVENTS_LOGGER_CLASS_NAME = "com.facebook.AppEventsLogger";
    private static final String APP_EVENTS_CONSTANTS_CLASS_NAME = "com.facebook.AppEventsConstants";

    private static final String FB_SDK_VERSION_CLASS_NAME = "com.facebook.FacebookSdkVersion";
    private static final String FB_SDK_VERSION_FILED_NAME = "BUILD";

    private static final String LOG_EVENT_METHOD_NAME = "logEvent";
    private static final String ACTIVATE_METHOD_NAME = "activateApp";
    private static final String DEACTIVATE_METHOD_NAME = "deactivateApp";

    /**
     * These are names of static fields in AppEventsConstants, not the event names themselves;
     * getEventName reads the field of this name to get the string the SDK expects.
     */
    public static final String EVENT_NAME_INITIATED_CHECKOUT = "EVENT_NAME_INITIATED_CHECKOUT";
    public static final String EVENT_NAME_PURCHASED = "EVENT_NAME_PURCHASED";

    /**
     * Also field names, which getBundleForFBTracking resolves into the Bundle keys.
     */
    private static final String EVENT_PARAM_NUM_ITEMS = "EVENT_PARAM_NUM_ITEMS";
    private static final String EVENT_PARAM_CURRENCY = "EVENT_PARAM_CURRENCY";
    private static final String EVENT_PARAM_CONTENT_TYPE = "EVENT_PARAM_CONTENT_TYPE";
    private static final String EVENT_PARAM_CONTENT_ID = "EVENT_PARAM_CONTENT_ID";

    /**
     * Compared only with the major number, the part of BUILD before the first dot.
     */
    private static final int MINIMAL_FB_VERSION_SUPPORT = 3;

    private static final String UNSUPPORTED_FB_SDK_VERSION_WARNING_MESSAGE = "The Facebook SDK version you are using %s is incompatible with Dalrodex SDK." +
            " We require minimum of Facebook SDK version %d.";


    /**
     * Shared by getClassObject and getAppEventsConstantsClassObject: true means the next lookup
     * uses the V2 names. A successful lookup resets it, but after both names fail it stays true,
     * so later lookups try only the V2 names.
     */
    private static boolean isRetryFindClass = false;
    /**
     * Cached once found, so the lookup repeats only until its first success.
     */
    private static Class appEventsConstantsClass;
    /**
     * Set by initAppEventsLogger; while it is null, logEvent only logs an error.
     */
    private static Object appEventLogger;

    /**
     * Calls the SDK's static activateApp(Context) on the logger class and does not depend on
     * initAppEventsLogger having run.
     */
    public static void activateApp(Activity activity) {
        toogleAppState(activity, ACTIVATE_METHOD_NAME);
    }

    /**
     * Warns when the major number in FacebookSdkVersion.BUILD is below 3: "2.0.1" warns,
     * "3.0.1" does not. A missing class or field is only printed, never thrown.
     */
    public static void checkIfSupportFbVersion() {
        try {
            Class<?> sdkVersion = Class.forName(FB_SDK_VERSION_CLASS_NAME);

            if (sdkVersion != null) {
                Field buildField = sdkVersion.getField(FB_SDK_VERSION_FILED_NAME);
                buildField.setAccessible(true);

                // The field is static, so get takes no instance.
                String buildVersionString = (String) buildField.get(null);
                String[] version = buildVersionString.split("\\.");  // For example, '3' in '3.0.1'
                if (version.length > 0) {
                    try {
                        int versionInt = Integer.parseInt(version[0]);
                        if (versionInt < MINIMAL_FB_VERSION_SUPPORT) {
                            warnUnsupportedSdkVersion(buildVersionString);
                        }
                    } catch (NumberFormatException e) {
                        L.e("%s Can't parse FB SDK version", TAG);
                    }
                }
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    public static void deactivateApp(Activity activity) {
        toogleAppState(activity, DEACTIVATE_METHOD_NAME);
    }

    /**
     * Uses the same old-then-V2 order as getClassObject: a ClassNotFoundException on the old name
     * sets the flag and recurses once with the V2 name, and a failure there is logged and null
     * returned. Once found, the class is cached and later calls skip the lookup.
     */
    private static Class getAppEventsConstantsClassObject() {
        if (appEventsConstantsClass == null) {
            try {
                String appEventsConstantsClassName = isRetryFindClass ? APP_EVENTS_CONSTANTS_CLASS_NAME_V2 : APP_EVENTS_CONSTANTS_CLASS_NAME;
                appEventsConstantsClass = Class.forName(appEventsConstantsClassName);
                L.d("%s instantiated.", APP_EVENTS_CONSTANTS_CLASS_NAME);
                isRetryFindClass = false;
                return appEventsConstantsClass;
            } catch (ClassNotFoundException e) {
                if (!isRetryFindClass) {
                    isRetryFindClass = true;
                    return getAppEventsConstantsClassObject();
                } else {
                    logException(e);
                }

            }
        }
        return appEventsConstantsClass;
    }

    /**
     * Builds the purchase parameters: item count "1", content type "product", the transaction's
     * product ID and its currency, each under the key string the SDK defines. Returns null when
     * the constants class or any of these fields cannot be read.
     */
    private static Bundle getBundleForFBTracking(Transaction transaction) {
        Class clazz;
        try {
            clazz = getAppEventsConstantsClassObject();

            if (clazz == null) {
                L.d("%s clazz == null.", APP_EVENTS_CONSTANTS_CLASS_NAME);
                return null;
            }

            Bundle params = new Bundle();
            String num_items = (String) clazz.getField(EVENT_PARAM_NUM_ITEMS).get(null);
            params.putString(num_items, "1");
            String fb_param_content_type = (String) clazz.getField(EVENT_PARAM_CONTENT_TYPE).get(null);
            params.putString(fb_param_content_type, "product");
            String fb_param_content_id = (String) clazz.getField(EVENT_PARAM_CONTENT_ID).get(null);
            params.putString(fb_param_content_id, transaction.getProductId());
            String fb_param_currency = (String) clazz.getField(EVENT_PARAM_CURRENCY).get(null);
            params.putString(fb_param_currency, transaction.getCurrency());

            return params;
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
            logException(e);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            logException(e);
        }

        return null;
    }

    /**
     * The logger class is not cached, so each call looks it up again; with only the V2 SDK
     * present, every call first fails on the old name, then finds the V2 name and resets the flag.
     */
    private static Class getClassObject() {
        Class clazz = null;
        try {
            String appEventsLoggerClassName = isRetryFindClass ? APP_EVENTS_LOGGER_CLASS_NAME_V2 : APP_EVENTS_LOGGER_CLASS_NAME;
            clazz = Class.forName(appEventsLoggerClassName);
            L.d("%s instantiated.", TAG);
            isRetryFindClass = false;
        } catch (ClassNotFoundException e) {
            if (!isRetryFindClass) {
                isRetryFindClass = true;
                clazz = getClassObject();
            } else {
                logException(e);
            }
        }

        return clazz;
    }

    /**
     * Returns "" when the constants class or the field is missing, and logEvent then skips the
     * event. For example, EVENT_NAME_PURCHASED yields the string held by that static field in the
     * SDK.
     */
    private static String getEventName(String eventName) {
        Class clazz;
        try {

            clazz = getAppEventsConstantsClassObject();

            if (clazz == null) {
                L.d("%s clazz == null.", APP_EVENTS_CONSTANTS_CLASS_NAME);
                return "";
            }

            return (String) clazz.getField(eventName).get(null);

        } catch (NoSuchFieldException e) {
            e.printStackTrace();
            logException(e);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            logException(e);
        }
        return "";
    }

    /**
     * Does nothing once a logger exists. initFacebookSdk runs first so the SDK is initialized
     * before the static newLogger(Context) factory creates the logger; if a step fails,
     * appEventLogger stays null and a later call tries again.
     */
    public static void initAppEventsLogger(Context context) {

        if (appEventLogger == null) {
            initFacebookSdk(context);
            Class clazz = getClassObject();

            if (clazz == null) {
                L.d("%s clazz == null.", TAG);
                return;
            }

            try {
                Method method = clazz.getMethod("newLogger", Context.class);
                if (method == null) {
                    L.d("%s method == null.", TAG);
                }
                // newLogger is static, so the target object is null.
                appEventLogger = method.invoke(null, context);
                if (appEventLogger == null) {
                    L.d("%s appEventLogger == null.", TAG);
                }
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
                logException(e);
            } catch (InvocationTargetException e) {
                e.printStackTrace();
                logException(e);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
                logException(e);
            }
        }
    }

    /**
     * Calls the static FacebookSdk.sdkInitialize(Context) when that class exists; if it does not,
     * this is only logged at debug level.
     */
    public static void initFacebookSdk(Context context) {
        try {
            Class<?> facebookSdk = Class.forName("com.facebook.FacebookSdk");
            L.d("%s %s was found.", TAG, "com.facebook.FacebookSdk");

            try {
                Method initMethod = facebookSdk.getMethod("sdkInitialize", Context.class);
                initMethod.invoke(null, context);
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
                logException(e);
            } catch (InvocationTargetException e) {
                e.printStackTrace();
                logException(e);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
                logException(e);
            }
        } catch (ClassNotFoundException e) {
            L.d("%s %s was not found.", TAG, "FacebookSdk");
        }
    }

    /**
     * eventName is a field name such as EVENT_NAME_PURCHASED, resolved through getEventName. The
     * call goes to the instance method logEvent(String, double, Bundle) on the cached logger, with
     * the price taken from the transaction's price text and the Bundle from
     * getBundleForFBTracking. Needs initAppEventsLogger to have succeeded first.
     */
    public static void logEvent(String eventName, Transaction transaction) {

        if (appEventLogger == null) {
            L.e("%s unable to log event %s", TAG, eventName);
            return;
        }

        Class clazz = getClassObject();

        Method method = null;
        try {
            // Looked up with the primitive double to match the SDK's signature; invoke unboxes the
            // Double price argument.
            method = clazz.getMethod(LOG_EVENT_METHOD_NAME, String.class, double.class, Bundle.class);
            String event_name = null;
            try {
                event_name = getEventName(eventName);
                if (!TextUtils.isEmpty(event_name)) {
                    // The fraction is optional and takes a dot or a comma: "$4.99" gives 4.99, "5 USD" 5
                    // and "1,99 EUR" 1.99. A price with no digits leaves price at -1, which is still sent.
                    Pattern p = Pattern.compile("(\\d+(?:[.,]\\d+)?)");  // first decimal number in the price string
                    Matcher m = p.matcher(transaction.getPrice());  // get a matcher object
                    double price = -1;
                    if (m.find()) {
                        price = Double.parseDouble(m.group(1).replace(',', '.'));
                    }
                    Bundle params = getBundleForFBTracking(transaction);
                    for (String key : params.keySet()) {
                        L.i(key + " : " + params.get(key));
                    }
                    method.invoke(appEventLogger, event_name, price, params);
                    L.d("%s log Facebook event %s", TAG, event_name);
                }
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
                logException(e);
            } catch (InvocationTargetException e) {
                e.printStackTrace();
                logException(e);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
                logException(e);
            }
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
            logException(e);
        }
    }

    /**
     * Logs the exception type and message at debug level, with the old logger class name as text.
     */
    private static void logException(Exception e) {
        L.d("%s Unable to instansiate %s. Cause: %s", e.getClass().getSimpleName(), APP_EVENTS_LOGGER_CLASS_NAME, e.getMessage());
    }

    /**
     * methodName comes from activateApp or deactivateApp; it must name a static method of the
     * logger class taking one Context, and the activity is passed as that Context.
     */
    public static void toogleAppState(Activity activity, String methodName) {
        Class clazz = getClassObject();

        if (clazz == null) {
            L.d("%s clazz == null.", TAG);
            return;
        }

        Method method;
        try {
            method = clazz.getMethod(methodName, Context.class);
            try {
                method.invoke(null, activity);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
                logException(e);
            } catch (InvocationTargetException e) {
                e.printStackTrace();
                logException(e);
            }
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
            logException(e);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            logException(e);
        }
    }

    /**
     * For "2.0.1" this logs that version 2.0.1 is incompatible and that version 3 is required.
     */
    private static void warnUnsupportedSdkVersion(String version) {
        Log.w(TAG, String.format(UNSUPPORTED_FB_SDK_VERSION_WARNING_MESSAGE, version, MINIMAL_FB_VERSION_SUPPORT));
    }
}
