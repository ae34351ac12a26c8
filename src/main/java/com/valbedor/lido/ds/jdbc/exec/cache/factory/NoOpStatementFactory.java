/*
 * Supplies requests that never reach the database: each prepare call returns a new
 * LoggingPreparedStatement2 for the SQL, and createStatement returns a new RecordingStatement.
 * Nothing is registered with a tracker, so commit and rollback are overridden to do nothing, since
 * the inherited versions would use a tracker and cache this class never sets.
 */
package com.valbedor.lido.ds.jdbc.exec.cache.factory;

import com.valbedor.lido.ds.jdbc.statement.PreparedRequest;
import com.valbedor.lido.ds.jdbc.statement2.LoggingPreparedStatement2;
import com.valbedor.lido.ds.jdbc.statement2.RecordingStatement;

import java.sql.Connection;
import java.sql.Statement;

/**
 * No Operation StatementFactory
 */
public 
class NoOpStatementFactory
    extends AbstractStatementFactory
{
	public NoOpStatementFactory()
	{
		// The batch size is unused here because no batching is done.
		super( 0 );
	}

    public PreparedRequest prepareBatch( Connection conn, String sql, int capacity )
    {
        return createPreparedRequest( sql );
    }

    public PreparedRequest prepareInsert( Connection conn, String sql, int capacity )
    {
        return createPreparedRequest( sql );
    }

    public PreparedRequest prepareUpdate( Connection conn, String sql, int capacity, boolean optimistic )
    {
        return createPreparedRequest( sql );
    }

    public Statement createStatement( Connection conn )
    {
        return new RecordingStatement();
    }

	public void rollback()
	{
	}

	public void commit( Connection conn )
	{
	}

    private static PreparedRequest createPreparedRequest( String sql )
    {
        return new LoggingPreparedStatement2( sql );
    }
}
