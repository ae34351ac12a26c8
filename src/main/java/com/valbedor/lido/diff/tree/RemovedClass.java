/*
 * Change node built from extension metadata alone; accept routes it to visitExtensionUpdate, the
 * only callback that takes this type.
 */
package com.valbedor.lido.diff.tree;

import com.valbedor.lido.diff.DiffVisitor;
import com.valbedor.lido.metadata.ExtensionMetadata;

public class RemovedClass extends FieldChange {

    public RemovedClass(ExtensionMetadata fieldMetadata) {
        super(fieldMetadata);
    }
    
    public void accept(DiffVisitor visitor) {
        visitor.visitExtensionUpdate(this);
    }

}
