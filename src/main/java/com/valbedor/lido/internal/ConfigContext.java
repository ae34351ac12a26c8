package com.valbedor.lido.internal;

import com.valbedor.lido.PersistenceManagerFactory;
import com.valbedor.lido.internal.resource.Resource;
import com.valbedor.lido.internal.trace.Logger;

import java.util.Collection;
import java.util.Iterator;

/**
 * This interface allows the configuration of this component.
 *
 * <p>
 * This interface defines methods to access and store properties.
 * </p>
 */
public interface ConfigContext {
    /**
     * Sets property.
     *
     * @param propertyName property key.
     * @param value property value.
     */
    void setProperty(String propertyName, String value);

    /**
     * Returns property based on key.
     *
     * @param key property key.
     * @param theDefault property default value.
     *
     * @return property value of default value specified.
     */
    String getProperty(String key, String theDefault);

    /**
     * Returns int property based on key.
     *
     * @param key property key.
     * @param theDefault property default value.
     *
     * @return property value of default value specified.
     */
    int getIntProperty(String key, int theDefault);

    /**
     * Configure the logger to handle the specified category of messages.
     *
     * @param category category of message to handle.
     */
    void addLogHandler(Logger.Category category);

    /**
     * Tests if any handler is currently associated to the logger.
     *
     * @return false if no handlers is associated, true otherwise.
     */
    boolean hasLogHandlers();
    /**
     * Checks if the specified message category is handled by the logger.
     *
     * @param category category of message to test.
     *
     * @return true if the specified category can be logged, false otherwise.
     */
    boolean hasLogHandler(Logger.Category category);

    /**
     * Returns boolean property based on key.
     *
     * @param key property key.
     * @param theDefault property default value.
     *
     * @return true or false whether the value is found as "true", "on" or "yes".
     */
    boolean getBooleanProperty(String key, boolean theDefault);

    /**
     * Splits the value on any of the delimiter characters. In PropertiesConfigContext an unset key
     * yields the default collection's iterator, or null when the default is null. A key set to an
     * empty string yields an empty iterator.
     */
    Iterator getTokenizedProperty(String key, String theDelimiter,
	    Collection theDefault);

    /**
     * Tests whether the map contains the key as property.
     *
     * @param key property key.
     *
     * @return true if key is found in this map, otherwise false.
     */
    boolean containsProperty(String key);

    /**
     * Tests whether the property is set in this map.
     *
     * @param key property key.
     *
     * @return true if key is found in this map and its value is not an empty
     * string, otherwise false.
     */
    boolean isPropertySet(String key);

    /**
     * Returns common logger instance.
     *
     * @return the current logger.
     */
    Logger getLogger();
    
    /**
     * Returns the current PersistenceManagerFactory.
     *
     * @return the PersistenceManagerFactory.
     */
    PersistenceManagerFactory getFactory();
    
    /**
     * PropertiesConfigContext resolves names through a ClassResolver built from the class loader
     * given at construction, which may be null.
     */
    Class getClassForName(String className);

    /**
     * In PropertiesConfigContext this goes through the same ClassResolver as getClassForName.
     */
    public Resource getTypeInfo(String myClassName);
}
