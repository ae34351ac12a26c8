package com.valbedor.lido.ds.jdbc.query;

import com.valbedor.lido.ds.core.Batch;
import com.valbedor.lido.ds.core.PersistentObject;
import com.valbedor.lido.ds.core.access.StoreContext;
import com.valbedor.lido.ds.core.access.StoreManager;
import com.valbedor.lido.ds.core.binding.BindContext;
import com.valbedor.lido.ds.core.category.Category;
import com.valbedor.lido.ds.core.column.Column;
import com.valbedor.lido.ds.core.column.ColumnOrder;
import com.valbedor.lido.ds.core.column.ColumnRef;
import com.valbedor.lido.ds.jdbc.dialect.AbstractDictionary;
import com.valbedor.lido.ds.jdbc.log.ConsoleLogger;
import com.valbedor.lido.ds.jdbc.log.DualLogger;
import com.valbedor.lido.ds.jdbc.log.FileLogger;
import com.valbedor.lido.ds.jdbc.log.LogHandler;
import com.valbedor.lido.ds.jdbc.log.NullLogHandler;
import com.valbedor.lido.ds.jdbc.mapping2.MetadataMapper;
import com.valbedor.lido.ds.jdbc.query.support.pool.ConnectionPool;
import com.valbedor.lido.internal.UpdateObserver;

import java.io.FileOutputStream;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashSet;
import java.util.Iterator;

import javax.jdo.JDOFatalDataStoreException;
import javax.sql.DataSource;

/**
 * Carries out StoreManager calls through one JdbcConnection, the dispatcher, and hands each
 * object's work to its Category.
 */
public class JdbcStoreManager implements StoreManager {

  private JdbcConnection dispatcher;
  private StatementExecutor sessionState;
  private AbstractDictionary storeConfig;
  private LogHandler writer;

  public JdbcStoreManager (AbstractDictionary _storeConfig,
                           boolean forFile,
                           FileOutputStream fileStream) {

    // Both loggers write to the same stream. forFile only chooses DualLogger over FileLogger.
    if (forFile) {
       writer = new DualLogger (fileStream);
    } else writer = new FileLogger (fileStream);

    storeConfig = _storeConfig;
    ConnectionPool connectionPool = MetadataMapper.createConnectionPool (storeConfig, true);
    sessionState = new StatementExecutor (storeConfig, connectionPool, writer);
    dispatcher = new JdbcConnection (sessionState);
  }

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
       // Auto-commit is switched off so that commit and rollback through the dispatcher cover
       // everything done on the connection. A failure here aborts construction.
       _connection.setAutoCommit (false);
       if (_secondaryConnection != null)
          _secondaryConnection.setAutoCommit (false);
    } catch (SQLException sqle) {
        throw new JDOFatalDataStoreException ("Unabled to configure connection", sqle);
    }

    storeConfig = _storeConfig;
    ConnectionPool connectionPool = MetadataMapper.createConnectionPool (storeConfig, false);
    sessionState = new StatementExecutor (storeConfig, connectionPool, writer);
    dispatcher = new JdbcConnection (sessionState, _connection, _secondaryConnection);
  }

  public JdbcStoreManager (AbstractDictionary _storeConfig, DataSource _datasrc)
                 throws SQLException {

    // Takes two separate connections from the DataSource and turns logging off. A SQLException
    // from getConnection reaches the caller unwrapped.
    this (_storeConfig, _datasrc.getConnection (), _datasrc.getConnection (), false);
  }

  //*********************************************************
  // Commit objects of a batch:
  //*********************************************************

  // objects and changes are in a batch of data, we commit them in the
  // order that they appear...
  public void commit(Batch batch) {

    // Works in two passes: each uncommitted object is committed in batch order, then each category
    // touched commits once.
    Iterator iter;
    iter = batch.getObjects().iterator();

    // The HashSet removes duplicate categories, so the second pass runs in hash order, not batch
    // order. A category whose objects are all already committed is not committed at all.
    HashSet commitedCategories = new HashSet ();

    while (iter.hasNext ()) {
      PersistentObject persistentObject = (PersistentObject) iter.next ();

      // skipping persistent objects that are marked committed
      if (persistentObject.isCommitted ()) {
          continue;
      }

      Category category = persistentObject.getCategory ();
      commitedCategories.add (category);
      category.commitObject ( dispatcher, persistentObject);
    }

    // treating one time all categories:
    Iterator citer = commitedCategories.iterator ();

    while (citer.hasNext ()) {
        Category category = (Category) citer.next ();
        category.commit (dispatcher);
    }
  }

  //*********************************************************
  // Flush changes:
  //*********************************************************

  // objects and changes are in a batch of data, we flush them in the
  // order that they appear...
  public void flush(Batch batch) {

    // Has the same two-pass shape as commit: flushObject for each uncommitted object, then one
    // flush for each distinct category.
    HashSet committedCategories = new HashSet ();
    Iterator iter;

    for (iter = (batch.getObjects ()).iterator (); iter.hasNext ()  ;) {

       PersistentObject persistentInstance = (PersistentObject) iter.next ();
      if (!persistentInstance.isCommitted ()) {
        committedCategories.add (persistentInstance.getCategory ());
        persistentInstance.getCategory ().flushObject (dispatcher, persistentInstance);
      }
    }

    // treating one time all categories:
    Iterator citer = committedCategories.iterator ();

    while (citer.hasNext ()) {
      Category category = (Category) citer.next ();
      category.flush(dispatcher);
    }
  }

  //******************************************************************

  public void update(PersistentObject persistentObject, BindContext context, UpdateObserver observer) {
    persistentObject.getCategory ().update (dispatcher, persistentObject, context, observer);
  }

  public void updateColumns(PersistentObject persistentObject,
                            Column[] columns,
                            ColumnOrder[] orders,
                            BindContext context,
                            UpdateObserver observer) {

    persistentObject.getCategory ().updateColumns (dispatcher, persistentObject, columns, orders, context, observer);
  }

  public void updateColumnRefs(PersistentObject persistentObject,
                               BindContext context,
                               ColumnRef[] columnRefs,
                               int index,
                               UpdateObserver observer) {

    persistentObject.getCategory ().updateColumnRefs (dispatcher, persistentObject, context, columnRefs, index, observer);
  }

  //**********************************************************

  public void updateInstance(PersistentObject persistentObject, BindContext context, UpdateObserver observer) {
    persistentObject.getCategory ().updateInstance (dispatcher, persistentObject, context, observer);
  }

  //**********************************************************

  public void setContext (StoreContext _StoreContext) {
    // Replaces the dispatcher used by every later call. The context must be a JdbcConnection or a
    // ClassCastException is thrown. sessionState is left unchanged.
    dispatcher = (JdbcConnection) _StoreContext;
  }

  public void flushPending () {
    dispatcher.flushPending ();
  }

  public void setAutoCommit (boolean _autoCommit) {
    dispatcher.setAutoCommit (_autoCommit);
  }

  public void rollback () {
    dispatcher.rollback ();
  }

  public void close () {
    dispatcher.close ();
  }

  public StoreContext getDispatcher () {
    return (dispatcher);
  }

  public Connection getConnection () {
    return (dispatcher.getConnection ());
  }

  //**********************************************************

  private final void dispatchColumns (PersistentObject persistentObject,
                                      BindContext context,
                                      Column[] columns,
                                      ColumnOrder[] orders) {

    persistentObject.getCategory ().dispatchColumns (dispatcher, persistentObject, orders, context);
  }

  //**********************************************************

  public void updateSelected(PersistentObject persistentObject,
                             Column[] columns,
                             ColumnOrder[] orders,
                             BindContext context,
                             UpdateObserver observer) {

    // Without direct update, columns are dispatched first and then updated. With direct update,
    // the category does both in one dispatchUpdate.
    if (!storeConfig.supportsDirectUpdate ()) {
      //The dispatching of columns is only useful with some jdbc dictionary.
      dispatchColumns (persistentObject, context, columns, orders);
      updateColumns (persistentObject, columns, orders, context, observer);
    } else {
      dispatchUpdate (persistentObject, columns, orders, context, observer);
    }
  }

  //**********************************************************

  private void dispatchUpdate (PersistentObject persistentObject,
                              Column[] columns,
                              ColumnOrder[] orders,
                              BindContext context,
                              UpdateObserver observer) {

    persistentObject.getCategory ().dispatchUpdate (dispatcher, persistentObject, columns, orders, context, observer);
  }

  //**********************************************************

  public void updateWithContext (BindContext context, PersistentObject persistentObject, UpdateObserver observer) {
    // Unlike updateSelected, the non-direct branch only dispatches, with no updateColumns after
    // it, and the observer is passed on only in the direct branch. The empty ColumnOrder array
    // means no ordering is requested.
    if (!storeConfig.supportsDirectUpdate ()) {
      dispatchColumns (persistentObject, context, context.getColumns (), new ColumnOrder[0]);
    } else {
      dispatchUpdate (persistentObject, context.getColumns (), new ColumnOrder[0], context, observer);
    }
  }
}
