/*
 * Stands in for a prepared request while doing no work: every method either has an empty body or
 * returns a fixed value (false, zero, a new empty int array or null) without touching any
 * connection, statement or SQL text. It keeps no fields, so reinit and reinitWithCapacity discard
 * their arguments and an instance behaves the same after any sequence of calls. Code that uses a
 * returned object must handle the null results from the query, connection, metadata and warning
 * getters.
 */
package com.valbedor.lido.ds.jdbc.statement;

import com.valbedor.lido.ds.jdbc.pool.Node;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.Date;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLWarning;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;

/**
 * A no op prepared statement.
 */
public class NoOpPreparedStatement extends Node implements PreparedRequest
{
	/**
	 * {@inheritDoc}
	 */
	public void reinitWithCapacity(Connection connection, String sql, int capacity)
	{
	}
	/**
	 * {@inheritDoc}
	 */
	public void rollback()
	{
	}
	/**
	 * {@inheritDoc}
	 */
	public void apply()
	{
	}
	/**
	 * {@inheritDoc}
	 */
	public void reinit(Connection connection, String sql)
	{
	}
	/**
	 * {@inheritDoc}
	 */
	public void release()
	{
	}
	/**
	 * {@inheritDoc}
	 */
	public void addBatchSql(String sql)
	{
	}
	/**
	 * {@inheritDoc}
	 */
	public void clearBatch()
	{
	}
	/**
	 * {@inheritDoc}
	 */
	public void clearWarnings()
	{
	}
	/**
	 * {@inheritDoc}
	 */
	public void clearBatchQueue()
	{
	}
	/**
	 * {@inheritDoc}
	 */
	public void clearParameters()
	{
	}
	/**
	 * {@inheritDoc}
	 */
	public void executeBatch()
	{
	}
	/**
	 * {@inheritDoc}
	 */
	public void unwrap()
	{
	}
	/**
	 * {@inheritDoc}
	 */
	public boolean isClosed()
	{
		// Always false: with no underlying statement there is nothing that could be closed, so the
		// instance stays usable indefinitely.
		return false;
	}
	/**
	 * {@inheritDoc}
	 */
	public boolean isWrapperFor(String className)
	{
		// False for every class name, including this class's own, since the argument is never
		// inspected.
		return false;
	}
	/**
	 * {@inheritDoc}
	 */
	public int[] getUpdateCounts()
	{
		// A new zero-length array on each call rather than null, so a caller can read its length
		// or loop over it without a null check.
		return new int[0] ;
	}
	/**
	 * {@inheritDoc}
	 */
	public ResultSet executeQuery()
	{
		// Null rather than an empty result set; a caller that iterates the result must test for
		// null first.
		return null;
	}
	/**
	 * {@inheritDoc}
	 */
	public ResultSet executeQueryWith(String sql)
	{
		// The SQL argument is ignored and nothing runs, so the result is null, as for
		// executeQuery.
		return null;
	}
	/**
	 * {@inheritDoc}
	 */
	public int executeUpdate()
	{
		// Zero rows affected, consistent with no statement having been sent.
		return 0;
	}
	/**
	 * {@inheritDoc}
	 */
	public int executeUpdateWith(String sql)
	{
		// Ignores the SQL text and reports zero rows, like executeUpdate.
		return 0;
	}
	/**
	 * {@inheritDoc}
	 */
	public Connection getConnection()
	{
		// No connection is ever held, so this is null and must not be called through.
		return null;
	}
	/**
	 * {@inheritDoc}
	 */
	public int getMaxRows()
	{
		// Zero here reflects no stored limit, because setMaxRows discards its value.
		return 0;
	}
	/**
	 * {@inheritDoc}
	 */
	public int getQueryTimeout()
	{
		// Zero whatever setQueryTimeout was given, because no value is stored.
		return 0;
	}
	/**
	 * {@inheritDoc}
	 */
	public int getUpdateCount()
	{
		// Zero even after executeUpdate, since no count is recorded.
		return 0;
	}
	/**
	 * {@inheritDoc}
	 */
	public int getFetchSize()
	{
		// The fetch size setter discards its input, so this stays zero.
		return 0;
	}
	/**
	 * {@inheritDoc}
	 */
	public ResultSetMetaData getMetaDataInfo()
	{
		// Null, so metadata consumers must guard against a missing descriptor.
		return null;
	}
	/**
	 * {@inheritDoc}
	 */
	public boolean hasResult()
	{
		// False means no pending result, which agrees with getResultSet returning null.
		return false;
	}
	/**
	 * {@inheritDoc}
	 */
	public int getResultType()
	{
		// Fixed zero; no result type is tracked.
		return 0;
	}
	/**
	 * {@inheritDoc}
	 */
	public ResultSet getResultSet()
	{
		// Null, paired with hasResult reporting false.
		return null;
	}
	/**
	 * {@inheritDoc}
	 */
	public int getMaxFieldSize()
	{
		// Zero because setMaxFieldSize stores nothing.
		return 0;
	}
	/**
	 * {@inheritDoc}
	 */
	public int getResultSetType()
	{
		// Fixed zero; no scroll type is kept.
		return 0;
	}
	/**
	 * {@inheritDoc}
	 */
	public int getLargeCount()
	{
		// Zero, matching the other count getters.
		return 0;
	}
	/**
	 * {@inheritDoc}
	 */
	public SQLWarning getWarningsInfo()
	{
		// Null signals no warnings; clearWarnings likewise has nothing to clear.
		return null;
	}
	/**
	 * {@inheritDoc}
	 */
	public void setArray(int parameterIndex, Array value)
	{
	}
	/**
	 * {@inheritDoc}
	 */
	public void setAsciiStreamWithLength(int parameterIndex, InputStream value, int length)
	{
	}
	/**
	 * {@inheritDoc}
	 */
	public void setBigDecimal(int parameterIndex, BigDecimal value)
	{
	}
	/**
	 * {@inheritDoc}
	 */
	public void setBinaryStream(int parameterIndex, InputStream value, int length)
	{
	}
	/**
	 * {@inheritDoc}
	 */
	public void setBlob(int parameterIndex, Blob value)
	{
	}
	/**
	 * {@inheritDoc}
	 */
	public void setBoolean(int parameterIndex, boolean value)
	{
	}
	/**
	 * {@inheritDoc}
	 */
	public void setByte(int parameterIndex, byte value)
	{
	}
	/**
	 * {@inheritDoc}
	 */
	public void setBytes(int parameterIndex, byte[] value)
	{
	}
	/**
	 * {@inheritDoc}
	 */
	public void setCharacterStream(int parameterIndex, Reader reader, int length)
	{
	}
	/**
	 * {@inheritDoc}
	 */
	public void setClob(int parameterIndex, Clob value)
	{
	}
	/**
	 * {@inheritDoc}
	 */
	public void setCursorName(String name)
	{
	}
	/**
	 * {@inheritDoc}
	 */
	public void setDate(int parameterIndex, Date value)
	{
	}
	/**
	 * {@inheritDoc}
	 */
	public void setDateWithCalendar(int parameterIndex, Date value, Calendar cal)
	{
	}
	/**
	 * {@inheritDoc}
	 */
	public void setDouble(int parameterIndex, double value)
	{
	}
	/**
	 * {@inheritDoc}
	 */
	public void setEscapeProcessing(boolean enable)
	{
	}
	/**
	 * {@inheritDoc}
	 */
	public void setFetchDirection(int direction)
	{
	}
	/**
	 * {@inheritDoc}
	 */
	public void setFetchSize(int rows)
	{
	}
	/**
	 * {@inheritDoc}
	 */
	public void setFloat(int parameterIndex, float value)
	{
	}
	/**
	 * {@inheritDoc}
	 */
	public void setInt(int parameterIndex, int value)
	{
	}
	/**
	 * {@inheritDoc}
	 */
	public void setLong(int parameterIndex, long value)
	{
	}
	/**
	 * {@inheritDoc}
	 */
	public void setMaxFieldSize(int max)
	{
	}
	/**
	 * {@inheritDoc}
	 */
	public void setMaxRows(int max)
	{
	}
	/**
	 * {@inheritDoc}
	 */
	public void setNull(int parameterIndex, int sqlType)
	{
	}
	/**
	 * {@inheritDoc}
	 */
	public void setNullWithTypeName(int parameterIndex, int sqlType, String typeName)
	{
	}
	/**
	 * {@inheritDoc}
	 */
	public void setObject(int parameterIndex, Object value)
	{
	}
	/**
	 * {@inheritDoc}
	 */
	public void setObjectWithScale(int parameterIndex, Object value, int targetSqlType)
	{
	}
	/**
	 * {@inheritDoc}
	 */
	public void setObjectWithScaleAndLength(int parameterIndex, Object value, int targetSqlType, int scale)
	{
	}
	/**
	 * {@inheritDoc}
	 */
	public void setQueryTimeout(int seconds)
	{
	}
	/**
	 * {@inheritDoc}
	 */
	public void setRef(int parameterIndex, Ref value)
	{
	}
	/**
	 * {@inheritDoc}
	 */
	public void setShort(int parameterIndex, short value)
	{
	}
	/**
	 * {@inheritDoc}
	 */
	public void setString(int parameterIndex, String value)
	{
	}
	/**
	 * {@inheritDoc}
	 */
	public void setTime(int parameterIndex, Time value)
	{
	}
	/**
	 * {@inheritDoc}
	 */
	public void setTimeWithCalendar(int parameterIndex, Time value, Calendar cal)
	{
	}
	/**
	 * {@inheritDoc}
	 */
	public void setTimestamp(int parameterIndex, Timestamp value)
	{
	}
	/**
	 * {@inheritDoc}
	 */
	public void setTimestampWithCalendar(int parameterIndex, Timestamp value, Calendar cal)
	{
	}
	/**
	 * {@inheritDoc}
	 */
	public void setUnicodeStreamWithLength(int parameterIndex, InputStream value, int length)
	{
	}
}
