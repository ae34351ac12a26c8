/*
 * Persistent-Deleted state: reported as tracked, persistent, dirty and deleted. Field reads and
 * writes, flush-action queries, make-transient and the non-transactional transition all throw
 * JDOUserException. Commit makes it Transient. Rollback first notifies the manager, then returns
 * it to clean when a delete is pending, or to non-transactional otherwise.
 */
package com.valbedor.lido.internal.state2;

import javax.jdo.JDOUserException;
import javax.jdo.spi.PersistenceCapable;

import com.valbedor.lido.internal.state.ManagedStateManager;

public class PersistentDeletedState extends AbstractState {


    public boolean isTracked() {
        return true;
    }

    public boolean isPersistent() {
        return true;
    }

    public boolean isDirty() {
        return true;
    }

    public boolean isDeleted() {
        return true;
    }

    public byte getFlushAction(ManagedStateManager context) {
        // Throws instead of returning a code, so any caller that asks this state for a flush
        // action gets a JDOUserException.
        throw new JDOUserException("Unable to access a field on Persistent-New-Deleted instance");
    }

    public String toString() {
        return "Persistent-Deleted";
    }

    /**
     * Commit makes the instance Transient with no manager call.
     */
    public CascadeMode onCommit(PersistenceCapable pc, ManagedStateManager context) {
        return TRANSIENT;
    }

    public CascadeMode onRollback(PersistenceCapable pc, ManagedStateManager context) {
        // Depending on deletePending, the manager receives onPrepare or onPostWrite before the
        // returned state applies.
        if (context.isDeletePending()) {
            context.onPrepare(pc);
            return PERSISTENT_CLEAN;
        } else {
            context.onPostWrite(pc);
            return PERSISTENT_NON_TRANSACTIONAL;
        }
    }

    public CascadeMode onEndTransaction(PersistenceCapable pc, ManagedStateManager context) {
        throw new JDOUserException("Unable to apply non-transactional state transition on Persistent-Deleted instance");
    }

    public CascadeMode onMakeTransient(PersistenceCapable pc, ManagedStateManager context) {
        throw new JDOUserException("Unable to apply transient state transition on Persistent-Deleted instance");
    }

    public CascadeMode onReadFields(PersistenceCapable pc, ManagedStateManager context, int[] fieldNumbers) {
        throw new JDOUserException("Unable to read a field on Persistent-Deleted instance");
    }

    public CascadeMode onWriteField(PersistenceCapable pc, int fieldNumber, ManagedStateManager context) {
        throw new JDOUserException("Unable to write a field on Persistent-Deleted instance");
    }
}
