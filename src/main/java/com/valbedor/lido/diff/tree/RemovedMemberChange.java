/*
 * Marks an array that exists only in the first metadata, holding that version, as built by
 * ForeignKeyDiff; accept calls visitArrayDeletion.
 */
package com.valbedor.lido.diff.tree;

import com.valbedor.lido.diff.DiffVisitor;
import com.valbedor.lido.metadata.ArrayMetadata;

import java.util.List;

public class RemovedMemberChange extends ItemDiff {
    
    public RemovedMemberChange(ArrayMetadata arrayMetadata, List children) {
        super(arrayMetadata, children);

    }

    public void accept(DiffVisitor visitor) {
        visitor.visitArrayDeletion(this);
    }

}
