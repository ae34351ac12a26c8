/*
 * Builds a BatchStatementFactory whose statement cache is a LoggingStatementCache, so every
 * statement it creates is wrapped for logging while batching and tracking are unchanged.
 */
package com.valbedor.lido.ds.jdbc.exec.cache.factory;

import com.valbedor.lido.ds.jdbc.exec.cache.LoggingStatementCache;
import com.valbedor.lido.internal.trace.Logger;

/**
 *
 * Batch statement factory backed by a LoggingStatementCache.
 */
public
class LoggingBatchStatementFactory
    extends BatchStatementFactory
{
    public LoggingBatchStatementFactory( int batchSize, int maxSize, int capacity, Logger traceSwitch )
    {
        super( batchSize, maxSize, new LoggingStatementCache( capacity, traceSwitch ) );
    }

}
