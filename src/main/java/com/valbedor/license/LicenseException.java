/*
 * Unchecked exception for license failures. It keeps its own cause field, and printStackTrace
 * prints a fixed header, the message and the cause's message instead of a stack trace.
 */
package com.valbedor.license;

import java.io.PrintStream;
import java.io.PrintWriter;

public class LicenseException extends RuntimeException {

    public LicenseException(Throwable cause) {
        // The message is fixed, so the cause's text appears only through printStackTrace.
        super("Error during License encoding/decoding");
        this.cause = cause;
    }

    public LicenseException(String msg, Throwable cause) {
        super(msg);
        this.cause = cause;
    }

    public LicenseException(String msg) {
        // With no cause, printing shows just the header and the message.
        super(msg);
    }

    public void printStackTrace() {
        printStackTrace(System.err);
    }

    public void printStackTrace(PrintStream p) {
        p.println(header + getMessage());
        if (cause != null) {
            p.println(cause.getMessage());
        }
    }

    public void printStackTrace(PrintWriter p) {
        p.println(header + getMessage());
        if (cause != null) {
            p.println(cause.getMessage());
        }
    }

    private Throwable cause;
    public static String header = "##### LICENSE EXCEPTION #####\n";
}
