/*
 * A hand-enhanced persistent class whose five managed fields are numbered 0 to 4 in jdoFieldNames
 * order: address, age, name, nicknames, scores. Each getter and setter goes through a static
 * jdoGet/jdoSet accessor that either uses the field or defers to the attached StateManager. Age
 * and name consult jdoFlags first, while address, nicknames and scores defer whenever a manager is
 * attached. The manager moves values in and out by field number through jdoReplaceField and
 * jdoProvideField and drives jdoFlags and the manager reference. With no manager attached, the
 * instance behaves as a plain object, and field numbers in accessors, arrays and switches must
 * stay in step.
 */
package com.valbedor.lido.testmodel;

import java.util.List;
import java.util.Map;

import javax.jdo.PersistenceManager;
import javax.jdo.spi.JDOImplHelper;
import javax.jdo.spi.PersistenceCapable;
import javax.jdo.spi.StateManager;

/**
 * A persistent class of the test model, enhanced by hand as a JDO 1.0 enhancer writes it
 * (datastore identity): simple fields in the default fetch group (checked access), a reference,
 * a collection and a map outside it (mediated access). See testmodel.jdo.
 */
public class Person implements PersistenceCapable {
    private Address address;
    private int age;
    private String name;
    private List nicknames;
    private Map scores;

    public Person() {
    }

    /**
     * No manager is attached yet, so both setters store directly.
     */
    public Person(String name, int age) {
        jdoSetname(this, name);
        jdoSetage(this, age);
    }

    public Address getAddress() { return jdoGetaddress(this); }
    public void setAddress(Address address) { jdoSetaddress(this, address); }
    public int getAge() { return jdoGetage(this); }
    public void setAge(int age) { jdoSetage(this, age); }
    public String getName() { return jdoGetname(this); }
    public void setName(String name) { jdoSetname(this, name); }
    /** Elements are Strings. */
    public List getNicknames() { return jdoGetnicknames(this); }
    public void setNicknames(List nicknames) { jdoSetnicknames(this, nicknames); }
    /** String keys, Integer values. */
    public Map getScores() { return jdoGetscores(this); }
    public void setScores(Map scores) { jdoSetscores(this, scores); }

    // ---- added by the enhancer ----

    protected transient StateManager jdoStateManager;
    /**
     * Read by Employee's accessors too. READ_WRITE_OK at start keeps checked access on the fields
     * themselves until jdoReplaceStateManager or jdoReplaceFlags changes it.
     */
    protected transient byte jdoFlags = READ_WRITE_OK;

    /**
     * There is no persistent superclass, so numbering starts at 0. Employee reads the total
     * through jdoGetManagedFieldCount and starts its own fields at 5.
     */
    private static final int jdoInheritedFieldCount = 0;
    private static final String[] jdoFieldNames = {"address", "age", "name", "nicknames", "scores"};
    private static final Class[] jdoFieldTypes = {Address.class, int.class, String.class, List.class, Map.class};
    /**
     * Mediated fields (address, nicknames, scores) have accessors that ignore jdoFlags; checked
     * fields (age, name) have accessors that consult it.
     */
    private static final byte[] jdoFieldFlags = {
        MEDIATE_READ | MEDIATE_WRITE | SERIALIZABLE,
        CHECK_READ | CHECK_WRITE | SERIALIZABLE,
        CHECK_READ | CHECK_WRITE | SERIALIZABLE,
        MEDIATE_READ | MEDIATE_WRITE | SERIALIZABLE,
        MEDIATE_READ | MEDIATE_WRITE | SERIALIZABLE};
    private static final Class jdoPersistenceCapableSuperclass = null;

    static {
        // Runs after the static arrays above are set.
        JDOImplHelper.registerClass(Person.class, jdoFieldNames, jdoFieldTypes, jdoFieldFlags,
            jdoPersistenceCapableSuperclass, new Person());
    }

    protected static int jdoGetManagedFieldCount() {
        return jdoInheritedFieldCount + jdoFieldNames.length;
    }

    /**
     * Mediated read: with a manager attached, the manager is asked whenever field 0 is not loaded,
     * whatever jdoFlags holds, and receives the current field value.
     */
    static Address jdoGetaddress(Person x) {
        if (x.jdoStateManager != null && !x.jdoStateManager.isLoaded(x, jdoInheritedFieldCount + 0))
            return (Address) x.jdoStateManager.getObjectField(x, jdoInheritedFieldCount + 0, x.address);
        return x.address;
    }

    static void jdoSetaddress(Person x, Address v) {
        // Mediated write: any attached manager receives the old and new value; the field is set
        // here only when there is no manager.
        if (x.jdoStateManager != null)
            x.jdoStateManager.setObjectField(x, jdoInheritedFieldCount + 0, x.address, v);
        else
            x.address = v;
    }

    static int jdoGetage(Person x) {
        // Checked read: the manager is asked only when jdoFlags is positive, a manager is attached
        // and field 1 is not loaded.
        if (x.jdoFlags > 0 && x.jdoStateManager != null && !x.jdoStateManager.isLoaded(x, jdoInheritedFieldCount + 1))
            return x.jdoStateManager.getIntField(x, jdoInheritedFieldCount + 1, x.age);
        return x.age;
    }

    static void jdoSetage(Person x, int v) {
        // Checked write: with READ_WRITE_OK, or with no manager, the value is stored directly.
        if (x.jdoFlags != READ_WRITE_OK && x.jdoStateManager != null)
            x.jdoStateManager.setIntField(x, jdoInheritedFieldCount + 1, x.age, v);
        else
            x.age = v;
    }

    static String jdoGetname(Person x) {
        if (x.jdoFlags > 0 && x.jdoStateManager != null && !x.jdoStateManager.isLoaded(x, jdoInheritedFieldCount + 2))
            return x.jdoStateManager.getStringField(x, jdoInheritedFieldCount + 2, x.name);
        return x.name;
    }

    static void jdoSetname(Person x, String v) {
        if (x.jdoFlags != READ_WRITE_OK && x.jdoStateManager != null)
            x.jdoStateManager.setStringField(x, jdoInheritedFieldCount + 2, x.name, v);
        else
            x.name = v;
    }

    /**
     * Same mediated pattern as address, for field 3; with a manager attached, the List returned is
     * the one the manager gives back.
     */
    static List jdoGetnicknames(Person x) {
        if (x.jdoStateManager != null && !x.jdoStateManager.isLoaded(x, jdoInheritedFieldCount + 3))
            return (List) x.jdoStateManager.getObjectField(x, jdoInheritedFieldCount + 3, x.nicknames);
        return x.nicknames;
    }

    static void jdoSetnicknames(Person x, List v) {
        if (x.jdoStateManager != null)
            x.jdoStateManager.setObjectField(x, jdoInheritedFieldCount + 3, x.nicknames, v);
        else
            x.nicknames = v;
    }

    static Map jdoGetscores(Person x) {
        if (x.jdoStateManager != null && !x.jdoStateManager.isLoaded(x, jdoInheritedFieldCount + 4))
            return (Map) x.jdoStateManager.getObjectField(x, jdoInheritedFieldCount + 4, x.scores);
        return x.scores;
    }

    static void jdoSetscores(Person x, Map v) {
        if (x.jdoStateManager != null)
            x.jdoStateManager.setObjectField(x, jdoInheritedFieldCount + 4, x.scores, v);
        else
            x.scores = v;
    }

    /**
     * The manager pushes values in through this method, which requires an attached manager.
     * Numbers follow jdoFieldNames, so 2 sets name. Any other number, including Employee's 5,
     * throws IllegalArgumentException, so subclasses must handle their own numbers before
     * delegating.
     */
    public void jdoReplaceField(int fieldNumber) {
        switch (fieldNumber - jdoInheritedFieldCount) {
            case 0: address = (Address) jdoStateManager.replacingObjectField(this, fieldNumber); break;
            case 1: age = jdoStateManager.replacingIntField(this, fieldNumber); break;
            case 2: name = jdoStateManager.replacingStringField(this, fieldNumber); break;
            case 3: nicknames = (List) jdoStateManager.replacingObjectField(this, fieldNumber); break;
            case 4: scores = (Map) jdoStateManager.replacingObjectField(this, fieldNumber); break;
            default: throw new IllegalArgumentException("fieldNumber " + fieldNumber);
        }
    }

    /**
     * The reverse of jdoReplaceField: hands each raw field value to the manager, bypassing the
     * accessors.
     */
    public void jdoProvideField(int fieldNumber) {
        switch (fieldNumber - jdoInheritedFieldCount) {
            case 0: jdoStateManager.providedObjectField(this, fieldNumber, address); break;
            case 1: jdoStateManager.providedIntField(this, fieldNumber, age); break;
            case 2: jdoStateManager.providedStringField(this, fieldNumber, name); break;
            case 3: jdoStateManager.providedObjectField(this, fieldNumber, nicknames); break;
            case 4: jdoStateManager.providedObjectField(this, fieldNumber, scores); break;
            default: throw new IllegalArgumentException("fieldNumber " + fieldNumber);
        }
    }

    /**
     * Copies references, so after copying 3 or 4 both instances share one List or Map.
     */
    protected final void jdoCopyField(Person other, int fieldNumber) {
        switch (fieldNumber - jdoInheritedFieldCount) {
            case 0: address = other.address; break;
            case 1: age = other.age; break;
            case 2: name = other.name; break;
            case 3: nicknames = other.nicknames; break;
            case 4: scores = other.scores; break;
            default: throw new IllegalArgumentException("fieldNumber " + fieldNumber);
        }
    }

    /**
     * Both instances must share this instance's non-null manager. Fields are copied in array
     * order, and an empty array copies nothing.
     */
    public void jdoCopyFields(Object pc, int[] fieldNumbers) {
        Person other = (Person) pc;
        if (jdoStateManager == null) throw new IllegalStateException("jdoStateManager is null");
        if (other.jdoStateManager != jdoStateManager) throw new IllegalArgumentException("other has another state manager");
        for (int i = 0; i < fieldNumbers.length; i++) jdoCopyField(other, fieldNumbers[i]);
    }

    public final void jdoReplaceFields(int[] fieldNumbers) {
        // jdoReplaceField is virtual, so for an Employee this loop also reaches field 5; the same
        // holds for jdoProvideFields.
        for (int i = 0; i < fieldNumbers.length; i++) jdoReplaceField(fieldNumbers[i]);
    }

    public final void jdoProvideFields(int[] fieldNumbers) {
        for (int i = 0; i < fieldNumbers.length; i++) jdoProvideField(fieldNumbers[i]);
    }

    public final void jdoReplaceFlags() {
        // Without a manager the flags stay as they are.
        if (jdoStateManager != null) jdoFlags = jdoStateManager.replacingFlags(this);
    }

    /**
     * Synchronized on the instance so concurrent attachments are serialized. An attached manager
     * returns the new reference through replacingStateManager. A first attachment takes sm as
     * given and sets LOAD_REQUIRED.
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
        // Creates a Person already attached to sm with LOAD_REQUIRED, skipping
        // jdoReplaceStateManager.
        Person pc = new Person();
        pc.jdoFlags = LOAD_REQUIRED;
        pc.jdoStateManager = sm;
        return pc;
    }

    public PersistenceCapable jdoNewInstance(StateManager sm, Object oid) {
        // The protected jdoCopyKeyFieldsFromObjectId below is empty, so oid sets no fields.
        Person pc = (Person) jdoNewInstance(sm);
        pc.jdoCopyKeyFieldsFromObjectId(oid);
        return pc;
    }

    // datastore identity: no key fields, no object id class
    public Object jdoNewObjectIdInstance() { return null; }
    public Object jdoNewObjectIdInstance(String str) { return null; }
    public void jdoCopyKeyFieldsToObjectId(Object oid) { }
    public void jdoCopyKeyFieldsToObjectId(ObjectIdFieldSupplier fs, Object oid) { }
    public void jdoCopyKeyFieldsFromObjectId(ObjectIdFieldConsumer fc, Object oid) { }
    protected void jdoCopyKeyFieldsFromObjectId(Object oid) { }

    /**
     * These status methods answer null or false while no manager is attached; otherwise they ask
     * the manager about this instance.
     */
    public final PersistenceManager jdoGetPersistenceManager() {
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
        // Without a manager this does nothing, whatever fieldName holds.
        if (jdoStateManager != null) jdoStateManager.makeDirty(this, fieldName);
    }
}
