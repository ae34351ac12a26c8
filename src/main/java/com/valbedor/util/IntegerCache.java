package com.valbedor.util;

/**
 * Shares the Integer objects of small values, so repeated boxing of the same index does not
 * allocate.
 */
public final class IntegerCache {

    private static final int LOW = -128;
    private static final int HIGH = 127;
    private static final Integer[] CACHE = new Integer[HIGH - LOW + 1];

    static {
        for (int i = 0; i < CACHE.length; i++) {
            CACHE[i] = new Integer(i + LOW);
        }
    }

    private IntegerCache() {
    }

    public static Integer valueOf(int value) {
        if (value >= LOW && value <= HIGH) {
            return CACHE[value - LOW];
        }
        return new Integer(value);
    }
}
