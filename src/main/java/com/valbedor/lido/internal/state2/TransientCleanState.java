/*
 * Transient-Clean state: a tracked, non-persistent instance. A write inside a transaction makes it
 * Transient-Dirty, load makes it TRANSIENT_LOADED after a manager call, and transaction end
 * returns it to Transient. Deletion throws JDOUserException.
 */
package com.valbedor.lido.internal.state2;

import javax.jdo.JDOUserException;
import javax.jdo.spi.PersistenceCapable;

import com.valbedor.lido.internal.state.ManagedStateManager;

public class TransientCleanState extends AbstractState {


    public boolean isTracked() {
        return true;
    }

    public String toString() {
        return "Transient-Clean";
    }

    /**
     * Returns the same flush value, -1, as the Persistent-Clean, Persistent-Dirty and
     * Transient-Dirty states.
     */
    public byte getFlushAction(ManagedStateManager context) {
        return -1;
    }

    public CascadeMode onEndTransaction(PersistenceCapable pc, ManagedStateManager context) {
        return TRANSIENT;
    }

    public CascadeMode onLoad(PersistenceCapable pc, ManagedStateManager context) {
        context.onCommit(pc);
        return TRANSIENT_LOADED;
    }

    public CascadeMode onDelete(PersistenceCapable pc, ManagedStateManager context) {
        throw new JDOUserException("Unable to apply persistent deletion on Transient-Clean instance");
    }

    /**
     * Detached writes are allowed and leave the instance clean; a write with neither insertPending
     * nor detached throws.
     */
    public CascadeMode onWriteField(PersistenceCapable pc, int fieldNumber, ManagedStateManager context) {
        if(context.isInsertPending()) {
            return TRANSIENT_DIRTY;
        } else if (context.isDetached()) {
            return this;
        } else {
            throw new JDOUserException("Unable to apply a transactional writing without active transaction");
        }
    }



}
