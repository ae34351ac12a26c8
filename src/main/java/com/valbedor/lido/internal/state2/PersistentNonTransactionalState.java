/*
 * Persistent-Non-Transactional state: a persistent instance that isTracked reports as untracked. A
 * transactional write makes it dirty, while a detached write keeps it here. Evict makes it hollow,
 * delete makes it Persistent-Deleted, make-transient refreshes its fields and makes it Transient,
 * and detach unloads it without changing state.
 */
package com.valbedor.lido.internal.state2;

import javax.jdo.JDOUserException;
import javax.jdo.spi.PersistenceCapable;

import com.valbedor.lido.internal.state.ManagedStateManager;

public class PersistentNonTransactionalState extends AbstractState {

    public boolean isPersistent() {
        return true;
    }

    /**
     * Flush action is 1 (reads mediated) while a transaction is active or NontransactionalRead is
     * on, the same two cases onReadFields serves; otherwise 0.
     */
    public byte getFlushAction(ManagedStateManager context) {
        return (context.isInsertPending() || context.isOptimistic()) ? (byte) 1 : (byte) 0;
    }

    public String toString() {
        return "Persistent-Non-Transactional";
    }

    public CascadeMode onWriteField(PersistenceCapable pc, int fieldIndex, ManagedStateManager context) {
        // insertPending takes priority over detached. With it, the field is fetched and the
        // instance becomes dirty; only without it does the detached path fetch the object field
        // and keep the state.
        if (context.isInsertPending()) {
            context.fetchField(pc, fieldIndex);
            return PERSISTENT_DIRTY;
        } else if (context.isDetached()) {
            context.fetchObjectField(pc, fieldIndex);
            return this;
        } else {
            throw new JDOUserException("NonTransactionalWrite flag : false. Unable to apply a transactional writing without active transaction");
        }
    }

    public CascadeMode onEvict(PersistenceCapable pc, ManagedStateManager context) {
        // Eviction calls onRollback on the manager before the instance goes hollow.
        context.onRollback(pc);
        return HOLLOW;
    }

    public CascadeMode onDelete(PersistenceCapable pc, ManagedStateManager context) {
        context.onReset(pc);
        return PERSISTENT_DELETED;
    }

    public CascadeMode onMakeTransient(PersistenceCapable pc, ManagedStateManager context) {
        context.refreshFields(pc);
        return TRANSIENT;
    }

    public CascadeMode onDetach(PersistenceCapable pc, ManagedStateManager context) {
        context.onUnload(pc);
        return PERSISTENT_NON_TRANSACTIONAL;
    }

   /**
    * Under insertPending, an uninitialized manager sends the instance to Hollow and an initialized
    * one keeps it. Optimistic mode also keeps it, and anything else throws.
    */
   public CascadeMode onReadFields(PersistenceCapable pc, ManagedStateManager context, int[] fieldNumbers) {
        if(context.isInsertPending()) {
            if(!context.isInitialized()) {
                return HOLLOW;
            } else {
                return this;
            }
        } else if(context.isOptimistic()) {
           return this;
        } 
        throw new JDOUserException("Unable to apply a transactional writing without active transaction");

    }
}
