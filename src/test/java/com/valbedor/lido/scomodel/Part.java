/*
 * Gives Part the JDO PersistenceCapable protocol under datastore identity, with two managed
 * fields: name (0) and owner (1), a reference to Holder. The accessors for name are checked: they
 * go to the state manager only as jdoFlags requires. The accessors for owner are mediated:
 * whenever a manager is attached, every write goes through it, and so does every read of an
 * unloaded field, whatever jdoFlags holds. The manager loads and stores fields through
 * jdoReplaceField and jdoProvideField, and it attaches through jdoReplaceStateManager.
 */
package com.valbedor.lido.scomodel;

import javax.jdo.PersistenceManager;
import javax.jdo.spi.JDOImplHelper;
import javax.jdo.spi.PersistenceCapable;
import javax.jdo.spi.StateManager;

/**
 * Element and reference target of Holder (datastore identity), enhanced by hand as a JDO 1.0
 * enhancer writes it: name in the default fetch group, owner (the link Holder.owned reverses)
 * mediated.
 */
public class Part implements PersistenceCapable {
    private String name;
    /**
     * Field number 1; mediated, so while a manager is attached it sees every change.
     */
    private Holder owner;

    public Part() {
    }

    public Part(String name) {
        // No manager is attached yet, so jdoSetname stores the value directly.
        jdoSetname(this, name);
    }

    public String getName() { return jdoGetname(this); }
    public Holder getOwner() { return jdoGetowner(this); }
    public void setOwner(Holder owner) { jdoSetowner(this, owner); }

    // ---- added by the enhancer ----

    protected transient StateManager jdoStateManager;
    /**
     * READ_WRITE_OK until a manager attaches; it governs only name, since the owner accessors
     * never test it.
     */
    protected transient byte jdoFlags = READ_WRITE_OK;

    private static final int jdoInheritedFieldCount = 0;
    private static final String[] jdoFieldNames = {"name", "owner"};
    private static final Class[] jdoFieldTypes = {String.class, Holder.class};
    /**
     * The second entry, MEDIATE_READ and MEDIATE_WRITE, is what the owner accessors carry out; the
     * array order fixes name as 0 and owner as 1.
     */
    private static final byte[] jdoFieldFlags = {CHECK_READ | CHECK_WRITE | SERIALIZABLE,
        MEDIATE_READ | MEDIATE_WRITE | SERIALIZABLE};
    private static final Class jdoPersistenceCapableSuperclass = null;

    static {
        // Runs once at class load and passes a prototype that has no manager.
        JDOImplHelper.registerClass(Part.class, jdoFieldNames, jdoFieldTypes, jdoFieldFlags,
            jdoPersistenceCapableSuperclass, new Part());
    }

    protected static int jdoGetManagedFieldCount() {
        // 0 + 2 = 2 managed fields.
        return jdoInheritedFieldCount + jdoFieldNames.length;
    }

    static String jdoGetname(Part x) {
        // Asks the manager only when the flags are positive (LOAD_REQUIRED), a manager is attached
        // and field 0 is not loaded.
        if (x.jdoFlags > 0 && x.jdoStateManager != null && !x.jdoStateManager.isLoaded(x, jdoInheritedFieldCount + 0))
            return x.jdoStateManager.getStringField(x, jdoInheritedFieldCount + 0, x.name);
        return x.name;
    }

    static void jdoSetname(Part x, String v) {
        // With READ_WRITE_OK flags, or with no manager, the field is written directly.
        if (x.jdoFlags != READ_WRITE_OK && x.jdoStateManager != null)
            x.jdoStateManager.setStringField(x, jdoInheritedFieldCount + 0, x.name, v);
        else
            x.name = v;
    }

    static Holder jdoGetowner(Part x) {
        // Unlike name, there is no jdoFlags test: an attached manager is asked whenever field 1 is
        // unloaded, and its result is cast to Holder.
        if (x.jdoStateManager != null && !x.jdoStateManager.isLoaded(x, jdoInheritedFieldCount + 1))
            return (Holder) x.jdoStateManager.getObjectField(x, jdoInheritedFieldCount + 1, x.owner);
        return x.owner;
    }

    static void jdoSetowner(Part x, Holder v) {
        // Every write made while a manager is attached passes it the old and the new owner, so it
        // can record the change.
        if (x.jdoStateManager != null)
            x.jdoStateManager.setObjectField(x, jdoInheritedFieldCount + 1, x.owner, v);
        else
            x.owner = v;
    }

    public void jdoReplaceField(int fieldNumber) {
        // The local index is fieldNumber minus the inherited count; any number other than 0 or 1
        // throws.
        switch (fieldNumber - jdoInheritedFieldCount) {
            case 0: name = jdoStateManager.replacingStringField(this, fieldNumber); break;
            // The manager returns an Object, cast here to Holder; a value of another type throws
            // ClassCastException.
            case 1: owner = (Holder) jdoStateManager.replacingObjectField(this, fieldNumber); break;
            default: throw new IllegalArgumentException("fieldNumber " + fieldNumber);
        }
    }

    public void jdoProvideField(int fieldNumber) {
        switch (fieldNumber - jdoInheritedFieldCount) {
            case 0: jdoStateManager.providedStringField(this, fieldNumber, name); break;
            case 1: jdoStateManager.providedObjectField(this, fieldNumber, owner); break;
            default: throw new IllegalArgumentException("fieldNumber " + fieldNumber);
        }
    }

    public void jdoCopyFields(Object pc, int[] fieldNumbers) {
        Part other = (Part) pc;
        // Requires a manager, shared by both instances; values, including the owner reference
        // itself, are copied without mediation.
        if (jdoStateManager == null) throw new IllegalStateException("jdoStateManager is null");
        if (other.jdoStateManager != jdoStateManager) throw new IllegalArgumentException("other has another state manager");
        for (int i = 0; i < fieldNumbers.length; i++) {
            switch (fieldNumbers[i] - jdoInheritedFieldCount) {
                case 0: name = other.name; break;
                case 1: owner = other.owner; break;
                default: throw new IllegalArgumentException("fieldNumber " + fieldNumbers[i]);
            }
        }
    }

    public final void jdoReplaceFields(int[] fieldNumbers) {
        for (int i = 0; i < fieldNumbers.length; i++) jdoReplaceField(fieldNumbers[i]);
    }

    public final void jdoProvideFields(int[] fieldNumbers) {
        for (int i = 0; i < fieldNumbers.length; i++) jdoProvideField(fieldNumbers[i]);
    }

    public final void jdoReplaceFlags() {
        if (jdoStateManager != null) jdoFlags = jdoStateManager.replacingFlags(this);
    }

    /**
     * Synchronized per instance. A present manager decides its replacement; a first manager is
     * taken as given, and LOAD_REQUIRED is set.
     */
    public final synchronized void jdoReplaceStateManager(StateManager sm) {
        if (jdoStateManager != null) {
            jdoStateManager = jdoStateManager.replacingStateManager(this, sm);
        } else {
            jdoStateManager = sm;
            jdoFlags = LOAD_REQUIRED;
        }
    }

    public PersistenceCapable jdoNewInstance(StateManager sm) {
        Part pc = new Part();
        // LOAD_REQUIRED routes name through sm; owner is routed by the presence of sm alone.
        pc.jdoFlags = LOAD_REQUIRED;
        pc.jdoStateManager = sm;
        return pc;
    }

    public PersistenceCapable jdoNewInstance(StateManager sm, Object oid) {
        // The oid is ignored, since Part has no key fields to fill from it.
        return jdoNewInstance(sm);
    }

    // datastore identity: no key fields, no object id class
    public Object jdoNewObjectIdInstance() { return null; }
    /**
     * Under datastore identity these return null or do nothing.
     */
    public Object jdoNewObjectIdInstance(String str) { return null; }
    public void jdoCopyKeyFieldsToObjectId(Object oid) { }
    public void jdoCopyKeyFieldsToObjectId(ObjectIdFieldSupplier fs, Object oid) { }
    public void jdoCopyKeyFieldsFromObjectId(ObjectIdFieldConsumer fc, Object oid) { }

    public final PersistenceManager jdoGetPersistenceManager() {
        // These return null or false whenever no state manager is attached.
        return jdoStateManager == null ? null : jdoStateManager.getPersistenceManager(this);
    }
    public final Object jdoGetObjectId() {
        return jdoStateManager == null ? null : jdoStateManager.getObjectId(this);
    }
    public final Object jdoGetTransactionalObjectId() {
        return jdoStateManager == null ? null : jdoStateManager.getTransactionalObjectId(this);
    }
    public final boolean jdoIsDirty() { return jdoStateManager != null && jdoStateManager.isDirty(this); }
    public final boolean jdoIsTransactional() { return jdoStateManager != null && jdoStateManager.isTransactional(this); }
    public final boolean jdoIsPersistent() { return jdoStateManager != null && jdoStateManager.isPersistent(this); }
    public final boolean jdoIsNew() { return jdoStateManager != null && jdoStateManager.isNew(this); }
    public final boolean jdoIsDeleted() { return jdoStateManager != null && jdoStateManager.isDeleted(this); }
    public final void jdoMakeDirty(String fieldName) {
        if (jdoStateManager != null) jdoStateManager.makeDirty(this, fieldName);
    }
}
