/*
 * Persistent-Dirty state: a tracked persistent instance with changes. Writes inside a transaction
 * keep it dirty, and delete moves it to Persistent-Deleted. The start of a flush moves it to clean
 * or hollow, while commit and rollback choose clean or non-transactional from the pending-delete
 * and flushed flags. Make-transient and the non-transactional transition throw.
 */
package com.valbedor.lido.internal.state2;

import javax.jdo.JDOUserException;
import javax.jdo.spi.PersistenceCapable;

import com.valbedor.lido.internal.state.ManagedStateManager;

public class PersistentDirtyState extends AbstractState {

    public boolean isPersistent() {
        return true;
    }

    public boolean isDirty() {
        return true;
    }

    public boolean isTracked() {
        return true;
    }

    public byte getFlushAction(ManagedStateManager serializable) {
        return -1;
    }

    public String toString() {
        return "Persistent-Dirty";
    }

    public CascadeMode onDelete(PersistenceCapable pc, ManagedStateManager context) {
        context.onReset(pc);
        return PERSISTENT_DELETED;
    }

    public CascadeMode onCommit(PersistenceCapable pc, ManagedStateManager context) {
        // The instance stays clean after commit only when a delete is pending and it has not been
        // flushed. In every other case, including a pending delete that was already flushed, the
        // manager detaches it and it becomes non-transactional.
        if (context.isDeletePending() && !context.isFlushed()) {
            context.onAttach(pc);
            return PERSISTENT_CLEAN;
        }

        context.onDetach(pc);
        return PERSISTENT_NON_TRANSACTIONAL;
    }

    public CascadeMode onRollback(PersistenceCapable pc, ManagedStateManager context) {
        if (context.isDeletePending()) {
            context.onPostRead(pc);
            return PERSISTENT_CLEAN;
        } else {
            context.onPostStore(pc);
            return PERSISTENT_NON_TRANSACTIONAL;
        }
    }


    public CascadeMode onWriteField(PersistenceCapable pc, int fieldNumber, ManagedStateManager context) {
        if (context.isInsertPending()) {
            // Each further write is reported to the manager through fetchLong, but the state stays
            // dirty.
            context.fetchLong(pc, fieldNumber);
            return this;
        } else {
            throw new JDOUserException("Unable to apply a transactional writing without active transaction");
        }
    }

    /**
     * At the start of a flush, an initialized manager makes the instance clean and an
     * uninitialized one makes it hollow.
     */
    public CascadeMode onBeginFlush(PersistenceCapable pc, ManagedStateManager context) {
        if(context.isInitialized()) {
            return PERSISTENT_CLEAN;
        }
        return HOLLOW;
    }

    /**
     * Reads need insertPending; the base rule's optimistic allowance does not apply here.
     */
    public CascadeMode onReadFields(PersistenceCapable pc, ManagedStateManager context, int[] fieldNumbers) {
        if(context.isInsertPending()) {
            return this;
        } else {
            throw new JDOUserException("Unable to apply a transactional read without active transaction");
        }
    }

    public CascadeMode onMakeTransient(PersistenceCapable pc, ManagedStateManager context) {
        throw new JDOUserException("Unable to apply a transient state transition on a Persistent-Dirty instance");
    }

    public CascadeMode onEndTransaction(PersistenceCapable pc, ManagedStateManager context) {
        throw new JDOUserException("Unable to apply non-transactional state transition on Persistent-Dirty instance");
    }
}
