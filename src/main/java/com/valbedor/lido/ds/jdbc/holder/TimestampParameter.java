/*
 * Holds a Timestamp and its position until apply writes it with setTimestamp; bindObject also
 * accepts a plain java.util.Date, and recycle clears the value before returning the holder to the
 * HolderFactory.
 */
package com.valbedor.lido.ds.jdbc.holder;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Date;

import javax.jdo.JDOFatalDataStoreException;
import javax.jdo.JDOFatalUserException;

public class TimestampParameter extends Parameter {

    private Timestamp timestamp;

    public TimestampParameter(final HolderFactory binder) {
        this.binder = binder;
    }

    public void bindTimestamp(int index, Timestamp timestamp) {
        this.timestamp = timestamp;
        this.index = index;
    }

    public void apply(PreparedStatement p) throws SQLException {
        try {
            p.setTimestamp(index, timestamp);
        } catch (SQLException e) {
            throw new JDOFatalDataStoreException(
                    new StringBuffer().append("Unable to set value pos = ").append(index).append(" value = ").append(timestamp)
                            .append(" SQLEXP :").append(e.getMessage()).toString(), e);
        }
    }

    public void recycle() {
        timestamp = null;
        binder.releaseTimestampHolder(this);
    }

    public void bindObject(int index, Object cast) {
        try {
            // A Timestamp is stored as given, and any other type fails this cast and moves on to
            // the Date attempt; null passes the cast and is stored, so apply then calls
            // setTimestamp with null.
            bindTimestamp(index, (Timestamp) cast);
        } catch (ClassCastException cce1) {
            try {
                // Date here is java.util.Date and the conversion goes through epoch milliseconds,
                // e.g. 1500 ms becomes a Timestamp of 1500 ms with 500000000 nanos; a value of
                // neither type ends as JDOFatalUserException.
                Date d = (Date) cast;
                bindTimestamp(index, new Timestamp(d.getTime()));
            } catch (ClassCastException cce2) {
                throw new JDOFatalUserException(
                        new StringBuffer().append("Unable to hold value for timestamp, value = ").append(cast).toString(), cce2);
            }
        }
    }

    public Parameter newHolder() {
        return binder.borrowTimestampHolder();
    }
}
