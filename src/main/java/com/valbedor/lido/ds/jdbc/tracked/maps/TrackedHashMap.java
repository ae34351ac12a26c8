package com.valbedor.lido.ds.jdbc.tracked.maps;

import com.valbedor.lido.internal.state.ManagedStateManager;
import com.valbedor.lido.internal.wrappers.Wrapper;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.jdo.spi.PersistenceCapable;
import javax.jdo.spi.StateManager;

/**
 * Wrapper around a <code>java.util.HashMap</code> object.
 */
public class TrackedHashMap extends HashMap implements TrackableMap,Wrapper {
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
    
    /** owner of this object */
    private PersistenceCapable owner;

    /** manager for persistent objects */
    private ManagedStateManager stateManager;

    /** the index of the field in the owner object */
    private int entityId;

    /** Indicates if modifications must be tracked. */
    private boolean tracking = false;

    public TrackedHashMap(Map map, ManagedStateManager pm, PersistenceCapable pc, int entityId,
			List list) {
		tracking = false;
		removedKeys = new HashSet();
		modifiedKeys = new HashSet();
		addedKeys = new HashSet();
        tracking = false;

        this.stateManager = pm;
        this.owner = pc;
        this.entityId = entityId;

        // Entries are loaded with tracking false, so they are neither marked dirty nor recorded as
        // added. HashMap accepts null keys and values.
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
	 * @return A plain <code>HashMap</code> copy, or <code>null</code> if no copy is required.
	 */
	public Object toVector() {
		if (stateManager.hasLoadedBit(entityId)) {
			return new HashMap(this);
		}
		return null;
	}

	/**
	 * The stateManager argument shadows the field and is not stored; only the owner and the field
	 * index change.
	 */
	public void initialize(Object object, ManagedStateManager stateManager, PersistenceCapable pc,
			int entityId, List list) {
		tracking = false;
		super.clear();
        this.owner = pc;
		this.entityId = entityId;
        super.putAll((Map) object);
        // The key sets are cleared after loading, so the reloaded contents are the new baseline.
        removedKeys.clear();
        modifiedKeys.clear();
        addedKeys.clear();
        tracking = true;
    }

    public Object put(Object key, Object value) {
		if(tracking) {
            stateManager.markDirty(owner, entityId);
            // A key not yet present goes to addedKeys. A present key goes to modifiedKeys only if
            // it was not added since the last reload. Example: put(a) then put(a) leaves a in
            // addedKeys only.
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

    public Object remove(Object key) {
        // Presence is read before removing, so only keys that were really there are recorded. An
        // absent key still marks the owner dirty.
        boolean containsKey = super.containsKey(key);
        Object old_value = super.remove(key);
        
        if(tracking) {
            stateManager.markDirty(owner, entityId);

            if(containsKey){
                if (!addedKeys.contains(key)) {
                    removedKeys.add(key);
                } else {
                    // a key added and then removed is only dropped from the added keys
                    addedKeys.remove(key);
                }
            }
        }
        return old_value;
    }

    public void putAll(Map t) {
        Set entryset = t.entrySet();
        Iterator it = entryset.iterator();

        // Entries go one by one through put, so each key is classified.
        while (it.hasNext()) {
            Map.Entry entry = (Map.Entry) it.next();
            put(entry.getKey(), entry.getValue());
        }
    }

    public void clear() {
		if(tracking) { 
            stateManager.markDirty(owner, entityId);
            // The keys are copied before super.clear empties the map. Like remove, keys added
            // since the last reload are left out of removedKeys.
            Set keys = new HashSet(super.keySet());
            keys.removeAll(addedKeys);
            removedKeys.addAll(keys);
            addedKeys.clear();
            modifiedKeys.clear();
        }

		super.clear();
    }

	/* Non-updating methods */
    public boolean equals(Object o) {
        if(tracking) {
            ((StateManager) stateManager).isLoaded(owner, entityId); 
        }
        return super.equals(o);
    }
    
    public int hashCode() {
        if(tracking) {
            ((StateManager) stateManager).isLoaded(owner, entityId); 
        }
        return super.hashCode();
    }

    public String toString() {
        if(tracking)  {
            ((StateManager) stateManager).isLoaded(owner, entityId); 
        }
        return super.toString();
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
    
    public boolean containsValue(Object value) {
        if(tracking) { 
            ((StateManager) stateManager).isLoaded(owner, entityId); 
        }
        return super.containsValue(value);
    }

    public boolean containsKey(Object key) {
        if(tracking) { 
            ((StateManager) stateManager).isLoaded(owner, entityId); 
        }
        return super.containsKey(key);
    }

    public Object get(Object key) {
        if(tracking) { 
            ((StateManager) stateManager).isLoaded(owner, entityId); 
        }
        return super.get(key);
    }

    public Object clone() {
        if(tracking) {
            ((StateManager) stateManager).isLoaded(owner, entityId); 
        }
        // The clone is a plain HashMap: it has no owner and no change history, so changing it does
        // not reach this map's owner, and a field given it stores all its entries.
        return new HashMap(this);
    }

    public Set keySet() {
        if(tracking) { 
            ((StateManager) stateManager).isLoaded(owner, entityId); 
        }
        return super.keySet();
    }

    public Collection values() {
        if(tracking)  {
            ((StateManager) stateManager).isLoaded(owner, entityId); 
        }
        return super.values();
    }

    /**
     * Changes made through the keySet, values or entrySet views, through their iterators, or
     * through Map.Entry.setValue bypass these overrides and are not tracked.
     */
    public Set entrySet() {
        if(tracking) { 
            ((StateManager) stateManager).isLoaded(owner, entityId); 
        }
        return super.entrySet();
    }

    /**
     * The internal hashset which stores all removed keys.
     */
    public HashSet getRemovedKeyHashSet() {
        // Returns the live internal set, not a copy.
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
