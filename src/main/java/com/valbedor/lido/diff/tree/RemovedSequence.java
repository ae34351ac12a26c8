/*
 * Change node built from extension metadata alone; accept routes it to visitExtensionDeletion, the
 * only callback that takes this type.
 */
package com.valbedor.lido.diff.tree;

import com.valbedor.lido.diff.DiffVisitor;
import com.valbedor.lido.metadata.ExtensionMetadata;

public class RemovedSequence extends FieldChange {

    public RemovedSequence(ExtensionMetadata fieldMetadata) {
        super(fieldMetadata);
    }
    
    public void accept(DiffVisitor visitor) {
        visitor.visitExtensionDeletion(this);
    }

}
