/*
 * Base for the diff classes: its constructor compares the extension maps of two metadata objects,
 * either possibly null, and stores one change for each added, removed or altered extension, which
 * subclasses read through getChanges.
 */
package com.valbedor.lido.diff.tree;

import com.valbedor.lido.metadata.ExtensibleMetadata;
import com.valbedor.lido.metadata.ExtensionMetadata;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public abstract class MemberDiff2
{
    private List changes = new ArrayList();

    public MemberDiff2(ExtensibleMetadata oldMeta, ExtensibleMetadata newMeta)
    {
        compareMembers(oldMeta, newMeta);
    }

    protected List getChanges()
    {
        return changes;
    }

    protected boolean hasChanges()
    {
        return !changes.isEmpty();
    }

    private void compareMembers(ExtensibleMetadata oldMeta, ExtensibleMetadata newMeta)
    {
        // A null side counts as an empty map, so a missing old side makes every new extension an
        // addition.
        Map oldMap;

        if (oldMeta == null)
        {
            oldMap = new HashMap();
        }
        else
        {
            oldMap = oldMeta.getExtensions();
        }

        Map newMap;

        if (newMeta == null)
        {
            newMap = new HashMap();
        }
        else
        {
            newMap = newMeta.getExtensions();
        }

        List seen = new ArrayList();

        Iterator itr = oldMap.values().iterator();

        while (itr.hasNext())
        {
            ExtensionMetadata oldExt = (ExtensionMetadata)itr.next();

            // The new map is looked up by the old extension's qualified key. Example: old keys a
            // and b with new keys a and c give no entry for an unchanged a, a deletion for b, and
            // a creation for c in the next loop.
            ExtensionMetadata newExt = (ExtensionMetadata)newMap.get(oldExt.getQualifiedKey());

            FieldDiff fieldDiff = new FieldDiff(oldExt, newExt);

            if (fieldDiff.hasChange())
            {
                changes.add(fieldDiff.getChange());
            }

            seen.add(oldExt.getQualifiedKey());
        }

        itr = newMap.values().iterator();

        while (itr.hasNext())
        {
            ExtensionMetadata newExt = (ExtensionMetadata)itr.next();

            if (!seen.contains(newExt.getQualifiedKey()))
            {
                FieldDiff fieldDiff = new FieldDiff(null, newExt);

                // FieldDiff with a null old side and a non-null new side always yields a
                // FieldCreation, so no null is added here.
                changes.add(fieldDiff.getChange());
            }
        }
    }
}
