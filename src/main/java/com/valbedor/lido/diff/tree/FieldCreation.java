/*
 * Extension node for an extension present only on the new side; accept routes it to
 * visitExtensionCreation.
 */
package com.valbedor.lido.diff.tree;

import com.valbedor.lido.diff.DiffVisitor;
import com.valbedor.lido.metadata.ExtensionMetadata;

public class FieldCreation extends FieldChange
{
    public FieldCreation(ExtensionMetadata extension)
    {
        super(extension);
    }

    public void accept(DiffVisitor visitor)
    {
        visitor.visitExtensionCreation(this);
    }
}
