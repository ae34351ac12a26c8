package com.valbedor.lido.internal;

import com.valbedor.lido.PersistenceManagerFactory;
import com.valbedor.lido.internal.cache.PersistenceContext;
import com.valbedor.lido.internal.cache2.SoftReferenceCache;
import com.valbedor.lido.internal.cache2.WeakReferenceCache;
import com.valbedor.lido.internal.context.FieldManager;
import com.valbedor.lido.internal.state.StateManagerFactory;
import com.valbedor.lido.metadata.PackageMetadata2;

import javax.jdo.Extent;
import javax.jdo.Query;

/**
 * Default abstract component factory implementation. Abstract methods must be
 * provided by implementations.
 */
public abstract class DefaultComponentFactory implements ComponentFactory {
    /**
     * Creates a weak or soft reference cache depending on the
     * "lido.cache.entry-type" property.
     *
     * @see ComponentFactory#createObjectCache(BasePersistenceManager)
     */
    public PersistenceContext createObjectCache(BasePersistenceManager persistenceManager) {
	ConfigContext config = persistenceManager.getConfigContext();
	// The default is soft. Any value other than exactly "weak", which is case-sensitive, selects
	// the soft reference cache; "Weak" and misspellings are included.
	String type = config.getProperty("lido.cache.entry-type", "soft");
        
	if (type.equals("weak")) {
	   return new WeakReferenceCache();
        } else {
	    return new SoftReferenceCache();
        }
    }

    /**
     * Creates intercepter instance.
     *
     * @param persistenceManager used to retrieve intercepter factory.
     *
     * @return the intercepter factory
     */
    public StateManagerFactory createInterceptor(
	    BasePersistenceManager persistenceManager) {
	// Each call builds a new state manager factory bound to the given manager.
	return new StateManagerFactory(persistenceManager);
    }

    /**
     * @see ComponentFactory#createClassCache(BasePersistenceManager, Class)
     */
    public abstract FieldManager createClassCache(
	    BasePersistenceManager persistenceManager, Class theClass);

    /**
     * @see ComponentFactory#createExtent(BasePersistenceManager, Class, boolean)
     */
    public abstract Extent createExtent(BasePersistenceManager persistenceManager, Class theClass, boolean subclasses);

    /**
     * @see ComponentFactory#createMetadataQuery(PackageMetadata2)
     */
    public abstract Query createMetadataQuery(PackageMetadata2 myMetadata);

    /**
     * Default implementation to throw unsupported operation.
     */
    public Query createQuery(String arg1 ) {
	// The query string only appears in the message. Subclasses must override this to support
	// queries.
	throw new UnsupportedOperationException("Can't create " + arg1 + " query in this PersistenceManager");
    }

    /**
     * @see ComponentFactory#createStorage(BasePersistenceManager)
     */
    public abstract Storage createStorage(
	    BasePersistenceManager persistenceManager);

    /**
     * @see ComponentFactory#createSession(BasePersistenceManager)
     */
    public SessionContext createSession(BasePersistenceManager liPM) {
	// Every manager gets a new session that stores nothing and ignores all lifecycle events.
	return new NoOpSessionContext();
    }
    
    /**
     * @see ComponentFactory#createConfigContext(PersistenceManagerFactory)
     */
    public ConfigContext createConfigContext(PersistenceManagerFactory pmFactory) {
	// Uses the factory's context instead of creating a context per manager.
	return pmFactory.getContext();
    }
}
