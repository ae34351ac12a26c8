/*
 * Holds one boolean and its JDBC parameter position until apply writes it into a
 * PreparedStatement; newHolder obtains another instance from the HolderFactory and recycle hands
 * this one back to it.
 */
package com.valbedor.lido.ds.jdbc.holder;

import java.sql.PreparedStatement;
import java.sql.SQLException;

import javax.jdo.JDOFatalDataStoreException;

/**
 * A boolean parameter with pooling
 */
public class BooleanParameter extends Parameter {

    private boolean flag;

    public BooleanParameter(final HolderFactory binder) {
        this.binder = binder;
    }

    public void bindBoolean(int index, boolean flag) {
        this.flag = flag;
        this.index = index;
    }

    public void apply(final PreparedStatement p) throws SQLException {
        try {
            // A driver SQLException is rethrown as an unchecked JDOFatalDataStoreException that
            // names the position and value, so callers never receive SQLException from here
            // despite the throws clause.
            p.setBoolean(index, flag);
        } catch (SQLException e) {
            throw new JDOFatalDataStoreException(
                    new StringBuffer().append("Unable to set value pos = ").append(index).append(" value = ").append(flag)
                            .append(" SQLEXP :").append(e.getMessage()).toString(), e);
        }
    }

    public void recycle() {
        binder.releaseBooleanHolder(this);
    }

    public void bindObject(int idx, Object o) {
        // The value is unboxed, so o must be a non-null Boolean: null throws NullPointerException
        // and any other type throws ClassCastException before either field changes.
        bindBoolean(idx, ((Boolean) o).booleanValue());
    }

    public Parameter newHolder() {
        return binder.borrowBooleanHolder();
    }
}
