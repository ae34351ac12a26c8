/*
 * Wraps collection metadata and its nested changes as a ForeignKeyChange; accept routes it to
 * visitCollectionDeletion, so visitors receive it there.
 */
package com.valbedor.lido.diff.tree;

import com.valbedor.lido.diff.DiffVisitor;
import com.valbedor.lido.metadata.CollectionMetadata;

import java.util.List;

public class AddedForeignKey extends ForeignKeyChange {

    public AddedForeignKey(CollectionMetadata typedMetadata, List changes) {
        super(typedMetadata, changes);
    }
    
    public void accept(DiffVisitor visitor) {
        visitor.visitCollectionDeletion(this);
    }

}
