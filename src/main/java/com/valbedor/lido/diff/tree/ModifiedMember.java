/*
 * Marks a field that exists only in the second metadata, built by MemberDiff together with the
 * nested collection, map and array results; accept calls visitFieldCreation.
 */
package com.valbedor.lido.diff.tree;

import com.valbedor.lido.diff.DiffVisitor;
import com.valbedor.lido.metadata.FieldMetadata;

import java.util.List;

public class ModifiedMember extends MemberChange {

    public ModifiedMember(FieldMetadata fieldMetadata, ForeignKeyChange foreignKey, ClassChange mapChange,
            ItemDiff arrayChange, List changes) {
        super(fieldMetadata, foreignKey, mapChange, arrayChange, changes);
    }

    public void accept(DiffVisitor visitor) {
        visitor.visitFieldCreation(this);
    }

}
