package com.valbedor.lido.ds.jdbc.tracked.maps;

import com.valbedor.lido.internal.state.ManagedStateManager;
import com.valbedor.lido.internal.wrappers.Wrapper;

import java.util.Collection;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.jdo.spi.PersistenceCapable;
import javax.jdo.spi.StateManager;

/**
 * Wrapper around a <code>java.util.Hashtable</code> object.
 */
public class TrackedHashtable extends Hashtable
                              implements TrackableMap, Wrapper {
    /**
     * Stores all keys whose mappings have been removed.
     */
    private HashSet removedKeys;

    /**
     * Stores all keys whose existing mappings have been changed.
     */
    private HashSet modifiedKeys;

    /**
     * Stores all keys to which new mappings have been added.
     */
    private HashSet addedKeys;

    /** Owner of this object. */
    private PersistenceCapable owner;

    /** Manager for the persistent instances. */
    private ManagedStateManager stateManager;

    /** The index of the field in the owner object */
    private int entityId;

    /** Indicates if modifications must be tracked. */
    private boolean tracking = false;

	/**
	 * Create a new object.
	 *
	 * @param map The map used by the client.
	 * @param pm The persistence manager.
	 * @param pc The instance owning this object.
	 * @param entityId The index of the field belonging to <code>pc</code> on which this object
	 * is used.
	 * @param list Not used by this map.
	 */
    public TrackedHashtable(Map map, ManagedStateManager pm, PersistenceCapable pc,
            int entityId, List list) {
		tracking = false;
		// The key sets are created before any entry is loaded, because reload and the tracking
		// methods call them without a null check.
		removedKeys = new HashSet();
		modifiedKeys = new HashSet();
		addedKeys = new HashSet();
        tracking = false;

        this.stateManager = pm;
        this.owner = pc;
        this.entityId = entityId;

		// Hashtable.putAll calls the overridden put for each entry. With tracking false, the
		// initial entries are neither marked dirty nor recorded in addedKeys. Hashtable rejects
		// null keys and values, so the map must hold none.
		super.putAll(map);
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
	 * @return A plain <code>Hashtable</code> copy, or <code>null</code> if no copy is required.
	 */
	public Object toVector() {
		if (stateManager.hasLoadedBit(entityId)) {
			return new Hashtable(this);
		}
		return null;
	}

	/**
	 * The stateManager argument shadows the field and is not stored, so the manager given at
	 * construction stays in use.
	 */
	public void initialize(Object object, ManagedStateManager stateManager, PersistenceCapable pc,
			int entityId, List list) {
		tracking = false;
		super.clear();
		this.owner = pc;
		this.entityId = entityId;
		super.putAll((Map) object);
        // The key sets are emptied after loading, so the reloaded contents become the new
        // baseline.
        removedKeys.clear();
        modifiedKeys.clear();
        addedKeys.clear();
        tracking = true;
    }

    /**
     * Provides modification tracking for map entries
     */
    public synchronized Object put(Object key, Object value) {
		if(tracking) {
            stateManager.markDirty(owner, entityId);
            // This containsKey is the overridden one, so it also makes the isLoaded call. Example:
            // put(k) for a new k adds k to addedKeys; a second put(k) leaves k there and keeps it
            // out of modifiedKeys.
            if (containsKey(key)) {
                if (!addedKeys.contains(key)) {
                    modifiedKeys.add(key);
                }
            } else {
                addedKeys.add(key);
            }
        }
        return super.put(key, value);
    }

    /**
     * Provides modification tracking for map entries
     */
    public synchronized Object remove(Object key) {
        // The key's presence is read and the entry removed before any tracking. Removing an absent
        // key therefore marks the owner dirty but records no key.
        boolean containsKey = super.containsKey(key);
        Object old_value = super.remove(key);

		if(tracking) {
            stateManager.markDirty(owner, entityId);

            if (containsKey) {
                // A key already in modifiedKeys stays there when it is removed. A removed key that
                // is put back later ends up in both removedKeys and addedKeys.
                if (!addedKeys.contains(key)) {
                    removedKeys.add(key);
                } else {
                    addedKeys.remove(key);
                }
            }
        }
        return old_value;
    }

    /*
    * Provides modification tracking for map entries
    */
    public synchronized void putAll(Map t) {
        // Each entry goes through put, so every key is classified.
        Set entryset = t.entrySet();
        Iterator it = entryset.iterator();

        while (it.hasNext()) {
            Map.Entry entry = (Map.Entry) it.next();
            put(entry.getKey(), entry.getValue());
        }
    }

    /**
     * Provides modification tracking for map entries
     */
    public synchronized void clear() {
		if(tracking) {
            stateManager.markDirty(owner, entityId);
            // super.keySet skips the override's isLoaded call. Like remove, this does not copy
            // keys added since the last reload into removedKeys.
            Set keys = new HashSet(super.keySet());
            keys.removeAll(addedKeys);
            removedKeys.addAll(keys);
            addedKeys.clear();
            modifiedKeys.clear();
        }

		super.clear();
    }

	/* Non-updating methods */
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

    public synchronized Enumeration keys() {
        if(tracking) {
            ((StateManager) stateManager).isLoaded(owner, entityId);
        }
        return super.keys();
    }

    public synchronized Enumeration elements() {
        if(tracking) {
            ((StateManager) stateManager).isLoaded(owner, entityId);
        }
        return super.elements();
    }

    public synchronized boolean contains(Object value) {
        if(tracking) {
            ((StateManager) stateManager).isLoaded(owner, entityId);
        }
        return super.contains(value);
    }

    public boolean containsValue(Object value) {
        if(tracking) {
            ((StateManager) stateManager).isLoaded(owner, entityId);
        }
        return super.containsValue(value);
    }

    public synchronized boolean containsKey(Object key) {
        if(tracking) {
            ((StateManager) stateManager).isLoaded(owner, entityId);
        }
        return super.containsKey(key);
    }

    public synchronized Object get(Object key) {
        if(tracking) {
            ((StateManager) stateManager).isLoaded(owner, entityId);
        }
        return super.get(key);
    }

    /**
     * Hashtable calls rehash while growing inside put, so this isLoaded call can run in the middle
     * of a put.
     */
    protected void rehash() {
        if(tracking) {
            ((StateManager) stateManager).isLoaded(owner, entityId);
        }
        super.rehash();
    }

    /**
     * The clone is a plain Hashtable: it has no owner and does not track changes.
     */
    public synchronized Object clone() {
        if(tracking) {
            ((StateManager) stateManager).isLoaded(owner, entityId);
        }
        return new Hashtable(this);
    }

    public synchronized String toString() {
        if(tracking) {
            ((StateManager) stateManager).isLoaded(owner, entityId);
        }
        return super.toString();
    }

    public Set keySet() {
        if(tracking) {
            ((StateManager) stateManager).isLoaded(owner, entityId);
        }
        return super.keySet();
    }

    public Set entrySet() {
        if(tracking) {
            ((StateManager) stateManager).isLoaded(owner, entityId);
        }
        return super.entrySet();
    }

    public Collection values() {
        if(tracking) {
            ((StateManager) stateManager).isLoaded(owner, entityId);
        }
        return super.values();
    }

    public synchronized boolean equals(Object o) {
        if(tracking) {
            ((StateManager) stateManager).isLoaded(owner, entityId);
        }
        return super.equals(o);
    }

    public synchronized int hashCode() {
        if(tracking) {
            ((StateManager) stateManager).isLoaded(owner, entityId);
        }
        return super.hashCode();
    }

    protected void finalize() throws Throwable   {
        if(tracking) {
            ((StateManager) stateManager).isLoaded(owner, entityId);
        }
		super.finalize();
    }

    /**
     * The internal hashset which stores all removed keys.
     */
    public HashSet getRemovedKeyHashSet() {
        // Returns the live set. Later changes show up in it, and changing it alters the tracked
        // state.
        return removedKeys;
    }

    /**
     * The internal hashset which stores all modified keys.
     */
    public HashSet getModifiedKeyHashSet() {
        return modifiedKeys;
    }
    public Map asMap() { return this; }    
    public Set getModifiedKeys() { return this.modifiedKeys; }
    public Set getRemovedKeys() { return this.removedKeys; }
    public Set getAddedKeys() {return this.addedKeys; }
}
