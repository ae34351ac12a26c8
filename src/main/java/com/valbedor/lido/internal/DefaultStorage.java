/*
 * Base Storage for back ends to extend. Most operations throw UnsupportedOperationException until
 * a subclass overrides them, while mergeChanges and fetchField do nothing and getFieldState and
 * getSequence return null. Only getStorageType, flush and setActive are left abstract, so a
 * concrete subclass must supply those three and override whichever of the rest its callers reach.
 * A call to a method that was not overridden fails at runtime, not at compile time.
 */
package com.valbedor.lido.internal;

import com.valbedor.lido.api.sequence.Sequence;
import com.valbedor.lido.internal.state.ManagedStateManager;

import java.util.List;

import javax.jdo.spi.PersistenceCapable;

/**
 * Implements Storage but stays abstract, so it is only ever used through a subclass.
 */
public abstract class DefaultStorage implements Storage {
    /**
     * Unsupported.
     *
     * @see Storage#begin()
     */
    public void begin() {
	// A subclass without its own begin fails here at the first call instead of running without
	// tracking operations.
	throw new UnsupportedOperationException(
		"[DefaultStorage::begin] must be overidden");
    }

    /**
     * Unsupported.
     *
     * @see Storage#commit()
     */
    public void commit() {
	throw new UnsupportedOperationException(
		"[DefaultStorage::commit] must be overidden");
    }

    /**
     * Unsupported.
     *
     * @see Storage#rollback()
     */
    public void rollback() {
	throw new UnsupportedOperationException(
		"[DefaultStorage::rollback] must be overidden");
    }

    /**
     * Unsupported.
     *
     * @see Storage#close()
     */
    public void close() {
	throw new UnsupportedOperationException(
		"[DefaultStorage::close] must be overidden");
    }

    /**
     * Unsupported.
     *
     * @see Storage#getClassFor(Object, boolean)
     */
    public String getClassFor(Object objectId, boolean status) {
	// Both class lookups throw, so a subclass that resolves objects by id must override
	// getClassFor and getRestrictedClassFor.
	throw new UnsupportedOperationException(
		"[DefaultStorage::getClassFor] must be overidden");
    }

    /**
     * Unsupported.
     *
     * @see Storage#getRestrictedClassFor(Object, String)
     */
    public String getRestrictedClassFor(Object objectId, String className) {
	throw new UnsupportedOperationException(
		"[DefaultStorage::getRestrictedClassFor] must be overidden");
    }

    /**
     * Unsupported.
     *
     * @see Storage#delete(Object)
     */
    public void delete(Object objectId) {
	throw new UnsupportedOperationException(
		"[DefaultStorage::delete] must be overidden");
    }

    /**
     * Unsupported.
     *
     * @see Storage#getInternal()
     */
    public Storage getInternal() {
	throw new UnsupportedOperationException(
		"[DefaultStorage::internal] must be overidden");
    }

    /**
     * @see Storage#getStorageType()
     */
    public abstract String getStorageType();

    /**
     * Unsupported.
     *
     * @see Storage#getName()
     */
    public String getName() {
	throw new UnsupportedOperationException(
		"[DefaultStorage::getName] must be overidden");
    }

    /**
     * Unsupported.
     *
     * @see Storage#newObjectIdInstance(String)
     */
    public Object newObjectIdInstance(String id) {
	// Building an id from its string form depends on the storage, so this default throws.
	throw new UnsupportedOperationException(
		"[DefaultStorage::newObjectIdInstance] must be overidden");
    }

    /**
     * Unsupported.
     *
     * @see Storage#readObject(Object)
     */
    public Object readObject(Object objectId) {
	throw new UnsupportedOperationException(
		"[DefaultStorage::readObject] must be overidden");
    }

    /**
     * NoOp.
     *
     * @see Storage#mergeChanges(List, List)
     */
    public  void mergeChanges(List toUpdate, List toDelete) {
    }

    /**
     * Unsupported.
     *
     * @see Storage#createObject(Object, Object, String)
     */
    public void createObject(Object objectId, Object object, String className) {
	// Creating and updating objects both throw here, so a subclass that leaves them as they are
	// fails on any write.
	throw new UnsupportedOperationException(
		"[DefaultStorage::createObject] must be overidden");
    }

    /**
     * Unsupported.
     *
     * @see Storage#updateObject(Object, Object)
     */
    public void updateObject(Object objectId, Object object) {
	throw new UnsupportedOperationException(
		"[DefaultStorage::updateObject] must be overidden");
    }

    /**
     * NoOp.
     *
     * @see Storage#fetchField(PersistenceCapable, ManagedStateManager, Object,
     *      int, Storage.FieldState)
     */
    public void fetchField(PersistenceCapable instance,
	    ManagedStateManager stateManager, Object objectId, int field,
	    FieldState fieldState) {
	// NoOp
    }

    /**
     * Always returns null.
     *
     * @see Storage#getFieldState(Object, int)
     */
    public FieldState getFieldState(Object objectId, int field) {
	// Null matches neither LOADED nor MODIFIED, so callers comparing with those constants see the
	// field in neither state; FieldState.equals also returns false when given null.
	return null;
    }

    /**
     * @see Storage#flush()
     */
    public abstract void flush();

    /**
     * {@inheritDoc}
     */
    public Object getConnection() {
        // The message includes the runtime class, so the name of the failing subclass shows in the
        // exception.
        throw new UnsupportedOperationException(
                "[DefaultStorage::getConnection] This method should not be used in this class "
                        + this.getClass());
    }

    public Sequence getSequence(String name) {
        // Returns null for every name; storages without sequences keep this default.
        return null;
    }

    public void refreshObjects(List added, List removed) {
        // Unlike mergeChanges, which accepts changes and does nothing, refreshing objects throws
        // unless a subclass overrides it.
        throw new UnsupportedOperationException(
        "[DefaultStorage::refreshObjects] must be overidden");        
    }
    
    /**
     * {@inheritDoc}
     */
    public abstract void setActive(boolean isOptimistic);

}
