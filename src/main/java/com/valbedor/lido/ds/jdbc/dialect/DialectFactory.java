/*
 * Maps a key to a dialect. The first getDialect call reads dictionary.properties through the given
 * ConfigContext and keeps it; each call then looks up the class name under the key and asks a new
 * DialectRegistry for the dialect. A missing file, a read failure, an unknown key or a class the
 * registry rejects each ends in JDOFatalUserException.
 */
package com.valbedor.lido.ds.jdbc.dialect;

import com.valbedor.lido.internal.ConfigContext;
import com.valbedor.lido.internal.resource.Resource;
import com.valbedor.lido.internal.trace.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import javax.jdo.JDOFatalUserException;

/**
 * This class handles dialect discovery by looking into a
 * <code>dictionary.properties</code> file loaded through a
 * ClassResolver.
 */
public class DialectFactory {

    private Properties properties;
    private Logger log = Logger.getInstance();

    /**
     * Set only after a successful load, so a failed load is attempted again on the next call.
     */
    private boolean loaded = false;
    
    /**
     * Loads <code>dictionary.properties</code> through the given resolver.
     */
    private void loadProperties(ConfigContext resolver) {
        Resource resource = resolver.getTypeInfo("dictionary.properties");
        properties = new Properties();
        if (resource == null) {
            throw new JDOFatalUserException("Unable to open dictionary.properties file");
        }
        try (InputStream in = resource.getStream()) {
            properties.load( in );
        } catch (IOException e) {
            // The IOException is logged here because the exception thrown next is built from a
            // message only and does not carry it.
            log.logException("Unable to load properties", e);
            throw new JDOFatalUserException("Unable to open dictionary.properties file");
        }
        loaded = true;
    }

    /**
     * Loads the dialect registered under a key of dictionary.properties.
     * 
     * @param cxUrl the key looked up in dictionary.properties
     * @return the loaded AbstractDictionary
     */
    public AbstractDictionary getDialect(String cxUrl, ConfigContext resolver) {
        // Only a call that triggers the load uses resolver; once loaded, later calls ignore it and
        // read the kept properties.
        if (!loaded) {
            loadProperties(resolver);
        }
        String className = null;
        className = (String) properties.get(cxUrl);
        // Null means the key is absent; a null cxUrl instead makes Properties.get throw
        // NullPointerException before this check.
        if (className == null) {
            throw new JDOFatalUserException("Unable to find dictionary for "+cxUrl);
        }
        return lookupDialect(className);
    }
    
    private AbstractDictionary lookupDialect(String className) {
      AbstractDictionary dictionary;
      Object obj = null;
      // A fresh registry is built for each lookup, so nothing is kept between calls.
      DialectRegistry factory = new DialectRegistry();
      dictionary = factory.getDialect(className);
      if (dictionary == null) {
        throw new JDOFatalUserException(
          "Dictionary "+className+" is not valid, please verify your dictionary.properties file");
      }
      obj = null;
      return dictionary;
    }

}
