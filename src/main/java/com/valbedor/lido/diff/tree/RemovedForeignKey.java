/*
 * Wraps collection metadata and its nested changes as a ForeignKeyChange; accept routes it to
 * visitCollectionCreation, so visitors receive it there.
 */
package com.valbedor.lido.diff.tree;

import com.valbedor.lido.diff.DiffVisitor;
import com.valbedor.lido.metadata.CollectionMetadata;

import java.util.List;

public class RemovedForeignKey extends ForeignKeyChange {

    public RemovedForeignKey(CollectionMetadata collectionMetadata, List changes) {
        super(collectionMetadata, changes);
    }
    
    public void accept(DiffVisitor visitor) {
        visitor.visitCollectionCreation(this);
    }

}
