/*
 * Persistent-Clean state: a tracked persistent instance with no recorded changes. A write inside a
 * transaction makes it dirty, and delete makes it Persistent-Deleted. Commit and rollback keep it
 * clean when a delete is pending; otherwise they make it non-transactional, as detach always does.
 */
package com.valbedor.lido.internal.state2;

import javax.jdo.JDOUserException;
import javax.jdo.spi.PersistenceCapable;

import com.valbedor.lido.internal.state.ManagedStateManager;

public class PersistentCleanState extends AbstractState {


    public boolean isPersistent() {
        return true;
    }

    public boolean isTracked() {
        return true;
    }

    public byte getFlushAction(ManagedStateManager serializable) {
        return -1;
    }

    public String toString() {
        return "Persistent-Clean";
    }

    /**
     * Transaction end keeps the instance clean instead of changing state.
     */
    public CascadeMode onEndTransaction(PersistenceCapable pc, ManagedStateManager context) {
        return PERSISTENT_CLEAN;
    }

    /**
     * Unlike the base rule, a detached write is rejected here; only insertPending permits a write.
     */
    public CascadeMode onWriteField(PersistenceCapable pc, int fieldNumber, ManagedStateManager context) {
        if (context.isInsertPending()) {
            context.fetchInt(pc, fieldNumber);
            return PERSISTENT_DIRTY;
        } else {
            throw new JDOUserException("Unable to write a Persistent-Clean instance without active transaction");
        }
    }


    public CascadeMode onDelete(PersistenceCapable pc, ManagedStateManager context) {
        context.onReset(pc);
        return PERSISTENT_DELETED;
    }

    /**
     * With deletePending, the manager clears the instance and it stays clean. Otherwise the
     * instance is stored and becomes non-transactional.
     */
    public CascadeMode onCommit(PersistenceCapable pc, ManagedStateManager context) {
        if (context.isDeletePending()) {
            context.onClear(pc);
            return PERSISTENT_CLEAN;
        } else {
            context.onStore(pc);
            return PERSISTENT_NON_TRANSACTIONAL;
        }
    }

    public CascadeMode onRollback(PersistenceCapable pc, ManagedStateManager context) {
        if (context.isDeletePending()) {
            return PERSISTENT_CLEAN;
        } else {
            context.onFlush(pc);
            return PERSISTENT_NON_TRANSACTIONAL;
        }
    }

    public CascadeMode onDetach(PersistenceCapable pc, ManagedStateManager context) {
        context.onUnload(pc);
        return PERSISTENT_NON_TRANSACTIONAL;
    }

    /**
     * Reads need insertPending; optimistic mode, which the base rule accepts, throws here.
     */
    public CascadeMode onReadFields(PersistenceCapable pc, ManagedStateManager context, int[] fieldNumbers) {
        if(context.isInsertPending()) {
            return this;
        } else {
            throw new JDOUserException("Unable to apply a transactional read without active transaction");
        }
    }

    public CascadeMode onMakeTransient(PersistenceCapable pc, ManagedStateManager context) {
        context.onDirty(pc);
        return TRANSIENT;
    }
}
