package com.dalrodex.api.report;

import com.dalrodex.report.utils.WalletOperation;
import com.dalrodex.report.utils.WalletResult;
import com.dalrodex.utils.PrimitiveCastUtils;

import java.util.Map;

/**
 * This class is used to call the analytics.
 */
public class Report {

    private static final String TAG = Report.class.getSimpleName();

    static {
        // Loads the native library before any native method here can run. If loading fails, the
        // class fails to initialize and every later use of Report throws.
        System.loadLibrary("dalrodex_pubkit");
    }

    /**
     * Method is to be used to report an event to the Dalrodex server.
     *
     * @param eventName string used to define name of the event to be reported.
     */
    public static native void reportEvent(String eventName);

    /**
     * Method is to be used to report an event with attributes to the Dalrodex server.
     *
     * @param eventName string used to define name of the event to be reported.
     * @param value    key-value pairs with additional information about the event.
     */
    public static void reportEvent(String eventName, Map<String, String> value) {
        // keySet() and values() of the same unchanged map iterate in the same order, so keys[i]
        // pairs with values[i]. An empty map sends size 0 and empty arrays.
        String keys[] = value.keySet().toArray(new String[value.size()]);
        String[] values = value.values().toArray(new String[value.size()]);
        // The size argument equals the length of both arrays.
        reportAttrEvent(eventName, value.size(), keys, values);
    }

    /**
     * Method is used to report to the Dalrodex server that the user
     * accepted the rating dialog.
     */
    public static native void reportRatingDialogYes();

    /**
     * Method is used to report to the Dalrodex server that the user
     * declined the rating dialog.
     */
    public static native void reportRatingDialogNo();

    /**
     * Method is used to report to the Dalrodex server that the rating
     * dialog was shown.
     */
    public static native void reportRatingDialogShow();

    /**
     * Method is used to report to the Dalrodex server that
     * some level starts.
     *
     * @param levelName name of level which starts
     * @param data map of additional data to be reported
     */
    public static void reportLevelStarted(String levelName, Map<String, Double> data) {
        // Values are unboxed in values() order, which keeps the index pairing with keys. A null
        // map throws NullPointerException here.
        String[] keys = data.keySet().toArray(new String[data.size()]);
        double[] values = PrimitiveCastUtils.getDoublePrimitiveArray(data.values());
        reportLevelStarted(levelName, data.size(), keys, values);
    }
    private static native void reportLevelStarted(String levelName, int dataSize, String[] keys, double[] values);


    /**
     * Method is used to report to the Dalrodex server that
     * some level is succesfully completed.
     *
     * @param levelName name of level which is completed.
     * @param data map of additional data to be reported
     */
        public static void reportLevelCompleted(String levelName, Map<String, Double> data) {
        // Same key/value pairing by index as in reportLevelStarted.
        String[] keys = data.keySet().toArray(new String[data.size()]);
        double[] values = PrimitiveCastUtils.getDoublePrimitiveArray(data.values());
        reportLevelCompleted(levelName, data.size(), keys, values);
    }
    private static native void reportLevelCompleted(String levelName, int dataSize, String[] keys, double[] values);

    /**
     * Method is used to report to the Dalrodex server that
     * some level is failed.
     *
     * @param levelName name of level which is failed.
     * @param data map of additional data to be reported
     */
    public static void reportLevelFailed(String levelName, Map<String, Double> data) {
        // Same key/value pairing by index as in reportLevelStarted.
        String[] keys = data.keySet().toArray(new String[data.size()]);
        double[] values = PrimitiveCastUtils.getDoublePrimitiveArray(data.values());
        reportLevelFailed(levelName, data.size(), keys, values);
    }
    private static native void reportLevelFailed(String levelName, int dataSize, String[] keys, double[] values);
    
    /**
     * Registers the steps of a flow together with their timeouts.
     *
     * @param flowName  The name of the flow
     * @param stepsSize number of steps
     * @param steps  steps of the flow
     * @param timeouts timeouts of the steps, in the same order as the steps
     */
    private static native void registerFlow(String flowName, int stepsSize, String[] steps, int[] timeouts);

    /**
     * Registers the steps of a flow together with their timeouts.
     * @param flowName  The name of the flow
     * @param stepsAndTimeouts steps of the flow with their timeouts
     */
    public static void registerFlow(String flowName, Map<String, Integer> stepsAndTimeouts) {
        // Map keys make step names unique, and timeouts[i] belongs to steps[i] because both follow
        // the map's iteration order. For example, a map {"a"=5, "b"=10} that iterates "a" first
        // sends ["a","b"] and [5,10].
        String[] steps = stepsAndTimeouts.keySet().toArray(new String[stepsAndTimeouts.size()]);
        int[] timeouts = PrimitiveCastUtils.getIntPrimitiveArray(stepsAndTimeouts.values());
        registerFlow(flowName, stepsAndTimeouts.size(), steps, timeouts);
    }

    /**
     * The method starts the flow and returns a {@link FlowInstance} for it.
     * See {@link Report#registerFlow} for more information
     *
     * @param flowName  The name of the flow
     * @return a flow instance wrapping the id of the started flow
     */
    public static FlowInstance startNewFlow(String flowName){
        // The native call returns the id of the new flow, and FlowInstance keeps it together with
        // the name.
        return new FlowInstance(startNewFlowNative(flowName), flowName);
    }

    private static native String startNewFlowNative(String flowName);

    /**
     * Method is used to report a wallet operation to the Dalrodex server.
     * @param operation Operation which wallet perform
     * @param itemId    ID of the item
     * @param itemName  Item name to be used for reporting the transaction
     * @param itemPrice Value of single item
     * @param itemOrder Order of the items
     * @param orderId   ID of the transaction
     * @param orderInfo Information about the order
     * @param walletInfo Information about the wallet
     * @param customJson Custom data
     * @param result    Result of operation
     * @param resultMessage  Additional text describing transaction result. (i.e. failure reason)
     */
    public static void reportWalletOperation(final WalletOperation operation, final String itemId, final String itemName, final double itemPrice, final String itemOrder, final String orderId, final String orderInfo, final String walletInfo, final String customJson,  final WalletResult result, final String resultMessage) {
        // Both enums are sent as ordinals, so reordering the WalletOperation or WalletResult
        // constants changes what is reported.
        reportWalletOperation(operation.ordinal(), itemId, itemName, itemPrice, itemOrder, orderId, orderInfo, walletInfo, customJson, result.ordinal(), resultMessage);
    }

    private static native void reportWalletOperation(final int operation, final String itemId, final String itemName, final double itemPrice, final String itemOrder, final String orderId, final String orderInfo, final String walletInfo, final String customJson,  final int result, final String resultMessage);

    /**
     * Set your own key/value pair to identify you user.
     * @param key
     * @param value
     */
    public static native void setCustomVariable(String key, String value);
    
    
    
    /**
     * Get custom variable you have saved
     * @param key
     * @return the saved value in a String form
     */
    public static native String getCustomVariable(String key);
    
    
 

    
    /**
     * keys[i] and values[i] form one attribute; size is the length of both.
     */
    private static native void reportAttrEvent(String eventName, int size, String keys[], String values[]);
    

}
