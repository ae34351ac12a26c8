/*
 * Hollow persistent state. A read or write may load the instance and move it to clean or dirty.
 * Delete goes to Persistent-Deleted after a manager call, and make-transient goes to Transient.
 */
package com.valbedor.lido.internal.state2;

import javax.jdo.JDOUserException;
import javax.jdo.spi.PersistenceCapable;

import com.valbedor.lido.internal.state.ManagedStateManager;

public class HollowState extends AbstractState {

    public boolean isPersistent() {
        return true;
    }

    public byte getFlushAction(ManagedStateManager context) {
        return 1;
    }

    public String toString() {
        return "Hollow";
    }

    public CascadeMode onDelete(PersistenceCapable pc, ManagedStateManager context) {
        context.onPersist(pc);
        return PERSISTENT_DELETED;
    }

    public CascadeMode onMakeTransient(PersistenceCapable pc, ManagedStateManager context) {
        context.onMakeClean(pc);
        return TRANSIENT;
    }


    /**
     * Re-entry guard: while fetchFieldsWithFlags runs, a nested read or write on this state object
     * skips the fetch. The finally blocks clear it even if the fetch throws.
     */
    private boolean flushing = false;

    /**
     * With insertPending, an initialized manager fetches the requested fields and the instance
     * becomes clean, while an uninitialized one stays Hollow. Without insertPending, optimistic
     * mode goes clean without fetching, and anything else throws.
     */
    public CascadeMode onReadFields(PersistenceCapable pc, ManagedStateManager context, int[] fieldNumbers) {
        if (context.isInsertPending()) {
            if (context.isInitialized()) {
                if (!flushing) {
                    flushing = true;
                    try {
                        context.fetchFieldsWithFlags(pc, fieldNumbers, false, false);
                    } finally {
                        flushing = false;
                    }
                }
                return PERSISTENT_CLEAN;
            } else {
                return HOLLOW;
            }
        } else if (context.isOptimistic()) {
            return PERSISTENT_CLEAN;
        }

        throw new JDOUserException("Unable to apply a transactional writing without active transaction");
    }


    public CascadeMode onWriteField(PersistenceCapable pc, int index, ManagedStateManager context) {
        if (context.isInsertPending()) {
            // The field is loaded first, then only that index is fetched with the first flag set.
            // The instance becomes dirty even when the fetch is skipped.
            context.loadField(pc, index);
            if (context.isInitialized() && !flushing) {
                flushing = true;
                try {
                    context.fetchFieldsWithFlags(pc, new int[]{index}, true, false);
                } finally {
                    flushing = false;
                }
            }
            return PERSISTENT_DIRTY;
        } else if (context.isDetached()) {
            context.storeField(pc, index);
            return PERSISTENT_CLEAN;
        } else {
            throw new JDOUserException("Unable to apply a transactional writing without active transaction");
        }
    }


}
