package com.valbedor.lido;

/**
 * Constants used by the LiDO classes.
 */

public interface LidoConstants {
    /**
     * Every field here except LOCK and TRACKED is a compile-time constant, so its value is copied
     * into each class that uses it. Changing a value means recompiling those classes too.
     */
    public static final String VERSANT_VENDOR = "versant";
    public static final String FDB_VENDOR = "fdb";
    public static final String JDBC_PROTOCOL = "jdbc";

    /**
     * Package-style name of this JDO implementation.
     */
    public static final String LIDO_PACKAGE = "valbedor.lido";

    /**
     * Name of this JDO implementation.
     */
    public static final String LIDO_NAME = "LiDO";

    /**
     * Name of the resource adapter.
     */
    public static final String RESOURCE_ADAPTER_NAME = "ra.JdoDriver." + LIDO_NAME;

    /**
     * Display name and description of the connector adapter.
     */
    public static final String ADAPTER_DISPLAY_NAME = "Examplesoft Connector Versant Adapter";
    /**
     * These are fixed display strings and are not built from the other constants.
     */
    public static final String ADAPTER_DESCRIPTION = "This is a generic Examplesoft Connector adapter for Versant drivers";

    /**
     * Vendor name and connector version.
     */
    public static final String VENDOR_NAME = "Examplesoft";
    /**
     * This is built from VENDOR_NAME and so reads "Examplesoft Connector 1.0". Renaming the vendor
     * changes it as well.
     */
    public static final String CONNECTOR_VERSION = VENDOR_NAME + " Connector 1.0";

    /**
     * Class of the object factory used to create the JDO factory.
     */
    static final String OBJECT_FACTORY_CLASS = "com.valbedor.lido.jca.JDOObjectFactory";

    /**
     * Shared lock object.
     */
    public static final Object LOCK = new Object();

    /**
     * Prefix for LiDO properties.
     */
    public static final String LIDO_PREFIX = "lido";

    /**
     * Prefix for JDO options.
     */
    public static final String JDO_OPTION_PREFIX = "javax.jdo.option";

    /**
     * Property for the JDO metadata.
     */
    public static final String METADATA_PROPERTY = "jdo.metadata";

    /**
     * Standard JDO Options: Transaction.
     */
    public static final String OPTION_TRANSIENT_TRANSACTIONAL = JDO_OPTION_PREFIX + ".TransientTransactional";
    /**
     * Each option key is JDO_OPTION_PREFIX plus a suffix, for example
     * javax.jdo.option.NontransactionalRead.
     */
    public static final String OPTION_NONTRANSACTIONAL_READ = JDO_OPTION_PREFIX + ".NontransactionalRead";
    public static final String OPTION_NONTRANSACTIONAL_WRITE = JDO_OPTION_PREFIX + ".NontransactionalWrite";
    public static final String OPTION_RETAIN_VALUES = JDO_OPTION_PREFIX + ".RetainValues";
    public static final String OPTION_RESTORE_VALUES = JDO_OPTION_PREFIX + ".RestoreValues";

    /**
     * Further standard JDO options.
     */
    public static final String OPTION_OPTIMISTIC = JDO_OPTION_PREFIX + ".Optimistic";
    /**
     * All of these keys share JDO_OPTION_PREFIX, so a prefix match on that string selects every
     * one of them.
     */
    public static final String OPTION_DATASTORE_IDENTITY = JDO_OPTION_PREFIX + ".DatastoreIdentity";
    public static final String OPTION_APPLICATION_IDENTITY = JDO_OPTION_PREFIX + ".ApplicationIdentity";
    public static final String OPTION_NON_DATASTORE_IDENTITY = JDO_OPTION_PREFIX + ".NonDatastoreIdentity";
    public static final String OPTION_ARRAY_LIST = JDO_OPTION_PREFIX + ".ArrayList";
    public static final String OPTION_HASH_MAP = JDO_OPTION_PREFIX + ".HashMap";
    public static final String OPTION_HASHTABLE = JDO_OPTION_PREFIX + ".Hashtable";
    public static final String OPTION_LINKED_LIST = JDO_OPTION_PREFIX + ".LinkedList";
    public static final String OPTION_TREE_MAP = JDO_OPTION_PREFIX + ".TreeMap";
    public static final String OPTION_TREE_SET = JDO_OPTION_PREFIX + ".TreeSet";
    public static final String OPTION_VECTOR = JDO_OPTION_PREFIX + ".Vector";
    public static final String OPTION_MAP = JDO_OPTION_PREFIX + ".Map";
    public static final String OPTION_LIST = JDO_OPTION_PREFIX + ".List";
    public static final String OPTION_ARRAY = JDO_OPTION_PREFIX + ".Array";
    public static final String OPTION_NULL_COLLECTION = JDO_OPTION_PREFIX + ".NullCollection";
    /**
     * This key does not use JDO_OPTION_PREFIX because it names a query language, not an option.
     */
    public static final String QUERY_LANGUAGE_JDOQL = "javax.jdo.query.JDOQL";

    /**
     * Connection and behaviour options, in lowercase and capitalized spelling.
     */
    public static final String OPTION_CONNECTION_USER_NAME_LOWER = JDO_OPTION_PREFIX + ".connectionUserName";
    /**
     * Each setting has two spellings that differ only in the case of the first letter after the
     * prefix, for example connectionURL and ConnectionURL. A lookup by exact key matches only one
     * of them.
     */
    public static final String OPTION_CONNECTION_USER_NAME = JDO_OPTION_PREFIX + ".ConnectionUserName";
    public static final String OPTION_CONNECTION_PASSWORD_LOWER = JDO_OPTION_PREFIX + ".connectionPassword";
    public static final String OPTION_CONNECTION_PASSWORD = JDO_OPTION_PREFIX + ".ConnectionPassword";
    public static final String OPTION_CONNECTION_URL_LOWER = JDO_OPTION_PREFIX + ".connectionURL";
    public static final String OPTION_CONNECTION_URL = JDO_OPTION_PREFIX + ".ConnectionURL";
    public static final String OPTION_CONNECTION_DRIVER_NAME_LOWER = JDO_OPTION_PREFIX + ".connectionDriverName";
    public static final String OPTION_CONNECTION_DRIVER_NAME = JDO_OPTION_PREFIX + ".ConnectionDriverName";
    public static final String OPTION_CONNECTION_FACTORY_NAME_LOWER = JDO_OPTION_PREFIX + ".connectionFactoryName";
    public static final String OPTION_CONNECTION_FACTORY_NAME = JDO_OPTION_PREFIX + ".ConnectionFactoryName";
    /**
     * OPTION_CONNECTION_FACTORY is a prefix of OPTION_CONNECTION_FACTORY2. A startsWith test on
     * the shorter key therefore also matches the longer one.
     */
    public static final String OPTION_CONNECTION_FACTORY2_NAME_LOWER = JDO_OPTION_PREFIX + ".connectionFactory2Name";
    public static final String OPTION_CONNECTION_FACTORY2_NAME = JDO_OPTION_PREFIX + ".ConnectionFactory2Name";
    public static final String OPTION_CONNECTION_FACTORY_LOWER = JDO_OPTION_PREFIX + ".connectionFactory";
    public static final String OPTION_CONNECTION_FACTORY = JDO_OPTION_PREFIX + ".ConnectionFactory";
    public static final String OPTION_CONNECTION_FACTORY2_LOWER = JDO_OPTION_PREFIX + ".connectionFactory2";
    public static final String OPTION_CONNECTION_FACTORY2 = JDO_OPTION_PREFIX + ".ConnectionFactory2";
    /**
     * This setting has only a lowercase spelling and no capitalized counterpart.
     */
    public static final String OPTION_MSWAIT = JDO_OPTION_PREFIX + ".mswait";
    public static final String OPTION_MULTITHREADED_LOWER = JDO_OPTION_PREFIX + ".multithreaded";
    public static final String OPTION_MULTITHREADED = JDO_OPTION_PREFIX + ".Multithreaded";
    public static final String OPTION_OPTIMISTIC_LOWER = JDO_OPTION_PREFIX + ".optimistic";
    /**
     * This holds the same string as OPTION_OPTIMISTIC, so the two constants are interchangeable in
     * lookups.
     */
    public static final String OPTION_OPTIMISTIC_ALT = JDO_OPTION_PREFIX + ".Optimistic";
    public static final String OPTION_RETAIN_VALUES_LOWER = JDO_OPTION_PREFIX + ".retainValues";
    /**
     * This holds the same string as OPTION_RETAIN_VALUES.
     */
    public static final String OPTION_RETAIN_VALUES_ALT = JDO_OPTION_PREFIX + ".RetainValues";
    public static final String OPTION_RESTORE_VALUES_LOWER = JDO_OPTION_PREFIX + ".restoreValues";
    /**
     * This holds the same string as OPTION_RESTORE_VALUES.
     */
    public static final String OPTION_RESTORE_VALUES_ALT = JDO_OPTION_PREFIX + ".RestoreValues";
    /**
     * These use a capital T in NonTransactional, so they are different keys from
     * OPTION_NONTRANSACTIONAL_READ and OPTION_NONTRANSACTIONAL_WRITE above.
     */
    public static final String OPTION_NON_TRANSACTIONAL_READ_LOWER = JDO_OPTION_PREFIX + ".nonTransactionalRead";
    public static final String OPTION_NON_TRANSACTIONAL_READ = JDO_OPTION_PREFIX + ".NonTransactionalRead";
    public static final String OPTION_NON_TRANSACTIONAL_WRITE_LOWER = JDO_OPTION_PREFIX + ".nonTransactionalWrite";
    public static final String OPTION_NON_TRANSACTIONAL_WRITE = JDO_OPTION_PREFIX + ".NonTransactionalWrite";
    public static final String OPTION_IGNORE_CACHE_LOWER = JDO_OPTION_PREFIX + ".ignoreCache";
    public static final String OPTION_IGNORE_CACHE = JDO_OPTION_PREFIX + ".IgnoreCache";

    /**
     * LiDO property for debug info.
     */
    public static final String PROPERTY_DEBUG = LIDO_PREFIX + ".debug";

    /**
     * LiDO property for max size for pool.
     */
    public static final String PROPERTY_MAX_POOL = LIDO_PREFIX + ".maxPool";

    /**
     * LiDO property for min size for pool.
     */
    public static final String PROPERTY_MIN_POOL = LIDO_PREFIX + ".minPool";

    /**
     * LiDO option for the LiDO config filename.
     */
    public static final String PROPERTY_CONFIG = LIDO_PREFIX + ".config";

    /**
     * LiDO option for the cache entry type.
     */
    public static final String PROPERTY_CACHE_ENTRY_TYPE = LIDO_PREFIX + ".cache.entry-type";

    /**
     * LiDO option for the maximum batch size for JDBC connections.
     */
    public static final String PROPERTY_SQL_MAX_BATCH = LIDO_PREFIX + ".sql.maxbatch";

    /**
     * LiDO option for connection properties for JDBC connections.
     */
    public static final String PROPERTY_SQL_CONNECTION_PROPERTIES = LIDO_PREFIX + ".sql.connection-properties";

    /**
     * LiDO option for the connection pool size for JDBC connections.
     */
    public static final String PROPERTY_SQL_POOL_SIZE = LIDO_PREFIX + ".sql.poolsize";

    /**
     * LiDO option for the connection pool reallocation limit for JDBC connections.
     */
    public static final String PROPERTY_SQL_REALLOC_LIMIT = LIDO_PREFIX + ".sql.realloclimit";

    /**
     * LiDO option for the commit threshold for Versant connections.
     */
    public static final String PROPERTY_VERSANT_COMMIT_THRESHOLD = LIDO_PREFIX + ".versant.commit-threshold";

    /**
     * Marks, in StateTracker, an object whose fields have been walked already.
     */
    public static final Object TRACKED = new Object();
}
