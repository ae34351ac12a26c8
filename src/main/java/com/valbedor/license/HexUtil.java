/*
 * Converts between hex text and byte arrays, and builds Java source snippets that embed byte and
 * string constants as hex. fromHex and toHex undo each other for even-length input, up to letter
 * case, and the other methods are built on them. All members are static and keep no state.
 */
package com.valbedor.license;

import java.util.StringTokenizer;

class HexUtil {

    /**
     * Packs two hex digits into each byte, high nibble first. An odd-length string gets its first
     * digit alone in byte 0, so "ABC" gives {0x0A, 0xBC}. Any non-hex character throws
     * IllegalArgumentException from hexDigitValue.
     */
    public static byte[] fromHex(String src) {
        byte buf[];
        int srclen = src.length();
        buf = new byte[(srclen + 1) / 2];
        int idx = 0;
        int dstIdx = 0;
        if (srclen % 2 == 1) {
            buf[dstIdx++] = (byte) hexDigitValue(src.charAt(idx++));
        }
        while (idx < srclen) {
            buf[dstIdx++] = (byte) ((hexDigitValue(src.charAt(idx++)) << 4)
                    | hexDigitValue(src.charAt(idx++)));
        }
        return buf;
    }

    public static String hexToString(String src) {
        byte[] buffer = fromHex(src);
        // The decoded bytes become text through the platform default charset.
        return new String(buffer);
    }

    /**
     * Accepts both letter cases, so 'b' and 'B' both give 11.
     */
    public static int hexDigitValue(char c) {
        if ((c >= '0') && (c <= '9')) {
            return (c - '0');
        }
        if ((c >= 'A') && (c <= 'F')) {
            return (c - 'A' + 10);
        }
        if ((c >= 'a') && (c <= 'f')) {
            return (c - 'a' + 10);
        }
        throw new IllegalArgumentException("invalid hex digit '" + c + "'");
    }

    /**
     * Unequal lengths fail at once; otherwise the first differing byte returns false.
     */
    public static boolean bytesEqual(byte[] b1, byte[] b2) {
        int length = b1.length;
        if (length != b2.length) {
            return false;
        }
        for (int i = 0; i < length; i++) {
            if (b1[i] != b2[i]) {
                return false;
            }
        }
        return true;
    }

    private static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();

    public static String toHex(byte[] b) {
        int len = b.length;
        char[] output = new char[len * 2];
        int inIdx = 0;
        int outIdx = 0;
        byte temp;
        while (inIdx < len) {
            temp = b[inIdx++];
            // The unsigned shift and mask keep only the high nibble even for negative bytes, so
            // (byte) 0xF3 gives 'F' then '3'.
            output[outIdx++] = HEX_DIGITS[(temp >>> 4) & 0xf];
            output[outIdx++] = HEX_DIGITS[(temp & 0xf)];
        }
        return new String(output);
    }

    public static String declareHex(String identifier, String hex) {
        return declareBytes(identifier, fromHex(hex));
    }

    /**
     * Returns one line of source that declares a private static final byte array, initialised from
     * its uppercase hex through a call to Util.hexFromString written as text.
     */
    public static String declareBytes(String identifier, byte[] buf) {
        StringBuffer sb = new StringBuffer();
        sb.append("static final private byte[] ").
                append(identifier).append(" = Util.hexFromString(\"");
        sb.append(toHex(buf));
        sb.append("\");");
        return sb.toString();
    }

    /**
     * For each string, emits an int constant holding its index, named after its first
     * whitespace-separated token in upper case. It then builds an array of Util.string calls on
     * the hex of the string's default-charset bytes, each followed by the original text in a
     * comment. The constants come before the array in the result. A blank string makes firstToken
     * throw NoSuchElementException.
     */
    public static String declareStrings(String[] strings) {
        StringBuffer sb = new StringBuffer();
        StringBuffer constIds = new StringBuffer();
        String comma = "";
        String id;
        sb.append("static final private String[] ENCODED_STRINGS").append(" = new String[] {");
        for (int i = 0; i < strings.length; i++) {
            String s = strings[i];
            byte[] buffer = s.getBytes();
            id = (String) firstToken(s);
            constIds.append("static final private int ").append(id).
                    append("=").append(i).append(";\n");
            sb.append(comma);
            sb.append("\n   Util.string(\"").append(toHex(buffer)).
                    append("\") /* ").append(i).append(' ').
                    append(s).append("*/");
            // Only elements after the first are preceded by a comma, so the list has no trailing
            // comma.
            comma = ",";
        }
        sb.append("};");
        return constIds.toString() + sb.toString();
    }

    private static Object firstToken(String s) {
        StringTokenizer st = new StringTokenizer(s);
        return st.nextToken().toUpperCase();
    }

}
