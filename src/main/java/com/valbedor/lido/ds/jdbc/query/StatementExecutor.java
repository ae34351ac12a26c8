/*
 * Turns persistence requests into SQL through the AbstractDictionary, and either prepares them
 * through the StatementFactory or, for DDL, runs them at once on a plain Statement. Query methods
 * reset the shared one-element paramCounter, let the dictionary record how many columns it left
 * out, and size the prepared request from that count. DDL runs only when the LogHandler's log call
 * returns true, is written to the SQL log, and some of it is committed when the executor's own
 * autoCommit flag is set. Create failures become fatal datastore exceptions, while drop failures
 * are only printed. Because paramCounter is reused, each count must be read before the next build
 * starts.
 */
package com.valbedor.lido.ds.jdbc.query;

import com.valbedor.lido.ds.mapper.SimpleFieldMapper;
import com.valbedor.lido.ds.mapper.FieldMapper;
import com.valbedor.lido.ds.jdbc.dialect.AbstractDictionary;
import com.valbedor.lido.ds.jdbc.log.LogHandler;
import com.valbedor.lido.ds.jdbc.mapping2.MetadataMapper;
import com.valbedor.lido.ds.jdbc.exec.cache.StatementCache;
import com.valbedor.lido.ds.jdbc.exec.cache.factory.StatementFactory;
import com.valbedor.lido.ds.jdbc.statement.DirectPreparedRequest;
import com.valbedor.lido.ds.jdbc.statement.PreparedRequest;
import com.valbedor.lido.internal.trace.Logger;

import java.sql.Connection;
import java.sql.Statement;

import javax.jdo.JDOFatalDataStoreException;

public class StatementExecutor {

    /**
     * The executor's own switch for committing after DDL, separate from the connection's JDBC
     * auto-commit mode; JdbcConnection's single-argument constructor turns it off.
     */
    private boolean autoCommit = true;
    private AbstractDictionary sqlBuilder;
    private StatementFactory statementFactory;
    private LogHandler sqlFilter;
    private Logger logger;
    // filled by the SQL builder with the number of columns left out of the statement
    private int[] paramCounter;

    public StatementExecutor(AbstractDictionary sqlBuilder, StatementFactory statementFactory, LogHandler sqlFilter) {
        // The logger comes from MetadataMapper's configuration and prints each DDL statement
        // before it runs.
        this.logger = MetadataMapper.getConfiguration();
        // A one-element array so the dictionary can write the skipped-column count back to the
        // caller.
        this.paramCounter = new int[1];
        this.sqlBuilder = sqlBuilder;
        this.sqlFilter = sqlFilter;
        this.statementFactory = statementFactory;
    }

    public void bindConnection(Connection connection) {
        // Passes the commit on to the statement factory; JdbcConnection.commit calls this before
        // the JDBC commit.
        statementFactory.commit(connection);
    }

    public void releaseConnection() {
        // Passes the rollback on to the statement factory; JdbcConnection.rollback calls this
        // before rolling back the connection.
        statementFactory.rollback();
    }

    public void setAutoCommit(boolean bool) {
        this.autoCommit = bool;
    }

    private void commitIfAutoCommit(Connection connection) {
        // Commits only when the flag is set, and wraps a failed commit in a fatal datastore
        // exception.
        if (autoCommit == true) {
            try {
                connection.commit();
            } catch (java.sql.SQLException ex) {
                throw new JDOFatalDataStoreException("Unable to commit transaction SQLEXP :" + ex.getMessage(), ex);
            }
        }
    }

    /** Closes a statement that is no longer used; a failure to close it is ignored. */
    public static void closeQuietly(Statement statement) {
        if (statement != null) {
            try {
                statement.close();
            } catch (java.sql.SQLException ignored) {
            }
        }
    }

    public void createTable(Connection connection, String tableName, FieldMapper[] columns, boolean typeOnly) {

        Statement statement = null;
        String completeQuery = sqlBuilder.createTableQuery(tableName, columns, typeOnly);

        // the filter decides whether the statement is run against the database
        if (sqlFilter.log(completeQuery) == true) {
            try {
                statement = connection.createStatement();
                logger.log(Logger.SQL, completeQuery);
                statement.executeUpdate(completeQuery);
                statement.close();
                commitIfAutoCommit(connection);

            } catch (java.sql.SQLException ex) {
                // The statement is closed quietly so that the original SQLException is the one
                // rethrown.
                closeQuietly(statement);
                throw new JDOFatalDataStoreException("Unable to create table " + tableName + " SQLEXP :" + ex.getMessage(), ex);
            }

        }
        // For the LIDOIDMAX table, an initial-row insert is only passed to the filter, outside the
        // check above, so it is sent even when the CREATE was filtered out; its result is ignored
        // and nothing is executed here.
        if (tableName.equals("LIDOIDMAX")) {
            sqlFilter.log("INSERT INTO LIDOIDMAX VALUES( 0 )");
        }
    }

    public void createIndex(Connection connection, String indexName, String tableName, SimpleFieldMapper[] columns, boolean isUnique) {

        Statement statement = null;
        String completeQuery = sqlBuilder.createIndexQuery(tableName, indexName, columns, isUnique);

        if (sqlFilter.log(completeQuery) == true) {
            try {
                statement = connection.createStatement();
                logger.log(Logger.SQL, completeQuery);
                statement.executeUpdate(completeQuery);
                // Unlike createTable, no commit follows the index creation.
                statement.close();

            } catch (java.sql.SQLException ex) {
                closeQuietly(statement);
                throw new JDOFatalDataStoreException("Unable to create index: " + completeQuery + " SQLEXP :" + ex.getMessage(), ex);
            }
        }
    }

    public PreparedRequest query(Connection connection, String tableName, FieldMapper[] selected, FieldMapper[] matching, boolean all) {

        Object association = null;
        // Reset before each build so the count the dictionary writes belongs to this statement
        // only.
        paramCounter[0] = 0;

        String completeQuery = sqlBuilder.selectQuery(tableName, selected, matching, paramCounter, all);
        return statementFactory.createDirect(connection, completeQuery);
    }

    public PreparedRequest queryWithSubset(Connection connection, String tableName, FieldMapper[] selected, FieldMapper[] whereCols, FieldMapper[] orderBy, boolean all) {

        Object association = null;
        paramCounter[0] = 0;

        String completeQuery = sqlBuilder.selectOrderedQuery(tableName, selected, whereCols, orderBy, true, paramCounter, all);
        return statementFactory.createDirect(connection, completeQuery);
    }

    public PreparedRequest queryBatch(Connection connection, String tableName, FieldMapper[] selected, FieldMapper batchedColumn, int selectCount) {

        Object association = null;

        // paramCounter is not passed here; selectCount tells the dictionary how many values the
        // statement takes, one per collection element.
        String completeQuery = sqlBuilder.selectOrQuery(tableName, selected, batchedColumn, selectCount);
        return statementFactory.createDirect(connection, completeQuery);
    }

    public PreparedRequest queryWithOrder(Connection connection, String tableName, FieldMapper[] conditions) {

        Object association = null;
        paramCounter[0] = 0;

        String completeQuery = sqlBuilder.countQuery(tableName, conditions, paramCounter);
        return statementFactory.createDirect(connection, completeQuery);
    }

    public PreparedRequest updateRows(Connection connection, String tableName, SimpleFieldMapper[] columns) {

        Object association = null;
        paramCounter[0] = 0;

        String completeQuery = sqlBuilder.insertQuery(tableName, columns, paramCounter);
        // The insert is prepared with the count the dictionary left in paramCounter.
        return statementFactory.prepareInsert(connection, completeQuery, paramCounter[0]);
    }

    public PreparedRequest queryWithParams(Connection connection, String tableName, FieldMapper[] bindedColumns, FieldMapper[] whereColumns) {

        Object association = null;
        paramCounter[0] = 0;

        String completeQuery = sqlBuilder.updateQuery(tableName, bindedColumns, whereColumns, paramCounter);
        // Parameter count is all bound plus all where columns minus those left out: with 3 SET
        // columns, 2 where columns and 1 left out, 4 are prepared; with none left out, 5.
        if (paramCounter[0] != 0) {
            return statementFactory.prepareBatch(connection, completeQuery, (bindedColumns.length + whereColumns.length - paramCounter[0]));
        }
        return statementFactory.prepareBatch(connection, completeQuery, (bindedColumns.length + whereColumns.length));
    }

    PreparedRequest updateWithFlag(Connection connection, String tableName, SimpleFieldMapper[] columns, boolean typeOnly) {

        Object association = null;
        paramCounter[0] = 0;

        // Built with the dictionary's deleteQuery; the boolean goes on as prepareUpdate's flag,
        // sized like updateQuery but over columns alone.
        String completeQuery = sqlBuilder.deleteQuery(tableName, columns, paramCounter);
        if (paramCounter[0] != 0) {
            return statementFactory.prepareUpdate(connection, completeQuery, (columns.length - paramCounter[0]), typeOnly);
        }
        return statementFactory.prepareUpdate(connection, completeQuery, (columns.length), typeOnly);
    }

    public PreparedRequest queryBatchUpdate(Connection connection, String tableName, FieldMapper[] whereClause, FieldMapper cols, int updateCount) {

        Object object = null;
        paramCounter[0] = 0;

        String completeQuery = sqlBuilder.deleteInQuery(tableName, whereClause, cols, updateCount, paramCounter);
        if (paramCounter[0] != 0) {
            // updateCount adds one parameter per collection value: 2 where columns, 4 values and 1
            // left out give 5.
            return statementFactory.prepareUpdate(connection, completeQuery, (whereClause.length + updateCount - paramCounter[0]), false);
        }
        return statementFactory.prepareUpdate(connection, completeQuery, (whereClause.length + updateCount), false);
    }

    public void createSequence(Connection connection, String name) {

        Statement statement = null;
        String completeQuery = sqlBuilder.createSequence(name);

        if (sqlFilter.log(completeQuery) == true) {
            try {
                statement = connection.createStatement();
                logger.log(Logger.SQL, completeQuery);
                statement.executeUpdate(completeQuery);
                statement.close();
                // Sequence creation commits under the same flag as table creation.
                commitIfAutoCommit(connection);

            } catch (java.sql.SQLException ex) {
                closeQuietly(statement);
                throw new JDOFatalDataStoreException("Unable to create sequence " + name + " SQLEXP :" + ex.getMessage(), ex);
            }

        }
    }

    public void dropTable(Connection connection, String tableName) {

        Statement statement = null;
        String query = sqlBuilder.dropTableQuery(tableName);

        if (sqlFilter.log(query) == true) {
            try {
                statement = connection.createStatement();
                logger.log(Logger.SQL, query);
                statement.executeUpdate(query);
                statement.close();
                commitIfAutoCommit(connection);

            } catch (java.sql.SQLException ex) {
                // Any SQLException is only printed, so a failed drop never stops the caller; with
                // auto commit, the failed statement's transaction is ended so the next one runs.
                System.err.println("Warning: Unable to drop table: " + tableName);
                closeQuietly(statement);
                if (autoCommit == true) {
                    try {
                        connection.rollback();
                    } catch (java.sql.SQLException rollbackEx) {
                        throw new JDOFatalDataStoreException("Unable to rollback transaction SQLEXP :" + rollbackEx.getMessage(), rollbackEx);
                    }
                }
            }
        }
    }

    /**
     * Unlike dropTable, a failed drop is not followed by a rollback, and a successful one is not
     * committed.
     */
    public void dropSequence(Connection connection, String seqName) {

        Statement statement = null;
        String query = sqlBuilder.dropSequence(seqName);

        if (sqlFilter.log(query) == true) {
            try {
                statement = connection.createStatement();
                logger.log(Logger.SQL, query);
                statement.executeUpdate(query);
                statement.close();

            } catch (java.sql.SQLException ex) {
                System.err.println("Warning: Unable to drop sequence: " + seqName);
                closeQuietly(statement);
            }
        }
    }

    public PreparedRequest querySequenceNext(Connection connection, String name) {

        String sql = sqlBuilder.getReadNextSequence(name);
        // Sequence reads are prepared through the factory like queries, with no filter check or
        // SQL log line here.
        return statementFactory.createDirect(connection, sql);
    }

    public PreparedRequest querySequenceCurrent(Connection connection, String name) {

        String sql = sqlBuilder.getReadCurrSequence(name);
        return statementFactory.createDirect(connection, sql);
    }

    public void createUniqueIndex(Connection connection, String name, String tableName, String columnName, boolean unique, boolean typeOnly) {

        Statement statement = null;
        String completeQuery = sqlBuilder.createSimpleIndexQuery(name, tableName, columnName, unique, typeOnly);

        if (sqlFilter.log(completeQuery) == true) {
            try {
                statement = connection.createStatement();
                logger.log(Logger.SQL, completeQuery);
                statement.executeUpdate(completeQuery);
                statement.close();
                // The single-column index is committed under the flag, unlike the multi-column one
                // from createIndex.
                commitIfAutoCommit(connection);

            } catch (java.sql.SQLException ex) {
                closeQuietly(statement);
                throw new JDOFatalDataStoreException("Unable to create index: " + completeQuery + " SQLEXP :" + ex.getMessage(), ex);
            }
        }
    }

    public PreparedRequest querySequenceValue(Connection connection, String name) {
        // Selects every row of the named table; JdbcConnection sends it over its sequence
        // connection.
        String sql = sqlBuilder.selectAllQuery(name);
        return statementFactory.createDirect(connection, sql);
    }

    public PreparedRequest queryWithName(Connection connection, String tableName, String typeName) {

        Object association = null;
        // Both names feed the dictionary's increment statement; the caller binds the new value as
        // parameter 1.
        String completeQuery = sqlBuilder.incrementQuery(tableName, typeName);
        return statementFactory.createDirect(connection, completeQuery);
    }

    public PreparedRequest prepareStatement(Connection connection, String query) {
        return statementFactory.createDirect(connection, query);
    }

    public StatementCache getStatementCache() {
        return statementFactory.getStatementCache();
    }

    public PreparedRequest updateWithKey(Connection connection, Object unknowObject, SimpleFieldMapper primaryKey, SimpleFieldMapper[] versionControl) {

        Object association = null;
        paramCounter[0] = 0;

        // The object is handed to the dictionary as is for a select-for-update keyed on
        // primaryKey, with versionControl as the other conditions.
        String completeQuery = sqlBuilder.selectForUpdateQuery(unknowObject, primaryKey, versionControl, paramCounter);
        return statementFactory.createDirect(connection, completeQuery);
    }

    public Statement createStatement(Connection mainConnection) {
        return statementFactory.createStatement(mainConnection);
    }

    public DirectPreparedRequest prepareStatementFor(Connection mainConnection, String query) {
        return statementFactory.createDirect(mainConnection, query);
    }

    public AbstractDictionary getSqlBuilder() {
        return sqlBuilder;
    }
}
