package com.valbedor.lido.internal.state2;

import javax.jdo.spi.PersistenceCapable;

import com.valbedor.lido.internal.state.ManagedStateManager;

/**
 * The JDO lifecycle state of an instance. The states are shared singletons, compared with ==;
 * every transition returns the next state and may call back into the state manager.
 * <p>
 * The transitions serve these operations: onLoad makePersistent, onDelete deletePersistent,
 * onEvict makeTransactional, onEndTransaction makeNontransactional, onMakeTransient makeTransient,
 * onDetach evict, onCommit and onRollback the end of a transaction, onReadFields and onWriteField
 * a field access; nothing calls onBeginFlush. StateManagerImpl calls them under the names of
 * those operations (the bridges at the end).
 */
public interface CascadeMode {

    CascadeMode TRANSIENT = new TransientState();

    /**
     * The state of a state manager before it is bound to an instance.
     */
    CascadeMode INITIAL = TRANSIENT;

    CascadeMode TRANSIENT_CLEAN = new TransientCleanState();

    CascadeMode TRANSIENT_DIRTY = new TransientDirtyState();

    /**
     * Where makePersistent leads a transient instance: Persistent-New.
     */
    CascadeMode TRANSIENT_LOADED = new PersistentNewState();

    CascadeMode HOLLOW = new HollowState();

    CascadeMode PERSISTENT_CLEAN = new PersistentCleanState();

    CascadeMode PERSISTENT_DIRTY = new PersistentDirtyState();

    CascadeMode PERSISTENT_DELETED = new PersistentDeletedState();

    CascadeMode PERSISTENT_NEW_DELETED = new PersistentNewDeletedState();

    CascadeMode PERSISTENT_NON_TRANSACTIONAL = new PersistentNonTransactionalState();

    boolean isPersistent();

    /**
     * True for the transactional states.
     */
    boolean isTracked();

    boolean isDirty();

    boolean isNew();

    boolean isDeleted();

    /**
     * The jdoFlags of an instance in this state: -1 READ_OK, 0 READ_WRITE_OK, 1 LOAD_REQUIRED.
     */
    byte getFlushAction(ManagedStateManager context);

    CascadeMode onLoad(PersistenceCapable pc, ManagedStateManager context);

    CascadeMode onDelete(PersistenceCapable pc, ManagedStateManager context);

    CascadeMode onEvict(PersistenceCapable pc, ManagedStateManager context);

    CascadeMode onEndTransaction(PersistenceCapable pc, ManagedStateManager context);

    CascadeMode onCommit(PersistenceCapable pc, ManagedStateManager context);

    CascadeMode onRollback(PersistenceCapable pc, ManagedStateManager context);

    CascadeMode onMakeTransient(PersistenceCapable pc, ManagedStateManager context);

    CascadeMode onBeginFlush(PersistenceCapable pc, ManagedStateManager context);

    CascadeMode onDetach(PersistenceCapable pc, ManagedStateManager context);

    CascadeMode onReadFields(PersistenceCapable pc, ManagedStateManager context, int[] fieldNumbers);

    CascadeMode onWriteField(PersistenceCapable pc, int fieldNumber, ManagedStateManager context);

    /**
     * At commit, an instance in this state has its row inserted: persistent, new, not deleted.
     * Its field group then gets every field.
     */
    default boolean isRestoreMode() {
        return isPersistent() && isNew() && !isDeleted();
    }

    /**
     * At commit, an instance in this state has its row deleted: persistent, deleted, not new. Its
     * field group gets the key alone.
     */
    default boolean isProvideMode() {
        return isPersistent() && isDeleted() && !isNew();
    }

    /**
     * At commit, an instance in this state has its changed fields updated: persistent, dirty,
     * neither new nor deleted.
     */
    default boolean isReplaceMode() {
        return isPersistent() && isDirty() && !isNew() && !isDeleted();
    }

    // ---- The names StateManagerImpl calls the transitions by

    default boolean isTransactional() {
        return isTracked();
    }

    default byte getJdoFlags(ManagedStateManager context) {
        return getFlushAction(context);
    }

    /** makePersistent */
    default CascadeMode save(PersistenceCapable pc, ManagedStateManager context) {
        return onLoad(pc, context);
    }

    /** makeTransactional */
    default CascadeMode copy(PersistenceCapable pc, ManagedStateManager context) {
        return onEvict(pc, context);
    }

    /** deletePersistent */
    default CascadeMode begin(PersistenceCapable pc, ManagedStateManager context) {
        return onDelete(pc, context);
    }

    /** makeNontransactional */
    default CascadeMode end(PersistenceCapable pc, ManagedStateManager context) {
        return onEndTransaction(pc, context);
    }

    /** makeTransient */
    default CascadeMode preFlush(PersistenceCapable pc, ManagedStateManager context) {
        return onMakeTransient(pc, context);
    }

    /** commit */
    default CascadeMode restore(PersistenceCapable pc, ManagedStateManager context) {
        return onCommit(pc, context);
    }

    /** rollback */
    default CascadeMode markDirty(PersistenceCapable pc, ManagedStateManager context) {
        return onRollback(pc, context);
    }

    /** evict */
    default CascadeMode refresh(PersistenceCapable pc, ManagedStateManager context) {
        return onDetach(pc, context);
    }

    default CascadeMode loadFields(PersistenceCapable pc, ManagedStateManager context, int[] fieldNumbers) {
        return onReadFields(pc, context, fieldNumbers);
    }

    default CascadeMode writeField(PersistenceCapable pc, int fieldNumber, ManagedStateManager context) {
        return onWriteField(pc, fieldNumber, context);
    }
}
