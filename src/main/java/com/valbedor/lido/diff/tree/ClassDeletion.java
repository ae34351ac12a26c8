/*
 * Class-level diff node whose accept sends it to visitClassCreation, so DiffPrinter writes it as a
 * classcreation element.
 */
package com.valbedor.lido.diff.tree;

import com.valbedor.lido.diff.DiffVisitor;
import com.valbedor.lido.metadata.ClassMetadata;

import java.util.List;

public class ClassDeletion extends ClassChange2
{
    public ClassDeletion(ClassMetadata element, List changes, List children)
    {
        super(element, changes, children);
    }

    public void accept(DiffVisitor visitor)
    {
        visitor.visitClassCreation(this);
    }
}
