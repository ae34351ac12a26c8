/*
 * Performs the store work for persistent objects by handing each batch member to the
 * DuplicateStrategy from its getSchemaBuilder, which runs the SQL against one shared
 * JdbcConnection. Each constructor builds a LogHandler, a StatementFactory from MetadataMapper and
 * a StatementExecutor, then wraps them in that JdbcConnection; the connection-taking form first
 * turns auto-commit off. commit and flush make a first pass that calls a per-object strategy
 * method, skipping reversed members, then a second pass that calls a finishing step once on each
 * distinct strategy. Transaction calls are forwarded to the dispatcher, which setContext can
 * replace.
 */
package com.valbedor.lido.ds.jdbc.query;

import com.valbedor.lido.ds.mapping.ClassMapping;
import com.valbedor.lido.ds.mapping.MemberMapping;
import com.valbedor.lido.ds.sql.SqlWriter;
import com.valbedor.lido.ds.sql.EntityWriter;
import com.valbedor.lido.ds.fieldmanager.KeyFieldManager;
import com.valbedor.lido.ds.duplicate.DuplicateStrategy;
import com.valbedor.lido.ds.mapper.SimpleFieldMapper;
import com.valbedor.lido.ds.mapper.ManyFieldMapper;
import com.valbedor.lido.ds.mapper.FieldMapper;
import com.valbedor.lido.ds.jdbc.dialect.AbstractDictionary;
import com.valbedor.lido.ds.jdbc.log.ConsoleLogger;
import com.valbedor.lido.ds.jdbc.log.DualLogger;
import com.valbedor.lido.ds.jdbc.log.FileLogger;
import com.valbedor.lido.ds.jdbc.log.LogHandler;
import com.valbedor.lido.ds.jdbc.log.NullLogHandler;
import com.valbedor.lido.ds.jdbc.mapping2.MetadataMapper;
import com.valbedor.lido.ds.jdbc.exec.cache.factory.StatementFactory;
import com.valbedor.lido.internal.BasePersistenceManager;

import java.io.FileOutputStream;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashSet;
import java.util.Iterator;

import javax.jdo.JDOFatalDataStoreException;
import javax.sql.DataSource;

public class JdbcStoreManager implements EntityWriter {

  /**
   * Passed to every strategy call and used for all transaction control. setContext swaps it, and
   * the replacement must be a JdbcConnection or the cast fails.
   */
  private JdbcConnection dispatcher;
  /**
   * Given to the JdbcConnection in each constructor and not read again here.
   */
  private StatementExecutor sessionState;
  /**
   * Its supportsDirectUpdate answer picks the update path in updateSelected and updateWithContext.
   */
  private AbstractDictionary storeConfig;
  private LogHandler writer;

  /**
   * forFile true logs through DualLogger, false through FileLogger, both on fileStream. The
   * statement factory is created with true as its second argument, and the JdbcConnection gets the
   * executor alone with no connection passed in.
   */
  public JdbcStoreManager (AbstractDictionary _storeConfig,
                           boolean forFile,
                           FileOutputStream fileStream) {

    if (forFile) {
       writer = new DualLogger (fileStream);
    } else writer = new FileLogger (fileStream);

    storeConfig = _storeConfig;
    StatementFactory connectionPool = MetadataMapper.createConnectionPool (storeConfig, true);
    sessionState = new StatementExecutor (storeConfig, connectionPool, writer);
    dispatcher = new JdbcConnection (sessionState);
  }

  /**
   * _log true logs to the console, false discards log output. The statement factory is created
   * with false, and both connections are given to the JdbcConnection.
   */
  public JdbcStoreManager (AbstractDictionary _storeConfig,
                           Connection _connection,
                           Connection _secondaryConnection,
                           boolean _log) {

    if (_log) {
      writer = new ConsoleLogger ();
    } else {
      writer = new NullLogHandler ();
    }

    //-------------------------------------------------------------
    // configure the connection...
    //-------------------------------------------------------------
    try {
       _connection.setAutoCommit (false);
       // The secondary connection may be null and is then skipped; the primary is not
       // null-checked.
       if (_secondaryConnection != null)
          _secondaryConnection.setAutoCommit (false);
    } catch (SQLException sqle) {
        // A failure here aborts construction, so no manager is built with a connection whose
        // commit mode is unknown.
        throw new JDOFatalDataStoreException ("Unabled to configure connection", sqle);
    }

    storeConfig = _storeConfig;
    StatementFactory connectionPool = MetadataMapper.createConnectionPool (storeConfig, false);
    sessionState = new StatementExecutor (storeConfig, connectionPool, writer);
    dispatcher = new JdbcConnection (sessionState, _connection, _secondaryConnection);
  }

  public JdbcStoreManager (AbstractDictionary _storeConfig, DataSource _datasrc)
                 throws SQLException {

    // Java evaluates arguments left to right, so the first connection taken becomes the primary
    // and the second the secondary; logging is off.
    this (_storeConfig, _datasrc.getConnection (), _datasrc.getConnection (), false);
  }

  //*********************************************************
  // Commit objects of a batch:
  //*********************************************************

  // objects and changes are in a batch of data, we commit them in the
  // order that they appear...
  public void commit(ClassMapping batch) {

    Iterator iter;
    iter = batch.getMembers().iterator();

    HashSet commitedCategories = new HashSet ();

    // First pass in batch order: each non-reversed member gets createTables from its strategy, and
    // the strategy goes into a HashSet so a shared one is kept once. For example, members with
    // strategies A, A, B give three createTables calls but prepareSchema only for A and B.
    while (iter.hasNext ()) {
      MemberMapping persistentObject = (MemberMapping) iter.next ();

      // skipping persistent objects that are marked committed
      if (persistentObject.isReversed ()) {
          // A reversed member gets no createTables and adds no strategy, so a strategy used only
          // by reversed members gets no prepareSchema.
          continue;
      }

      DuplicateStrategy category = persistentObject.getSchemaBuilder ();
      commitedCategories.add (category);
      category.createTables ( dispatcher, persistentObject);
    }

    // treating one time all categories:
    Iterator citer = commitedCategories.iterator ();

    // Runs after every member is done; HashSet order is unspecified, so prepareSchema calls must
    // not depend on their order among strategies.
    while (citer.hasNext ()) {
        DuplicateStrategy category = (DuplicateStrategy) citer.next ();
        category.prepareSchema (dispatcher);
    }
  }

  //*********************************************************
  // Flush changes:
  //*********************************************************

  // objects and changes are in a batch of data, we flush them in the
  // order that they appear...
  public void flush(ClassMapping batch) {

    HashSet committedCategories = new HashSet ();
    Iterator iter;

    for (iter = (batch.getMembers ()).iterator (); iter.hasNext ()  ;) {

       MemberMapping persistentInstance = (MemberMapping) iter.next ();
      // Same two-pass shape as commit, with dropTable per member and finishSchema per distinct
      // strategy. getSchemaBuilder is called twice per member, so it must return the same strategy
      // both times for the set to match the calls made.
      if (!persistentInstance.isReversed ()) {
        committedCategories.add (persistentInstance.getSchemaBuilder ());
        persistentInstance.getSchemaBuilder ().dropTable (dispatcher, persistentInstance);
      }
    }

    // treating one time all categories:
    Iterator citer = committedCategories.iterator ();

    while (citer.hasNext ()) {
      DuplicateStrategy category = (DuplicateStrategy) citer.next ();
      category.finishSchema(dispatcher);
    }
  }

  //******************************************************************

  public void writeKeyFields(MemberMapping persistentObject, KeyFieldManager context, BasePersistenceManager observer) {
    // Forwarded to the strategy's deleteChildren with the current dispatcher.
    persistentObject.getSchemaBuilder ().deleteChildren (dispatcher, persistentObject, context, observer);
  }

  public void writeFields(MemberMapping persistentObject,
                            SimpleFieldMapper[] columns,
                            ManyFieldMapper[] orders,
                            KeyFieldManager context,
                            BasePersistenceManager observer) {

    persistentObject.getSchemaBuilder ().fetchRelated (dispatcher, persistentObject, columns, orders, context, observer);
  }

  public void writeOwnedArray(MemberMapping persistentObject,
                               KeyFieldManager context,
                               FieldMapper[] columnRefs,
                               int index,
                               BasePersistenceManager observer) {

    // index and columnRefs pass through unchanged to the strategy's deleteChildrenUpTo.
    persistentObject.getSchemaBuilder ().deleteChildrenUpTo (dispatcher, persistentObject, context, columnRefs, index, observer);
  }

  //**********************************************************

  public void writeObject(MemberMapping persistentObject, KeyFieldManager context, BasePersistenceManager observer) {
    // Forwarded to the strategy's deleteRows with the current dispatcher.
    persistentObject.getSchemaBuilder ().deleteRows (dispatcher, persistentObject, context, observer);
  }

  //**********************************************************

  public void setContext (SqlWriter _StoreContext) {
    // Every later strategy and transaction call goes to this new dispatcher.
    dispatcher = (JdbcConnection) _StoreContext;
  }

  public void flushPending () {
    // Commits all work held on the dispatcher's connection.
    dispatcher.commit ();
  }

  public void setAutoCommit (boolean _autoCommit) {
    dispatcher.setAutoCommit (_autoCommit);
  }

  public void rollback () {
    dispatcher.rollback ();
  }

  public void close () {
    dispatcher.closeStatement ();
  }

  public SqlWriter getDispatcher () {
    return (dispatcher);
  }

  public Connection getConnection () {
    return (dispatcher.getConnection ());
  }

  public SqlWriter getStatementWriter () {
    return getDispatcher ();
  }

  /**
   * The connections run with auto commit off, so a batch is always open: nothing to start.
   */
  public void beginBatch () {
  }

  /**
   * Ends the batch by committing what the dispatcher holds.
   */
  public void endBatch () {
    flushPending ();
  }

  /**
   * Batching on turns auto-commit off, so writes collect until endBatch commits them; batching off
   * turns auto-commit on.
   */
  public void setBatching (boolean batchOn) {
    setAutoCommit (!batchOn);
  }

  public void resetState () {
    // Drops all uncommitted work on the dispatcher.
    rollback ();
  }

  //**********************************************************

  private final void dispatchColumns (MemberMapping persistentObject,
                                      KeyFieldManager context,
                                      SimpleFieldMapper[] columns,
                                      ManyFieldMapper[] orders) {

    // Only orders and context reach updateRelations; the simple columns are not passed on.
    persistentObject.getSchemaBuilder ().updateRelations (dispatcher, persistentObject, orders, context);
  }

  //**********************************************************

  public void updateSelected(MemberMapping persistentObject,
                             SimpleFieldMapper[] columns,
                             ManyFieldMapper[] orders,
                             KeyFieldManager context,
                             BasePersistenceManager observer) {

    // Without direct update support, updateRelations runs first and then writeFields through
    // fetchRelated. With it, a single fetchRelatedCascade call is made instead.
    if (!storeConfig.supportsDirectUpdate ()) {
      //The dispatching of columns is only useful with some jdbc dictionary.
      dispatchColumns (persistentObject, context, columns, orders);
      writeFields (persistentObject, columns, orders, context, observer);
    } else {
      dispatchUpdate (persistentObject, columns, orders, context, observer);
    }
  }

  //**********************************************************

  private void dispatchUpdate (MemberMapping persistentObject,
                              SimpleFieldMapper[] columns,
                              ManyFieldMapper[] orders,
                              KeyFieldManager context,
                              BasePersistenceManager observer) {

    // Forwards columns, orders, context and observer unchanged to fetchRelatedCascade.
    persistentObject.getSchemaBuilder ().fetchRelatedCascade (dispatcher, persistentObject, columns, orders, context, observer);
  }

  //**********************************************************

  public void updateWithContext (KeyFieldManager context, MemberMapping persistentObject, BasePersistenceManager observer) {
    if (!storeConfig.supportsDirectUpdate ()) {
      // Uses the context's own fields as the simple columns with an empty relation array. Unlike
      // updateSelected, this branch makes no writeFields call afterwards.
      dispatchColumns (persistentObject, context, context.getFields (), new ManyFieldMapper[0]);
    } else {
      dispatchUpdate (persistentObject, context.getFields (), new ManyFieldMapper[0], context, observer);
    }
  }
}
