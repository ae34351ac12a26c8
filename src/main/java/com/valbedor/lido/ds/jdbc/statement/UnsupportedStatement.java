/*
 * Blocks the query, update, execute, batch, metadata and parameter-setting methods for statement
 * classes built on it: each override here throws UnsupportedOperationException with a message
 * naming the method and the runtime class. Because the class is abstract it is only instantiated
 * through subclasses, so getClass() in every message reports the concrete subclass, which shows
 * which statement type was misused. The exception is unchecked, so none of these methods declare
 * it, and a subclass that needs one of these operations must override it again.
 */
package com.valbedor.lido.ds.jdbc.statement;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;

/**
 * Disables some non JDO features for generated statements.
 */
public abstract class UnsupportedStatement extends DefaultStatement
{
	/**
	 * Usage forbiden
	 */
	public ResultSet executeQuery()
	{
		// Running a query through this type fails at once; no statement is contacted before the
		// throw.
		throw new UnsupportedOperationException(
			"[UnsupportedOpStatement::executeQuery] This method should not be used in this class "
				+ this.getClass());
	}
	/**
	 * Usage forbiden
	 */
	public int executeUpdate()
	{
		// An update call fails before any row could be changed, so no partial write results.
		throw new UnsupportedOperationException(
			"[UnsupportedOpStatement::executeUpdate] This method should not be used in this class "
				+ this.getClass());
	}
	/**
	 * Usage forbiden
	 */
	public void clearParameters()
	{
		// Clearing parameters is refused too, so even a reset attempt is reported as misuse.
		throw new UnsupportedOperationException(
			"[UnsupportedOpStatement::clearParameters] This method should not be used in this class "
				+ this.getClass());
	}
	/**
	 * Usage forbiden
	 */
	public void setNull(int parameterIndex, int sqlType)
	{
		// The two-argument setNull shares its message tag with the three-argument overload further
		// down.
		throw new UnsupportedOperationException(
			"[UnsupportedOpStatement::setNull] This method should not be used in this class "
				+ this.getClass());
	}
	/**
	 * Usage forbiden
	 */
	public void setBoolean(int parameterIndex, boolean x)
	{
		// Each typed setter below throws whatever the index or value, so a bad index produces this
		// exception rather than a database error.
		throw new UnsupportedOperationException(
			"[UnsupportedOpStatement::setBoolean] This method should not be used in this class "
				+ this.getClass());
	}
	/**
	 * Usage forbiden
	 */
	public void setByte(int parameterIndex, byte x)
	{
		// Byte values are rejected without being stored.
		throw new UnsupportedOperationException(
			"[UnsupportedOpStatement::setByte] This method should not be used in this class "
				+ this.getClass());
	}
	/**
	 * Usage forbiden
	 */
	public void setShort(int parameterIndex, short x)
	{
		// Short values follow the same rule; the index is never checked.
		throw new UnsupportedOperationException(
			"[UnsupportedOpStatement::setShort] This method should not be used in this class "
				+ this.getClass());
	}
	/**
	 * Usage forbiden
	 */
	public void setInt(int parameterIndex, int x)
	{
		// The int setter fails the same way; nothing is bound.
		throw new UnsupportedOperationException(
			"[UnsupportedOpStatement::setInt] This method should not be used in this class "
				+ this.getClass());
	}
	/**
	 * Usage forbiden
	 */
	public void setLong(int parameterIndex, long x)
	{
		// Long values are refused, even for zero or negative indexes.
		throw new UnsupportedOperationException(
			"[UnsupportedOpStatement::setLong] This method should not be used in this class "
				+ this.getClass());
	}
	/**
	 * Usage forbiden
	 */
	public void setFloat(int parameterIndex, float x)
	{
		// The float setter throws before any conversion.
		throw new UnsupportedOperationException(
			"[UnsupportedOpStatement::setFloat] This method should not be used in this class "
				+ this.getClass());
	}
	/**
	 * Usage forbiden
	 */
	public void setDouble(int parameterIndex, double x)
	{
		// The double setter throws in the same way.
		throw new UnsupportedOperationException(
			"[UnsupportedOpStatement::setDouble] This method should not be used in this class "
				+ this.getClass());
	}
	/**
	 * Usage forbiden
	 */
	public void setBigDecimal(int parameterIndex, BigDecimal x)
	{
		// BigDecimal values, null included, are rejected; the argument is never read.
		throw new UnsupportedOperationException(
			"[UnsupportedOpStatement::setBigDecimal] This method should not be used in this class "
				+ this.getClass());
	}
	/**
	 * Usage forbiden
	 */
	public void setString(int parameterIndex, String x)
	{
		// A null string is rejected like any other, since the argument is not inspected.
		throw new UnsupportedOperationException(
			"[UnsupportedOpStatement::setString] This method should not be used in this class "
				+ this.getClass());
	}
	/**
	 * Usage forbiden
	 */
	public void setBytes(int parameterIndex, byte[] x)
	{
		// The byte array is not copied or read before the throw.
		throw new UnsupportedOperationException(
			"[UnsupportedOpStatement::setBytes] This method should not be used in this class "
				+ this.getClass());
	}
	/**
	 * Usage forbiden
	 */
	public void setDate(int parameterIndex, Date x)
	{
		// Date setter without a calendar; the calendar form below has the same tag.
		throw new UnsupportedOperationException(
			"[UnsupportedOpStatement::setDate] This method should not be used in this class "
				+ this.getClass());
	}
	/**
	 * Usage forbiden
	 */
	public void setTime(int parameterIndex, Time x)
	{
		// Time setter without a calendar; it shares its tag with the calendar overload.
		throw new UnsupportedOperationException(
			"[UnsupportedOpStatement::setTime] This method should not be used in this class "
				+ this.getClass());
	}
	/**
	 * Usage forbiden
	 */
	public void setTimestamp(int parameterIndex, Timestamp x)
	{
		// Timestamp setter; it shares its tag with the calendar overload below.
		throw new UnsupportedOperationException(
			"[UnsupportedOpStatement::setTimestamp] This method should not be used in this class "
				+ this.getClass());
	}
	/**
	 * Usage forbiden
	 */
	public void setAsciiStream(int parameterIndex, InputStream x, int length)
	{
		// The stream is neither read nor closed, so the caller still owns it after the exception.
		throw new UnsupportedOperationException(
			"[UnsupportedOpStatement::setAsciiStream] This method should not be used in this class "
				+ this.getClass());
	}
	/**
	 * Usage forbiden
	 */
	public void setUnicodeStream(int parameterIndex, InputStream x, int length)
	{
		// The same stream rule as setAsciiStream applies: the input is left untouched.
		throw new UnsupportedOperationException(
			"[UnsupportedOpStatement::setUnicodeStream] This method should not be used in this class "
				+ this.getClass());
	}
	/**
	 * Usage forbiden
	 */
	public void setBinaryStream(int parameterIndex, InputStream x, int length)
	{
		// The binary stream is left untouched and the length argument is ignored.
		throw new UnsupportedOperationException(
			"[UnsupportedOpStatement::setBinaryStream] This method should not be used in this class "
				+ this.getClass());
	}
	/**
	 * Usage forbiden
	 */
	public void setObject(int parameterIndex, Object x, int targetSqlType, int scale)
	{
		// All three setObject overloads use the same tag, so the message does not tell which one
		// was called; the stack trace does.
		throw new UnsupportedOperationException(
			"[UnsupportedOpStatement::setObject] This method should not be used in this class "
				+ this.getClass());
	}
	/**
	 * Usage forbiden
	 */
	public void setObject(int parameterIndex, Object x, int targetSqlType)
	{
		// The target SQL type is ignored before the throw.
		throw new UnsupportedOperationException(
			"[UnsupportedOpStatement::setObject] This method should not be used in this class "
				+ this.getClass());
	}
	/**
	 * Usage forbiden
	 */
	public void setObject(int parameterIndex, Object x)
	{
		// Plain setObject is refused for any value, null included.
		throw new UnsupportedOperationException(
			"[UnsupportedOpStatement::setObject] This method should not be used in this class "
				+ this.getClass());
	}
	/**
	 * Usage forbiden
	 */
	public boolean execute()
	{
		// Generic execute is refused alongside executeQuery and executeUpdate.
		throw new UnsupportedOperationException(
			"[UnsupportedOpStatement::execute] This method should not be used in this class "
				+ this.getClass());
	}
	/**
	 * Usage forbiden
	 */
	public void addBatch()
	{
		// Adding to a batch throws, so batches cannot be built through this addBatch.
		throw new UnsupportedOperationException(
			"[UnsupportedOpStatement::addBatch] This method should not be used in this class "
				+ this.getClass());
	}
	/**
	 * Usage forbiden
	 */
	public void setCharacterStream(int parameterIndex, Reader reader, int length)
	{
		// The reader is neither read nor closed; the caller keeps responsibility for it.
		throw new UnsupportedOperationException(
			"[UnsupportedOpStatement::setCharacterStream] This method should not be used in this class "
				+ this.getClass());
	}
	/**
	 * Usage forbiden
	 */
	public void setRef(int i, Ref x)
	{
		// The Ref setter takes index i but, like the others, never checks it.
		throw new UnsupportedOperationException(
			"[UnsupportedOpStatement::setRef] This method should not be used in this class "
				+ this.getClass());
	}
	/**
	 * Usage forbiden
	 */
	public void setBlob(int i, Blob x)
	{
		// The Blob is not read before the throw.
		throw new UnsupportedOperationException(
			"[UnsupportedOpStatement::setBlob] This method should not be used in this class "
				+ this.getClass());
	}
	/**
	 * Usage forbiden
	 */
	public void setClob(int i, Clob x)
	{
		// The Clob is not read before the throw.
		throw new UnsupportedOperationException(
			"[UnsupportedOpStatement::setClob] This method should not be used in this class "
				+ this.getClass());
	}
	/**
	 * Usage forbiden
	 */
	public void setArray(int i, Array x)
	{
		// The Array setter is refused the same way.
		throw new UnsupportedOperationException(
			"[UnsupportedOpStatement::setArray] This method should not be used in this class "
				+ this.getClass());
	}
	/**
	 * Usage forbiden
	 */
	public void setDate(int parameterIndex, Date x, Calendar cal)
	{
		// Calendar overload of setDate; the calendar is not consulted.
		throw new UnsupportedOperationException(
			"[UnsupportedOpStatement::setDate] This method should not be used in this class "
				+ this.getClass());
	}
	/**
	 * Usage forbiden
	 */
	public void setTime(int parameterIndex, Time x, Calendar cal)
	{
		// Calendar overload of setTime; the calendar is ignored.
		throw new UnsupportedOperationException(
			"[UnsupportedOpStatement::setTime] This method should not be used in this class "
				+ this.getClass());
	}
	/**
	 * Usage forbiden
	 */
	public void setTimestamp(int parameterIndex, Timestamp x, Calendar cal)
	{
		// Calendar overload of setTimestamp; it shares its tag with the simpler form.
		throw new UnsupportedOperationException(
			"[UnsupportedOpStatement::setTimestamp] This method should not be used in this class "
				+ this.getClass());
	}
	/**
	 * Usage forbiden
	 */
	public void setNull(int paramIndex, int sqlType, String typeName)
	{
		// Three-argument setNull; its tag matches the two-argument form, so only the stack trace
		// tells them apart.
		throw new UnsupportedOperationException(
			"[UnsupportedOpStatement::setNull] This method should not be used in this class "
				+ this.getClass());
	}
	/**
	 * Usage forbiden
	 */
	public ResultSetMetaData getMetaData()
	{
		// Metadata is refused too, so no column description is available from this type.
		throw new UnsupportedOperationException(
			"[BatchedPreparedStatement::getMetaData] This method should not be used in this class "
				+ this.getClass());
	}

}
