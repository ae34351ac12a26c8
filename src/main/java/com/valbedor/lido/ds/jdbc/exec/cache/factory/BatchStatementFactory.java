/*
 * Builds batch requests that are shared per SQL text: prepareBatch, prepareInsert and
 * prepareUpdate all fetch the request open for that SQL, or make one, and then register it with
 * the tracker in the matching group so commit applies it. The second constructor takes a
 * ready-made cache so a subclass can supply a different one.
 */
package com.valbedor.lido.ds.jdbc.exec.cache.factory;

import com.valbedor.lido.ds.jdbc.exec.cache.StatementCache;
import com.valbedor.lido.ds.jdbc.exec.cache.StatementTracker;
import com.valbedor.lido.ds.jdbc.holder.HolderFactory;
import com.valbedor.lido.ds.jdbc.statement.BatchRequest;
import com.valbedor.lido.ds.jdbc.statement.ParameterizedStatement;
import com.valbedor.lido.ds.jdbc.statement.PreparedRequest;
import com.valbedor.lido.internal.trace.Logger;

import java.sql.Connection;

/**
 * Batch Statement Factory
 */
public
class BatchStatementFactory
    extends AbstractStatementFactory
{

    public BatchStatementFactory( int batchSize, int maxSize, int capacity, Logger traceSwitch )
    {
        super( batchSize );
        tracker = new StatementTracker();
        holderFactory = new HolderFactory( maxSize );
        statementCache = new StatementCache( capacity, traceSwitch );
    }

    public BatchStatementFactory( int batchSize, int maxSize, StatementCache statementCache )
    {
        super( batchSize );
        tracker = new StatementTracker();
        holderFactory = new HolderFactory( maxSize );
        // Used by LoggingBatchStatementFactory.
        this.statementCache = statementCache;
    }

    public PreparedRequest prepareBatch( Connection conn, String sql, int capacity )
    {
        PreparedRequest request = getOrCreateBatch( conn, sql, capacity );

        tracker.addBatched( request );

        return request;
    }

    public PreparedRequest prepareInsert( Connection conn, String sql, int capacity )
    {
        PreparedRequest request = getOrCreateBatch( conn, sql, capacity );

        tracker.addInserted( request );

        return request;
    }

    public PreparedRequest prepareUpdate( Connection conn, String sql, int capacity, boolean optimistic )
    {
        PreparedRequest request = getOrCreateBatch( conn, sql, capacity );

        // Optimistic updates go to the deferred group, which the tracker applies before all
        // others.
        if (optimistic)
            tracker.addDeferred( request );
        else
            tracker.addUpdated( request );

        return request;
    }

    private PreparedRequest getOrCreateBatch( Connection conn, String sql, int capacity )
    {
        // A hit returns the open request as is; the capacity argument is used only when a request
        // is created or recycled.
        ParameterizedStatement result = ( BatchRequest ) requestsBySql.get( sql );

        if ( result == null )
        {
            if ( requestPool.isEmpty() )
            {
                result = new BatchRequest( conn, batchSize, capacity, holderFactory, statementCache, sql, this );
            }
            else
            {
                // Recycled requests come from releaseRequest and are rebound to this connection,
                // SQL and capacity.
                result = ( BatchRequest ) requestPool.acquire();
                result.reinitWithCapacity( conn, sql, capacity );
            }

            // Registering the SQL makes later prepare calls with the same text share this request
            // until it is released; the tracker holds it once because its groups are sets.
            requestsBySql.put( sql, result );
        }

        return result;
    }

}
