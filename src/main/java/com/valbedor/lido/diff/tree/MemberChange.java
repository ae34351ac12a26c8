/*
 * A diff-tree node for one field: it holds a FieldMetadata plus three sub-changes and reads every
 * field property from that metadata on each call. The collection, map and array accessors at the
 * end are aliases over the foreign-key, class and item getters.
 */
package com.valbedor.lido.diff.tree;

import com.valbedor.lido.metadata.FieldMetadata;

import java.util.List;

/**
 * Accessors map onto FieldMetadata by code, not by name. For example, isNullable returns
 * isPrimaryKey, isPrimaryKey returns isDefaultFetchGroup, getLength returns getPersistenceKind and
 * isUnique returns getEnabled. Any of the three sub-changes may be null.
 */
public abstract class MemberChange extends ChangeBase {
    
    private FieldMetadata fieldMetadata;
    
    private ForeignKeyChange foreignKeyChange;

    private ClassChange classChange;
    
    private ItemDiff itemDiff;

    /**
     * fieldMetadata is not checked here, but the field getters dereference it, so a null makes
     * them throw NullPointerException.
     */
    public MemberChange(FieldMetadata fieldMetadata, ForeignKeyChange foreignKeyChange, ClassChange classChange,
            ItemDiff itemDiff, List changes) {
        super(changes);
        
        this.fieldMetadata = fieldMetadata;        
        this.foreignKeyChange = foreignKeyChange;
        this.classChange = classChange;
        this.itemDiff = itemDiff;
    }

    public String getName() {
        return fieldMetadata.getFieldName();
    }

    /**
     * Returns the field's type name, not a column name.
     */
    public String getColumn() {
        return fieldMetadata.getTypeName();
    }

    public int getLength() {
        return fieldMetadata.getPersistenceKind();
    }

    public boolean isNullable() {
        return fieldMetadata.isPrimaryKey();
    }

    public boolean isPrimaryKey() {
        return fieldMetadata.isDefaultFetchGroup();
    }

    /**
     * Returns the mapped key, not a Java type name.
     */
    public String getJavaType() {
        return fieldMetadata.getMappedKey();
    }

    public ForeignKeyChange getForeignKeyChange() {
        return foreignKeyChange;
    }

    public ClassChange getClassChange() {
        return classChange;
    }

    public ItemDiff getItemDiff() {
        return itemDiff;
    }
    
    /**
     * Returns the managed flag.
     */
    public boolean isIndexed() {
        return fieldMetadata.isManaged();
    }

    /**
     * Returns the field number as the position.
     */
    public int getPosition() {
        return fieldMetadata.getFieldNumber();
    }

    public boolean isUnique() {
        return fieldMetadata.getEnabled();
    }
    

    /**
     * These aliases call the getters rather than the fields, so a subclass overriding
     * getForeignKeyChange, getClassChange or getItemDiff changes the aliases too.
     */
    public ForeignKeyChange getCollectionChange() {
        return getForeignKeyChange();
    }

    public ClassChange getMapChange() {
        return getClassChange();
    }

    public ItemDiff getArrayChange() {
        return getItemDiff();
    }

}
