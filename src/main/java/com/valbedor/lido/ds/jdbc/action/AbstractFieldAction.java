/*
 * Connects the per-field callbacks of a persistence-capable instance to a JDBC store for one
 * mapped class, keeping field values in the field mappers rather than in this class. The
 * constructor splits the mapped fields into simple and non-simple mapper arrays, and initialize
 * must then run to bind the store and field supplier before any store call. Write callbacks put
 * each value into its field's mapper and append that mapper to a dirty list; read callbacks return
 * what the mapper holds. Schedule methods record an object id, instance and pending action that
 * flushPending, also reached through clearState, carries out after prepareFields; storeFields and
 * fetchFields reach the store at once instead.
 */
package com.valbedor.lido.ds.jdbc.action;

import com.valbedor.lido.ds.jdbc.JdbcStoreManager;
import com.valbedor.lido.ds.mapping.MemberMapping;
import com.valbedor.lido.ds.fieldmanager.KeyFieldManager;
import com.valbedor.lido.ds.mapper.SimpleFieldMapper;
import com.valbedor.lido.ds.mapper.FieldMapper;
import com.valbedor.lido.ds.mapper.ManyFieldMapper;
import com.valbedor.lido.internal.BasePersistenceManager;
import com.valbedor.lido.internal.context.AbstractFieldManager;

import java.util.ArrayList;

import javax.jdo.JDOFatalInternalException;
import javax.jdo.spi.PersistenceCapable;

/**
 * Common field logic
 * Set field values when these are provided by the implementation
 * fetch field values
 */
public abstract class AbstractFieldAction extends AbstractFieldManager {
    /* field flush strategy */
    private static final int ACTION_UPDATE = 2;
    /**
     * The action codes only need to be distinct; flushPending switches on them and throws
     * JDOFatalInternalException for any other value left in pendingAction.
     */
    private static final int ACTION_INSERT = 1;
    private static final int ACTION_NONE = -1;
    private static final int ACTION_FLUSH_DIRTY = 3;
    // pending action
    protected int pendingAction = ACTION_NONE;
    // object id and instance of the pending action
    protected Object objectId;
    /**
     * Instance the current or pending action works on; flushPending and storeFields set it back to
     * null when they finish.
     */
    protected PersistenceCapable pc;
    /**
     * Taken from classMetadata.getValues() on every initialize call and null before the first one;
     * every store call and prepareFields passes it along.
     */
    protected KeyFieldManager fieldSupplier;
    private MemberMapping classMetadata;
    /**
     * Set by the first initialize call only; fetchFields, fetchAllFields, flushPending and
     * findObjectById call it directly, bypassing the flush handler.
     */
    private JdbcStoreManager jdbcOps;
    // entity class name
    private String className;
    /**
     * Set only after initializeFor returns, so if initializeFor throws, the flag stays false and
     * the next initialize call tries again.
     */
    private boolean initialized = false;

    // field metadata
    private FieldMapper[] fieldMetadata;

    // static field lists segregated
    // by fields that are in the key (key fields) and
    // all other fields (non-key column fields)
    private SimpleFieldMapper[] keyFields;
    private ManyFieldMapper[] otherFields;

    // selected fields on flushes
    private SimpleFieldMapper[] selectedKeyFields;
    /**
     * Chosen by the latest storeFields call: the full static arrays when cascading, otherwise
     * fresh arrays built by partitionFields from the listed field numbers.
     */
    private ManyFieldMapper[] selectedOtherFields;

    // field lists that are used while building
    // key and non-key fields
    private ArrayList keyFieldList;
    /**
     * Scratch lists for building mapper arrays; partitionFields clears them before each use, so
     * entries left from an earlier call do no harm.
     */
    private ArrayList otherFieldList;

    // list of modified fields
    private FieldMapper[] dirtyFields;
    /**
     * Number of filled entries in dirtyFields; each provided* call appends at this index, and
     * after construction only scheduleUpdate and scheduleDirtyFlush reset it to zero.
     */
    private int dirtyCount;

    // flush handlers
    private JdbcFieldFlusher jdbcHandler;
    /**
     * Both flushers are built once per action; handler points at one of them, and storeFields is
     * the only caller that goes through it.
     */
    private NoOpFieldFlusher noOpHandler;
    // current field update implementation
    private FieldFlusher handler;

    /**
     * The mapped field array is read and split here, so the mapper arrays stay fixed for the life
     * of the action; the JDBC flusher starts as the active handler but has no store until
     * initialize sets one.
     */
    protected AbstractFieldAction(BasePersistenceManager ctx, MemberMapping meta) {
        super(ctx);
        className = meta.getName();
        fieldMetadata = meta.getMappedFields();
        classMetadata = meta;
        pc = null;

        jdbcHandler = new JdbcFieldFlusher();
        handler = jdbcHandler;
        noOpHandler = new NoOpFieldFlusher();

        buildFieldLists();
    }

    /**
     * Only the first call stores jdbcOps and runs initializeFor, but every call re-reads the field
     * supplier and points the JDBC flusher at the store passed in, so a later call with another
     * store retargets storeFields and not the direct store calls.
     */
    public void initialize(Class stateClass, JdbcStoreManager jdbcOps) {
        if (!initialized) {
            this.jdbcOps = jdbcOps;
            initializeFor(stateClass);

            initialized = true;
        }
        fieldSupplier = classMetadata.getValues();
        jdbcHandler.setTarget(jdbcOps);
    }

    /**
     * storeFields still runs prepareFields with this handler, so key values are prepared even
     * though nothing is written.
     */
    public void useNoOpHandler() {
        handler = noOpHandler;
    }

    public void useDefaultHandler() {
        handler = jdbcHandler;
    }

    // using the field metadata, build 2 arrays of
    // key (ie. in primary key) and non-key fields
    private void buildFieldLists() {
        // Both lists are presized to the field count, the most either can hold; unmapped fields
        // join neither array but stay in fieldMetadata, so field numbers still index it directly.
        keyFieldList = new ArrayList(fieldMetadata.length);
        otherFieldList = new ArrayList(fieldMetadata.length);

        for (int i = 0; i < fieldMetadata.length; i++) {
            FieldMapper colRef = fieldMetadata[i];
            if (colRef.isMapped()) {
                // isSimple alone decides the side: with five fields where field 2 is unmapped,
                // fields 0 and 3 simple and fields 1 and 4 not, keyFields holds the mappers of 0
                // and 3 and otherFields those of 1 and 4.
                if (colRef.isSimple()) {
                    keyFieldList.add(colRef);
                }
                else {
                    otherFieldList.add(colRef);
                }
            }
        }

        keyFields = (SimpleFieldMapper[]) keyFieldList
                .toArray(new SimpleFieldMapper[keyFieldList.size()]);
        otherFields = (ManyFieldMapper[]) otherFieldList
                .toArray(new ManyFieldMapper[otherFieldList.size()]);

        // create a dirty field array equal to the number of known fields
        // in a class, fields are copied into this array as their
        // state is provided.
        dirtyFields = new FieldMapper[fieldMetadata.length];
        dirtyCount = 0;

        // reset the working lists for later reuse
        keyFieldList.clear();
        otherFieldList.clear();
    }

    // public field accessors
    public ManyFieldMapper[] getOtherFields() {
        return otherFields;
    }

    public SimpleFieldMapper[] getKeyFields() {
        return keyFields;
    }

    public MemberMapping getClassMetadata() {
        return classMetadata;
    }

    public PersistenceCapable.ObjectIdFieldSupplier getFieldSupplier() {
        return fieldSupplier;
    }

    /**
     * flushPending later calls persistRecord with only the field supplier and class mapping, so
     * the dirty list filled after this call is not passed to the store.
     */
    public void scheduleUpdate(Object oid, PersistenceCapable pc) {
        dirtyCount = 0;
        objectId = oid;
        this.pc = pc;
        pendingAction = ACTION_UPDATE;
    }

    /**
     * Writes immediately instead of scheduling: pendingAction becomes ACTION_NONE, so an action
     * scheduled earlier is dropped and a following flushPending does nothing.
     */
    public void storeFields(Object oid, PersistenceCapable pc,
                            int[] fields, boolean cascade) {
        objectId = oid;
        this.pc = pc;
        pendingAction = ACTION_NONE;

        if (cascade) {
            // if cascade is set, then all key and non-key
            // fields are flushed, otherwise only the listed fields
            selectedKeyFields = keyFields;
            selectedOtherFields = otherFields;
        }
        else {
            // sort out the listed key and non-key fields
            partitionFields(fields);
        }


        // prepareFields must come before the flush so key values from objectId and pc are in the
        // field supplier; afterwards pc is cleared while objectId keeps its value.
        prepareFields();
        handler.flushFields(fieldSupplier, classMetadata,
                selectedKeyFields, selectedOtherFields);

        this.pc = null;
    }

    public void refreshState(boolean isDirty) {
        // nothing to do
    }

    /**
     * Splits only the requested field numbers, into local lists so the arrays selected by
     * storeFields stay untouched, passes them with the field supplier to insertRecord, then reads
     * each requested value back from its mapper.
     */
    public Object[] fetchFields(Object oid, PersistenceCapable stateManager,
                                int[] fields) {
        ArrayList keyList = new ArrayList(fields.length);
        ArrayList otherList = new ArrayList(fields.length);

        for (int i = 0; i < fields.length; i++) {
            FieldMapper colRef = fieldMetadata[fields[i]];

            if (colRef.isSimple()) {
                keyList.add(colRef);
            }
            else {
                otherList.add(colRef);
            }
        }

        SimpleFieldMapper[] keys = (SimpleFieldMapper[]) keyList
                .toArray(new SimpleFieldMapper[keyList.size()]);
        ManyFieldMapper[] others = (ManyFieldMapper[]) otherList
                .toArray(new ManyFieldMapper[otherList.size()]);

        pc = stateManager;
        objectId = oid;
        prepareFields();
        jdbcOps.insertRecord(fieldSupplier, classMetadata, keys, others);

        // get the bound field values out of the
        // array of column references
        Object[] res = new Object[fieldMetadata.length];
        // The result is indexed by field number, not by request position: with five fields and
        // fields {1, 3}, res has length 5, res[1] and res[3] come from their mappers and the other
        // three stay null.
        for (int i = 0; i < fields.length; i++) {
            int field = fields[i];
            // null goes in as the current value here, whereas replacingObjectField forwards the
            // value its caller gives.
            res[field] = fieldMetadata[field].getObject(super.persistenceContext,
                    super.context, stateManager, field, null);
        }

        return res;
    }

    /**
     * applyRecord gets no field selection, only the supplier and class mapping, after
     * prepareFields has run on the new objectId.
     */
    public void fetchAllFields(Object oid, PersistenceCapable stateManager) {
        objectId = oid;
        prepareFields();
        jdbcOps.applyRecord(fieldSupplier, classMetadata);
    }

    /**
     * Same split as buildFieldLists, but over the caller's field numbers and without an isMapped
     * test, so each listed field is placed by isSimple alone; a number outside fieldMetadata
     * throws ArrayIndexOutOfBoundsException.
     */
    private void partitionFields(int[] fields) {
        keyFieldList.clear();
        otherFieldList.clear();

        for (int i = 0; i < fields.length; i++) {
            FieldMapper colRef = fieldMetadata[fields[i]];

            if (colRef.isSimple()) {
                keyFieldList.add(colRef);
            }
            else {
                otherFieldList.add(colRef);
            }
        }

        selectedKeyFields = (SimpleFieldMapper[]) keyFieldList
                .toArray(new SimpleFieldMapper[keyFieldList.size()]);
        selectedOtherFields = (ManyFieldMapper[]) otherFieldList
                .toArray(new ManyFieldMapper[otherFieldList.size()]);
    }


    /**
     * Each scheduled action runs prepareFields and then one store call: update goes to
     * persistRecord, insert to refreshRecord and a dirty flush to updateFields with dirtyFields
     * and dirtyCount; unless the default branch throws, action and pc are then reset, so a second
     * call does nothing.
     */
    public void flushPending( ) {
        switch (pendingAction) {
            case ACTION_NONE:
                // nothing to do
                break;

            case ACTION_UPDATE:
                prepareFields();
                jdbcOps.persistRecord(fieldSupplier, classMetadata);
                break;

            case ACTION_INSERT:
                prepareFields();
                jdbcOps.refreshRecord(fieldSupplier, classMetadata);
                break;

            case ACTION_FLUSH_DIRTY:
                prepareFields();
                jdbcOps.updateFields(fieldSupplier, classMetadata,
                        dirtyFields, dirtyCount);
                break;

            default:
                throw new JDOFatalInternalException("Illegal action");
        }

        pendingAction = ACTION_NONE;
        pc = null;
    }


    /**
     * Called with no arguments before each store call, so callers must set objectId and pc first;
     * subclasses move key values between them and the field supplier.
     */
    protected abstract void prepareFields();

    /**
     * Resets the dirty list, so only fields provided after this call are handed to updateFields.
     */
    public void scheduleDirtyFlush(Object objectId, PersistenceCapable pc) {
        dirtyCount = 0;
        this.objectId = objectId;
        this.pc = pc;
        pendingAction = ACTION_FLUSH_DIRTY;
    }

    /**
     * Unlike the other schedule calls this leaves dirtyCount alone, so fields provided now are
     * appended after any entries still in dirtyFields.
     */
    public void scheduleInsert(Object objectId, PersistenceCapable pc) {
        this.objectId = objectId;
        this.pc = pc;
        pendingAction = ACTION_INSERT;
    }

    /**
     * The lookup uses only className; objectId plays no part.
     */
    public Object findObjectById() {
        return jdbcOps.lookupCachedObject(className);
    }

    /**
     * Every provided* method takes the same three steps: store the value in the field's mapper,
     * flag it modified and append it to dirtyFields. Providing a field twice appends it twice, and
     * the array holds fieldMetadata.length entries, so more appends between resets throw
     * ArrayIndexOutOfBoundsException.
     */
    public void providedBooleanField(PersistenceCapable pc, int fieldNum,
                                     boolean currentValue) {
        FieldMapper column = fieldMetadata[fieldNum];
        column.setBooleanValue(currentValue);
        column.setModified(true);
        dirtyFields[dirtyCount++] = column;
    }

    public void providedCharField(PersistenceCapable pc, int fieldNum,
                                  char currentValue) {
        FieldMapper column = fieldMetadata[fieldNum];
        column.setCharValue(currentValue);
        column.setModified(true);
        dirtyFields[dirtyCount++] = column;
    }

    public void providedByteField(PersistenceCapable pc, int fieldNum,
                                  byte currentValue) {
        FieldMapper column = fieldMetadata[fieldNum];
        column.setByteValue(currentValue);
        column.setModified(true);
        dirtyFields[dirtyCount++] = column;
    }

    public void providedShortField(PersistenceCapable pc, int fieldNum,
                                   short currentValue) {
        FieldMapper column = fieldMetadata[fieldNum];
        column.setShortValue(currentValue);
        column.setModified(true);
        dirtyFields[dirtyCount++] = column;
    }

    public void providedIntField(PersistenceCapable pc, int fieldNum,
                                 int currentValue) {
        FieldMapper column = fieldMetadata[fieldNum];
        column.setIntValue(currentValue);
        column.setModified(true);
        dirtyFields[dirtyCount++] = column;
    }

    public void providedLongField(PersistenceCapable pc, int fieldNum,
                                  long currentValue) {
        FieldMapper column = fieldMetadata[fieldNum];
        column.setLongValue(currentValue);
        column.setModified(true);
        dirtyFields[dirtyCount++] = column;
    }

    public void providedFloatField(PersistenceCapable pc, int fieldNum,
                                   float currentValue) {
        FieldMapper column = fieldMetadata[fieldNum];
        column.setFloatValue(currentValue);
        column.setModified(true);
        dirtyFields[dirtyCount++] = column;
    }

    public void providedDoubleField(PersistenceCapable pc, int fieldNum,
                                    double currentValue) {
        FieldMapper column = fieldMetadata[fieldNum];
        column.setDoubleValue(currentValue);
        column.setModified(true);
        dirtyFields[dirtyCount++] = column;
    }

    public void providedStringField(PersistenceCapable pc, int fieldNum,
                                    String currentValue) {
        FieldMapper column = fieldMetadata[fieldNum];
        column.setStringValue(currentValue);
        column.setModified(true);
        dirtyFields[dirtyCount++] = column;
    }

    public void providedObjectField(PersistenceCapable pc, int fieldNum,
                                    Object currentValue) {
        FieldMapper column = fieldMetadata[fieldNum];
        // Of the provided* methods, only the object one hands the persistence context to the
        // mapper.
        column.setObject(currentValue, super.persistenceContext);
        column.setModified(true);
        dirtyFields[dirtyCount++] = column;
    }


    /**
     * The replacing* methods ignore pc and return whatever the field's mapper holds at that
     * moment, such as a value stored by an earlier provided* call.
     */
    public boolean replacingBooleanField(Object pc, int fieldNumber) {
        FieldMapper column = fieldMetadata[fieldNumber];
        return column.getBooleanValue();
    }

    public char replacingCharField(Object pc, int fieldNumber) {
        FieldMapper column = fieldMetadata[fieldNumber];
        return column.getCharValue();
    }

    public byte replacingByteField(Object pc, int fieldNumber) {
        FieldMapper column = fieldMetadata[fieldNumber];
        return column.getByteValue();
    }

    public short replacingShortField(Object pc, int fieldNumber) {
        FieldMapper column = fieldMetadata[fieldNumber];
        return column.getShortValue();
    }

    public int replacingIntField(Object pc, int fieldNumber) {
        FieldMapper column = fieldMetadata[fieldNumber];
        return column.getIntValue();
    }

    public long replacingLongField(Object pc, int fieldNumber) {
        FieldMapper column = fieldMetadata[fieldNumber];
        return column.getLongValue();
    }

    public float replacingFloatField(Object pc, int fieldNumber) {
        FieldMapper column = fieldMetadata[fieldNumber];
        return column.getFloatValue();
    }

    public double replacingDoubleField(Object pc, int fieldNumber) {
        FieldMapper column = fieldMetadata[fieldNumber];
        return column.getDoubleValue();
    }

    public String replacingStringField(Object pc, int fieldNumber) {
        FieldMapper column = fieldMetadata[fieldNumber];
        return column.getStringValue();
    }

    /**
     * Only the object read uses the instance: pc is cast to PersistenceCapable and passed with the
     * field number and current value to getObject.
     */
    public Object replacingObjectField(Object pc, int field,
                                       Object currentValue) {
        FieldMapper column = fieldMetadata[field];
        return column.getObject(super.persistenceContext, super.context,
                (PersistenceCapable) pc, field, currentValue);
    }

    //----------------------
    // - AbstractFieldManager: the names the state manager and the flush call
    //----------------------

    public Object createInstance() {
        return findObjectById();
    }

    /**
     * Clearing state carries out the pending action rather than dropping it.
     */
    public void clearState() {
        flushPending();
    }

    public Object[] fetchFieldValues(Object oid, PersistenceCapable instance, int[] fieldIndexes) {
        return fetchFields(oid, instance, fieldIndexes);
    }

    /**
     * refreshState does nothing, so this call has no effect.
     */
    public void setLoaded(boolean loaded) {
        refreshState(loaded);
    }

    /**
     * Provide mode gives no field values: the row goes by its key alone.
     */
    public void provideFields(Object oid, PersistenceCapable instance) {
        scheduleInsert(oid, instance);
    }

    /**
     * Restore mode then provides every field; scheduleUpdate resets the list they are written to.
     */
    public void restoreFields(Object oid, PersistenceCapable instance) {
        scheduleUpdate(oid, instance);
    }

    /**
     * Replace mode then provides the changed fields, which are flushed as the dirty list.
     */
    public void replaceFields(Object oid, PersistenceCapable instance) {
        scheduleDirtyFlush(oid, instance);
    }

    /**
     * The write* methods forward to the matching provided* method, so each call also appends to
     * dirtyFields.
     */
    public void writeObject(PersistenceCapable instance, int index, Object value) {
        providedObjectField(instance, index, value);
    }

    public void writeString(PersistenceCapable instance, int index, String value) {
        providedStringField(instance, index, value);
    }

    public void writeDouble(PersistenceCapable instance, int index, double value) {
        providedDoubleField(instance, index, value);
    }

    public void writeFloat(PersistenceCapable instance, int index, float value) {
        providedFloatField(instance, index, value);
    }

    public void writeLong(PersistenceCapable instance, int index, long value) {
        providedLongField(instance, index, value);
    }

    public void writeInt(PersistenceCapable instance, int index, int value) {
        providedIntField(instance, index, value);
    }

    public void writeShort(PersistenceCapable instance, int index, short value) {
        providedShortField(instance, index, value);
    }

    public void writeByte(PersistenceCapable instance, int index, byte value) {
        providedByteField(instance, index, value);
    }

    public void writeChar(PersistenceCapable instance, int index, char value) {
        providedCharField(instance, index, value);
    }

    public void writeBoolean(PersistenceCapable instance, int index, boolean value) {
        providedBooleanField(instance, index, value);
    }

    /**
     * The read* methods pass oid where the instance is expected; only readObject uses it, by
     * casting it to PersistenceCapable, so there it must be one.
     */
    public Object readObject(Object oid, int index, Object value) {
        return replacingObjectField(oid, index, value);
    }

    public String readString(Object oid, int index) {
        return replacingStringField(oid, index);
    }

    public double readDouble(Object oid, int index) {
        return replacingDoubleField(oid, index);
    }

    public float readFloat(Object oid, int index) {
        return replacingFloatField(oid, index);
    }

    public long readLong(Object oid, int index) {
        return replacingLongField(oid, index);
    }

    public int readInt(Object oid, int index) {
        return replacingIntField(oid, index);
    }

    public short readShort(Object oid, int index) {
        return replacingShortField(oid, index);
    }

    public byte readByte(Object oid, int index) {
        return replacingByteField(oid, index);
    }

    public char readChar(Object oid, int index) {
        return replacingCharField(oid, index);
    }

    public boolean readBoolean(Object oid, int index) {
        return replacingBooleanField(oid, index);
    }
}
