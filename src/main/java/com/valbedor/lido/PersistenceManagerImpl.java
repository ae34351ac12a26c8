package com.valbedor.lido;

import com.valbedor.lido.api.exception.LidoException;
import com.valbedor.lido.api.sequence.Sequence;
import com.valbedor.lido.api.access.ExecutionContext;
import com.valbedor.lido.api.access.PersistenceManagerApi;
import com.valbedor.lido.internal.BasePersistenceManager;
import com.valbedor.lido.internal.ComponentFactory;
import com.valbedor.lido.internal.ConfigContext;
import com.valbedor.lido.internal.LifecycleListener;
import com.valbedor.lido.internal.ManagedTransaction;
import com.valbedor.lido.internal.SessionContext;
import com.valbedor.lido.internal.Storage;
import com.valbedor.lido.internal.cache.PersistenceContext;
import com.valbedor.lido.internal.cache2.CacheEntry;
import com.valbedor.lido.internal.context.FieldManager;
import com.valbedor.lido.internal.fieldstate.ChangeRecorder;
import com.valbedor.lido.internal.fieldstate.OptimisticVerifier;
import com.valbedor.lido.internal.fieldstate.StateTracker;
import com.valbedor.lido.internal.fieldstate.TrackingStateManager;
import com.valbedor.lido.internal.query.AbstractQuery;
import com.valbedor.lido.internal.state.ManagedStateManager;
import com.valbedor.lido.internal.state.StateManagerFactory;
import com.valbedor.lido.internal.state2.CascadeMode;
import com.valbedor.lido.internal.trace.Logger;
import com.valbedor.lido.metadata.PackageMetadata2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.jdo.Extent;
import javax.jdo.JDOException;
import javax.jdo.JDOFatalInternalException;
import javax.jdo.JDOFatalUserException;
import javax.jdo.JDOHelper;
import javax.jdo.JDOUserException;
import javax.jdo.Query;
import javax.jdo.Transaction;
import javax.jdo.spi.JDOImplHelper;
import javax.jdo.spi.PersistenceCapable;
import javax.jdo.spi.StateManager;

/**
 * Implement the JDO PersistenceManager functionality.
 */
public class PersistenceManagerImpl extends BasePersistenceManager implements LidoConstants {

	/** User specified object. */
    private Object userObject;

	/* ---------- Constants ---------- */

	/** Closed message. */
	private static final String CLOSED_MESSAGE = "PersistenceManager is closed";

	/**
	 * Multithreaded flag.
	 */
	private boolean multithreaded;

	/**
	 * Globally ignore the cache
	 */
	private boolean ignoreCache;

	/* ---------- Runtime data ---------- */

	protected PersistenceManagerFactory persistenceManagerFactory;
	protected Storage storeManager;
	protected Transaction transaction;
	protected boolean closed;
	protected SessionContext apiContext;

	private PersistenceContext objectCache;
	private StateManagerFactory stateManagerFactory;

	private ComponentFactory componentFactory;
	private Logger logger;
	private ConfigContext context;

	/* ---------- Constructor ---------- */

	/**
	 * Create a PersistenceManagerImpl
	 *
	 * @param factory Factory that has constructed the new PersistenceManagerImpl
	 */
	public PersistenceManagerImpl(PersistenceManagerFactory factory) {
		persistenceManagerFactory = factory;
		userObject = null;

		context = persistenceManagerFactory.getContext();
		logger = context.getLogger();
		componentFactory = persistenceManagerFactory.getFactory();

		multithreaded = factory.getMultithreaded();
		ignoreCache = factory.getIgnoreCache();
		// The session, storage, interceptor and cache are built with this while the constructor is
		// still running. They are built in this order, so the first three are created while
		// objectCache is still null.
		apiContext = componentFactory.createSession(this);
		storeManager = componentFactory.createStorage(this);
		stateManagerFactory = componentFactory.createInterceptor(this);
		objectCache = componentFactory.createObjectCache(this);

		// The session is registered as a lifecycle listener, so it receives onStart, onNotify and
		// onDispatch from begin, commit and rollback.
		addListener(apiContext);

		// Runs last so the transaction copies flags from a fully set up factory.
		initTransaction();
	}

	protected void initTransaction() {
		transaction = new ManagedTransaction(this);
		// The constructor dereferences the factory before this point, so this guard only matters
		// when the method is called some other way.
		if (persistenceManagerFactory != null) {
			transaction.setNontransactionalRead(persistenceManagerFactory.getNontransactionalRead());
			transaction.setNontransactionalWrite(persistenceManagerFactory.getNontransactionalWrite());
			transaction.setOptimistic(persistenceManagerFactory.getOptimistic());
			transaction.setRetainValues(persistenceManagerFactory.getRetainValues());
			transaction.setRestoreValues(persistenceManagerFactory.getRestoreValues());
		}
	}

	/**
	 * Marks the PersistenceManager as open again.
	 */
	public synchronized void reopen() {
		// Clears the closed flag, so an instance shut by close() accepts calls again.
		closed = false;
	}

	public void setIgnoreCache(boolean flag) {
		if (closed)
			throw new JDOFatalUserException(CLOSED_MESSAGE);
		ignoreCache = flag;
	}

	public void setMultithreaded(boolean flag) {
		if (closed)
			throw new JDOFatalUserException(CLOSED_MESSAGE);
		multithreaded = flag;
	}

	/**
	 * The flag is only stored and reported here. The synchronized methods lock whatever its value.
	 */
	public boolean getMultithreaded() {
		if (closed)
			throw new JDOFatalUserException(CLOSED_MESSAGE);
		return multithreaded;
	}

	public void setUserObject(Object o) {
		if (closed)
			throw new JDOFatalUserException(CLOSED_MESSAGE);

		userObject = o;
	}

	public boolean getIgnoreCache() {
		if (closed)
			throw new JDOFatalUserException(CLOSED_MESSAGE);
		return ignoreCache;
	}

	/**
	 * Get a dynamic extent.
	 * @param persistenceCapableclass the class of the instances in the extent;
	 * @param subclasses if true, include subclass instances.
	 * @return a dynamic extent with the given arguments.
	 */
	public Extent getExtent(Class persistenceCapableclass, boolean subclasses) {
		if (closed)
			throw new JDOFatalUserException(CLOSED_MESSAGE);
		return componentFactory.createExtent(this, persistenceCapableclass, subclasses);
	}

	/**
	 * Get an object from the oid.
	 * @param oid an object containing the datastore identity of the instances in the extent;
	 * @param validate if true, verify the oid.
	 * @return an object from the oid.
	 */
	public synchronized Object getObjectById(Object oid, boolean validate) {
		if (closed)
			throw new JDOFatalUserException(CLOSED_MESSAGE);
		if (oid == null)
			throw new JDOUserException("can't resolve the null object to any ObjectId instance");

		return loadFieldValue(oid, null, validate, null);
	}

	/**
	 * The cache is checked first. An entry whose object is gone counts as a miss and is reloaded
	 * under the same oid. out_stateManager[0] is set only on a miss, so callers must not rely on
	 * it after a cache hit.
	 */
	public synchronized Object loadFieldValue(Object oid, String onTheFlyCandidateClass, boolean validate, ManagedStateManager[] out_stateManager) {
		ManagedStateManager localStateManager;
		PersistenceCapable result = null;

		CacheEntry entry = objectCache.findEntry(oid);
		if (entry != null) {
			logger.logWithArg(Logger.dumpCategory, "Object {0} found in cache", oid);
			result = (PersistenceCapable) entry.get();
		}

		if (result == null) {
			logger.logWithArg(Logger.dumpCategory, "Object {0} not found in cache", oid);
			if (onTheFlyCandidateClass == null) {
				// ask the storage to give the class name directly
				onTheFlyCandidateClass = storeManager.getClassFor(oid, validate);
			}

			// With validate, an unresolvable oid throws NoSuchObject; without it, the caller gets
			// null.
			if (onTheFlyCandidateClass == null) {
				logger.logWithArg(Logger.dumpCategory, "Can't resolve class for {0}", oid);
				if (validate)
					throw new JDOUserException("NoSuchObject", oid);
				else
					return null;
			}

			logger.logWithTwoArgs(Logger.dumpCategory, "Object {0} is instance of {1}", oid, onTheFlyCandidateClass);
			localStateManager = stateManagerFactory.getStateManagerByName(onTheFlyCandidateClass);

			result = localStateManager.lookupObject(oid);
			// The loaded object is cached together with its state manager, so the next lookup by
			// this oid is a hit.
			objectCache.createEntry(oid,result, localStateManager);

			// returns the stateManager for further use
			if (out_stateManager != null) {
				out_stateManager[0] = localStateManager;
			}
		}
		return result;
	}

	/**
	 * Get an object from the oid and the assumed class name.
	 * @param oid an object containing the datastore identity of the instances in the extent;
	 * @param onTheFlyCandidateClass the candidate class expected.
	 * @return an object from the oid.
	 */
	public synchronized Object getFieldValue(Object oid, String onTheFlyCandidateClass, boolean validate, ManagedStateManager[] out_stateManager) {
		// Unlike loadFieldValue, the class name is required, and the storage only resolves it
		// within that class. An oid it cannot place gives null, never an exception.
		ManagedStateManager localStateManager;
		PersistenceCapable result = null;

		if (onTheFlyCandidateClass == null) {
			throw new JDOFatalInternalException("Class is null, unable to find oid");
		}

		CacheEntry entry = objectCache.findEntry(oid);
		if (entry != null) {
			result = (PersistenceCapable) entry.get();
		}

		if (result == null) {
			String correctClass = storeManager.getRestrictedClassFor(oid, onTheFlyCandidateClass);
			if (correctClass == null) {
				return null;
			}

			localStateManager = stateManagerFactory.getStateManagerByName(correctClass);

			result = localStateManager.lookupObject(oid);
			objectCache.createEntry(oid,result, localStateManager);
			
			// returns the stateManager for further use
			if (out_stateManager != null) {
				out_stateManager[0] = localStateManager;
			}
		}
		return result;
	}

	/**
	 * Get an ObjectId from an instance of the PersistenceCapable.
	 * @return an ObjectId from an instance of the PersistenceCapable.
	 */
	public synchronized Object getObjectId(Object pc) {
		assertOpen();
		return JDOHelper.getObjectId(pc);
	}

	/**
	 * @return if the PersistenceManager is closed.
	 */
	public boolean isClosed() {
		return closed;
	}

	/**
	 * @return the ObjectId associated with the instance of an ImplementationHelper.
	 */
	public synchronized Object getTransactionalObjectId(Object obj) {
		assertOpen();
		return JDOHelper.getTransactionalObjectId(obj);
	}

	/**
	 * @return the User object linked to the PersitenceManager instance.
	 */
	public Object getUserObject() {
		assertOpen();
		return userObject;
	}

	/**
	 * Get the PersistenceManagerFactory that created this PersistenceManager.
	 * @return the factory.
	 */
	public javax.jdo.PersistenceManagerFactory getPersistenceManagerFactory() {
		assertOpen();
		return persistenceManagerFactory;
	}

	/**
	 * Get the class of the ObjectId instances, the same as that of the ObjectId returned by the {@link #getObjectId getObjectId} method.
	 * @param cls the class of which the ObjectId class is desired.
	 * @return the class of the ObjectId that would be returned by the getObjectId method for a persistent instance of cls.
	 */
	public Class getObjectIdClass(Class cls) {
		assertOpen();
		// An id instance is built only to read its class.
		Object objectId = JDOImplHelper.getInstance().newObjectIdInstance(cls);
		return objectId.getClass();
	}

	/**
	 * Close the PersistenceManager. It can not be used after closed.
	 */
	public synchronized void close() {
		// A second close throws, because assertOpen runs first. The factory is told only after the
		// flag is set.
		assertOpen();
		closed = true;
		persistenceManagerFactory.onPersistenceManagerClose(this);
	}

	/**
	 * Evict an object.
	 * @param obj the object to be evicted.
	 */
	public void evict(Object obj) {
		assertOpen();
		objectCache.evict(obj);
	}

	/**
	 * Evict an array of objects.
	 * @param objs the objects to be evicted.
	 */
	public void evictAll(Object[] objs) {
		assertOpen();
		objectCache.evictObjects(objs);
	}

	/**
	 * Evict all the objects of the current cache.
	 */
	public void evictAll() {
		assertOpen();
		objectCache.flush();
	}

	/**
	 * Evict a {@link java.util.Collection} if objects.
	 * @param objs the collection of objects to be evicted.
	 */
	public void evictAll(Collection objs) {
		assertOpen();
		objectCache.evictCollection(objs);
	}

	/**
	 * Refresh a single object.
	 * @param pc the object to be refreshed.
	 */
	public void refresh(Object pc) {
		assertOpen();
		Collection collection = new ArrayList();
		collection.add(pc);
		refreshObjects(collection);
	}

	/**
	 * Refresh an array of objects.
	 * @param pcs the array of objects to be refreshed.
	 */
	public void refreshAll(Object[] pcs) {
		assertOpen();
		Collection collection = Arrays.asList(pcs);
		refreshObjects(collection);
	}

	/**
	 * Refresh a {@link java.util.Collection} of objects.
	 * @param pcs java.util.Collection of objects to be refreshed.
	 */
	public void refreshAll(Collection pcs) {
		assertOpen();
		refreshObjects(pcs);
	}

	/**
	 * Refresh all the transactional objects of the cache.
	 */
	public void refreshAll() {
		assertOpen();
		Collection transactional = new ArrayList();
		for (Iterator list = objectCache.iterateEntries(); list.hasNext();) {
			PersistenceCapable cached = ((CacheEntry) list.next()).getObject();
			if (cached != null && cached.jdoIsTransactional())
				transactional.add(cached);
		}
		refreshObjects(transactional);
	}

	/**
	 * Every object must be persistence capable and already have a cache entry; the findEntry
	 * result is dereferenced directly. The two lists are parallel, with index i of one matching
	 * index i of the other.
	 */
	private void refreshObjects(Collection objectsToRefresh) {
		ManagedStateManager localStateManager;
		Object localObjectId;
		PersistenceCapable localObject;

		List validBusinessObjects = new ArrayList();
		List correspondingStateManagers = new ArrayList();

		Iterator iterator = objectsToRefresh.iterator();
		while (iterator.hasNext()) {
			localObject = (PersistenceCapable) iterator.next();
			localObjectId = localObject.jdoGetObjectId();
			localStateManager = objectCache.findEntry(localObjectId).getStateManager();
			validBusinessObjects.add(localObject);
			correspondingStateManagers.add(localStateManager);
		}
		storeManager.refreshObjects(validBusinessObjects, correspondingStateManagers);
	}

	/**
	 * Reloads an object.
	 * @param pc a PersistenceCapable instance.
	 */
	public void retrieve(Object pc) {
		assertOpen();
		Collection collection = new ArrayList();
		collection.add(pc);
		retrieveObjects(collection);
	}

	public void retrieveAll(Collection pcs) {
		assertOpen();
		retrieveObjects(pcs);
	}

	public void retrieveAll(Object[] pcs) {
		assertOpen();
		Collection collection = Arrays.asList(pcs);
		retrieveObjects(collection);
	}

	private void retrieveObjects(Collection objectsToRetrieve) {
		ManagedStateManager localStateManager;
		Object localObjectId;
		PersistenceCapable localObject;

		List validBusinessObjects = new ArrayList();
		List correspondingStateManagers = new ArrayList();

		Iterator iterator = objectsToRetrieve.iterator();
		while (iterator.hasNext()) {
			localObject = (PersistenceCapable) iterator.next();
			localObjectId = localObject.jdoGetObjectId();
			localStateManager = objectCache.findEntry(localObjectId).getStateManager();
			// Only managed objects are passed on, and both lists still grow together, so they stay
			// aligned.
			if (localStateManager.isManaged(null)) {
				validBusinessObjects.add(localObject);
				correspondingStateManagers.add(localStateManager);
			}
		}
		storeManager.mergeChanges(validBusinessObjects, correspondingStateManagers);

	}

	/**
	 * Get the current transaction.
	 * @return the current transaction (it's never null).
	 */
	public Transaction currentTransaction() {
		assertOpen();
		return transaction;
	}

	/**
	 * Get a new Query instance.
	 * @return a new Query instance.
	 */
	public Query newQuery() {
		assertOpen();

		AbstractQuery query = (AbstractQuery) componentFactory.createMetadataQuery(getMetadataManager());

		query.setObjectManager(this);
		return query;
	}

	/**
	 * Get a new Query instance from an original Query
	 * @param query an original Query to be prepared.
	 * @return a new Query instance.
	 */
	public Query newQuery(Object query) {
		assertOpen();

		AbstractQuery result = (AbstractQuery) componentFactory.createMetadataQuery(getMetadataManager());

		result.initFromQuery(this, query);
		return result;
	}

	/**
	 * Return a new instance of Query for the given query language.
	 * @param language the language of the query.
	 * @param query the query.
	 * @return a new Query instance.
	 */
	public Query newQuery(String language, Object query) {
		assertOpen();

		AbstractQuery result = (AbstractQuery) componentFactory.createQuery(language);

		result.initWithSource(this, language, query);
		return result;
	}

	/**
	 * Get a new Query instance from a type of extent.
	 * @param persistenceCapableClass the type of extent.
	 * @return a new Query instance.
	 */
	public Query newQuery(Class persistenceCapableClass) {
		assertOpen();

		AbstractQuery result = (AbstractQuery) componentFactory.createMetadataQuery(getMetadataManager());

		result.initWithClass(this, persistenceCapableClass);
		return result;
	}

	/**
	 * Get a new Query instance from an extent.
	 * @param extent the extent of the query.
	 * @return a new Query instance.
	 */
	public Query newQuery(Extent extent) {
		assertOpen();

		AbstractQuery result = (AbstractQuery) componentFactory.createMetadataQuery(getMetadataManager());

		result.initWithExtent(this, extent);
		return result;
	}

	/**
	 * Get a new Query instance from an extent and a filter.
	 * @param extent the extent of the query.
	 * @param queryFilter the filter of the query.
	 * @return a new Query instance.
	 */
	public Query newQuery(Extent extent, String queryFilter) {
		assertOpen();

		AbstractQuery result = (AbstractQuery) componentFactory.createMetadataQuery(getMetadataManager());

		result.initWithExtentAndFilter(this, extent, queryFilter);
		return result;
	}

	/**
	 * Get a new Object ID from a class and a type.
	 * @param pcClass the class that will define the ObjectId.
	 * @param keyAsObject the ObjectId of the vendor-specific datastore.
	 * @return a new ObjectId.
	 */
	public Object newObjectIdInstance(Class pcClass, String keyAsObject) {
		Class clientClass = persistenceManagerFactory.getJdoMetadata().resolveConcreteClass(pcClass);
		Object oid = JDOImplHelper.getInstance().newObjectIdInstance(clientClass, keyAsObject);
		// Falls back to the storage when the helper cannot build an id for the class.
		if (oid == null) {
			return storeManager.newObjectIdInstance(keyAsObject);
		} else
			return oid;
	}

	/**
	 * Get a new Query instance from a class and a {@link java.util.Collection} of candidates.
	 * @param pcClass the class to extend the query.
	 * @param paramAsCollection the candidates of the query.
	 * @return a new Query instance.
	 */
	public Query newQuery(Class pcClass, Collection paramAsCollection) {
		assertOpen();

		AbstractQuery result = (AbstractQuery) componentFactory.createMetadataQuery(getMetadataManager());

		result.initWithClassAndCandidates(this, pcClass, paramAsCollection);
		return result;
	}

	/**
	 * Get a new Query instance from a class and a filter.
	 * @param pcClass the class to extend query.
	 * @param filter the filter of the query.
	 * @return a new Query instance.
	 */
	public Query newQuery(Class pcClass, String filter) {
		assertOpen();

		AbstractQuery result = (AbstractQuery) componentFactory.createMetadataQuery(getMetadataManager());

		result.initWithClassAndFilter(this, pcClass, filter);
		return result;
	}

	/**
	 * Get a new Query instance from a class, a {@link java.util.Collection} of candidates, and a filter.
	 * @param pcClass the class to extent query.
	 * @param paramAsCollection the candidate instances to be queried.
	 * @param filter the filter of the query.
	 * @return a new Query instance.
	 */
	public Query newQuery(Class pcClass, Collection paramAsCollection, String filter) {
		assertOpen();

		AbstractQuery result = (AbstractQuery) componentFactory.createMetadataQuery(getMetadataManager());

		result.initWithCandidatesAndFilter(this, pcClass, paramAsCollection, filter);
		return result;
	}

	/**
	 * Create a persistent instance from pc.
	 * @param pc a transient instance.
	 */
	public void makePersistent(Object pc) {
		// The transaction check comes before the null check, so a null argument still throws when
		// no transaction is active.
		assertOpen();

		if (!transaction.isActive()) {
			throw new JDOUserException("No active transaction");
		}
		// A null object, or a missing cache, is ignored without error.
		if (pc == null || objectCache == null) {
			return;
		}
		if (pc instanceof PersistenceCapable) {
			// An object already persistent under another manager is rejected. An object persistent
			// under this one passes through again.
			if (JDOHelper.isPersistent(pc) && !JDOHelper.getPersistenceManager(pc).equals(this)) {
				throw new JDOUserException("PersistenceManager of PersistenceCapable Object is not the same of the current one");
			}

			PersistenceCapable persistent = (PersistenceCapable) pc;

			ManagedStateManager stateManager = getStateManager(persistent);
			// State 2 is the same value commitObjects gives every surviving entry at the end of a
			// commit.
			stateManager.setState(2);

			// fetchGroup queues more entries through the tracker while it runs. The loop keeps
			// going until the list is empty, so objects reached from pc are handled before this
			// method returns.
			LinkedList pendingTrackers = new LinkedList();
			StateTracker tracker = new ChangeRecorder(this, pendingTrackers);

			tracker.newEntry(persistent, stateManager);

			// drain the entries queued by the tracker
			while (!pendingTrackers.isEmpty()) {

				StateTracker.Entry entry = (StateTracker.Entry) pendingTrackers.removeFirst();
				entry.stateManager.fetchGroup(entry.capable, tracker);
			}

		} else {
			throw new JDOUserException(pc.getClass() + " object is not PersistenceCapable");
		}

	}

	/**
	 * Gets the state manager of pc and prepares it for saving.
	 * @param pc a transient instance.
	 */
	public ManagedStateManager getStateManager(PersistenceCapable pc) {
		ManagedStateManager stateManager = stateManagerFactory.getStateManager(objectCache, pc);
		stateManager.onSave(pc);

		return stateManager;
	}

	/**
	 * Create persistent instances from all the elements of an array.
	 * @param pcs an array of transient instances.
	 */
	public void makePersistentAll(Object[] pcs) {
		// Elements are processed from last to first. A null element is skipped, but the array
		// itself must not be null.
		assertOpen();

		if (pcs == null) {
			throw new NullPointerException();
		}
		for (int i = pcs.length - 1; i >= 0; i--) {
			makePersistent(pcs[i]);
		}
	}

	/**
	 * Create persistent instances from all the elements of a Collection.
	 * @param pcs a Collection of transient instances.
	 */
	public void makePersistentAll(Collection pcs) {
		assertOpen();

		if (pcs == null) {
			throw new NullPointerException();
		}
		// The collection is copied to an array, so it is processed in reverse iteration order as
		// well.
		makePersistentAll(pcs.toArray());
	}

	/**
	 * Erase the persistent representation of the pc instance, i.e. permanently delete pc.
	 * @param pc a persistent instance.
	 */
	public void deletePersistent(Object pc) {
		// Null is ignored. Otherwise the checks run in order: type, owning manager by identity,
		// then persistence.
		assertOpen();

		if (!transaction.isActive()) {
			throw new JDOUserException("No active transaction");
		}

		if (pc != null) {

			if (!(pc instanceof PersistenceCapable)) {
				throw new JDOUserException("The object does not implement the PersistenceCapable interface");
			} else if (JDOHelper.getPersistenceManager(pc) != this) {
				throw new JDOUserException("PersistenceManager of PersistenceCapable Object is not the same of the current one");
			} else if (!(JDOHelper.isPersistent(pc))) {
				throw new JDOUserException("A transient object can't be deleted");
			}

			// if it is already persistent
			PersistenceCapable persistent = (PersistenceCapable) pc;

			ManagedStateManager stateManager = findStateManager(persistent);
			if (stateManager != null) {
				stateManager.onBegin(persistent);
			}
		}
	}

	/**
	 * Erase the persistent singleton representation of all the elements of an array.
	 * @param pcs an array of persistent instances.
	 */
	public void deletePersistentAll(Object[] pcs) {
		assertOpen();

		if (pcs == null) {
			throw new NullPointerException();
		}
		for (int i = pcs.length - 1; i >= 0; i--) {
			deletePersistent(pcs[i]);
		}
	}

	/**
	 * Erase the persistent singleton representation of all the elements of a Collection.
	 * @param collection a Collection of persistent instances.
	 */
	public void deletePersistentAll(Collection collection) {
		assertOpen();

		if (collection == null) {
			throw new NullPointerException();
		}
		Iterator iter = collection.iterator();
		// Unlike the array form, the collection is processed in iteration order.
		while (iter.hasNext())
			deletePersistent(iter.next());

	}

	/**
	 * Makes this instance transient.
	 * @param pc a persistent instance
	 */
	public void makeTransient(Object pc) {
		// The dirty-and-persistent check runs before the type check. A non-persistence-capable
		// object is not dirty, so it reaches the type check.
		assertOpen();

		if (pc != null) {
			if (JDOHelper.isDirty(pc) && JDOHelper.isPersistent(pc)) {
				throw new JDOUserException("A dirty object can't be made transient");
			} else if (!(pc instanceof PersistenceCapable)) {
				throw new JDOUserException("The object does not implement the PersistenceCapable interface");
			} else {
				PersistenceCapable convertedPC = (PersistenceCapable) pc;
				findStateManager(convertedPC).onPreFlush(convertedPC);
			}
		}
	}

	/**
	 * Makes an array of instances transient.
	 * @param pcs an array of instances.
	 */
	public void makeTransientAll(Object[] pcs) {
		assertOpen();

		if (pcs == null) {
			throw new NullPointerException();
		}
		for (int i = pcs.length - 1; i >= 0; i--) {
			makeTransient((pcs[i]));
		}
	}

	/**
	 * Makes a {@link java.util.Collection} of transient instances.
	 * @param pcs the Collection of instances.
	 */
	public void makeTransientAll(Collection pcs) {
		assertOpen();

		if (pcs == null) {
			throw new NullPointerException();
		}
		makeTransientAll(pcs.toArray());
	}

	/**
	 * Makes the instance transactional.
	 */
	public void makeTransactional(Object pc) {
		assertOpen();

		if (!transaction.isActive()) {
			throw new JDOUserException("No active transaction");
		}

		if (pc != null) {
			if (!(pc instanceof PersistenceCapable)) {
				throw new JDOUserException("The object does not implement the PersistenceCapable interface");
			}

			PersistenceCapable persistent = (PersistenceCapable) pc;
			makeTransactionalInternal(persistent);
		}
	}

	/**
	 * An existing state manager is reused if found. Copying and enlisting happen only when the
	 * object is not yet transactional, and getOrCreateEntry leaves an existing cache entry in
	 * place.
	 */
	private ManagedStateManager makeTransactionalInternal(PersistenceCapable persistent) {
		ManagedStateManager stateManager = findStateManager(persistent);
		if (stateManager == null) {
			stateManager = stateManagerFactory.getStateManager(objectCache, persistent);
		}

		if (!(JDOHelper.isTransactional(persistent))) {
			// if it is not in the cache,
			stateManager.getCopy(persistent);
			objectCache.getOrCreateEntry(stateManager.getObjectId2(), persistent, stateManager);
		}
		return stateManager;
	}

	/**
	 * Makes an array of {@link #makeTransactional} instances.
	 * @param pcs an array of instances.
	 */
	public void makeTransactionalAll(Object[] pcs) {
		assertOpen();

		if (pcs == null) {
			throw new NullPointerException();
		}
		for (int i = pcs.length - 1; i >= 0; i--) {
			makeTransactional(pcs[i]);
		}
	}

	/**
	 * Makes a Collection of transactional instances.
	 * @param collection a Collection of instances.
	 */
	public void makeTransactionalAll(Collection collection) {
		assertOpen();

		if (collection == null) {
			throw new NullPointerException();
		}
		Iterator iter = collection.iterator();
		while (iter.hasNext())
			makeTransactional(iter.next());
	}

	/**
	 * Makes this instance nontransactional.
	 * 
	 * @param pc an instance.
	 */
	public void makeNontransactional(Object pc) {
		// The dirty check runs before the null check. A null argument is not dirty, so it passes
		// through and is then ignored.
		assertOpen();

		if (JDOHelper.isDirty(pc)) {
			throw new JDOUserException("A dirty object can't be made nontransactional");
		}

		if (pc != null) {
			if (!(pc instanceof PersistenceCapable)) {
				throw new JDOUserException("The object does not implement the PersistenceCapable interface");
			}
			PersistenceCapable persistent = (PersistenceCapable) pc;
			ManagedStateManager stateManager = findStateManager(persistent);
			if (stateManager != null)
				stateManager.onEnd(persistent);
		}
	}

	/**
	 * Makes the instances of an array nontransactional.
	 * @param pcs an array of instances.
	 */
	public void makeNontransactionalAll(Object[] pcs) {
		assertOpen();

		if (pcs == null) {
			throw new NullPointerException();
		}
		for (int i = pcs.length - 1; i >= 0; i--) {
			makeNontransactional(pcs[i]);
		}
	}

	/**
	 * Makes the instances of a Collection nontransactional.
	 * @param collection a Collection of instances.
	 */
	public void makeNontransactionalAll(Collection collection) {
		assertOpen();

		if (collection == null) {
			throw new NullPointerException();
		}
		makeNontransactionalAll(collection.toArray());
	}

	/* -------------- Internal use -------------- */

	/**
	 * For internal use.
	 */
	public ComponentFactory getComponentFactory() {
		return componentFactory;
	}

	/**
	 * For internal use.
	 */
	public Storage getStorage() {
		return storeManager;
	}

	/**
	 * For internal use.
	 */
	public PackageMetadata2 getMetadataManager() {
		return persistenceManagerFactory.getJdoMetadata();
	}

	/**
	 * For internal use.
	 */
	public synchronized ManagedStateManager findStateManager(PersistenceCapable pc) {
		return stateManagerFactory.getStateManager(objectCache, pc);
	}

	/**
	 * For internal use.
	 */
	public void onBegin() {
		// The storage transaction begins before listeners are told about the start.
		storeManager.begin();

		Iterator iter;
		for (iter = listenerIterator(); iter.hasNext();) {
			((LifecycleListener) iter.next()).onStart();
		}
		// The flags of a cached instance depend on whether a transaction is active (a
		// persistent-nontransactional one read outside a transaction has READ_WRITE_OK); they are
		// taken again now that one is, so reads and writes go through the state manager.
		for (iter = objectCache.iterateEntries(); iter.hasNext();) {
			PersistenceCapable cached = ((CacheEntry) iter.next()).getObject();
			if (cached != null) {
				cached.jdoReplaceFlags();
			}
		}
	}

	/**
	 * For internal use. Does a commit synchronously.
	 */
	public void onCommit() {
		assertOpen();

		Iterator lifecycleListener;

		for (lifecycleListener = listenerIterator(); lifecycleListener.hasNext();) {
			((LifecycleListener) lifecycleListener.next()).onNotify(LifecycleListener.ADD_EVENT);
		}
		// ADD_EVENT is dispatched on success. The catch switches it to REMOVE_EVENT, and finally
		// dispatches whichever is set to every listener on both paths.
		LifecycleListener.Event eventToDispatch = LifecycleListener.ADD_EVENT;

		// Order matters. Dirty fields are stored first, then objects are written, then the cache
		// is reset, and only then is the storage committed. A failure at any earlier step still
		// reaches the rollback below before anything is committed in storage.
		try {
			flushDirtyObjects(objectCache);
			commitObjects(objectCache);

			// Without retainValues, cached values are flushed. clearCache runs in both cases.
			if (!transaction.getRetainValues())
				objectCache.flushAll();
			objectCache.clearCache();

			storeManager.commit();
		} catch (Exception commitException) {
			eventToDispatch = LifecycleListener.REMOVE_EVENT;
			try {
				storeManager.rollback();
			} catch (Exception rollbackException) {
				// Both the commit failure and the rollback failure are carried, so neither cause
				// is lost.
				throw new JDOException("Commit has failed due to an exception, database transaction can't be rollbacked", new Throwable[] { commitException,
						rollbackException });
			}
			throw new JDOException("Commit has failed due to an exception, database transaction has been rollbacked", commitException);
		} finally {
			for (lifecycleListener = listenerIterator(); lifecycleListener.hasNext();) {
				((LifecycleListener) lifecycleListener.next()).onDispatch(eventToDispatch);
			}
		}

	}

	/**
	 * For internal use. Does a rollback synchronously.
	 */
	public void onRollback() {
		assertOpen();

		Iterator lifecycleListener;

		// Listeners are notified before any cache work starts. The dispatch in finally reports the
		// outcome afterwards.
		for (lifecycleListener = listenerIterator(); lifecycleListener.hasNext();) {
			((LifecycleListener) lifecycleListener.next()).onNotify(LifecycleListener.COMMIT_EVENT);
		}
		// Stays ADD_EVENT unless resetting the cache throws, in which case listeners receive
		// ROLLBACK_EVENT.
		LifecycleListener.Event eventToDispatch = LifecycleListener.ADD_EVENT;

		try {
			CacheEntry current;
			PersistenceCapable localObject;
			ManagedStateManager stateManager;
			// Entries whose object is null are skipped; only live objects get onMarkDirty before
			// the cache is cleared.
			for (Iterator list = objectCache.iterateEntries(); list.hasNext();) {
				current = (CacheEntry) list.next();
				localObject = (PersistenceCapable) current.getObject();
				stateManager = current.getStateManager();
				if (localObject != null) {
					stateManager.onMarkDirty(localObject);
				}
			}

			objectCache.clear();
			objectCache.flushAll();
		} catch (Exception e) {
			eventToDispatch = LifecycleListener.ROLLBACK_EVENT;
			throw new JDOException("Rollback has failed due to an exception", e);
		} finally {
			// The storage rollback runs even if resetting the cache failed. If it throws, that
			// exception replaces any one from the catch, and the listener dispatch below is not
			// reached.
			try {
				storeManager.rollback();
			} catch (Exception e) {
				throw new JDOException("Database rollback has failed due to an exception", e);
			}
			for (lifecycleListener = listenerIterator(); lifecycleListener.hasNext();) {
				((LifecycleListener) lifecycleListener.next()).onDispatch(eventToDispatch);
			}
		}
	}

	/**
	 * Calls preStore on every live object that is dirty and not deleted. Deleted objects are left
	 * for commitObjects.
	 */
	private void flushDirtyObjects(PersistenceContext cache) {
		CacheEntry current;
		PersistenceCapable localObject;
		ManagedStateManager stateManager;
		for (Iterator list = cache.iterateEntries(); list.hasNext();) {
			current = (CacheEntry) list.next();
			stateManager = current.getStateManager();
			localObject = (PersistenceCapable) current.getObject();

			if (localObject != null && ((StateManager) stateManager).isDirty(localObject)
					&& !((StateManager) stateManager).isDeleted(localObject)) {
				stateManager.preStore(localObject);
			}
		}
	}

	/**
	 * Commit runs in three passes over the cache. The first collects dirty entries into the
	 * tracker and records optimistic checks. The second writes each tracked entry through its
	 * field group. The third drops dead or deleted entries and resets the rest. The passes must
	 * not be merged: the write pass needs the complete set of tracked entries and their grouping
	 * first.
	 */
	private void commitObjects(PersistenceContext cache) {

		ManagedStateManager stateManager;
		PersistenceCapable localObject;
		CacheEntry current;
		LinkedList pendingTrackers = new LinkedList();
		boolean isOptimistic = transaction.getOptimistic();
		LinkedList pendingVerifiers = new LinkedList();
		OptimisticVerifier verifier = new OptimisticVerifier(pendingVerifiers);

		Object localObjectId = null;

		Iterator iterator = cache.iterateEntries();
		// The tracker is built once, before the first pass, so isTracked can see entries queued
		// from earlier iterations and skip objects already reached through another entry.
		StateTracker tracker = createCommitOrder(pendingTrackers);

		while (iterator.hasNext()) {
			current = (CacheEntry) iterator.next();
			stateManager = current.getStateManager();
			localObject = (PersistenceCapable) current.getObject();

			// Only live, dirty entries that the tracker has not yet seen start a new walk.
			// Checking isTracked here keeps an object reached twice from being written twice.
			if (localObject != null && ((StateManager) stateManager).isDirty(null) && !stateManager.isFieldLoaded(2)
					&& !tracker.isTracked(localObject)) {
				tracker.createIndexedEntry(localObject, stateManager);
				// fetchAllInGroup may append further entries to pendingTrackers through the
				// tracker. The loop therefore runs until no new entry is queued, not just over
				// what was there at the start.
				while (!pendingTrackers.isEmpty()) {
					StateTracker.Entry entry = (StateTracker.Entry) pendingTrackers.removeFirst();
					entry.stateManager.fetchAllInGroup(entry.capable, tracker);
				}
			}
			// Only objects that are not new are checked; a new object has no stored state to
			// compare against.
			if (isOptimistic) {
				if (localObject != null && !localObject.jdoIsNew())
					verifier.recordChange(localObject, stateManager);
			}
		}

		// The verifier queue is drained only after every cache entry has been recorded. Entries
		// added while fetchWithFieldSet runs are processed in the same loop.
		if (isOptimistic) {
			while (!pendingVerifiers.isEmpty()) {
				OptimisticVerifier.PendingChange current1 = (OptimisticVerifier.PendingChange) pendingVerifiers.removeFirst();
				current1.change.fetchWithFieldSet(current1.instance, verifier);
			}
		}
		// Each tracker entry maps a field group to the ordered list of entries written through it.
		// The outer iteration order is the tracker's, and within a group the list order is kept.
		for (Iterator it = tracker.getEntrySet().iterator(); it.hasNext();) {
			Map.Entry current1 = (Map.Entry) it.next();
			FieldManager fieldGroup = (FieldManager) current1.getKey();
			LinkedList pendingList = (LinkedList) current1.getValue();
			Iterator it2 = pendingList.iterator();
			StateTracker.Entry currentEntry;
			while (it2.hasNext()) {
				currentEntry = (StateTracker.Entry) it2.next();
				stateManager = currentEntry.stateManager;
				localObject = currentEntry.capable;
				localObjectId = ((StateManager) stateManager).getObjectId(localObject);

				// The state manager's cascade mode picks provide, restore or replace. If none of
				// the three matches, the entry only has its group state cleared.
				CascadeMode context = stateManager.getStateContext();
				if (context.isProvideMode())
					fieldGroup.provideFields(localObjectId, localObject);
				else if (context.isRestoreMode()) {
					fieldGroup.restoreFields(localObjectId, localObject);
					stateManager.fetchOne(localObject, fieldGroup);
				} else if (context.isReplaceMode()) {

					fieldGroup.replaceFields(localObjectId, localObject);
					stateManager.fetchDefaultGroup(localObject, fieldGroup);
				}
				// The group is reused for the next entry in the same list, so its per-object state
				// is cleared after every entry, whatever the mode.
				fieldGroup.clearState();
			}

		}
		// A fresh iterator is needed here because the first one is exhausted and the cache has
		// been written through since.
		iterator = cache.iterateEntries();
		while (iterator.hasNext()) {
			current = (CacheEntry) iterator.next();
			stateManager = current.getStateManager();
			localObject = (PersistenceCapable) current.getObject();

			// An entry whose object is gone is dropped by its id.
			if (localObject == null) {
				objectCache.remove(stateManager.getObjectId2());
			} else {
				// A deleted object is removed from the cache but still gets onRestore and
				// setState(2) below, like every other live entry.
				if (((StateManager) stateManager).isDeleted(localObject)) {
					objectCache.remove(stateManager.getObjectId2());
				}
				stateManager.onRestore(localObject);
				stateManager.setState(2);
			}
		}
	}

	private StateTracker createCommitOrder(LinkedList pendingTrackers) {
		StateTracker tracker = null;
		// When cache or dump logging is on, a logging tracker is used, and the cache gets the
		// logger to trace its contents during commit.
		if (logger.isEnabled(Logger.cacheCategory) || logger.isEnabled(Logger.dumpCategory)) {
			tracker = new TrackingStateManager(this, pendingTrackers);
			logger.log(Logger.cacheCategory, "Cache before commit");
			objectCache.setLogger(logger);
		} else {
			tracker = new StateTracker(this, pendingTrackers);
		}
		return tracker;
	}

	/**
	 * For internal use.
	 */
	public void setObjectCache(PersistenceContext cache) {
		// Replaces the cache used by every later lookup, commit and rollback. Existing entries are
		// not moved across.
		objectCache = cache;
	}

	/**
	 * Assert that the PersistenceManager is open and throw JDOFatalUserException if not.
	 */
	private final void assertOpen() {
		if (closed) {
			throw new JDOFatalUserException(CLOSED_MESSAGE);
		}
	}

	public void enlistObject(Object oid, Object objectToEnlist, ManagedStateManager stateManager) {
		objectCache.getOrCreateEntry(oid, objectToEnlist, stateManager);
	}

	public PersistenceContext getObjectCache() {
		return objectCache;
	}

	public StateManagerFactory getInterceptor() {
		return stateManagerFactory;
	}
	
	public ConfigContext getConfigContext() {
		return context;
	}
	
	public SessionContext getSessionContext() {
		return apiContext;
	}

	public Logger getLogger() {
		return logger;
	}

	public ManagedStateManager createStateManager(Class clientClass, PersistenceCapable objectMember, int fieldStateManager) {
		return stateManagerFactory.createReplacingStateManager(clientClass, objectMember, fieldStateManager);
	}

	public ExecutionContext getExecutionContext() {
		return getSessionContext();
	}

	public PersistenceManagerApi getDataAccess() {
		return this;
	}

	public boolean isManaged(PersistenceCapable pc) {
		return findStateManager(pc).isManaged(pc);
	}

	public Object getConnectionHandle() {
		return storeManager.getConnection();
	}

	public Sequence getSequence(String name) {
		return storeManager.getSequence(name);
	}

}
