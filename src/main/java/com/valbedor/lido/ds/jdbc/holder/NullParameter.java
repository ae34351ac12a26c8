/*
 * Binds SQL NULL at a position, carrying the java.sql.Types code that setNull needs because no
 * value is held; setType sets the type and index together before apply runs.
 */
package com.valbedor.lido.ds.jdbc.holder;

import java.sql.PreparedStatement;
import java.sql.SQLException;

import javax.jdo.JDOFatalDataStoreException;

/**
 * A parameter with null value
 */
public class NullParameter extends Parameter {

    private int type;

    public NullParameter(final HolderFactory binder) {
        this.binder = binder;
    }

    /**
     * Arguments are index first and type second; both are ints, so swapping them still compiles
     * and only fails or misbinds at apply.
     */
    public void setType(int index, int type) {
        this.type = type;
        this.index = index;
    }

    public void apply(PreparedStatement p) throws SQLException {
        try {
            p.setNull(index, type);
        } catch (SQLException e) {
            // Unlike the other holders, this message omits the driver's message text; the
            // SQLException is still attached as the cause.
            throw new JDOFatalDataStoreException(
                    new StringBuffer().append("Unable to set value pos = ").append(index).append(" type = ").append(type)
                            .toString(), e);
        }
    }

    public void recycle() {
        binder.releaseNullHolder(this);
    }

    // todo: implement the method
    public void bindObject(int index, Object o) {
        throw new UnsupportedOperationException(new StringBuffer().append("Not yet implemented: ").append(getClass()).toString());
    }

    // todo: implement the method
    public Parameter newHolder() {
        throw new UnsupportedOperationException(new StringBuffer().append("Not yet implemented: ").append(getClass()).toString());
    }
}
