package com.valbedor.lido.internal;

import com.valbedor.lido.PersistenceManagerFactory;
import com.valbedor.lido.internal.cache.PersistenceContext;
import com.valbedor.lido.internal.context.FieldManager;
import com.valbedor.lido.internal.state.StateManagerFactory;
import com.valbedor.lido.metadata.PackageMetadata2;

import javax.jdo.Extent;
import javax.jdo.Query;

/**
 * This interface defines the factory contract used to create a set of
 * components.
 */
public interface ComponentFactory {
    /**
     * Creates cache.
     *
     * @param liPM the PersistenceManager that will hold this.
     *
     * @return the created object.
     */
    PersistenceContext createObjectCache(BasePersistenceManager liPM);

    /**
     * Creates persistence capable instances interceptor.
     *
     * @param lPM the PersistenceManager that will hold this.
     *
     * @return the intercepter factory.
     */
    StateManagerFactory createInterceptor(BasePersistenceManager lPM);

    /**
     * Creates class cache.
     *
     * @param lPM managed PersistenceManager.
     * @param theClass the Class.
     *
     * @return the created object
     */
    FieldManager createClassCache(BasePersistenceManager lPM,
	    Class theClass);

    /**
     * Creates extent.
     *
     * @param lPM managed PersistenceManager.
     * @param theClass the object's Class whose data are contained in extent.
     * @param subclasses indicates whether extent must includes object's
     * subclasses.
     *
     * @return the created object.
     */
    Extent createExtent(BasePersistenceManager lPM,
	    Class theClass, boolean subclasses);

    /**
     * Creates query filtering metadata.
     *
     * @param myMetadata metadata to query.
     *
     * @return the created object.
     */
    Query createMetadataQuery(PackageMetadata2 myMetadata);

    /**
     * Creates storage.
     *
     * @param lPM the PersistenceManager that will hold this.
     *
     * @return the storage
     */
    Storage createStorage(BasePersistenceManager lPM);

    /**
     * Creates query.
     *
     * @param myQueryStr query string to use.
     *
     * @return the created object.
     */
    Query createQuery(String myQueryStr);

    /**
     * Creates session.
     *
     * @param lPM the PersistenceManager that will hold this.
     *
     * @return the new session
     */
    SessionContext createSession(BasePersistenceManager lPM);

    /**
     * Builds the configuration context for a factory. DefaultComponentFactory returns the
     * factory's getContext() result rather than building a new one. Each other create method takes
     * the owning persistence manager so the component can reach that configuration; for example,
     * createObjectCache reads lido.cache.entry-type from it.
     */
    ConfigContext createConfigContext(
	    PersistenceManagerFactory arg0);
}
