/*
 * Marks a map that exists only in the second metadata and holds that version, as built by
 * IndexDiff; accept calls visitMapCreation.
 */
package com.valbedor.lido.diff.tree;

import com.valbedor.lido.diff.DiffVisitor;
import com.valbedor.lido.metadata.MapMetadata;

import java.util.List;

public class AddedClass extends ClassChange {

    public AddedClass(MapMetadata typedMetadata, List changes) {
        super(typedMetadata, changes);
    }
    
    public void accept(DiffVisitor visitor) {
        visitor.visitMapCreation(this);
    }

}
