/*
 * Declares how a reused statement gets a new connection and SQL, or is released.
 */
package com.valbedor.lido.ds.jdbc.statement;

import java.sql.Connection;

public interface Reinitializable {
    void reinit(Connection connection, String sql);

    void reinitWithCapacity(Connection connection, String sql, int capacity);

    void release();

}
