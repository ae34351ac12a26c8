/*
 * Derives a hex host identifier. It runs a command chosen by the os.name property, picks a value
 * out of the command's output, appends the local host name and hashes the combined text. The
 * string table is decoded once at class load and read through the named index constants.
 * computeHostId is the entry point and keeps no state between calls.
 */
package com.valbedor.license;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.UnknownHostException;

class HostIdGenerator {

    static final int TRIM_MODE = 1;
    static final int COLON_MODE = 2;
    static final int OTHER_MODE = 5;
    private static final int FIRST_OS_INDEX = 0;
    private static final int SECOND_OS_INDEX = 1;
    private static final int FIRST_OS_COMMAND_INDEX = 2;
    private static final int DEFAULT_COMMAND_INDEX = 3;
    private static final int DASH_MARKER_INDEX = 4;
    private static final int EXTRA_MARKER_INDEX = 5;
    private static final int COLON_MARKER_INDEX = 6;
    private static final String[] encodedStrings = new String[]{
        HexUtil.hexToString("57696E646F7773"),
        HexUtil.hexToString("4C696E7578"),
        HexUtil.hexToString("6970636F6E666967202F616C6C"),
        HexUtil.hexToString("686F73746964"),
        HexUtil.hexToString("70687973"),
        HexUtil.hexToString("6574686572"),
        HexUtil.hexToString("485761646472"),
    };

    public static String computeHostId() {

        // The if chain below always replaces this default unless reading os.name fails.
        int mode = OTHER_MODE;
        String addr = null;
        try {
            String os = System.getProperty("os.name");
            String cmd = null;
            if (os.startsWith(encodedStrings[FIRST_OS_INDEX])) {
                cmd = encodedStrings[FIRST_OS_COMMAND_INDEX];
                mode = 0;
            } else if (os.startsWith(encodedStrings[SECOND_OS_INDEX])) {
                cmd = encodedStrings[DEFAULT_COMMAND_INDEX];
                mode = TRIM_MODE;
            } else {
                //unknown os
                cmd = encodedStrings[DEFAULT_COMMAND_INDEX];
                mode = TRIM_MODE;
            }

            Runtime runtime = Runtime.getRuntime();
            Process proc;
            // The loop stops at the first line that sets addr. In TRIM_MODE that is the first
            // output line, even one that trims to an empty string.
            proc = runtime.exec(cmd);
            LineNumberReader rdr = new LineNumberReader(new InputStreamReader(proc.getInputStream()));
            String line = null;
            while ((line = rdr.readLine()) != null) {
                switch (mode) {
                    case TRIM_MODE:
                        // the whole output line is the id
                        addr = line.trim();
                        break;
                    case 0:
                        // dash-separated address on the marker line
                        if (line.indexOf(encodedStrings[DASH_MARKER_INDEX]) != -1) {
                            int dash = line.indexOf('-');
                            if (dash != -1) {
                                // Steps back two characters before the first dash so the leading
                                // pair is kept, then strips every dash: "x: AB-CD-EF" yields
                                // "ABCDEF". A dash before index 2 makes substring throw
                                // StringIndexOutOfBoundsException, which the IOException handler
                                // does not catch.
                                addr = removeChar(line.substring(dash - 2).trim(), '-');
                            }
                        }
                        break;
                    case COLON_MODE:
                        // colon-separated address on the marker line
                        if (line.indexOf(encodedStrings[COLON_MARKER_INDEX]) != -1) {
                            int colon = line.indexOf(':');
                            if (colon != -1) {
                                // Same idea with three characters kept before the first colon,
                                // then every colon removed.
                                addr = removeChar(line.substring(colon - 3).trim(), ':');
                            }
                        }
                        break;
                    default:
                        break;
                }
                if (addr != null) {
                    break;
                }
            }
        } catch (IOException io) {
        }
        // the local host name is always appended
        try {
            // A null addr turns into the text "null" followed by the host name. If the lookup
            // fails, addr is left unchanged, and a null addr then fails at the length check.
            addr += InetAddress.getLocalHost().getHostName();
        } catch (UnknownHostException ue) {
        }
        if (addr.length() < 2) {
            throw new RuntimeException("Can't get a good HostId");
        } else {
            return hashId(addr);
        }
    }

    /**
     * Widens the absolute value of String.hashCode to a long, then hexes its two's-complement
     * bytes. A hash of 255 gives {0x00, 0xFF}, which becomes "00FF".
     */
    private static String hashId(String id) {
        long hash = Math.abs(id.hashCode());
        return HexUtil.toHex(new BigInteger(String.valueOf(hash)).toByteArray());
    }

    /**
     * Copies every character except chr.
     */
    private static String removeChar(String src, char chr) {
        StringBuffer sb = new StringBuffer();
        int len = src.length();
        for (int i = 0; i < len; i++) {
            char c = src.charAt(i);
            if (c != chr) {
                sb.append(c);
            }
        }
        return sb.toString();
    }

}
