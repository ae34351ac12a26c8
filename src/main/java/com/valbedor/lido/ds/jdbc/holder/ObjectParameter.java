/*
 * Holds any value and its position and leaves the choice of SQL type to the driver's setObject;
 * recycle clears the value before handing the holder back to the HolderFactory.
 */
package com.valbedor.lido.ds.jdbc.holder;

import java.sql.PreparedStatement;
import java.sql.SQLException;

import javax.jdo.JDOFatalDataStoreException;

/**
 * Object parameter with pooling
 */
public class ObjectParameter extends Parameter {

    private Object value;

    public ObjectParameter(final HolderFactory binder) {
        this.binder = binder;
    }

    /**
     * This class binds only through bindObject, and null is stored without any check and passed
     * unchanged to setObject.
     */
    public void bindObject(int index, Object cast) {
        this.value = cast;
        this.index = index;
    }

    public void apply(PreparedStatement p) throws SQLException {
        try {
            p.setObject(index, value);
        } catch (SQLException e) {
            throw new JDOFatalDataStoreException(
                    new StringBuffer().append("Unable to set value pos = ").append(index).append(" value = ").append(value)
                            .append(" SQLEXP :").append(e.getMessage()).toString(), e);
        }
    }

    public void recycle() {
        // Clearing the reference before release stops a returned holder from keeping the last
        // bound value reachable.
        value = null;
        binder.releaseObjectHolder(this);
    }

    // todo: implement the method
    public Parameter newHolder() {
        throw new UnsupportedOperationException(new StringBuffer().append("Not yet implemented: ").append(getClass()).toString());
    }
}
