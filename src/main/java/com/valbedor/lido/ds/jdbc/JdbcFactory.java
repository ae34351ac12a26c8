/*
 * Component factory that plugs the JDBC store into the persistence manager by overriding
 * DefaultComponentFactory hooks. createStorage gives each persistence manager a JdbcStoreManager,
 * which createClassCache and ExtentImpl later cast back out of getStorage. createConfigContext
 * builds a ConnectionManager, which createSession casts back out of getConfigContext to get the
 * dialect. These casts rely on the same factory having built the storage and context of that
 * persistence manager.
 */
package com.valbedor.lido.ds.jdbc;

import com.valbedor.lido.PersistenceManagerFactory;
import com.valbedor.lido.ds.jdbc.datasource.ConnectionManager;
import com.valbedor.lido.ds.jdbc.datasource.JdbcSettings;
import com.valbedor.lido.ds.jdbc.dialect.AbstractDictionary;
import com.valbedor.lido.ds.jdbc.mapping.JdbcMappingManager;
import com.valbedor.lido.ds.jdbc.query2.JdbcSQLQuery;
import com.valbedor.lido.ds.jdbc.query2.SqlOperatorQuery;
import com.valbedor.lido.internal.ConfigContext;
import com.valbedor.lido.internal.DefaultComponentFactory;
import com.valbedor.lido.internal.BasePersistenceManager;
import com.valbedor.lido.internal.Storage;
import com.valbedor.lido.internal.SessionContext;
import com.valbedor.lido.internal.context.FieldManager;
import com.valbedor.lido.metadata.PackageMetadata2;

import javax.jdo.Extent;
import javax.jdo.Query;

public class JdbcFactory extends DefaultComponentFactory {

  public Storage createStorage(BasePersistenceManager persistenceManager) {
    return new JdbcStoreManager(persistenceManager);
  }

  public FieldManager createClassCache(BasePersistenceManager persistenceManager, Class handledClass) {
    JdbcStoreManager storeManager = (JdbcStoreManager) persistenceManager.getStorage();
    return storeManager.createHandler(handledClass);
  }

  public Extent createExtent(BasePersistenceManager persistenceManager, Class candidateClass, boolean includeSubclasses) {
    return new ExtentImpl(persistenceManager, candidateClass, includeSubclasses);
  }

  public Query createMetadataQuery(PackageMetadata2 metadata) {
    return new SqlOperatorQuery(metadata);
  }

  public Query createQuery(String language) {
    // Only "sql", in any letter case, gets the JDBC SQL query. Every other language is left to the
    // base factory.
    if ("sql".equalsIgnoreCase(language))
      return new JdbcSQLQuery();
    else
      return super.createQuery(language);
  }

  public ConfigContext createConfigContext(PersistenceManagerFactory factory) {
    ConnectionManager connectionManager = new ConnectionManager(factory.getContext());
    // The manager is initialized from the factory before it is handed out, so callers receive it
    // ready for use.
    connectionManager.initialize(factory);
    return connectionManager;
  }

  public SessionContext createSession(BasePersistenceManager persistenceManager) {
    AbstractDictionary dictionary = null;

    //Get dictionary from context data
    ConnectionManager connectionManager = (ConnectionManager) persistenceManager.getConfigContext();
    dictionary = connectionManager.getStore();

    // Each session gets its own mapping manager, tied to the persistence manager and bound to its
    // metadata and configuration.
    JdbcMappingManager mappingManager = new JdbcMappingManager(dictionary, persistenceManager);
    mappingManager.bindMetadata(persistenceManager.getMetadataManager(), persistenceManager.getConfigContext());

    return new JdbcSettings(mappingManager);
  }
}
