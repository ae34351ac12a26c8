package com.valbedor.lido.ds.jdbc.datasource;

import com.valbedor.lido.PersistenceManagerFactory;
import com.valbedor.lido.ds.jdbc.ConnectionDataSource;
import com.valbedor.lido.ds.jdbc.dialect.AbstractDictionary;
import com.valbedor.lido.ds.jdbc.dialect.DialectFactory;
import com.valbedor.lido.ds.jdbc.query.JdbcStoreManager;
import com.valbedor.lido.internal.ConfigContext;
import com.valbedor.lido.internal.ForwardingConfigContext;

import java.sql.SQLException;

import javax.jdo.JDOFatalDataStoreException;
import javax.jdo.JDOFatalUserException;
import javax.sql.DataSource;

/**
 * JDBC layer, manage connections, and connected Access Type
 */
public class ConnectionManager extends ForwardingConfigContext {

    private String driverName;

    private AbstractDictionary store;

    private DataSource dataSource;

    public ConnectionManager(final ConfigContext resolver) {
        super(resolver);
    }

    /**
     * Initializing a JdbcDataSource.
     */
    public void initialize(PersistenceManagerFactory factory) {
        // A configured connection factory wins; URL and credentials are read only when it is
        // absent. The driver name is read on both paths, as initStore picks the dialect by it.
        driverName = factory.getConnectionDriverName();
        dataSource = (DataSource) factory.getConnectionFactory();
        if (dataSource == null) {
            String connectionURL = factory.getConnectionURL();
            String connectionUserName = factory.getConnectionUserName();
            String connectionPassword = factory.getConnectionPassword();
            try {
                // Loads the driver class so it can register with DriverManager; a missing class is
                // a configuration error, while a null name throws NullPointerException instead.
                Class.forName(driverName);
            } catch (ClassNotFoundException e) {
                throw new JDOFatalUserException(
                        new StringBuffer().append("Unable to find JDBC driver = ").append(driverName).toString(), e);
            }

            // Missing user name and password are replaced by empty strings before reaching
            // ConnectionDataSource.
            if (connectionUserName == null) {
                connectionUserName = "";
            }

            if (connectionPassword == null) {
                connectionPassword = "";
            }

            // Defaults to null when no extra connection properties are configured.
            String connectionProperties = getProperty("lido.sql.connection-properties", null);

            dataSource = new ConnectionDataSource(connectionURL, connectionUserName, connectionPassword, connectionProperties);
        }
        // Runs on both paths, after dataSource has been settled.
        initStore();
    }

    /**
     * method used to initialize an internal Dictionary object according to dialect.
     */
    private void initStore() {
        try {
            DialectFactory factory = new DialectFactory();
            store = factory.getDialect(driverName, this);
        } catch (Exception e) {
            throw new JDOFatalDataStoreException("DataSource initialization error", e);
        }
    }

    /**
     * @return store
     */
    public AbstractDictionary getStore() {
        // Null until initialize has run.
        return store;
    }

    /**
     * @return JdbcStoreManager object representing connection to JDBC store.
     */
    public JdbcStoreManager getConnection() {
        try {
            // Each call builds a new JdbcStoreManager over the shared dataSource; nothing is
            // cached here.
            return new JdbcStoreManager(store, dataSource);
        } catch (SQLException e) {
            throw new JDOFatalDataStoreException(new StringBuffer().append("GetConnection Error SQLEXP :").append(e.getMessage()).toString(), e);
        }
    }

}
