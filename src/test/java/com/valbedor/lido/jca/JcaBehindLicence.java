package com.valbedor.lido.jca;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;

import com.valbedor.lido.BehindLicence;
import com.valbedor.lido.PersistenceManagerFactory;
import com.valbedor.lido.ds.jdbc.ConnectionDataSource;
import com.valbedor.lido.ds.jdbc.JdbcFactory;
import com.valbedor.lido.ds.jdbc.datasource.ConnectionManager;

/**
 * Test helper: starts the JCA path right behind its two licence checks, as BehindLicence does for the core.
 * initialize does the work of initializePool (which stops at the dialect's check) on the connection factory, so its
 * getPersistenceManager goes on to the container's ConnectionManager. JDOXARPool checks the licence when it creates a
 * ManagedPersistenceManager; addManager makes one as the pool does behind that check and puts it in the key's pool, as
 * if an earlier branch had released it, so the pool binds it to the next branch without creating one.
 */
final class JcaBehindLicence {
    private JcaBehindLicence() {
    }

    /** What initializePool does, with the HSQLDB dialect as the registry builds it before its check. */
    static void initialize(PersistenceManagerFactory cf) throws Exception {
        set(cf, PersistenceManagerFactory.class, "initialized", Boolean.TRUE);
        set(cf, PersistenceManagerFactory.class, "driverFactory", new JdbcFactory());
        ConnectionManager connections = new ConnectionManager(cf.getContext());
        Class.forName(cf.getConnectionDriverName());
        set(connections, ConnectionManager.class, "driverName", cf.getConnectionDriverName());
        set(connections, ConnectionManager.class, "dataSource", new ConnectionDataSource(cf.getConnectionURL(),
                cf.getConnectionUserName(), cf.getConnectionPassword(), null));
        set(connections, ConnectionManager.class, "store", BehindLicence.dialect());
        set(cf, PersistenceManagerFactory.class, "context", connections);
    }

    /** A new manager in the pool JDOXARPool keeps under the managed connection factory's key. */
    static void addManager(JDOManagedConnectionFactory mcf, JDOConnectionFactory cf) throws Exception {
        Method key = JDOManagedConnectionFactory.class.getDeclaredMethod("connectionKey");
        key.setAccessible(true);
        Field pools = JDOXARPool.class.getDeclaredField("pmPools");
        pools.setAccessible(true);
        ((List) ((Map) pools.get(null)).get(key.invoke(mcf))).add(new ManagedPersistenceManager(cf));
    }

    private static void set(Object target, Class cls, String name, Object value) throws Exception {
        Field field = cls.getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }
}
