/*
 * Maps a collection field whose elements point back to their owner through the owning side of a
 * one-to-many relation. initialize copies the owning side's reference mapper and key fields and
 * must run before reading or writing. Reading selects element rows by the owner key and resolves
 * each row into an element, which getObject wraps. setObject records changes in a tracker, and
 * writeRelation turns the net additions and removals into row updates that set or clear the owner
 * key. No statements or foreign keys of its own are written.
 */
package com.valbedor.lido.ds.mapping.relation.reverse;

import com.valbedor.lido.api.renamer.Renamer;
import com.valbedor.lido.ds.jdbc.dialect.AbstractDictionary;
import com.valbedor.lido.ds.jdbc.collection.CollectionWrapperFactory;
import com.valbedor.lido.ds.mapping.ClassMapping;
import com.valbedor.lido.ds.mapping.ReferenceMemberMapping;
import com.valbedor.lido.ds.duplicate.DuplicateStrategy;
import com.valbedor.lido.ds.fieldmanager.KeyFieldManager;
import com.valbedor.lido.ds.mapper.FieldMapper;
import com.valbedor.lido.ds.mapper.SimpleFieldMapper;
import com.valbedor.lido.ds.mapping.field.MappingFactory;
import com.valbedor.lido.ds.link.mapper.ReversedLinkFieldMapper;
import com.valbedor.lido.ds.collection.mapping.AbstractCollectionMapper;
import com.valbedor.lido.ds.sql.ResultValueReader;
import com.valbedor.lido.ds.sql.SqlWriter;
import com.valbedor.lido.internal.BasePersistenceManager;
import com.valbedor.lido.internal.state.ManagedStateManager;
import com.valbedor.lido.internal.trace.Logger;
import com.valbedor.lido.internal.wrappers.CollectionTracker;
import com.valbedor.lido.internal.wrappers.CollectionTracking;
import com.valbedor.lido.internal.wrappers.TrackableCollection;
import com.valbedor.lido.metadata.FieldMetadata;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import javax.jdo.JDOFatalInternalException;
import javax.jdo.spi.PersistenceCapable;

/**
 * Maps a collection field backed by the reverse side of a one to many relation.
 */

public class ReverseCollectionMapper extends AbstractCollectionMapper {

    protected CollectionTracker tracker;

    protected KeyFieldManager elementMapper;

    protected List elements2;

    protected SimpleFieldMapper[] recordFields;

    protected SimpleFieldMapper[] combinedFields;

    private ReferenceMemberMapping oneToManyMapper;

    private PersistenceCapable owner;

    private ReversedLinkFieldMapper reverseCollection;

    /**
     * The factory is stored as relationMapping, and the collection is marked ordered.
     */
    public ReverseCollectionMapper(MappingFactory factory) {
        super();
        this.relationMapping = factory;
        elements2 = new ArrayList();
        ordered = true;
    }

    /**
     * Nothing to do.
     */
    public void writeStatement() {
    }

    protected void buildMapping() {
    }

    public void initialize(ClassMapping classMapping, BasePersistenceManager pm) {
        // The owning side is looked up by the element class name held in relationType. A missing
        // member is treated as an internal error, not a user error.
        oneToManyMapper = (ReferenceMemberMapping) classMapping.getMember(relationType);

        if (oneToManyMapper == null) {
            throw new JDOFatalInternalException(new StringBuffer()
                    .append("Unable to find one to many relation for reverse collection ").append(this).append(" ")
                    .append(relationType).toString());
        }

        // Three separate copies are made, so relation and reverseCollection each keep their own
        // column values. This lets insertObjects null out reverseCollection without touching the
        // owner key held by relation.
        ReversedLinkFieldMapper mapper = (ReversedLinkFieldMapper) oneToManyMapper.getReference(parentMapper.getName()).copyMapper();

        relation = (ReversedLinkFieldMapper) mapper.copyMapper();
        reverseCollection = (ReversedLinkFieldMapper) mapper.copyMapper();

        elements = relation.getColumns();
        recordFields = reverseCollection.getColumns();
        joinColumn = oneToManyMapper.getColumnName();

        // The element key manager is copied, and valueFields are its own fields. Reading rows into
        // valueFields therefore fills elementMapper directly, ready for createObjectId.
        elementMapper = oneToManyMapper.getValues().copy();
        valueFields = elementMapper.getFields();

        owner = oneToManyMapper.getPersistable();

        // combinedFields holds the owner key columns followed by the element key fields. For
        // example, 1 owner column and 2 key fields give 3 entries, with the owner column at index
        // 0.
        combinedFields = new SimpleFieldMapper[elements.length + valueFields.length];
        int index = 0;
        for (int i = 0; i < elements.length; i++) {
            combinedFields[index++] = elements[i];
        }
        for (int i = 0; i < valueFields.length; i++) {
            combinedFields[index++] = valueFields[i];
        }
    }

    public Class getJavaType() {
        return javaType;
    }

    public Object getObject(BasePersistenceManager pm, ManagedStateManager mgr, PersistenceCapable pc, int index, Object oid) {
        // Both the HashSet and the ArrayList are fresh copies of elements2, so the next readValue
        // or reload clearing elements2 does not change the returned wrapper.
        HashSet dup = new HashSet(elements2);
        return CollectionWrapperFactory.newSetWrapper(javaType, (Collection) oid, dup, mgr, pc, index, new ArrayList(elements2));
    }

    public void setObject(Object value, BasePersistenceManager pm) {
        persistenceManager = pm;
        if (value == null) {
            // A null value leaves a tracker with no baseline, so a later writeRelation still runs
            // instead of returning early.
            tracker = new CollectionTracking();
        } else {
            CollectionTracking nTracker = null;
            try {
                // A trackable collection gives its original list as the baseline to diff against.
                // Any other collection falls back to a tracker without one.
                TrackableCollection c = (TrackableCollection) value;
                nTracker = new CollectionTracking(c.getOriginalList());
            } catch (ClassCastException cce) {
                // not a trackable collection
                nTracker = new CollectionTracking();
            }
            nTracker.track((Collection) value);
            tracker = nTracker;
        }
    }

    public void writeRelation(SqlWriter dialect, KeyFieldManager cfm) {
        // Without a prior setObject nothing has changed, so no rows are updated.
        if (tracker == null) {
            return;
        }

        List added = tracker.getAdded();
        List deleted = tracker.getRemoved();
        ArrayList nad = new ArrayList(added);

        ArrayList nde = new ArrayList(deleted);

        // Elements that were both added and removed cancel each other out
        Iterator i = added.iterator();
        // For each added element found in the removed copy, one occurrence is dropped from both
        // copies. For example, added [a, b] and removed [b, c] leave nad [a] and nde [c].
        while (i.hasNext()) {
            Object o = i.next();
            int index = nde.indexOf(o);
            if (index >= 0) {
                nde.remove(index);
                nad.remove(o);
            }
        }

        // appendObjects sets the owner key on the element rows, insertObjects clears it on rows
        // that still hold this owner: added elements go to the first, removed ones to the second.
        if (nad.size() > 0) {
            appendObjects(dialect, nad, cfm);
        }
        if (nde.size() > 0) {
            insertObjects(dialect, nde, cfm);
        }
    }

    public void readValue(SqlWriter dialect, ResultValueReader rs, KeyFieldManager cfm, BasePersistenceManager pm) {
        elements2.clear();
        persistenceManager = pm;
        // rs is unused. Elements come from a separate select without a lock, while reload
        // locks.
        queryElements(dialect, cfm, false);
    }

    public void reload(SqlWriter dialect, KeyFieldManager cfm, BasePersistenceManager pm) {
        elements2.clear();
        persistenceManager = pm;
        queryElements(dialect, cfm, true);
    }

    private void queryElements(SqlWriter dialect, KeyFieldManager cfm, boolean lock) {
        // Load the owner key the elements are selected by
        relation.loadValues(cfm);

        // Selects the element key columns for rows whose join column matches the owner key just
        // loaded into relation, with lock deciding row locking.
        ResultValueReader rs = dialect.selectRows(joinColumn, valueFields, elements, persistenceManager, lock);

        try {
            while (rs.next()) {
                for (int i = 0; i < valueFields.length; i++) {
                    valueFields[i].readValue(dialect, rs, null, persistenceManager);
                }

                // The row's key values are already in elementMapper's fields, so the object id is
                // built from them and the element is fetched through the persistence manager.
                Object oid = elementMapper.createObjectId(owner);
                Object value = persistenceManager.getFieldValue(oid, relationType, false, null);

                elements2.add(value);
            }
        } finally {
            // The reader is reset and closed even when reading a row fails.
            rs.reset();
            rs.close();
        }
    }

    private void insertObjects(SqlWriter dialect, Collection inserted, KeyFieldManager cfm) {
        relation.loadValues(cfm);

        // Provide a null reference for the reversed link
        reverseCollection.setRelatedObject(null);

        Iterator i = inserted.iterator();
        while (i.hasNext()) {
            Object pc = i.next();
            Object master = persistenceManager.getObjectId(pc);
            // Each removed element's id is written into the element key fields, and the row is
            // updated with the null-referencing reverse columns, using the owner key and element
            // key in combinedFields.
            elementMapper.populateObjectId(master, owner);
            dialect.updateRow(joinColumn, recordFields, combinedFields);
        }
    }

    private void appendObjects(SqlWriter sqlDialect, ArrayList appended, KeyFieldManager cfm) {
        relation.loadValues(cfm);
        Iterator i = appended.iterator();
        while (i.hasNext()) {
            Object pc = i.next();
            Object oid = persistenceManager.getObjectId(pc);
            // Each added element's id fills the element key fields, and the row is updated with
            // the owner key columns loaded from cfm.
            elementMapper.populateObjectId(oid, owner);
            sqlDialect.updateRow(joinColumn, elements, valueFields);
        }

    }

    protected void doInitialize(SqlWriter dialect) {
    }

    public void writeForeignKey(SqlWriter dialect) {

    }

    public FieldMapper initFromMetadata(String tableName, FieldMetadata metadata, AbstractDictionary schema,
            Logger debugger, DuplicateStrategy duplicateStrategy, Renamer renamer) {
        // This mapper is not built from field metadata; it is constructed with a factory and
        // configured by initialize.
        throw new UnsupportedOperationException(new StringBuffer()
                .append("[OneToManySetMapperField::instanciateNew] This method should not be used in this class ")
                .append(getClass()).toString());
    }

    public void setColumnNames(String join, String relationValue) {
    }

    public String toString() {
        StringBuffer result = new StringBuffer();
        result.append("[Reverse Collection (ManyFieldMapper)] ").append(fieldName);
        result.append(", type = ").append(javaType.getName());
        result.append(", relation type = ").append(relationType);
        return result.toString();
    }

}
