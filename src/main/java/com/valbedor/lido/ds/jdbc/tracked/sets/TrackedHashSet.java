package com.valbedor.lido.ds.jdbc.tracked.sets;

import com.valbedor.lido.internal.state.ManagedStateManager;
import com.valbedor.lido.internal.wrappers.TrackableCollection;
import com.valbedor.lido.internal.wrappers.Wrapper;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import javax.jdo.spi.PersistenceCapable;
import javax.jdo.spi.StateManager;

/**
 * This class provides the same attributes and methods as a <code>java.util.HashSet</code>.
 * It is used to track any change on the collection.
 */
public class TrackedHashSet extends HashSet implements TrackableCollection, Wrapper {
	/** The object owning the collection. */
	protected PersistenceCapable owner;

	/** Index of the owner's field used */
	protected int entityId;

	/** List passed in at construction or reload */
	protected List ownerList;

	/** Indicates if modifications must be tracked. */
        protected boolean tracking = false;

	/** The associated state manager */
	protected ManagedStateManager stateManager;

	/**
	 * Instantiate an object of this class.
	 *
	 * @param collection Initial set of the object.
	 * @param sm Associated persistence manager.
	 * @param owner Entity owner of this collection.
	 * @param entityId Index of the field representing this collection in the entity.
	 * @param tracked List returned by <code>getOwnerList()</code>.
	 */
	public TrackedHashSet(Collection collection, ManagedStateManager sm, PersistenceCapable owner,
			int entityId, List tracked) {
		// The set is filled only after the fields are assigned. HashSet.addAll calls the
		// overridden add, but tracking is still false, so the initial elements do not mark the
		// owner dirty. A null collection throws NullPointerException.
		super();
		this.owner = owner;
		stateManager = sm;
		this.entityId = entityId;
		ownerList = tracked;
		super.addAll(collection);
		tracking = true;
	}

	/**
	 * Not supported by this class.
	 *
	 * @return Never returns.
	 * @throws UnsupportedOperationException Always.
	 */
	public Wrapper newWrapper() {
		throw new UnsupportedOperationException("[Wrapper::newInstance] This method should not " +
		                                        "be used in this class " + getClass());
	}

	/**
	 * Create a basic collection of this collection.
	 * @return The basic collection, or <code>null</code> if no copy is required.
	 */
	public Object toVector() {
		if (stateManager.hasLoadedBit(entityId)) {
			return new HashSet(this);
		}
        return null;
	}

	/**
	 * Initializes this object from a basic collection.
	 *
	 * @param object Initialial value of the object.
	 * @param sm The associated persistence manager.
	 * @param owner The object owning this collection.
	 * @param entityId The index of the field.
	 * @param ownerList The list returned by <code>getOwnerList()</code>.
	 */
	public void initialize(Object object, ManagedStateManager sm, PersistenceCapable owner,
			int entityId, List ownerList) {
		// Tracking is off while the new contents are loaded, since super.addAll still calls the
		// overridden add.
		tracking = false;
		this.owner = owner;
		stateManager = sm;
		this.entityId = entityId;
		this.ownerList = ownerList;
		super.clear();
		// The object must be a Collection, or a ClassCastException is thrown.
		super.addAll((Collection) object);
		tracking = true;
	}

	/* Tracking modification methods */
	public boolean add(Object obj) {
		if(tracking) {
			// The owner is marked dirty before the change, even if the call leaves the set
			// unchanged.
			stateManager.markDirty(owner, entityId);
		}
		return super.add(obj);
	}

	public void clear() {
		if(tracking) {
			stateManager.markDirty(owner, entityId);
		}
		super.clear();
	}

	public boolean retainAll(Collection c) {
		if(tracking) {
			stateManager.markDirty(owner, entityId);
		}
		return super.retainAll(c);
	}

	public boolean removeAll(Collection c) {
		if(tracking) {
			stateManager.markDirty(owner, entityId);
		}
		return super.removeAll(c);
	}

	public boolean addAll(Collection c) {
		if(tracking) {
			stateManager.markDirty(owner, entityId);
		}
		return super.addAll(c);
	}

	public boolean remove(Object obj) {
		if(tracking) {
			stateManager.markDirty(owner, entityId);
		}
		return super.remove(obj);
	}

	/* Non modification methods */
	public boolean equals(Object obj) {
		// The isLoaded result is ignored; the call is made only for its effect before the read.
		// The cast requires stateManager to implement StateManager too.
		if(tracking) {
			((StateManager) stateManager).isLoaded(owner, entityId);
		}
		return super.equals(obj);
	}

	public Object[] toArray() {
		if(tracking) {
			((StateManager) stateManager).isLoaded(owner, entityId);
		}
		return super.toArray();
	}

	public int hashCode() {
		if(tracking) {
			((StateManager) stateManager).isLoaded(owner, entityId);
		}
		return super.hashCode();
	}

	public Object[] toArray(Object[] obj) {
		if(tracking) {
			((StateManager) stateManager).isLoaded(owner, entityId);
		}
		return super.toArray(obj);
	}

	public boolean containsAll(Collection c) {
		if(tracking) {
			((StateManager) stateManager).isLoaded(owner, entityId);
		}
		return super.containsAll(c);
	}

	public String toString() {
		if(tracking) {
			((StateManager) stateManager).isLoaded(owner, entityId);
		}
		return super.toString();
	}

	/**
	 * Removals through the returned iterator mark the owner dirty before they reach the backing
	 * map.
	 */
	public Iterator iterator() {
		if(tracking) {
			((StateManager) stateManager).isLoaded(owner, entityId);
		}
		final Iterator it = super.iterator();
		return new Iterator() {
			public boolean hasNext() {
				return it.hasNext();
			}

			public Object next() {
				return it.next();
			}

			public void remove() {
				if(tracking) {
					stateManager.markDirty(owner, entityId);
				}
				it.remove();
			}
		};
	}

	public int size() {
		if(tracking) {
			((StateManager) stateManager).isLoaded(owner, entityId);
		}
		return super.size();
	}

	public boolean isEmpty() {
		if(tracking) {
			((StateManager) stateManager).isLoaded(owner, entityId);
		}
		return super.isEmpty();
	}

	public boolean contains(Object obj) {
		if(tracking) {
			((StateManager) stateManager).isLoaded(owner, entityId);
		}
		return super.contains(obj);
	}

	public Object clone() {
		if(tracking) {
			((StateManager) stateManager).isLoaded(owner, entityId);
		}
		// The shallow clone is still a TrackedHashSet with the same owner, manager and field
		// index, and with tracking on.
		return super.clone();
	}

	/**
	 * Get the list passed in at construction or reload.
	 *
	 * @return List of Collection.
	 */
	public List getOriginalList() {
		return ownerList;
	}
}
