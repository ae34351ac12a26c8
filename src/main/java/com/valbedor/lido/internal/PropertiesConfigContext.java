package com.valbedor.lido.internal;

import com.valbedor.lido.PersistenceManagerFactory;
import com.valbedor.lido.Version;
import com.valbedor.lido.internal.resource.ClassResolver;
import com.valbedor.lido.internal.resource.Resource;
import com.valbedor.lido.internal.trace.ConsoleLogger;
import com.valbedor.lido.internal.trace.Logger;
import com.valbedor.lido.internal.trace.NullTracer;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.StringTokenizer;

/**
 * Configuration backed by properties, filled from a resource bundle and from
 * "lido." and "jdo." system properties.
 */
class PropertiesConfigContext implements ConfigContext {

    /**
     * Creates a new pmfContext object.
     */
    public PropertiesConfigContext(PersistenceManagerFactory pmf) {
        this(pmf, new Properties(), null);
    }

    /**
     * Creates a new pmfContext object.
     */
    public PropertiesConfigContext(
        PersistenceManagerFactory pmf, 
        Properties properties,
        ClassLoader resourceClassLoader) 
    {
        // The given Properties object is kept, not copied, so the caller sees the bundle and
        // system entries added to it.
        this.factory    = pmf;
        this.properties = properties;
        initialize(resourceClassLoader);
    }

    /**
     * Initializes default configuration using bundle resource.
     */
    private void initialize(ClassLoader classLoader) {
        // The bundle name comes from the system property lido.config, then from lido.config in the
        // given properties, otherwise "lido".
        loadBundle(
            System.getProperty("lido.config", properties.getProperty("lido.config", "lido")),
            classLoader
        );
    }

    /**
     * Loads bundle from resource file
     * 
     * @param bundleName
     * @param classLoader
     */
    private void loadBundle(String bundleName, ClassLoader classLoader) {
        //
        // Add bundle entries not yet present to local properties.
        //
        try {
            // Uses the default bundle lookup; the class loader argument goes only to the
            // ClassResolver. A missing bundle is ignored and loading continues with system
            // properties.
            ResourceBundle config = ResourceBundle.getBundle(bundleName);

            Enumeration keys = config.getKeys();
            String key;
            Object value;
            
            while(keys.hasMoreElements()) {
                key = (String) keys.nextElement();
                value = config.getObject(key);

                // Given properties take precedence over bundle entries. Bundle values are stored
                // as objects, and Properties.getProperty returns null for any that are not
                // strings.
                if (!properties.containsKey(key)) {
                	properties.put(key, value);
                }
            }
        }
        catch (MissingResourceException me) {
            // safe to ignore
        }

        //
        // Add system properties to local properties.
        //
        Properties systemProperties = System.getProperties();
        for (Enumeration keys = systemProperties.propertyNames(); keys.hasMoreElements();) {
            String aKey = (String) keys.nextElement();
            String aValue = System.getProperty(aKey);

            //
            // Add only those system properties that have the "lido." or
            // "jdo." prefix.
            //
            if (aKey.startsWith("lido.") || aKey.startsWith("jdo.")) {
                // Unlike bundle entries, prefixed system properties overwrite existing keys; for
                // example, -Dlido.trace replaces a lido.trace passed in.
                properties.put(aKey, aValue);
            }
        }

        // The logger is built only after all sources are merged, so lido.trace from any of them
        // applies. It must exist before logConfiguration uses it.
        initLogger();
        initClassRegistry(classLoader);
        // Logs only if some log handler has been registered by this point.
        logConfiguration();
    }

    /**
     * @see com.valbedor.lido.internal.ConfigContext#setProperty(java.lang.String,
     *      java.lang.String)
     */
    public void setProperty(String theKey, String theValue) {
	properties.put(theKey, theValue);
    }

    /**
     * @see com.valbedor.lido.internal.ConfigContext#getProperty(java.lang.String,
     *      java.lang.String)
     */
    public String getProperty(String theKey, String theDefault) {
	return properties.getProperty(theKey, theDefault);
    }

    /**
     * @see com.valbedor.lido.internal.ConfigContext#getIntProperty(java.lang.String,
     *      int)
     */
    public int getIntProperty(String theKey, int theDefault) {
	String value = properties.getProperty(theKey);
	if (value != null) {
	    try {
		// Non-numeric values fall back to the default; "10k" and " 10" both fail because parseInt
		// does not trim.
		return Integer.parseInt(value);
	    } catch (Exception e) {
		// safe to ignore
	    }
	}
	return theDefault;
    }

    /**
     * @see com.valbedor.lido.internal.ConfigContext#addLogHandler(Logger.Category)
     */
    public void addLogHandler(Logger.Category category) {
	logHandlers.add(category);
    }
    
    /**
     * @see com.valbedor.lido.internal.ConfigContext#hasLogHandlers()
     */
    public boolean hasLogHandlers() {
	return !logHandlers.isEmpty();
    }
    
    /**
     * @see com.valbedor.lido.internal.ConfigContext#hasLogHandler(Logger.Category)
     */
    public boolean hasLogHandler(Logger.Category category) {
    	return logHandlers.contains(category);
    }

    /**
     * @see com.valbedor.lido.internal.ConfigContext#getBooleanProperty(java.lang.String,
     *      boolean)
     */
    public boolean getBooleanProperty(String theKey, boolean theDefault) {
	// Matching ignores case. Unrecognised values such as "1" keep the default rather than mapping
	// to false.
	boolean returnValue = theDefault;
	String value = properties.getProperty(theKey);
	if (value != null) {
	    if (value.equalsIgnoreCase("true") || value.equalsIgnoreCase("on")
		    || value.equalsIgnoreCase("yes")) {
		returnValue = true;
	    } else if (value.equalsIgnoreCase("false")
		    || value.equalsIgnoreCase("off")
		    || value.equalsIgnoreCase("no")) {
		returnValue = false;
	    }
	}
	return returnValue;
    }

    /**
     * @see com.valbedor.lido.internal.ConfigContext#getTokenizedProperty(java.lang.String,
     *      java.lang.String, java.util.Collection)
     */
    public Iterator getTokenizedProperty(String theKey, String theDelimiter,
	    Collection theDefault) {
	Iterator returnValue = null;
	String value = properties.getProperty(theKey);
	if (value != null) {
	    List list = new ArrayList();
	    // The delimiter is a set of characters and empty tokens are skipped, so "a,,b" with ","
	    // gives a and b.
	    StringTokenizer st = new StringTokenizer(value, theDelimiter);
	    while (st.hasMoreTokens()) {
		list.add(st.nextToken());
	    }
	    returnValue = list.iterator();
	} else {
	    // With no value and no default, the result is null rather than an empty iterator.
	    if (theDefault != null) {
		returnValue = theDefault.iterator();
	    }
	}
	return returnValue;
    }

    /**
     * @see com.valbedor.lido.internal.ConfigContext#containsProperty(java.lang.String)
     */
    public boolean containsProperty(String theKey) {
	return properties.containsKey(theKey);
    }

    /**
     * @see com.valbedor.lido.internal.ConfigContext#isPropertySet(java.lang.String)
     */
    public boolean isPropertySet(String theKey) {
	boolean returnValue = false;
	try {
	    String result = properties.getProperty(theKey);
	    // An empty string counts as not set, while containsProperty still reports the key as
	    // present.
	    returnValue = result != null && !result.equals("");
	} catch (java.util.MissingResourceException e) {
	    // safe to ignore.
	}
	return returnValue;
    }

    /**
     * @see com.valbedor.lido.internal.ConfigContext#getLogger()
     */
    public Logger getLogger() {
	return logger;
    }

    /**
     * Resolves type information for a class name.
     * 
     * @see com.valbedor.lido.internal.ConfigContext#getTypeInfo(String)
     */
    public Resource getTypeInfo(String className) {
        return classRegistry.loadResource(className);
    }
    
    /**
     * Resolves class name.
     * 
     * @see com.valbedor.lido.internal.ConfigContext#getClassForName(String)
     */
    public Class getClassForName(String className) {
        return classRegistry.loadClass(className);
    }
    
    /**
     * @see com.valbedor.lido.internal.ConfigContext#getFactory()
     */
    public PersistenceManagerFactory getFactory() {
   	return factory;
    }

    //
    // CONTEXT STATE
    //

    /**
     * Logs all configuration settings when any log handler is registered.
     */
    private void logConfiguration() {
        // With no registered handlers, nothing is formatted or logged.
        if (hasLogHandlers()) {
            Iterator it = properties.entrySet().iterator();

            String version = MessageFormat.format(
                    "{0} version : {1} build date : {2}", 
                    Version.getName(), 
                    Version.getVersion(),
                    Version.getReleaseDate());
            logger.log(Logger.traceCategory, version);

            logger.log(Logger.traceCategory, "LiDO pmfContext initialized with:");
            while (it.hasNext()) {
                Map.Entry entry = (Map.Entry) it.next();
                logger.logWithTwoArgs(Logger.traceCategory, "\t{0} -> {1}", entry.getKey(), entry.getValue());
            }
        }
    }

    private void initClassRegistry(ClassLoader resourceClassLoader) {
        classRegistry = new ClassResolver(resourceClassLoader);
    }
    
    /**
     * Initializes common logger. Categories are read from "lido.trace" if
     * present, otherwise from "lido.debug"; a console logger is used when any
     * category is listed, a null tracer otherwise.
     */
    private void initLogger() {
	Iterator iterator = null;

	// lido.trace wins whenever the key exists, even if empty. lido.trace="" then yields no
	// categories and a NullTracer, and lido.debug is not consulted.
	if (containsProperty("lido.trace")) {
	    iterator = getTokenizedProperty("lido.trace", ",", null);
	}
	else {
	    iterator = getTokenizedProperty("lido.debug", ",", null);
	}

	// An empty category list turns tracing off.
	boolean found = ((iterator != null) && iterator.hasNext());
	if (found) {
	    logger = new ConsoleLogger(iterator, this);
	} else {
	    logger = new NullTracer();
	}
    }

    /** registered logger handlers */
    private Set logHandlers = new HashSet();

    /** context for class resolution */
    private ClassResolver classRegistry;
    
    /**
     * defined properties
     */
    private Properties properties;

    /** persistence manager factory instance */
    private PersistenceManagerFactory factory;
    
    /**
     * Logger for the pmfContext context.
     */
    private Logger logger;

	}
