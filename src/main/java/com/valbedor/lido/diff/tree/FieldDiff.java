/*
 * Compares two versions of one extension and keeps at most one change node: FieldCreation when
 * only the new one exists, RemovedSequence when only the old one exists, and RemovedClass when
 * both exist but differ in key, value or inherited flag.
 */
package com.valbedor.lido.diff.tree;

import com.valbedor.lido.metadata.ExtensionMetadata;

public class FieldDiff
{
    private FieldChange change;

    public FieldDiff(ExtensionMetadata oldExt, ExtensionMetadata newExt)
    {
        compare(oldExt, newExt);
    }

    public FieldChange getChange()
    {
        return change;
    }

    public boolean hasChange()
    {
        return change != null;
    }

    private void compare(ExtensionMetadata oldExt, ExtensionMetadata newExt)
    {
        if (newExt != null)
        {
            if (oldExt == null)
            {
                change = new FieldCreation(newExt);
            }
            else if (!oldExt.getQualifiedKey().equals(newExt.getQualifiedKey()) ||
                     !oldExt.getValue().equals(newExt.getValue()) ||
                     oldExt.isInherited() != newExt.isInherited())
            {
                change = new RemovedClass(newExt);
            }
        }
        else if (oldExt != null)
        {
            change = new RemovedSequence(oldExt);
        }
    }
}
