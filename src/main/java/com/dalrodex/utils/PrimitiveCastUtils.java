package com.dalrodex.utils;

import java.util.Collection;

/**
 * Unboxes collections into the primitive arrays that the native reporter takes, in iteration
 * order.
 */
public class PrimitiveCastUtils {

    public static double[] getDoublePrimitiveArray(Collection<Double> values) {
        double[] result = new double[values.size()];
        int i = 0;
        for (Double value : values) {
            result[i++] = value;
        }
        return result;
    }

    public static int[] getIntPrimitiveArray(Collection<Integer> values) {
        int[] result = new int[values.size()];
        int i = 0;
        for (Integer value : values) {
            result[i++] = value;
        }
        return result;
    }
}
