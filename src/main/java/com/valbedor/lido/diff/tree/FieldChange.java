/*
 * Base for extension-level diff nodes: it holds one ExtensionMetadata and exposes its qualified
 * key as getOldValue, its value as getNewValue and its inherited flag, which DiffPrinter writes as
 * key, value and inherited.
 */
package com.valbedor.lido.diff.tree;

import com.valbedor.lido.diff.DiffVisitor;
import com.valbedor.lido.diff.Visitable;

public abstract class FieldChange implements Visitable
{
    private com.valbedor.lido.metadata.ExtensionMetadata owner;

    public FieldChange(com.valbedor.lido.metadata.ExtensionMetadata owner)
    {
        this.owner = owner;
    }

    public String getOldValue()
    {
        return owner.getQualifiedKey();
    }

    public String getNewValue()
    {
        return owner.getValue();
    }

    public boolean isInherited()
    {
        return owner.isInherited();
    }

    public abstract void accept(DiffVisitor visitor);
}
