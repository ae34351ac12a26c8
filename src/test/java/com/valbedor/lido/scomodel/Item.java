/*
 * Gives Item the JDO PersistenceCapable protocol, with the integer id as its application-identity
 * key, copied to and from ItemKey. The public getters and setters call static jdoGet/jdoSet
 * methods, which touch the field directly unless a state manager is attached and jdoFlags calls
 * for it. The state manager loads and stores values through jdoReplaceField and jdoProvideField,
 * which map a field number to a field (0 is id, 1 is name). It attaches itself through
 * jdoReplaceStateManager. The static initializer registers the field metadata and a prototype
 * instance with JDOImplHelper when the class loads.
 */
package com.valbedor.lido.scomodel;

import javax.jdo.PersistenceManager;
import javax.jdo.spi.JDOImplHelper;
import javax.jdo.spi.PersistenceCapable;
import javax.jdo.spi.StateManager;

/**
 * A persistent class with application identity (key class ItemKey), enhanced by hand as a JDO 1.0
 * enhancer writes it: the key field id and name in the default fetch group.
 */
public class Item implements PersistenceCapable {
    /**
     * Key field, field number 0; it has no mediated setter, so it is written only by the
     * constructor, jdoReplaceField, jdoCopyFields and jdoCopyKeyFieldsFromObjectId.
     */
    private int id;
    private String name;

    public Item() {
    }

    public Item(int id, String name) {
        this.id = id;
        // On a new object the state manager is still null, so jdoSetname stores the value
        // directly.
        jdoSetname(this, name);
    }

    /**
     * The public accessors never touch the fields themselves, so an attached state manager can
     * step in on each read and write.
     */
    public int getId() { return jdoGetid(this); }
    public String getName() { return jdoGetname(this); }
    public void setName(String name) { jdoSetname(this, name); }

    // ---- added by the enhancer ----

    protected transient StateManager jdoStateManager;
    /**
     * Starts at READ_WRITE_OK, so an instance without a manager reads and writes its fields
     * directly; jdoReplaceStateManager and jdoNewInstance set LOAD_REQUIRED, and jdoReplaceFlags
     * takes whatever the manager returns.
     */
    protected transient byte jdoFlags = READ_WRITE_OK;

    private static final int jdoInheritedFieldCount = 0;
    private static final String[] jdoFieldNames = {"id", "name"};
    private static final Class[] jdoFieldTypes = {int.class, String.class};
    /**
     * Both fields are CHECK_READ and CHECK_WRITE, which the jdoFlags tests in the accessors carry
     * out; the order of these arrays fixes the field numbers.
     */
    private static final byte[] jdoFieldFlags = {CHECK_READ | CHECK_WRITE | SERIALIZABLE,
        CHECK_READ | CHECK_WRITE | SERIALIZABLE};
    private static final Class jdoPersistenceCapableSuperclass = null;

    static {
        // Runs once at class load; the prototype new Item() has no state manager.
        JDOImplHelper.registerClass(Item.class, jdoFieldNames, jdoFieldTypes, jdoFieldFlags,
            jdoPersistenceCapableSuperclass, new Item());
    }

    protected static int jdoGetManagedFieldCount() {
        // 0 inherited plus 2 declared gives 2, so the valid field numbers are 0 and 1.
        return jdoInheritedFieldCount + jdoFieldNames.length;
    }

    static int jdoGetid(Item x) {
        // Asks the state manager only when jdoFlags is positive (LOAD_REQUIRED), a manager is
        // attached and it reports field 0 unloaded; the manager gets the current value and returns
        // the one to use.
        if (x.jdoFlags > 0 && x.jdoStateManager != null && !x.jdoStateManager.isLoaded(x, jdoInheritedFieldCount + 0))
            return x.jdoStateManager.getIntField(x, jdoInheritedFieldCount + 0, x.id);
        return x.id;
    }

    static String jdoGetname(Item x) {
        if (x.jdoFlags > 0 && x.jdoStateManager != null && !x.jdoStateManager.isLoaded(x, jdoInheritedFieldCount + 1))
            return x.jdoStateManager.getStringField(x, jdoInheritedFieldCount + 1, x.name);
        return x.name;
    }

    static void jdoSetname(Item x, String v) {
        // Any flag other than READ_WRITE_OK, with a manager present, hands it both the old and the
        // new value; otherwise the field is set directly.
        if (x.jdoFlags != READ_WRITE_OK && x.jdoStateManager != null)
            x.jdoStateManager.setStringField(x, jdoInheritedFieldCount + 1, x.name, v);
        else
            x.name = v;
    }

    public void jdoReplaceField(int fieldNumber) {
        // Subtracting the inherited count gives this class's local index; with 0 inherited,
        // fieldNumber 1 selects name and 2 throws.
        switch (fieldNumber - jdoInheritedFieldCount) {
            case 0: id = jdoStateManager.replacingIntField(this, fieldNumber); break;
            case 1: name = jdoStateManager.replacingStringField(this, fieldNumber); break;
            default: throw new IllegalArgumentException("fieldNumber " + fieldNumber);
        }
    }

    public void jdoProvideField(int fieldNumber) {
        switch (fieldNumber - jdoInheritedFieldCount) {
            case 0: jdoStateManager.providedIntField(this, fieldNumber, id); break;
            case 1: jdoStateManager.providedStringField(this, fieldNumber, name); break;
            default: throw new IllegalArgumentException("fieldNumber " + fieldNumber);
        }
    }

    public void jdoCopyFields(Object pc, int[] fieldNumbers) {
        Item other = (Item) pc;
        // Both instances must share one non-null manager; the values are then copied raw, with no
        // mediation.
        if (jdoStateManager == null) throw new IllegalStateException("jdoStateManager is null");
        if (other.jdoStateManager != jdoStateManager) throw new IllegalArgumentException("other has another state manager");
        for (int i = 0; i < fieldNumbers.length; i++) {
            switch (fieldNumbers[i] - jdoInheritedFieldCount) {
                case 0: id = other.id; break;
                case 1: name = other.name; break;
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
     * Synchronized on this instance. A present manager decides its replacement, and its answer is
     * stored; a first manager is taken as given, and LOAD_REQUIRED makes later reads ask it.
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
        Item pc = new Item();
        // LOAD_REQUIRED sends the accessors through sm until it replaces the flags.
        pc.jdoFlags = LOAD_REQUIRED;
        pc.jdoStateManager = sm;
        return pc;
    }

    public PersistenceCapable jdoNewInstance(StateManager sm, Object oid) {
        Item pc = (Item) jdoNewInstance(sm);
        // Fills id from the key; an oid that is not an ItemKey throws ClassCastException.
        pc.jdoCopyKeyFieldsFromObjectId(oid);
        return pc;
    }

    // application identity: the key field id, object id class ItemKey
    public Object jdoNewObjectIdInstance() { return new ItemKey(); }
    /**
     * ItemKey parses str with Integer.parseInt: "42" gives id 42, and a non-numeric string throws
     * NumberFormatException.
     */
    public Object jdoNewObjectIdInstance(String str) { return new ItemKey(str); }
    public void jdoCopyKeyFieldsToObjectId(Object oid) { ((ItemKey) oid).id = id; }
    public void jdoCopyKeyFieldsToObjectId(ObjectIdFieldSupplier fs, Object oid) {
        ((ItemKey) oid).id = fs.fetchIntField(jdoInheritedFieldCount + 0);
    }
    public void jdoCopyKeyFieldsFromObjectId(ObjectIdFieldConsumer fc, Object oid) {
        // Hands the key value to the consumer as field 0 instead of writing id itself.
        fc.storeIntField(jdoInheritedFieldCount + 0, ((ItemKey) oid).id);
    }
    protected void jdoCopyKeyFieldsFromObjectId(Object oid) { id = ((ItemKey) oid).id; }

    public final PersistenceManager jdoGetPersistenceManager() {
        // With no state manager there is no manager, object id or lifecycle state, so these
        // methods return null or false.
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
