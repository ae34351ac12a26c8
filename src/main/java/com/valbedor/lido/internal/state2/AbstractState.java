/*
 * Base for the instance lifecycle states. Each of its five queries returns false and
 * getFlushAction returns 0. The lifecycle handlers return this, and the read and write handlers
 * return this or throw. Subclasses override only the events that move or reject an instance. Each
 * handler receives the instance and its ManagedStateManager, calls back into the manager for side
 * effects, and returns the next CascadeMode.
 */
package com.valbedor.lido.internal.state2;

import javax.jdo.JDOUserException;
import javax.jdo.spi.PersistenceCapable;

import com.valbedor.lido.internal.state.ManagedStateManager;

public abstract class AbstractState implements CascadeMode {

    public boolean isPersistent() {
        return false;
    }

    public boolean isTracked() {
        return false;
    }

    public boolean isDirty() {
        return false;
    }

    public boolean isNew() {
        return false;
    }

    public boolean isDeleted() {
        return false;
    }


    public byte getFlushAction(ManagedStateManager serializable) {
        return 0;
    }


    public CascadeMode onLoad(PersistenceCapable pc, ManagedStateManager context) {
        return this;
    }

    public CascadeMode onDelete(PersistenceCapable pc, ManagedStateManager context) {
        return this;
    }

    public CascadeMode onEvict(PersistenceCapable pc, ManagedStateManager context) {
        return this;
    }

    public CascadeMode onEndTransaction(PersistenceCapable pc, ManagedStateManager context) {
        return this;
    }

    public CascadeMode onCommit(PersistenceCapable pc, ManagedStateManager context) {
        return this;
    }

    public CascadeMode onRollback(PersistenceCapable pc, ManagedStateManager context) {
        return this;
    }

    public CascadeMode onMakeTransient(PersistenceCapable pc, ManagedStateManager context) {
        return this;
    }

    public CascadeMode onBeginFlush(PersistenceCapable pc, ManagedStateManager context) {
        return this;
    }

    public CascadeMode onDetach(PersistenceCapable pc, ManagedStateManager context) {
        return this;
    }

    /**
     * Default read rule: the state is kept only when the manager reports insertPending or
     * optimistic; anything else throws JDOUserException.
     */
    public CascadeMode onReadFields(PersistenceCapable pc, ManagedStateManager context, int[] fieldNumbers) {
        if (context.isInsertPending() || context.isOptimistic()) {
            return this;
        } else {
            throw new JDOUserException("Unable to apply a transactional read without active transaction");
        }
    }

    /**
     * Default write rule: allowed when insertPending or detached. This differs from reads, which
     * accept optimistic instead of detached.
     */
    public CascadeMode onWriteField(PersistenceCapable pc, int fieldNumber, ManagedStateManager context) {
        if(context.isInsertPending() || context.isDetached()) {
            return this;
        } else {
            throw new JDOUserException("Unable to apply a transactional writing without active transaction");
        }
    }

}
