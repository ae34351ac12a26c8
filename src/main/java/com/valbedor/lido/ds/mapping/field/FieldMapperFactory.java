package com.valbedor.lido.ds.mapping.field;

import com.valbedor.lido.api.mapper.CustomMapper;
import com.valbedor.lido.api.renamer.Renamer;
import com.valbedor.lido.ds.jdbc.dialect.AbstractDictionary;
import com.valbedor.lido.ds.jdbc.mapping2.ExtensionParser;
import com.valbedor.lido.ds.mapping.ClassMapping;
import com.valbedor.lido.ds.duplicate.DuplicateStrategy;
import com.valbedor.lido.ds.mapper.FieldMapper;
import com.valbedor.lido.ds.mapper.ManyFieldMapper;
import com.valbedor.lido.ds.mapper.SimpleFieldMapper;
import com.valbedor.lido.internal.ConfigContext;
import com.valbedor.lido.metadata.FieldMetadata;

import javax.jdo.JDOFatalUserException;

/**
 * Maps simple and many fields to their field mappers.
 */
public class FieldMapperFactory extends BaseFieldMapper {

    /**
     * Cached class references, loaded lazily.
     */
    static Class blobType;

    /**
     * Cached lookup key for every array field. All arrays share one entry in manyMappers, whatever
     * their element type.
     */
    static Class arrayType;

    /**
     * The unique constructor.
     *
     * @param fileContext The configuration context
     * @param pClassContext The class mapping
     */
    public FieldMapperFactory(ConfigContext fileContext, ClassMapping pClassContext) {
        super(fileContext, pClassContext);
    }

    /**
     * Map a simple (not collection or array) field to the storage connector
     *
     * @param tableName
     * @param fieldReturnType The type of the field
     * @param fmd The metadata for this field.
     * @param schema The storage connector
     * @param inline forced to not use foreign key
     * @param duplicateStrategy The strategy used for inline fields
     * @param renamer The renamer
     * @return The simple field mapper for this specific field.
     * @throws JDOFatalUserException When this simple field cannot be mapped to the storage connector
     */
    public SimpleFieldMapper mapSimpleField(String tableName, Class fieldReturnType, FieldMetadata fmd,
            AbstractDictionary schema, boolean inline, DuplicateStrategy duplicateStrategy, Renamer renamer) {
        SimpleFieldMapper result = null;
        FieldMapper fieldMapper;
        Class returnType = fieldReturnType;

        // When getEnabled() is true the field is stored through the java.sql.Blob mapper, even if
        // its declared type has its own mapper.
        boolean blobField = fmd.getEnabled();
        final CustomMapper customMapper = ExtensionParser.customMapper(fmd, configContext);
        // Blob storage and a custom mapper both claim the column type, so a field may not have
        // both. This fails before any mapper is built.
        if (blobField && customMapper != null) {
            throw new JDOFatalUserException(new StringBuffer()
                    .append("Incompatible extension between embedded field and custom mapper ").append(fmd.getFieldName())
                    .toString());
        }

        if (customMapper != null) {
            // The shared prototype holds the custom mapper only until createMapper copies it into
            // a new instance. Each call overwrites it.
            customMappedFieldMapper.setCustomMapper(customMapper);
            result = (SimpleFieldMapper) customMappedFieldMapper.initFromMetadata(tableName, fmd, schema, extensionParser,
                    duplicateStrategy, renamer);
            return result;
        } else {
            // The inline flag is ignored for blob fields, which always fall through to the blob
            // mapper.
            if (inline && !blobField) {
                result = (SimpleFieldMapper) duplicateStrategy.createFieldHandler(tableName, fmd, schema, extensionParser, this, renamer);
                return result;
            } else {
                if (blobField) { // blob mapper
                    if (blobType == null) {
                        blobType = classForName("java.sql.Blob");
                    }
                    returnType = blobType;
                }
                // The lookup uses the blob type or the declared type as the key. A type with no
                // registered mapper gives null and the error below.
                fieldMapper = (FieldMapper) simpleMappers.get(returnType);
            }
        }

        // Reached only on the blob or plain path. The custom and inline branches return early.
        if (fieldMapper == null) {
            throw new JDOFatalUserException(new StringBuffer().append("Unable to map simple field :").append(fmd)
                    .append(" in table ").append(tableName).append(" type : ").append(returnType.getName()).toString());
        }

        result = (SimpleFieldMapper) fieldMapper.initFromMetadata(tableName, fmd, schema, extensionParser,
                duplicateStrategy,  renamer);

        return result;
    }

    /**
     * Map a many field (collection, map or array) to the storage connector.
     *
     * @param tableName the parent table name
     * @param fieldReturnType The type of the field
     * @param fmd The metadata for this field.
     * @param schema The storage connector to build the field mapper
     * @param duplicateStrategy The duplicate strategy
     * @param renamer The renamer
     * @return The field mapper built for this field
     * @throws JDOFatalUserException When this field mapper could not be built
     */
    public ManyFieldMapper mapManyField(String tableName, Class fieldReturnType, FieldMetadata fmd, AbstractDictionary schema,
            DuplicateStrategy duplicateStrategy, Renamer renamer) {
        ManyFieldMapper result = null;

        Class returnType = fieldReturnType;

        // Every array field resolves to the single java.lang.reflect.Array key rather than its own
        // class.
        if (fmd.hasArray()) {
            if (arrayType == null) {
                arrayType = classForName("java.lang.reflect.Array");
            }
            returnType = arrayType;
        }
        FieldMapper fieldMapper = (FieldMapper) manyMappers.get(returnType);

        if (fieldMapper == null) {
            throw new JDOFatalUserException(new StringBuffer().append("Unable to map many field :").append(fmd)
                    .append(" in table ").append(tableName).append(" type : ").append(returnType.getName()).toString());
        }

        result = (ManyFieldMapper) fieldMapper.initFromMetadata(tableName, fmd, schema, extensionParser, duplicateStrategy, renamer);
        return result;
    }

    /**
     * Turns the checked ClassNotFoundException into an Error, so the lazy caches need no throws
     * clause.
     */
    static Class classForName(String s) {
        try {
            return Class.forName(s);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
