/*
 * Serves as a base for request classes: each concrete method here is a Statement-style operation
 * that takes raw SQL or tunes execution, and each one fails immediately with
 * UnsupportedOperationException. What a request really does is left abstract. That covers binding
 * values by parameter index, the lifecycle steps (rollback, apply, clearParameters, the two reinit
 * forms and release) and the argument-less executeQuery and executeUpdate. In the abstract part,
 * only the two reinit methods accept SQL text, so a request carries its SQL instead of receiving
 * it with each execute call.
 */
package com.valbedor.lido.ds.jdbc.statement;

import com.valbedor.lido.ds.jdbc.pool.Node;

import java.sql.Connection;
import java.sql.Date;
import java.sql.ResultSet;
import java.sql.SQLWarning;
import java.sql.Time;
import java.sql.Timestamp;

/**
 * Base request whose plain statement operations are not supported and always throw.
 */
public abstract class DefaultStatement extends Node implements PreparedRequest {

    /**
     * String-based batching is refused; the message names the class and method, so a stack trace
     * shows which operation was attempted.
     */
    public void addBatch(String s) {
        throw new UnsupportedOperationException("[DefaultStatement::addBatch] This method should not be used in this class");
    }

    public void cancel() {
        throw new UnsupportedOperationException("[DefaultStatement::cancel] This method should not be used in this class");
    }

    public void clearBatch() {
        throw new UnsupportedOperationException("[DefaultStatement::clearBatch] This method should not be used in this class");
    }

    public void clearWarnings() {
        throw new UnsupportedOperationException("[DefaultStatement::clearWarnings] This method should not be used in this class");
    }

    /**
     * close is refused as well, so teardown has to go through the abstract release declared below.
     */
    public void close() {
        throw new UnsupportedOperationException("[DefaultStatement::close] This method should not be used in this class");
    }

    /**
     * UnsupportedOperationException is unchecked, so none of these methods declares a throws
     * clause, and callers that catch only SQLException will see it propagate.
     */
    public boolean execute(String s) {
        throw new UnsupportedOperationException("[DefaultStatement::execute] This method should not be used in this class");
    }

    public int[] executeBatch() {
        throw new UnsupportedOperationException("[DefaultStatement::executeBatch] This method should not be used in this class");
    }

    /**
     * Overloaded by arity with the abstract executeQuery() further down: passing a SQL string
     * selects this throwing version, while calling with no arguments reaches the subclass
     * implementation.
     */
    public ResultSet executeQuery(String s) {
        throw new UnsupportedOperationException("[DefaultStatement::executeQuery] This method should not be used in this class");
    }

    public int executeUpdate(String s) {
        throw new UnsupportedOperationException("[DefaultStatement::executeUpdate] This method should not be used in this class");
    }

    public Connection getConnection() {
        throw new UnsupportedOperationException("[DefaultStatement::getConnection] This method should not be used in this class");
    }

    /**
     * The getters throw instead of returning defaults, so code that probes fetch, size or timeout
     * settings cannot be handed one of these requests.
     */
    public int getFetchDirection() {
        throw new UnsupportedOperationException("[DefaultStatement::getFetchDirection] This method should not be used in this class");
    }

    public int getFetchSize() {
        throw new UnsupportedOperationException("[DefaultStatement::getFetchSize] This method should not be used in this class");
    }

    public int getMaxFieldSize() {
        throw new UnsupportedOperationException("[DefaultStatement::getMaxFieldSize] This method should not be used in this class");
    }

    public int getMaxRows() {
        throw new UnsupportedOperationException("[DefaultStatement::getMaxRows] This method should not be used in this class");
    }

    public boolean getMoreResults() {
        throw new UnsupportedOperationException("[DefaultStatement::getMoreResults] This method should not be used in this class");
    }

    public int getQueryTimeout() {
        throw new UnsupportedOperationException("[DefaultStatement::getQueryTimeout] This method should not be used in this class");
    }

    public ResultSet getResultSet() {
        throw new UnsupportedOperationException("[DefaultStatement::getResultSet] This method should not be used in this class");
    }

    public int getResultSetConcurrency() {
        throw new UnsupportedOperationException("[DefaultStatement::getResultSetConcurrency] This method should not be used in this class");
    }

    public int getResultSetType() {
        throw new UnsupportedOperationException("[DefaultStatement::getResultSetType] This method should not be used in this class");
    }

    public int getUpdateCount() {
        throw new UnsupportedOperationException("[DefaultStatement::getUpdateCount] This method should not be used in this class");
    }

    public SQLWarning getWarnings() {
        throw new UnsupportedOperationException("[DefaultStatement::getWarnings] This method should not be used in this class");
    }

    /**
     * The tuning setters are refused the same way, and none of them stores its argument.
     */
    public void setCursorName(String s) {
        throw new UnsupportedOperationException("[DefaultStatement::setCursorName] This method should not be used in this class");
    }
    
    public void setEscapeProcessing(boolean b) {
        throw new UnsupportedOperationException("[DefaultStatement::setEscapeProcessing] This method should not be used in this class");
    }

    public void setFetchDirection(int i) {
        throw new UnsupportedOperationException("[DefaultStatement::setFetchDirection] This method should not be used in this class");
    }

    public void setFetchSize(int i) {
        throw new UnsupportedOperationException("[DefaultStatement::setFetchSize] This method should not be used in this class");
    }

    public void setMaxFieldSize(int i) {
        throw new UnsupportedOperationException("[DefaultStatement::setMaxFieldSize] This method should not be used in this class");
    }

    public void setMaxRows(int i) {
        throw new UnsupportedOperationException("[DefaultStatement::setMaxRows] This method should not be used in this class");
    }

    public void setQueryTimeout(int i) {
        throw new UnsupportedOperationException("[DefaultStatement::setQueryTimeout] This method should not be used in this class");
    }

    /**
     * The binding setters are abstract; this class sets no rule on the index range, on binding the
     * same index twice, or on null values.
     */
    public abstract void setBoolean(int i, boolean b);

    public abstract void setByte(int i, byte b);

    public abstract void setBytes(int i, byte[] bytes);

    public abstract void setDate(int i, Date date);

    public abstract void setDouble(int i, double v);

    public abstract void setFloat(int i, float v);

    public abstract void setInt(int i, int i1);

    public abstract void setLong(int i, long l);

    public abstract void setNull(int i, int i1);

    public abstract void setObject(int i, Object object);

    public abstract void setShort(int i, short i1);

    public abstract void setString(int i, String string);

    public abstract void setTime(int i, Time time);

    public abstract void setTimestamp(int i, Timestamp timestamp);

    /**
     * rollback, apply and clearParameters take no arguments, so any state they act on lives in the
     * subclass.
     */
    public abstract void rollback();

    public abstract void apply();

    public abstract void clearParameters();

    /**
     * reinit and reinitWithCapacity share their signatures with Reinitializable; both hand a
     * request a connection and SQL text, and the second also a capacity.
     */
    public abstract void reinit(Connection connection, String sql);

    public abstract void reinitWithCapacity(Connection connection, String sql, int capacity);

    /**
     * release takes no arguments and returns nothing; what it frees is decided by the subclass.
     */
    public abstract void release();
    
    /**
     * Unlike executeQuery(String) and executeUpdate(String) above, these no-argument forms are
     * abstract and are the supported way to run a request.
     */
    public abstract ResultSet executeQuery();

    public abstract int executeUpdate();


}
