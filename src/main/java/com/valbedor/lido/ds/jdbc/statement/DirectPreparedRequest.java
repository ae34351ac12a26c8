package com.valbedor.lido.ds.jdbc.statement;

import com.valbedor.lido.ds.jdbc.exec.cache.StatementCache;
import com.valbedor.lido.ds.jdbc.exec.cache.factory.StatementFactory;
import com.valbedor.lido.ds.jdbc.pool.Node;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;

import javax.jdo.JDOFatalDataStoreException;

/**
 * Wrapper statement for caching mono parameterized request.
 */
public class DirectPreparedRequest extends Node implements PreparedRequest
{
	/**
	 * Set by reinit and cleared by release; null means no prepared statement is attached.
	 */
	private PreparedStatement statement = null;
	/**
	 * Prepares the statement in reinit and drops it by sql text in release.
	 */
	private StatementCache connectionFactory = null;
	/**
	 * Tracks this request by sql text; release untracks it.
	 */
	private StatementFactory owner2 = null;
	/**
	 * Key used by both release calls, so it must match the text the statement was prepared with.
	 */
	private String sql = null;
	/**
	 * @param connection the connection to use for statement creation
	 * @param sql the sql statement
	 * @param configuration statement configuration manager.
	 * @param context request context manager
	 */
	public DirectPreparedRequest(
		Connection connection,
		String sql,
		StatementCache configuration,
		StatementFactory context)
	{
		super();
		// Both collaborators must be set before reinitWithCapacity, because reinit prepares
		// through connectionFactory.
		this.connectionFactory = configuration;
		this.owner2 = context;
		this.reinitWithCapacity(connection, sql, 0);
	}
	/**
	 * @return the statement
	 */
	public PreparedStatement getStatement()
	{
		// Null after release until the next reinit.
		return statement;
	}
	/**
	 * Stops tracking the statement and drops it.
	 */
	public void release()
	{
		// Uses this.sql before anything is cleared; sql itself is kept, and a later reinit
		// replaces it.
		this.connectionFactory.releasePreparedStatement(this.sql);
		this.owner2.releaseDirect(this, this.sql);
		// After this, the execute and set methods have no statement to work on until reinit
		// prepares a new one.
		this.statement = null;
	}
	/**
	 * @return the query result set
	 * @see java.sql.PreparedStatement#executeQuery()
	 */
	public ResultSet executeQuery()
	{
		try
		{
			// Every JDBC call in this class rewraps SQLException as an unchecked
			// JDOFatalDataStoreException keeping the cause, so callers face no checked exceptions.
			return this.statement.executeQuery();
		}
		catch (SQLException bug)
		{
			throw new JDOFatalDataStoreException(
				"Unable to execute query SQLEXP :" + bug.getMessage(),
				bug);
		}
	}
	/**
	 * @see java.sql.PreparedStatement#clearParameters()
	 */
	public void clearParameters()
	{
		try
		{
			this.statement.clearParameters();
		}
		catch (SQLException bug)
		{
			throw new JDOFatalDataStoreException(
				"Unable to clear parameters SQLEXP :" + bug.getMessage(),
				bug);
		}

	}
	/**
	 * @see java.sql.PreparedStatement#executeUpdate()
	 */
	public int executeUpdate()
	{
		try
		{
			return this.statement.executeUpdate();
		}
		catch (SQLException bug)
		{
			throw new JDOFatalDataStoreException(
				"Unable to execute update SQLEXP :" + bug.getMessage(),
				bug);
		}
	}

	/**
	 * @param connection the connection to associate to this statement
	 * @param sql2 the statement string
	 * @param maxBufferSize
	 * @see com.valbedor.lido.ds.jdbc.statement.Reinitializable#reinitWithCapacity(java.sql.Connection, java.lang.String, int)
	 */
	public void reinitWithCapacity(Connection connection, String sql2, int maxBufferSize)
	{
		// The capacity is ignored: this wrapper sends each call straight to the statement, with no
		// buffer to size.
		this.reinit(connection, sql2);

	}
	/**
	 * @param connection the connection to associate to this statement
	 * @param sql2 the statement string
	 * @see com.valbedor.lido.ds.jdbc.statement.Reinitializable#reinit(java.sql.Connection, java.lang.String)
	 */
	public void reinit(Connection connection, String sql2)
	{
		// sql is stored before preparing, so it already holds the new text if prepareStatement
		// fails.
		this.sql = sql2;
		this.statement = this.connectionFactory.getPreparedStatement(connection, sql2);

	}
	/**
	 * @param parameterIndex
	 * @param x
	 * @see java.sql.PreparedStatement#setBoolean(int, boolean)
	 */
	public void setBoolean(int parameterIndex, boolean x)
	{
		try
		{
			// Parameter index and value go to the driver unchanged; the index follows JDBC
			// numbering, starting at 1.
			this.statement.setBoolean(parameterIndex, x);
		}
		catch (SQLException bug)
		{
			throw new JDOFatalDataStoreException(
				"Unable to set value SQLEXP :" + bug.getMessage(),
				bug);
		}

	}
	/**
	 * @param parameterIndex
	 * @param x
	 * @see java.sql.PreparedStatement#setByte(int, byte)
	 */
	public void setByte(int parameterIndex, byte x)
	{
		try
		{
			this.statement.setByte(parameterIndex, x);
		}
		catch (SQLException bug)
		{
			throw new JDOFatalDataStoreException(
				"Unable to set value SQLEXP :" + bug.getMessage(),
				bug);
		}
	}
	/**
	 * @param parameterIndex
	 * @param x
	 * @see java.sql.PreparedStatement#setBytes(int, byte[])
	 */
	public void setBytes(int parameterIndex, byte[] x)
	{
		try
		{
			this.statement.setBytes(parameterIndex, x);
		}
		catch (SQLException bug)
		{
			throw new JDOFatalDataStoreException(
				"Unable to set value SQLEXP :" + bug.getMessage(),
				bug);
		}
	}
	/**
	 * @param parameterIndex
	 * @param x
	 * @see java.sql.PreparedStatement#setDate(int, java.sql.Date)
	 */
	public void setDate(int parameterIndex, Date x)
	{
		try
		{
			this.statement.setDate(parameterIndex, x);
		}
		catch (SQLException bug)
		{
			throw new JDOFatalDataStoreException(
				"Unable to set value SQLEXP :" + bug.getMessage(),
				bug);
		}

	}
	/**
	 * @param parameterIndex
	 * @param x
	 * @see java.sql.PreparedStatement#setDouble(int, double)
	 */
	public void setDouble(int parameterIndex, double x)
	{
		try
		{
			this.statement.setDouble(parameterIndex, x);
		}
		catch (SQLException bug)
		{
			throw new JDOFatalDataStoreException(
				"Unable to set value SQLEXP :" + bug.getMessage(),
				bug);
		}
	}
	/**
	 * @param parameterIndex
	 * @param x
	 * @see java.sql.PreparedStatement#setFloat(int, float)
	 */
	public void setFloat(int parameterIndex, float x)
	{
		try
		{
			this.statement.setFloat(parameterIndex, x);
		}
		catch (SQLException bug)
		{
			throw new JDOFatalDataStoreException(
				"Unable to set value SQLEXP :" + bug.getMessage(),
				bug);
		}
	}
	/**
	 * @param parameterIndex
	 * @param x
	 * @see java.sql.PreparedStatement#setInt(int, int)
	 */
	public void setInt(int parameterIndex, int x)
	{
		try
		{
			this.statement.setInt(parameterIndex, x);
		}
		catch (SQLException bug)
		{
			throw new JDOFatalDataStoreException(
				"Unable to set value SQLEXP :" + bug.getMessage(),
				bug);
		}
	}
	/**
	 * @param parameterIndex
	 * @param x
	 * @see java.sql.PreparedStatement#setLong(int, long)
	 */
	public void setLong(int parameterIndex, long x)
	{
		try
		{
			this.statement.setLong(parameterIndex, x);
		}
		catch (SQLException bug)
		{
			throw new JDOFatalDataStoreException(
				"Unable to set value SQLEXP :" + bug.getMessage(),
				bug);
		}
	}
	/**
	 * @param parameterIndex
	 * @param sqlType
	 * @see java.sql.PreparedStatement#setNull(int, int)
	 */
	public void setNull(int parameterIndex, int sqlType)
	{
		try
		{
			this.statement.setNull(parameterIndex, sqlType);
		}
		catch (SQLException bug)
		{
			throw new JDOFatalDataStoreException(
				"Unable to set value SQLEXP :" + bug.getMessage(),
				bug);
		}
	}
	/**
	 * @param parameterIndex
	 * @param x
	 * @see java.sql.PreparedStatement#setObject(int, java.lang.Object)
	 */
	public void setObject(int parameterIndex, Object x)
	{
		try
		{
			this.statement.setObject(parameterIndex, x);
		}
		catch (SQLException bug)
		{
			throw new JDOFatalDataStoreException(
				"Unable to set value SQLEXP :" + bug.getMessage(),
				bug);
		}
	}
	/**
	 * @param parameterIndex
	 * @param x
	 * @see java.sql.PreparedStatement#setShort(int, short)
	 */
	public void setShort(int parameterIndex, short x)
	{

		try
		{
			this.statement.setShort(parameterIndex, x);
		}
		catch (SQLException bug)
		{
			throw new JDOFatalDataStoreException(
				"Unable to set value SQLEXP :" + bug.getMessage(),
				bug);
		}
	}
	/**
	 * @param parameterIndex
	 * @param x
	 * @see java.sql.PreparedStatement#setString(int, java.lang.String)
	 */
	public void setString(int parameterIndex, String x)
	{
		try
		{
			this.statement.setString(parameterIndex, x);
		}
		catch (SQLException bug)
		{
			throw new JDOFatalDataStoreException(
				"Unable to set value SQLEXP :" + bug.getMessage(),
				bug);
		}

	}
	/**
	 * @param parameterIndex
	 * @param x
	 * @see java.sql.PreparedStatement#setTime(int, java.sql.Time)
	 */
	public void setTime(int parameterIndex, Time x)
	{
		try
		{
			this.statement.setTime(parameterIndex, x);
		}
		catch (SQLException bug)
		{
			throw new JDOFatalDataStoreException(
				"Unable to set value SQLEXP :" + bug.getMessage(),
				bug);
		}
	}
	/**
	 * @param parameterIndex
	 * @param x
	 * @see java.sql.PreparedStatement#setTimestamp(int, java.sql.Timestamp)
	 */
	public void setTimestamp(int parameterIndex, Timestamp x)
	{
		try
		{
			this.statement.setTimestamp(parameterIndex, x);
		}
		catch (SQLException bug)
		{
			throw new JDOFatalDataStoreException(
				"Unable to set value SQLEXP :" + bug.getMessage(),
				bug);
		}
	}
	/**
	 * @see com.valbedor.lido.ds.jdbc.statement.PreparedRequest#rollback()
	 */
	public void rollback()
	{
		// Calls here go straight to the statement, leaving no pending work to undo, so rollback
		// always throws.
		throw new UnsupportedOperationException(
			"[DirectRequestWrapper::rollback] This method should not be used in this class "
				+ this.getClass());
	}
	/**
	 * @see com.valbedor.lido.ds.jdbc.statement.PreparedRequest#apply()
	 */
	public void apply()
	{
		// Likewise apply always throws, as nothing is buffered to send.
		throw new UnsupportedOperationException(
			"[DirectRequestWrapper::apply] This method should not be used in this class "
				+ this.getClass());
	}
}
