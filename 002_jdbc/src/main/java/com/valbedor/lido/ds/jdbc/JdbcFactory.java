package com.valbedor.lido.ds.jdbc;

import com.valbedor.lido.PersistenceManagerFactory;
import com.valbedor.lido.ds.jdbc.datasource.ConnectionManager;
import com.valbedor.lido.ds.jdbc.datasource.JdbcSettings;
import com.valbedor.lido.ds.jdbc.dialect.AbstractDictionary;
import com.valbedor.lido.ds.jdbc.mapping.JdbcMappingManager;
import com.valbedor.lido.ds.jdbc.query2.JdbcSQLQuery;
import com.valbedor.lido.ds.jdbc.query2.SqlOperatorQuery;
import com.valbedor.lido.internal.ClassResolver;
import com.valbedor.lido.internal.DataStoreFactory;
import com.valbedor.lido.internal.PersistenceManagerImpl;
import com.valbedor.lido.internal.StoreManager;
import com.valbedor.lido.internal.StoreSettings;
import com.valbedor.lido.internal.handler.ClassHandler;
import com.valbedor.lido.metadata.Metadata;

import javax.jdo.Extent;
import javax.jdo.Query;

/**
 * JDBC data store factory that supplies a persistence manager with its store manager, handlers,
 * extents, queries, resolver and settings.
 */
public class JdbcFactory extends DataStoreFactory {

  public StoreManager createStoreManager(PersistenceManagerImpl persistenceManager) {
    return new JdbcStoreManager(persistenceManager);
  }

  public ClassHandler createHandler(PersistenceManagerImpl persistenceManager, Class handledClass) {
    // The cast assumes the context holds the JdbcStoreManager returned by createStoreManager. Any
    // other store manager raises ClassCastException.
    JdbcStoreManager storeManager = (JdbcStoreManager) persistenceManager.getContext().getStoreManager();
    return storeManager.createHandler(handledClass);
  }

  public Extent createExtent(PersistenceManagerImpl persistenceManager, Class candidateClass, boolean includeSubclasses) {
    return new ExtentImpl(persistenceManager, candidateClass, includeSubclasses);
  }

  public Query createQuery(Metadata metadata) {
    return new SqlOperatorQuery(metadata);
  }

  public Query createQuery(String language) {
    // "sql" is matched ignoring case. Every other language is left to the base factory.
    if ("sql".equalsIgnoreCase(language))
      return new JdbcSQLQuery();
    else
      return super.createQuery(language);
  }

  /**
   * The resolver is a ConnectionManager. createSettings depends on this when it casts
   * getResolver() back.
   */
  public ClassResolver createResolver(PersistenceManagerFactory factory) {
    ConnectionManager connectionManager = new ConnectionManager(factory.getContext());
    connectionManager.initialize(factory);
    return connectionManager;
  }

  /**
   * Each persistence manager gets its own mapping manager, built on the dialect dictionary held by
   * the ConnectionManager.
   */
  public StoreSettings createSettings(PersistenceManagerImpl persistenceManager) {
    AbstractDictionary dictionary = null;

    //Get dictionary from context data
    ConnectionManager connectionManager = (ConnectionManager) persistenceManager.getResolver();
    dictionary = connectionManager.getStore();

    JdbcMappingManager mappingManager = new JdbcMappingManager(dictionary, persistenceManager);
    mappingManager.initialize(persistenceManager.getMetadata(), persistenceManager.getResolver());

    return new JdbcSettings(mappingManager);
  }
}
