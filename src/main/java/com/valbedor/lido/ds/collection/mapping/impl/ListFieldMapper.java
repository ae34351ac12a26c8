/*
 * Maps a java.util.List field to a join table holding the owner's key columns, the element's value
 * columns and a double position per element, and writes only the changes a tracker records.
 * fillElements loads rows into the elements3 buffer as WeightedNode pairs of value and position,
 * and getObject marks them LOADED and wraps them in a list wrapper. setObject turns the assigned
 * value into a CollectionTracking of nodes. writeRelation sorts those nodes by state and turns
 * them into row writes keyed by owner key plus position. initFromMetadata builds a configured
 * mapper whose initialize must run before any read or write.
 */
package com.valbedor.lido.ds.collection.mapping.impl;

import com.valbedor.lido.api.renamer.Renamer;
import com.valbedor.lido.ds.jdbc.pool.LinkedPool;
import com.valbedor.lido.ds.jdbc.dialect.AbstractDictionary;
import com.valbedor.lido.ds.jdbc.collection.CollectionWrapperFactory;
import com.valbedor.lido.ds.jdbc.collections.WeightedNode;
import com.valbedor.lido.ds.jdbc.collections.BackedCollection;
import com.valbedor.lido.ds.jdbc.mapping2.ExtensionParser;
import com.valbedor.lido.ds.jdbc.mapping2.MetadataMapper;
import com.valbedor.lido.ds.mapping.ClassMapping;
import com.valbedor.lido.ds.mapping.MemberMapping;
import com.valbedor.lido.ds.duplicate.DuplicateStrategy;
import com.valbedor.lido.ds.fieldmanager.KeyFieldManager;
import com.valbedor.lido.ds.mapper.FieldMapper;
import com.valbedor.lido.ds.mapper.SimpleFieldMapper;
import com.valbedor.lido.ds.mapping.field.MappingFactory;
import com.valbedor.lido.ds.link.mapper.LinkFieldMapper;
import com.valbedor.lido.ds.sql.ResultValueReader;
import com.valbedor.lido.ds.sql.SqlWriter;
import com.valbedor.lido.internal.BasePersistenceManager;
import com.valbedor.lido.internal.state.ManagedStateManager;
import com.valbedor.lido.internal.trace.Logger;
import com.valbedor.lido.internal.wrappers.CollectionTracking;
import com.valbedor.lido.metadata.CollectionMetadata;
import com.valbedor.lido.metadata.ExtensibleMetadata;
import com.valbedor.lido.metadata.FieldMetadata;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.jdo.JDOFatalUserException;
import javax.jdo.spi.PersistenceCapable;

public class ListFieldMapper extends BaseCollectionMapper {
    /**
     * Columns written when an element's value changes.
     */
    protected SimpleFieldMapper[] valueMappings;

    /**
     * Value columns followed by indexField, so one update can change both an element's value and
     * its position.
     */
    protected SimpleFieldMapper[] valueFieldsWithIndex;

    /**
     * Extension name for the position column, stored by setNames and applied in initialize.
     */
    private String mappedTable;

    static Class blobClass;

    static Class objectClass;

    public ListFieldMapper() {
        elements3 = new ArrayList();
        valueField = null;
        relation = null;
        indexField = null;
        elementIndexField = null;
    }

    public ListFieldMapper(MappingFactory mapping) {
        this();
        relationMapping = mapping;
    }

    public ListFieldMapper(MappingFactory mapping, Renamer renamer) {
        this(mapping);
        this.renamer = renamer;
    }

    /**
     * Requires setValueField, the parent mapper and setNames to have run. initPositionColumns runs
     * before relation.setTypeInfo, so relation gets the parent class mapping's schema as its type
     * info.
     */
    public void initialize(ClassMapping context, BasePersistenceManager pm) {
        relation = parentMapper.createReference(relationMapping, mappedBy, mappedBy);
        relation.initialize(parentMapper, pm);
        indexField = relationMapping.fieldMapperFor(doubleType);
        elementIndexField = relationMapping.fieldMapperFor(doubleType);
        initPositionColumns();

        relation.setTypeInfo(typeInfo);
        relation.setPrimaryKey(true);

        if (valueField.isLink()) {
            final LinkFieldMapper linkFieldMapper = (LinkFieldMapper) valueField;
            linkFieldMapper.setParentMapper(parentMapper);
            linkFieldMapper.initialize(context.getMember(linkFieldMapper.getTypeName()), pm);
        }

        if (!relation.isForeignKey2()) {
            elements = relation.getColumns();
        } else {
            elements = new SimpleFieldMapper[] {
                    (SimpleFieldMapper) relation,
            };
        }
        valueFields = valueField.getColumns();

        // With one key column and one value column, insertFields is [key, value, indexField],
        // keyFields is [key, elementIndexField], and selectFields and valueFieldsWithIndex are
        // [value, indexField]. Unlike the array mapper, selects list indexField, and fillElements
        // reads positions from it.
        insertFields = new SimpleFieldMapper[elements.length + valueFields.length + 1];
        keyFields = new SimpleFieldMapper[elements.length + 1];

        // Next free slots in insertFields, keyFields and selectFields
        int j = 0, k = 0, l = 0;
        for (int i = 0; i < elements.length; i++) {
            insertFields[j++] = elements[i];
            keyFields[k++] = elements[i];
        }
        keyMappings = elements;

        valueFieldsWithIndex = new SimpleFieldMapper[valueFields.length + 1];
        selectFields = new SimpleFieldMapper[valueFields.length + 1];

        int i;
        for (i = 0; i < valueFields.length; i++) {
            valueFieldsWithIndex[i] = valueFields[i];
            selectFields[l++] = valueFields[i];
            insertFields[j++] = valueFields[i];
        }
        valueMappings = valueFields;
        valueFieldsWithIndex[i] = indexField;
        selectFields[l] = indexField;
        insertFields[j] = indexField;
        keyFields[k] = elementIndexField;
        indexFields = new SimpleFieldMapper[] {
                indexField,
        };

        // keyColumn applies to the key columns, valueColumn to the value columns, and mappedTable
        // to both position mappers' columns, after initPositionColumns has named them.
        ExtensionParser.renameFields(keyColumn, elements);
        ExtensionParser.renameFields(valueColumn, valueFields);
        ExtensionParser.renameFields(mappedTable, indexField.getColumns());
        ExtensionParser.renameFields(mappedTable, elementIndexField.getColumns());

        valueField.writeStatement();
    }

    /**
     * The freshly built list of loaded nodes becomes the wrapper's content. obj is cast to List,
     * so it must be null or a List.
     */
    public Object getObject(BasePersistenceManager pm, ManagedStateManager sm, PersistenceCapable pc, int index, Object obj) {
        final List list = toList(pm);
        return CollectionWrapperFactory.newListWrapper(javaType, (List) obj, list, sm, pc, index, null);
    }

    /**
     * Returns a new LinkedList of the buffered nodes, each first marked LOADED, a state for which
     * writeRelation writes nothing.
     */
    protected List toList(BasePersistenceManager pm) {
        List list = new LinkedList();
        for (Iterator i = elements3.iterator(); i.hasNext();) {
            WeightedNode el = (WeightedNode) i.next();
            el.setState(WeightedNode.LOADED);
            list.add(el);
        }
        return list;
    }

    /**
     * A null value gives an empty tracker rather than none, so the next writeRelation runs and
     * writes nothing. A value that cannot be cast to BackedCollection is tracked as a plain list
     * instead.
     */
    public void setObject(Object obj, BasePersistenceManager pm) {
        final CollectionTracking encoder = new CollectionTracking();
        if (obj != null) {
            try {
                trackHolder((BackedCollection) obj, pm, encoder);
            } catch (ClassCastException e) {
                trackList(obj, pm, encoder);
            }
        }
        persistenceManager = pm;
        tracker = encoder;
    }

    protected void trackList(Object obj, BasePersistenceManager pm, CollectionTracking encoder) {
        final List list = (List) obj;
        // Positions start at 1 and follow list order, and every node is marked ADDED: a list [a,
        // b, c] gives weights 1.0, 2.0 and 3.0.
        int i = 1;
        for (Iterator j = list.iterator(); j.hasNext();) {
            WeightedNode ce = new WeightedNode(j.next(), i++);
            ce.setState(WeightedNode.ADDED);
            encoder.add(ce);
        }
    }

    protected void trackHolder(BackedCollection holder, BasePersistenceManager pm, CollectionTracking encoder) {
        //Track the holder's own elements
        for (Iterator i = holder.getIterator(); i.hasNext();) {
            encoder.add((WeightedNode) i.next());
        }

        //Add the removed entries, which the store keeps in its recycler.
        final LinkedPool r = holder.getStore().getRecycler();

        for (Iterator i = r.iterator(); i.hasNext();) {
            encoder.add(i.next());
        }
    }

    public void writeRelation(SqlWriter writer, KeyFieldManager key) {
        // Nothing is written until setObject has supplied a tracker.
        if (tracker == null) {
            return;
        }

        List list = tracker.getElements();
        Iterator i = list.iterator();
        final int size = list.size();

        final ArrayList newElements = new ArrayList(size);
        final ArrayList updated = new ArrayList(size);
        final ArrayList toDelete = new ArrayList(size);

        // Nodes in any other state, such as LOADED, match no branch and cause no writes.
        while (i.hasNext()) {
            final WeightedNode ce = (WeightedNode) i.next();
            byte state = ce.getState();
            if (state == WeightedNode.ADDED) {
                newElements.add(ce);
            } else if (state == WeightedNode.MODIFIED) {
                updated.add(ce);
            } else if (state == WeightedNode.REMOVED) {
                toDelete.add(ce);
            }
        }

        //Pair removed elements with added elements at the same position
        final Collection oneAtATimeInserts = new ArrayList(toDelete.size() * 2);
        // Each removed node is matched with the first added node of exactly equal weight. Both
        // leave their lists, and the added node is queued for a value-only update at that
        // position. For example, REMOVED 2.0 and ADDED 2.0 become one update, while an ADDED 4.0
        // with no partner stays in newElements.
        for (Iterator j = toDelete.iterator(); j.hasNext();) {
            final WeightedNode d = (WeightedNode) j.next();
            final WeightedNode toInsert = findMatchingElement(d, newElements);
            if (toInsert != null) {
                oneAtATimeInserts.add(toInsert);
                j.remove();
            }
        }

        // Writes go in this order: value updates for matched positions, then the remaining added
        // nodes, then MODIFIED nodes, then the removed nodes left unmatched by weight.
        insertNewElements(oneAtATimeInserts, writer, key);
        syncElements(newElements, toDelete, writer, key);
        updateElements(updated, writer, key);
        insertElements(toDelete, writer, key);
    }

    /**
     * Weights are compared with ==, so only identical double values match. The match is removed
     * through the iterator, so each added node pairs at most once.
     */
    private WeightedNode findMatchingElement(WeightedNode d, Collection elements) {
        final double begin = d.getWeight();
        for (Iterator j = elements.iterator(); j.hasNext();) {
            WeightedNode toInsert = (WeightedNode) j.next();
            if (toInsert.getWeight() == begin) {
                j.remove();
                return toInsert;
            }
        }
        return null;
    }

    private void insertNewElements(Collection byPass, SqlWriter writer, KeyFieldManager key) {
        // Each node sets only the value columns, and the row is matched through keyFields: the
        // owner key from relation and the node's weight in elementIndexField.
        if (byPass.size() > 0) {
            for (Iterator i = byPass.iterator(); i.hasNext();) {
                WeightedNode bp = (WeightedNode) i.next();
                valueField.setObject((Object) bp.getValue(), persistenceManager);
                relation.loadValues(key);
                elementIndexField.setDoubleValue(bp.getWeight());
                writer.updateRow(joinColumn, valueField.getColumns(), keyFields);
            }
        }
    }

    private void syncElements(Collection newElements, Collection toDelete, SqlWriter writer, KeyFieldManager key) {
        if (newElements.size() > 0) {
            Iterator i = newElements.iterator();
            Iterator j = toDelete.iterator();
            // Remaining added nodes are paired in order with remaining removed nodes. A pair goes
            // to updateElement, and an added node beyond the removed ones goes to deleteElement,
            // which writes its full row from insertFields.
            while (i.hasNext()) {
                WeightedNode ce = (WeightedNode) i.next();
                WeightedNode d = null;

                if (j.hasNext()) {
                    d = (WeightedNode) j.next();
                }
                if (d != null) {
                    updateElement(ce, d, key, writer);
                } else {
                    deleteElement(ce, writer, key);
                }
            }
        }
    }

    private void updateElements(Collection elements, SqlWriter writer, KeyFieldManager key) {
        if (elements.size() > 0) {
            for (Iterator i = elements.iterator(); i.hasNext();) {
                WeightedNode ce = (WeightedNode) i.next();
                updateElementValues(ce, key, writer);
            }
        }
    }

    private void insertElements(Collection toDelete, SqlWriter writer, KeyFieldManager key) {
        // Each node left in toDelete goes through insertElement with its own weight as position.
        if (toDelete.isEmpty()) {
            return;
        }

        Iterator i = toDelete.iterator();
        final List toPack = new LinkedList();
        while (i.hasNext()) {
            final WeightedNode d = (WeightedNode) i.next();
            insertElement(writer, key, d, persistenceManager);
            toPack.add(new Double(d.getWeight()));
        }
    }

    private void updateElement(WeightedNode newEl, WeightedNode oldEl, KeyFieldManager key, SqlWriter writer) {
        // Sets the new value and new weight, and puts the old node's weight in elementIndexField
        // so keyFields pick out the row at the old position. valueFieldsWithIndex then carries
        // value and position together.
        valueField.setObject((Object) newEl.getValue(), persistenceManager);
        indexField.setDoubleValue(newEl.getWeight());
        relation.loadValues(key);
        elementIndexField.setDoubleValue(oldEl.getWeight());
        writer.updateRow(joinColumn, valueFieldsWithIndex, keyFields);
    }

    private void insertElement(SqlWriter update, KeyFieldManager key, WeightedNode elt, BasePersistenceManager pm) {
        // Fills every insertFields mapper: the key, the value, and the node's weight as position.
        relation.loadValues(key);
        valueField.setObject((Object) elt.getValue(), pm);
        indexField.setDoubleValue(elt.getWeight());
        update.insertRows(joinColumn, insertFields, false);
    }

    private void deleteElement(WeightedNode d, SqlWriter writer, KeyFieldManager key) {
        relation.loadValues(key);
        valueField.setObject((Object) d.getValue(), persistenceManager);
        indexField.setDoubleValue(d.getWeight());
        writer.insertRow(joinColumn, insertFields);
    }

    /**
     * Only valueMappings are written, so the row keeps its position; it is found by owner key and
     * the node's weight.
     */
    private void updateElementValues(WeightedNode bp, KeyFieldManager key, SqlWriter writer) {
        valueField.setObject((Object) bp.getValue(), persistenceManager);
        relation.loadValues(key);
        elementIndexField.setDoubleValue(bp.getWeight());
        writer.updateRow(joinColumn, valueMappings, keyFields);
    }

    /**
     * Initialize argument buffer with the
     * entries loaded from the database.
     */
    protected void fillElements(SqlWriter writer, KeyFieldManager key, boolean all) {
        relation.loadValues(key);
        final ResultValueReader rdr = writer.selectJoined(joinColumn, selectFields, keyMappings,
                indexFields, persistenceManager, all);

        try {
            // Each row gives one node pairing the element with its stored position, in the order
            // the reader returns rows. The buffer is cleared beforehand only by readValue and
            // reload.
            while (rdr.next()) {
                valueField.readValue(writer, rdr, null, persistenceManager);
                indexField.readValue(writer, rdr, null, persistenceManager);

                Object el = valueField.getObject(persistenceManager, null, null, -1, null);
                final double pos = indexField.getDoubleValue();

                WeightedNode rbe = new WeightedNode(el, pos);
                elements3.add(rbe);
            }
        } finally {
            rdr.reset();
            rdr.close();
        }
    }

    public FieldMapper initFromMetadata(String className, FieldMetadata field, AbstractDictionary typeInfo, Logger logger,
                                     DuplicateStrategy parentStrategy, Renamer renamer) {
        ListFieldMapper joinMapping = new ListFieldMapper(relationMapping, renamer);

        final CollectionMetadata md = field.getCollection();

        // A reverse-name extension fails with UnsupportedOperationException before anything is
        // built.
        if (null != ExtensionParser.sqlReverseName(md)) {
            throw new UnsupportedOperationException(
                    "Unable to map a reverse collection in a list: " + field.getFieldName());
        }

        Class elementMappedBy = null;
        Class elementType = null;
        // When the collection metadata's enabled flag is set, elements are mapped as java.sql.Blob
        // whatever their declared type.
        final boolean useBlob = md.getEnabled();
        final FieldMetadata element = md.getElement();
        if (useBlob) {
            elementType = (blobClass == null) ? (blobClass = classForName("java.sql.Blob")) : blobClass;
        } else {
            elementType = element.getType();
        }

        DuplicateStrategy strategy = null;
        final boolean useForeignKey = MetadataMapper.isReferenceType(elementType);

        /*
        * If the element of this collection is another persistable
        * class, the strategy of that class's mapping is used.
        */
        if (elementType != (objectClass == null ? (objectClass = classForName("java.lang.Object")) : objectClass)
                && useForeignKey && !useBlob && !elementType.isInterface()) {
            // Reached only for a reference type that is not Object, not an interface and not a
            // blob. A missing member mapping fails with JDOFatalUserException.
            final MemberMapping mapping = relationMapping.getContext().getMember(elementType.getName());
            if (null == mapping) {
                throw new JDOFatalUserException("Unale to map link field for list " + field.getFieldName());
            }
            strategy = mapping.getSchemaBuilder();

        } else {
            strategy = parentStrategy;
        }

        SimpleFieldMapper elementMapping = relationMapping.mapSimpleField(className, elementType, element, typeInfo, useForeignKey,
                strategy, renamer);

        joinMapping.setValueField(elementMapping);

        String name = ExtensionParser.sqlName((ExtensibleMetadata) field, true);
        // A null name is generated from the field name. A name like "*items" is generated from
        // "items", while a lone "*" or any other name is used as given.
        if (name == null) {
            //No extension was found, so we generate one from the field name
            name = renamer.getCollectionOrMapName(className, field.getFieldName(), typeInfo.getMaxLength());
        } else if (name.startsWith("*") && name.length() > 1) {
            name = renamer.getCollectionOrMapName(className, name.substring(1, name.length()), typeInfo.getMaxLength());
        }

        final String propertyName = field.getFieldName();
        joinMapping.setFieldName(propertyName);
        joinMapping.setColumnName(propertyName);

        //Configure names
        final String keyName = ExtensionParser.sqlKeyName(md);
        final String valueName = ExtensionParser.sqlValueName(md);
        final String mappedTable = ExtensionParser.sqlPosName(md);
        joinMapping.setNames(keyName, valueName, mappedTable);
        // The key and value columns always get these fixed names. The extension names stored by
        // setNames are added to the columns later, in initialize.
        final String key = "LIDOFK";
        final String value = "LIDOVALUE";
        joinMapping.initialize(ExtensionParser.collectionType(field), key, value, name, "");

        joinMapping.setEmbedded(field.isDefaultFetchGroup());
        joinMapping.setTypeInfo(typeInfo);

        return joinMapping;
    }

    /**
     * keyName and valueName go into keyColumn and valueColumn, and mappedTable holds the position
     * column's extension name.
     */
    private void setNames(String keyName, String valueName, String mappedTable) {
        super.setColumnNames(keyName, valueName);
        this.mappedTable = mappedTable;
    }

    /**
     * Wraps ClassNotFoundException in NoClassDefFoundError and keeps only its message.
     */
    static Class classForName(String clsName) {
        try {
            return Class.forName(clsName);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
