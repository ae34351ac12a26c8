/*
 * Maps a Map field onto a join table with owner, key and value columns. initFromMetadata builds
 * three mappers from the map metadata: one for the key, a second one for the same key
 * (keyCopyField) and one for the value. initialize then lays out the column arrays used to select,
 * insert and update rows. readValue and reload fill entries from the table. setObject records
 * change sets, either from a TrackableMap or by treating a plain map as all-added, and
 * writeRelation turns them into row updates, inserts and deletes in a fixed order. The field
 * mappers and the change sets are scratch state shared between setObject and writeRelation, so
 * calls on one instance must not overlap.
 */
package com.valbedor.lido.ds.mapping.collection.map;

import com.valbedor.lido.api.renamer.Renamer;
import com.valbedor.lido.ds.jdbc.dialect.AbstractDictionary;
import com.valbedor.lido.ds.jdbc.mapping2.ExtensionParser;
import com.valbedor.lido.ds.jdbc.mapping2.MetadataMapper;
import com.valbedor.lido.ds.jdbc.collection.CollectionWrapperFactory;
import com.valbedor.lido.ds.jdbc.tracked.maps.TrackableMap;
import com.valbedor.lido.ds.mapping.ClassMapping;
import com.valbedor.lido.ds.mapping.MemberMapping;
import com.valbedor.lido.ds.duplicate.DuplicateStrategy;
import com.valbedor.lido.ds.fieldmanager.KeyFieldManager;
import com.valbedor.lido.ds.mapper.FieldMapper;
import com.valbedor.lido.ds.mapper.ManyFieldMapper;
import com.valbedor.lido.ds.mapper.SimpleFieldMapper;
import com.valbedor.lido.ds.mapping.field.MappingFactory;
import com.valbedor.lido.ds.link.mapper.LinkFieldMapper;
import com.valbedor.lido.ds.sql.ResultValueReader;
import com.valbedor.lido.ds.sql.SqlWriter;
import com.valbedor.lido.internal.BasePersistenceManager;
import com.valbedor.lido.internal.state.ManagedStateManager;
import com.valbedor.lido.internal.trace.Logger;
import com.valbedor.lido.metadata.ExtensibleMetadata;
import com.valbedor.lido.metadata.FieldMetadata;
import com.valbedor.lido.metadata.MapMetadata;

import java.sql.Blob;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.jdo.JDOFatalInternalException;
import javax.jdo.JDOFatalUserException;
import javax.jdo.spi.PersistenceCapable;

public class MapFieldMapper extends ManyFieldMapper {

    // Managed field values
    protected HashMap entries;

    // Modified values
    protected HashMap loadedValues;
    protected Set updatedKeys;
    protected Set removedKeys;
    protected Set addedKeys;
    /**
     * Set by setObject for a non-null value and cleared at the start of writeRelation, so each
     * setObject leads to at most one write. A null value clears the change sets but leaves this
     * flag as it was.
     */
    protected boolean changed = false;

    // Relation fields
    protected SimpleFieldMapper keyField;
    /**
     * Built from the same key metadata as keyField. In updateEntries it holds the new key, while
     * keyField holds the old key that identifies the reused row.
     */
    protected SimpleFieldMapper keyCopyField;
    protected SimpleFieldMapper valueField;

    protected SimpleFieldMapper[] primaryFields;
    protected SimpleFieldMapper[] keyFields;
    protected SimpleFieldMapper[] keyCopyFields;
    protected SimpleFieldMapper[] valueFields;
    protected SimpleFieldMapper[] valueOnlyFields;
    protected SimpleFieldMapper[] keyAndValueFields;
    protected SimpleFieldMapper[] keyCopyAndValueFields;
    protected SimpleFieldMapper[] updateFields;
    protected SimpleFieldMapper[] insertFields;

    /**
     * The manager passed last to setObject, readValue or reload; every row write and read uses it.
     */
    protected BasePersistenceManager stateManager;

    /**
     * Owner, key and value column names taken from extensions by setKeyNames; initialize applies
     * them, with keyColumnName going to both key mappers.
     */
    private String keyName = null;
    private String keyColumnName = null;
    private String valueColumnName = null;

    /**
     * The collections stay null with this constructor. initFromMetadata needs only relationMapping
     * and creates its result through the five-argument constructor, which calls initCollections.
     */
    public MapFieldMapper(MappingFactory relationHandler) {
        this.relationMapping = relationHandler;
    }

    public MapFieldMapper(MappingFactory relationHandler, SimpleFieldMapper keyField, SimpleFieldMapper keyCopyField, SimpleFieldMapper valueField, Renamer renamer) {
        initCollections(relationHandler);
        this.keyField = keyField;
        this.keyCopyField = keyCopyField;
        this.valueField = valueField;
        this.renamer = renamer;
    }


    protected void initCollections(MappingFactory relationHandler) {
        this.relationMapping = relationHandler;
        entries = new HashMap();
        updatedKeys = new HashSet();
        addedKeys = new HashSet();
        removedKeys = new HashSet();
        loadedValues = new HashMap();
    }

    public Class getJavaType() {
        return javaType;
    }

    public void writeStatement() {
    }

    /**
     * The wrapper receives a copy of entries, so refetching into entries does not change it.
     */
    public Object getObject(BasePersistenceManager stateManager, ManagedStateManager initial, PersistenceCapable instance, int key, Object oldValue) {
        HashMap damagedEntries = new HashMap(entries);
        return CollectionWrapperFactory.newMapWrapper(javaType, (Map) oldValue, damagedEntries, initial, instance, key, null);
    }

    /**
     * The change sets are cleared on every call, including a null value. A value that is not a
     * TrackableMap goes through setPlainMap, where a non-Map value fails its cast.
     */
    public void setObject(Object newValue, BasePersistenceManager stateManager) {
        loadedValues.clear();
        updatedKeys.clear();
        removedKeys.clear();
        addedKeys.clear();
        if (newValue != null) {
            changed = true;
            try {
                loadState((TrackableMap) newValue, stateManager);
            } catch (ClassCastException e) {
                setPlainMap(newValue, stateManager);
            }
        }
        this.stateManager = stateManager;
    }

    /**
     * Every key counts as added and no keys are pending. writeRelation therefore only runs
     * updateEntries, which writes one insertRow per entry.
     */
    protected void setPlainMap(Object newValue, BasePersistenceManager stateManager) {
        Map map = (Map) newValue;
        loadedValues.putAll(map);
        addedKeys.addAll(map.keySet());
    }

    protected void loadState(TrackableMap state, BasePersistenceManager stateManager) {
        Map map = state.asMap();
        loadedValues.putAll(map);
        addedKeys.addAll(state.getAddedKeys());
        // writeRelation deletes the rows of updatedKeys (or reuses them for added keys) and
        // rewrites the values of removedKeys: the map's removed keys go to the first, its
        // modified keys to the second.
        updatedKeys.addAll(state.getRemovedKeys());
        removedKeys.addAll(state.getModifiedKeys());
    }

    /**
     * The added keys run first so they can take over rows of pending keys; updateEntries removes
     * each key it consumes from updatedKeys, and deleteEntries sees only the rest. Example: added
     * {x, y} and pending {p}: one added key rewrites p's row, the other is inserted, and nothing
     * is deleted. HashSet iteration decides which added key takes which row.
     */
    public void writeRelation(SqlWriter writer, KeyFieldManager item) {
        if (!changed) {
            return;
        }
        changed = false;
        if (!addedKeys.isEmpty()) {
            updateEntries(writer, item, addedKeys, updatedKeys, loadedValues);
        }
        if (!updatedKeys.isEmpty()) {
            deleteEntries(writer, item, updatedKeys);
        }
        if (!removedKeys.isEmpty()) {
            insertEntries(writer, item, removedKeys, loadedValues);
        }
    }

    public void readValue(SqlWriter writer, ResultValueReader reader, KeyFieldManager item, BasePersistenceManager stateManager) {
        entries.clear();
        this.stateManager = stateManager;
        fetchEntries(writer, item, false);
    }

    public void reload(SqlWriter writer, KeyFieldManager item, BasePersistenceManager stateManager) {
        entries.clear();
        this.stateManager = stateManager;
        fetchEntries(writer, item, true);
    }

    /**
     * A key that comes back in several rows keeps the value of the last one, because put
     * overwrites. The key and value mappers read their columns from the same reader row in turn.
     */
    private void fetchEntries(SqlWriter writer, KeyFieldManager item, boolean byParent) {
        entries.clear();
        relation.loadValues(item);
        ResultValueReader reader = writer.selectRows(joinColumn, keyAndValueFields, primaryFields, stateManager, byParent);
        try {
        while (reader.next()) {
            keyField.readValue(null, reader, null, stateManager);
            Object keyValue = keyField.getObject(stateManager, null, null, -1, null);

            valueField.readValue(null, reader, null, stateManager);
            Object objectValue = valueField.getObject(stateManager, null, null, -1, null);
            entries.put(keyValue, objectValue);
        }
        } finally {
        reader.reset();
        reader.close();
        }
    }

    /**
     * Pairs added keys with pending keys while any pending ones remain. keyCopyField and
     * valueField carry the new key and value (keyCopyAndValueFields), and the owner columns plus
     * keyField set to the old key (updateFields) pick the row. An added key with no pending key
     * left becomes a full insertRow over insertFields.
     */
    private void updateEntries(SqlWriter writer, KeyFieldManager item, Set keys, Set upKeys, HashMap loadedValues) {
        Object key;
        Object value;
        Iterator keysIter = keys.iterator();
        Iterator upKeysIter = upKeys.iterator();
        while (keysIter.hasNext()) {
            key = keysIter.next();
            value = loadedValues.get(key);
            // reuse the row of a pending key where one is left, otherwise write a new row
            if (upKeysIter.hasNext()) {
                Object upValue = upKeysIter.next();
                keyCopyField.setObject(key, stateManager);
                valueField.setObject(value, stateManager);
                relation.loadValues(item);
                keyField.setObject(upValue, stateManager);
                writer.updateRow(joinColumn, keyCopyAndValueFields, updateFields);
                upKeysIter.remove();
            } else {
                relation.loadValues(item);
                keyField.setObject(key, stateManager);
                valueField.setObject(value, stateManager);
                writer.insertRow(joinColumn, insertFields);
            }
        }
    }

    /**
     * For each modified key, loads its new value from loadedValues and picks the row through the
     * owner columns and keyField; only the value columns are written. A key missing from
     * loadedValues passes null as the value.
     */
    private void insertEntries(SqlWriter writer, KeyFieldManager item, Set keys, HashMap loadedValues) {
        Object key;
        Object value;
        Iterator keysIter = keys.iterator();
        while (keysIter.hasNext()) {
            key = keysIter.next();
            value = loadedValues.get(key);

            valueField.setObject(value, stateManager);
            relation.loadValues(item);

            keyField.setObject(key, stateManager);
            writer.updateRow(joinColumn, valueOnlyFields, updateFields);
        }
    }

    /**
     * Example: entries {a, b} and keys {a, b, c} take the whole-owner branch with one insertRows
     * over the owner columns. Keys {a} fall to the per-key path. If nothing has been fetched,
     * entries is empty and the per-key path always runs.
     */
    private void deleteEntries(SqlWriter writer, KeyFieldManager item, Set keys) {
        if (keys.isEmpty()) {
            return;
        }
        // The whole-owner branch runs only when fetched entries exist and every one of them is
        // being removed.
        if (!entries.isEmpty() && keys.containsAll(entries.keySet())) {
            relation.loadValues(item);
            writer.insertRows(joinColumn, primaryFields, false);
        } else if (!keys.isEmpty()) {
            // Keys spanning more than one column get one insertRows call per key, with keyField
            // set to that key. A single-column key is handled in one updateRows call over all
            // keys.
            if (keyField.getColumns().length > 1) {
                Iterator updatedKeysIter = keys.iterator();
                while (updatedKeysIter.hasNext()) {
                    Object updatedKey = updatedKeysIter.next();
                    keyField.setObject(updatedKey, stateManager);
                    writer.insertRows(joinColumn, updateFields, false);
                }
            } else {
                writer.updateRows(joinColumn, primaryFields, keyField, keys, stateManager);
            }
        }
    }

    /**
     * The table columns are insertFields. The owner columns are always indexed, but the key
     * columns only when the key field reports isIndexed.
     */
    protected void doInitialize(SqlWriter writer) {
        // Depends on initialize having built insertFields, primaryFields and keyFields. The owner
        // index name is built from the literal "LIDOFK" and the key index name from mappedBy, both
        // capped at typeInfo's maximum length.
        writer.createTable(joinColumn, insertFields, true);
        String name = renamer.getIndexName(joinColumn, "LIDOFK", "LIDOFK", typeInfo.getMaxLength());
        writer.createIndex(joinColumn, name, primaryFields, false);
        name = renamer.getIndexName(joinColumn, mappedBy, mappedBy, typeInfo.getMaxLength());
        if (keyField.isIndexed()) {
            writer.createIndex(joinColumn, name, keyFields, false);
        }

        writer.commit();
    }

    /**
     * Requires all three mappers to be set. Both key mappers get the same field and column names,
     * so they map the same key columns.
     */
    protected void buildMapping() {
        if (valueField == null) {
            throw new JDOFatalInternalException("valueField is null in " + getClass());
        }
        valueField.setFieldName(joinTable);
        valueField.setColumnName(joinTable);
        keyField.setFieldName(mappedBy);
        keyField.setColumnName(mappedBy);
        keyCopyField.setFieldName(mappedBy);
        keyCopyField.setColumnName(mappedBy);
    }

    /**
     * keyCopyField is cast to a link whenever keyField is a link; initFromMetadata builds both
     * from the same key type, so they agree. The copy is initialized with the same member mapping
     * as the key.
     */
    public void initialize(ClassMapping context, BasePersistenceManager stateManager) {
        relation = parentMapper.createReference(relationMapping, "LIDOFK", "LIDOFK");
        relation.initialize(parentMapper, stateManager);
        relation.setTypeInfo(typeInfo);
        relation.setPrimaryKey(true);
        if (keyField.isLink()) {
            LinkFieldMapper link = (LinkFieldMapper) keyField;
            link.setParentMapper(parentMapper);
            MemberMapping mm = context.getMember(link.getTypeName());
            link.initialize(mm, stateManager);
            LinkFieldMapper copy = (LinkFieldMapper) keyCopyField;
            keyCopyField.setParentMapper(parentMapper);
            copy.initialize(mm, stateManager);

        }
        if (valueField.isLink()) {
            LinkFieldMapper link = (LinkFieldMapper) valueField;
            link.setParentMapper(parentMapper);
            link.initialize(context.getMember(link.getTypeName()), stateManager);
        }

        primaryFields = relation.getColumns();
        keyFields = keyField.getColumns();
        keyCopyFields = keyCopyField.getColumns();
        valueFields = valueField.getColumns();

        ExtensionParser.renameFields(keyName, primaryFields);
        ExtensionParser.renameFields(keyColumnName, keyFields);
        ExtensionParser.renameFields(keyColumnName, keyCopyFields);
        ExtensionParser.renameFields(valueColumnName, valueFields);

        // Layout example with one owner, one key and two value columns: updateFields [o, k],
        // insertFields [o, k, v1, v2], keyAndValueFields [k, v1, v2] and keyCopyAndValueFields
        // [kc, v1, v2].
        int updateLength = primaryFields.length + keyFields.length;
        int insertLength = updateLength + valueFields.length;
        int keyLength = keyFields.length + valueFields.length;

        keyAndValueFields = new SimpleFieldMapper[keyLength];
        insertFields = new SimpleFieldMapper[insertLength];
        updateFields = new SimpleFieldMapper[updateLength];
        valueOnlyFields = new SimpleFieldMapper[valueFields.length];
        keyCopyAndValueFields = new SimpleFieldMapper[keyLength];

        int i = 0, j = 0, k = 0, l = 0, m = 0;

        for (i = 0; i < primaryFields.length; i++) {
            updateFields[j++] = insertFields[k++] = primaryFields[i];
        }
        for (i = 0; i < keyFields.length; i++) {
            SimpleFieldMapper f = keyFields[i];
            insertFields[k++] = updateFields[j++] = keyAndValueFields[l++] = f;
        }
        for (i = 0; i < keyCopyFields.length; i++) {
            keyCopyAndValueFields[m++] = keyCopyFields[i];
        }
        for (i = 0; i < valueFields.length; i++) {
            insertFields[k++] = keyCopyAndValueFields[m++] = keyAndValueFields[l++] = valueFields[i];
        }

        valueOnlyFields = valueFields;

        // relationMapping is dropped once the layout is built, so initFromMetadata cannot run on
        // an initialized instance.
        relationMapping = null;

        keyField.writeStatement();
        keyCopyField.writeStatement();
        valueField.writeStatement();
    }


    public FieldMapper initFromMetadata(String mapName, FieldMetadata field, AbstractDictionary schemaBuilder, Logger log,
                                     DuplicateStrategy duplicateStrategy, Renamer renamer) {

        SimpleFieldMapper keyField = null;
        SimpleFieldMapper keyCopyField = null;
        SimpleFieldMapper valueField = null;
        // Key Field
        MapMetadata mmd = field.getMapMetadata();
        FieldMetadata key = mmd.getKeyField();
        FieldMetadata value = mmd.getValueField();

        Class keyType = null;
        // An enabled key, or an enabled value further down, is stored as a Blob.
        boolean blob = key.getEnabled();
        if (blob) {
            keyType = Blob.class;
        } else {
            keyType = key.getType();
        }
        Class valueType = null;
        boolean valueBlob = value.getEnabled();
        if (valueBlob) {
            valueType = Blob.class;
        } else {
            valueType = value.getType();
        }

        boolean persistence = MetadataMapper.isReferenceType(keyType);
        DuplicateStrategy typeKeyStrategy = duplicateStrategy;
        // A linked key type other than Object and not an interface must have a member mapping; its
        // schema builder becomes the key's duplicate strategy, and a missing mapping throws.
        if (keyType != Object.class
                && persistence && !blob && !keyType.isInterface()) {
            MemberMapping member = relationMapping.getContext().getMember(keyType.getName());
            if (member == null) {
                throw new JDOFatalUserException("Unale to map link key field for map "
                        + field.getFieldName());
            }
            typeKeyStrategy = member.getSchemaBuilder();
        }
        keyField = this.relationMapping.mapSimpleField(mapName, keyType, key, schemaBuilder, persistence,
                typeKeyStrategy, renamer);
        keyField.writeStatement();
        // The key is marked unique unless it is stored as a Blob; keyCopyField, built next from
        // the same metadata, is not marked.
        keyField.setUnique(!blob);
        keyCopyField = this.relationMapping.mapSimpleField(mapName, keyType, key, schemaBuilder, persistence,
                typeKeyStrategy, renamer);
        keyCopyField.writeStatement();

        persistence = MetadataMapper.isReferenceType(valueType);
        DuplicateStrategy typeValueStrategy = duplicateStrategy;
        if (valueType != Object.class && persistence && !valueBlob && !valueType.isInterface()) {
            MemberMapping member = relationMapping.getContext().getMember(valueType.getName());
            if (member == null) {
                throw new JDOFatalUserException("Unale to map link value field for list "
                        + field.getFieldName());
            }
            typeValueStrategy = member.getSchemaBuilder();
        }
        valueField = this.relationMapping.mapSimpleField(mapName, valueType, value, schemaBuilder,
                persistence, typeValueStrategy, renamer);
        valueField.writeStatement();


        MapFieldMapper map = new MapFieldMapper(relationMapping, keyField, keyCopyField, valueField, renamer);

        // Same naming rule as for lists: no extension gives a renamer-derived name, "*name" passes
        // "name" to the renamer, and a bare "*" is kept.
        String jointable = ExtensionParser.sqlName((ExtensibleMetadata) field, true);
        if (jointable == null) {
            jointable = renamer.getCollectionOrMapName(mapName, field.getFieldName(), schemaBuilder.getMaxLength());
        } else {
            // a leading "*" marks a name that still goes through the renamer
            if (jointable.startsWith("*") && jointable.length() > 1) {
                jointable = renamer.getCollectionOrMapName(mapName, jointable.substring(1, jointable.length()), schemaBuilder.getMaxLength());
            }
        }

        // mapName is replaced only after the table name has been derived from the passed-in value.
        mapName = field.getFieldName();
        map.setFieldName(mapName);
        map.setColumnName(mapName);
        map.setKeyNames(ExtensionParser.sqlOwnerName(mmd), ExtensionParser.sqlKeyName(mmd), ExtensionParser.sqlValueName(mmd));
        map.initialize(ExtensionParser.collectionType(field), "LIDOKEY",
                "LIDOVALUE", jointable, mmd.getValueType());
        map.setTypeInfo(schemaBuilder);
        map.setEmbedded(field.isDefaultFetchGroup());
        return map;
    }

    private void setKeyNames(String keyName, String keyColumnName, String valueColumnName) {
        this.keyName = keyName;
        this.keyColumnName = keyColumnName;
        this.valueColumnName = valueColumnName;
    }

    /**
     * Always throws; this mapper has no buffer.
     */
    public Object getBuffer() {
        throw new UnsupportedOperationException("[MapMapperField::getBuffer] "
                + "This method should not be used in this class "
                + getClass());

    }

}
