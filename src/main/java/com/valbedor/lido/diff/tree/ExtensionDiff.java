/*
 * Compares two versions of a collection's metadata, either possibly null, on top of the extension
 * comparison done by its superclass, and keeps at most one collection node.
 */
package com.valbedor.lido.diff.tree;

import com.valbedor.lido.metadata.CollectionMetadata;

public class ExtensionDiff extends MemberDiff2
{
    private ForeignKeyChange diff;

    public ExtensionDiff(CollectionMetadata oldMeta, CollectionMetadata newMeta)
    {
        super(oldMeta, newMeta);
        compare(oldMeta, newMeta);
    }

    public ForeignKeyChange getDiff()
    {
        return diff;
    }

    public boolean hasDiff()
    {
        return diff != null;
    }

    /**
     * New only gives RemovedForeignKey, old only gives AddedForeignKey, and a difference in type
     * name, enabled flag or extensions gives PackageCreation; when both exist, the old type name
     * must be non-null.
     */
    private void compare(CollectionMetadata oldMeta, CollectionMetadata newMeta)
    {
        if (oldMeta == null)
        {
            if (newMeta != null)
            {
                diff = new RemovedForeignKey(newMeta, getChanges());
            }
        }
        else if (newMeta == null)
        {
            diff = new AddedForeignKey(oldMeta, getChanges());
        }
        else if (!oldMeta.getTypeName().equals(newMeta.getTypeName()) ||
            (oldMeta.getEnabled() != newMeta.getEnabled()) ||
            hasChanges())
        {
            diff = new PackageCreation(newMeta, getChanges());
        }
    }
}
