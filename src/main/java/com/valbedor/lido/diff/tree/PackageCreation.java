/*
 * Collection-level node that ExtensionDiff builds for a changed collection; accept routes it to
 * visitCollectionUpdate.
 */
package com.valbedor.lido.diff.tree;

import com.valbedor.lido.diff.DiffVisitor;
import com.valbedor.lido.metadata.CollectionMetadata;

import java.util.List;

public class PackageCreation extends ForeignKeyChange
{
    public PackageCreation(CollectionMetadata metadata, List children)
    {
        super(metadata, children);
    }

    public void accept(DiffVisitor visitor)
    {
        visitor.visitCollectionUpdate(this);
    }
}
