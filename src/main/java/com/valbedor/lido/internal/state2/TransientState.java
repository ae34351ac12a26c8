/*
 * Transient state: an untracked, non-persistent instance whose queries all return false and whose
 * flush action is 0, both from the base. Load makes it TRANSIENT_LOADED and evict makes it
 * Transient-Clean, each after a manager call. Detach, delete and the non-transactional transition
 * throw JDOUserException.
 */
package com.valbedor.lido.internal.state2;

import javax.jdo.JDOUserException;
import javax.jdo.spi.PersistenceCapable;

import com.valbedor.lido.internal.state.ManagedStateManager;

/**
 * Reads and writes fall back to the base rules, keeping this state when they are permitted.
 */
public class TransientState extends AbstractState {

    public String toString() {
        return "Transient";
    }

    public CascadeMode onLoad(PersistenceCapable pc, ManagedStateManager context) {
        context.onCommit(pc);
        return CascadeMode.TRANSIENT_LOADED;
    }

    public CascadeMode onEvict(PersistenceCapable pc, ManagedStateManager context) {
        context.onDelete(pc);
        return TRANSIENT_CLEAN;
    }

    public CascadeMode onDetach(PersistenceCapable pc, ManagedStateManager context) {
        throw new JDOUserException("Unable to apply eviction on Transient instance");
    }

    public CascadeMode onEndTransaction(PersistenceCapable pc, ManagedStateManager context) {
        throw new JDOUserException("Unable to apply non-transactional state transition on Transient instance");
    }

    public CascadeMode onDelete(PersistenceCapable pc, ManagedStateManager context) {
        throw new JDOUserException("Unable to apply persistent deletion on Transient instance");
    }
}
