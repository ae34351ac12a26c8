/*
 * Marks a map that exists in both versions and differs, holding the second version, as built by
 * IndexDiff; accept calls visitMapUpdate.
 */
package com.valbedor.lido.diff.tree;

import com.valbedor.lido.diff.DiffVisitor;
import com.valbedor.lido.metadata.MapMetadata;

import java.util.List;

public class ModifiedIndex extends ClassChange {

    public ModifiedIndex(MapMetadata typedMetadata, List changes) {
        super(typedMetadata, changes);
    }
    
    public void accept(DiffVisitor visitor) {
        visitor.visitMapUpdate(this);
    }

}
