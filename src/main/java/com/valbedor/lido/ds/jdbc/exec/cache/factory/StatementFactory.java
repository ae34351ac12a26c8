/*
 * Declares how callers obtain statements and requests for a connection, hand them back for reuse,
 * and end a unit of work with commit or rollback.
 */
package com.valbedor.lido.ds.jdbc.exec.cache.factory;

import com.valbedor.lido.ds.jdbc.exec.cache.StatementCache;
import com.valbedor.lido.ds.jdbc.statement.DirectPreparedRequest;
import com.valbedor.lido.ds.jdbc.statement.PreparedRequest;

import java.sql.Connection;
import java.sql.Statement;

/**
 * Statement Factory.
 */
public
interface StatementFactory {

    Statement createStatement( Connection conn );
    PreparedRequest createNoOpRequest();
    DirectPreparedRequest createDirect( Connection conn, String sql );
    PreparedRequest prepareBatch( Connection conn, String sql, int capacity );
    PreparedRequest prepareInsert( Connection conn, String sql, int capacity );
    /**
     * In the tracking factories, optimistic puts the request in the group the tracker applies
     * first.
     */
    PreparedRequest prepareUpdate( Connection conn, String sql, int capacity, boolean optimistic );
    void rollback();
    void commit( Connection conn );
    StatementCache getStatementCache();
    void releaseDirect( DirectPreparedRequest reader, String sql );
    /**
     * Returns a finished request for reuse; sql names the key it was registered under.
     */
    void releaseRequest( PreparedRequest reader, String sql );
}
