/*
 * Shares the request pooling and commit and rollback handling used by the statement factories.
 * Direct requests and released prepared requests are kept in pools and reinitialised for the next
 * caller instead of being built anew, while requestsBySql lets a subclass hand back the request
 * already open for an SQL text. The base constructor leaves tracker, holderFactory and
 * statementCache unset, so each subclass constructor must assign them before commit, rollback or
 * createStatement are used.
 */
package com.valbedor.lido.ds.jdbc.exec.cache.factory;

import com.valbedor.lido.ds.jdbc.exec.cache.StatementCache;
import com.valbedor.lido.ds.jdbc.exec.cache.StatementTracker;
import com.valbedor.lido.ds.jdbc.holder.HolderFactory;
import com.valbedor.lido.ds.jdbc.statement.DirectPreparedRequest;
import com.valbedor.lido.ds.jdbc.statement.NoOpPreparedStatement;
import com.valbedor.lido.ds.jdbc.statement.PreparedRequest;
import com.valbedor.lido.ds.jdbc.pool.LinkedPool;

import java.sql.Connection;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;

/**
 * Base Statement Factory
 */
public
abstract class AbstractStatementFactory
    implements StatementFactory
{

    protected int batchSize;
    protected HashMap spareMap;
    protected HolderFactory holderFactory;
    protected StatementCache statementCache;
    protected StatementTracker tracker;
    /**
     * Open request per SQL text; releaseRequest removes the key before pooling the request.
     */
    protected Map requestsBySql;
    protected LinkedPool requestPool;
    private LinkedPool directPool;

    protected AbstractStatementFactory( int batchSize )
    {
        this.batchSize = batchSize;
        this.directPool = new LinkedPool();
        this.requestPool = new LinkedPool();
        requestsBySql = new HashMap();
    }

    public DirectPreparedRequest createDirect( Connection conn, String sql )
    {
        DirectPreparedRequest result = null;

        // A pooled request is rebound to the new connection and SQL; a new one receives this
        // factory's cache and the factory itself.
        if ( directPool.isEmpty() )
        {
            result = new DirectPreparedRequest( conn, sql, statementCache, this );
        }
        else
        {
            result = ( DirectPreparedRequest ) directPool.acquire();
            result.reinit( conn, sql );
        }

        return result;
    }

    public PreparedRequest createNoOpRequest()
    {
        return new NoOpPreparedStatement();
    }

    public Statement createStatement( Connection conn )
    {
        return statementCache.getStatement( conn );
    }

    public void releaseRequest( PreparedRequest request, String sql )
    {
        requestsBySql.remove( sql );
        requestPool.add( request );
    }

    public void releaseDirect( DirectPreparedRequest reader, String sql )
    {
        directPool.add( reader );
    }

    public void rollback()
    {
        tracker.rollback();
        statementCache.flushStatistics();
    }

    public void commit( Connection conn )
    {
        // Tracked requests run in the tracker's order, deferred first, then batched, inserted and
        // updated; holder pools are trimmed only after that.
        tracker.apply();
        statementCache.logStatistics();
        holderFactory.trimPools();
    }

    public StatementCache getStatementCache()
    {
        return statementCache;
    }

    public abstract PreparedRequest prepareBatch( Connection conn, String sql, int capacity );

    public abstract PreparedRequest prepareInsert( Connection conn, String sql, int capacity );

    public abstract PreparedRequest prepareUpdate( Connection conn, String sql, int capacity, boolean optimistic );

}
