/*
 * Compares an old and a new version of one package, either of which may be null. The superclass
 * constructor first collects the extension changes. compareMembers then diffs each class by name
 * into changes2, and compareSuperclass finally picks one package node, or none, from both lists.
 * getDiff returns that node, or null when nothing changed.
 */
package com.valbedor.lido.diff.tree;

import com.valbedor.lido.metadata.ClassMetadata;
import com.valbedor.lido.metadata.PackageMetadata;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ClassDiff2 extends MemberDiff2
{
    /**
     * Holds the class-level changes; this initializer runs after the superclass constructor but
     * before compareMembers fills the list.
     */
    private List changes2 = new ArrayList();
    private ClassChangeBase diff;

    public ClassDiff2(PackageMetadata oldPackage, PackageMetadata newPackage)
    {
        super(oldPackage, newPackage);
        // The order matters: compareSuperclass checks hasChanges2, so the class comparison has to
        // run first.
        compareMembers(oldPackage, newPackage);
        compareSuperclass(oldPackage, newPackage);
    }

    public ClassChangeBase getDiff()
    {
        return diff;
    }

    public boolean hasDiff()
    {
        return diff != null;
    }

    private List getChanges2()
    {
        return changes2;
    }

    private boolean hasChanges2()
    {
        return !changes2.isEmpty();
    }

    /**
     * Old only gives PackageDeletion and new only gives ModifiedClass. With both present,
     * PackageUpdate is built only if the name, any class or any extension differs; both null, or
     * two matching packages, leave diff null.
     */
    private void compareSuperclass(PackageMetadata oldPackage, PackageMetadata newPackage)
    {
        if (oldPackage == null)
        {
            if (newPackage != null)
            {
                diff = new ModifiedClass(newPackage, getChanges2(), getChanges());
            }
        }
        else if (newPackage == null)
        {
            diff = new PackageDeletion(oldPackage, getChanges2(), getChanges());
        }
        else if (!oldPackage.getName().equals(newPackage.getName()) || hasChanges2() || hasChanges())
        {
            diff = new PackageUpdate(newPackage, getChanges2(), getChanges());
        }
    }

    private void compareMembers(PackageMetadata oldPackage, PackageMetadata newPackage)
    {
        Iterator oldIterator;

        if (oldPackage == null)
        {
            oldIterator = new ArrayList().iterator();
        }
        else
        {
            oldIterator = oldPackage.classIterator();
        }

        Iterator newIterator;

        if (newPackage == null)
        {
            newIterator = new ArrayList().iterator();
        }
        else
        {
            newIterator = newPackage.classIterator();
        }

        // Names of the old classes, used to tell additions apart; contains on a list is linear, so
        // the second pass costs the old count times the new count.
        List seen = new ArrayList();

        while (oldIterator.hasNext())
        {
            ClassMetadata oldClass = (ClassMetadata)oldIterator.next();
            ClassMetadata newClass = null;

            if (newPackage != null)
            {
                newClass = newPackage.findClass(oldClass.getName());
            }

            ClassDiff classDiff = new ClassDiff(oldClass, newClass);

            if (classDiff.hasIndex())
            {
                changes2.add(classDiff.getIndex());
            }

            seen.add(oldClass.getName());
        }

        // Any class in new package that wasn't seen must be new
        while (newIterator.hasNext())
        {
            ClassMetadata newClass = (ClassMetadata)newIterator.next();

            if (!seen.contains(newClass.getName()))
            {
                // Example: old classes A and B, new classes B and C; A and B were handled above by
                // name, so only C reaches here, compared against null.
                ClassDiff classDiff = new ClassDiff(null, newClass);

                changes2.add(classDiff.getIndex());
            }
        }
    }
}
