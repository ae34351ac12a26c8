package com.valbedor.lido;

import java.lang.reflect.Field;
import java.sql.Connection;
import java.util.Properties;

import com.valbedor.lido.ds.jdbc.ConnectionDataSource;
import com.valbedor.lido.ds.jdbc.JdbcFactory;
import com.valbedor.lido.ds.jdbc.datasource.ConnectionManager;
import com.valbedor.lido.ds.jdbc.dialect.AbstractDictionary;
import com.valbedor.lido.ds.jdbc.dialect.Dialects;
import com.valbedor.lido.ds.jdbc.mapping.JdbcMappingManager;
import com.valbedor.lido.ds.jdbc.query.JdbcStoreManager;

/**
 * Test helper: starts right behind the licence checks. No licence ships, so the dialect's check (run by
 * DialectRegistry.getDialect inside initializePool) and the pool's check (ManagerPool.create) refuse. This does what
 * initializePool does with the HSQLDB dialect as the registry builds it, and managers are made with
 * new PersistenceManagerImpl(pmf) instead of the pool.
 */
public final class BehindLicence {
    private BehindLicence() {
    }

    /** HSQLDB in-memory settings for the test model; each name gives its own database. */
    public static Properties hsqldb(String name) {
        Properties props = new Properties();
        props.setProperty("javax.jdo.option.ConnectionDriverName", "org.hsqldb.jdbc.JDBCDriver");
        props.setProperty("javax.jdo.option.ConnectionURL", "jdbc:hsqldb:mem:" + name);
        props.setProperty("javax.jdo.option.ConnectionUserName", "SA");
        props.setProperty("jdo.metadata", "testmodel.jdo");
        return props;
    }

    public static PersistenceManagerFactory factory(Properties props) throws Exception {
        PersistenceManagerFactory pmf = new PersistenceManagerFactory(props, null);
        pmf.initialized = true;
        JdbcFactory driverFactory = new JdbcFactory();
        set(pmf, PersistenceManagerFactory.class, "driverFactory", driverFactory);
        ConnectionManager connections = new ConnectionManager(pmf.getContext());
        Class.forName(pmf.getConnectionDriverName());
        set(connections, ConnectionManager.class, "driverName", pmf.getConnectionDriverName());
        set(connections, ConnectionManager.class, "dataSource", new ConnectionDataSource(pmf.getConnectionURL(),
                pmf.getConnectionUserName(), pmf.getConnectionPassword(), null));
        set(connections, ConnectionManager.class, "store", dialect());
        pmf.context = connections;
        pmf.managerPool = pmf.new ManagerPool(pmf, 0, 10);
        return pmf;
    }

    /** The HSQLDB dialect (dictionary.properties maps the HSQLDB driver to the key hypersonicsql). */
    public static AbstractDictionary dialect() {
        return Dialects.beforeLicenceCheck("hypersonicsql");
    }

    public static PersistenceManagerImpl manager(PersistenceManagerFactory pmf) {
        return new PersistenceManagerImpl(pmf);
    }

    /** Creates the schema of the factory's metadata, as DefineSchema does. */
    public static void createSchema(PersistenceManagerFactory pmf) throws Exception {
        ConnectionManager connections = (ConnectionManager) pmf.getContext();
        AbstractDictionary dictionary = connections.getStore();
        JdbcMappingManager mapping = new JdbcMappingManager(dictionary, null);
        mapping.bindMetadata(pmf.getJdoMetadata(), connections);
        Connection conn = new ConnectionDataSource(pmf.getConnectionURL(), pmf.getConnectionUserName(),
                pmf.getConnectionPassword(), null).getConnection();
        conn.setAutoCommit(false);
        new JdbcStoreManager(dictionary, conn, null, false).commit(mapping);
        conn.commit();
        conn.close();
    }

    private static void set(Object target, Class cls, String name, Object value) throws Exception {
        Field field = cls.getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }
}
