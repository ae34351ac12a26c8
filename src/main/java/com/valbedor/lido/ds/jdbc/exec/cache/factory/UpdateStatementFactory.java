/*
 * Builds one update request per prepare call, reusing released request objects from the pool, and
 * registers each with the tracker in the group matching the call. Unlike BatchStatementFactory it
 * never looks up or records requests by SQL, so two calls with the same text yield two requests
 * that are applied separately at commit.
 */
package com.valbedor.lido.ds.jdbc.exec.cache.factory;

import com.valbedor.lido.ds.jdbc.exec.cache.StatementCache;
import com.valbedor.lido.ds.jdbc.exec.cache.StatementTracker;
import com.valbedor.lido.ds.jdbc.holder.HolderFactory;
import com.valbedor.lido.ds.jdbc.statement.ParameterizedStatement;
import com.valbedor.lido.ds.jdbc.statement.PreparedRequest;
import com.valbedor.lido.ds.jdbc.statement.UpdateBatchRequest;
import com.valbedor.lido.internal.trace.Logger;

import java.sql.Connection;

/**
 * Update Statement Factory
 */
public
class UpdateStatementFactory
    extends AbstractStatementFactory
{
    
    public UpdateStatementFactory( int maxSize, int capacity, Logger traceSwitch )
    {
        // A batch size of 0 is passed because UpdateBatchRequest is built without one.
        super( 0 );
        tracker = new StatementTracker();
        holderFactory = new HolderFactory( maxSize );
        statementCache = new StatementCache( capacity, traceSwitch );
        tracker = new StatementTracker();
    }

    /**
     * Lets a subclass supply its own cache; the holder factory is still built here from maxSize.
     */
    public UpdateStatementFactory( int maxSize, StatementCache statementCache )
    {
        super( 0 );
        tracker = new StatementTracker();
        holderFactory = new HolderFactory( maxSize );
        // Used by LoggingUpdateStatementFactory.
        this.statementCache = statementCache;
        tracker = new StatementTracker();
    }

    public PreparedRequest prepareBatch( Connection conn, String sql, int capacity )
    {
        PreparedRequest request = createUpdateRequest( conn, sql, capacity );

        tracker.addBatched( request );

        return request;
    }

    public PreparedRequest prepareInsert( Connection conn, String sql, int capacity )
    {
        PreparedRequest request = createUpdateRequest( conn, sql, capacity );

        tracker.addInserted( request );

        return request;
    }

    public PreparedRequest prepareUpdate( Connection conn, String sql, int capacity, boolean optimistic )
    {
        PreparedRequest request = createUpdateRequest( conn, sql, capacity );

        // Optimistic updates join the deferred group, applied before batched, inserted and updated
        // requests.
        if (optimistic)
            tracker.addDeferred( request );
        else
            tracker.addUpdated( request );

        return request;
    }

    private PreparedRequest createUpdateRequest( Connection conn, String sql, int capacity )
    {
        ParameterizedStatement result = null;

        // A pooled request is rebound to the new connection, SQL and capacity; otherwise a fresh
        // request gets the shared holder factory and statement cache.
        if ( requestPool.isEmpty() )
        {
            result = new UpdateBatchRequest( conn, sql, capacity, holderFactory, statementCache, this );
        }
        else
        {
            result = ( UpdateBatchRequest ) requestPool.acquire();
            result.reinitWithCapacity( conn, sql, capacity );
        }

        return result;
    }

}
