package com.valbedor.lido.ds.jdbc.action;

import com.valbedor.lido.ds.jdbc.JdbcStoreManager;
import com.valbedor.lido.ds.mapping.ClassMapping;
import com.valbedor.lido.ds.mapping.bind.BindContext;
import com.valbedor.lido.ds.mapping.column.Column;
import com.valbedor.lido.ds.mapping.column.ColumnRef;
import com.valbedor.lido.ds.mapping.column.DataColumn;
import com.valbedor.lido.internal.InternalContext;
import com.valbedor.lido.internal.state.BaseStateManager;

import java.util.ArrayList;

import javax.jdo.JDOFatalInternalException;
import javax.jdo.spi.PersistenceCapable;

/**
 * Common field logic
 * Set field values when these are provided by the implementation
 * fetch field values
 */
public abstract class AbstractFieldAction extends BaseStateManager {
    /* field flush strategy */
    private static final int ACTION_UPDATE = 2;
    /**
     * Values of pendingAction. flushPending dispatches on them and throws
     * JDOFatalInternalException for anything else.
     */
    private static final int ACTION_INSERT = 1;
    private static final int ACTION_NONE = -1;
    private static final int ACTION_FLUSH_DIRTY = 3;
    // pending action
    protected int pendingAction = ACTION_NONE;
    // object id and instance of the pending action
    protected Object objectId;
    protected PersistenceCapable pc;
    protected BindContext fieldSupplier;
    private ClassMapping classMetadata;
    private JdbcStoreManager jdbcOps;
    // entity class name
    private String className;
    /**
     * Guards the one-time part of initialize.
     */
    private boolean initialized = false;

    // field metadata
    private ColumnRef[] fieldMetadata;

    // static field lists segregated
    // by fields that are in the key (key fields) and
    // all other fields (non-key column fields)
    private Column[] keyFields;
    private DataColumn[] otherFields;

    // selected fields on flushes
    private Column[] selectedKeyFields;
    private DataColumn[] selectedOtherFields;

    // field lists that are used while building
    // key and non-key fields
    private ArrayList keyFieldList;
    private ArrayList otherFieldList;

    // list of modified fields
    private ColumnRef[] dirtyFields;
    /**
     * Number of valid entries at the front of dirtyFields.
     */
    private int dirtyCount;

    // flush handlers
    private JdbcFieldFlusher jdbcHandler;
    private NoOpFieldFlusher noOpHandler;
    // current field update implementation
    private FieldFlusher handler;

    protected AbstractFieldAction(InternalContext ctx, ClassMapping meta) {
        super(ctx);
        className = meta.getClassName();
        // fieldMetadata must be set before buildFieldLists runs, because that method reads it.
        fieldMetadata = meta.getColumnRefs();
        classMetadata = meta;
        pc = null;

        jdbcHandler = new JdbcFieldFlusher();
        // The JDBC flusher stays the default until useNoOpHandler is called.
        handler = jdbcHandler;
        noOpHandler = new NoOpFieldFlusher();

        buildFieldLists();
    }

    public void initialize(Class stateClass, JdbcStoreManager jdbcOps) {
        // Only the first call stores jdbcOps and runs initClass. Later calls still refresh
        // fieldSupplier and retarget jdbcHandler, so the handler can point at a different manager
        // than the jdbcOps field.
        if (!initialized) {
            this.jdbcOps = jdbcOps;
            initClass(stateClass);

            initialized = true;
        }
        fieldSupplier = classMetadata.getBindContext();
        jdbcHandler.setTarget(jdbcOps);
    }

    public void useNoOpHandler() {
        handler = noOpHandler;
    }

    public void useDefaultHandler() {
        handler = jdbcHandler;
    }

    // using the field metadata, build 2 arrays of
    // key (ie. in primary key) and non-key fields
    private void buildFieldLists() {
        keyFieldList = new ArrayList(fieldMetadata.length);
        otherFieldList = new ArrayList(fieldMetadata.length);

        for (int i = 0; i < fieldMetadata.length; i++) {
            ColumnRef colRef = fieldMetadata[i];
            // Unmapped fields go into neither list.
            if (colRef.isMapped()) {
                if (colRef.isKey()) {
                    keyFieldList.add(colRef);
                }
                else {
                    otherFieldList.add(colRef);
                }
            }
        }

        // Each collected key ColumnRef must be a Column and each other one a DataColumn, or
        // toArray throws ArrayStoreException.
        keyFields = (Column[]) keyFieldList
                .toArray(new Column[keyFieldList.size()]);
        otherFields = (DataColumn[]) otherFieldList
                .toArray(new DataColumn[otherFieldList.size()]);

        // create a dirty field array equal to the number of known fields
        // in a class, fields are copied into this array as their
        // state is provided.
        dirtyFields = new ColumnRef[fieldMetadata.length];
        dirtyCount = 0;

        // reset the working lists for later reuse
        keyFieldList.clear();
        otherFieldList.clear();
    }

    // public field accessors
    public DataColumn[] getOtherFields() {
        return otherFields;
    }

    public Column[] getKeyFields() {
        return keyFields;
    }

    public ClassMapping getClassMetadata() {
        return classMetadata;
    }

    public PersistenceCapable.ObjectIdFieldSupplier getFieldSupplier() {
        return fieldSupplier;
    }

    public void scheduleUpdate(Object oid, PersistenceCapable pc) {
        // Starts a fresh dirty list; scheduleInsert does not reset it.
        dirtyCount = 0;
        objectId = oid;
        this.pc = pc;
        pendingAction = ACTION_UPDATE;
    }

    /**
     * Flushes at once through the current handler instead of waiting for flushPending.
     */
    public void storeFields(Object oid, PersistenceCapable pc,
                            int[] fields, boolean cascade) {
        objectId = oid;
        this.pc = pc;
        // Any action scheduled earlier is dropped and will not run in flushPending.
        pendingAction = ACTION_NONE;

        // Example: with cascade false and fields {0, 3}, only those two columns are split and
        // flushed.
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


        // Binding has to happen before the handler reads fieldSupplier.
        prepareFields();
        handler.flushFields(fieldSupplier, classMetadata,
                selectedKeyFields, selectedOtherFields);

        this.pc = null;
    }

    public void refreshState(boolean isDirty) {
        // nothing to do
    }

    /**
     * Field numbers must lie in 0..fieldMetadata.length-1. Unlike buildFieldLists, this split does
     * not check isMapped.
     */
    public Object[] fetchFields(Object oid, PersistenceCapable stateManager,
                                int[] fields) {
        ArrayList keyList = new ArrayList(fields.length);
        ArrayList otherList = new ArrayList(fields.length);

        for (int i = 0; i < fields.length; i++) {
            ColumnRef colRef = fieldMetadata[fields[i]];

            if (colRef.isKey()) {
                keyList.add(colRef);
            }
            else {
                otherList.add(colRef);
            }
        }

        Column[] keys = (Column[]) keyList
                .toArray(new Column[keyList.size()]);
        DataColumn[] others = (DataColumn[]) otherList
                .toArray(new DataColumn[otherList.size()]);

        // Only objectId is updated here. pc keeps whatever an earlier call left, possibly null.
        objectId = oid;
        prepareFields();
        jdbcOps.insertRecord(fieldSupplier, classMetadata, keys, others);

        // get the bound field values out of the
        // array of column references
        Object[] res = new Object[fieldMetadata.length];
        for (int i = 0; i < fields.length; i++) {
            int field = fields[i];
            res[field] = fieldMetadata[field].getObject(super.persistenceManager,
                    super.stateContext, stateManager, field, null);
        }

        return res;
    }

    public void fetchAllFields(Object oid, PersistenceCapable stateManager) {
        objectId = oid;
        prepareFields();
        jdbcOps.deleteRecord(fieldSupplier, classMetadata);
    }

    private void partitionFields(int[] fields) {
        keyFieldList.clear();
        otherFieldList.clear();

        for (int i = 0; i < fields.length; i++) {
            // Same split as fetchFields, but into the reused lists. The selected arrays are
            // replaced on each call.
            ColumnRef colRef = fieldMetadata[fields[i]];

            if (colRef.isKey()) {
                keyFieldList.add(colRef);
            }
            else {
                otherFieldList.add(colRef);
            }
        }

        selectedKeyFields = (Column[]) keyFieldList
                .toArray(new Column[keyFieldList.size()]);
        selectedOtherFields = (DataColumn[]) otherFieldList
                .toArray(new DataColumn[otherFieldList.size()]);
    }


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

        // Reached only if the store call returns normally; if it throws, the action stays pending
        // and pc stays set.
        pendingAction = ACTION_NONE;
        pc = null;
    }


    /**
     * Must bind objectId, and pc where used, into fieldSupplier. Every store call in this class
     * runs it first.
     */
    protected abstract void prepareFields();

    public void scheduleDirtyFlush(Object objectId, PersistenceCapable pc) {
        dirtyCount = 0;
        this.objectId = objectId;
        this.pc = pc;
        pendingAction = ACTION_FLUSH_DIRTY;
    }

    public void scheduleInsert(Object objectId, PersistenceCapable pc) {
        this.objectId = objectId;
        this.pc = pc;
        pendingAction = ACTION_INSERT;
    }

    public Object findObjectById() {
        // The lookup uses only className, not objectId.
        return jdbcOps.lookupCachedObject(className);
    }

    /**
     * Each provided*Field call appends one entry to dirtyFields, even for a field already listed.
     * More than fieldMetadata.length calls since scheduleUpdate or scheduleDirtyFlush last reset
     * dirtyCount throw ArrayIndexOutOfBoundsException.
     */
    public void providedBooleanField(PersistenceCapable pc, int fieldNum,
                                     boolean currentValue) {
        ColumnRef column = fieldMetadata[fieldNum];
        column.setBoolean(currentValue);
        column.setModified(true);
        dirtyFields[dirtyCount++] = column;
    }

    public void providedCharField(PersistenceCapable pc, int fieldNum,
                                  char currentValue) {
        ColumnRef column = fieldMetadata[fieldNum];
        column.setChar(currentValue);
        column.setModified(true);
        dirtyFields[dirtyCount++] = column;
    }

    public void providedByteField(PersistenceCapable pc, int fieldNum,
                                  byte currentValue) {
        ColumnRef column = fieldMetadata[fieldNum];
        column.setByte(currentValue);
        column.setModified(true);
        dirtyFields[dirtyCount++] = column;
    }

    public void providedShortField(PersistenceCapable pc, int fieldNum,
                                   short currentValue) {
        ColumnRef column = fieldMetadata[fieldNum];
        column.setShort(currentValue);
        column.setModified(true);
        dirtyFields[dirtyCount++] = column;
    }

    public void providedIntField(PersistenceCapable pc, int fieldNum,
                                 int currentValue) {
        ColumnRef column = fieldMetadata[fieldNum];
        column.setInt(currentValue);
        column.setModified(true);
        dirtyFields[dirtyCount++] = column;
    }

    public void providedLongField(PersistenceCapable pc, int fieldNum,
                                  long currentValue) {
        ColumnRef column = fieldMetadata[fieldNum];
        column.setLong(currentValue);
        column.setModified(true);
        dirtyFields[dirtyCount++] = column;
    }

    public void providedFloatField(PersistenceCapable pc, int fieldNum,
                                   float currentValue) {
        ColumnRef column = fieldMetadata[fieldNum];
        column.setFloat(currentValue);
        column.setModified(true);
        dirtyFields[dirtyCount++] = column;
    }

    public void providedDoubleField(PersistenceCapable pc, int fieldNum,
                                    double currentValue) {
        ColumnRef column = fieldMetadata[fieldNum];
        column.setDouble(currentValue);
        column.setModified(true);
        dirtyFields[dirtyCount++] = column;
    }

    public void providedStringField(PersistenceCapable pc, int fieldNum,
                                    String currentValue) {
        ColumnRef column = fieldMetadata[fieldNum];
        column.setString(currentValue);
        column.setModified(true);
        dirtyFields[dirtyCount++] = column;
    }

    public void providedObjectField(PersistenceCapable pc, int fieldNum,
                                    Object currentValue) {
        ColumnRef column = fieldMetadata[fieldNum];
        column.setObject(currentValue, super.persistenceManager);
        column.setModified(true);
        dirtyFields[dirtyCount++] = column;
    }


    /**
     * Returns whatever the column currently holds. ColumnRef objects are shared by every operation
     * of this instance, so values carry over between calls.
     */
    public boolean replacingBooleanField(Object pc, int fieldNumber) {
        ColumnRef column = fieldMetadata[fieldNumber];
        return column.getBoolean();
    }

    public char replacingCharField(Object pc, int fieldNumber) {
        ColumnRef column = fieldMetadata[fieldNumber];
        return column.getChar();
    }

    public byte replacingByteField(Object pc, int fieldNumber) {
        ColumnRef column = fieldMetadata[fieldNumber];
        return column.getByte();
    }

    public short replacingShortField(Object pc, int fieldNumber) {
        ColumnRef column = fieldMetadata[fieldNumber];
        return column.getShort();
    }

    public int replacingIntField(Object pc, int fieldNumber) {
        ColumnRef column = fieldMetadata[fieldNumber];
        return column.getInt();
    }

    public long replacingLongField(Object pc, int fieldNumber) {
        ColumnRef column = fieldMetadata[fieldNumber];
        return column.getLong();
    }

    public float replacingFloatField(Object pc, int fieldNumber) {
        ColumnRef column = fieldMetadata[fieldNumber];
        return column.getFloat();
    }

    public double replacingDoubleField(Object pc, int fieldNumber) {
        ColumnRef column = fieldMetadata[fieldNumber];
        return column.getDouble();
    }

    public String replacingStringField(Object pc, int fieldNumber) {
        ColumnRef column = fieldMetadata[fieldNumber];
        return column.getString();
    }

    public Object replacingObjectField(Object pc, int field,
                                       Object currentValue) {
        ColumnRef column = fieldMetadata[field];
        return column.getObject(super.persistenceManager, super.stateContext,
                (PersistenceCapable) pc, field, currentValue);
    }
}
