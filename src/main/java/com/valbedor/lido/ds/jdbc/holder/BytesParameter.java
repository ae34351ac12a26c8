/*
 * Holds a byte array and its statement position until apply passes it to
 * PreparedStatement.setBytes; newHolder obtains another instance from the HolderFactory and
 * recycle hands this one back.
 */
package com.valbedor.lido.ds.jdbc.holder;

import java.sql.PreparedStatement;
import java.sql.SQLException;

import javax.jdo.JDOFatalDataStoreException;

/**
 * A byte[] parameter with pooling
 */
public class BytesParameter extends Parameter {

    private byte[] bytes;

    public BytesParameter(final HolderFactory binder) {
        this.binder = binder;
    }

    public void bindBytes(int index, byte[] bytes) {
        // The array is kept by reference and not copied, so whatever it contains when apply runs
        // is what gets bound, including changes made after this call.
        this.bytes = bytes;
        this.index = index;
    }

    public void apply(PreparedStatement p) throws SQLException {
        try {
            p.setBytes(index, bytes);
        } catch (SQLException e) {
            throw new JDOFatalDataStoreException(
                    new StringBuffer().append("Unable to set value pos = ").append(index).append(" value = ").append(bytes)
                            .append(" SQLEXP :").append(e.getMessage()).toString(), e);
        }
    }

    public void recycle() {
        // The array field is not cleared here; it stays set until the next bindBytes overwrites
        // it.
        binder.releaseBytesHolder(this);
    }

    // todo: implement the method
    public void bindObject(int index, Object o) {
        throw new UnsupportedOperationException(new StringBuffer().append("Not yet implemented: ").append(getClass()).toString());
    }

    public Parameter newHolder() {
        return binder.borrowBytesHolder();
    }
}
