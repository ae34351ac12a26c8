/*
 * Persistent-New state: reported as persistent, tracked, dirty and new. Reads and writes are
 * allowed only with insertPending and keep the state. Delete resets the instance and moves it to
 * PERSISTENT_NEW_DELETED, rollback discards it back to Transient, and commit makes it clean or
 * non-transactional. Make-transient and the non-transactional transition throw JDOUserException.
 */
package com.valbedor.lido.internal.state2;

import javax.jdo.JDOUserException;
import javax.jdo.spi.PersistenceCapable;

import com.valbedor.lido.internal.state.ManagedStateManager;

/**
 * getFlushAction is not overridden, so this state reports the base value 0.
 */
public class PersistentNewState extends AbstractState {
    public boolean isPersistent() {
        return true;
    }

    public boolean isTracked() {
        return true;
    }

    public boolean isDirty() {
        return true;
    }

    public boolean isNew() {
        return true;
    }

    public String toString() {
        return "Persistent-New";
    }

    public CascadeMode onCommit(PersistenceCapable pc, ManagedStateManager context) {
        // With deletePending, the manager gets onLoad and the instance stays clean. Otherwise it
        // gets onRefresh and the instance becomes non-transactional.
        if (context.isDeletePending()) {
            context.onLoad(pc);
            return PERSISTENT_CLEAN;
        } else {
            context.onRefresh(pc);
            return PERSISTENT_NON_TRANSACTIONAL;
        }
    }

    public CascadeMode onDelete(PersistenceCapable pc, ManagedStateManager context) {
        context.onReset(pc);
        return PERSISTENT_NEW_DELETED;
    }

    public CascadeMode onRollback(PersistenceCapable pc, ManagedStateManager context) {
        // The manager discards the instance before it is returned to Transient.
        context.onDiscard(pc);
        return TRANSIENT;
    }

    public CascadeMode onReadFields(PersistenceCapable pc, ManagedStateManager context, int[] fieldNumbers) {
        if (context.isInsertPending()) {
            return this;
        } else {
            throw new JDOUserException("Unable to apply a transactional read without active transaction");
        }
    }

    /**
     * Writes neither call the manager nor change state, since this state already reports dirty.
     */
    public CascadeMode onWriteField(PersistenceCapable pc, int fieldNumber, ManagedStateManager context) {
        if (context.isInsertPending()) {
            return this;
        } else {
            throw new JDOUserException("Unable to apply a transactional writing without active transaction");
        }
    }

    public CascadeMode onMakeTransient(PersistenceCapable pc, ManagedStateManager context) {
        throw new JDOUserException("Unable to apply a transient state transition on a Persistent-New instance");
    }

    public CascadeMode onEndTransaction(PersistenceCapable pc, ManagedStateManager context) {
        throw new JDOUserException("Unable to apply non-transactional state transition on Persistent-New instance");
    }
}
