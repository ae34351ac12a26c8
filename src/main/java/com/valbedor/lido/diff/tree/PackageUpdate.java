/*
 * Package-level node for a package present on both sides with differences; accept routes it to
 * visitPackageUpdate.
 */
package com.valbedor.lido.diff.tree;

import com.valbedor.lido.diff.DiffVisitor;
import com.valbedor.lido.metadata.PackageMetadata;

import java.util.List;

public class PackageUpdate extends ClassChangeBase
{
    public PackageUpdate(PackageMetadata metadata, List members, List children)
    {
        super(metadata, members, children);
    }

    public void accept(DiffVisitor visitor)
    {
        visitor.visitPackageUpdate(this);
    }
}
