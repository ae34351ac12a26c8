/*
 * Marks an array that exists only in the second metadata, as built by ForeignKeyDiff; accept
 * routes it to visitArrayCreation.
 */
package com.valbedor.lido.diff.tree;

import com.valbedor.lido.diff.DiffVisitor;
import com.valbedor.lido.metadata.ArrayMetadata;

import java.util.List;

public class RemovedMember extends ItemDiff {

    public RemovedMember(ArrayMetadata arrayMetadata, List children) {
        super(arrayMetadata, children);
    }

    public void accept(DiffVisitor visitor) {
        visitor.visitArrayCreation(this);
    }

}
