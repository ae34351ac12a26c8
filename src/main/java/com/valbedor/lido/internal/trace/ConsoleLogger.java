/*
 * A tracer that prints each message to standard error as the category's bracketed name, a space
 * and the text. The stream is set before enableModules, so the startup messages already have a
 * target.
 */
package com.valbedor.lido.internal.trace;

import com.valbedor.lido.internal.ConfigContext;

import java.text.MessageFormat;
import java.util.Iterator;

public class ConsoleLogger extends AbstractTracer{

    public ConsoleLogger(Iterator logModules, ConfigContext config) {
        super();
        out = System.err;
        enableModules(logModules, config);
    }

    /**
     * MessageFormat fills the numbered placeholders: "tracing of module {0} enabled" with {"SQL"}
     * under TRACE prints "[TRACE] tracing of module SQL enabled".
     */
    protected void logFormatted(final Category category, final String msg, final Object[] params) {
        String formattedMessage = MessageFormat.format(msg, params);
        out.println(new StringBuffer().append(category).append(" ")
                .append(formattedMessage).toString());
    }

    protected void logMessage(final Category category, final String msg) {
        out.println(new StringBuffer().append(category).append(" ").append(msg).toString());
    }
}
