package com.valbedor.lido.ds.mapping.field;

import com.valbedor.lido.ds.a.e.mapping.BigDecimalField;
import com.valbedor.lido.ds.a.e.mapping.BigIntegerField;
import com.valbedor.lido.ds.a.e.mapping.BooleanField;
import com.valbedor.lido.ds.a.e.mapping.ByteArrayMapping;
import com.valbedor.lido.ds.a.e.mapping.ByteArraysField;
import com.valbedor.lido.ds.a.e.mapping.ByteMapping;
import com.valbedor.lido.ds.a.e.mapping.CharField;
import com.valbedor.lido.ds.a.e.mapping.DoubleField;
import com.valbedor.lido.ds.a.e.mapping.FloatField;
import com.valbedor.lido.ds.a.e.mapping.IntegerMapping;
import com.valbedor.lido.ds.a.e.mapping.LocaleMapping;
import com.valbedor.lido.ds.a.e.mapping.LongMapping;
import com.valbedor.lido.ds.a.e.mapping.SerializableMapping;
import com.valbedor.lido.ds.a.e.mapping.ShortField;
import com.valbedor.lido.ds.a.e.mapping.SqlDateField;
import com.valbedor.lido.ds.a.e.mapping.StringField;
import com.valbedor.lido.ds.collection.mapping.impl.ArrayFieldMapper;
import com.valbedor.lido.ds.mapper.SimpleFieldMapper;
import com.valbedor.lido.ds.mapping.ClassMapping;
import com.valbedor.lido.ds.mapping.collection.map.MapFieldMapper;
import com.valbedor.lido.ds.mapping.custom.CustomMappedFieldMapper;
import com.valbedor.lido.internal.ConfigContext;
import com.valbedor.lido.internal.trace.Logger;

import java.util.HashMap;
import java.util.Map;

/**
 * Registry of the prototype mappers, keyed by the Java type of the field. A field mapper is made
 * from its prototype by initFromMetadata (simple and many fields) or copyMapper (fieldMapperFor).
 * Every date type gets the SqlDateField prototype, whose initFromMetadata picks the date mapper
 * the "sql-mapping" extension names (a full date without it).
 */
public abstract class BaseFieldMapper implements MappingFactory {
    protected ConfigContext configContext;

    protected ClassMapping classMapping;

    /**
     * Class to prototype FieldMapper of the fields stored in the owner's table.
     */
    protected Map simpleMappers = new HashMap();

    /**
     * Class to prototype ManyFieldMapper of the fields stored in a join table.
     */
    protected Map manyMappers = new HashMap();

    protected CustomMappedFieldMapper customMappedFieldMapper;

    /**
     * The logger handed to the mappers.
     */
    protected Logger extensionParser;

    public BaseFieldMapper(ConfigContext configContext, ClassMapping classMapping) {
        this.configContext = configContext;
        this.classMapping = classMapping;
        this.extensionParser = configContext.getLogger();
        this.customMappedFieldMapper = new CustomMappedFieldMapper(this);
        registerSimpleMappers();
        registerManyMappers();
    }

    protected void registerSimpleMappers() {
        registerSimple(Boolean.TYPE, new BooleanField());
        registerSimple(Boolean.class, new BooleanField());
        registerSimple(Byte.TYPE, new ByteMapping());
        registerSimple(Byte.class, new ByteMapping());
        registerSimple(Character.TYPE, new CharField());
        registerSimple(Character.class, new CharField());
        registerSimple(Short.TYPE, new ShortField());
        registerSimple(Short.class, new ShortField());
        registerSimple(Integer.TYPE, new IntegerMapping());
        registerSimple(Integer.class, new IntegerMapping());
        registerSimple(Long.TYPE, new LongMapping());
        registerSimple(Long.class, new LongMapping());
        registerSimple(Float.TYPE, new FloatField());
        registerSimple(Float.class, new FloatField());
        registerSimple(Double.TYPE, new DoubleField());
        registerSimple(Double.class, new DoubleField());
        registerSimple(String.class, new StringField());
        registerSimple(java.math.BigDecimal.class, new BigDecimalField());
        registerSimple(java.math.BigInteger.class, new BigIntegerField());
        registerSimple(java.util.Date.class, new SqlDateField());
        registerSimple(java.sql.Date.class, new SqlDateField());
        registerSimple(java.sql.Time.class, new SqlDateField());
        registerSimple(java.sql.Timestamp.class, new SqlDateField());
        registerSimple(java.util.Locale.class, new LocaleMapping());
        registerSimple(byte[].class, new ByteArrayMapping());
        registerSimple(byte[][].class, new ByteArraysField());
        registerSimple(java.sql.Blob.class, new SerializableMapping());
    }

    /**
     * The prototype takes the type it is registered for (mappers with a fixed type keep theirs),
     * so that a copy made by fieldMapperFor knows its SQL type.
     */
    protected void registerSimple(Class type, SimpleFieldMapper prototype) {
        prototype.setJavaType(type);
        simpleMappers.put(type, prototype);
    }

    protected void registerManyMappers() {
        Object mapper = new com.valbedor.lido.ds.mapping.collection.list.ListFieldMapper(this);
        manyMappers.put(java.util.Collection.class, mapper);
        manyMappers.put(java.util.Set.class, mapper);
        manyMappers.put(java.util.HashSet.class, mapper);
        manyMappers.put(java.util.TreeSet.class, mapper);
        mapper = new com.valbedor.lido.ds.collection.mapping.impl.ListFieldMapper(this);
        manyMappers.put(java.util.List.class, mapper);
        manyMappers.put(java.util.ArrayList.class, mapper);
        manyMappers.put(java.util.Vector.class, mapper);
        manyMappers.put(java.util.LinkedList.class, mapper);
        manyMappers.put(java.util.Stack.class, mapper);
        manyMappers.put(java.lang.reflect.Array.class, new ArrayFieldMapper(this));
        mapper = new MapFieldMapper(this);
        manyMappers.put(java.util.Map.class, mapper);
        manyMappers.put(java.util.HashMap.class, mapper);
        manyMappers.put(java.util.Hashtable.class, mapper);
        manyMappers.put(java.util.TreeMap.class, mapper);
    }

    /**
     * A new mapper for the type, copied from its prototype; null for a type with none.
     */
    public SimpleFieldMapper fieldMapperFor(Class fieldReturnType) {
        SimpleFieldMapper prototype = (SimpleFieldMapper) simpleMappers.get(fieldReturnType);
        if (prototype == null) {
            return null;
        }
        return prototype.copyMapper();
    }

    public ClassMapping getContext() {
        return classMapping;
    }
}
