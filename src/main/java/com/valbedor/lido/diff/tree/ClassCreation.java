/*
 * Class-level diff node whose accept sends it to visitClassUpdate, so DiffPrinter writes it as a
 * classupdate element.
 */
package com.valbedor.lido.diff.tree;

import com.valbedor.lido.diff.DiffVisitor;
import com.valbedor.lido.metadata.ClassMetadata;

import java.util.List;

public class ClassCreation extends ClassChange2
{
    public ClassCreation(ClassMetadata element, List changes, List children)
    {
        super(element, changes, children);
    }

    public void accept(DiffVisitor visitor)
    {
        visitor.visitClassUpdate(this);
    }
}
