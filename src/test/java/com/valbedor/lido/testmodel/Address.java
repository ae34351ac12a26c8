/*
 * Gives Address of the test model the JDO PersistenceCapable protocol under datastore identity,
 * with two checked String fields, city (0) and street (1). It also implements InstanceCallbacks,
 * so the lifecycle calls it receives can be observed. Each callback appends its name to the static
 * events list, which every instance shares; nothing here clears it, so entries build up across
 * instances in call order. The accessors call static jdoGet/jdoSet methods that consult the state
 * manager only as jdoFlags requires. The manager loads, stores and copies fields by field number
 * and attaches through jdoReplaceStateManager.
 */
package com.valbedor.lido.testmodel;

import java.util.ArrayList;
import java.util.List;

import javax.jdo.InstanceCallbacks;
import javax.jdo.PersistenceManager;
import javax.jdo.spi.JDOImplHelper;
import javax.jdo.spi.PersistenceCapable;
import javax.jdo.spi.StateManager;

/**
 * A persistent class of the test model, enhanced by hand as a JDO 1.0 enhancer writes it
 * (datastore identity, default fetch group fields only). See testmodel.jdo. It takes the JDO
 * instance callbacks and records them, in order, in the static list events.
 */
public class Address implements PersistenceCapable, InstanceCallbacks {
    /** The callbacks received ("postLoad", "preStore", "preClear", "preDelete"); not persistent. */
    public static final List events = new ArrayList();

    /**
     * Field number 0; street is 1, in the order of jdoFieldNames.
     */
    private String city;
    private String street;

    public Address() {
    }

    public Address(String street, String city) {
        // These writes go through the setters, but with no manager attached they store directly
        // and record no event.
        jdoSetstreet(this, street);
        jdoSetcity(this, city);
    }

    public String getCity() { return jdoGetcity(this); }
    public void setCity(String city) { jdoSetcity(this, city); }
    public String getStreet() { return jdoGetstreet(this); }
    public void setStreet(String street) { jdoSetstreet(this, street); }

    /**
     * Each callback only appends its name, so a callback that runs twice appears twice in events.
     */
    public void jdoPostLoad() { events.add("postLoad"); }
    public void jdoPreStore() { events.add("preStore"); }
    public void jdoPreClear() { events.add("preClear"); }
    public void jdoPreDelete() { events.add("preDelete"); }

    // ---- added by the enhancer ----

    protected transient StateManager jdoStateManager;
    /**
     * READ_WRITE_OK lets an Address without a manager read and write its fields directly.
     */
    protected transient byte jdoFlags = READ_WRITE_OK;

    private static final int jdoInheritedFieldCount = 0;
    private static final String[] jdoFieldNames = {"city", "street"};
    private static final Class[] jdoFieldTypes = {String.class, String.class};
    /**
     * Both fields are checked on read and write, matching the jdoFlags tests in the accessors.
     */
    private static final byte[] jdoFieldFlags = {CHECK_READ | CHECK_WRITE | SERIALIZABLE,
        CHECK_READ | CHECK_WRITE | SERIALIZABLE};
    private static final Class jdoPersistenceCapableSuperclass = null;

    static {
        // Runs once at class load; building the prototype new Address() records no callback.
        JDOImplHelper.registerClass(Address.class, jdoFieldNames, jdoFieldTypes, jdoFieldFlags,
            jdoPersistenceCapableSuperclass, new Address());
    }

    protected static int jdoGetManagedFieldCount() {
        // 0 inherited + 2 declared = 2, so the valid field numbers run from 0 to 1.
        return jdoInheritedFieldCount + jdoFieldNames.length;
    }

    static String jdoGetcity(Address x) {
        // Only with positive flags (LOAD_REQUIRED), an attached manager and city unloaded does the
        // manager supply the value, given the current one.
        if (x.jdoFlags > 0 && x.jdoStateManager != null && !x.jdoStateManager.isLoaded(x, jdoInheritedFieldCount + 0))
            return x.jdoStateManager.getStringField(x, jdoInheritedFieldCount + 0, x.city);
        return x.city;
    }

    static void jdoSetcity(Address x, String v) {
        // Any flags other than READ_WRITE_OK, with a manager present, send the old and the new
        // value to it.
        if (x.jdoFlags != READ_WRITE_OK && x.jdoStateManager != null)
            x.jdoStateManager.setStringField(x, jdoInheritedFieldCount + 0, x.city, v);
        else
            x.city = v;
    }

    static String jdoGetstreet(Address x) {
        // Same test as for city, with field number 1.
        if (x.jdoFlags > 0 && x.jdoStateManager != null && !x.jdoStateManager.isLoaded(x, jdoInheritedFieldCount + 1))
            return x.jdoStateManager.getStringField(x, jdoInheritedFieldCount + 1, x.street);
        return x.street;
    }

    static void jdoSetstreet(Address x, String v) {
        // Writes directly when the flags are READ_WRITE_OK or no manager is attached.
        if (x.jdoFlags != READ_WRITE_OK && x.jdoStateManager != null)
            x.jdoStateManager.setStringField(x, jdoInheritedFieldCount + 1, x.street, v);
        else
            x.street = v;
    }

    public void jdoReplaceField(int fieldNumber) {
        // fieldNumber minus the inherited count gives the local index; with 0 inherited, the two
        // numbers are the same.
        switch (fieldNumber - jdoInheritedFieldCount) {
            case 0: city = jdoStateManager.replacingStringField(this, fieldNumber); break;
            case 1: street = jdoStateManager.replacingStringField(this, fieldNumber); break;
            default: throw new IllegalArgumentException("fieldNumber " + fieldNumber);
        }
    }

    /**
     * Hands the current value of the requested field to the manager; an unknown number throws.
     */
    public void jdoProvideField(int fieldNumber) {
        switch (fieldNumber - jdoInheritedFieldCount) {
            case 0: jdoStateManager.providedStringField(this, fieldNumber, city); break;
            case 1: jdoStateManager.providedStringField(this, fieldNumber, street); break;
            default: throw new IllegalArgumentException("fieldNumber " + fieldNumber);
        }
    }

    /**
     * Helper for jdoCopyFields: copies the raw field and bypasses the manager; an unknown number
     * throws.
     */
    protected final void jdoCopyField(Address other, int fieldNumber) {
        switch (fieldNumber - jdoInheritedFieldCount) {
            case 0: city = other.city; break;
            case 1: street = other.street; break;
            default: throw new IllegalArgumentException("fieldNumber " + fieldNumber);
        }
    }

    public void jdoCopyFields(Object pc, int[] fieldNumbers) {
        Address other = (Address) pc;
        // Both checks run before any copy, so a mismatch leaves this instance unchanged; with
        // numbers {0, 5}, city is copied and then 5 throws.
        if (jdoStateManager == null) throw new IllegalStateException("jdoStateManager is null");
        if (other.jdoStateManager != jdoStateManager) throw new IllegalArgumentException("other has another state manager");
        for (int i = 0; i < fieldNumbers.length; i++) jdoCopyField(other, fieldNumbers[i]);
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
     * Synchronized per instance; a present manager decides its replacement, while a first one is
     * installed directly along with LOAD_REQUIRED.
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
        Address pc = new Address();
        // LOAD_REQUIRED sends later reads and writes through sm.
        pc.jdoFlags = LOAD_REQUIRED;
        pc.jdoStateManager = sm;
        return pc;
    }

    public PersistenceCapable jdoNewInstance(StateManager sm, Object oid) {
        Address pc = (Address) jdoNewInstance(sm);
        // Calls the empty protected jdoCopyKeyFieldsFromObjectId, so the oid leaves the new
        // instance unchanged.
        pc.jdoCopyKeyFieldsFromObjectId(oid);
        return pc;
    }

    // datastore identity: no key fields, no object id class
    public Object jdoNewObjectIdInstance() { return null; }
    /**
     * Under datastore identity there are no key fields, so these return null or do nothing.
     */
    public Object jdoNewObjectIdInstance(String str) { return null; }
    public void jdoCopyKeyFieldsToObjectId(Object oid) { }
    public void jdoCopyKeyFieldsToObjectId(ObjectIdFieldSupplier fs, Object oid) { }
    public void jdoCopyKeyFieldsFromObjectId(ObjectIdFieldConsumer fc, Object oid) { }
    protected void jdoCopyKeyFieldsFromObjectId(Object oid) { }

    public final PersistenceManager jdoGetPersistenceManager() {
        // These return null or false whenever no manager is attached.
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
    /**
     * With no manager attached, the call does nothing.
     */
    public final void jdoMakeDirty(String fieldName) {
        if (jdoStateManager != null) jdoStateManager.makeDirty(this, fieldName);
    }
}
