/*
 * Top of the comparison: takes two package collections, either possibly null, compares their own
 * extensions through the superclass and pairs their packages by name through ClassDiff2. The
 * results are wrapped in a ChangeSet, which exists only if some package or extension changed, so a
 * null getDiff means the two sides match.
 */
package com.valbedor.lido.diff.tree;

import com.valbedor.lido.metadata.PackageMetadata;
import com.valbedor.lido.metadata.PackageMetadata2;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class PackageDiff extends MemberDiff2
{
    private List changes3 = new ArrayList();
    private ChangeSet diff;

    public PackageDiff(PackageMetadata2 oldPackages, PackageMetadata2 newPackages)
    {
        super(oldPackages, newPackages);
        // compareClasses must run before createChangeSet, which decides from changes3 whether
        // anything changed.
        compareClasses(oldPackages, newPackages);
        createChangeSet(oldPackages, newPackages);
    }

    public ChangeSet getDiff()
    {
        return diff;
    }

    public boolean hasDiff()
    {
        return diff != null;
    }

    private List getChanges3()
    {
        return changes3;
    }

    private boolean hasChanges3()
    {
        return !changes3.isEmpty();
    }

    private void createChangeSet(PackageMetadata2 oldPackages, PackageMetadata2 newPackages)
    {
        if (hasChanges3() || hasChanges())
        {
            diff = new ChangeSet(getChanges3(), getChanges());
        }
    }

    private void compareClasses(PackageMetadata2 oldPackages, PackageMetadata2 newPackages)
    {
        Iterator oldIterator;

        if (oldPackages == null)
        {
            oldIterator = new ArrayList().iterator();
        }
        else
        {
            oldIterator = oldPackages.classIterator();
        }

        Iterator newIterator;

        if (newPackages == null)
        {
            newIterator = new ArrayList().iterator();
        }
        else
        {
            newIterator = newPackages.classIterator();
        }

        List seen = new ArrayList();

        while (oldIterator.hasNext())
        {
            // Packages are paired by name: findClass on the new collection is asked for the old
            // package's name.
            PackageMetadata oldPackage = (PackageMetadata)oldIterator.next();
            PackageMetadata newPackage = null;

            if (newPackages != null)
            {
                newPackage = newPackages.findClass(oldPackage.getName());
            }

            // ClassDiff2 gives no node for an unchanged package, so only differing packages are
            // kept.
            ClassDiff2 classDiff = new ClassDiff2(oldPackage, newPackage);

            if (classDiff.hasDiff())
            {
                changes3.add(classDiff.getDiff());
            }

            seen.add(oldPackage.getName());
        }

        // Any package in the new set that wasn't seen must be new
        while (newIterator.hasNext())
        {
            PackageMetadata newPackage = (PackageMetadata)newIterator.next();

            if (!seen.contains(newPackage.getName()))
            {
                // The old side is null here, so ClassDiff2 always builds a ModifiedClass and
                // getDiff is never null.
                ClassDiff2 classDiff = new ClassDiff2(null, newPackage);

                changes3.add(classDiff.getDiff());
            }
        }
    }
}
