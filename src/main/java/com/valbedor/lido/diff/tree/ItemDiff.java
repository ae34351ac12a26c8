/*
 * Array-based change node that keeps its ArrayMetadata and reports the array's type name as
 * getName.
 */
package com.valbedor.lido.diff.tree;

import java.util.List;

public abstract class ItemDiff extends TypeChange
{
    private com.valbedor.lido.metadata.ArrayMetadata owner;

    public ItemDiff(com.valbedor.lido.metadata.ArrayMetadata owner, List children)
    {
        super(owner, children);
        this.owner = owner;
    }

    public String getName()
    {
        return owner.getTypeName();
    }
}
