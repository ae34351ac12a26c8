package com.valbedor.lido.ds.mapping.sql.oid;

import com.valbedor.lido.api.renamer.Renamer;
import com.valbedor.lido.ds.duplicate.DuplicateStrategy;
import com.valbedor.lido.ds.fieldmanager.KeyFieldManager;
import com.valbedor.lido.ds.jdbc.statement.PreparedRequest;
import com.valbedor.lido.ds.jdbc.dialect.AbstractDictionary;
import com.valbedor.lido.ds.mapper.FieldMapper;
import com.valbedor.lido.ds.mapper.SimpleFieldMapper;
import com.valbedor.lido.ds.mapping.ParameterSetter;
import com.valbedor.lido.ds.mapping.field.MappingFactory;
import com.valbedor.lido.ds.mapping.sql.SqlOperations;
import com.valbedor.lido.ds.sql.ResultValueReader;
import com.valbedor.lido.ds.sql.SqlWriter;
import com.valbedor.lido.internal.BasePersistenceManager;
import com.valbedor.lido.internal.state.ManagedStateManager;
import com.valbedor.lido.internal.trace.Logger;
import com.valbedor.lido.metadata.FieldMetadata;

import javax.jdo.spi.PersistenceCapable;

/**
 * Field mapper for a Long oid column. Reading and binding go to a Long delegate mapper taken from
 * the factory. A Long 0 stands for "no oid" in both directions: getObject turns it into null and
 * setObject turns null into it.
 */
public class HighLowOidField extends SimpleFieldMapper {
    private SimpleFieldMapper delegate;
    private MappingFactory mappingFactory;
    private Long currentOid;
    /**
     * Initialized before either constructor body runs, so the four-argument constructor can
     * already ask the factory for a Long mapper.
     */
    private Class longClass = this.classForName("java.lang.Long");

    /**
     * Creates the template instance used by createField
     */
    public HighLowOidField(MappingFactory factory) {
        this.mappingFactory = factory;
    }

    public HighLowOidField(MappingFactory factory, String indexName, String columnIndex, AbstractDictionary schema) {
        super(indexName, columnIndex);
        this.typeInfo = schema;
        delegate = factory.fieldMapperFor(longClass);
        delegate.setColumnName(indexName);
        // 0 is the sentinel for an unset oid. getObject and setObject both compare against it.
        currentOid = new Long(0L);
    }

    //FIXME is this method useless?
    public boolean isPrimaryKey() {
        // Always true for this mapper, whatever value it currently holds.
        return true;
    }

    //FIXME is this method useless?
    public void setColumnName(String params) {
        super.setColumnName(params);
        this.delegate.setColumnName(params);
    }

    //FIXME is this method useless?
    public Object getValue() {
        return this.currentOid;
    }

    public void writeStatement() {
    }

    //FIXME is this method useless?
    public Class getJavaType() {
        return this.longClass;
    }

    public void readValue(SqlWriter handler, ResultValueReader reader, KeyFieldManager   keyData, BasePersistenceManager currentPM) {
        this.delegate.readValue(handler, reader, keyData, currentPM);
    }

    public int bindParameter(PreparedRequest params, int row, KeyFieldManager keys) {
        return this.delegate.bindParameter(params, row, keys);
    }

    /**
     * @throws java.lang.UnsupportedOperationException if this method is called
     */
    public void setValue(Object value, ParameterSetter cmd, int id, Object indexedValue) {
        throw new UnsupportedOperationException("[HighLowOidField::setValue] " +
                "This method should not be used in this class");
    }

    /**
     * @throws java.lang.UnsupportedOperationException if this method is called
     */
    public Object getValue(SqlWriter handler, ResultValueReader reader, Object member) {
        throw new UnsupportedOperationException("[HighLowOidField::getValue] " +
                "This method should not be used in this class");
    }

    //FIXME is this method useless?
    public Object getObject(BasePersistenceManager currentPM, ManagedStateManager theState, PersistenceCapable persistenceCapable, int pos, Object member) {
        // The delegate must return a non-null Long here. A stored 0 comes back to the caller as
        // null.
        Long temp = (Long) this.delegate.getObject(currentPM, theState, persistenceCapable, pos, member);
        if (temp.equals(this.currentOid)) {
            return null;
        }
        return temp;
    }

    //FIXME is this method useless?
    public void setObject(Object aObject, BasePersistenceManager currentPM) {
        // null is stored as 0, the same sentinel that getObject maps back to null.
        if (aObject == null) {
            aObject = this.currentOid;
        }

        this.delegate.setObject(aObject, currentPM);
    }

    /**
     * Creates a new HighLowOidField
     */

    public FieldMapper initFromMetadata(String indexName, FieldMetadata metadata, AbstractDictionary schema, Logger checker, DuplicateStrategy strategy, Renamer renamer) {
        // The first argument is the owner class, as for every mapper; the column is named from the
        // metadata, as other simple fields are, and the delegate is given that name too.
        HighLowOidField field = new HighLowOidField(this.mappingFactory, indexName, indexName, schema);
        field.initFromMetadata(indexName, metadata, schema, checker, renamer);
        field.setColumnName(field.getColumnName());
        return field;
    }

    /**
     * @throws java.lang.UnsupportedOperationException if this method is called
     */
    public SimpleFieldMapper copyMapper() {    		
        throw new UnsupportedOperationException("[makeCopy] " +
                "This method should not be used in this class " + this.getClass());
    }

    /**
     * Converts the checked ClassNotFoundException into an Error. A missing class then fails field
     * initialization instead of needing a throws clause.
     */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
