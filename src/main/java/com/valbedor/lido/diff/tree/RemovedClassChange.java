/*
 * Marks a map that exists only in the first metadata, holding that version, as built by IndexDiff;
 * accept calls visitMapDeletion.
 */
package com.valbedor.lido.diff.tree;

import com.valbedor.lido.diff.DiffVisitor;
import com.valbedor.lido.metadata.MapMetadata;

import java.util.List;

public class RemovedClassChange extends ClassChange {

    public RemovedClassChange(MapMetadata typedMetadata, List changes) {
        super(typedMetadata, changes);
    }
    
    public void accept(DiffVisitor visitor) {
        visitor.visitMapDeletion(this);
    }

}
