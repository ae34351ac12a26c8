/*
 * Wraps a JDBC Statement so that SQL passing through it is also handed to a RecordingStatement.
 * Calls that carry SQL, together with addBatch, clearBatch, executeBatch and close, go to the
 * recorder first and then to the wrapped statement; all other calls are forwarded unchanged.
 * Because the recorder runs first, the SQL is recorded even when the wrapped statement then
 * throws. An exception from the recorder stops the call before it reaches the wrapped statement.
 * toString exposes the recorder's text.
 */
package com.valbedor.lido.ds.jdbc.statement2;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;

/**
 * Statement wrapper that passes the executed SQL to a recorder before delegating.
 */
public class LoggingStatement implements Statement {
    private Statement delegate;
    /**
     * Each wrapper starts with its own new recorder; subclasses may replace it through
     * setRecorder.
     */
    private RecordingStatement recorder;

    /**
     * Neither argument is checked, so a null delegate only fails with NullPointerException on the
     * first forwarded call.
     */
    public LoggingStatement(Statement delegate) {
        this.delegate = delegate;
        this.recorder = new RecordingStatement();
    }

    /**
     * Replaces the recorder for all later calls; SQL recorded by the previous one stays in that
     * object and no longer shows in toString.
     */
    protected void setRecorder(RecordingStatement recorder) {
        this.recorder = null;
        this.recorder = recorder;
    }

    public void addBatch(String s) throws SQLException {
        recorder.addBatch(s);
        delegate.addBatch(s);
    }

    /**
     * cancel and clearWarnings carry no SQL and are not recorded.
     */
    public void cancel() throws SQLException {
        delegate.cancel();
    }

    public void clearBatch() throws SQLException {
        recorder.clearBatch();
        delegate.clearBatch();
    }

    public void clearWarnings() throws SQLException {
        delegate.clearWarnings();
    }

    /**
     * The recorder is closed before the wrapped statement; if closing it throws, the wrapped
     * statement stays open.
     */
    public void close() throws SQLException {
        recorder.close();
        delegate.close();
    }

    /**
     * execute, executeQuery and executeUpdate each record the SQL under the matching recorder
     * method before running it.
     */
    public boolean execute(String s) throws SQLException {
        recorder.execute(s);
        return delegate.execute(s);
    }

    /**
     * The recorder is told about the batch run without any arguments, before the wrapped statement
     * executes it.
     */
    public int[] executeBatch() throws SQLException {
        recorder.executeBatch();
        return delegate.executeBatch();

    }

    public ResultSet executeQuery(String s) throws SQLException {
        recorder.executeQuery(s);
        return delegate.executeQuery(s);
    }

    public int executeUpdate(String s) throws SQLException {
        recorder.executeUpdate(s);
        return delegate.executeUpdate(s);
    }

    /**
     * Returns the wrapped statement's connection itself, not a logging wrapper around it.
     */
    public Connection getConnection() throws SQLException {
        return delegate.getConnection();
    }

    public int getFetchDirection() throws SQLException {
        return delegate.getFetchDirection();
    }

    public int getFetchSize() throws SQLException {
        return delegate.getFetchSize();
    }

    public int getMaxFieldSize() throws SQLException {
        return delegate.getMaxFieldSize();
    }

    public int getMaxRows() throws SQLException {
        return delegate.getMaxRows();
    }

    public boolean getMoreResults() throws SQLException {
        return delegate.getMoreResults();
    }

    public int getQueryTimeout() throws SQLException {
        return delegate.getQueryTimeout();
    }

    /**
     * Result sets likewise come straight from the wrapped statement.
     */
    public ResultSet getResultSet() throws SQLException {
        return delegate.getResultSet();
    }

    public int getResultSetConcurrency() throws SQLException {
        return delegate.getResultSetConcurrency();
    }

    public int getResultSetType() throws SQLException {
        return delegate.getResultSetType();
    }

    public int getUpdateCount() throws SQLException {
        return delegate.getUpdateCount();
    }

    public SQLWarning getWarnings() throws SQLException {
        return delegate.getWarnings();
    }

    public void setCursorName(String s) throws SQLException {
        delegate.setCursorName(s);
    }

    public void setEscapeProcessing(boolean b) throws SQLException {
        delegate.setEscapeProcessing(b);
    }

    public void setFetchDirection(int i) throws SQLException {
        delegate.setFetchDirection(i);
    }

    public void setFetchSize(int i) throws SQLException {
        delegate.setFetchSize(i);
    }

    public void setMaxFieldSize(int i) throws SQLException {
        delegate.setMaxFieldSize(i);
    }

    public void setMaxRows(int i) throws SQLException {
        delegate.setMaxRows(i);
    }

    public void setQueryTimeout(int i) throws SQLException {
        delegate.setQueryTimeout(i);
    }

    /**
     * Describes the recorder, not the wrapped statement, so printing this object shows what was
     * recorded.
     */
    public String toString() {
        return recorder.toString();
    }


    //
    // JDBC 3 and 4 methods: delegated, SQL-bearing ones recorded first as above.
    //

    public boolean getMoreResults(int current) throws SQLException {
        return delegate.getMoreResults(current);
    }

    public ResultSet getGeneratedKeys() throws SQLException {
        return delegate.getGeneratedKeys();
    }

    /**
     * For these overloads only the SQL text is recorded; the generated-key flag, column indexes or
     * names reach the wrapped statement alone.
     */
    public int executeUpdate(String s, int autoGeneratedKeys) throws SQLException {
        recorder.executeUpdate(s);
        return delegate.executeUpdate(s, autoGeneratedKeys);
    }

    public int executeUpdate(String s, int[] columnIndexes) throws SQLException {
        recorder.executeUpdate(s);
        return delegate.executeUpdate(s, columnIndexes);
    }

    public int executeUpdate(String s, String[] columnNames) throws SQLException {
        recorder.executeUpdate(s);
        return delegate.executeUpdate(s, columnNames);
    }

    public boolean execute(String s, int autoGeneratedKeys) throws SQLException {
        recorder.execute(s);
        return delegate.execute(s, autoGeneratedKeys);
    }

    public boolean execute(String s, int[] columnIndexes) throws SQLException {
        recorder.execute(s);
        return delegate.execute(s, columnIndexes);
    }

    public boolean execute(String s, String[] columnNames) throws SQLException {
        recorder.execute(s);
        return delegate.execute(s, columnNames);
    }

    public int getResultSetHoldability() throws SQLException {
        return delegate.getResultSetHoldability();
    }

    public boolean isClosed() throws SQLException {
        return delegate.isClosed();
    }

    public void setPoolable(boolean poolable) throws SQLException {
        delegate.setPoolable(poolable);
    }

    public boolean isPoolable() throws SQLException {
        return delegate.isPoolable();
    }

    public void closeOnCompletion() throws SQLException {
        delegate.closeOnCompletion();
    }

    public boolean isCloseOnCompletion() throws SQLException {
        return delegate.isCloseOnCompletion();
    }

    /**
     * unwrap and isWrapperFor are answered entirely by the wrapped statement, so unwrap never
     * returns this wrapper and isWrapperFor(LoggingStatement.class) reflects only the delegate's
     * answer.
     */
    public Object unwrap(Class iface) throws SQLException {
        return delegate.unwrap(iface);
    }

    public boolean isWrapperFor(Class iface) throws SQLException {
        return delegate.isWrapperFor(iface);
    }
}
