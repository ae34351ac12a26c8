/*
 * Member-level diff node whose accept routes it to visitFieldDeletion; every constructor argument
 * is passed unchanged to MemberChange.
 */
package com.valbedor.lido.diff.tree;

import com.valbedor.lido.diff.DiffVisitor;
import com.valbedor.lido.metadata.FieldMetadata;

import java.util.List;

public class FieldDeletion extends MemberChange
{
    public FieldDeletion(FieldMetadata field, ForeignKeyChange foreignKey, ClassChange classChange, ItemDiff itemDiff, List children)
    {
        super(field, foreignKey, classChange, itemDiff, children);
    }

    public void accept(DiffVisitor visitor)
    {
        visitor.visitFieldDeletion(this);
    }
}
