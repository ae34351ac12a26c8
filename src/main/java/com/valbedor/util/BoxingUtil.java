/*
 * Converts between primitive values and wrapper objects: each box overload returns a wrapper
 * holding its argument, and each unbox overload reads the primitive back through the wrapper's
 * accessor.
 */
package com.valbedor.util;

/**
 * Conversions between primitive values and their wrapper objects.
 */
public final class BoxingUtil {

    private BoxingUtil() {
    }

    public static Boolean box(boolean value) {
        // Returns the shared Boolean constants, so two boxed booleans of the same value are ==,
        // unlike the other overloads, which build a new wrapper on each call.
        return value ? Boolean.TRUE : Boolean.FALSE;
    }

    public static Character box(char value) {
        return new Character(value);
    }

    public static Byte box(byte value) {
        return new Byte(value);
    }

    public static Short box(short value) {
        return new Short(value);
    }

    public static Integer box(int value) {
        return new Integer(value);
    }

    public static Long box(long value) {
        return new Long(value);
    }

    public static Float box(float value) {
        return new Float(value);
    }

    public static Double box(double value) {
        return new Double(value);
    }

    /**
     * A null argument throws NullPointerException here and in every other unbox overload, since
     * each calls a method on the wrapper.
     */
    public static boolean unbox(Boolean value) {
        return value.booleanValue();
    }

    public static char unbox(Character value) {
        return value.charValue();
    }

    public static byte unbox(Byte value) {
        return value.byteValue();
    }

    public static short unbox(Short value) {
        return value.shortValue();
    }

    public static int unbox(Integer value) {
        return value.intValue();
    }

    public static long unbox(Long value) {
        return value.longValue();
    }

    public static float unbox(Float value) {
        return value.floatValue();
    }

    public static double unbox(Double value) {
        return value.doubleValue();
    }
}
