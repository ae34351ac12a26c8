/*
 * Holds one double and its statement position until apply writes it with setDouble; newHolder and
 * recycle move instances to and from the HolderFactory.
 */
package com.valbedor.lido.ds.jdbc.holder;

import java.sql.PreparedStatement;
import java.sql.SQLException;

import javax.jdo.JDOFatalDataStoreException;

public class DoubleParameter extends Parameter {

    private double number;

    public DoubleParameter(final HolderFactory binder) {
        this.binder = binder;
    }

    public void bindDouble(int index, double number) {
        this.number = number;
        this.index = index;
    }

    public void apply(PreparedStatement p) throws SQLException {
        try {
            p.setDouble(index, number);
        } catch (SQLException e) {
            throw new JDOFatalDataStoreException(
                    new StringBuffer().append("Unable to set value pos = ").append(index).append(" value = ").append(number)
                            .append(" SQLEXP :").append(e.getMessage()).toString(), e);
        }
    }

    public void recycle() {
        binder.releaseDoubleHolder(this);
    }

    public void bindObject(int idx, Object o) {
        // Only a Double is accepted: an Integer or Float is not widened but throws
        // ClassCastException, and null throws NullPointerException.
        bindDouble(idx, ((Double) o).doubleValue());
    }

    public Parameter newHolder() {
        return binder.borrowDoubleHolder();
    }
}
