/*
 * Persistent-New-Deleted state: reported as persistent, tracked, new, dirty and deleted. Every
 * field access, flush-action query, make-transient and non-transactional transition throws
 * JDOUserException. Both commit and rollback end in Transient; only rollback first calls onBegin
 * on the manager.
 */
package com.valbedor.lido.internal.state2;

import javax.jdo.JDOUserException;
import javax.jdo.spi.PersistenceCapable;

import com.valbedor.lido.internal.state.ManagedStateManager;

public class PersistentNewDeletedState extends AbstractState {


    public boolean isPersistent() {
        return true;
    }

    public boolean isTracked() {
        return true;
    }

    /**
     * Throws instead of returning a code, so no flush action can be obtained for an instance in
     * this state.
     */
    public byte getFlushAction(ManagedStateManager context) {
        throw new JDOUserException("Unable to access a field on Persistent-New-Deleted instance");
    }

    public String toString() {
        return "Persistent-New-Deleted";
    }

    public boolean isNew() {
        return true;
    }

    public boolean isDirty() {
        return true;
    }

    public boolean isDeleted() {
        return true;
    }

    /**
     * Commit needs no manager call, unlike rollback below, yet both end in the same state.
     */
    public CascadeMode onCommit(PersistenceCapable pc, ManagedStateManager context) {
        return TRANSIENT;
    }

    public CascadeMode onRollback(PersistenceCapable pc, ManagedStateManager context) {
        context.onBegin(pc);
        return TRANSIENT;
    }

    public CascadeMode onEndTransaction(PersistenceCapable pc, ManagedStateManager context) {
        throw new JDOUserException("Unable to apply non-transactional state transition on Persistent-New-Deleted instance");
    }

    public CascadeMode onMakeTransient(PersistenceCapable pc, ManagedStateManager context) {
        throw new JDOUserException("Unable to apply transient state transition on Persistent-New-Deleted instance");
    }

    public CascadeMode onReadFields(PersistenceCapable pc, ManagedStateManager context, int[] fieldNumbers) {
        throw new JDOUserException("Unable to read a field on Persistent-New-Deleted instance");
    }

    public CascadeMode onWriteField(PersistenceCapable pc, int fieldNumber, ManagedStateManager context) {
        throw new JDOUserException("Unable to write a field on Persistent-New-Deleted instance");
    }
}
