/*
 * A Logger whose methods discard their input; Logger.getInstance creates it by default, and the
 * inherited isEnabled returns false for every category.
 */
package com.valbedor.lido.internal.trace;

public class NullTracer extends Logger{

    public void log(Category category, String msg) {
        // no op
    }

    public void logWithArg(Category category, String msg, Object arg) {
        // no op
    }

    public void logWithTwoArgs(Category category, String msg, Object arg1, Object arg2) {
        // no op
    }

    public void logException(Object context, Throwable exc) {
        // no op
    }



    public void logWithArgArray(Category category, String msg, Object[] args) {
        // no op
    }

    public void logWithThreeArgs(Category category, String msg, Object arg1, Object arg2, Object arg3) {
        // no op
    }
}
