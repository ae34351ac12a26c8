/*
 * Wraps a driver PreparedStatement so that binding and execute calls go both to that driver object
 * and to a LoggingPreparedStatement2 recorder created from the SQL string given to the
 * constructor. The constructor hands that recorder to LoggingStatement, so inherited calls that
 * carry SQL text or batches and the prepared-statement calls here all write to one shared
 * recorder, whose text toString returns. Most setters call the driver and then the recorder. The
 * execute methods, addBatch, clearParameters and setArray call the recorder first. Extras such as
 * calendars, type names, target types and scales reach only the driver, and the metadata getters
 * never touch the recorder.
 */
package com.valbedor.lido.ds.jdbc.statement2;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.NClob;
import java.sql.ParameterMetaData;
import java.sql.RowId;
import java.sql.SQLXML;
import java.net.URL;
import java.util.Calendar;

/**
 * Prepared statement wrapper that records the SQL and its parameters alongside the delegate.
 */
public class LoggingPreparedStatement extends LoggingStatement implements PreparedStatement {
    /**
     * Kept beside the inherited delegate so prepared-only calls need no cast.
     */
    protected PreparedStatement preparedDelegate;
    /**
     * Once the constructor ends, this is the same object the superclass uses as its recorder, so
     * its type must be a RecordingStatement for setRecorder to accept it. It is held here under
     * its own type so prepared-only calls such as setInt or clearParameters need no cast.
     */
    private LoggingPreparedStatement2 paramRecorder;

    /**
     * super builds a default recorder, which is swapped at once so plain Statement calls reach the
     * same recorder as parameter calls.
     */
    public LoggingPreparedStatement(String sql, PreparedStatement delegate) {
        super(delegate);
        // Built from the sql argument alone. Nothing reads the SQL back from the delegate, so the
        // recorded text is whatever the caller passed here, even if the delegate was prepared from
        // other text.
        this.paramRecorder = new LoggingPreparedStatement2(sql);
        super.setRecorder(paramRecorder);
        this.preparedDelegate = delegate;
    }

    /**
     * Execute calls record before delegating, so the run is logged even if the driver fails.
     */
    public ResultSet executeQuery() throws SQLException {
        // The recorder gets no SQL here; for the no-argument execute methods it has only what it
        // received at construction and through the setters.
        paramRecorder.executeQuery();
        return preparedDelegate.executeQuery();
    }


    public void addBatch() throws SQLException {
        // Recorder first, then driver, the reverse of the setters: if the driver rejects the
        // batch, the recorder's addBatch has already run.
        paramRecorder.addBatch();
        preparedDelegate.addBatch();
    }

    public void clearParameters() throws SQLException {
        // The recorder is cleared before the driver, so if the driver throws, the recorder has
        // already run its clearParameters while the driver may still hold the old values.
        paramRecorder.clearParameters();
        preparedDelegate.clearParameters();
    }

    public boolean execute() throws SQLException {
        // Same order as executeQuery; the driver's boolean result is returned unchanged.
        paramRecorder.execute();
        return preparedDelegate.execute();
    }

    public int executeUpdate() throws SQLException {
        // Only the driver's row count is returned to the caller.
        paramRecorder.executeUpdate();
        return preparedDelegate.executeUpdate();
    }

    public ResultSetMetaData getMetaData() throws SQLException {
        // Not recorded; this call reaches only the driver.
        return preparedDelegate.getMetaData();
    }

    public void setArray(int i, Array a) throws SQLException {
        // Unlike the other setters, the recorder runs before the driver here, so an array the
        // driver then rejects has still been passed to the recorder.
        paramRecorder.setArray(i, a);
        preparedDelegate.setArray(i, a);
    }

    /**
     * Only the delegate gets this stream; the recorder sees nothing for this index.
     */
    public void setAsciiStream(int i, InputStream inputStream, int i1) throws SQLException {
        // The long-length and length-free setAsciiStream overloads further down do pass the stream
        // to the recorder; only this int-length one skips it.
        preparedDelegate.setAsciiStream(i, inputStream, i1);
    }

    /**
     * Setters call the driver first, so a value it rejects with an exception is never recorded.
     */
    public void setBigDecimal(int i, BigDecimal a) throws SQLException {
        preparedDelegate.setBigDecimal(i, a);
        paramRecorder.setBigDecimal(i, a);
    }

    public void setBinaryStream(int i, InputStream inputStream, int i1) throws SQLException {
        preparedDelegate.setBinaryStream(i, inputStream, i1);
        // The recorder gets the same stream object and int length as the driver, after the
        // driver's call has returned.
        paramRecorder.setBinaryStream(i, inputStream, i1);
    }

    public void setBlob(int i, Blob blob) throws SQLException {
        preparedDelegate.setBlob(i, blob);
        paramRecorder.setBlob(i, blob);
    }

    public void setBoolean(int i, boolean b) throws SQLException {
        preparedDelegate.setBoolean(i, b);
        paramRecorder.setBoolean(i, b);
    }

    public void setByte(int i, byte b) throws SQLException {
        preparedDelegate.setByte(i, b);
        paramRecorder.setByte(i, b);
    }

    public void setBytes(int i, byte[] bytes) throws SQLException {
        preparedDelegate.setBytes(i, bytes);
        paramRecorder.setBytes(i, bytes);
    }

    public void setCharacterStream(int i, Reader reader, int i1) throws SQLException {
        preparedDelegate.setCharacterStream(i, reader, i1);
        paramRecorder.setCharacterStream(i, reader, i1);
    }

    public void setClob(int i, Clob clob) throws SQLException {
        preparedDelegate.setClob(i, clob);
        paramRecorder.setClob(i, clob);
    }

    public void setDate(int i, Date date) throws SQLException {
        preparedDelegate.setDate(i, date);
        paramRecorder.setDate(i, date);
    }

    /**
     * The recorder gets only the date; the calendar reaches only the driver.
     */
    public void setDate(int i, Date date, Calendar calendar) throws SQLException {
        preparedDelegate.setDate(i, date, calendar);
        paramRecorder.setDate(i, date);
    }

    public void setDouble(int i, double v) throws SQLException {
        preparedDelegate.setDouble(i, v);
        paramRecorder.setDouble(i, v);
    }

    public void setFloat(int i, float v) throws SQLException {
        preparedDelegate.setFloat(i, v);
        paramRecorder.setFloat(i, v);
    }

    public void setInt(int i, int i1) throws SQLException {
        preparedDelegate.setInt(i, i1);
        paramRecorder.setInt(i, i1);
    }

    public void setLong(int i, long l) throws SQLException {
        preparedDelegate.setLong(i, l);
        paramRecorder.setLong(i, l);
    }

    public void setNull(int i, int i1) throws SQLException {
        preparedDelegate.setNull(i, i1);
        // i1 is the java.sql.Types code the driver uses to type the null, and the recorder gets
        // the same code.
        paramRecorder.setNull(i, i1);
    }

    /**
     * The type name goes only to the driver; the recorder sees index and SQL type.
     */
    public void setNull(int i, int i1, String s) throws SQLException {
        preparedDelegate.setNull(i, i1, s);
        paramRecorder.setNull(i, i1);
    }

    public void setObject(int i, Object object) throws SQLException {
        preparedDelegate.setObject(i, object);
        paramRecorder.setObject(i, object);
    }

    /**
     * Target type and scale reach only the driver; the recorder keeps the bare object.
     */
    public void setObject(int i, Object object, int i1) throws SQLException {
        preparedDelegate.setObject(i, object, i1);
        paramRecorder.setObject(i, object);
    }

    public void setObject(int i, Object object, int i1, int i2) throws SQLException {
        preparedDelegate.setObject(i, object, i1, i2);
        // Here i2 adds the scale, or the length for streams and readers, that JDBC defines for
        // this overload. Like i1, it goes only to the driver.
        paramRecorder.setObject(i, object);
    }

    public void setRef(int i, Ref ref) throws SQLException {
        preparedDelegate.setRef(i, ref);
        paramRecorder.setRef(i, ref);
    }

    // the recorder keeps short values as longs
    public void setShort(int i, short i1) throws SQLException {
        preparedDelegate.setShort(i, i1);
        // Widening keeps the value and sign, e.g. (short) -7 reaches the recorder as -7L; only the
        // recorder method used differs from the driver's.
        paramRecorder.setLong(i, i1);
    }

    public void setString(int i, String s) throws SQLException {
        preparedDelegate.setString(i, s);
        paramRecorder.setString(i, s);
    }

    public void setTime(int i, Time time) throws SQLException {
        preparedDelegate.setTime(i, time);
        paramRecorder.setTime(i, time);
    }

    public void setTime(int i, Time time, Calendar calendar) throws SQLException {
        preparedDelegate.setTime(i, time, calendar);
        // As with setDate, the calendar reaches only the driver, and the recorder sees only the
        // time.
        paramRecorder.setTime(i, time);
    }

    public void setTimestamp(int i, Timestamp timestamp) throws SQLException {
        preparedDelegate.setTimestamp(i, timestamp);
        paramRecorder.setTimestamp(i, timestamp);
    }

    public void setTimestamp(int i, Timestamp timestamp, Calendar calendar) throws SQLException {
        preparedDelegate.setTimestamp(i, timestamp, calendar);
        // The calendar is left out of the recorder call here too; only the timestamp is passed on.
        paramRecorder.setTimestamp(i, timestamp);
    }

    public void setUnicodeStream(int i, InputStream inputStream, int i1) throws SQLException {
        preparedDelegate.setUnicodeStream(i, inputStream, i1);
        // The stream and its int length both reach the recorder, unlike the int-length
        // setAsciiStream above.
        paramRecorder.setUnicodeStream(i, inputStream, i1);
    }

    /**
     * The recorder's text, which holds the SQL and the parameters given to it.
     */
    public String toString() {
        // The delegate's own toString is never consulted, so the output depends only on what
        // reached the recorder.
        return paramRecorder.toString();
    }


    //
    // JDBC 3 and 4 methods: driver first, then the recorder, as above.
    //

    public void setURL(int i, URL url) throws SQLException {
        preparedDelegate.setURL(i, url);
        paramRecorder.setURL(i, url);
    }

    public ParameterMetaData getParameterMetaData() throws SQLException {
        // Like getMetaData, this is answered by the driver alone.
        return preparedDelegate.getParameterMetaData();
    }

    public void setRowId(int i, RowId rowId) throws SQLException {
        preparedDelegate.setRowId(i, rowId);
        paramRecorder.setRowId(i, rowId);
    }

    public void setNString(int i, String s) throws SQLException {
        preparedDelegate.setNString(i, s);
        paramRecorder.setNString(i, s);
    }

    public void setNCharacterStream(int i, Reader reader, long length) throws SQLException {
        preparedDelegate.setNCharacterStream(i, reader, length);
        paramRecorder.setNCharacterStream(i, reader, length);
    }

    public void setNCharacterStream(int i, Reader reader) throws SQLException {
        preparedDelegate.setNCharacterStream(i, reader);
        paramRecorder.setNCharacterStream(i, reader);
    }

    public void setNClob(int i, NClob nclob) throws SQLException {
        preparedDelegate.setNClob(i, nclob);
        paramRecorder.setNClob(i, nclob);
    }

    public void setNClob(int i, Reader reader, long length) throws SQLException {
        preparedDelegate.setNClob(i, reader, length);
        paramRecorder.setNClob(i, reader, length);
    }

    public void setNClob(int i, Reader reader) throws SQLException {
        preparedDelegate.setNClob(i, reader);
        paramRecorder.setNClob(i, reader);
    }

    public void setClob(int i, Reader reader, long length) throws SQLException {
        preparedDelegate.setClob(i, reader, length);
        paramRecorder.setClob(i, reader, length);
    }

    public void setClob(int i, Reader reader) throws SQLException {
        preparedDelegate.setClob(i, reader);
        paramRecorder.setClob(i, reader);
    }

    public void setBlob(int i, InputStream inputStream, long length) throws SQLException {
        preparedDelegate.setBlob(i, inputStream, length);
        paramRecorder.setBlob(i, inputStream, length);
    }

    public void setBlob(int i, InputStream inputStream) throws SQLException {
        preparedDelegate.setBlob(i, inputStream);
        paramRecorder.setBlob(i, inputStream);
    }

    public void setSQLXML(int i, SQLXML xml) throws SQLException {
        preparedDelegate.setSQLXML(i, xml);
        paramRecorder.setSQLXML(i, xml);
    }

    public void setAsciiStream(int i, InputStream inputStream, long length) throws SQLException {
        preparedDelegate.setAsciiStream(i, inputStream, length);
        // Unlike the int-length overload above, this one reaches the recorder too, with the length
        // as a long.
        paramRecorder.setAsciiStream(i, inputStream, length);
    }

    public void setAsciiStream(int i, InputStream inputStream) throws SQLException {
        preparedDelegate.setAsciiStream(i, inputStream);
        paramRecorder.setAsciiStream(i, inputStream);
    }

    public void setBinaryStream(int i, InputStream inputStream, long length) throws SQLException {
        preparedDelegate.setBinaryStream(i, inputStream, length);
        paramRecorder.setBinaryStream(i, inputStream, length);
    }

    public void setBinaryStream(int i, InputStream inputStream) throws SQLException {
        preparedDelegate.setBinaryStream(i, inputStream);
        // Length-free form: the recorder, like the driver, gets no length for this stream.
        paramRecorder.setBinaryStream(i, inputStream);
    }

    public void setCharacterStream(int i, Reader reader, long length) throws SQLException {
        preparedDelegate.setCharacterStream(i, reader, length);
        paramRecorder.setCharacterStream(i, reader, length);
    }

    public void setCharacterStream(int i, Reader reader) throws SQLException {
        preparedDelegate.setCharacterStream(i, reader);
        // The reader reaches the recorder only after the driver's call returns without throwing.
        paramRecorder.setCharacterStream(i, reader);
    }
}
