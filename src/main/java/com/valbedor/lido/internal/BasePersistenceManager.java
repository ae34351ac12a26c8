package com.valbedor.lido.internal;

import com.valbedor.lido.api.access.ExecutionContext;
import com.valbedor.lido.api.access.PersistenceManagerApi;
import com.valbedor.lido.api.sequence.Sequence;
import com.valbedor.lido.internal.cache.PersistenceContext;
import com.valbedor.lido.internal.fieldstate.DefaultFieldReader;
import com.valbedor.lido.internal.fieldstate.FieldStorage;
import com.valbedor.lido.internal.state.ManagedStateManager;
import com.valbedor.lido.internal.state.StateManagerFactory;
import com.valbedor.lido.internal.trace.Logger;
import com.valbedor.lido.metadata.PackageMetadata2;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import javax.jdo.Extent;
import javax.jdo.PersistenceManager;
import javax.jdo.PersistenceManagerFactory;
import javax.jdo.Query;
import javax.jdo.Transaction;
import javax.jdo.spi.PersistenceCapable;

/**
 * This class implements methods PersistenceManager and define methods to handle
 * classes and objects.
 */
public abstract class BasePersistenceManager implements PersistenceManager,
	PersistenceManagerApi {
    /**
     * Marks the manager as open again.
     */
    public abstract void reopen();

    /**
     * Returns persistence context for managed objects.
     *
     * @return defined persistence context.
     */
    public abstract PersistenceContext getObjectCache();

    /**
     * Enlists an object in the persistence cache context.
     *
     * @param pc bound persistent-capable instance.
     * @param id object identifier.
     * @param sm state manager to bind to object.
     */
    public abstract void enlistObject(Object pc, Object id,
	    ManagedStateManager sm);

    /**
     * Returns component factory for creating PersistenceManager components.
     *
     * @return component factory
     */
    public abstract ComponentFactory getComponentFactory();

    /**
     * Gives access to this PersistenceManager's internal storage.
     *
     * @return the storage
     */
    public abstract Storage getStorage();

    /**
     * Returns the metadata manager for this persistence manager;
     * ComponentFactory.createMetadataQuery works on the same type.
     */
    public abstract PackageMetadata2 getMetadataManager();

    /**
     * Returns the state interceptor for an object
     *
     * @param pc the persistence capable instance to return the intercepter for
     * @return the intercepter
     */
    public abstract ManagedStateManager getStateManager(PersistenceCapable pc);
    /**
     * Finds state interceptor for an object
     *
     * @param pc the persistence capable instance to find the intercepter for
     * @return the intercepter
     */
    public abstract ManagedStateManager findStateManager(PersistenceCapable pc);

    /**
     * Loads field value held on storage.
     *
     * @param key field identifier.
     * @param name field name.
     * @param states managed states to associate with field value.
     *
     * @return loaded field value.
     */
    public abstract Object loadFieldValue(Object key, String name, boolean index, ManagedStateManager[] states);

    /**
     * Gets field value.
     *
     * @param value field value holder.
     * @param name field name.
     * @param states association states to use.
     *
     * @return field current value.
     */
    public abstract Object getFieldValue(Object value, String name, boolean index, ManagedStateManager[] states);

    /**
     * Called by the transaction on begin().
     */
    public abstract void onBegin();

    /**
     * Called by the transaction on commit().
     */
    public abstract void onCommit();

    /**
     * Called by the transaction on rollback().
     */
    public abstract void onRollback();

    /**
     * Returns lido configuration.
     *
     * @return lido configuration.
     */
    public abstract ConfigContext getConfigContext();

    /**
     * DefaultComponentFactory.createSession supplies a NoOpSessionContext, which keeps no
     * attributes and ignores every lifecycle event.
     */
    public abstract SessionContext getSessionContext();

    /**
     * ManagedTransaction reads this once in its constructor, so a logger swapped in later is not
     * seen by transactions that already exist.
     */
    public abstract Logger getLogger();

    /**
     * Returns interceptor factory used.
     *
     * @return interceptor factory currently used.
     */
    public abstract StateManagerFactory getInterceptor();

    /**
     * Creates a state manager for a persistent capable instance.
     *
     * @param clz persistent capable class.
     * @param myPC persistent capable instance.
     * @param myPosition position value.
     * @return the state manager
     */
    public abstract ManagedStateManager createStateManager(
	    Class clz,PersistenceCapable myPC, int myPosition);

    /**
     * Adds lifecycle listener
     * 
     * @param listener
     */
    public void addListener(LifecycleListener listener) {
        // There is no null or duplicate check, so the same listener added twice is held twice. The
        // list is not synchronized.
        listeners.add(listener);
    }

    /**
     * Removes lifecycle listener
     * 
     * @param listener
     */
    public void removeListener(LifecycleListener listener) {
        // Only the first equal entry is removed, so a listener added twice stays registered once.
        // Removing an unknown listener does nothing.
        listeners.remove(listener);
    }

    /**
     * Returns lifecycle listeners.
     * 
     * @return the listeners
     */
    protected Iterator listenerIterator() {
        // This iterates the live list, so adding or removing a listener during iteration makes the
        // iterator fail fast with ConcurrentModificationException.
        return listeners.iterator();
    }

    /**
     * Returns true if instances are retrieved from cache disregarding their
     * modified status.
     *
     * @return true if caches are ignored.
     */
    public abstract boolean getIgnoreCache();

    /**
     * Sets the flag returned by getIgnoreCache.
     */
    public abstract void setIgnoreCache(boolean flag);

    /**
     * Returns if multithreading is enabled.
     *
     * @return multithreaded state.
     */
    public abstract boolean getMultithreaded();

    /**
     * Sets the flag returned by getMultithreaded.
     */
    public abstract void setMultithreaded(boolean flag);

    /**
     * Returns implemeting class for PersistenceCapable's ObjectId class
     *
     * @param pc the pcClass
     * @return the implementing class
     */
    public abstract Class getObjectIdClass(Class pc);

    /**
     * ManagedTransaction copies its optimistic, nontransactionalRead and nontransactionalWrite
     * defaults from this factory when it is constructed.
     */
    public abstract PersistenceManagerFactory getPersistenceManagerFactory();

    public abstract Object getUserObject();

    public abstract void setUserObject(Object theObject);

    public abstract void retrieveAll(Object[] theObjects);

    public abstract void retrieveAll(Collection theObjects);

    public abstract void retrieve(Object theObject);

    public abstract void makeNontransactionalAll(Collection arg0);

    public abstract void makeNontransactionalAll(Object[] arg0);

    public abstract void makeNontransactional(Object theObject);

    public abstract void makeTransactionalAll(Collection theObjects);

    public abstract void makeTransactionalAll(Object[] theObjects);

    public abstract void makeTransactional(Object theObject);

    public abstract void makeTransientAll(Collection theObject);

    public abstract void makeTransientAll(Object[] theObject);

    public abstract void makeTransient(Object theObject);

    public abstract void deletePersistentAll(Collection theObject);

    public abstract void deletePersistentAll(Object[] theObject);

    public abstract void deletePersistent(Object theObject);

    public abstract void makePersistentAll(Collection theObjects);

    public abstract void makePersistentAll(Object[] theObjects);

    public abstract void makePersistent(Object theObject);

    public abstract Object newObjectIdInstance(Class cls, String identity);

    public abstract Object getTransactionalObjectId(Object arg0);

    public abstract Object getObjectId(Object theObject);

    /**
     * Retrieve a JDO instance associated with the specified ID.
     *
     * @param theKey object identifer.
     *
     * @return object instance.
     */
    public abstract Object getObjectById(Object theKey, boolean arg1);

    /**
     * The extent covers subclasses of the class only when subclasses is true.
     */
    public abstract Extent getExtent(Class theClass, boolean subclasses);

    public abstract Query newQuery(Extent theExtent, String theQueryString);

    public abstract Query newQuery(Class theClass, Collection ol,
            String theQueryString);

    public abstract Query newQuery(Class theClass, String theQueryString);

    public abstract Query newQuery(Class theClass, Collection ol);

    public abstract Query newQuery(Extent theExtent);

    public abstract Query newQuery(Class theClass);

    public abstract Query newQuery(String lang, Object obj);

    public abstract Query newQuery(Object theQueryString);

    public abstract Query newQuery();

    //
    // Group Cache Ops
    //

    public abstract void refreshAll();

    public abstract void refreshAll(Collection pcs);

    public abstract void refreshAll(Object[] pcs);

    public abstract void refresh(Object pc);

    /**
     * Evicts every cached instance, unlike evictAll(Collection), which evicts only the given
     * instances.
     */
    public abstract void evictAll();

    /**
     * Evicts specified objects.
     *
     * @param pcs instances to evict.
     */
    public abstract void evictAll(Collection pcs);

    public abstract void evictAll(Object[] pcs);

    public abstract void evict(Object pc);

    /**
     * On ManagedTransaction, begin, commit and rollback call back onBegin, onCommit and onRollback
     * on this manager.
     */
    public abstract Transaction currentTransaction();

    /**
     * Closes this persistence manager.
     */
    public abstract void close();

    /**
     * Returns true if the persistence manager has been closed. See close().
     *
     * @return closed status.
     */
    public abstract boolean isClosed();

    public abstract boolean isManaged(PersistenceCapable pc);

    public abstract Sequence getSequence(String theName);

    public abstract ExecutionContext getExecutionContext(); 
    
    public abstract PersistenceManagerApi getDataAccess();

    public abstract Object getConnectionHandle();
    
    //
    // Fields
    //

    public final DefaultFieldReader objectPool = new DefaultFieldReader();

    //
    // Indexes
    //

    public final FieldStorage objectIdMap = new FieldStorage();
    /**
     * These public final fields are created once per manager. The final modifier fixes only the
     * reference, so their contents can still change.
     */
    public final FieldStorage classMap = new FieldStorage();

    /**
     * Registered lifecycle listeners
     */
    private List listeners = new ArrayList();

}
