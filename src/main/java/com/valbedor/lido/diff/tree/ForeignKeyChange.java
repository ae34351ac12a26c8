/*
 * Base for the collection-change nodes; it keeps the CollectionMetadata and also passes it to
 * TypeChange, and getTable returns that metadata's type name.
 */
package com.valbedor.lido.diff.tree;

import com.valbedor.lido.metadata.CollectionMetadata;

import java.util.List;

public abstract class ForeignKeyChange extends TypeChange {

    private CollectionMetadata collectionMetadata;
    
    public ForeignKeyChange(CollectionMetadata collectionMetadata, List changes) {
        super(collectionMetadata, changes);

        this.collectionMetadata = collectionMetadata;
    }
    
    public String getTable() {
        return collectionMetadata.getTypeName();
    }

}
