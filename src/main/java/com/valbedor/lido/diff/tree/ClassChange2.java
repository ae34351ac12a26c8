/*
 * Base for class-level diff nodes: it wraps one ClassMetadata together with the member changes and
 * the extension changes handed to ChangeBase, and it answers the class attributes DiffPrinter
 * writes by delegating to that metadata.
 */
package com.valbedor.lido.diff.tree;

import com.valbedor.lido.metadata.ClassMetadata;

import java.util.List;

public abstract class ClassChange2 extends ChangeBase
{
    private List changes;
    private ClassMetadata element;

    /**
     * The element must be non-null, since every getter reads from it.
     */
    public ClassChange2(ClassMetadata element, List changes, List children)
    {
        super(children);
        this.element = element;
        this.changes = changes;
    }

    public List getChanges()
    {
        return changes;
    }

    public String getSuperclassName()
    {
        return element.getIdentityClassName();
    }

    public String getObjectIdClass()
    {
        return element.getTableName();
    }

    public int getIdentityType()
    {
        return element.getIdentityType();
    }

    public String getName()
    {
        return element.getName();
    }

    public boolean isRequireExtent()
    {
        return element.getDetachable();
    }
}
