/*
 * Supplies a statement cache whose prepared and plain statements come from the connection and are
 * then wrapped in LoggingPreparedStatement and LoggingStatement. The cache stores, hands out and
 * closes the wrappers, so eviction and reuse work exactly as in StatementCache.
 */
package com.valbedor.lido.ds.jdbc.exec.cache;

import com.valbedor.lido.ds.jdbc.statement2.LoggingPreparedStatement;
import com.valbedor.lido.ds.jdbc.statement2.LoggingStatement;
import com.valbedor.lido.internal.trace.Logger;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Statement cache that wraps the statements it creates.
 */
public class LoggingStatementCache extends StatementCache
{
    public LoggingStatementCache( int maxSize, Logger logger )
    {
        super( maxSize, logger );
    }

    protected PreparedStatement createPreparedStatement( Connection conn, String sql ) throws SQLException
    {
        PreparedStatement pstmt = conn.prepareStatement( sql );
        // The SQL text is passed along with the driver statement, so the wrapper is given the text
        // it was prepared from.
        pstmt = new LoggingPreparedStatement( sql, pstmt );
        return pstmt;
    }

    protected Statement createStatement( Connection conn ) throws SQLException
    {
        Statement stmt = conn.createStatement();
        stmt = new LoggingStatement( stmt );
        return stmt;
    }
}
