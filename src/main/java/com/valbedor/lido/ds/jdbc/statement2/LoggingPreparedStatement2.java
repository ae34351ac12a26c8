/*
 * Stands in for a PreparedStatement: setters store values in a ParameterStack slot, and the
 * execute methods only log the SQL with those values written in place of each '?'. The constructor
 * counts the '?' marks to size the stack. addBatch pushes the current set and counts it, and
 * executeBatch pops and logs that many sets. toString renders either the current set or each
 * pending batch set. The connection-related methods from PreparedRequest do nothing.
 */
package com.valbedor.lido.ds.jdbc.statement2;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.NClob;
import java.sql.ParameterMetaData;
import java.sql.RowId;
import java.sql.SQLXML;
import java.net.URL;
import java.util.Calendar;

import com.valbedor.lido.ds.jdbc.statement.PreparedRequest;
import com.valbedor.lido.internal.trace.Logger;

/**
 *
 * A prepared statement that does not execute anything but logs the SQL
 * it is given, with the bound parameters substituted.
 *
 */

public class LoggingPreparedStatement2 extends RecordingStatement 
                                      implements PreparedStatement, PreparedRequest {


    /**
     *
     * The number of parameters.
     *
     */
    protected int paramCount;


    /**
     *
     * The parameter stack.
     *
     */
    private ParameterStack values;


    /**
     *
     * The SQL String with '?' signs.
     *
     */
    private String sql;


    /**
     *
     * The current size of the batch.
     *
     */
    private int batchSize;


    /**
     *
     * Constructs from supplied String.
     *
     */
    public LoggingPreparedStatement2(String sql) {
        // initParams has to run before any setter because it creates the stack.
        initParams(sql);
        this.sql=sql;
        batchSize = 0;
    }


    /**
     * There is no connection or statement here, so these methods have nothing to release, reload
     * or roll back.
     */
    public void release() {
    }


    public void reinitWithCapacity(Connection connection, String sql, int rowCapacity) {}


    public void rollback(){}

    public void apply(){}

    public void reinit(Connection connection, String sql) {}

  

    //
    // Implemented java.sql.PreparedStatement methods
    //


    public ResultSet executeQuery() {
        // Logs the current set at SQL level and returns no result set, since no query runs.
        String s = formatSql(values.getParameters());
        logger.log(Logger.SQL_LEVEL, s);
        return null;
    }


    public void addBatch() {
        // The pushed set is what executeBatch and toString read back, and batchSize records how
        // many there are.
        values.pushParameters();
        batchSize++;
    }


    public int[] executeBatch() {
        logger.log(Logger.SQL_LEVEL, "Execute Batch: "+batchSize);
        // Pops one set per counted batch, in the order ParameterStack returns them.
        for (int i=0; i<batchSize; i++) {
            String s = formatSql(values.popParameters());
            logger.log(Logger.SQL_LEVEL, "batch num = "+i+" "+s);
        }
        // The popped sets are gone, so the count goes with them even if the driver then fails.
        batchSize = 0;
        return null;
    }


    public void clearParameters() {
        // Only the current parameters are reset; saved batch sets and the batch count are kept.
        for (int i=0; i<paramCount; i++) {
            // Each of the paramCount slots is set to null, which formatSql prints as null.
            values.setValue(i, null);
        }
    }

    public void clearBatch() {
        // Resetting both the count and the stack keeps later toString and executeBatch calls from
        // reading old sets.
        super.clearBatch();
        batchSize = 0;
        values.clear();
    }

    public boolean execute() {
        String s = formatSql(values.getParameters());
        logger.log(Logger.SQL_LEVEL, s);
        return false;
    }


    public int executeUpdate() {
        String s = formatSql(values.getParameters());
        logger.log(Logger.SQL_LEVEL, s);
        // -1 because no rows were counted.
        return -1;
    }


    public ResultSetMetaData getMetaData() {
        return null;
    }


    public void setArray(int i, Array array) {
        // JDBC positions start at 1 and stack slots at 0, so setArray(1, a) fills slot 0.
        values.setValue(i-1, array);
    }


    public void setAsciiStream(int i, InputStream inputStream, int length) {
        values.setValue(i-1, inputStream);
    }


    public void setBigDecimal(int i, BigDecimal decimal) {
        values.setValue(i-1, decimal);
    }


    public void setBinaryStream(int i, InputStream inputStream, int length) {
	values.setValue(i-1, inputStream);
    }


    public void setBlob(int i, Blob blob) {
        values.setValue(i-1, blob);
    }


    public void setBoolean(int i, boolean b) {
        // Primitives are boxed so formatSql can print them with String.valueOf.
        values.setValue(i-1, new Boolean(b));
    }


    public void setByte(int i, byte b) {
        values.setValue(i-1, new Byte(b));
    }


    public void setBytes(int i, byte[] bytes) {
        values.setValue(i-1, bytes);
    }


    public void setCharacterStream(int i, Reader reader, int length) {
        values.setValue(i-1, reader);
    }


    public void setClob(int i, Clob clob) {
        values.setValue(i-1, clob);
    }


    public void setDate(int i, Date date) {
        values.setValue(i-1, date);
    }


    public void setDate(int i, Date date, Calendar calendar) {
        // The calendar is ignored and only the date is logged.
        values.setValue(i-1, date);
    }


    public void setDouble(int i, double b) {
        values.setValue(i-1, new Double(b));
    }


    public void setFloat(int i, float b) {
        values.setValue(i-1, new Float(b));
    }


    public void setInt(int i, int b) {
        values.setValue(i-1, new Integer(b));
    }


    public void setLong(int i, long b) {
        values.setValue(i-1, new Long(b));
    }


    public void setNull(int i, int sqlType) {
        // The SQL type is dropped, and the slot prints as null.
        values.setValue(i-1, null);
    }


    public void setNull(int i, int sqlType, String typeName) {
        values.setValue(i-1, null);
    }


    public void setObject(int i, Object object) {
        values.setValue(i-1, object);
    }


    public void setObject(int i, Object object, int targetSqlType) {
        values.setValue(i-1, object);
    }


    public void setObject(int i, Object object, int targetSqlType, int scale) {
        values.setValue(i-1, object);
    }


    public void setRef(int i, Ref ref) {
        values.setValue(i-1, ref);
    }


    public void setShort(int i, short b) {
        values.setValue(i-1, new Short(b));
    }


    public void setString(int i, String b) {
        values.setValue(i-1, b);
    }


    public void setTime(int i, Time time) {
        values.setValue(i-1, time);
    }


    public void setTime(int i, Time time, Calendar calendar) {
        values.setValue(i-1, time);
    }


    public void setTimestamp(int i, Timestamp timestamp) {
        values.setValue(i-1, timestamp);
    }


    public void setTimestamp(int i, Timestamp timestamp, Calendar calendar) {
        values.setValue(i-1, timestamp);
    }


    public void setUnicodeStream(int i, InputStream inputStream, int length) {
        values.setValue(i-1, inputStream);
    }



    /**
     *
     * Set the array size for the parameter values holder.
     *
     */
    private void initParams(String sql) {
        int numParams = 0;
        for (int i=0; i<sql.length(); i++) {
            // Every '?' counts, even inside a quoted literal, and formatSql replaces marks at the
            // same places, so the two counts match.
            if (sql.charAt(i) == '?') numParams++;
        }
        values = new ParameterStack(numParams);
        paramCount = numParams;
    }


    /**
     *
     * Return a formated SQL string.
     *
     */
    public String toString() {
        StringBuffer stmt = new StringBuffer();

        // Without a batch the current set is shown; otherwise the text from super.toString is
        // followed by one line per pending set.
        if (batchSize == 0) {
            String s = formatSql(values.getParameters());
            stmt.append(s);
        } else {
            stmt.append(super.toString());
            String separator = "\n";
            for (int i=0; i<batchSize; i++) {
                // Peeking leaves the sets on the stack, so printing does not consume the batch.
                String s = formatSql(values.peekParameters(i));
                stmt.append(separator).append(s);
            }
        }

        return stmt.toString();
    }


    /**
     *
     * Write the SQL String with taking into account the given parameters.
     *
     */
    private String formatSql(Object[] params) {
        StringBuffer stmt = new StringBuffer(sql);
        StringBuffer formatedSql = new StringBuffer();

        int current = 0;
        for (int i=0; i<stmt.length(); i++) {
            char c = stmt.charAt(i);
            if (c == '?') {
                // Parameters fill the marks in order: "a=? and b=?" with {5, "x"} becomes "a=5 and
                // b='x'".
                Object o = params[current];
                String s = String.valueOf(o);
                // Only values whose class is exactly String get quotes, so a Character or a Date
                // is printed bare.
                if ((o != null) && (o.getClass() == String.class)) {
                    s = new StringBuffer()
                        .append("'")
                        .append(s)
                        .append("'")
                            .toString();
                }
                formatedSql.append(s);
                current ++;
            } else {
                formatedSql.append(c);
            }
        }

        return formatedSql.toString();

    }


    //
    // JDBC 3 and 4 methods: values are kept for the log like the setters above.
    //

    public void setURL(int i, URL url) {
        // The URL is kept for the log in the same 0-based slot.
        values.setValue(i-1, url);
    }

    public ParameterMetaData getParameterMetaData() {
        // No metadata exists because nothing is prepared on a database.
        return null;
    }

    public void setRowId(int i, RowId rowId) {
        values.setValue(i-1, rowId);
    }

    public void setNString(int i, String s) {
        values.setValue(i-1, s);
    }

    public void setNCharacterStream(int i, Reader reader, long length) {
        values.setValue(i-1, reader);
    }

    public void setNCharacterStream(int i, Reader reader) {
        values.setValue(i-1, reader);
    }

    public void setNClob(int i, NClob nclob) {
        values.setValue(i-1, nclob);
    }

    public void setNClob(int i, Reader reader, long length) {
        values.setValue(i-1, reader);
    }

    public void setNClob(int i, Reader reader) {
        values.setValue(i-1, reader);
    }

    public void setClob(int i, Reader reader, long length) {
        values.setValue(i-1, reader);
    }

    public void setClob(int i, Reader reader) {
        values.setValue(i-1, reader);
    }

    public void setBlob(int i, InputStream inputStream, long length) {
        values.setValue(i-1, inputStream);
    }

    public void setBlob(int i, InputStream inputStream) {
        values.setValue(i-1, inputStream);
    }

    public void setSQLXML(int i, SQLXML xml) {
        values.setValue(i-1, xml);
    }

    public void setAsciiStream(int i, InputStream inputStream, long length) {
        values.setValue(i-1, inputStream);
    }

    public void setAsciiStream(int i, InputStream inputStream) {
        values.setValue(i-1, inputStream);
    }

    public void setBinaryStream(int i, InputStream inputStream, long length) {
        values.setValue(i-1, inputStream);
    }

    public void setBinaryStream(int i, InputStream inputStream) {
        values.setValue(i-1, inputStream);
    }

    public void setCharacterStream(int i, Reader reader, long length) {
        values.setValue(i-1, reader);
    }

    public void setCharacterStream(int i, Reader reader) {
        values.setValue(i-1, reader);
    }
}
