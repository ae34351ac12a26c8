/*
 * Keeps the persistence state of one JDO persistence-capable instance: its lifecycle state, object
 * id, loaded and dirty bits for each field, and a strong reference to it while it is in use. Each
 * lifecycle event goes to the current CascadeMode, and the state it returns replaces
 * lifecycleState. Most events then call jdoReplaceFlags so the instance reads fresh flags through
 * replacingFlags. Field values move by callback: a fetch method installs a FieldWriteListener or
 * FieldReader, calls jdoProvideField(s) or jdoReplaceField(s) on the instance, receives the values
 * in providedXField or replacingXField, and then puts the previous handler back. Transaction
 * options come from the transaction that was current when this object was built.
 */
package com.valbedor.lido.internal.state;

import com.valbedor.lido.internal.BasePersistenceManager;
import com.valbedor.lido.internal.Storage;
import com.valbedor.lido.internal.context.FieldManager;
import com.valbedor.lido.internal.fieldstate.ArrayFieldAccess;
import com.valbedor.lido.internal.fieldstate.FieldReader;
import com.valbedor.lido.internal.fieldstate.FieldWriteListener;
import com.valbedor.lido.internal.fieldstate.LoadContext;
import com.valbedor.lido.internal.fieldstate.OptimisticVerifier;
import com.valbedor.lido.internal.fieldstate.UnsupportedFieldAccessor;
import com.valbedor.lido.internal.state2.CascadeMode;
import com.valbedor.lido.internal.trace.Logger;

import java.util.BitSet;

import javax.jdo.JDOUserException;
import javax.jdo.PersistenceManager;
import javax.jdo.Transaction;
import javax.jdo.spi.JDOImplHelper;
import javax.jdo.spi.PersistenceCapable;
import javax.jdo.spi.StateManager;

public class StateManagerImpl implements ManagedStateManager {
    /**
     * Reader set by setFetchPlan or setFetchDepth. When the RestoreValues option is on, several
     * events use it to write values back into the instance. Most clearing events reset it to null,
     * and onCommit, onRollback and onDelete act only while it is null.
     */
    private FieldReader loaderCallback;
    /**
     * Receives the values the instance hands out in providedXField. Each provide pass swaps it in
     * and restores the previous listener afterwards.
     */
    private FieldWriteListener fieldProvider;
    /**
     * Source of values for replacingXField. The fetch methods swap it in and restore it
     * afterwards, but the typed setters leave it pointing at manager.objectIdMap.
     */
    private FieldReader fieldReplacer;
    /**
     * Current lifecycle state. Every transition replaces it with the state returned by the old
     * one.
     */
    private CascadeMode lifecycleState;
    /**
     * One bit per field index, sized by the field count. setAllDirty, loading and the fetch and
     * set paths keep it in step with loadedFields.
     */
    private BitSet dirtyFields;
    private BitSet loadedFields;
    /**
     * Set by onTouch and cleared by the next refreshFields load. isFlushed reports it.
     */
    private boolean forceRefresh;
    /**
     * Bit mask changed by setFlags, setState and reset. describe reads bit value 2 from it.
     */
    private int flags;
    private Object objectId;
    /**
     * Strong reference to the instance. Many events set it to null, and toString reports "Strong"
     * or "Weak" depending on whether it is held.
     */
    private Object persistentInstance;
    protected BasePersistenceManager manager;
    /**
     * Captured once at construction. The is* option methods read this object and never ask the
     * manager again.
     */
    private Transaction transaction;
    protected FieldManager metadata;

    public StateManagerImpl(BasePersistenceManager manager, FieldManager metadata) {
        initialize(manager, metadata);
    }

    /**
     * Both BitSets are sized to the managed class's field count and start empty. fetchMode starts
     * as MODE_LOADED, so fetchWithFieldSet works on loaded fields until setLoadFlag changes it.
     */
    private void initialize(BasePersistenceManager manager, FieldManager metadata) {
        this.manager = manager;
        this.transaction = manager.currentTransaction();
        this.metadata = metadata;
        this.lifecycleState = CascadeMode.INITIAL;
        this.dirtyFields = new BitSet(metadata.getFieldCount());
        this.loadedFields = new BitSet(metadata.getFieldCount());
        this.fetchMode = MODE_LOADED;
    }

    public void onSave(PersistenceCapable instance){
        lifecycleState = lifecycleState.save(instance, this);
                // jdoReplaceFlags makes the instance call replacingFlags, so the flags it caches
                // match the state that was just entered.
                instance.jdoReplaceFlags();
    }

    /**
     * Returns the same instance it was given, after the copy transition; no new object is made.
     */
    public PersistenceCapable getCopy (PersistenceCapable instance) {
        lifecycleState = lifecycleState.copy(instance, this);
        instance.jdoReplaceFlags();
        return instance;
    }

    public PersistenceCapable lookupObject (Object id) {
        objectId = id;
        // HOLLOW is assigned directly, with no transition. isManaged is true only in HOLLOW, so
        // the first isLoaded call on this instance loads its key fields through onRegister.
        lifecycleState = CascadeMode.HOLLOW;
        // JDOImplHelper builds a new instance of the managed class with this as its state manager
        // and copies the key fields from id into it.
        PersistenceCapable instance = JDOImplHelper.getInstance().newInstance(metadata.getManagedClass(), this, id);
        instance.jdoReplaceFlags();
        return instance;
    }

    /**
     * Every loaded bit is cleared whatever bl is; bl only chooses whether each dirty bit is set or
     * cleared. With 3 fields, setAllDirty(true) leaves loaded {} and dirty {0,1,2}, and
     * setAllDirty(false) leaves both empty.
     */
    protected void setAllDirty (boolean bl) {
        int n = this.metadata.getFieldCount();
        for (int i = 0; i < n; ++i) {
            this.loadedFields.clear(i);
            if (bl) {
                this.dirtyFields.set(i);
                continue;
            }
            this.dirtyFields.clear(i);
        }
    }

    public PersistenceManager getPersistenceManager (PersistenceCapable pc) {
        return this.getContext(pc);
    }

    public BasePersistenceManager getContext(PersistenceCapable instance) {
        return this.manager;
    }

    public boolean isPersistent(PersistenceCapable instance) {
        return this.lifecycleState.isPersistent();
    }

    public boolean isTransactional(PersistenceCapable instance) {
        return this.lifecycleState.isTransactional();
    }

    public boolean isDirty(PersistenceCapable instance) {
        return this.lifecycleState.isDirty();
    }

    public boolean isNew(PersistenceCapable instance) {
        return this.lifecycleState.isNew();
    }

    public boolean isDeleted(PersistenceCapable instance) {
        return this.lifecycleState.isDeleted();
    }

    public boolean isManaged(PersistenceCapable instance) {
        // Only HOLLOW counts as managed here; every other state returns false.
        return this.lifecycleState == CascadeMode.HOLLOW;
    }

    public Object getObjectId(PersistenceCapable instance) {
        return this.objectId;
    }

    public Object getTransactionalObjectId(PersistenceCapable instance) {
        // Asks the manager for the id instead of returning the stored objectId.
        return this.manager.getObjectId(instance);
    }

    /**
     * Always returns true, so the instance keeps using its own field. Before that, the value is
     * loaded if needed. A non-transactional or hollow instance first gets its key fields through
     * onRegister. A field that is neither loaded nor dirty is then loaded alone, so with loaded
     * {0}, dirty {} and index 2, preFetch runs and loaded becomes {0,2}.
     */
    public boolean isLoaded(PersistenceCapable instance, int index) {
        if (!this.isTransactional(instance) || this.isManaged(instance)) {
            this.onRegister(instance);
        }
        if (!this.loadedFields.get(index) && !this.dirtyFields.get(index)) {
            this.preFetch(instance, index);
        }
        return true;
    }

    public boolean hasLoadedBit(int index) {
        return this.loadedFields.get(index);
    }

    public void onRegister (PersistenceCapable instance) {
        // Loads the key fields in strict mode. postLoad only returns objectId and has no effect
        // here.
        this.refreshFields(instance, this.metadata.getKeyFieldIndexes(), true);
        this.postLoad(instance);
    }

    /**
     * Each call passes its own one-element array, so concurrent single-field loads do not share
     * an index buffer.
     */
    public void preFetch(PersistenceCapable instance, int index) {
        this.refreshFields(instance, new int[] { index }, false);
    }

    /**
     * Loads the given fields from storage into the instance. metadata is filled by storeFields for
     * objectId, pushed in through jdoReplaceFields, then cleared. Each listed field ends up loaded
     * and not dirty, forceRefresh is reset, and the instance is registered in the object cache
     * under objectId. fetchFieldArray puts the caller's fieldReplacer back afterwards.
     */
    private void refreshFields(PersistenceCapable pc, int[] fields, boolean strict) {
        int n = fields.length;
        this.metadata.storeFields(this.objectId, pc, fields, strict);
        // metadata is cast to FieldReader, so it must implement that interface or a
        // ClassCastException is thrown.
        this.fetchFieldArray(pc, fields, (FieldReader) this.metadata);
        this.metadata.clearState();
        for (int i = 0; i < n; ++i) {
            int n2 = fields[i];
            // A freshly loaded value replaces any pending change, so each listed field is marked
            // loaded and not dirty before the state transition runs.
            this.dirtyFields.clear(n2);
            this.loadedFields.set(n2);
        }
        this.forceRefresh = false;
        this.lifecycleState = this.lifecycleState.loadFields(pc, this, fields);
        pc.jdoReplaceFlags();
        this.manager.getObjectCache().getOrCreateEntry(this.objectId, pc, this);
        this.manager.getLogger().logWithThreeArgs(Logger.dumpCategory, "Refreshed {0} loadStatus {1} dirtyStatus {2}", this.objectId, this.loadedFields, this.dirtyFields);
    }

    public StateManager replacingStateManager(PersistenceCapable pc, StateManager sm) {
        // When the instance is told to use a new state manager, it asks this one. A
        // DefaultStateManager is given this as its manager and this stays in place. For any other
        // object, the failed cast is caught and the requested manager is returned. For null,
        // setManager throws NullPointerException, which is caught, so null is returned and
        // jdoReplaceStateManager(null) detaches the instance.
        try {
            ((DefaultStateManager)sm).setManager(this);
            return this;
        }
        catch (Exception e) {
            return sm;
        }
    }

    public byte replacingFlags(PersistenceCapable pc) {
        return this.lifecycleState.getJdoFlags(this);
    }

    /**
     * Finds the index by a linear search for the first name equal to name. With names
     * {"id","name"}, "name" gives index 1. An unknown name, or any name when there are no fields,
     * leaves n equal to the count and throws JDOUserException.
     */
    public void makeDirty(PersistenceCapable pc, String name) {
        int n = 0;
        int n2 = this.metadata.getFieldCount();
        String[] stringArray = this.metadata.getFieldNames();
        while (n < n2) {
            if (stringArray[n].equals(name)) {
                break;
            }
            ++n;
        }
        if (n >= n2) {
            throw new JDOUserException(new StringBuffer().append("The field '").append(name).append("' is not in the pc instance (").append(pc.getClass().getName()).append(")").toString());
        }
        this.markDirty(pc, n);
    }

    /**
     * Changes only lifecycleState and the instance's flags; dirtyFields is left as it is.
     */
    public void markDirty(PersistenceCapable pc, int field) {
        this.lifecycleState = this.lifecycleState.writeField(pc, field, this);
        pc.jdoReplaceFlags();
    }

    /**
     * Synchronized like the typed setters. It sets forceRefresh until the next refreshFields load
     * clears it.
     */
    public synchronized void onTouch(PersistenceCapable pc) {
        this.forceRefresh = true;
        this.lifecycleState = this.lifecycleState.refresh(pc, this);
        pc.jdoReplaceFlags();
    }

    /**
     * postLoad, preClear, preDelete and preStore only return objectId and have no side effects, so
     * the event handlers that call them are not affected by them.
     */
    public Object postLoad(PersistenceCapable pc) {
        return this.objectId;
    }

    public Object preClear (PersistenceCapable pc) {
        return this.objectId;
    }

    public Object preDelete (PersistenceCapable pc) {
        return this.objectId;
    }

    public Object preStore (PersistenceCapable pc) {
        return this.objectId;
    }

    public CascadeMode getStateContext() {
        return this.lifecycleState;
    }

    public Object getObjectId2() {
        return this.objectId;
    }

    public void reset () {
        this.flags = 0;
    }

    /**
     * True when any bit of n is also set in flags. With flags 0b011, isFieldLoaded(0b100) is
     * false.
     */
    public boolean isFieldLoaded(int n) {
        return (this.flags & n) != 0;
    }

    public void setFlags(int n) {
        this.flags |= n;
    }

    /**
     * Clears the bits of n. With flags 0b011, setState(0b010) leaves 0b001.
     */
    public void setState(int n) {
        this.flags &= ~n;
    }

    public void preSerialize(PersistenceCapable pc) {
        // Loads every field in strict mode, so all of them are marked loaded and clean before
        // serialization.
        this.refreshFields(pc, this.metadata.getFieldIndexes(), true);
    }

    public void onBegin(PersistenceCapable pc) {
        // This transition does not call jdoReplaceFlags, so the instance's cached flags stay as
        // they were until a later event refreshes them.
        this.lifecycleState = this.lifecycleState.begin(pc, this);
    }

    public void onEnd(PersistenceCapable pc) {
        this.lifecycleState = this.lifecycleState.end(pc, this);
        pc.jdoReplaceFlags();
    }

    public void onRestore(PersistenceCapable pc) {
        this.lifecycleState = this.lifecycleState.restore(pc, this);
        pc.jdoReplaceFlags();
        this.loaderCallback = null;
    }

    public void onMarkDirty(PersistenceCapable pc) {
        this.lifecycleState = this.lifecycleState.markDirty(pc, this);
        pc.jdoReplaceFlags();
        this.loaderCallback = null;
    }

    public void onPreFlush(PersistenceCapable pc) {
        this.lifecycleState = this.lifecycleState.preFlush(pc, this);
        pc.jdoReplaceFlags();
    }

    /**
     * Every field is marked dirty and not loaded. The id is built from the instance's key fields
     * when metadata is enabled, and by metadata.createInstance otherwise. The instance is then
     * bound strongly, given this state manager and enlisted with the manager under that id. When
     * RestoreValues is on and no loaderCallback is set yet, every field is provided to a new
     * LoadContext.
     */
    public void onCommit(PersistenceCapable instance) {
        this.setAllDirty(true);
        if (this.metadata.isMetadataEnabled()) {
            this.objectId = instance.jdoNewObjectIdInstance();
            instance.jdoCopyKeyFieldsToObjectId(this.objectId);
        } else {
            this.objectId = this.metadata.createInstance();
        }
        this.persistentInstance = instance;
        instance.jdoReplaceStateManager(this);
        this.manager.enlistObject(this.objectId, instance, this);
        if (this.isClosed() && this.loaderCallback == null) {
            this.fetchOne(instance, new LoadContext(this.manager, this.metadata.getFieldCount(), false));
        }
    }

    public void onRollback (PersistenceCapable instance) {
        // isInitialized reports the Optimistic option. Outside optimistic transactions the key
        // fields are loaded again through onRegister before the RestoreValues check.
        if (!this.isInitialized()) {
            this.preClear(instance);
            this.onRegister(instance);
        }
        if (this.isClosed() && this.loaderCallback == null) {
            this.fetchOne(instance, new LoadContext(this.manager, this.metadata.getFieldCount(), false));
        }
    }

    public void onDelete(PersistenceCapable instance) {
        // The instance gets a new id from metadata and this state manager. The RestoreValues
        // snapshot happens before jdoReplaceFlags publishes the flags.
        this.objectId = this.metadata.createInstance();
        instance.jdoReplaceStateManager(this);
        if (this.isClosed() && this.loaderCallback == null) {
            this.fetchOne(instance, new LoadContext(this.manager, this.metadata.getFieldCount(), false));
        }
        instance.jdoReplaceFlags();
    }

    public void onRefresh (PersistenceCapable pc) {
        // onRefresh, onStore, onDetach and onPostDelete share this reset: all field bits are
        // cleared, the strong reference is dropped and loaderCallback is forgotten.
        this.preClear(pc);
        this.setAllDirty(false);
        this.persistentInstance = null;
        this.loaderCallback = null;
    }

    public void onLoad(PersistenceCapable pc) {
    }

    public void onStore(PersistenceCapable pc) {
        this.preClear(pc);
        this.setAllDirty(false);
        this.persistentInstance = null;
        this.loaderCallback = null;
    }

    public void onClear (PersistenceCapable pc) {
        // Unlike onRefresh, this keeps persistentInstance; onAttach and onCopy do the same.
        this.setAllDirty(false);
        this.loaderCallback = null;
    }

    public void onDetach(PersistenceCapable pc) {
        this.preClear(pc);
        this.setAllDirty(false);
        this.persistentInstance = null;
        this.loaderCallback = null;
    }

    public void onAttach(PersistenceCapable pc) {
        this.setAllDirty(false);
        this.loaderCallback = null;
    }

    public void onCopy(PersistenceCapable pc) {
        this.setAllDirty(false);
        this.loaderCallback = null;
    }

    public void loadField(PersistenceCapable instance, int index) {
        // isLoaded runs first, so the current value is present. The dirty bit is set before
        // storage.fetchField is called with Storage.MODIFIED.
        this.isLoaded(instance, index);
        this.persistentInstance = instance;
        this.dirtyFields.set(index);
        this.manager.getStorage().fetchField(instance, this, this.objectId, index, Storage.MODIFIED);
    }

    public void storeField(PersistenceCapable instance, int index) {
        // Same steps as loadField but without the storage call.
        this.isLoaded(instance, index);
        this.persistentInstance = instance;
        this.dirtyFields.set(index);
    }

    public void onMakeClean(PersistenceCapable instance) {
        // Loads the key fields, then detaches the instance through onDirty.
        this.onRegister(instance);
        this.onDirty(instance);
    }

    public void onDirty (PersistenceCapable instance) {
        // The cache entry is dropped first. The reference fields are replaced through an
        // UnsupportedFieldAccessor while this is still the instance's state manager, because
        // jdoReplaceFields calls back into replacingXField here. Only then is the state manager
        // removed.
        this.manager.getObjectCache().remove(this.objectId);
        this.fetchByPlan(instance, new UnsupportedFieldAccessor());
        instance.jdoReplaceStateManager(null);
    }

    public void onFlush(PersistenceCapable pc) {
        this.preClear(pc);
        this.setAllDirty(false);
    }

    public void onPostStore (PersistenceCapable pc) {
        this.preClear(pc);
        // loaderCallback writes back only the loaded key fields (see collectSetFields). This must
        // happen before setAllDirty, which clears the loaded bits that decide that list.
        if (this.isClosed() && this.loaderCallback != null) {
            // With loaded {0,2,3} and key fields {0,3}, fields 0 and 3 are replaced from
            // loaderCallback.
            this.fetchFieldArray(pc, this.collectSetFields(this.loadedFields), this.loaderCallback);
        }
        this.persistentInstance = null;
        this.setAllDirty(false);
    }

    public void onPostRead(PersistenceCapable pc) {
        // Same restore as onPostStore, but no bits, references or plan are cleared.
        if (this.isClosed() && this.loaderCallback != null) {
            this.fetchFieldArray(pc, this.collectSetFields(this.loadedFields), this.loaderCallback);
        }
    }

    public void onPostWrite(PersistenceCapable pc) {
        // Restores like onPostStore and also forgets loaderCallback, so onCommit, onRollback and
        // onDelete take a new snapshot next time.
        this.preClear(pc);
        if (this.isClosed() && this.loaderCallback != null) {
            this.fetchFieldArray(pc, this.collectSetFields(this.loadedFields), this.loaderCallback);
        }
        this.persistentInstance = null;
        this.setAllDirty(false);
        this.loaderCallback = null;
    }

    public void onPrepare(PersistenceCapable pc) {
        // Restores without clearing any field bits, then forgets the plan.
        if (this.isClosed() && this.loaderCallback != null) {
            this.fetchFieldArray(pc, this.collectSetFields(this.loadedFields), this.loaderCallback);
        }
        this.loaderCallback = null;
    }

    public void onMakeTransient (PersistenceCapable pc) {
        // The restore reads loadedFields, so it runs before setAllDirty clears them.
        if (this.isClosed() && this.loaderCallback != null) {
            this.fetchFieldArray(pc, this.collectSetFields(this.loadedFields), this.loaderCallback);
        }
        this.setAllDirty(false);
        this.loaderCallback = null;
    }

    public void onPersist(PersistenceCapable pc) {
        // preDelete has no effect; only the strong reference is set.
        this.preDelete(pc);
        this.persistentInstance = pc;
    }

    public void onReset(PersistenceCapable pc) {
        this.preDelete(pc);
    }

    public void fetchInt (PersistenceCapable pc, int n) {
        // Unlike loadField, this does not check isLoaded first; the storage fetch runs before the
        // dirty bit is set.
        this.manager.getStorage().fetchField(pc, this, this.objectId, n, Storage.MODIFIED);
        this.persistentInstance = pc;
        this.dirtyFields.set(n);
    }

    /**
     * Only marks the field dirty; nothing is fetched.
     */
    public void fetchLong(PersistenceCapable pc, int n) {
        this.dirtyFields.set(n);
    }

    public void onSerialize(PersistenceCapable pc) {
        // Unlike the post-event restores, this replaces every field from loaderCallback, not just
        // loaded key fields.
        if (this.isClosed() && this.loaderCallback != null) {
            this.fetchWithPlan(pc, this.loaderCallback);
        }
        this.persistentInstance = null;
    }

    public void onRetrieve(PersistenceCapable pc) {
        this.persistentInstance = null;
    }

    public void fetchField (PersistenceCapable instance, int index) {
        // setAllDirty(false) clears every loaded and dirty bit first, so isLoaded always reloads
        // this field through preFetch before the storage fetch.
        this.setAllDirty(false);
        this.isLoaded(instance, index);
        this.manager.getStorage().fetchField(instance, this, this.objectId, index, Storage.MODIFIED);
        this.persistentInstance = instance;
        this.dirtyFields.set(index);
    }

    public void fetchObjectField(PersistenceCapable pc, int n) {
        this.persistentInstance = pc;
        this.dirtyFields.set(n);
    }

    /**
     * This public overload only drops the cache entry and detaches the instance; it loads nothing,
     * unlike the private refreshFields with the same name.
     */
    public void refreshFields(PersistenceCapable instance) {
        this.manager.getObjectCache().remove(this.objectId);
        instance.jdoReplaceStateManager(null);
    }

    public void onUnload(PersistenceCapable instance) {
        this.preClear(instance);
        // Every field is replaced from manager.objectPool before the bits are cleared and the
        // reference is dropped.
        this.fetchWithPlan(instance, this.manager.objectPool);
        this.setAllDirty(false);
        this.persistentInstance = null;
    }

    public String toString() {
        // Gives text such as Name(id:Class:State:Weak); "Strong" means persistentInstance is held.
        String stringWeakRef = this.persistentInstance == null ? "Weak" : "Strong";
        return new StringBuffer().append(this.getClass().getName()).append("(").append(this.objectId).append(":").append(this.metadata.getManagedClass()).append(":").append(this.lifecycleState).append(":").append(stringWeakRef).append(")").toString();
    }

    public String describe (PersistenceCapable instance) {
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append('(');
        stringBuffer.append(this.lifecycleState);
        stringBuffer.append(" - ");
        stringBuffer.append(this.metadata.getManagedClass());
        stringBuffer.append(')');
        // Bit value 2 of flags chooses "implicit"; without it the text says "explicit".
        if ((this.flags & 2) != 0) {
            stringBuffer.append(" implicit ");
        } else {
            stringBuffer.append(" explicit ");
        }
        boolean bl = this.isManaged(instance);
        boolean bl3 = this.isDeleted(instance);
        // The instance's own text is appended only when it is neither hollow nor deleted.
        if (!bl && !bl3) {
            stringBuffer.append(' ').append(instance);
        }
        return stringBuffer.toString();
    }

    public boolean isFlushed() {
        // True between an onTouch call and the next refreshFields load.
        return this.forceRefresh;
    }

    /**
     * The old value (fieldValue) is not used. Under the lock, the state records the write, the new
     * value is put into manager.objectIdMap, and objectIdMap becomes fieldReplacer.
     * jdoReplaceField then calls replacingBooleanField, which reads that value back. The put has
     * to come before jdoReplaceField, and fieldReplacer is not restored afterwards.
     */
    public void setBooleanField(PersistenceCapable instance, int index, boolean fieldValue, boolean value) {
        synchronized (this) {
            this.lifecycleState = this.lifecycleState.writeField(instance, index, this);
            this.fieldReplacer = this.manager.objectIdMap;
            this.manager.objectIdMap.put(null, 0, value);
            instance.jdoReplaceFlags();
            instance.jdoReplaceField(index);
        }
    }

    /**
     * Same sequence as setBooleanField, for a char. The other typed setters below follow it for
     * their own types.
     */
    public void setCharField(PersistenceCapable pc, int n, char c, char c2) {
        synchronized (this) {
            this.lifecycleState = this.lifecycleState.writeField(pc, n, this);
            this.fieldReplacer = this.manager.objectIdMap;
            this.manager.objectIdMap.put(null, 0, c2);
            pc.jdoReplaceFlags();
            pc.jdoReplaceField(n);
        }
    }

    public void setByteField(PersistenceCapable pc, int n, byte by, byte by2) {
        synchronized (this) {
            this.lifecycleState = this.lifecycleState.writeField(pc, n, this);
            this.fieldReplacer = this.manager.objectIdMap;
            this.manager.objectIdMap.put(null, 0, by2);
            pc.jdoReplaceFlags();
            pc.jdoReplaceField(n);
        }
    }

    public void setShortField(PersistenceCapable pc, int n, short s, short s2) {
        synchronized (this) {
            this.lifecycleState = this.lifecycleState.writeField(pc, n, this);
            this.fieldReplacer = this.manager.objectIdMap;
            this.manager.objectIdMap.put(null, 0, s2);
            pc.jdoReplaceFlags();
            pc.jdoReplaceField(n);
        }
    }

    public void setIntField (PersistenceCapable pc, int n, int fieldValue, int n2) {
        synchronized (this) {
            this.lifecycleState = this.lifecycleState.writeField(pc, n, this);
            this.fieldReplacer = this.manager.objectIdMap;
            this.manager.objectIdMap.put(null, 0, n2);
            pc.jdoReplaceFlags();
            pc.jdoReplaceField(n);
        }
    }

    public void setLongField(PersistenceCapable pc, int n, long l, long l2) {
        synchronized (this) {
            this.lifecycleState = this.lifecycleState.writeField(pc, n, this);
            this.fieldReplacer = this.manager.objectIdMap;
            this.manager.objectIdMap.put(null, 0, l2);
            pc.jdoReplaceFlags();
            pc.jdoReplaceField(n);
        }
    }

    public void setFloatField (PersistenceCapable pc, int n, float f, float f2) {
        synchronized (this) {
            this.lifecycleState = this.lifecycleState.writeField(pc, n, this);
            this.fieldReplacer = this.manager.objectIdMap;
            this.manager.objectIdMap.put(null, 0, f2);
            pc.jdoReplaceFlags();
            pc.jdoReplaceField(n);
        }
    }

    public void setDoubleField(PersistenceCapable pc, int n, double d, double d2) {
        synchronized (this) {
            this.lifecycleState = this.lifecycleState.writeField(pc, n, this);
            this.fieldReplacer = this.manager.objectIdMap;
            this.manager.objectIdMap.put(null, 0, d2);
            pc.jdoReplaceFlags();
            pc.jdoReplaceField(n);
        }
    }

    public void setStringField(PersistenceCapable pc, int n, String string, String string2) {
        synchronized (this) {
            this.lifecycleState = this.lifecycleState.writeField(pc, n, this);
            this.fieldReplacer = this.manager.objectIdMap;
            this.manager.objectIdMap.put(null, 0, string2);
            pc.jdoReplaceFlags();
            pc.jdoReplaceField(n);
        }
    }

    /**
     * Reference values take the same route through objectIdMap as primitives, with the same null
     * key and slot 0.
     */
    public void setObjectField(PersistenceCapable pc, int n, Object object, Object object2) {
        synchronized (this) {
            this.lifecycleState = this.lifecycleState.writeField(pc, n, this);
            this.fieldReplacer = this.manager.objectIdMap;
            this.manager.objectIdMap.put(null, 0, object2);
            pc.jdoReplaceFlags();
            pc.jdoReplaceField(n);
        }
    }

    /**
     * The getters return the value the instance passed in; since isLoaded always returns true, the
     * instance's own field is treated as current.
     */
    public boolean getBooleanField(PersistenceCapable pc, int n, boolean bl) {
        return bl;
    }

    public char getCharField(PersistenceCapable pc, int n, char c) {
        return c;
    }

    public byte getByteField(PersistenceCapable pc, int n, byte by) {
        return by;
    }

    public short getShortField(PersistenceCapable pc, int n, short s) {
        return s;
    }

    public int getIntField(PersistenceCapable pc, int n, int n2) {
        return n2;
    }

    public long getLongField(PersistenceCapable pc, int n, long l) {
        return l;
    }

    public float getFloatField(PersistenceCapable pc, int n, float f) {
        return f;
    }

    public double getDoubleField(PersistenceCapable pc, int n, double d) {
        return d;
    }

    public String getStringField(PersistenceCapable pc, int n, String string) {
        return string;
    }

    public Object getObjectField(PersistenceCapable pc, int n, Object object) {
        return object;
    }

    public void providedBooleanField(PersistenceCapable pc, int n, boolean bl) {
        // The provided callbacks forward to whichever listener the current provide pass installed.
        this.fieldProvider.writeBoolean(pc, n, bl);
    }

    public void providedCharField(PersistenceCapable pc, int n, char c) {
        this.fieldProvider.writeChar(pc, n, c);
    }

    public void providedByteField (PersistenceCapable pc, int n, byte by) {
        this.fieldProvider.writeByte(pc, n, by);
    }

    public void providedShortField(PersistenceCapable pc, int n, short s) {
        this.fieldProvider.writeShort(pc, n, s);
    }

    public void providedIntField (PersistenceCapable pc, int n, int n2) {
        this.fieldProvider.writeInt(pc, n, n2);
    }

    public void providedLongField (PersistenceCapable pc, int n, long l) {
        this.fieldProvider.writeLong(pc, n, l);
    }

    public void providedFloatField (PersistenceCapable pc, int n, float f) {
        this.fieldProvider.writeFloat(pc, n, f);
    }

    public void providedDoubleField(PersistenceCapable pc, int n, double d) {
        this.fieldProvider.writeDouble(pc, n, d);
    }

    public void providedStringField(PersistenceCapable pc, int n, String string) {
        this.fieldProvider.writeString(pc, n, string);
    }

    public void providedObjectField (PersistenceCapable pc, int n, Object object) {
        this.fieldProvider.writeObject(pc, n, object);
    }

    /**
     * These read from fieldReplacer: metadata during refreshFields, objectIdMap after a typed
     * setter, or the reader a fetch method has installed.
     */
    public boolean replacingBooleanField(PersistenceCapable instance, int index) {
        return this.fieldReplacer.readBoolean(instance, index);
    }

    public char replacingCharField(PersistenceCapable instance, int index) {
        return this.fieldReplacer.readChar(instance, index);
    }

    public byte replacingByteField (PersistenceCapable instance, int index) {
        return this.fieldReplacer.readByte(instance, index);
    }

    public short replacingShortField(PersistenceCapable instance, int index) {
        return this.fieldReplacer.readShort(instance, index);
    }

    public int replacingIntField(PersistenceCapable instance, int index) {
        return this.fieldReplacer.readInt(instance, index);
    }

    public long replacingLongField(PersistenceCapable instance, int index) {
        return this.fieldReplacer.readLong(instance, index);
    }

    public float replacingFloatField(PersistenceCapable instance, int index) {
        return this.fieldReplacer.readFloat(instance, index);
    }

    public double replacingDoubleField(PersistenceCapable instance, int index) {
        return this.fieldReplacer.readDouble(instance, index);
    }

    public String replacingStringField(PersistenceCapable instance, int index) {
        return this.fieldReplacer.readString(instance, index);
    }

    public Object replacingObjectField(PersistenceCapable instance, int index) {
        // Capture the field's current value before it gets replaced
        this.fetchFieldDefault(instance, index, this.manager.classMap);
        // Whatever this put returns is given to readObject as the field's current value along with
        // instance and index.
        Object value = this.manager.classMap.put((Object) null, 0, (Object) null);
        return this.fieldReplacer.readObject(instance, index, value);
    }

    public FieldManager getMetadata () {
        return this.metadata;
    }

    public void fetchGroup (PersistenceCapable pc, FieldWriteListener fieldWriteListener) {
        // Hollow instances are skipped. complete runs whether or not prepare agreed, and the
        // previous listener is put back afterwards.
        if (this.isManaged(pc)) {
            return;
        }
        FieldWriteListener fieldPrv = this.fieldProvider;
        this.fieldProvider = fieldWriteListener;
        if (this.fieldProvider.prepare(this, pc)) {
            // Only reference fields are provided, in one jdoProvideFields call.
            pc.jdoProvideFields(this.metadata.getReferenceFieldIndexes());
        }
        this.fieldProvider.complete(this, pc);
        this.fieldProvider = fieldPrv;
    }

    public void fetchAllInGroup (PersistenceCapable pc, FieldWriteListener fieldWriteListener) {
        if (this.isManaged(pc)) {
            return;
        }
        FieldWriteListener fieldPrv = this.fieldProvider;
        this.fieldProvider = fieldWriteListener;
        if (this.fieldProvider.prepare(this, pc)) {
            this.manager.getLogger().logWithTwoArgs(Logger.dumpCategory, "Do closure {0}, dirty fields {1}", this, this.dirtyFields);
            // Same as fetchGroup, but only reference fields whose dirty bit is set are provided,
            // one call each.
            int[] fieldIndexes = this.metadata.getReferenceFieldIndexes();
            int n = 0;
            while (n < fieldIndexes.length) {
                int n2 = fieldIndexes[n];
                if (this.dirtyFields.get(n2)) {
                    pc.jdoProvideField(n2);
                }
                ++n;
            }
        }
        this.fieldProvider.complete(this, pc);
        this.fieldProvider = fieldPrv;
    }

    public void fetchDefaultGroup (PersistenceCapable pc, FieldWriteListener fieldWriteListener) {
        if (this.isManaged(pc)) {
            return;
        }
        FieldWriteListener fieldPrv = this.fieldProvider;
        this.fieldProvider = fieldWriteListener;
        if (this.fieldProvider.prepare(this, pc)) {
            // length() is the highest set bit plus one, so dirty {1,4} gives 5 and fields 1 and 4
            // are provided; with no dirty fields nothing is.
            int n = this.dirtyFields.length();
            int n2 = 0;
            while (n2 < n) {
                if (this.dirtyFields.get(n2)) {
                    pc.jdoProvideField(n2);
                }
                ++n2;
            }
        }
        this.fieldProvider.complete(this, pc);
        this.fieldProvider = fieldPrv;
    }

    public void fetchFieldInGroup (PersistenceCapable pc, int fieldIndex, FieldWriteListener fieldWriteListener) {
        // A hollow instance is loaded first instead of skipped. This path calls neither prepare
        // nor complete.
        if (this.isManaged(pc)) {
            this.onRegister(pc);
        }
        FieldWriteListener fieldPrv = this.fieldProvider;
        this.fieldProvider = fieldWriteListener;
        pc.jdoProvideField(fieldIndex);
        this.fieldProvider = fieldPrv;
    }

    public void fetchFieldDefault(PersistenceCapable pc, int fieldIndex, FieldWriteListener fieldWriteListener) {
        // Provides one field with no hollow check and no prepare or complete, so
        // replacingObjectField can use it to read a single value.
        FieldWriteListener fieldPrv = this.fieldProvider;
        this.fieldProvider = fieldWriteListener;
        pc.jdoProvideField(fieldIndex);
        this.fieldProvider = fieldPrv;
    }

    public void fetchOne (PersistenceCapable pc, FieldWriteListener fieldWriteListener) {
        FieldWriteListener fieldPrv = this.fieldProvider;
        this.fieldProvider = fieldWriteListener;
        if (this.fieldProvider.prepare(this, pc)) {
            // Every field index of the class is provided.
            pc.jdoProvideFields(this.metadata.getFieldIndexes());
        }
        this.fieldProvider.complete(this, pc);
        this.fieldProvider = fieldPrv;
    }

    public void fetchByPlan(PersistenceCapable pc, FieldReader fieldReader) {
        FieldReader fieldPrv = this.fieldReplacer;
        this.fieldReplacer = fieldReader;
        if (this.fieldReplacer.prepare(this, pc)) {
            // Only reference fields are replaced from the reader.
            pc.jdoReplaceFields(this.metadata.getReferenceFieldIndexes());
        }
        this.fieldReplacer.complete(this, pc);
        this.fieldReplacer = fieldPrv;
    }


    public void fetchFieldArray(PersistenceCapable pc, int[] fieldIndex, FieldReader fieldReader) {
        FieldReader fieldPrv = this.fieldReplacer;
        this.fieldReplacer = fieldReader;
        if (this.fieldReplacer.prepare(this, pc)) {
            pc.jdoReplaceFields(fieldIndex);
        }
        this.fieldReplacer.complete(this, pc);
        this.fieldReplacer = fieldPrv;        
    }

    public void fetchWithPlan (PersistenceCapable pc, FieldReader fieldReader) {
        FieldReader fieldPrv = this.fieldReplacer;
        this.fieldReplacer = fieldReader;
        if (this.fieldReplacer.prepare(this, pc)) {
            // Every field is replaced from the reader; onSerialize, onUnload and onDiscard rely on
            // this.
            pc.jdoReplaceFields(this.metadata.getFieldIndexes());
        }
        this.fieldReplacer.complete(this, pc);
        this.fieldReplacer = fieldPrv;
    }

    public void setFetchPlan (FieldReader fieldReader) {
        this.loaderCallback = fieldReader;
    }

    public void bindObject (PersistenceCapable pc) {
        this.persistentInstance = pc;
    }

    public boolean isInsertPending() {
        // isInsertPending reports whether the transaction is active. The option methods below
        // report, in order, Optimistic, NontransactionalRead, NontransactionalWrite, RetainValues
        // and RestoreValues, as their code shows.
        return this.transaction.isActive();
    }

    public boolean isInitialized() {
        return this.transaction.getOptimistic();
    }

    public boolean isOptimistic() {
        return this.transaction.getNontransactionalRead();
    }

    public boolean isDetached() {
        return this.transaction.getNontransactionalWrite();
    }

    public boolean isDeletePending() {
        return this.transaction.getRetainValues();
    }

    public boolean isClosed() {
        return this.transaction.getRestoreValues();
    }

    public FieldManager findMetadata() {
        return this.metadata;
    }

    public ManagedStateManager getDelegate () {
        return this;
    }

    protected void setObjectId(Object objectId) {
        this.objectId = objectId;
    }

    /**
     * Chooses which fields fetchWithFieldSet and fetchFieldsWithFlags use, from the MODE_* values
     * below. fetchFields holds the list used by MODE_LIST.
     */
    private int fetchMode;
    private int[] fetchFields;
    public static final int MODE_DIRTY = 0;
    public static final int MODE_LOADED = 1;
    public static final int MODE_LIST = 2;
    public static final int MODE_ALL = 3;

    /**
     * MODE_LIST hands the stored list to a new LoadContext. A null fields argument or MODE_ALL
     * provides every field. Otherwise the given fields go to a LoadContext built with true. The
     * first two run only when force is true or no plan is set. When refresh is true, fields must
     * not be null, because each listed index is then marked dirty.
     */
    public void fetchFieldsWithFlags(PersistenceCapable instance, int[] fields, boolean refresh, boolean force) {
        if (this.fetchMode == MODE_LIST) {
            if (force || this.loaderCallback == null) {
                LoadContext context = new LoadContext(this.manager, this.metadata.getFieldCount(), false);
                this.fetchFieldArray(instance, this.fetchFields, context);
            }
        } else if (fields == null || this.fetchMode == MODE_ALL) {
            if (force || this.loaderCallback == null) {
                LoadContext context = new LoadContext(this.manager, this.metadata.getFieldCount(), false);
                this.fetchOne(instance, context);
            }
        } else {
            LoadContext context = new LoadContext(this.manager, this.metadata.getFieldCount(), true);
            this.fetchFieldArray(instance, fields, context);
        }
        if (!refresh) {
            return;
        }
        for (int n = 0; n < fields.length; ++n) {
            this.dirtyFields.set(fields[n]);
        }
    }

    public void fetchWithFieldSet(PersistenceCapable pc, OptimisticVerifier verifier) {
        int[] fs = new int[0];
        // MODE_DIRTY and MODE_LOADED keep only key fields (see collectSetFields). Any mode outside
        // the four leaves fs empty, so nothing is verified. MODE_LIST needs fetchFieldIndexes to
        // have been called first.
        if (this.fetchMode == MODE_DIRTY) {
            fs = this.collectSetFields(this.dirtyFields);
        } else if (this.fetchMode == MODE_LOADED) {
            fs = this.collectSetFields(this.loadedFields);
        } else if (this.fetchMode == MODE_ALL) {
            fs = this.metadata.getFieldIndexes();
        } else if (this.fetchMode == MODE_LIST) {
            fs = this.fetchFields;
        }
        if (fs.length > 0) {
            // The verifier receives loaderCallback as its before-image, metadata as its context,
            // and the values metadata fetches for these fields under this id as the expected
            // values. The instance's current values then reach it through the provide pass.
            verifier.setBeforeImage(this.loaderCallback);
             verifier.setContext(this.metadata);
            FieldWriteListener fieldPrv = this.fieldProvider;
            this.fieldProvider = verifier;
            verifier.setExpectedValues(this.metadata.fetchFieldValues(this.getObjectId2(), pc, fs));
            if (this.fieldProvider.prepare(this, pc)) {
                pc.jdoProvideFields(fs);
            }
            this.fieldProvider.complete(this, pc);
            this.fieldProvider = fieldPrv;
        }
    }

    // Indexes whose bit is set in the given set and which are also key fields
    private int[] collectSetFields (BitSet fields) {
        // Two passes: the first counts matches to size the array and the second fills it in index
        // order. With fields {1,2} and key fields {2,5}, the result is [2].
        int count = 0;
        int[] keyIndex = this.metadata.getKeyFieldIndexes();
        for (int n = 0; n < fields.length(); ++n) {
            if (fields.get(n) && this.containsIndex(keyIndex, n)) {
                ++count;
            }
        }
        int[] indexArray = new int[count];
        int numIndex = this.metadata.getFieldIndexes().length;
        count = 0;
        for (int i = 0; i < numIndex; ++i) {
            if (!fields.get(i) || !this.containsIndex(keyIndex, i)) continue;
            indexArray[count] = i;
            ++count;
        }
        return indexArray;
    }

    private boolean containsIndex(int[] source, int value) {
        for (int i = 0; i < source.length; ++i) {
            if (source[i] != value) continue;
            return true;
        }
        return false;
    }

    public void onPostDelete(PersistenceCapable pc) {
        this.preClear(pc);
        this.setAllDirty(false);
        this.persistentInstance = null;
        this.loaderCallback = null;
    }

    /**
     * Overload for listeners: each index gets its own jdoProvideField call, in the order given,
     * rather than one jdoProvideFields call.
     */
    public void fetchFieldArray(PersistenceCapable pc, int[] indices, FieldWriteListener listener) {
        FieldWriteListener fieldPrv = this.fieldProvider;
        this.fieldProvider = listener;
        if (this.fieldProvider.prepare(this, pc)) {
            for (int i = 0; i < indices.length; ++i) {
                pc.jdoProvideField(indices[i]);
            }
        }
        this.fieldProvider.complete(this, pc);
        this.fieldProvider = fieldPrv;
    }

    public void setFetchDepth(FieldReader value, int fieldIndex) {
        // The first reader becomes the plan as given. Later calls copy only fieldIndex's value
        // from value into it, so both must be ArrayFieldAccess instances or a ClassCastException
        // is thrown.
        if (this.loaderCallback == null) {
            this.loaderCallback = value;
        } else {
            ((ArrayFieldAccess)this.loaderCallback).setValue(fieldIndex, ((ArrayFieldAccess)value).getValue(fieldIndex));
        }
    }

    public void setLoadFlag(int mode) {
        this.fetchMode = mode;
    }

    /**
     * Returns fetchMode, not the flags bit mask.
     */
    public int getFlags() {
        return this.fetchMode;
    }

    public void fetchFieldIndexes(int[] indices) {
        // Stores the caller's array itself, so later changes to it also change what MODE_LIST
        // fetches.
        this.fetchFields = indices;
    }

    /**
     * Picks the FieldReader overload, so these fields are replaced in the instance rather than
     * provided.
     */
    public void fetchFields(PersistenceCapable pc, int[] fields, FieldReader fieldReader) {
        this.fetchFieldArray(pc, fields, fieldReader);
    }

    /**
     * With RestoreValues on, the before-image taken by makePersistent is put back first. The
     * instance then loses its cache entry and this state manager.
     */
    public void onDiscard(PersistenceCapable pc) {
        if (this.isClosed() && this.loaderCallback != null) {
            this.fetchWithPlan(pc, this.loaderCallback);
        }
        // onPostDelete forgets loaderCallback and clears the bits, so it must come after the
        // restore that reads the plan.
        this.onPostDelete(pc);
        this.manager.getObjectCache().remove(this.objectId);
        pc.jdoReplaceStateManager(null);
    }
    
}
