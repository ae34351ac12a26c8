package com.valbedor.lido.ds.jdbc.tracked.maps;

import com.valbedor.lido.internal.state.ManagedStateManager;
import com.valbedor.lido.internal.wrappers.Wrapper;

import java.util.Collection;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

import javax.jdo.spi.PersistenceCapable;
import javax.jdo.spi.StateManager;

/**
 * Wrapper around a <code>java.util.TreeMap</code> object.
 */
public class TrackedTreeMap extends TreeMap implements TrackableMap, Wrapper {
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

    /** owner of this object. */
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
    public TrackedTreeMap(Map map, ManagedStateManager pm, PersistenceCapable pc, int entityId,
            List list) {
		tracking = false;
		removedKeys = new HashSet();
		modifiedKeys = new HashSet();
		addedKeys = new HashSet();
        tracking = false;

        this.stateManager = pm;
        this.owner = pc;
        this.entityId = entityId;

        // TreeMap.putAll may call the overridden put for each entry. Tracking is false, so the
        // initial entries are neither recorded nor marked dirty. Keys use natural ordering and
        // must be mutually Comparable.
        super.putAll(map);
        tracking = true;
    }

    public Wrapper newWrapper() {
		throw new UnsupportedOperationException("[Wrapper::newInstance] This method should not " +
		                                        "be used in this class " + getClass());
	}

    public Object toVector() {
		// Returns null when the manager needs no separate copy; otherwise it returns a plain
		// TreeMap copy that keeps this map's comparator.
		if (stateManager.hasLoadedBit(entityId)) {
			return new TreeMap(this);
		}
		return null;
	}

    /**
     * Initilaizes this object from a basic map.
     */
    public void initialize(Object object, ManagedStateManager stateManager, PersistenceCapable pc,
			int entityId, List list) {
		// Tracking is off during the reload because super.putAll may go through the overridden
		// put. The stateManager argument shadows the field and is not stored.
		tracking = false;
		// The map is cleared first, so the reload replaces the contents rather than merging them.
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

    /**
     * Provides modification tracking for map entries.
     */
    public Object put(Object key, Object value) {
		if(tracking) {
            stateManager.markDirty(owner, entityId);
            // A present key counts as modified only if it was not added since the last reload.
            // Example: on a map without a, put(a) twice leaves a in addedKeys only; put(b) on an
            // existing b adds b to modifiedKeys.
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
        // Presence is checked before removal, so an absent key marks the owner dirty but records
        // nothing. A removed key that is already in modifiedKeys stays there.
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

        // Each entry goes through put, so every key is classified individually.
        while (it.hasNext()) {
            Map.Entry entry = (Map.Entry) it.next();
            put(entry.getKey(), entry.getValue());
        }
    }

    public void clear() {
		if(tracking) {
            stateManager.markDirty(owner, entityId);

            // The keys are copied before super.clear. Keys added since the last reload are left
            // out of removedKeys here.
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
        if(tracking) {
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
        // The clone is a plain TreeMap with this map's comparator; it does not track changes.
        return new TreeMap(this);
    }

    public Set keySet() {
        if(tracking) { 
            ((StateManager) stateManager).isLoaded(owner, entityId); 
        }
        return super.keySet();
    }

    public Collection values() {
        if(tracking) {
            ((StateManager) stateManager).isLoaded(owner, entityId); 
        }
        return super.values();
    }

    public Set entrySet() {
        if(tracking) {
            ((StateManager) stateManager).isLoaded(owner, entityId);
        }
        return super.entrySet();
    }

    public Comparator comparator() {
        if(tracking) {
            ((StateManager) stateManager).isLoaded(owner, entityId);
        }
        return super.comparator();
    }

    public Object firstKey() {
        if(tracking) { 
            ((StateManager) stateManager).isLoaded(owner, entityId);
        }
        return super.firstKey();
    }

    public Object lastKey() {
        if(tracking) {
            ((StateManager) stateManager).isLoaded(owner, entityId);
        }
        return super.lastKey();
    }

    /**
     * Sub-map and entry views write straight to the tree, so changes made through them, their
     * iterators or Map.Entry.setValue are not tracked.
     */
    public SortedMap subMap(Object fromKey, Object toKey) {
        if(tracking) {
            ((StateManager) stateManager).isLoaded(owner, entityId);
        }
        return super.subMap(fromKey,toKey);
    }

    public SortedMap headMap(Object toKey) {
        if(tracking) {
            ((StateManager) stateManager).isLoaded(owner, entityId);
        }
        return super.headMap(toKey);
    }

    public SortedMap tailMap(Object fromKey) {
        if(tracking) {
            ((StateManager) stateManager).isLoaded(owner, entityId);
        }
        return super.tailMap(fromKey);
    }

    protected void finalize() throws Throwable {
        if(tracking) {
            ((StateManager) stateManager).isLoaded(owner, entityId);
        }
		super.finalize();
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

    /**
     * Returns this object as a <code>Map</code>.
     */
    public Map asMap() { return this; }

    /**
     * Returns a <code>HashSet</code> of all keys whose existing mapping has been changed.
     */     
    public Set getModifiedKeys() { return this.modifiedKeys; }
    
    /**
     * Returns a <code>HashSet</code> of all keys which have 
     * been removed from this map.<br>
     *
     * NOTE:<br>
     * In the case of adding a new mapping to a key and later removing it 
     * this key won't appear in the returned HashSet.
     */
    public Set getRemovedKeys() { return this.removedKeys;}    
    
    /**
     * Returns a <code>HashSet</code> of all keys which have been added to the
     * map.
     */
    public Set getAddedKeys() {return this.addedKeys;}
}
