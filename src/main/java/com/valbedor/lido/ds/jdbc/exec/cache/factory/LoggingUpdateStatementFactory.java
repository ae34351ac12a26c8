/*
 * Builds an UpdateStatementFactory over a LoggingStatementCache, so the statements it creates are
 * wrapped for logging while request handling stays the same.
 */
package com.valbedor.lido.ds.jdbc.exec.cache.factory;

import com.valbedor.lido.ds.jdbc.exec.cache.LoggingStatementCache;
import com.valbedor.lido.internal.trace.Logger;

/**
 *
 * Update statement factory backed by a LoggingStatementCache.
 */
public
class LoggingUpdateStatementFactory
    extends UpdateStatementFactory
{
    public LoggingUpdateStatementFactory( int maxSize, int capacity, Logger traceSwitch )
    {
        super( maxSize, new LoggingStatementCache( capacity, traceSwitch ) );
    }
}
