package com.valbedor.lido.ds.jdbc.tracked.sets;

import com.valbedor.lido.internal.state.ManagedStateManager;
import com.valbedor.lido.internal.wrappers.TrackableCollection;
import com.valbedor.lido.internal.wrappers.Wrapper;

import java.util.AbstractSet;
import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;

import javax.jdo.spi.PersistenceCapable;
import javax.jdo.spi.StateManager;

/**
 * This class provides the same attributes and methods as the <code>java.util.TreeSet</code> on
 * which it is based.
 * Any modification on the collection is tracked.
 */
public class TrackedTreeSet extends TreeSet implements TrackableCollection, Wrapper {
	/** Persistent object owning the collection */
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
	 * Create an instance of this collection.
	 *
	 * @param collection Collection used to initialize the set.
	 * @param sm The used persistence manager.
	 * @param owner The owner of this set.
	 * @param entityId The index of the field in the entity representing the collection.
	 * @param tracked List returned by <code>getOwnerList()</code>.
	 */
	public TrackedTreeSet(Collection collection, ManagedStateManager sm, PersistenceCapable owner,
			int entityId, List tracked) {
		// TreeSet(Collection) may fill the set through the overridden add and addAll. Tracking is
		// still false at that point, so the initial elements do not mark the owner dirty and the
		// not yet assigned stateManager is never touched. Ordering is natural, so the elements
		// must be mutually Comparable.
		super(collection);
		this.owner = owner;
		stateManager = sm;
		this.entityId = entityId;
		ownerList = tracked;
		// Tracking starts only once the owner, the field index and the contents are all in place.
		tracking = true;
	}

	/**
	 * Not supported by this class.
	 * @return Never returns.
	 * @throws UnsupportedOperationException Always.
	 */
	public Wrapper newWrapper() {
		throw new UnsupportedOperationException("[Wrapper::newInstance] This method should not " +
		                                        "be used in this class " + getClass());
	}

	/**
	 * Create a basic collection representing this collection.
	 *
	 * @return A plain <code>TreeSet</code> copy, or <code>null</code> if no copy is required.
	 */
	public Object toVector() {
		if (stateManager.hasLoadedBit(entityId)) {
			return new TreeSet(this);
		}
        return null;
	}

	/**
	 * Initialize this collection from a loaded collection.
	 *
	 * @param object A collection with the new values.
	 * @param sm The associated persistence manager.
	 * @param owner The new owner.
	 * @param index The index of the collection in the owner.
	 * @param tracked The tracked collection.
	 */
	public void initialize(Object object, ManagedStateManager sm, PersistenceCapable owner, int index,
			List tracked) {
		// Tracking is off during the reload because super.addAll may still call the overridden
		// add, and reloaded contents must not mark the owner dirty.
		tracking = false;
		this.owner = owner;
		stateManager = sm;
		entityId = index;
		ownerList = tracked;
		super.clear();
		// The object must be a Collection, or a ClassCastException is thrown; null throws as well.
		super.addAll((Collection) object);
		tracking = true;
	}

	/* Tracking modification methods */
	public boolean add(Object obj) {
		if(tracking) {
			// The owner is marked dirty before the change, even when the call changes nothing,
			// such as adding an element already present.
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
		// super.addAll may route each element through the overridden add, so markDirty can run
		// again for every element.
		return super.addAll(c);
	}

	public boolean remove(Object obj) {
		if(tracking) {
			stateManager.markDirty(owner, entityId);
		}
		return super.remove(obj);
	}

	/* Tracking non modification methods */
	public boolean equals(Object o) {
		// The isLoaded result is ignored; the call is made only for its effect in the state
		// manager before the read. The cast requires stateManager to also implement StateManager.
		if(tracking) {
			((StateManager) stateManager).isLoaded(owner, entityId);
		}
		return super.equals(o);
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

	public Iterator iterator() {
		if(tracking) {
			((StateManager) stateManager).isLoaded(owner, entityId);
		}
		return tracked(super.iterator());
	}

	public Iterator descendingIterator() {
		if(tracking) {
			((StateManager) stateManager).isLoaded(owner, entityId);
		}
		return tracked(super.descendingIterator());
	}

	/**
	 * Removals through the returned iterator mark the owner dirty before they reach the tree.
	 */
	private Iterator tracked(final Iterator it) {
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

	/**
	 * The clone is a shallow TrackedTreeSet with the same owner, manager and field index and with
	 * tracking on, so changes to it mark this owner dirty.
	 */
	public Object clone() {
		if(tracking) {
			((StateManager) stateManager).isLoaded(owner, entityId);
		}
		return super.clone();
	}

	public Object first() {
		if(tracking) {
			((StateManager) stateManager).isLoaded(owner, entityId);
		}
		return super.first();
	}

	public Object last() {
		if(tracking) {
			((StateManager) stateManager).isLoaded(owner, entityId);
		}
		return super.last();
	}

	public Object pollFirst() {
		if(tracking) {
			stateManager.markDirty(owner, entityId);
		}
		return super.pollFirst();
	}

	public Object pollLast() {
		if(tracking) {
			stateManager.markDirty(owner, entityId);
		}
		return super.pollLast();
	}

	/**
	 * The returned view writes to the shared tree. Changes made through it mark the owner dirty
	 * before they reach the tree.
	 */
	public SortedSet subSet(Object from, Object to) {
		if(tracking) {
			((StateManager) stateManager).isLoaded(owner, entityId);
		}
		return new TrackedView(super.subSet(from, to));
	}

	public SortedSet headSet(Object obj) {
		if(tracking) {
			((StateManager) stateManager).isLoaded(owner, entityId);
		}
		return new TrackedView(super.headSet(obj));
	}

	public SortedSet tailSet(Object obj) {
		if(tracking) {
			((StateManager) stateManager).isLoaded(owner, entityId);
		}

		return new TrackedView(super.tailSet(obj));
	}

	/**
	 * A range view of this set: additions and removals, through it or its iterator, mark the owner
	 * dirty as the set's own methods do.
	 */
	private class TrackedView extends AbstractSet implements SortedSet {
		private final SortedSet view;

		TrackedView(SortedSet view) {
			this.view = view;
		}

		public Iterator iterator() {
			return tracked(view.iterator());
		}

		public int size() {
			return view.size();
		}

		public boolean contains(Object obj) {
			return view.contains(obj);
		}

		public boolean add(Object obj) {
			if(tracking) {
				stateManager.markDirty(owner, entityId);
			}
			return view.add(obj);
		}

		public boolean remove(Object obj) {
			if(tracking) {
				stateManager.markDirty(owner, entityId);
			}
			return view.remove(obj);
		}

		public Comparator comparator() {
			return view.comparator();
		}

		public SortedSet subSet(Object from, Object to) {
			return new TrackedView(view.subSet(from, to));
		}

		public SortedSet headSet(Object obj) {
			return new TrackedView(view.headSet(obj));
		}

		public SortedSet tailSet(Object obj) {
			return new TrackedView(view.tailSet(obj));
		}

		public Object first() {
			return view.first();
		}

		public Object last() {
			return view.last();
		}
	}

	public Comparator comparator() {
		if(tracking) {
			((StateManager) stateManager).isLoaded(owner, entityId);
		}

		return super.comparator();
	}

	protected void finalize() throws Throwable {
		if(tracking) {
			((StateManager) stateManager).isLoaded(owner, entityId);
		}
		super.finalize();
	}

	/**
	 * Get the list passed in at construction or reload.
	 *
	 * @return List of Collection.
	 */
	public List getOriginalList() {
		// Returns the stored list itself, not a copy.
		return ownerList;
	}
}
