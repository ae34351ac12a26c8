/*
 * Maps a collection field onto a join table of owner columns plus value columns. initFromMetadata
 * builds the mapper from field metadata: it picks this class or a ReverseCollectionMapper, or
 * hands off to mapManyField when the declared type is exactly Collection and the configured type
 * is not a Set. initialize then collects the owner-reference columns and value columns into the
 * fields array, which doInitialize uses to create the table and its index. readValue and reload
 * fill the values list row by row. setObject records a tracker of initial and current elements,
 * and writeRelation compares the two to decide which rows to write. valueField is shared scratch
 * state, set before every row it reads or writes, so calls on one instance must not overlap.
 */
package com.valbedor.lido.ds.mapping.collection.list;

import com.valbedor.lido.api.renamer.Renamer;
import com.valbedor.lido.ds.jdbc.dialect.AbstractDictionary;
import com.valbedor.lido.ds.jdbc.mapping2.ExtensionParser;
import com.valbedor.lido.ds.jdbc.mapping2.MetadataMapper;
import com.valbedor.lido.ds.jdbc.collection.CollectionWrapperFactory;
import com.valbedor.lido.ds.mapping.ClassMapping;
import com.valbedor.lido.ds.mapping.MemberMapping;
import com.valbedor.lido.ds.duplicate.DuplicateStrategy;
import com.valbedor.lido.ds.fieldmanager.KeyFieldManager;
import com.valbedor.lido.ds.mapper.FieldMapper;
import com.valbedor.lido.ds.mapper.SimpleFieldMapper;
import com.valbedor.lido.ds.mapping.field.MappingFactory;
import com.valbedor.lido.ds.link.mapper.LinkFieldMapper;
import com.valbedor.lido.ds.collection.mapping.AbstractCollectionMapper;
import com.valbedor.lido.ds.mapping.relation.reverse.ReverseCollectionMapper;
import com.valbedor.lido.ds.sql.ResultValueReader;
import com.valbedor.lido.ds.sql.SqlWriter;
import com.valbedor.lido.internal.BasePersistenceManager;
import com.valbedor.lido.internal.state.ManagedStateManager;
import com.valbedor.lido.internal.trace.Logger;
import com.valbedor.lido.internal.wrappers.CollectionTracker;
import com.valbedor.lido.internal.wrappers.CollectionTracking;
import com.valbedor.lido.internal.wrappers.TrackableCollection;
import com.valbedor.lido.metadata.CollectionMetadata;
import com.valbedor.lido.metadata.ExtensibleMetadata;
import com.valbedor.lido.metadata.FieldMetadata;

import java.sql.Blob;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.jdo.JDOFatalInternalException;
import javax.jdo.JDOFatalUserException;
import javax.jdo.spi.PersistenceCapable;

public class ListFieldMapper extends AbstractCollectionMapper {

    /**
     * Elements read by the last fetch, in row order. readValue and reload clear it first, and
     * getObject copies it, so a later fetch does not change a wrapper that was already built.
     */
    protected List values;
    /**
     * Holds the owner columns, then the value columns. initialize builds it, and it is used for
     * table creation and for row writes.
     */
    protected SimpleFieldMapper[] fields;

    /**
     * Sets only relationMapping, leaving valueField and renamer null; initFromMetadata needs no
     * more than that and builds a fully set up mapper through the three-argument constructor.
     */
    public ListFieldMapper(MappingFactory relationHandler) {
        this.relationMapping = relationHandler;
        values = new ArrayList();
    }

    public ListFieldMapper(MappingFactory relationHandler, SimpleFieldMapper valueField, Renamer renamer) {
        this(relationHandler);
        this.valueField = valueField;
        this.renamer = renamer;
    }

    public void writeStatement() {
    }

    /**
     * Precondition: valueField must be set, which only the three-argument constructor does,
     * otherwise this throws.
     */
    protected void buildMapping() {
        if (valueField == null) {
            throw new JDOFatalInternalException("valueField is null in " + getClass());
        }
        valueField.setFieldName(joinTable);
    }

    /**
     * Needs parentMapper, mappedBy and typeInfo set beforehand. The relation is created and
     * initialized before its columns are read, and a link value field is initialized with its
     * member mapping before its columns are taken. Example: one owner column and a link value with
     * two columns give fields of length 3, with the owner at index 0 and the values at 1 and 2.
     */
    public void initialize(ClassMapping context, BasePersistenceManager stateManager) {

        relation = parentMapper.createReference(relationMapping, mappedBy, mappedBy);
        relation.initialize(parentMapper, stateManager);
        relation.setTypeInfo(typeInfo);

        relation.setPrimaryKey(true);
        if (valueField.isLink()) {
            LinkFieldMapper link = (LinkFieldMapper) valueField;
            link.setParentMapper(parentMapper);
            link.initialize(context.getMember(link.getTypeName()), stateManager);
        }
        elements = relation.getColumns();
        valueFields = valueField.getColumns();

        // owner columns first, then the value columns
        fields = new SimpleFieldMapper[elements.length + valueFields.length];
        int index = 0;
        for (int i = 0; i < elements.length; i++) {
            fields[index++] = elements[i];
        }
        for (int i = 0; i < valueFields.length; i++) {
            fields[index++] = valueFields[i];
        }
        valueField.setColumnName(joinTable);
        ExtensionParser.renameFields(keyColumn, elements);
        ExtensionParser.renameFields(valueColumn, valueFields);
    }

    public Class getJavaType() {
        return javaType;
    }

    /**
     * The set copy drops duplicates but the list copy keeps them: values [a, b, a] give the set
     * {a, b} and the list [a, b, a]. The stateManager argument is not used here.
     */
    public Object getObject(BasePersistenceManager stateManager, ManagedStateManager initial, PersistenceCapable instance, int key, Object oldValue) {
        HashSet entries = new HashSet(values);
        return CollectionWrapperFactory.newSetWrapper(javaType, (Collection) oldValue, entries, initial, instance, key, new ArrayList(values));
    }

    /**
     * A null value gives a tracking with no current elements set. A TrackableCollection supplies
     * its original list as the initial elements. Any other collection starts with empty initial
     * elements, so writeRelation treats every element as added. The state manager is kept for the
     * later writes.
     */
    public void setObject(Object newValue, BasePersistenceManager stateManager) {
        this.persistenceManager = stateManager;
        CollectionTracker collectionTracking;
        if (newValue == null) {
            collectionTracking = new CollectionTracking();
        } else {
            try {
                TrackableCollection col = (TrackableCollection) newValue;
                collectionTracking = new CollectionTracking(col.getOriginalList());
            } catch (ClassCastException e) {
                collectionTracking = new CollectionTracking();
            }
            collectionTracking.setCurrentElements((Collection) newValue);
        }
        tracker = collectionTracking;
    }

    /**
     * With no setObject call, tracker is null and nothing is written.
     */
    public void writeRelation(SqlWriter writer, KeyFieldManager item) {
        if (tracker == null) {
            return;
        }
        List current = tracker.getCurrentElements();
        ArrayList inserted = new ArrayList(current);
        ArrayList deleted = new ArrayList(tracker.getInitialElements());
        // elements found on both sides need no write
        Iterator iterator = current.iterator();
        // Each current element cancels one equal initial occurrence. Example: initial [a, b, b]
        // and current [b, c]: b removes one b from deleted and from inserted, c is not found,
        // leaving inserted [c] and deleted [a, b].
        while (iterator.hasNext()) {
            Object next = iterator.next();
            int pos = deleted.indexOf(next);
            if (pos >= 0) {
                deleted.remove(pos);
                inserted.remove(next);
            }
        }
        // deleteElements writes its rows through insertRow (an INSERT) and insertElements
        // through insertRows/updateRows (DELETEs), so added rows go to the first.
        if (inserted.size() > 0) {
            deleteElements(writer, inserted, item);
        }
        if (deleted.size() > 0) {
            insertElements(writer, deleted, item);
        }
    }

    /**
     * The reader argument is not used; rows are selected anew with byParent false, while reload
     * runs the same path with byParent true.
     */
    public void readValue(SqlWriter writer, ResultValueReader reader, KeyFieldManager item, BasePersistenceManager stateManager) {
        values.clear();
        this.persistenceManager = stateManager;
        fetchElements(writer, item, false);
    }

    public void reload(SqlWriter writer, KeyFieldManager item, BasePersistenceManager stateManager) {
        values.clear();
        this.persistenceManager = stateManager;
        fetchElements(writer, item, true);
    }

    /**
     * loadValues puts item's key into the owner column mappers, which selectRows then receives as
     * elements; it has to run before the select. Each row is first read into valueField and then
     * taken out through getObject. The finally block resets and closes the reader even if a row
     * read throws.
     */
    protected void fetchElements(SqlWriter writer, KeyFieldManager item, boolean byParent) {
        relation.loadValues(item);
        ResultValueReader reader = writer.selectRows(joinColumn, valueFields, elements, persistenceManager, byParent);
        try {
            while (reader.next()) {
                valueField.readValue(writer, reader, null, persistenceManager);
                Object value = valueField.getObject(persistenceManager, null, null, -1, null);
                values.add(value);
            }
        } finally {
            reader.reset();
            reader.close();
        }
    }

    /**
     * Takes the elements that writeRelation found only in the initial list. A value spanning more
     * than one column gets one insertRows call per element, after valueField is set to it. A
     * single-column value is handled in one updateRows call over the whole collection. Example:
     * three elements with two-column values make three insertRows calls.
     */
    protected void insertElements(SqlWriter writer, Collection inserted, KeyFieldManager item) {
        relation.loadValues(item);
        if (valueFields.length > 1) {
            Iterator iterator = inserted.iterator();
            while (iterator.hasNext()) {
                valueField.setObject(iterator.next(), persistenceManager);
                writer.insertRows(joinColumn, fields, false);
            }
        } else {
            writer.updateRows(joinColumn, elements, valueField, inserted, persistenceManager);
        }
    }

    /**
     * The owner columns are loaded once before the loop, and only valueField changes per element.
     * Since fields holds both, each insertRow carries the owner key and that element's value.
     */
    protected void deleteElements(SqlWriter writer, ArrayList deleted, KeyFieldManager item) {
        relation.loadValues(item);
        Iterator iterator = deleted.iterator();
        while (iterator.hasNext()) {
            valueField.setObject(iterator.next(), persistenceManager);
            writer.insertRow(joinColumn, fields);
        }
    }

    /**
     * Depends on initialize having filled fields and elements. The owner-column index name is
     * built from mappedBy and capped at typeInfo's maximum length, and the table creation and
     * index are committed together.
     */
    protected void doInitialize(SqlWriter writer) {
        writer.createTable(joinColumn, fields, true);
        String name = renamer.getIndexName(joinColumn, mappedBy, mappedBy, typeInfo.getMaxLength());
        writer.createIndex(joinColumn, name, elements, false);
        writer.commit();
    }

    public FieldMapper initFromMetadata(String collectionName, FieldMetadata field, AbstractDictionary schemaBuilder, Logger log,
                                     DuplicateStrategy duplicateStrategy, Renamer renamer) {
        Class collectionType = field.getType();
        boolean onlyJoinTable = false;
        CollectionMetadata cmd = field.getCollection();
        // Any reverse name extension switches the mapping to a ReverseCollectionMapper, which
        // keeps only the join table.
        if (ExtensionParser.sqlReverseName(cmd) != null) {
            onlyJoinTable = true;
        }
        if (collectionType == Collection.class) {
            collectionType = ExtensionParser.collectionType(field);
            if (!Set.class.isAssignableFrom(collectionType)) {
                return relationMapping.mapManyField(collectionName, collectionType, field, schemaBuilder,
                        duplicateStrategy, renamer);
            }
        }
        SimpleFieldMapper valueField = null;
        // When this flag is set, elements are stored as Blob values, and that cannot be combined
        // with a reverse collection.
        boolean blob = cmd.getEnabled();
        FieldMetadata fieldInfo = cmd.getElement();
        Class valueType;
        if (blob) {
            if (onlyJoinTable) {
                throw new JDOFatalUserException("Unable to emmbedded reverse collection " + field.getFieldName());
            }
            valueType = Blob.class;
        } else {
            valueType = fieldInfo.getType();
        }
        boolean persistence = MetadataMapper.isReferenceType(valueType);
        DuplicateStrategy typeValueStrategy = duplicateStrategy;
        // A non-interface reference type other than Object must have its own member mapping, whose
        // schema builder then becomes the value's duplicate strategy; if the mapping is missing,
        // this throws.
        if (valueType != Object.class
                && persistence && !blob && !valueType.isInterface()) {
            MemberMapping member = relationMapping.getContext().getMember(valueType.getName());
            if (member == null) {
                throw new JDOFatalUserException("Unale to map link field for list "
                        + field.getFieldName() + " type " + valueType.getName());
            }
            typeValueStrategy = member.getSchemaBuilder();
        }
        valueField = relationMapping.mapSimpleField(collectionName, valueType, fieldInfo, schemaBuilder, persistence,
                typeValueStrategy, renamer);

        AbstractCollectionMapper manager = null;
        if (!onlyJoinTable) {
            manager = new ListFieldMapper(relationMapping, valueField, renamer);
        } else {
            // A reverse collection accepts only link values.
            if (!valueField.isLink()) {
                throw new JDOFatalUserException("Unale to map simple field in reverse collection"
                        + field.getFieldName() + " type " + valueType.getName());
            }
            manager = new ReverseCollectionMapper(relationMapping);
        }

        String componentType = valueType.getName();

        String jointable = ExtensionParser.sqlName((ExtensibleMetadata) field, true);
        // No name extension: the table name comes from the renamer, using the collection name, the
        // field name and the dictionary's length limit. A name that is exactly "*" is 1 character
        // long and is kept as written; "*items" passes "items" to the renamer.
        if (jointable == null) {
            jointable = renamer.getCollectionOrMapName(collectionName, field.getFieldName(), schemaBuilder.getMaxLength());
        } else {
            // a leading "*" marks a name that still goes through the renamer
            if (jointable.startsWith("*") && jointable.length() > 1) {
                jointable = renamer.getCollectionOrMapName(collectionName,
                        jointable.substring(1, jointable.length()), schemaBuilder.getMaxLength());
            }

        }

        String mappedBy = "LIDOFK";

        // collectionName is replaced only after the table name has been derived from the passed-in
        // value, so this line must stay below that step.
        collectionName = field.getFieldName();
        manager.setFieldName(collectionName);
        manager.setColumnName(collectionName);
        manager.setColumnNames(ExtensionParser.sqlKeyName(cmd), ExtensionParser.sqlValueName(cmd));
        manager.initialize(ExtensionParser.collectionType(field), mappedBy, "LIDOVALUE",
                jointable, componentType);
        manager.setEmbedded(field.isDefaultFetchGroup());
        manager.setTypeInfo(schemaBuilder);
        return manager;
    }

}
