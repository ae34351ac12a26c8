/*
 * Base of the statement parameter holders: each subclass stores one value with its JDBC position,
 * apply writes it to a PreparedStatement, and recycle and newHolder route holders through the
 * HolderFactory kept in binder.
 */
package com.valbedor.lido.ds.jdbc.holder;

import java.sql.PreparedStatement;
import java.sql.SQLException;

import com.valbedor.lido.ds.jdbc.pool.Node;

/**
 * A statement parameter
 */
public abstract class Parameter extends Node {

    protected int index;

    protected HolderFactory binder;

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public abstract void recycle();

    public abstract void apply(PreparedStatement p) throws SQLException;

    public abstract void bindObject(int idx, Object o);

    public abstract Parameter newHolder();
}
