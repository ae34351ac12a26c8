/*
 * Marks a field that exists in both versions and differs, holding the second version and
 * MemberDiff's nested collection, map and array results; accept calls visitFieldUpdate.
 */
package com.valbedor.lido.diff.tree;

import com.valbedor.lido.diff.DiffVisitor;
import com.valbedor.lido.metadata.FieldMetadata;

import java.util.List;

public class ModifiedMemberChange extends MemberChange {
    
    public ModifiedMemberChange(FieldMetadata fieldMetadata, ForeignKeyChange foreignKey, ClassChange same,
            ItemDiff itemDiff, List changes) {
        super(fieldMetadata, foreignKey, same, itemDiff, changes);
    }

    public void accept(DiffVisitor visitor) {
        visitor.visitFieldUpdate(this);
    }

}
