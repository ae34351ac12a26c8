/*
 * Transient-Dirty state: a tracked, dirty, non-persistent instance. Reads and writes need
 * insertPending and keep the state. Commit and rollback both return it to Transient-Clean after a
 * manager call, and load makes it TRANSIENT_LOADED. Delete and the non-transactional transition
 * throw JDOUserException.
 */
package com.valbedor.lido.internal.state2;

import javax.jdo.JDOUserException;
import javax.jdo.spi.PersistenceCapable;

import com.valbedor.lido.internal.state.ManagedStateManager;

public class TransientDirtyState extends AbstractState {


    public boolean isTracked() {
        return true;
    }

    public boolean isDirty() {
        return true;
    }

    public byte getFlushAction(ManagedStateManager serializable) {
        return -1;
    }

    public String toString() {
        return "Transient-Dirty";
    }

    /**
     * Commit calls onCopy and rollback calls onMakeTransient. Either way the instance ends clean;
     * only the manager action differs.
     */
    public CascadeMode onCommit(PersistenceCapable pc, ManagedStateManager context) {
        context.onCopy(pc);
        return TRANSIENT_CLEAN;
    }

    public CascadeMode onRollback(PersistenceCapable pc, ManagedStateManager context) {
        context.onMakeTransient(pc);
        return TRANSIENT_CLEAN;
    }

    public CascadeMode onLoad(PersistenceCapable pc, ManagedStateManager context) {
        context.onCommit(pc);
        return TRANSIENT_LOADED;
    }

    public CascadeMode onDelete(PersistenceCapable pc, ManagedStateManager context) {
        throw new JDOUserException("Unable to apply persistent deletion on Transient-Dirty instance");
    }

    public CascadeMode onEndTransaction(PersistenceCapable pc, ManagedStateManager context) {
        throw new JDOUserException("Unable to apply non-transactional state transition on Transient-Dirty instance");
    }

    /**
     * Optimistic reads, which the base rule accepts, throw here.
     */
    public CascadeMode onReadFields(PersistenceCapable pc, ManagedStateManager context, int[] fieldNumbers) {
        if(context.isInsertPending()) {
            return this;
        } else {
            throw new JDOUserException("Unable to apply a transactional read without active transaction");
        }
    }

    /**
     * Detached writes, which the base rule and Transient-Clean accept, throw here.
     */
    public CascadeMode onWriteField(PersistenceCapable pc, int fieldNumber, ManagedStateManager context) {
        if(context.isInsertPending()) {
            return this;
        } else {
            throw new JDOUserException("Unable to apply a transactional writing without active transaction");
        }
    }
}
