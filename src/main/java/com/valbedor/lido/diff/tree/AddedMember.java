/*
 * Marks an array that exists in both versions but differs, holding the second version, as built by
 * ForeignKeyDiff; accept calls visitArrayUpdate.
 */
package com.valbedor.lido.diff.tree;

import com.valbedor.lido.diff.DiffVisitor;
import com.valbedor.lido.metadata.ArrayMetadata;

import java.util.List;

public class AddedMember extends ItemDiff {

    public AddedMember(ArrayMetadata arrayMetadata, List children) {
        super(arrayMetadata, children);
    }
    
    public void accept(DiffVisitor visitor) {
        visitor.visitArrayUpdate(this);
    }

}
