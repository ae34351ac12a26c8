/*
 * Maps a Java array field to a join table whose rows hold the owner's key columns, the element's
 * value columns and a double position. initFromMetadata builds a configured mapper from field
 * metadata, and initialize then lays out the column arrays used for inserts, key matches and
 * selects. setObject copies an array into the elements3 buffer, and getObject builds a new array
 * from it. writeRelation writes the buffer out with positions 0, 1, 2 and so on, while
 * fillElements, reached through readValue or reload, refills the buffer from selected rows in
 * arrival order.
 */
package com.valbedor.lido.ds.collection.mapping.impl;

import com.valbedor.lido.api.renamer.Renamer;
import com.valbedor.lido.ds.jdbc.dialect.AbstractDictionary;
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
import com.valbedor.lido.metadata.ArrayMetadata;
import com.valbedor.lido.metadata.ExtensibleMetadata;
import com.valbedor.lido.metadata.FieldMetadata;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Iterator;

import javax.jdo.JDOFatalUserException;
import javax.jdo.spi.PersistenceCapable;

public class ArrayFieldMapper extends BaseCollectionMapper {
    /**
     * Class caches filled on first use by initFromMetadata and reused after that.
     */
    static Class blobClass;

    static Class objectClass;

    public ArrayFieldMapper() {
        elements3 = new ArrayList();
        valueField = null;
        relation = null;
        indexField = null;
        elementIndexField = null;
    }

    public ArrayFieldMapper(MappingFactory mapping) {
        this();
        relationMapping = mapping;
    }

    public ArrayFieldMapper(MappingFactory mapping, Renamer renamer) {
        this(mapping);
        this.renamer = renamer;
    }

    /**
     * Requires setValueField and the parent mapper to have been set. relation and valueField
     * receive the typeInfo held on entry, before initPositionColumns replaces it with the parent
     * class mapping's schema.
     */
    public void initialize(ClassMapping context, BasePersistenceManager pm) {
        relation = parentMapper.createReference(relationMapping, mappedBy, mappedBy);
        relation.initialize(parentMapper, pm);
        relation.setTypeInfo(typeInfo);
        relation.setParentMapper(parentMapper);
        relation.setPrimaryKey(true);

        valueField.setTypeInfo(typeInfo);
        valueField.setParentMapper(parentMapper);

        // Two separate mappers for the one position column: indexField carries the position
        // written on insert, and elementIndexField is the position listed in keyFields and
        // selectFields.
        indexField = relationMapping.fieldMapperFor(doubleType);
        elementIndexField = relationMapping.fieldMapperFor(doubleType);

        if (valueField.isLink()) {
            final LinkFieldMapper linkFieldMapper = (LinkFieldMapper) valueField;
            linkFieldMapper.initialize(context.getMember(linkFieldMapper.getTypeName()), pm);
        }

        // A relation that is not a single foreign key contributes its own columns; otherwise the
        // relation mapper itself is the one key column.
        if (!relation.isForeignKey2()) {
            elements = relation.getColumns();
        } else {
            elements = new SimpleFieldMapper[] {
                    (SimpleFieldMapper) relation,
            };
        }
        valueFields = valueField.getColumns();

        // Layout: insertFields is the key columns, the value columns, then indexField; keyFields
        // is the key columns, then elementIndexField; selectFields is the value columns, then
        // elementIndexField. For example, one key column and two value columns give 4, 2 and 3
        // slots.
        insertFields = new SimpleFieldMapper[elements.length + valueFields.length + 1];
        keyFields = new SimpleFieldMapper[elements.length + 1];

        // Next free slots in insertFields, keyFields and selectFields
        int j = 0, k = 0, l = 0;
        for (int i = 0; i < elements.length; i++) {
            insertFields[j++] = elements[i];
            keyFields[k++] = elements[i];
        }
        keyMappings = elements;

        selectFields = new SimpleFieldMapper[valueFields.length + 1];

        for (int i = 0; i < valueFields.length; i++) {
            selectFields[l++] = valueFields[i];
            insertFields[j++] = valueFields[i];
        }
        insertFields[j] = indexField;
        keyFields[k] = selectFields[l++] = elementIndexField;

        indexFields = new SimpleFieldMapper[] {
                indexField,
        };
        initPositionColumns();

    }

    /**
     * Uses only c from its arguments and returns a new array of elementClass holding the buffered
     * elements in order, so an empty buffer gives a zero-length array. A buffered value that does
     * not fit elementClass makes Array.set throw IllegalArgumentException.
     */
    public Object getObject(BasePersistenceManager c, ManagedStateManager sm, PersistenceCapable pc, int index, Object obj) {
        persistenceManager = c;
        final Object array = Array.newInstance(elementClass, elements3.size());

        int i = 0;
        for (Iterator j = elements3.iterator(); j.hasNext();) {
            Array.set(array, i++, j.next());
        }
        return array;
    }

    /**
     * A null array leaves the buffer empty. Otherwise each slot is copied in index order, and a
     * non-array argument makes Array.getLength throw IllegalArgumentException.
     */
    public void setObject(Object obj, BasePersistenceManager pm) {
        persistenceManager = pm;
        elements3.clear();
        if (obj != null) {
            final int length = Array.getLength(obj);
            for (int i = 0; i < length; i++) {
                final Object localObj = Array.get(obj, i);
                elements3.add(localObj);
            }
        }
    }

    /**
     * Rewrites all rows of the array, each element at its index.
     */
    public void writeRelation(SqlWriter writer, KeyFieldManager key) {
        clearElements(writer, key);

        // Each element gets its buffer index as a double position, so three elements are written
        // at 0.0, 1.0 and 2.0. The key is reloaded into relation for every row, so each insert
        // carries the owner key next to the value and position.
        Iterator i = elements3.iterator();
        int j = 0;

        while (i.hasNext()) {
            Object elt3 = i.next();
            relation.loadValues(key);
            valueField.setObject(elt3, persistenceManager);
            indexField.setDoubleValue((double) j++);
            writer.insertRow(joinColumn, insertFields);
        }
    }

    /**
     * Remove all elements from database.
     */
    private void clearElements(SqlWriter writer, KeyFieldManager key) {
        // The owner key is loaded first, so the relation columns handed to the writer carry this
        // owner's key values.
        relation.loadValues(key);
        writer.insertRows(joinColumn, relation.getColumns(), true);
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
            // Only the value is read from each row, so an element's array slot is the order in
            // which rows arrive. The buffer is not cleared here; readValue and reload clear it
            // first.
            boolean next = rdr.next();
            while (next) {
                valueField.readValue(writer, rdr, null, persistenceManager);

                Object el = valueField.getObject(persistenceManager, null, null, -1, null);
                elements3.add(el);

                next = rdr.next();
            }
        } finally {
            // Runs even when reading a row throws.
            rdr.reset();
            rdr.close();
        }
    }

    public FieldMapper initFromMetadata(String className, FieldMetadata field, AbstractDictionary typeInfo, Logger logger,
                                     DuplicateStrategy parentStrategy, Renamer renamer) {
        ArrayFieldMapper joinMapping = new ArrayFieldMapper(relationMapping, renamer);

        final ArrayMetadata md = field.getArrayMetadata();

        Class elementType = null;
        final boolean useBlob = md.getEnabled();
        final FieldMetadata element = md.getElement();

        // When the array metadata's enabled flag is set, elements are mapped as java.sql.Blob
        // whatever their declared type.
        if (useBlob) {
            elementType = (blobClass == null) ? (blobClass = classForName("java.sql.Blob")) : blobClass;
        } else {
            elementType = element.getType();
        }

        DuplicateStrategy strategy = null;
        final boolean useForeignKey = MetadataMapper.isReferenceType(elementType);

        /*
        * If the element of this array is another persistable
        * class, the strategy of that class's mapping is used.
        */
        if (elementType != (objectClass == null ? (objectClass = classForName("java.lang.Object")) : objectClass)
                && useForeignKey && !useBlob && !elementType.isInterface()) {
            // Reached only for a reference type that is not Object, not an interface and not a
            // blob. A missing member mapping fails with JDOFatalUserException; otherwise that
            // class's schema builder becomes the strategy.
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
        // A name that starts with "*" and is longer than one character has the star dropped before
        // it goes to the renamer, so "*items" yields a generated name from "items". A lone "*" or
        // any other name is used as given.
        if (name == null) {
            //No extension was found, so we generate one from the field name
            name = renamer.getCollectionOrMapName(className, field.getFieldName(), typeInfo.getMaxLength());
        } else if (name.startsWith("*") && name.length() > 1) {
            name = renamer.getCollectionOrMapName(className, name.substring(1, name.length()), typeInfo.getMaxLength());
        }

        final String propertyName = field.getFieldName();
        joinMapping.setFieldName(propertyName);
        joinMapping.setColumnName(propertyName);

        // Fixed key and value column names; unlike ListFieldMapper, this path does not call
        // setColumnNames.
        final String key = "LIDOFK";
        final String value = "LIDOVALUE";
        joinMapping.initialize(field.getType(), key, value, name, "");
        joinMapping.setEmbedded(field.isDefaultFetchGroup());
        joinMapping.setTypeInfo(typeInfo);

        return joinMapping;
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
