/*
 * Package-level node for a package present only on the old side; accept routes it to
 * visitPackageDeletion.
 */
package com.valbedor.lido.diff.tree;

import com.valbedor.lido.diff.DiffVisitor;
import com.valbedor.lido.metadata.PackageMetadata;

import java.util.List;

public class PackageDeletion extends ClassChangeBase
{
    public PackageDeletion(PackageMetadata metadata, List members, List children)
    {
        super(metadata, members, children);
    }

    public void accept(DiffVisitor visitor)
    {
        visitor.visitPackageDeletion(this);
    }
}
