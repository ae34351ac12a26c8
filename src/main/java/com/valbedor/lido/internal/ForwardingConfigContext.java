/*
 * Wraps another ConfigContext and passes every call through to it unchanged, so a subclass can
 * override single methods and inherit the rest. Its static factories are how code outside this
 * package gets a PropertiesConfigContext, whose class is package-private.
 */
package com.valbedor.lido.internal;

import com.valbedor.lido.PersistenceManagerFactory;
import com.valbedor.lido.internal.resource.Resource;
import com.valbedor.lido.internal.trace.Logger;

import java.util.Collection;
import java.util.Iterator;
import java.util.Properties;

public class ForwardingConfigContext implements ConfigContext {
    public ForwardingConfigContext(ConfigContext delegate) {
	// The delegate is not checked; a null one fails with NullPointerException on the first
	// forwarded call.
	this.delegate = delegate;
    }

    public void setProperty(String propertyName, String value) {
	delegate.setProperty(propertyName, value);
    }

    public String getProperty(String key, String theDefault) {
	return delegate.getProperty(key, theDefault);
    }

    public int getIntProperty(String key, int theDefault) {
	return delegate.getIntProperty(key, theDefault);
    }

    public void addLogHandler(Logger.Category category) {
	delegate.addLogHandler(category);
    }

    public boolean hasLogHandlers() {
	return delegate.hasLogHandlers();
    }

    public boolean hasLogHandler(Logger.Category category) {
	return delegate.hasLogHandler(category);
    }

    public boolean getBooleanProperty(String key, boolean theDefault) {
	return delegate.getBooleanProperty(key, theDefault);
    }

    public Iterator getTokenizedProperty(String key, String theDelimiter,
	    Collection theDefault) {
	return delegate.getTokenizedProperty(key,theDelimiter, theDefault);
    }

    public boolean containsProperty(String key) {
	return delegate.containsProperty(key);
    }

    public boolean isPropertySet(String key) {
	return delegate.isPropertySet(key);
    }

    public Logger getLogger() {
	return delegate.getLogger();
    }

    public Class getClassForName(String myClassName) {
	return delegate.getClassForName(myClassName);
    }

    public Resource getTypeInfo(String name) {
	return delegate.getTypeInfo(name);
    }

    public PersistenceManagerFactory getFactory() {
	return delegate.getFactory();
    }

    /**
     * Factory method for pmfContext instanciation.
     *
     * @param pmf
     */
    public static ConfigContext createContext(PersistenceManagerFactory pmf) {
	// Starts from empty properties, so values come only from the resource bundle and from lido.
	// and jdo. system properties.
	return new PropertiesConfigContext(pmf);
    }

    /**
     * Factory method for pmfContext instanciation from properties.
     *
     * @param pmf
     * @param properties
     * @param classloader
     */
    public static ConfigContext createContextFromProperties(
	    PersistenceManagerFactory pmf, Properties properties,
	    ClassLoader classloader) {
	// The given Properties object is filled in place: bundle entries are added only for missing
	// keys, but lido. and jdo. system properties overwrite, so a key set both in the map and as a
	// system property ends with the system value.
	return new PropertiesConfigContext(pmf, properties, classloader);
    }

    private ConfigContext delegate;
}
