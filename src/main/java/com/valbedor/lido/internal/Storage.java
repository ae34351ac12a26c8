package com.valbedor.lido.internal;

import com.valbedor.lido.api.sequence.Sequence;
import com.valbedor.lido.internal.state.ManagedStateManager;

import java.util.List;

import javax.jdo.spi.PersistenceCapable;

/**
 * <p>Defines storage contract.</p>
 */
public interface Storage {
    /**
     * Field state with value 1.
     */
    public static final FieldState LOADED = new FieldState(1);

    /**
     * Field state with value 3.
     */
    public static final FieldState MODIFIED = new FieldState(3);

    /**
     * Returns storage type associated with this instance if any.
     */
    String getStorageType();

    /**
     * Starts to track operation on storage.
     */
    void begin();

    /**
     * Commits changes done on storage.
     */
    void commit();

    /**
     * Rolls back changes done on storage.
     */
    void rollback();

    /**
     * Closes this storage.
     */
    void close();

    /**
     * Returns full class name for given object identifier.
     *
     * @param objectId object identifier
     * @param hintOnSubclassFailure lookup flag.
     *
     * @return the class name.
     */
    String getClassFor(Object objectId, boolean hintOnSubclassFailure);

    /**
     * Provides class type associated with the identifier given and performs a
     * restricted search.
     *
     * @param objectId object identifier
     * @param restrictedPool restriction to apply.
     *
     * @return type name associated with object id.
     */
    String getRestrictedClassFor(Object objectId, String restrictedPool);

    /**
     * Deletes an object from the storage.
     *
     * @param objectId id of object to delete.
     */
    void delete(Object objectId);

    /**
     * Gets underlying storage implementation.
     */
    Storage getInternal();

    /**
     * Gets this storage name if any.
     */
    String getName();

    /**
     * Creates an object id instance from its string form.
     */
    Object newObjectIdInstance(String objectIdStr);

    /**
     * Reads an object from the storage.
     *
     * @param objectId object identifier.
     */
    Object readObject(Object objectId);

    /**
     * Merges updated and deleted objects into this storage.
     */
    void mergeChanges(List toUpdate, List toDelete);

    /**
     * Creates the object with given object identifier.
     */
    void createObject(Object objectId, Object object, String className);

    /**
     * Updates the object with given object identifier.
     */
    void updateObject(Object objectId, Object object);

    /**
     * Fetches lazy field.
     */
    void fetchField(PersistenceCapable pc, ManagedStateManager sm, Object key,
	    int fieldPosition, FieldState fieldState);

    /**
     * Returns field state.
     */
    FieldState getFieldState(Object key, int fieldPosition);

    /**
     * Flushes this storage.
     */
    void flush();

    /**
     * DefaultStorage throws UnsupportedOperationException here.
     */
    Object getConnection();

    /**
     * DefaultStorage returns null for every name.
     */
    Sequence getSequence(String name);

    void refreshObjects(List added, List removed);
    
    /**
     * ManagedTransaction.begin calls this with the transaction's optimistic flag after marking
     * itself active.
     */
    void setActive(boolean isOptimistic);
    /**
     * Implements state modification for object's field.
     */
    public static class FieldState {
        /**
         * Field state.
         */
        private int value;

        /**
         * Creates a new field state.
         *
         * @param v field state value.
         */
        public FieldState(int v) {
            // Any int is accepted; only 1 (LOADED) and 3 (MODIFIED) have named constants.
            this.value = v;
        }

        /**
         * Gets the field state int value.
         *
         * @return the value.
         */
        public int getValue() {
            return this.value;
        }

        /**
         * @see java.lang.Object#equals(java.lang.Object)
         */
        public boolean equals(Object o) {
            // Equality is by int value, so new FieldState(1) equals LOADED. An object of another
            // type returns false through the caught ClassCastException.
            try {
                if (o == null) {
                    return false;
                }
                FieldState fs = (Storage.FieldState) o;
                return this.value == fs.value;
            } catch (ClassCastException e) {
                return false;
            }
        }
    }
}
