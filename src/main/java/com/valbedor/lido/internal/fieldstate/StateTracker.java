/*
 * Walks a field value and registers every persistence capable object it reaches, descending into
 * collections, maps (keys and values) and object arrays. Each new object gets a state manager and
 * an Entry appended to the shared entries list. isTracked(stateManager, capable) must run first
 * for the owning object, because it loads the per-field flags and the current owner that
 * trackCapable reads. The identity map stateManagers records every object already seen, so a
 * repeated object is skipped until reset clears it.
 */
package com.valbedor.lido.internal.fieldstate;

import com.valbedor.lido.LidoConstants;
import com.valbedor.lido.internal.BasePersistenceManager;
import com.valbedor.lido.internal.context.FieldManager;
import java.util.IdentityHashMap;
import com.valbedor.lido.internal.state.ManagedStateManager;
import com.valbedor.lido.internal.trace.Logger;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;

import javax.jdo.spi.PersistenceCapable;
import javax.jdo.spi.StateManager;

/**
 * Walks field values and registers the persistence capable objects found in them.
 */
public class StateTracker extends NoOpFieldListener implements LidoConstants{
    /**
     * Identity keyed, so two equal but distinct objects are tracked separately. Values are either
     * the owner's state manager, put by isTracked, or the TRACKED marker; any key present makes
     * trackCapable skip that object.
     */
    protected Map stateManagers;
    protected BasePersistenceManager factory;
    /**
     * Per-field flags of the current owner's metadata, indexed by field number, which trackCapable
     * reads; isTracked must have loaded them before trackCapable runs.
     */
    protected boolean[] dirtyFlags;
    /**
     * Supplied by the caller and shared with it; each new Entry goes at its end, in the order
     * objects are discovered.
     */
    protected LinkedList entries;
    /**
     * Groups entries under the metadata object of their state manager; only entries from
     * createIndexedEntry are added here.
     */
    protected Map entriesByKey;
    protected Logger logger;
    /**
     * Result of the last isTracked call: false for a null object, true otherwise, including for
     * deleted objects; endTracking returns early when it is false.
     */
    protected boolean registered;
    private PersistenceCapable currentCapable;
    /**
     * Class objects for Collection and Map, loaded on first use in trackValue and then kept in
     * these static fields.
     */
    static Class collectionClass, mapClass;

    public StateTracker(BasePersistenceManager factory, LinkedList entries){
        this.logger = factory.getLogger();
        this.factory = factory;
        this.entries = entries;
        stateManagers = new IdentityHashMap();
        entriesByKey = new HashMap();
    }

    /**
     * Ignores the owner and passes mode -1, so an unflagged capable value gets setState(2) rather
     * than setFlags(2).
     */
    public void writeObject(PersistenceCapable owner, int fieldNumber, Object value) {
        trackValue(value, -1, fieldNumber);
    }


    /**
     * Returns false for null, clearing registered, and for a deleted object. A deleted object is
     * still put in stateManagers, so later walks skip it. Otherwise it loads the owner's field
     * flags and makes it the owner for new state managers.
     */
    public boolean isTracked(ManagedStateManager stateManager, PersistenceCapable capable) {
        if(capable == null){
            registered = false;
            return false;
        }
        boolean isDeleted = ((StateManager) stateManager).isDeleted(capable);
        stateManagers.put(capable, stateManager);
        registered = true;
        if(isDeleted){
            return false;
        }
        dirtyFlags = stateManager.getMetadata().getPersistenceCapableFlags();
        currentCapable = capable;
        return true;
    }

    public void endTracking(ManagedStateManager paramManagedStateManager, PersistenceCapable owner){
        if(!registered){
            return;
        }
    }

    /**
     * Only the visited map is cleared, so objects can be registered again; entries and
     * entriesByKey keep what they hold.
     */
    public void reset(BasePersistenceManager factory){
        stateManagers.clear();
        this.factory = factory;
    }

    /**
     * The cast to PersistenceCapable doubles as the type test. A ClassCastException sends the
     * value on to the Collection, Map and object array checks, in that order, and any other value
     * is ignored. Example: a List holding two capable objects and a null recurses three times; the
     * null returns at once and each object is tracked once.
     */
    public void trackValue(Object value, int mode, int fieldNumber){
        if(value == null) {
            return;
        }
        try{
            trackCapable((PersistenceCapable) value, mode, fieldNumber);
        }catch(ClassCastException exc){
            Class valueClass = value.getClass();
            if((collectionClass == null ? (collectionClass = loadClass("java.util.Collection")) : collectionClass).isAssignableFrom(valueClass)){
                trackCollection((Collection) value, mode, fieldNumber);
            }else if((mapClass == null ? (mapClass = loadClass("java.util.Map")) : mapClass).isAssignableFrom(valueClass)){
                trackMap((Map) value, mode, fieldNumber);
            }else if(valueClass.isArray()){
                // A primitive array such as int[] holds no objects and cannot be cast to Object[],
                // so it is skipped.
                if(!valueClass.getComponentType().isPrimitive()){
                    trackArray((Object[]) value, mode, fieldNumber);
                }
            }
        }
    }

    private void trackCollection(Collection collection, int mode,
                                 int fieldNumber){
        Iterator iterator = collection.iterator();
        while(iterator.hasNext()){
            trackValue(iterator.next(), mode, fieldNumber);
        }
    }

    private void trackArray(Object[] array, int mode,
                            int fieldNumber){
        for (int j = 0; j < array.length; j++) {
            trackValue(array[j], mode, fieldNumber);
        }
    }


    private void trackMap(Map map, int mode,
                          int fieldNumber){
        Set entrySet = map.entrySet();
        Iterator iter = entrySet.iterator();
        while(iter.hasNext()){
            Map.Entry entry = (Map.Entry) iter.next();
            trackValue(entry.getKey(), mode, fieldNumber);
            trackValue(entry.getValue(), mode, fieldNumber);
        }
    }

    /**
     * Null or already seen objects return at once. Example: an object met first in field 3, where
     * dirtyFlags[3] is false, with mode 2, gets the factory's state manager with setFlags(2), an
     * entry in both the list and its metadata group, and the TRACKED mark. Meeting it again in any
     * field does nothing.
     */
    public void trackCapable(PersistenceCapable capable, int mode, int fieldNumber){
        ManagedStateManager stateManager;
        if(capable == null || stateManagers.containsKey(capable)){
            return;
        }
        // flagged fields get a new state manager owned by the current object
        if(!dirtyFlags[fieldNumber]){
           stateManager = factory.getStateManager(capable);
            // Mode 2 sets flags, while any other mode, including -1 from writeObject, sets the
            // state to 2 instead.
            if(mode == 2){
                stateManager.setFlags(2);
            }else{
                stateManager.setState(2);
            }
            createIndexedEntry(capable, stateManager);
        }else{
            stateManager = factory.createStateManager(capable.getClass(), currentCapable, fieldNumber);
            capable.jdoReplaceStateManager(stateManager);
            newEntry(capable, stateManager);
        }
        // The mark is set after the entry is made, and it stops a second entry for the same object
        // until reset.
        stateManagers.put(capable, TRACKED);
    }

    /**
     * Creates the list for a metadata key on first use; later entries with that key are appended
     * in order.
     */
    private void addEntryByKey(FieldManager manager, Entry entry){
        LinkedList entryList = (LinkedList) entriesByKey.get(manager);
        if(entryList == null){
            entryList = new LinkedList();
            entriesByKey.put(manager, entryList);
        }
        entryList.add(entry);
    }

    public Entry createIndexedEntry(PersistenceCapable capable, ManagedStateManager stateManager) {
        Entry entry = newEntry(capable, stateManager);
        addEntryByKey(stateManager.getMetadata(), entry);
        return entry;
    }

    public Entry newEntry(PersistenceCapable capable, ManagedStateManager stateManager) {
        Entry entry = new Entry(capable, stateManager);
        entries.addLast(entry);
        return entry;
    }

    public final boolean isTracked(PersistenceCapable capable){
        return stateManagers.containsKey(capable);
    }

    /**
     * Each element maps a metadata object to the LinkedList of its Entry objects.
     */
    public Collection getEntrySet(){
        return entriesByKey.entrySet();
     }


    /**
     * Pairs a tracked object with its state manager; dirty starts false and is not set by the
     * tracker.
     */
    public static class Entry{
        public PersistenceCapable capable;
        public boolean dirty;
        public ManagedStateManager stateManager;

        public Entry(PersistenceCapable capable, ManagedStateManager stateManager){
            this.capable = capable;
            this.stateManager = stateManager;
        }

    }
    /**
     * A missing class is rethrown as NoClassDefFoundError, which carries only the original
     * message.
     */
    static Class loadClass(String name){
        Class c;
        try{
            c = Class.forName(name);
        }catch(ClassNotFoundException exc){
            throw new NoClassDefFoundError(exc.getMessage());
        }
        return c;
    }
}
