package com.valbedor.lido.ds.jdbc.statement;

import java.sql.Date;
import java.sql.ResultSet;
import java.sql.Time;
import java.sql.Timestamp;

/**
 * Defines contract for prepared request useful types for request
 * caching use case.
 */
public interface PreparedRequest extends Reinitializable
{
	/**
	 * rolling back and cleaning prepared statement for later use.
	 */
	void rollback();
	/**
	 * applying or not request for later use.
	 */
	void apply();
	/**
	 * @see java.sql.Statement#executeQuery()
	 * @return the resultset
	 */
	ResultSet executeQuery();
	/**
	 *
	 * @return the number of rows for update
	 */
	int executeUpdate();
	/**
	 * see JDBC interface for explaination
	 */
	void clearParameters();
	/**
	 * see JDBC interface for explanation
	 * 
	 * @param parameterIndex the parameter position index.
	 * @param x the value
	 */
	void setBoolean(int parameterIndex, boolean x);
	/**
	 * see JDBC interface for explanation
	 * 
	 * @param parameterIndex the parameter position index.
	 * @param x the value
	 */
	void setByte(int parameterIndex, byte x);
	/**
	 * see JDBC interface for explanation
	 * 
	 * @param parameterIndex the parameter position index.
	 * @param x the value
	 */
	void setBytes(int parameterIndex, byte[] x);
	/**
	 * see JDBC interface for explanation
	 * 
	 * @param parameterIndex the parameter position index.
	 * @param x the value
	 */
	void setDate(int parameterIndex, Date x);
	/**
	 * see JDBC interface for explanation
	 * 
	 * @param parameterIndex the parameter position index.
	 * @param x the value
	 */
	void setDouble(int parameterIndex, double x);
	/**
	 * see JDBC interface for explanation
	 * 
	 * @param parameterIndex the parameter position index.
	 * @param x the value
	 */
	void setFloat(int parameterIndex, float x);
	/**
	 * see JDBC interface for explanation
	 * 
	 * @param parameterIndex the parameter position index.
	 * @param x the value
	 */
	void setInt(int parameterIndex, int x);
	/**
	 * see JDBC interface for explanation
	 * 
	 * @param parameterIndex the parameter position index.
	 * @param x the value
	 */
	void setLong(int parameterIndex, long x);
	/**
	 * see JDBC interface for explanation
	 * 
	 * @param parameterIndex the parameter position index.
	 * @param sqlType the sql type
	 */
	void setNull(int parameterIndex, int sqlType);
	/**
	 * see JDBC interface for explanation
	 * 
	 * @param parameterIndex the parameter position index.
	 * @param x the value
	 */
	void setObject(int parameterIndex, Object x);
	/**
	 * see JDBC interface for explanation
	 * 
	 * @param parameterIndex the parameter position index.
	 * @param x the value
	 */
	void setShort(int parameterIndex, short x);
	/**
	 * see JDBC interface for explanation
	 * 
	 * @param parameterIndex the parameter position index.
	 * @param x the value
	 */
	void setString(int parameterIndex, String x);
	/**
	 * see JDBC interface for explanation
	 * 
	 * @param parameterIndex the parameter position index.
	 * @param x the value
	 */
	void setTime(int parameterIndex, Time x);
	/**
	 * see JDBC interface for explanation
	 * 
	 * @param parameterIndex the parameter position index.
	 * @param x the value
	 */
	void setTimestamp(int parameterIndex, Timestamp x);

}
