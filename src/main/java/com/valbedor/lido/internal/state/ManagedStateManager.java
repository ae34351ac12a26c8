/*
 * Extends the JDO StateManager contract with per-instance operations: class metadata and per-field
 * loaded checks, lifecycle event hooks, field fetch variants driven by field readers or
 * field-write listeners, pre and post hooks that return a value, and flag and state setters. Cache
 * entries key objects by getObjectId2 and attach them through bindObject. SoftReferenceCache calls
 * isDirty, onTouch, describe and isPersistent on it, and CallbackStateManager overrides postLoad,
 * preClear, preDelete and preStore.
 */
package com.valbedor.lido.internal.state;

import com.valbedor.lido.internal.BasePersistenceManager;
import com.valbedor.lido.internal.context.FieldManager;
import com.valbedor.lido.internal.fieldstate.FieldReader;
import com.valbedor.lido.internal.fieldstate.FieldWriteListener;
import com.valbedor.lido.internal.fieldstate.OptimisticVerifier;
import com.valbedor.lido.internal.state2.CascadeMode;

import javax.jdo.spi.PersistenceCapable;
import javax.jdo.spi.StateManager;

public interface ManagedStateManager
        extends StateManager {

    static final int FLAG_NONE = -1;

    /**
     * Bit flags: FLAG_LOADED is bit 0 with value 1 and FLAG_DIRTY is bit 1 with value 2, so a
     * value with both bits set is 3.
     */
    static final int FLAG_LOADED = 1;

    static final int FLAG_DIRTY = 1 << 1;

    FieldManager getMetadata();

    boolean isFieldLoaded(int field);

    CascadeMode getStateContext();

    boolean isManaged(PersistenceCapable obj);

    boolean hasLoadedBit(int field);

    /**
     * SoftReferenceCache's dump renders each cached entry with this; it can be handed null when
     * the entry's object was already collected.
     */
    String describe(PersistenceCapable obj);

    void setFetchPlan(FieldReader plan);

    boolean isDeletePending();

    boolean isInsertPending();

    boolean isOptimistic();

    boolean isDetached();

    boolean isInitialized();

    boolean isFlushed();

    void onCommit(PersistenceCapable obj);

    void onRollback(PersistenceCapable obj);

    void onDelete(PersistenceCapable obj);

    void onRefresh(PersistenceCapable obj);

    void onLoad(PersistenceCapable obj);

    void onStore(PersistenceCapable obj);

    void onClear(PersistenceCapable obj);

    void onDetach(PersistenceCapable obj);

    void onAttach(PersistenceCapable obj);

    void onCopy(PersistenceCapable obj);

    void onSerialize(PersistenceCapable obj);

    void onFlush(PersistenceCapable obj);

    void onPostStore(PersistenceCapable obj);

    void onPostRead(PersistenceCapable obj);

    void onPostWrite(PersistenceCapable obj);

    void onPrepare(PersistenceCapable obj);

    void onRetrieve(PersistenceCapable obj);

    void onMakeTransient(PersistenceCapable obj);

    void onPersist(PersistenceCapable obj);

    void onReset(PersistenceCapable obj);


    void loadField(PersistenceCapable obj, int field);

    void storeField(PersistenceCapable obj, int field);

    void onMakeClean(PersistenceCapable obj);

    void onDirty(PersistenceCapable obj);


    void fetchInt(PersistenceCapable obj, int field);

    void fetchLong(PersistenceCapable obj, int field);

    void fetchField(PersistenceCapable obj, int field);

    void fetchObjectField(PersistenceCapable obj, int field);

    void refreshFields(PersistenceCapable obj);

    void onUnload(PersistenceCapable obj);

    void fetchGroup(PersistenceCapable object, FieldWriteListener proxy);

    void fetchAllInGroup(PersistenceCapable object, FieldWriteListener proxy);

    void fetchDefaultGroup(PersistenceCapable object, FieldWriteListener proxy);

    void fetchFieldInGroup(PersistenceCapable object, int field, FieldWriteListener proxy);

    void fetchFieldDefault(PersistenceCapable object, int field, FieldWriteListener proxy);

    void fetchOne(PersistenceCapable object, FieldWriteListener fetchAll);

    void fetchByPlan(PersistenceCapable object, FieldReader planReader);

    void fetchFields(PersistenceCapable object, int[] fields, FieldReader planReader);

    void fetchWithPlan(PersistenceCapable object, FieldReader planReader);

    void onSave(PersistenceCapable obj);

    PersistenceCapable getCopy(PersistenceCapable obj);

    PersistenceCapable lookupObject(Object id);

    BasePersistenceManager getContext(PersistenceCapable object);

    void onRegister(PersistenceCapable obj);

    void preFetch(PersistenceCapable obj, int field);

    void markDirty(PersistenceCapable obj, int field);

    /**
     * SoftReferenceCache calls this for each clean, still-live entry when flushing or evicting.
     */
    void onTouch(PersistenceCapable obj);

    /**
     * These hooks return Object; CallbackStateManager runs the user callback first and then
     * returns what the base implementation returns.
     */
    Object postLoad(PersistenceCapable object);

    Object preClear(PersistenceCapable object);

    Object preDelete(PersistenceCapable object);


    Object preStore(PersistenceCapable object);

    /**
     * Supplies the cache key: SoftEntry and WeakEntry return it from getKey, and the cache dump
     * prints its toString.
     */
    Object getObjectId2();

    boolean isClosed();

    FieldManager findMetadata();

    ManagedStateManager getDelegate();

    void fetchFieldsWithFlags(PersistenceCapable obj, int[] fields, boolean state, boolean state2);

    void fetchWithFieldSet(PersistenceCapable obj, OptimisticVerifier verifier);

    void onPostDelete(PersistenceCapable obj);

    /**
     * Rollback of a Persistent-New instance: the instance turns transient again and leaves this
     * manager.
     */
    void onDiscard(PersistenceCapable obj);

    void fetchFieldArray(PersistenceCapable obj, int[] fields, FieldWriteListener proxy);

    void setFetchDepth(FieldReader planReader, int depth);

    void setLoadFlag(int field);

    int getFlags();

    void fetchFieldIndexes(int[] fields);

    void reset();

    void setFlags(int flags);

    void setState(int state);

    void onBegin(PersistenceCapable obj);

    void onEnd(PersistenceCapable obj);

    void onRestore(PersistenceCapable obj);

    void onMarkDirty(PersistenceCapable obj);

    void onPreFlush(PersistenceCapable obj);

    /**
     * Reached through CacheEntry.setObject, including every call to
     * SoftReferenceCache.getOrCreateEntry, whether the entry was new or reused.
     */
    void bindObject(PersistenceCapable obj);
}
