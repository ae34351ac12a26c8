/*
 * Holds a java.sql.Date and its statement position until apply writes it with setDate; newHolder
 * takes another instance from the HolderFactory and recycle returns this one.
 */
package com.valbedor.lido.ds.jdbc.holder;

import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import javax.jdo.JDOFatalDataStoreException;

public class DateParameter extends Parameter {

    private Date date;

    public DateParameter(final HolderFactory binder) {
        this.binder = binder;
    }

    public void bindDate(int index, Date date) {
        this.date = date;
        this.index = index;
    }

    private void setTime(int index, long time) {
        // A new java.sql.Date is built from epoch milliseconds, so any java.util.Date subtype
        // passed to bindObject is stored as java.sql.Date; a Timestamp keeps its millisecond time
        // but drops nanos beyond it.
        date = new Date(time);
        this.index = index;
    }

    public void apply(PreparedStatement p) throws SQLException {
        try {
            p.setDate(index, date);
        } catch (SQLException e) {
            throw new JDOFatalDataStoreException(
                    new StringBuffer().append("Unable to set value pos = ").append(index).append(" value = ").append(date)
                            .append(" SQLEXP :").append(e.getMessage()).toString(), e);
        }
    }

    public void recycle() {
        binder.releaseDateHolder(this);
    }

    public void bindObject(int idx, Object o) {
        // A value that is not a java.util.Date throws ClassCastException, and null throws
        // NullPointerException at getTime.
        setTime(idx, ((java.util.Date) o).getTime());
    }

    public Parameter newHolder() {
        return binder.borrowDateHolder();
    }
}
