/*
 * Builds a JDO persistence manager factory from a configuration context and hands out pooled
 * persistence managers. The constructors run configure, which copies each option into a field. The
 * guarded setters may then change options until the first getPersistenceManager call. That call
 * resolves a driver name, loads the matching component factory by reflection, swaps in that
 * factory's context and builds the ManagerPool. Managers go back to the pool through
 * onPersistenceManagerClose, and close shuts the storage of idle managers and blocks further use.
 */
package com.valbedor.lido;

import com.valbedor.lido.api.factory.ManagerFactoryApi;
import com.valbedor.lido.internal.BasePersistenceManager;
import com.valbedor.lido.internal.ComponentFactory;
import com.valbedor.lido.internal.ConfigContext;
import com.valbedor.lido.internal.ForwardingConfigContext;
import com.valbedor.lido.internal.MetadataConfig;
import com.valbedor.lido.internal.license.LicenseChecker;
import com.valbedor.lido.internal.license.LicenseConstants;
import com.valbedor.lido.internal.pool.AbstractObjectPool;
import com.valbedor.lido.internal.pool.ObjectPool;
import com.valbedor.lido.jca.JDOObjectFactory;
import com.valbedor.lido.metadata.PackageMetadata2;
import com.valbedor.lido.metadata.loader.ClassMetadataLoader;
import com.valbedor.lido.xml.MetadataParser;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.Properties;

import javax.jdo.I18NHelper;
import javax.jdo.JDOFatalInternalException;
import javax.jdo.JDOFatalUserException;
import javax.jdo.JDOUnsupportedOptionException;
import javax.jdo.PersistenceManager;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.naming.Reference;
import javax.naming.Referenceable;
import javax.naming.StringRefAddr;
import javax.sql.DataSource;

/**
 * The <code>PersistenceManagerFactory</code> class allows you to obtain
 * PersistenceManager instances, and set property values. */
public class PersistenceManagerFactory
      implements javax.jdo.PersistenceManagerFactory, Referenceable, LidoConstants, ManagerFactoryApi {

   /**
    * Static entry point that forwards to the two-argument constructor, passing the caller's class
    * loader on to context creation.
    */
   public static javax.jdo.PersistenceManagerFactory getPersistenceManagerFactory(Properties props,
         ClassLoader loader) {
      return new PersistenceManagerFactory(props, loader);
   }

   /**
    * Same as the two-argument form, with a null class loader passed through to
    * createContextFromProperties.
    */
   public static javax.jdo.PersistenceManagerFactory getPersistenceManagerFactory(Properties props) {
      return new PersistenceManagerFactory(props, null);
   }

   /** Default constructor: reads the settings from the default context */
   public PersistenceManagerFactory() {
      configure(ForwardingConfigContext.createContext(this));
   }

   public PersistenceManagerFactory(Properties props, ClassLoader loader) {
      configure(ForwardingConfigContext.createContextFromProperties(this, props, loader));
   }

   /**
    * Reads every option once from ctx. Defaults are mswait 5, maxPool 10, minPool 0 and
    * nontransactionalRead true, with the other flags false. User name and password default to the
    * empty string, and driver name and URL default to null.
    */
   private void configure(ConfigContext ctx) {
      context = ctx;
      // The wait key has one all-lowercase spelling and no alternative key.
      msWait = context.getIntProperty("javax.jdo.option.mswait", 5);
      maxPool = context.getIntProperty("lido.maxPool", 10);
      minPool = context.getIntProperty("lido.minPool", 0);

      // For each JDO option the capitalized key wins when present. Otherwise the lower-camel key
      // is read with the same default. For example, a context holding only
      // javax.jdo.option.optimistic=true yields optimistic true, and if both spellings are present
      // only the capitalized one counts.
      if (context.containsProperty("javax.jdo.option.Multithreaded")) {
         multithreaded = context.getBooleanProperty("javax.jdo.option.Multithreaded", false);
      }
      else {
         multithreaded = context.getBooleanProperty("javax.jdo.option.multithreaded", false);
      }

      if (context.containsProperty("javax.jdo.option.Optimistic")) {
         optimistic = context.getBooleanProperty("javax.jdo.option.Optimistic", false);
      }
      else {
         optimistic = context.getBooleanProperty("javax.jdo.option.optimistic", false);
      }

      if (context.containsProperty("javax.jdo.option.RetainValues")) {
         retainValues = context.getBooleanProperty("javax.jdo.option.RetainValues", false);
      }
      else {
         retainValues = context.getBooleanProperty("javax.jdo.option.retainValues", false);
      }

      if (context.containsProperty("javax.jdo.option.RestoreValues")) {
         restoreValues = context.getBooleanProperty("javax.jdo.option.RestoreValues", false);
      }
      else {
         restoreValues = context.getBooleanProperty("javax.jdo.option.restoreValues", false);
      }

      if (context.containsProperty("javax.jdo.option.NontransactionalRead")) {
         nontransactionalRead = context.getBooleanProperty("javax.jdo.option.NontransactionalRead", true);
      }
      else {
         nontransactionalRead = context.getBooleanProperty("javax.jdo.option.nontransactionalRead", true);
      }

      if (context.containsProperty("javax.jdo.option.NontransactionalWrite")) {
         nontransactionalWrite = context.getBooleanProperty("javax.jdo.option.NontransactionalWrite", false);
      }
      else {
         nontransactionalWrite = context.getBooleanProperty("javax.jdo.option.nontransactionalWrite", false);
      }

      if (context.containsProperty("javax.jdo.option.IgnoreCache")) {
         ignoreCache = context.getBooleanProperty("javax.jdo.option.IgnoreCache", false);
      }
      else {
         ignoreCache = context.getBooleanProperty("javax.jdo.option.ignoreCache", false);
      }

      if (context.containsProperty("javax.jdo.option.ConnectionDriverName")) {
         connectionDriverName = context.getProperty("javax.jdo.option.ConnectionDriverName", null);
      }
      else {
         connectionDriverName = context.getProperty("javax.jdo.option.connectionDriverName", null);
      }

      if (context.containsProperty("javax.jdo.option.ConnectionURL")) {
         connectionURL = context.getProperty("javax.jdo.option.ConnectionURL", null);
      }
      else {
         connectionURL = context.getProperty("javax.jdo.option.connectionURL", null);
      }

      if (context.containsProperty("javax.jdo.option.ConnectionUserName")) {
         connectionUserName = context.getProperty("javax.jdo.option.ConnectionUserName", "");
      }
      else {
         connectionUserName = context.getProperty("javax.jdo.option.connectionUserName", "");
      }

      if (context.containsProperty("javax.jdo.option.ConnectionPassword")) {
         connectionPassword = context.getProperty("javax.jdo.option.ConnectionPassword", "");
      }
      else {
         connectionPassword = context.getProperty("javax.jdo.option.connectionPassword", "");
      }

      // Fields are assigned directly rather than through the setters, so no supported-option check
      // or cascade runs here. An optimistic value of false does not clear retainValues.
      initialized = false;
      closed = false;
      initProperties();
   }

   /** Gets a PersistenceManager instance from the PersistenceManagerFactory
    * @return a new PersistenceManager instance from this
    *         PersistenceManagerFactory. */
   public synchronized PersistenceManager getPersistenceManager() {
      // The closed check comes first, so a closed factory never builds a pool.
      if (closed) {
         throw new JDOFatalUserException(messages.msg("ID_PMF_CLOSED"));
      }

      // The pool is set up at the first PM creation
      if (!initialized) {
         // The flag is set before the pool is built. Unless a setting is missing, from this
         // call on assertConfigurable makes every guarded setter throw.
         initialized = true;
         // Only JDOFatalUserException, such as a missing URL or driver name, resets the flag, so
         // the settings can be corrected and the call retried. Any other exception leaves the
         // factory marked as initialized.
         try {
            initializePool();
         }
         catch (JDOFatalUserException e) {
            initialized = false;
            throw e;
         }
      }

      // The pool is keyed with null, matching the release in onPersistenceManagerClose. reopen is
      // called on every acquired manager, whether newly created or reused.
      BasePersistenceManager pm = (BasePersistenceManager) managerPool.acquire(null);
      pm.reopen();
      return pm;
   }

   /** Gets a PersistenceManager instance from the PersistenceManagerFactory
    * @param user the user name to be used by the PersistenceManager
    * @param password the pass word to be used by the PersistenceManager
    * @return a new PersistenceManager instance from this
    *         PersistenceManagerFactory. */
   public PersistenceManager getPersistenceManager(String user, String password) {
      // Checked up front so that a factory already in use throws before either credential changes.
      // This overload therefore only works before the first manager is obtained.
      assertConfigurable();
      setConnectionPassword(password);
      setConnectionUserName(user);
      return getPersistenceManager();
   }

   //
   // ---- Some internal methods.
   //

   protected void initializePool() {
      // Order matters: the driver factory must exist before it can create the context, and the
      // pool is built last from the current minPool and maxPool. From here on getContext returns
      // the driver factory's context.
      initDriverFactory();
      context = driverFactory.createConfigContext(this);
      managerPool = new ManagerPool(this, minPool, maxPool);
   }

   // ---- Private internal stuff.

   private void loadMetadata() {
      // A filename set through setMetadataFilename overrides jdo.metadata in whatever context is
      // current. That is the constructor's context before first use and the driver factory's
      // afterwards.
      if (metadataFilename != null) {
         context.setProperty("jdo.metadata", metadataFilename);
      }
      MetadataConfig config = new MetadataConfig(context);
      MetadataParser parser = new MetadataParser();
      metadata = parser.readMetadata(config);

      // we load all the classes
      new ClassMetadataLoader().loadClasses(metadata);
   }

   private void initDriverFactory() {
      String driverType = resolveDriverName();
      driverFactory = createDriverFactory(driverType);
   }

   /**
    * Returns the driver name or throws. With a driver name but no URL, a DataSource must be found
    * and the result becomes jdbc. With a URL, a driver name is required and returned unchanged.
    * With neither, it fails. For example, driver fdb, no URL and a DataSource set as the factory
    * returns jdbc.
    */
   private String resolveDriverName() {
      String driverName = getConnectionDriverName();
      if (driverName != null && connectionURL == null) {
         // Try to use factory as fallback mechanism
         DataSource ds = null;
         // The factory object takes precedence, so the name is only looked up through JNDI when no
         // object is set.
         Object factory = getConnectionFactory();
         String factoryName = getConnectionFactoryName();
         if (factory != null) {
            // An object that is not a DataSource leaves ds null and ends in the not-supported
            // error below.
            try {
               ds = (DataSource) factory;
            }
            catch (ClassCastException e) {
            }
         }
         else if (factoryName != null) {
            try {
               InitialContext ctx = new InitialContext();
               ds = (DataSource) ctx.lookup(factoryName);
            }
            catch (ClassCastException e) {
            }
            catch (NamingException e) {
               // A failed lookup reports the factory name. A bound object of the wrong type
               // instead falls through to the not-supported error.
               throw new JDOFatalUserException(messages.msg("ID_NAME_IS_MISSING", factoryName));
            }
         }

         if (ds == null) {
            throw new JDOFatalUserException(messages.msg("ID_FACTORY_IS_NOTSUPPORTED"));
         }
         else {
            driverName = "jdbc";
         }
      }
      else if (connectionURL != null) {
         if (driverName == null) {
            throw new JDOFatalUserException("ConnectionDriverName is missing");
         }
      }
      else {
         // Reached only when both the URL and the driver name are null.
         throw new JDOFatalUserException("ConnectionURL is missing");
      }
      return driverName;
   }

   /**
    * Two named driver types map to their own classes, and any other value, including jdbc or an
    * unknown name, selects the JDBC factory. The class is instantiated through its no-argument
    * constructor, and any failure becomes a JDOFatalInternalException, which getPersistenceManager
    * does not roll back.
    */
   private ComponentFactory createDriverFactory(String driverType) {
      ComponentFactory ret = null;
      String className = null;

      if ("versant".equals(driverType)) {
         className = "com.valbedor.lido.ds.versant.VersantFactory";
      }
      else if ("fdb".equals(driverType)) {
         className = "com.valbedor.lido.ds.fdb.FdbFactory";
      }
      else {
         // JDBC jdbc
         className = "com.valbedor.lido.ds.jdbc.JdbcFactory";
      }

      try {
         ret = (ComponentFactory) (Class.forName(className).newInstance());
      }
      catch (Exception e) {
         throw new JDOFatalInternalException("Can't find driver " + driverType + " in classpath");
      }
      return ret;
   }

   /** Initializes the ConnectionUserName property
    * @param name the ConnectionUserName */
   public synchronized void setConnectionUserName(String name) {
      // Like the other guarded setters, this throws once the factory has been used or closed.
      assertConfigurable();
      connectionUserName = name;
   }

   /** Initializes the ConnectionPassword property
    * @param pwd the ConnectionPassword */
   public synchronized void setConnectionPassword(String pwd) {
      assertConfigurable();
      connectionPassword = pwd;
   }

   /** Initializes the ConnectionURL property
    * @param url the ConnectionURL */
   public synchronized void setConnectionURL(String url) {
      assertConfigurable();
      connectionURL = url;
   }

   /** Initializes the ConnectionDriverName property
    * @param s the ConnectionDriverName */
   public synchronized void setConnectionDriverName(String s) {
      assertConfigurable();
      connectionDriverName = s;
   }

   /** Initializes the ConnectionFactoryName property
    * @param s the ConnectionFactoryName */
   public synchronized void setConnectionFactoryName(String s) {
      assertConfigurable();
      // A name is ignored while a factory object is set. Setting the name first and the object
      // afterwards keeps both, but resolveDriverName then uses only the object.
      if (connectionFactory == null) {
         connectionFactoryName = s;
      }
   }

   /** Initializes the ConnectionFactory property,
    * expected to be a jdbc DataSource.
    * @param obj the ConnectionFactory */

   public synchronized void setConnectionFactory(Object obj) {
      assertConfigurable();
      connectionFactory = obj;
   }

   public synchronized void setConnectionFactory2Name(String s) {
      assertConfigurable();
      if (connectionFactory2 == null) {
         connectionFactory2Name = s;
      }
   }

   public synchronized void setConnectionFactory2(Object obj) {
      assertConfigurable();
      connectionFactory2 = obj;
   }

   public synchronized void setMultithreaded(boolean b) {
      assertConfigurable();
      multithreaded = b;
   }

   /**
    * Turning optimistic off also turns retainValues off through its setter, which runs the same
    * configurability check again.
    */
   public synchronized void setOptimistic(boolean b) {
      assertConfigurable();
      if (b && (!supportedOptionSet.contains("javax.jdo.option.Optimistic"))) {
         throw new JDOUnsupportedOptionException();
      }
      optimistic = b;
      if (!b) {
         setRetainValues(b);
      }
   }

   /**
    * True also turns on nontransactionalRead, while false leaves it as it is. For example,
    * setOptimistic(false) clears retainValues but keeps nontransactionalRead.
    */
   public synchronized void setRetainValues(boolean b) {
      assertConfigurable();
      if (b && (!supportedOptionSet.contains((new String("javax.jdo.option.RetainValues"))))) {
         throw new JDOUnsupportedOptionException();
      }
      retainValues = b;
      if (b) {
         setNontransactionalRead(retainValues);
      }
   }

   /**
    * This setter has no configurability or option check and is not synchronized, so it takes a
    * value at any time, even after first use or close.
    */
   public void setRestoreValues(boolean b) {
      restoreValues = b;
   }

   public boolean getRestoreValues() {
      return restoreValues;
   }

   public synchronized void setNontransactionalRead(boolean b) {
      assertConfigurable();
      // All four options checked by these setters are in the set built by the static block, so
      // these throws cannot occur unless that set changes.
      if (b && (!supportedOptionSet.contains((new String("javax.jdo.option.NontransactionalRead"))))) {
         throw new JDOUnsupportedOptionException();
      }
      nontransactionalRead = b;
   }

   public synchronized void setNontransactionalWrite(boolean b) {
      assertConfigurable();
      if (b && (!supportedOptionSet.contains((new String("javax.jdo.option.NontransactionalWrite"))))) {
         throw new JDOUnsupportedOptionException();
      }
      nontransactionalWrite = b;
   }

   public synchronized void setIgnoreCache(boolean b) {
      assertConfigurable();
      ignoreCache = b;
   }

   /**
    * Pool bounds are read only when the pool is built at first use.
    */
   public synchronized void setMaxPool(int poolSizeMax) {
      assertConfigurable();
      maxPool = poolSizeMax;
   }

   public synchronized void setMinPool(int poolSize) {
      assertConfigurable();
      minPool = poolSize;
   }

   public synchronized void setMsWait(int timeoutToGetNewConnectionFromPool) {
      assertConfigurable();
      msWait = timeoutToGetNewConnectionFromPool;
   }

   /** Gets a String property.
    * @return a String value. */
   public String getConnectionUserName() {
      return connectionUserName;
   }

   public String getConnectionURL() {
      return connectionURL;
   }

   public String getConnectionDriverName() {
      return connectionDriverName;
   }

   public String getConnectionFactoryName() {
      return connectionFactoryName;
   }

   public Object getConnectionFactory() {
      return connectionFactory;
   }

   public String getConnectionFactory2Name() {
      return connectionFactory2Name;
   }

   public Object getConnectionFactory2() {
      return connectionFactory2;
   }

   public boolean getMultithreaded() {
      return multithreaded;
   }

   public boolean getOptimistic() {
      return optimistic;
   }

   public boolean getRetainValues() {
      return retainValues;
   }

   public boolean getNontransactionalRead() {
      return nontransactionalRead;
   }

   public boolean getNontransactionalWrite() {
      return nontransactionalWrite;
   }

   public boolean getIgnoreCache() {
      return ignoreCache;
   }

   public int getMaxPool() {
      return maxPool;
   }

   public int getMinPool() {
      return minPool;
   }

   public String getConnectionPassword() {
      return connectionPassword;
   }

   public int getMsWait() {
      return msWait;
   }

   /** Gets a properties map for this PersistenceManagerFactory.
    * @return A Map containing various properties of this
    *         PersistenceManagerFactory. */
   public Properties getProperties() {
      // Returns the field itself, so changes made by a caller show up in later calls.
      return properties;
   }

   /** Gets the metadata file name.
    * @return the metadata file name. */
   public String getMetadataFilename() {
      return metadataFilename;
   }

   /** Sets the metadata filename for this pmf. This property is not part of the
    * JDO specs
    * @param filename the name of the metadata file. */
   public void setMetadataFilename(String filename) {
      // Guarded like the other setters but not synchronized. The name is only used if metadata has
      // not been loaded yet.
      assertConfigurable();
      metadataFilename = filename;
   }

   /**
    * Does nothing, so a reference passed in is not kept.
    */
   public synchronized void setReference(Reference ref) {
   }

   /**
    * The second address holds this factory's toString(), and the instance is registered with
    * JDOObjectFactory under that same string. Each call registers it again.
    */
   public Reference getReference() throws NamingException {
      Reference r = new Reference(getClass().getName(), "com.valbedor.lido.jca.JDOObjectFactory", null);
      r.add(new StringRefAddr("valbedor.lido", "Examplesoft Connector Versant Adapter"));
      r.add(new StringRefAddr("Naming.LIDO", toString()));
      JDOObjectFactory.register(toString(), this);
      return r;
   }

   /**
    * Returns the shared unmodifiable collection from the static block.
    */
   public Collection supportedOptions() {
      return supportedOptionSet;
   }

// ======== additional methods for inside com.valbedor.lido user

   private void initProperties() {
      properties = new Properties();
      properties.setProperty("VendorName", "Examplesoft");
      properties.setProperty("VersionNumber", Version.getVersion());
   }

   /**
    * Loads lazily and without synchronization. Which context the parser reads depends on whether
    * the pool has been built yet.
    */
   public PackageMetadata2 getJdoMetadata() {
      if (metadata == null) {
         loadMetadata();
      }
      return metadata;
   }

   /**
    * Null until the first getPersistenceManager call has run initializePool.
    */
   public ComponentFactory getFactory() {
      return driverFactory;
   }

   /**
    * The configuration context: the driver factory's one once the pool is initialized.
    */
   public ConfigContext getContext() {
      return context;
   }

   //=========== FOR POOLED PERSISTENCEMANAGERS ===========//

   //
   // ======== Closing of each pooled PM reinserts it in the pool.
   //
   public void onPersistenceManagerClose(PersistenceManagerImpl pm) {
      managerPool.release(null, pm);
   }


   //
   // ======== Pool of open PersistenceManagers
   //


   class ManagerPool extends AbstractObjectPool {

      /**
       * owner is assigned before initialize(min, max) runs, so it is set for any create call made
       * from there.
       */
      public ManagerPool(PersistenceManagerFactory owner, int min, int max) {
         this.owner=owner;
         initialize(min, max);
      }

      /**
       * Builds a new manager and then compares addCount with the limit. For example, with a limit
       * of 5, an addCount of 5 passes and 6 throws, and the manager already built is then dropped.
       */
      public Object create(int addCount) {
         PersistenceManagerImpl pm = new PersistenceManagerImpl(owner);

         // First time : check license with this new PM
         if (cachedLimit == -1) {
            // -1 means the license has not been read yet. It is read once, from the first
            // manager's storage name (the product code), and cached for the life of the pool.
            cachedLimit = LicenseChecker.findLicense(pm.getStorage().getName()).maxInstances;
         }
         // Already checked license : check against limit
         if (addCount > cachedLimit) {
            throw new RuntimeException(LicenseConstants.instanceLimitMessage);
         }
         return pm;
      }


      /**
       * -1 marks a limit not read yet. Any value read later replaces it for the pool's lifetime.
       */
      private int cachedLimit = -1;
      private PersistenceManagerFactory owner;
   }

   // ============= close / close() ===============//
   public void close() {
      // Only idle managers have their storage closed. Managers currently in use are left as they
      // are. A factory never used has no pool yet.
      Iterator itPMPool = (managerPool == null) ? Collections.EMPTY_LIST.iterator() : managerPool.idleIterator();
      while (itPMPool.hasNext()) {
         BasePersistenceManager nextPM = (BasePersistenceManager) itPMPool.next();
         nextPM.getStorage().close();
      }
      // Once closed, getPersistenceManager and every guarded setter throw. Managers still in use
      // keep their storage.
      closed = true;
   }

   /**
    * Guards every setter that should only run before first use. Both flags are reset only by
    * configure.
    */
   protected final void assertConfigurable() {
      if (initialized || closed) {
         throw new JDOFatalUserException("The PersistenceManagerFactory has already been used or is closed.");
      }
   }

   //
   // ---- Private variables
   //

   // java bean property
   protected PrintWriter logWriter = null;
   protected String description = null;

   private int msWait;
   protected String connectionUserName;
   protected String connectionPassword;
   protected String connectionDriverName;
   protected String connectionURL;
   /**
    * No configuration key is read for this field, so it is set only through its setter.
    */
   private String connectionFactoryName;
   private Object connectionFactory;
   private String connectionFactory2Name;
   private Object connectionFactory2;
   private boolean multithreaded;
   private boolean optimistic;
   private boolean retainValues;
   private boolean restoreValues;
   private boolean nontransactionalRead;
   private boolean nontransactionalWrite;
   private boolean ignoreCache;
   private int maxPool;
   private int minPool;
   private Properties properties;

   //
   // ---- Protected properties
   //

   protected boolean initialized;

   protected boolean closed;

   //
   // ----- Pooled PMs
   //

   protected ObjectPool managerPool;

   //
   // ----- resource bundle
   //

   static I18NHelper messages = I18NHelper.getInstance("com.valbedor.lido.resources.LidoBundle");

   protected int lockTimeout;

   //
   // ---- Metadata
   //

   protected String metadataFilename;

   //
   // ---- private data
   //

   private PackageMetadata2 metadata;
   /**
    * Null until initializePool has run.
    */
   private ComponentFactory driverFactory;
   /**
    * Shared by all factory instances.
    */
   private static Collection supportedOptionSet;


   static {
      supportedOptionSet = new ArrayList();
      supportedOptionSet.add("javax.jdo.option.TransientTransactional");
      supportedOptionSet.add("javax.jdo.option.NontransactionalRead");
      supportedOptionSet.add("javax.jdo.option.NontransactionalWrite");
      supportedOptionSet.add("javax.jdo.option.RetainValues");
      supportedOptionSet.add("javax.jdo.option.RestoreValues");
      supportedOptionSet.add("javax.jdo.option.DatastoreIdentity");
      supportedOptionSet.add("javax.jdo.option.List");
      supportedOptionSet.add("javax.jdo.option.ArrayList");
      supportedOptionSet.add("javax.jdo.option.Map");
      supportedOptionSet.add("javax.jdo.option.HashMap");
      supportedOptionSet.add("javax.jdo.option.Vector");
      supportedOptionSet.add("javax.jdo.option.NullCollection");
      supportedOptionSet.add("javax.jdo.query.JDOQL");
      supportedOptionSet.add("javax.jdo.option.ApplicationIdentity");
      supportedOptionSet.add("javax.jdo.option.LinkedList");
      supportedOptionSet.add("javax.jdo.option.Hashtable");
      supportedOptionSet.add("javax.jdo.option.TreeMap");
      supportedOptionSet.add("javax.jdo.option.TreeSet");
      supportedOptionSet.add("javax.jdo.option.Array");
      supportedOptionSet.add("javax.jdo.option.Optimistic");
      // Wrapped last, so the list cannot be changed after the block has filled it.
      supportedOptionSet = Collections.unmodifiableCollection(supportedOptionSet);
      
   }

   /**
    * Starts as the constructor's context and is replaced by the driver factory's context in
    * initializePool.
    */
   protected ConfigContext context;
}
