/*
 * Strategy for mappings whose identity is held in key fields of the object. The key is a
 * CompositeKeyFieldManager built from copies of the primary-key mappers, reference fields and
 * columns use AppIdLinkFieldMapper, and getNewOid and getClassFor always throw
 * UnsupportedOperationException. To resolve a class, it copies the id's key values into the key
 * manager's fields and then searches the mapping and its key members depth first. mapObjectIds
 * rebuilds an id from the key columns of each row read, for one table or for the mapping plus
 * those collectRelated adds. createTables builds the table, runs loadValues on each relation
 * mapper, and adds a key index and per-field indexes.
 */
package com.valbedor.lido.ds.duplicate;

import com.valbedor.lido.api.renamer.Renamer;
import com.valbedor.lido.ds.fieldmanager.CompositeKeyFieldManager;
import com.valbedor.lido.ds.fieldmanager.KeyFieldManager;
import com.valbedor.lido.ds.jdbc.query.BatchedResultIterator;
import com.valbedor.lido.ds.jdbc.query.JdbcConnection;
import com.valbedor.lido.ds.sql.ResultValueReader;
import com.valbedor.lido.ds.jdbc.extent.hierarchy.MappingHierarchy;
import com.valbedor.lido.ds.jdbc.dialect.AbstractDictionary;
import com.valbedor.lido.ds.link.mapper.AppIdLinkFieldMapper;
import com.valbedor.lido.ds.link.mapper.LinkFieldMapper;
import com.valbedor.lido.ds.mapper.FieldMapper;
import com.valbedor.lido.ds.mapper.ManyFieldMapper;
import com.valbedor.lido.ds.mapper.SimpleFieldMapper;
import com.valbedor.lido.ds.mapping.MemberMapping;
import com.valbedor.lido.ds.mapping.field.MappingFactory;
import com.valbedor.lido.ds.sql.SqlWriter;
import com.valbedor.lido.internal.BasePersistenceManager;
import com.valbedor.lido.internal.trace.Logger;
import com.valbedor.lido.metadata.FieldMetadata;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

import javax.jdo.JDOFatalUserException;
import javax.jdo.spi.PersistenceCapable;

public class ApplicationIdDuplicateStrategy extends AbstractDuplicateStrategy {
    /**
     * Constructor.
     */
    public ApplicationIdDuplicateStrategy(AbstractDictionary store) {
	super(store);
    }

    /**
     * Expands each mapper into its getColumns() entries. When the total equals f.length, f itself
     * is returned; otherwise a new array is returned. For example, three one-column mappers return
     * f, while a two-column mapper among three gives a new 4-entry array.
     */
    public SimpleFieldMapper[] flattenFields(MemberMapping m, SimpleFieldMapper[] f) {
	ArrayList flat = new ArrayList();
	for (int i = 0; i < f.length; i++) {
	    SimpleFieldMapper[] cols = f[i].getColumns();
	    for (int j = 0; j < cols.length; j++) {
		flat.add(cols[j]);
	    }
	}
	SimpleFieldMapper[] result = null;
	if (flat.size() == f.length) {
	    result = f;
	} else {
	    result = (SimpleFieldMapper[]) flat.toArray(new SimpleFieldMapper[flat.size()]);
	}
	return result;
    }

    public BatchedResultIterator createJdbcHandler(BasePersistenceManager mgr, JdbcConnection cx, MemberMapping m, SimpleFieldMapper[] f, ManyFieldMapper[] c, Object[] t,
                                             KeyFieldManager k) {
        return new BatchedResultIterator(mgr, cx, m, f, c, t, k);
    }

    /**
     * Builds a composite key from the mappers whose isPrimaryKey() is true. Each one is copied with
     * copyMapper before it goes into the key.
     */
    public KeyFieldManager buildPrimaryKey(MemberMapping m, BasePersistenceManager mgr) {
	FieldMapper[] oids = m.getIndexedFields();
	int size = m.getFieldMappings().length;
	// An empty getFieldMappings() array counts as having no primary key.
	if (size < 1) {
	    throw new JDOFatalUserException("Unable to build primary key for Object Identtity Manager: no primary key detected "
            + m.getName());
	}
	// fields is sized from getFieldMappings() and packed from index 0. managers keeps each mapper
	// at its position in oids, so the slots of non-key mappers stay null.
	SimpleFieldMapper[] fields = new SimpleFieldMapper[size];
	FieldMapper[] managers = new FieldMapper[oids.length];
	int index = 0;
	for (int i = 0; i < oids.length; i++) {
	    FieldMapper mp = oids[i];
	    if (mp.isPrimaryKey()) {
		// Assumes every mapper with isPrimaryKey() true is a SimpleFieldMapper; any other mapper
		// causes a ClassCastException.
		SimpleFieldMapper inner = (SimpleFieldMapper) mp;
		// The same copied instance goes into both arrays, so fields and managers share it.
		SimpleFieldMapper sm = inner.copyMapper();
		fields[index++] = sm;
		managers[i] = sm;
	    }
	}
	KeyFieldManager mgr1 = new CompositeKeyFieldManager(mgr, fields, managers);
	return mgr1;
    }

    public FieldMapper createFieldHandler(String col, FieldMetadata f, AbstractDictionary s, Logger l, MappingFactory af, Renamer tower) {
	AppIdLinkFieldMapper mp = new AppIdLinkFieldMapper(f.getType().getName());
	mp.initFromMetadata(col, f, s, l, tower);
	return mp;
    }

    public LinkFieldMapper createColumnHandler(String table, MappingFactory af, String fName, String cName) {
	AppIdLinkFieldMapper obj = new AppIdLinkFieldMapper(table);
	obj.setFieldName(fName);
	obj.setColumnName(cName);
	return obj;
    }

    public Object getNewOid(SqlWriter writer, MemberMapping m) {
	throw new UnsupportedOperationException("[ApIdDuplicateStrategy::getNewOid] This method should not be used in " +
            "this class " + getClass());
    }

    public String getClassFor(SqlWriter writer, Object id, BasePersistenceManager mgr, boolean starObjectId) {
	throw new UnsupportedOperationException("[AppIdDuplicateStrategy::getClassFor] This method should not be used in " +
            "this class " + getClass());
    }

    public String resolveClassFromId(SqlWriter reader, Object id, KeyFieldManager field, MemberMapping mapping, PersistenceCapable pc, BasePersistenceManager mgr,
                                     boolean starObjectId) {
	// The JDO call feeds the id's key values into the given consumer, here the key manager. Its
	// fields then carry the values that the hierarchy lookup passes to the writer.
	pc.jdoCopyKeyFieldsFromObjectId(field, id);
	FieldMapper[] columns = field.getFields();
	String res = findClassInHierarchy(reader, columns, mapping);
	return res;
    }

    /**
     * Returns the name of the first mapping, searched depth first, whose table gives a positive
     * count from writer.deleteRows for the key columns. A reversed mapping skips its own table,
     * but its key members are still searched. Returns null when nothing matches.
     */
    private String findClassInHierarchy(SqlWriter writer, FieldMapper[] columns, MemberMapping mapping) {
	String name = null;
	//look in current table

	int result = 0;
	if (!mapping.isReversed()) {
	    result = writer.deleteRows(mapping.getColumnName(), columns);
	}

	if (result > 0) {
	    name = mapping.getName();
	} else {
	    //look in down tables (inheritances)
	    boolean found = false;
	    MemberMapping[] subClasses = mapping.getKeyMembers();
	    // The !found test stops at the first branch that yields a name, so earlier entries in
	    // getKeyMembers() take precedence.
	    for (int i = 0; i < subClasses.length && !found; i++) {
		MemberMapping subclass = subClasses[i];
		String res = findClassInHierarchy(writer, columns, subclass);
		if (res != null) {
		    name = res;
		    found = true;
		}
	    }
	}
	return name;
    }

    public void mapObjectIds(HashMap results, SqlWriter writer, MemberMapping mapping, boolean multiLevelLookup) {
	KeyFieldManager keyField = mapping.getValues();
	PersistenceCapable pcProto = mapping.getPersistable();

	SimpleFieldMapper[] keys = keyField.getFields();
	// The mapping is added before collectRelated appends the others, so its own table is read
	// first. The same keys array is reused for every table.
	if (multiLevelLookup) {
	    Collection c = new ArrayList();
	    c.add(mapping);
	    MappingHierarchy.collectRelated(mapping, c);
	    Iterator classes = c.iterator();
	    while (classes.hasNext()) {
		MemberMapping refMap = (MemberMapping) classes.next();
		collectObjectIds(results, writer, refMap, keys, keyField, pcProto);
	    }
	} else {
	    collectObjectIds(results, writer, mapping, keys, keyField, pcProto);
	}
    }

    private void collectObjectIds(HashMap results, SqlWriter writer, MemberMapping mapping, SimpleFieldMapper[] keys, KeyFieldManager keyValue,
                                  PersistenceCapable pcProto) {
	ResultValueReader reader = writer.selectRows(mapping.getColumnName(), keys, null, null, false);
	try {
	// Loops while next() returns true and adds one entry per pass.
	while (reader.next()) {
	    for (int j = 0; j < keys.length; j++) {
		// keys came from keyValue.getFields(), so createObjectId sees the values just read from
		// this row.
		keys[j].readValue(null, reader, null, null);
	    }
	    Object oid = keyValue.createObjectId(pcProto);
	    // An id already in results is overwritten, so in a multi-level lookup a later table's
	    // mapping name replaces an earlier one for the same id.
	    results.put(oid, mapping.getName());
	}
	} finally {
	reader.reset();
	reader.close();
	}
    }

    public void createTables(SqlWriter writer, MemberMapping mapping) {
	// primary table
	String tableName = mapping.getColumnName();
	FieldMapper[] pm = mapping.getMappedFields();
	writer.createTable(tableName, pm, true);
	ManyFieldMapper[] fieldProperties = mapping.getFieldProperties();
	for (int i = 0; i < fieldProperties.length; i++) {
	    ManyFieldMapper sm = fieldProperties[i];
	    sm.loadValues(writer);
	}
	SimpleFieldMapper[] fieldKeys = mapping.getFieldMappings();
	final Renamer towel = mapping.getRenamer();
	// The key index name comes from the mapping's renamer, limited by the dictionary's
	// getMaxLength().
	String indexName = towel.getIndexName(tableName, "LIDOPK", "LIDOPK", store.getMaxLength());
	writer.createIndex(tableName, indexName, fieldKeys, true);

	// indices
	SimpleFieldMapper[] valueFields = mapping.getValueFields();
	for (int i = 0; i < valueFields.length; i++) {
	    SimpleFieldMapper vf = valueFields[i];
	    // Only indexed fields and link fields get an index; other value fields get none.
	    if (vf.isIndexed()) {
		vf.writeIndex(writer, tableName, towel);
	    } else if (vf.isLink()) {
		vf.writeIndex(writer, tableName, towel);
	    }
	}
    }

    /**
     * Empty: this strategy issues nothing before or after table creation.
     */
    public void prepareSchema(SqlWriter s) {
    }

    public void finishSchema(SqlWriter s) {
    }

    public boolean acceptsObject(Object o) {
	return false;
    }

}
