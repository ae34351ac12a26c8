/*
 * Keeps one prepared statement per SQL text for reuse, plus a single plain statement, and counts
 * how they are handed out. A lookup by SQL either reuses the entry and marks it in use, or creates
 * a statement, first evicting an idle entry when the cache is full. Entries whose user count falls
 * to zero go into lruPool and are the only ones taken for eviction, so each getPreparedStatement
 * should be paired with a releasePreparedStatement for the same SQL. Subclasses change how
 * statements are made by overriding the two create methods, and logStatistics reports and resets
 * the counters.
 */
package com.valbedor.lido.ds.jdbc.exec.cache;

import com.valbedor.lido.ds.jdbc.pool.LinkedPool;
import com.valbedor.lido.ds.jdbc.pool.Node;
import com.valbedor.lido.internal.trace.Logger;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;

import javax.jdo.JDOFatalDataStoreException;

/**
 *
 * Statement Cache
 */
public
class StatementCache
{
    /**
     * Cache entry; also a pool node used to pick entries to evict.
     */
     class CacheEntry extends Node
     {
        String    sql;
        PreparedStatement statement;
        /**
         * Number of callers holding the statement; the entry is in lruPool only while this is
         * zero.
         */
        int       users;

        /**
         * Used for a miss that finds room; sql, statement and users are filled in by
         * getPreparedStatement.
         */
        public CacheEntry() {
        }

        public CacheEntry( String sql, PreparedStatement statement ) {
            this.sql = sql;
            this.statement = statement;
        }
     }


    /**
     * Stored as one less than the requested size: a size of 10 gives 9, so at most 9 entries are
     * held and the next miss evicts one.
     */
    private int maxSize;
    /**
     * Maps SQL text to its CacheEntry.
     */
    private Map cache;
    private LinkedPool lruPool;
	/**
	 * The single plain Statement, created on the first getStatement and shared by all later calls.
	 */
	private Statement statement;

    private Logger logger;

    public StatementCache( Logger logger )
    {
        this.maxSize = -1;
		this.logger = logger;
    }

    public StatementCache( int maxSize, Logger logger )
    {
        this.maxSize = maxSize - 1;
        this.cache = new HashMap( this.maxSize );
        this.lruPool = new LinkedPool();
		this.statement = null;
        this.logger = logger;
    }

    public PreparedStatement getPreparedStatement( Connection conn, String sql )
    {
        PreparedStatement   pstmt = null;
        CacheEntry      entry = ( CacheEntry ) cache.get( sql );
        if ( entry == null )
        {
            // A full cache reuses an idle entry object: its old statement is closed and its SQL
            // key removed before it is refilled below.
            if ( cache.size() == maxSize )
            {	    
                // Evict an unused entry.
                entry = ( CacheEntry ) lruPool.acquire();
                cache.remove( entry.sql );
                try
                {
                    entry.statement.close();
                    pstmtClosed++;
                }
                catch ( SQLException e )
                {
                    // A failed close aborts the lookup after the old entry has already left the
                    // map.
                    throw new JDOFatalDataStoreException( "Unable to close statement SQLEXP :" + e.getMessage(),e);
                }
            }
            else
            {
                entry = new CacheEntry();
            }
            entry.sql = sql;
            // The caller that triggered creation is the first user, so the new entry is not put
            // into lruPool.
            entry.users = 1;
            try
            {
                entry.statement = pstmt = createPreparedStatement( conn, sql );
                pstmtCreated++;
            }
            catch ( SQLException e )
            {
                throw new JDOFatalDataStoreException( "Unable to create a new prepared statement " + sql + " SQLEXP :" + e.getMessage(),e );
            }
            cache.put(sql, entry );
        }
        else
        {
            pstmtReused++;
            // users++ compares the old count, so only an entry that was idle, and therefore in
            // lruPool, is detached.
            if ( entry.users++ == 0 )
                lruPool.detach( entry );
            // The entry is in use, so it must not be evicted.
            pstmt = entry.statement;
        }
        pstmtGiven++;
        return pstmt;
    }

    public Statement getStatement(Connection conn)
    {
        // Only the first call's connection is used; every later call returns the same Statement
        // whatever conn it passes.
        if ( statement == null )
        {
            try
            {
                statement = createStatement( conn );
                stmtCreated++;
            }
            catch ( SQLException e )
            {
                throw new JDOFatalDataStoreException( "Unable to create a new statement SQLEXP :" + e.getMessage(),e );
            }
        }
        stmtGiven++;
        return statement;
    }

    protected PreparedStatement createPreparedStatement( Connection conn, String sql ) throws SQLException
    {
        return conn.prepareStatement(sql);
    }

    protected Statement createStatement( Connection conn ) throws SQLException
    {
        return conn.createStatement();
    }

    public void releaseStatement( Statement stmt )
    {
        // Nothing needs to be done.
    }

    public void releasePreparedStatement( String sql )
    {
        // Make the entry available for eviction again.
        CacheEntry entry = ( CacheEntry ) cache.get( sql );
        // Unknown SQL or an entry with no users is ignored, so an extra release cannot drive the
        // count negative or add the entry to lruPool a second time.
        if ( entry != null && entry.users > 0 )
        {
            if ( --entry.users == 0 )
                lruPool.add( entry );
            pstmtReleased++;
        }
    }
    

    /**
     * Counters for the current period, cleared by logStatistics; the total fields below accumulate
     * across periods.
     */
    private int pstmtCreated = 0;
    private int pstmtGiven = 0;
    private int stmtCreated = 0;
    private int pstmtClosed = 0;
    private int pstmtReused = 0;
    private int stmtGiven = 0;
    private int pstmtReleased = 0;
    private int totalPstmtCreated = 0;
    private int totalStmtCreated = 0;
    private int totalPstmtReused = 0;
    private int totalPstmtClosed = 0;

    public void logStatistics()
    {
        // When statistics logging is off nothing is reported or reset, so the period counters keep
        // growing.
        if ( logger.isEnabled(Logger.STATISTICS) )
        {
            Object[] params = {
                new Integer(pstmtCreated),
                new Integer(pstmtGiven),
                new Integer(pstmtClosed),
                new Integer(pstmtReused),
                new Integer(pstmtReleased) } ;
            logger.logWithArgArray( Logger.STATISTICS, "PreparedStatement Created={0} Given={1} Closed={2} ReUsed={3} Released={4}",params);
            params = new Object[] { new Integer(stmtCreated),new Integer(stmtGiven) } ;
            logger.logWithArgArray( Logger.STATISTICS, "Statement Created = {0} Given = {1}",params);

            // Only four counters feed the running totals; the given and released counts exist per
            // period only.
            totalPstmtCreated += pstmtCreated;
            totalStmtCreated += stmtCreated;
            totalPstmtReused += pstmtReused;
            totalPstmtClosed += pstmtClosed;

            params = new Object[] {
                            new Integer(totalPstmtCreated),
                            new Integer( totalStmtCreated),
                            new Integer( totalPstmtReused),
                            new Integer( totalPstmtClosed ) } ;

            logger.logWithArgArray( Logger.STATISTICS,"Total PStmt Created = {0} Stmt Created = {1} PStmt ReUsed = {2} PStmt Closed = {3}", params);

            pstmtCreated = 0;
            pstmtGiven = 0;
            stmtCreated = 0;
            pstmtClosed = 0;
            pstmtReused = 0;
            stmtGiven = 0;
            pstmtReleased = 0;
        }
    }

    /**
     * Same as logStatistics; rollback calls this name while commit calls logStatistics.
     */
    public void flushStatistics()
    {
        logStatistics();
    }

}
