/*
 * Marks a class that exists only in the first metadata, holding that version with its field
 * changes, as built by ClassDiff; accept calls visitClassDeletion.
 */
package com.valbedor.lido.diff.tree;

import com.valbedor.lido.diff.DiffVisitor;
import com.valbedor.lido.metadata.ClassMetadata;

import java.util.List;

public class RemovedIndex extends ClassChange2 {

    public RemovedIndex(ClassMetadata classMetadata, List members, List changes) {
        super(classMetadata, members, changes);
    }
    
    public void accept(DiffVisitor visitor) {
        visitor.visitClassDeletion(this);
    }

}
