/*
 * Static helpers for byte arrays: a content comparison and an uppercase hex encoder.
 */
package com.valbedor.crypto.util;

public final class ByteArrays {

    /***************************** Constructors ***********************************/
    private ByteArrays() {}

    /***************** public utility methods for ByteArrays ****************/
    public static boolean areEqual(byte[] a, byte[] b)
    {
        if (a == null && b == null) {
            return true;
        }
        // Exactly one null gives false, so past this point both arrays are non-null. The loop
        // returns at the first byte that differs.
        if (a == null ^ b == null) {
            return false;
        }

        int len = a.length;
        if (len != b.length) {
            return false;
        }
        for (int i = 0; i < len; i++) {
            if (a[i] != b[i]) {
                return false;
            }
        }
        return true;
    }

    public static String toHex(byte[] data)
    {
        int length = data.length;
        char[] out = new char[length << 1];

        // two hex characters per byte.
        int i = 0;
        for (int j = 0; i < length; i++) {
            // The high nibble comes first, and the mask is applied before the shift so that sign
            // extension of negative bytes cannot leak in: 0xFF gives "FF".
            out[(j++)] = HEX_DIGITS[(0xF0 & data[i]) >>> 4];
            out[(j++)] = HEX_DIGITS[(0xF & data[i])];
        }

        return new String(out);
    }

    /***************************** Definitions ***********************************/
    private static final char[] HEX_DIGITS = { '0', '1', '2', '3', '4',
        '5', '6', '7', '8', '9',
        'A', 'B', 'C', 'D', 'E', 'F' };
}
