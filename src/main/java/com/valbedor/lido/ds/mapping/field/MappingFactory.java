package com.valbedor.lido.ds.mapping.field;

import com.valbedor.lido.api.renamer.Renamer;
import com.valbedor.lido.ds.jdbc.dialect.AbstractDictionary;
import com.valbedor.lido.ds.mapping.ClassMapping;
import com.valbedor.lido.ds.duplicate.DuplicateStrategy;
import com.valbedor.lido.ds.mapper.ManyFieldMapper;
import com.valbedor.lido.ds.mapper.SimpleFieldMapper;
import com.valbedor.lido.metadata.FieldMetadata;

/**
 * Gives access to the field mappers for the fields of a class.
 */
public interface MappingFactory {
    /**
     * Map a simple (not collection or array) field to the storage connector
     *
     * @param fmd The metadata for this field.
     * @param schema The storage connector
     * @return The simple field mapper for this specific field.
     * @throws JDOFatalUserException When this simple field cannot be mapped to the storage connector
     */
    public SimpleFieldMapper mapSimpleField(java.lang.String tableName, java.lang.Class fieldReturnType, FieldMetadata fmd,
            AbstractDictionary schema, boolean inline, DuplicateStrategy duplicateStrategy, Renamer renamer);

    /**
     * Map a many field (collection, map or array) to the storage connector.
     *
     * @param fmd The metadata for this field.
     * @param schema The storage connector to build the field mapper
     * @return The field mapper built for this field
     * @throws JDOFatalUserException When this field mapper could not be built
     */
    public ManyFieldMapper mapManyField(java.lang.String tableName, java.lang.Class fieldReturnType, FieldMetadata fmd,
            AbstractDictionary schema, DuplicateStrategy duplicateStrategy, Renamer renamer);

    /**
     * Build the field mapper for the creation of simple field.
     *
     * @param fieldReturnType Type of the current field
     * @return The corresponding field mapper
     */
    public SimpleFieldMapper fieldMapperFor(Class fieldReturnType);

    /**
     * Class mapping this factory serves. FieldMapperFactory hands it to its base constructor.
     * CustomMappedFieldMapper relies on fieldMapperFor to find the mapper for a custom mapper's
     * storage type.
     */
    public ClassMapping getContext();

}
