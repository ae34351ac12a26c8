package com.valbedor.lido.ds.jdbc.query;

import com.valbedor.lido.ds.core.schema.Column;
import com.valbedor.lido.ds.core.schema.ColumnRef;
import com.valbedor.lido.ds.core.store.RowAccessor;
import com.valbedor.lido.ds.core.store.StoreContext;
import com.valbedor.lido.ds.jdbc.dialect.AbstractDictionary;
import com.valbedor.lido.ds.jdbc.a.a.StatementConfig;
import com.valbedor.lido.ds.jdbc.statement.DirectPreparedRequest;
import com.valbedor.lido.ds.jdbc.statement.PreparedRequest;
import com.valbedor.lido.ds.jdbc.statement.Reinitializable;
import com.valbedor.lido.internal.ValueContext;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Collection;
import java.util.Iterator;

import javax.jdo.JDOFatalDataStoreException;

/**
 * Store context over two JDBC connections: the main one for data and schema work, and a second one
 * used only for sequence reads and counter updates. Released cursors go into a small pool so they
 * can be reused.
 */
public class JdbcConnection implements StoreContext {

    private Connection mainConnection;
    private Connection sequenceConnection;
    private StatementExecutor executor;
    private JdbcResultSet[] statementCache;
    private int cacheIndex;
    private AbstractDictionary sqlBuilder;

    public JdbcConnection(StatementExecutor executor) {
        this.mainConnection = mainConnection;
        this.executor = executor;
        this.sqlBuilder = executor.getSqlBuilder();
        // Clears the executor's commit-after-DDL flag, so schema statements issued through this
        // context stay in the open transaction until commit() is called. The three-argument
        // constructor leaves the flag at its default of true.
        this.executor.setAutoCommit(false);

        // The pool is a stack of at most 10 cursors; cacheIndex points at the top entry, and -1
        // means the pool is empty.
        this.statementCache = new JdbcResultSet[10];
        this.cacheIndex = -1;
    }

    public JdbcConnection(StatementExecutor executor, Connection mainConnection, Connection sequenceConnection) {
        this.mainConnection = mainConnection;
        this.sequenceConnection = sequenceConnection;
        this.executor = executor;

        this.statementCache = new JdbcResultSet[10];
        this.cacheIndex = -1;

        this.sqlBuilder = executor.getSqlBuilder();
    }

    public void createTable(String tableName, ColumnRef[] _columns, boolean typeOnly) {
        this.executor.createTable(mainConnection, tableName, _columns, typeOnly);
    }

    public void createIndex(String tableName, String indexName, Column[] _columns, boolean unique) {
        this.executor.createIndex(mainConnection, indexName, tableName, _columns, unique);
    }

    public RowAccessor query(String dmlQuery, ColumnRef[] columns, ColumnRef[] lockingColumns, ValueContext generator, boolean queryAll) {
        Object result = null;
        ResultSet resultSet;
        PreparedRequest preparedStatement = this.executor.query(mainConnection, dmlQuery, columns, lockingColumns, queryAll);
        // JDBC parameter positions start at 1. bind returns the next free position, so columns
        // must be bound in the same order as their placeholders appear in the SQL.
        int j = 1;

        // lockingColumns may be null here, meaning there is no WHERE parameter to bind. Excluded
        // columns are skipped and take no position.
        for (int i = 0; lockingColumns != null && i < lockingColumns.length; i++) {
            ColumnRef _column = lockingColumns[i];
            if (!_column.isExcluded()) {
                j = _column.bind(preparedStatement, j, result);
            }
        }

        resultSet = preparedStatement.executeQuery();
        return this.acquireCursor(resultSet, preparedStatement);
    }

    public RowAccessor queryWithSubset(String lockingSqlStatement, ColumnRef[] columns, ColumnRef[] versionControl, ColumnRef[] lockingColumns, ValueContext generator, boolean queryAll) {
        Object result = null;
        PreparedRequest preparedStatement = this.executor.queryWithSubset(mainConnection, lockingSqlStatement, columns, versionControl, lockingColumns, queryAll);
        int j = 1;
        ResultSet resultSet;

        // Only the WHERE columns carry parameters; the columns passed as lockingColumns go to the
        // builder as the ordering list and are not bound. versionControl must not be null.
        for (int i = 0; i < versionControl.length; i++) {
            ColumnRef _column = versionControl[i];
            if (!_column.isExcluded()) {
                j = _column.bind(preparedStatement, j, result);
            }
        }

        resultSet = preparedStatement.executeQuery();
        return this.acquireCursor(resultSet, preparedStatement);
    }

    /**
     * Returns the first column of the first row, or 0 when the query yields no row.
     */
    public int queryFirstInt(String sqlStatement, ColumnRef[] columns) {
        int queryResult = 0;
        PreparedRequest prep = this.executor.queryWithOrder(mainConnection, sqlStatement, columns);
        int j = 1;

        for (int i = 0; i < columns.length; i++) {
            ColumnRef _column = columns[i];
            if (!_column.isExcluded()) {
                j = _column.bind(prep, j, null);
            }
        }

        try {
            Object result = null;
            ResultSet set = prep.executeQuery();

            if (set.next()) {
                queryResult = set.getInt(1);
            }
            prep.release();
            return queryResult;
        } catch (java.sql.SQLException ex) {
            throw new JDOFatalDataStoreException("Unable to execute read query with order clause SQLEXP :" + ex.getMessage(), ex);
        }
    }

    public RowAccessor queryForEach(String queryPrepareForEach, ColumnRef[] conditions, ColumnRef columnConstraint, Collection constraintArray, ValueContext generator) {

        Object constraint;
        ResultSet resultSet;
        int collectionSize = constraintArray.size();
        PreparedRequest preparedStatement = this.executor.queryBatch(mainConnection, queryPrepareForEach, conditions, columnConstraint, collectionSize);

        int j = 1;
        // The loop's update step binds after the body runs, so each element is first assigned into
        // columnConstraint and then bound to the next position. That gives one placeholder per
        // element, matching the collectionSize given to the builder. An empty collection binds
        // nothing.
        for (Iterator i = constraintArray.iterator(); i.hasNext(); j = columnConstraint.bind(preparedStatement, j, null)) {
            constraint = i.next();
            columnConstraint.assign(constraint, generator);
        }

        resultSet = preparedStatement.executeQuery();
        return this.acquireCursor(resultSet, preparedStatement);
    }

    public void updateRows(String queryPrepareForAll, Column[] columns) {

        Object cacheLine = null;
        // A null result means there is nothing to insert, and the method returns without running
        // any statement.
        Column[] newColumnArray = this.sqlBuilder.prepareInsertColumns(this, queryPrepareForAll, columns);

        if (newColumnArray != null) {

            PreparedRequest preparedStatement = this.executor.updateRows(mainConnection, queryPrepareForAll, newColumnArray);
            int j = 1;

            // Every insert column is bound, with no exclusion check, unlike the WHERE lists
            // elsewhere.
            for (int i = 0; i < newColumnArray.length; i++) {
                ColumnRef _column = newColumnArray[i];
                j = _column.bind(preparedStatement, j, cacheLine);
            }

            preparedStatement.executeUpdate();
        }
    }

    public void updateRowsWhere(String lockingSqlStatement, Column[] updatedColumns, Column[] lockingColumns) {

        Object cacheLine = null;
        PreparedRequest preparedStatement;
        // A null result skips the update entirely.
        Column[] newColumns = this.sqlBuilder.prepareUpdateColumns(this, lockingSqlStatement, updatedColumns, lockingColumns);
        if (newColumns != null) {
            preparedStatement = this.executor.queryWithParams(mainConnection, lockingSqlStatement, newColumns, lockingColumns);

            int j = 1;
            // SET values are bound first and the WHERE values after them, matching the placeholder
            // order of an UPDATE statement. Example: 2 SET columns take positions 1 and 2, and the
            // first WHERE column takes position 3.
            for (int i = 0; i < newColumns.length; i++) {
                ColumnRef _column = newColumns[i];
                j = _column.bind(preparedStatement, j, cacheLine);
            }
            for (int i = 0; i < lockingColumns.length; i++) {
                ColumnRef _column = lockingColumns[i];
                if (!_column.isExcluded()) {
                    j = _column.bind(preparedStatement, j, cacheLine);
                }
            }

            preparedStatement.executeUpdate();
        }
    }

    public void updateWithFlag(String queryPrepareForEach, Column[] columns, boolean queryAll) {
        PreparedRequest preparedStatement = this.executor.updateWithFlag(mainConnection, queryPrepareForEach, columns, queryAll);
        int i = 1;

        for (int j = 0; j < columns.length; j++) {
            ColumnRef _column = columns[j];
            if (!_column.isExcluded()) {
                i = _column.bind(preparedStatement, i, null);
            }
        }
        preparedStatement.executeUpdate();
    }

    public void batchUpdate(String sqlUpdateStatement, ColumnRef[] columns, ColumnRef value, Collection array, ValueContext generator) {
        PreparedRequest preparedStatement = this.executor.queryBatchUpdate(mainConnection, sqlUpdateStatement, columns, value, array.size());
        int j = 1;
        Object result = null;

        // The fixed WHERE columns come first. Then each element of the collection is assigned into
        // value and bound to the next position, one per element, matching the count array.size()
        // given to the builder.
        for (int i = 0; i < columns.length; i++) {
            ColumnRef _column = columns[i];
            if (!_column.isExcluded()) {
                j = _column.bind(preparedStatement, j, result);
            }
        }

        for (Iterator it = array.iterator(); it.hasNext(); j = value.bind(preparedStatement, j, result)) {
            Object element = it.next();
            value.assign(element, generator);
        }

        preparedStatement.executeUpdate();
    }

    public void selectForUpdate(String queryPrepareForAll, Column[] columns) {
        // columns[0] is passed as the key column, so columns must not be empty.
        PreparedRequest preparedStatement = this.executor.updateWithKey(mainConnection, queryPrepareForAll, columns[0], columns);

        int j = 1;
        for (int i = 0; i < columns.length; i++) {
            ColumnRef _column = columns[i];
            if (!_column.isExcluded()) {
                j = _column.bind(preparedStatement, j, null);
            }
        }

        try {
            ResultSet set = preparedStatement.executeQuery();
            // The row must exist; an empty result is turned into a fatal data store exception.
            if (!set.next()) {
                throw new JDOFatalDataStoreException("No result for select for update");
            }
        } catch (java.sql.SQLException ex) {
            throw new JDOFatalDataStoreException("Unable execute query to delete values SQLEXP :" + ex.getMessage(), ex);
        }
    }

    // reuses a released cursor when one is pooled, otherwise creates a new one
    public JdbcResultSet acquireCursor(ResultSet associatedSet, Reinitializable linkedStatement) {
        Object pending = null;
        JdbcResultSet cursor;

        // Takes the top pooled cursor, rebinds it to the new result set and statement, and clears
        // its slot so the pool never still holds a cursor that has been handed out.
        if (cacheIndex >= 0) {
            cursor = statementCache[cacheIndex];
            cursor.reset(associatedSet, linkedStatement);
            statementCache[cacheIndex] = null;
            cacheIndex--;

        } else {
            cursor = new JdbcResultSet(this, associatedSet, linkedStatement);
        }
        return cursor;
    }

    public void releaseCursor(JdbcResultSet resultSet) {

        // When all 10 slots are full, the released cursor is not pooled and is simply dropped.
        if (cacheIndex == statementCache.length - 1) {
            return;
        }

        cacheIndex++;
        statementCache[cacheIndex] = resultSet;
    }

    public void createSequence(String name) {
        executor.createSequence(mainConnection, name);
    }

    public void dropSequence(String name) {
        executor.dropSequence(mainConnection, name);
    }

    public int nextSequenceValue(String name) {
        PreparedRequest prep = executor.querySequenceNext(mainConnection, name);
        ResultSet set;
        try {
            set = prep.executeQuery();
            set.next();
            return set.getInt(1);
        } catch (java.sql.SQLException ex) {
            throw new JDOFatalDataStoreException("Unable to get a new sequence SQLEXC : " + ex.getMessage(), ex);
        }
    }

    public int currentSequenceValue(String name) {
        PreparedRequest prep = executor.querySequenceCurrent(mainConnection, name);
        ResultSet set;
        try {
            set = prep.executeQuery();
            set.next();
            return set.getInt(1);
        } catch (java.sql.SQLException ex) {
            throw new JDOFatalDataStoreException("Unable to get a new sequence SQLEXC : " + ex.getMessage(), ex);
        }
    }

    public void dropTable(String name) {
        executor.dropTable(mainConnection, name);
    }

    public void createUniqueIndex(String name, String tableName, String columnName, boolean unique, boolean typeOnly) {
        executor.createUniqueIndex(mainConnection, name, tableName, columnName, unique, typeOnly);
    }

    /**
     * Runs on the sequence connection, so the rows read here belong to that connection's
     * transaction, not the main one.
     */
    public RowAccessor queryOnSequenceConnection(String name) {
        PreparedRequest prep = executor.querySequenceValue(sequenceConnection, name);
        ResultSet rset = null;
        return acquireCursor(prep.executeQuery(), prep);
    }

    /**
     * Only currentMax is a bound parameter, at position 1. The table and class names are given to
     * the builder, which puts them into the SQL text. The update is committed only through
     * commitSequenceConnection().
     */
    public void updateLong(String sql, String className, long currentMax) {
        ResultSet result = null;
        PreparedRequest prep = executor.queryWithName(sequenceConnection, sql, className);
        prep.setLong(1, currentMax);
        prep.executeUpdate();
    }

    public void commit() {
        try {
            if (mainConnection != null) {
                // The executor's statement factory is bound to the main connection before the
                // commit. With no main connection, commit does nothing.
                executor.bindConnection(mainConnection);
                mainConnection.commit();
            }
        } catch (java.sql.SQLException ex) {
            throw new JDOFatalDataStoreException("Unable to commit main connection SQLEXP :" + ex.getMessage(), ex);
        }
    }

    public void rollback() {
        try {
            // The statement factory lets go of its connection before the rollback runs.
            executor.releaseConnection();
            mainConnection.rollback();
        } catch (java.sql.SQLException ex) {
            throw new JDOFatalDataStoreException("Unable to rollback main connection SQLEXP :" + ex.getMessage(), ex);
        }
    }

    public void commitSequenceConnection() {
        try {
            sequenceConnection.commit();
        } catch (java.sql.SQLException ex) {
            throw new JDOFatalDataStoreException("Unable to rollback main connection SQLEXP :" + ex.getMessage(), ex);
        }
    }

    public void setAutoCommit(boolean bool) {
        try {
            mainConnection.setAutoCommit(bool);
        } catch (java.sql.SQLException ex) {
            throw new JDOFatalDataStoreException("Unable to set autoCommit to " + bool + " SQLEXP :" + ex.getMessage(), ex);
        }
    }

    public void close() {
        try {
            // Both connections must be set; the sequence connection is closed first.
            sequenceConnection.close();
            mainConnection.close();
        } catch (java.sql.SQLException ex) {
            throw new JDOFatalDataStoreException("Unable to close main connection SQLEXP :" + ex.getMessage(), ex);
        }
    }

    public Connection getConnection() {
        return mainConnection;
    }

    public Statement createStatement() {
        return executor.createStatement(mainConnection);
    }

    public DirectPreparedRequest prepareQuery(String query) {
        return executor.prepareStatementFor(mainConnection, query);
    }

    public PreparedRequest prepareStatementWithKeys(String query, int derives) {
        return executor.prepareStatement(mainConnection, query);
    }

    public StatementConfig getStatementRecorder() {
        return executor.getStatementCache();
    }

    public CallableStatement prepareCall(String query) throws SQLException {
        return mainConnection.prepareCall(query);
    }
}
