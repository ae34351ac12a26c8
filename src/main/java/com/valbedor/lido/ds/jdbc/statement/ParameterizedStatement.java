/*
 * Collects the parameters of a request as a list of holder objects. Each typed setter borrows a
 * holder of the matching kind from a HolderFactory, binds the index and value to it and appends
 * it, so the list keeps every call in order, including repeated indices. The connection, SQL text
 * and capacity can be swapped through reinit or reinitWithCapacity. release clears them after
 * letting the subclass free its own resources through releaseResources. clearParameters and
 * rollback both only empty the list, and running against the bound holders is left to subclasses.
 */
package com.valbedor.lido.ds.jdbc.statement;

import com.valbedor.lido.ds.jdbc.exec.cache.StatementCache;
import com.valbedor.lido.ds.jdbc.exec.cache.factory.StatementFactory;
import com.valbedor.lido.ds.jdbc.holder.BooleanParameter;
import com.valbedor.lido.ds.jdbc.holder.ByteHolder;
import com.valbedor.lido.ds.jdbc.holder.BytesParameter;
import com.valbedor.lido.ds.jdbc.holder.DateParameter;
import com.valbedor.lido.ds.jdbc.holder.DoubleParameter;
import com.valbedor.lido.ds.jdbc.holder.FloatHolder;
import com.valbedor.lido.ds.jdbc.holder.HolderFactory;
import com.valbedor.lido.ds.jdbc.holder.IntHolder;
import com.valbedor.lido.ds.jdbc.holder.LongHolder;
import com.valbedor.lido.ds.jdbc.holder.NullParameter;
import com.valbedor.lido.ds.jdbc.holder.ObjectParameter;
import com.valbedor.lido.ds.jdbc.holder.ShortHolder;
import com.valbedor.lido.ds.jdbc.holder.StringHolder;
import com.valbedor.lido.ds.jdbc.holder.TimeHolder;
import com.valbedor.lido.ds.jdbc.holder.TimestampParameter;

import java.sql.Connection;
import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.ArrayList;

/**
 * Statement that collects its parameters as holders borrowed from a factory.
 */
public abstract class ParameterizedStatement extends UnsupportedStatement {
    protected int bufferSize;
    /**
     * capacity only sizes the list's backing array and is not a limit, so binding more parameters
     * than capacity simply grows the list.
     */
    protected int capacity;
    /**
     * Raw list of borrowed holders in binding order; it is created once and reused across reinit
     * and release.
     */
    protected ArrayList parameters;
    private HolderFactory parameterFactory;
    protected StatementCache config;
    protected StatementFactory context;
    protected String sql;
    protected Connection connection;

    /**
     * The list is presized to capacity, so a negative capacity makes ArrayList throw
     * IllegalArgumentException here.
     */
    protected ParameterizedStatement(Connection jdbcConnection, int bufferSize, int capacity, HolderFactory parameterFactory, StatementCache config, String sql, StatementFactory context) {
        this.connection = jdbcConnection;
        this.bufferSize = bufferSize;
        this.capacity = capacity;
        this.parameterFactory = parameterFactory;

        this.config = config;
        this.parameters = new ArrayList(capacity);
        this.sql = sql;
        this.context = context;
    }

    /**
     * Swaps in a new connection and SQL but keeps any holders already bound; ensureCapacity only
     * ever grows the backing array, so a capacity of 2 after one of 10 still leaves room for 10.
     */
    @Override
    public void reinitWithCapacity(Connection connection, String sql, int capacity) {
        this.connection = connection;
        this.sql = sql;
        this.capacity = capacity;
        this.parameters.ensureCapacity(capacity);
    }

    /**
     * Unlike reinitWithCapacity, this leaves capacity and the list's backing array as they were.
     */
    @Override
    public void reinit(Connection connection, String sql) {
        this.connection = connection;
        this.sql = sql;
    }

    /**
     * releaseResources runs first, while the holders are still in the list. Afterwards the list,
     * connection, SQL and capacity are reset, while the factory, cache and other constructor
     * values are kept for reuse.
     */
    @Override
    public void release() {
        this.releaseResources();
        this.parameters.clear();
        connection = null;
        sql = null;
        capacity = 0;
    }

    protected abstract void releaseResources();

    @Override
    public int executeUpdate() {
        return 0;
    }

    @Override
    public void clearParameters() {
        parameters.clear();
    }

    /**
     * Rollback here only discards the bound holders, exactly as clearParameters does; nothing is
     * sent to the connection.
     */
    @Override
    public void rollback() {
        parameters.clear();
    }

    /**
     * Each setter follows the same steps: borrow, bind, append. Nothing replaces an earlier
     * binding, so setBoolean(1, true) followed by setBoolean(1, false) leaves two holders for
     * index 1, in that order.
     */
    @Override
    public void setBoolean(int index, boolean value) {
        BooleanParameter holder = parameterFactory.borrowBooleanHolder();
        holder.bindBoolean(index, value);
        parameters.add(holder);
    }

    @Override
    public void setByte(int index, byte value) {
        ByteHolder holder = parameterFactory.borrowByteHolder();
        holder.bindByte(index, value);
        parameters.add(holder);
    }

    @Override
    public void setBytes(int index, byte[] value) {
        BytesParameter holder = parameterFactory.borrowBytesHolder();
        holder.bindBytes(index, value);
        parameters.add(holder);
    }

    @Override
    public void setDate(int index, Date value) {
        DateParameter holder = parameterFactory.borrowDateHolder();
        holder.bindDate(index, value);
        parameters.add(holder);
    }

    @Override
    public void setDouble(int index, double value) {
        DoubleParameter holder = parameterFactory.borrowDoubleHolder();
        holder.bindDouble(index, value);
        parameters.add(holder);
    }

    @Override
    public void setFloat(int index, float value) {
        FloatHolder holder = parameterFactory.borrowFloatHolder();
        holder.bindFloat(index, value);
        parameters.add(holder);
    }

    @Override
    public void setInt(int index, int value) {
        IntHolder holder = parameterFactory.borrowIntHolder();
        holder.bindInt(index, value);
        parameters.add(holder);
    }

    @Override
    public void setLong(int index, long value) {
        LongHolder holder = parameterFactory.borrowLongHolder();
        holder.bindLong(index, value);
        parameters.add(holder);
    }

    /**
     * Null binding records the SQL type with setType instead of a bind call.
     */
    @Override
    public void setNull(int index, int sqlType) {
        NullParameter holder = parameterFactory.borrowNullHolder();
        holder.setType(index, sqlType);
        parameters.add(holder);
    }

    @Override
    public void setObject(int index, Object value) {
        ObjectParameter holder = parameterFactory.borrowObjectHolder();
        holder.bindObject(index, value);
        parameters.add(holder);
    }

    @Override
    public void setShort(int index, short value) {
        ShortHolder holder = parameterFactory.borrowShortHolder();
        holder.bindShort(index, value);
        parameters.add(holder);
    }

    @Override
    public void setString(int index, String value) {
        StringHolder holder = parameterFactory.borrowStringHolder();
        holder.bindString(index, value);
        parameters.add(holder);
    }

    @Override
    public void setTime(int index, Time value) {
        TimeHolder holder = parameterFactory.borrowTimeHolder();
        holder.bindTime(index, value);
        parameters.add(holder);
    }

    @Override
    public void setTimestamp(int index, Timestamp value) {
        TimestampParameter holder = parameterFactory.borrowTimestampHolder();
        holder.bindTimestamp(index, value);
        parameters.add(holder);
    }
}
